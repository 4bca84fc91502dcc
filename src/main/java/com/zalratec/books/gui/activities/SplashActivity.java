package com.zalratec.books.gui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ProgressBar;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.zalratec.books.gui.activities.base.BaseMvpAppCompatActivity;
import com.zalratec.books.mvp.presenters.AppInitializerPresenter;
import com.zalratec.books.mvp.views.ISplashScreen;

/**
 * The launcher screen: deploys the preloaded books on the first run, then opens the library
 * (MainActivity) with the intent the app was started with.
 */
public class SplashActivity extends BaseMvpAppCompatActivity implements ISplashScreen {
    @InjectPresenter
    AppInitializerPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.onActivityCreate(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onActivityResume();
    }

    @Override
    public void onPreloadedBooksDeployingStarted() {
        setContentView(new ProgressBar(this));
    }

    @Override
    public void openLibraryScreen() {
        startActivity(presenter.createStartActivityIntentForIncomingIntent(getIntent(), this));
        finish();
    }
}
