/*
 * Reader screen for the book that BookManager currently holds open. onCreate sets up the window,
 * action bar and orientation only when that book exists and is opened; otherwise it logs, may show
 * a toast, and closes at once. Engine events arrive through engBookGetMessage and go to
 * BookManager, and, while the activity is started, to engineListener. engineListener is the
 * fragment registered through setEngineEventListener, and it also receives volume keys and
 * reader-interface calls. Keep-screen-on is driven by a UserInactivityTimer. Every close path goes
 * through finishWithResult, which returns RESULT_OK with an intent whose extras tell the caller
 * whether to show an engine error dialog.
 */
package com.zalratec.books.gui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.UserSettings;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.gui.activities.base.BaseMvpAppCompatActivity;
import com.zalratec.books.gui.fragments.IVolumeKeysPressListener;
import com.zalratec.books.gui.fragments.ReaderInterfaceFragment;
import com.zalratec.books.gui.misc.BackPressDelegatesStack;
import com.zalratec.books.gui.views.CustomViewActionBar;
import com.zalratec.books.gui.views.ICustomActionBar;
import com.zalratec.books.gui.views.NavigationBarHelper;
import com.zalratec.books.gui.views.reader.ScreenRotateMode;
import com.zalratec.books.mvp.presenters.ReaderPresenter;
import com.zalratec.books.mvp.views.IReaderMvpView;
import com.zalratec.books.utils.CompatibilityUtils;
import com.zalratec.books.utils.StatisticsHelper;
import com.zalratec.books.utils.UserInactivityTimer;
import com.zalratec.books.utils.ViewUtils;
import com.melnerel.statisticslib.Statistics;

