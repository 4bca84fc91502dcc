/*
 * Shows details of one book inside an AboutBookFragment, with AboutBookScreenRootPresenter
 * injected through the binder to handle back presses and closing. The book id arrives as a long
 * intent extra, and a missing id closes the screen at once. The activity registers itself with the
 * app's book manager on create and on start, and frees itself on destroy. Reader results that
 * carry a download URL are handed back to this screen's own caller.
 */
package com.zalratec.books.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.gui.activities.base.BookOpenSupportingMvpActivity;
import com.zalratec.books.gui.activities.base.IBookOpenSupportingScreenManager;
import com.zalratec.books.gui.fragments.AboutBookFragment;
import com.zalratec.books.mvp.presenters.AboutBookScreenRootPresenter;
import com.zalratec.books.mvp.presenters.IBookOpenSupportingPresenter;
import com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView;

public class AboutBookActivity extends BookOpenSupportingMvpActivity implements IBookOpenSupportingActivity, IAboutBookScreenBookOpenView {
    @InjectPresenter
    AboutBookScreenRootPresenter mAboutBookScreenRootPresenter;

    private final ScreenManager screenManager = new ScreenManager(this);

    /**
     * The id is written as a long so getLongExtra in onCreate finds it; passing -1 makes the
     * screen close immediately, because -1 marks a missing id.
     */
    public static void startAboutBookActivityForResult(@NonNull Activity activity, long bookId,
                                                       int requestCode) {
        Intent intent = new Intent(activity, AboutBookActivity.class);
        intent.putExtra("book_id", bookId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_book);

        // Only on first creation: after recreation the fragment manager restores the fragment
        // itself, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            long bookId = -1;
            if (getIntent() != null) {
                bookId = getIntent().getLongExtra("book_id", -1);
            }

            if (bookId != -1) {
                AboutBookFragment fragment = AboutBookFragment.newInstance(bookId);
                // commitAllowingStateLoss avoids an exception if state was already saved, at the
                // cost of possibly losing this transaction.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layoutActivityContent, fragment, AboutBookFragment.class.getName())
                        .commitAllowingStateLoss();
            } else {
                finish();
            }
        }

        // Binding and initializing managers
        ((App) getApplication()).getBookManager().bindActivity(this);
    }

    @Override
    public void onDestroy() {
        ((App) getApplicationContext()).getBookManager().free(this);

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        ((App) getApplication()).getBookManager().bindActivity(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for REQUEST_CODE_READER that carries a "download_book_url" extra
        // is forwarded to this screen's caller. This screen then closes as well.
        if (requestCode == REQUEST_CODE_READER) {
            // Called for every reader result, including cancelled ones, before the result code is
            // checked.
            mAboutBookScreenRootPresenter.onReturnFromReader(false);
            if (resultCode == RESULT_OK) {
                if (data != null && data.getStringExtra("download_book_url") != null) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back press is handed entirely to the presenter and super is not called, so the screen
        // closes only through closeScreen or the reader result path.
        this.mAboutBookScreenRootPresenter.onBackPressed();
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    @NonNull
    public IBookOpenSupportingScreenManager getScreenManager() {
        return screenManager;
    }

    @Override
    public @NonNull
    IBookOpenSupportingPresenter getPresenter() {
        return mAboutBookScreenRootPresenter;
    }
}
