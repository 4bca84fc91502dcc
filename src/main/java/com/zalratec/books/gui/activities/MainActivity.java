/*
 * Extends the common main screen with a subscription presenter and three drawer destinations. The
 * presenter is shared globally under a tag, receives activity results that carry data, and is
 * reset by one menu item. The other menu items swap the content fragment and set the screen title,
 * while onStart also notifies the inherited presenter.
 */
package com.zalratec.books.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MenuItem;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.R;
import com.zalratec.books.gui.fragments.AboutFragment;
import com.zalratec.books.gui.fragments.BookShopFragment;
import com.zalratec.books.gui.fragments.ShelvesListFragment;
import com.zalratec.books.mvp.presenters.SubscribePresenter;
import com.zalratec.books.utils.NetworkUtils;

public class MainActivity extends MainActivityCommon {

    private static final String TAG2 = "MainActivity";

    @InjectPresenter(type = PresenterType.GLOBAL, tag = "SubscribePresenter")
    SubscribePresenter subscribePresenter2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, so the base class start work is done before the presenter
        // reacts.
        presenter.onActivityStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        NetworkUtils networkUtils = new NetworkUtils();
        new StringBuilder("IP: ").append(networkUtils.getIpAddress());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without data are not forwarded, while super still sees every result.
        if (data != null) {
            subscribePresenter2.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        boolean result = super.onNavigationItemSelected(item);

        // An already checked item is the current screen, so nothing is replaced and the base class
        // result is returned.
        if (!item.isChecked()) {
            switch (item.getItemId()) {
                case R.id.menu_item_about:
                    // Here the title is set before the fragment swap, whereas the next two items
                    // swap first and set the title after.
                    onScreenSwitchedAfterNavigationItemSelected(item,
                            "\u041e \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0438");
                    screenManager.fragmentManager.beginTransaction()
                            .replace(R.id.viewContents, new AboutFragment(), "AboutFragment")
                            .commitAllowingStateLoss();
                    // Returns true directly instead of the base class result.
                    return true;
                case R.id.menu_item_best_shelves:
                    screenManager.fragmentManager.beginTransaction()
                            .replace(R.id.viewContents, new ShelvesListFragment(), "ShelvesListFragment")
                            .commitAllowingStateLoss();
                    onScreenSwitchedAfterNavigationItemSelected(item,
                            "\u041b\u0443\u0447\u0448\u0438\u0435 \u043f\u043e\u043b\u043a\u0438");
                    break;
                case R.id.menu_item_bestsellers:
                    // The tag differs from the fragment's class name, so any lookup by tag must
                    // use this string.
                    screenManager.fragmentManager.beginTransaction()
                            .replace(R.id.viewContents, new BookShopFragment(), "BestsellersFragmentCommon")
                            .commitAllowingStateLoss();
                    onScreenSwitchedAfterNavigationItemSelected(item,
                            "\u0411\u0435\u0441\u0442\u0441\u0435\u043b\u043b\u0435\u0440\u044b");
                    break;
                case R.id.menu_item_prod_mode:
                    // Resets the subscription presenter with true and returns false, leaving the
                    // content unchanged.
                    subscribePresenter2.reset(true);
                    return false;
                default:
                    break;
            }
        }

        return result;
    }


}