public class ReaderActivity extends BaseMvpAppCompatActivity implements IFullScreenSupportingActivity,
		IActivityCommonMethods, IReaderMvpView, EngBookListener,
		ICustomActionBarHolder, IReaderActivity, IBackButtonPressDelegatesHolder,
		IDeviceScreenOnKeeper {

	private static final String TAG = "ReaderActivity";
	
	/**
	 * Intent extra holding the tag of the screen that launched the reader; finishWithResult logs
	 * it as the current screen when the reader closes.
	 */
	public static final String ARG_STRING_PREVIOUS_SCREEN_TAG = "previous_screen_tag";

	/**
	 * Result extras filled only by closeReaderAndShowEngineErrorDialog; closeReader returns an
	 * intent without them.
	 */
	public static final String EXTRA_RETURN_BOOK_PATH = "book_path";
	public static final String EXTRA_RETURN_MSG_EXCEPTION = "msg_exception";
	public static final String EXTRA_RETURN_ERROR_CODE = "error_code";
	public static final String EXTRA_RETURN_SHOULD_SHOW_ENGINE_DIALOG = "should_show_engine_dialog";

	@InjectPresenter
	ReaderPresenter presenter;

	/**
	 * Created on the first setKeepScreenOnMode(true) call; while it is null, onUserInteraction and
	 * refreshKeepScreenOn do nothing.
	 */
	private UserInactivityTimer inactivityTimer;

	private String previousScreenTag;

	/**
	 * Assigned only on the valid-book path of onCreate; applyScreenRotation reads it, so rotation
	 * must not be applied before that point.
	 */
	@SuppressWarnings("NullableProblems")
	@NonNull
	private UserSettings userSettings;

	/**
	 * Fragment that receives engine messages, volume keys and reader-interface calls. onStop
	 * clears it, so nothing reaches it until it registers again.
	 */
	@Nullable
	private EngBookListener engineListener = null;

	/**
	 * Set only when onCreate finds an opened book; getCustomActionBar returns it as is.
	 */
	@SuppressWarnings("NullableProblems")
	@NonNull
	private CustomViewActionBar customActionBar;

	/**
	 * Back presses are offered first to the most recently added delegate.
	 */
	@NonNull
	final BackPressDelegatesStack backPressDelegates = new BackPressDelegatesStack();
	
	@SuppressWarnings("NullableProblems")
	@NonNull
	private BookManager bookManager;

	/**
	 * True only between onStart and onStop; engBookGetMessage forwards to engineListener only
	 * while it is set.
	 */
	private boolean started = false;

	@NonNull
	private final ScreenManager screenManager = new ScreenManager(this);

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			previousScreenTag = getIntent().getStringExtra(ARG_STRING_PREVIOUS_SCREEN_TAG);
		}

		bookManager = ((App) getApplication()).getBookManager();

		Book currentBook = bookManager.getCurrentBook();

		// Valid only when a current book exists and reports itself opened; a null book and an
		// unopened book both take the error branch.
		boolean isBookValid = !(currentBook == null || !currentBook.isOpened());

		if (isBookValid) {
			// The presenter learns about the book before the layout is inflated.
			presenter.onReaderOpened(currentBook);
			setContentView(R.layout.activity_reader);

			userSettings = ((App) getApplication()).getUserSettings();
			ViewUtils.setCustomBrightness(getWindow(), ((App) getApplication()).getUserSettings().loadBrightnessValue());
			
			Toolbar toolbar = findViewById(R.id.actionBar);
			setSupportActionBar(toolbar);
			
			int insetForTheRightSide = 0;

			// On devices where the navigation bar can overlay content, the right inset is the full
			// screen width minus the width from the display metrics. For example, 1920 - 1794
			// gives a 126 px inset for the action bar. Without a WindowManager the inset stays 0.
			if (NavigationBarHelper.CAN_NAVIGATION_BAR_OVERLAY_CONTENT) {
				Point screenSize = CompatibilityUtils.getScreenSize(this);
				
				WindowManager	mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				if (mWindowManager != null) {
					Display display = mWindowManager.getDefaultDisplay();
					@SuppressWarnings("deprecation") DisplayMetrics realMetrics = new DisplayMetrics();
					display.getMetrics(realMetrics);
					
					new StringBuilder("real screen size: width = ").append(screenSize.x).
							append(";  height = ").append(screenSize.y);
					new StringBuilder("contents size: width = ").append(realMetrics.widthPixels).
							append(";  height = ").append(realMetrics.heightPixels);

					insetForTheRightSide = screenSize.x - realMetrics.widthPixels;
				}
			}

			customActionBar = new CustomViewActionBar(toolbar, insetForTheRightSide);

			customActionBar.setOnBackButton(ContextCompat.getDrawable(this, R.drawable.ic_back_action_bar),
					ReaderActivity.this::onBackButtonClick);

			customActionBar.setActionBarAppearance(
					new ColorDrawable(ContextCompat.getColor(this, R.color.background_reader_action_bar)),
					ContextCompat.getColor(this, R.color.text_action_bar));

			// Starts in fullscreen, with the navigation bar and action bar hidden.
			setFullscreenMode(true);

			// The title comes from the current book's info, together with a typeface value read
			// from resources.
			if (bookManager.getCurrentBook() != null) {
				int textTypefaceResId = getResources().getInteger(R.integer.action_bar_title_typeface);
				customActionBar.setTitle(bookManager.getCurrentBook().getBookInfo().getTitle(), textTypefaceResId);
			}

			applyScreenRotation();
			
		} else {
			// Logs and toasts only when a book exists but is not opened, or when this is a first
			// creation. A recreation from saved state with no current book closes silently. Every
			// invalid case closes the reader.
			if (currentBook != null || savedInstanceState == null) {
			
				StatisticsHelper statisticsHelper = new StatisticsHelper();
				String description;
				if (currentBook != null) {

					description = statisticsHelper.getDescriptionForErrorReport(currentBook.getBookInfo(),
							"ReaderActivity.onCreate: Book MUST be already opened!");
				} else {
					description = "ReaderActivity.onCreate: Book MUST be already opened!";
				}

				statisticsHelper.logError("Ошибка: ридер открыт для неоткрытой книги",
						description);

				Toast.makeText(this, R.string.err_failed_to_open_book_book_engine_exception,
						Toast.LENGTH_LONG).show();
			}
			
			closeReader(true);
		}
	}

	@Override
	public void onDestroy() {
		new StringBuilder("onDestroy: isFinishing()? ").append(isFinishing());

		// Releases this activity from the manager, pairing with the bindActivity calls in onStart
		// and onResume.
		if (bookManager != null) {
			bookManager.free(this);
		}

		super.onDestroy();
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		
		screenManager.processPendingActions();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {		
		// Saves the book id under "book_id" only when an opened book is current.
		if (bookManager != null) {
			Book currentBook = bookManager.getCurrentBook();
			if (currentBook != null && currentBook.isOpened()) {
				outState.putLong("book_id", currentBook.getBookInfo().getId());
				new StringBuilder("onSaveInstanceState: opened book: ").append(currentBook.getBookInfo().getId());
			}
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(@Nullable final Bundle savedInstanceState) {	
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null) {
			
			savedInstanceState.getLong("book_id", -1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Binding is repeated here as well as in onStart, so the manager is bound each time the
		// activity resumes.
		bookManager.bindActivity(this);
	}

	@Override
	public void onStart() {
		super.onStart();

		bookManager.bindActivity(this);
		started = true;

		Statistics.getInstance().open(this);
		
		refreshKeepScreenOn();
	}

	@Override
	public void onStop() {
		started = false;
		// Dropping the listener on stop keeps engine messages and volume keys from reaching a
		// fragment that is not visible.
		engineListener = null;

		if (inactivityTimer != null) {
			inactivityTimer.onActivityStop();
		}

		if (bookManager != null) {
			// The current book may be null here; it is passed to the presenter unchanged.
			presenter.onReaderClosed(bookManager.getCurrentBook());
		}

		Statistics.getInstance().close(this);

		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// If the top delegate returns true, the press is handled; otherwise the reader closes.
		IBackButtonPressDelegate backPressDelegate = backPressDelegates.getLastAddedDelegate();
		if (backPressDelegate != null && backPressDelegate.onBackPressed()) {
			return;
		}
		closeReader(false);
	}

	@Override
	public boolean dispatchKeyEvent(@NonNull final KeyEvent event) {
		final int keyCode = event.getKeyCode();
		// Volume keys go to the listener only when it implements IVolumeKeysPressListener. Both
		// key-down and key-up actions are passed on, and the listener's return value decides
		// whether the event is consumed. Otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (engineListener != null && engineListener instanceof IVolumeKeysPressListener) {
				final IVolumeKeysPressListener volumeKeysPressListener = (IVolumeKeysPressListener) engineListener;
				switch (keyCode) {
					case KeyEvent.KEYCODE_VOLUME_UP:
						return volumeKeysPressListener.onVolumeUpPressed(event.getAction());
					case KeyEvent.KEYCODE_VOLUME_DOWN:
						return volumeKeysPressListener.onVolumeDownPressed(event.getAction());
				}
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onUserInteraction() {
		// While the timer is counting, interaction restarts it. Once it has stopped, for example
		// after a timeout, refreshKeepScreenOn restores the keep-screen-on flag.
		if (inactivityTimer != null) {
			if (inactivityTimer.isListening()) {
				inactivityTimer.onUserInteraction();
			} else {
				refreshKeepScreenOn();
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
									@Nullable final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// An OK result with data is passed back to this activity's caller and the reader finishes;
		// the screen name is logged in either case.
		if (requestCode == 1017) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}

			StatisticsHelper statisticsHelper = new StatisticsHelper();
			statisticsHelper.logCurrentScreen("Чтение книги");
		}
	}

	private void onBackButtonClick(@Nullable View anchor) {
		closeReader(true);
	}

	/**
	 * Restores keep-screen-on only when a timer exists and the listener is a
	 * ReaderInterfaceFragment, restarting the countdown first.
	 */
	private void refreshKeepScreenOn() {
		if (inactivityTimer != null && engineListener != null) {
			if (engineListener instanceof ReaderInterfaceFragment) {
				inactivityTimer.reset();
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	/**
	 * Чтение и применение текущего значения пользовательской настройки экрана,
	 * отвечающей за его ориентацию.
	 */
	private void applyScreenRotation() {
		// Any mode other than PORTRAIT or LANDSCAPE lets the sensor choose any orientation.
		ScreenRotateMode screenOrientation = userSettings.loadScreenRotateMode();
		final int screenOrientationFlag;

		switch (screenOrientation) {
			case PORTRAIT:
				screenOrientationFlag = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				break;
			case LANDSCAPE:
				screenOrientationFlag = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				break;
			default:
				screenOrientationFlag = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				break;
		}

		setRequestedOrientation(screenOrientationFlag);
	}
	
	/**
	 * The result is always RESULT_OK; callers tell an error close apart from a normal one by the
	 * extras alone.
	 */
	private void finishWithResult(@NonNull final Intent data) {
		new StringBuilder("closeReader: ").append(data.getExtras());
		setResult(RESULT_OK, data);
		
		if (previousScreenTag != null) {
			StatisticsHelper statisticsHelper = new StatisticsHelper();
			statisticsHelper.logCurrentScreen(previousScreenTag);
		}
		
		finish();
	}


	@Override
	public void setFullscreenMode(final boolean fullscreenMode) {
		ActionBar actionBar = getSupportActionBar();

		// Fullscreen hides both bars. Leaving fullscreen shows the navigation bar overlaid on
		// KitKat and later when overlay is possible, and shows it normally otherwise.
		if (fullscreenMode) {

			navigationBarHelper.hideNavigationBar(getWindow());
			if (actionBar != null) {
				actionBar.hide();
			}

		} else {

			if (NavigationBarHelper.CAN_NAVIGATION_BAR_OVERLAY_CONTENT &&
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				navigationBarHelper.showNavigationBarOverlayed(getWindow());
			} else {
				navigationBarHelper.showNavigationBar(getWindow(), false);
			}

			if (actionBar != null) {
				actionBar.show();
			}
		}
	}


	@Override
	public void setKeepScreenOnMode(final boolean keepScreenOn) {
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			if (inactivityTimer == null) {
				// The timeout is 300000 ms, which is five minutes. Both callbacks act only while
				// the listener is a ReaderInterfaceFragment, so the flag is cleared only in that
				// case.
				inactivityTimer = new UserInactivityTimer(this, 300000L,
						new UserInactivityTimer.IUserInactivityTimeoutListener() {
							@Override
							public boolean shouldContinueListening() {
								return (engineListener != null && engineListener instanceof ReaderInterfaceFragment);
							}

							@Override
							public void onNoInteractionTimeout() {
								if (engineListener instanceof ReaderInterfaceFragment) {
									getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								}
							}
						});

				inactivityTimer.startTimer();
			} else {
				// A timer that already exists is restarted rather than replaced.
				inactivityTimer.reset();
			}
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// The flag is cleared at once; the timer is stopped only if it is still counting.
			if (inactivityTimer != null && inactivityTimer.isListening()) {
				inactivityTimer.stop();
			}
		}
	}


	@Override
	public void openBrowser(@NonNull final String url) {
		WebBrowserActivity.openWebBrowserForResult(this, url, false);
	}

	@Override
	public void setEngineEventListener(@Nullable final EngBookListener listener) {
		// Passing null unregisters the listener; any reader-interface call then becomes a no-op.
		engineListener = listener;
		new StringBuilder("setEngineEventListener: ").append(listener == null ? "<null>" : listener.toString());
	}

	@Override
	public void closeReader(final boolean closeWithAnimation) {
		// Finishes with an empty intent, so the caller sees no engine-dialog extra.
		Intent data = new Intent();
		finishWithResult(data);
	}

	@Override
	public void closeReaderAndShowEngineErrorDialog(int error, @Nullable String msgException,
													@Nullable String path) {

		Intent data = new Intent();
		data.putExtra(EXTRA_RETURN_SHOULD_SHOW_ENGINE_DIALOG, true);
		data.putExtra(EXTRA_RETURN_ERROR_CODE, error);
		data.putExtra(EXTRA_RETURN_MSG_EXCEPTION, msgException);
		data.putExtra(EXTRA_RETURN_BOOK_PATH, path);
		finishWithResult(data);
	}


	@Override
	public void setControlsVisibility(final boolean visible) {
		// A null or non-IReaderInterface listener fails the instanceof check, so the call does
		// nothing.
		if (engineListener instanceof IReaderInterface) {
			((IReaderInterface) engineListener).setControlsVisibility(visible);
		}
	}

	@Override
	public boolean isReadingMode() {
		// Reports false when no reader interface is registered.
		if (engineListener instanceof IReaderInterface) {
			return ((IReaderInterface) engineListener).isReadingMode();
		}

		return false;
	}

	@Override
	public void onColorThemeChanged() {
		if (engineListener instanceof IReaderInterface) {
			((IReaderInterface) engineListener).onColorThemeChanged();
		}
	}

	@Override
	public void onReaderParametersChanged() {
		if (engineListener instanceof IReaderInterface) {
			((IReaderInterface) engineListener).onReaderParametersChanged();
		}

		// Orientation is re-read from user settings whenever reader parameters change.
		applyScreenRotation();
	}


	/** ------- EngBookListener method overrides ------- **/

	@Override
	public void engBookGetMessage(final EngBookMyType.TAL_NOTIFY_ID id, final EngBookMyType.TAL_NOTIFY_RESULT param) {
		// BookManager receives every engine message, even while the activity is stopped; the
		// listener receives it only while started.
		bookManager.engBookGetMessage(id, param);

		if (started && engineListener != null) {
			engineListener.engBookGetMessage(id, param);
		}
	}


	@NonNull
	@Override
	public ICustomActionBar getCustomActionBar() {
		return customActionBar;
	}

	@Override
	public void addBackPressDelegate(@Nullable IBackButtonPressDelegate delegate) {
		// The delegate joins the stack that onBackPressed checks from the last added.
		backPressDelegates.addBackPressDelegate(delegate);
	}

	@Override
	public void removeBackPressDelegate(@Nullable IBackButtonPressDelegate delegate) {
		backPressDelegates.removeBackPressDelegate(delegate);
	}
}
