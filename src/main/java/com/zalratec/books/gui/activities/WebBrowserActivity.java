/*
 * Hosts an embedded WebView in which the user browses to a book file, then hands that file's URL
 * and suggested name back to the launching activity as its result. Callers start it through
 * openWebBrowserForResult and read the extras in onActivityResult using the returned request code.
 * Two paths lead to a result: BrowserWebViewClient intercepts navigations whose URL extension is
 * in the extension filter, and DownloadHandler checks started downloads by file name extension or
 * MIME type. Both call downloadFile, which sets RESULT_OK and finishes. The filters are built in
 * initViews from string-array resources, and navigations are counted in openedPagesCount, which
 * onStop reports and clears.
 */
package com.zalratec.books.gui.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.UserSettings;
import com.zalratec.books.gui.activities.base.BaseAppCompatActivity;
import com.zalratec.books.utils.DrawableUtils;
import com.zalratec.books.utils.InterAppUtils;
import com.zalratec.books.utils.StatisticsHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity which shows in-app Web Browser to download books from it
 */
public class WebBrowserActivity extends BaseAppCompatActivity {

	@NonNull
	private static final String TAG = WebBrowserActivity.class.getSimpleName();

	/**
	 * Intent extra keys shared by openWebBrowserForResult, which writes them, and onCreate, which
	 * reads them.
	 */
	private static final String EXTRA_URL = "start_url";
	private static final String EXTRA_IS_FULLSCREEN_MODE = "is_fullscreen";

	private WebView webView;
	private ProgressBar progressBar;
	private ImageView backButton;
	private ImageView forwardButton;
	private TextView titleView;

	private UserSettings userSettings;

	/**
	 * Filled with upper-cased entries so that comparing against an upper-cased extension matches
	 * regardless of case.
	 */
	private ArrayList<String> fileExtensionFilter;
	/**
	 * Kept exactly as in the resources; MIME types are compared with equals, so matching is
	 * case-sensitive.
	 */
	private ArrayList<String> mimeTypeFilter;

	/**
	 * URL to load, taken from saved state or the intent; processUrl never counts a navigation to
	 * it as an opened page.
	 */
	@Nullable
	private String lastUrl;

	// number of opened pages, reported to statistics on stop
	private final AtomicInteger openedPagesCount = new AtomicInteger();

	/**
	 * Run WebBrowserActivity from the other parts of application
	 *
	 * @param activity   instance of parent activity
	 * @param url        url to open
	 * @param fullscreen whether to hide navigation bar
	 * @return request code for handling in Activity.onActivityResult() method
	 */
	public static int openWebBrowserForResult(@NonNull Activity activity, @NonNull String url, boolean fullscreen) {
		// The same request code 1017 is passed to startActivityForResult and returned, so the
		// caller can match it in onActivityResult.
		Intent intent = new Intent(activity, WebBrowserActivity.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_IS_FULLSCREEN_MODE, fullscreen);
		activity.startActivityForResult(intent, 1017);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		new StatisticsHelper().logCurrentScreen("Встроенный браузер");

		return 1017;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_browser);

		// User settings, used for the background colour, are only reachable through the App
		// subclass, so any other application context is treated as a fatal setup error.
		if (getApplicationContext() instanceof App) {
			userSettings = ((App) getApplicationContext()).getUserSettings();
		} else {
			throw new RuntimeException(getApplicationContext().toString() + " must be instance of App");
		}

		boolean fullscreen = false;
		// A saved URL takes precedence over the intent's, so a recreated activity reopens the page
		// shown when state was saved rather than the start page.
		if (savedInstanceState != null) {
			lastUrl = savedInstanceState.getString("last_url");
		}
		if (getIntent() != null) {
			if (lastUrl == null) {
				lastUrl = getIntent().getStringExtra(EXTRA_URL);
			}
			// Defaults to true when the extra is absent, hiding the navigation bar.
			fullscreen = getIntent().getBooleanExtra(EXTRA_IS_FULLSCREEN_MODE, true);
		}

		// Must run after lastUrl is resolved, because initViews only configures and loads the
		// WebView when lastUrl is non-null.
		initViews();

		if (fullscreen) {
			navigationBarHelper.hideNavigationBar(getWindow());
		} else {
			navigationBarHelper.showNavigationBar(getWindow(), true);
		}
	}

	@Override
	public void onStop() {
		// Reports only a positive count and resets it, so a later stop after the activity restarts
		// does not report the same pages twice.
		if (openedPagesCount.get() > 0) {
			new StatisticsHelper().logEmbeddedBrowserViewedPages(openedPagesCount.get());
			openedPagesCount.set(0);
		}

		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// getUrl may return null, in which case onCreate sees no saved URL and falls back to the
		// intent URL.
		if (webView != null && outState != null) {
			outState.putString("last_url", webView.getUrl());
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void finish() {
		super.finish();

		// Applied after super.finish so that every way of closing, including the result path in
		// downloadFile, leaves with the same transition.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_left_to_right);
	}

	/**
	 * Initializes views to be used in the layout. Sets their state and appearance.
	 */
	private void initViews() {
		ImageView closeButton = findViewById(R.id.imgActionBarLeftButton);
		backButton = findViewById(R.id.imgGoBack);
		forwardButton = findViewById(R.id.imgGoForward);
		ImageView externalBrowserButton = findViewById(R.id.imgOpenExternalBrowser);
		View layoutRoot = findViewById(R.id.layoutRoot);
		titleView = findViewById(R.id.tvActionBarTitle);
		webView = findViewById(R.id.webView);
		progressBar = findViewById(R.id.prgLoadingPage);

		DrawableUtils drawableUtils = new DrawableUtils();
		closeButton.setImageDrawable(drawableUtils.prepareTintedDrawableSelector(this, R.drawable.ic_close, R.color.selector_clickable_button));
		backButton.setImageDrawable(drawableUtils.prepareTintedDrawableSelector(this, R.drawable.ic_back_light, R.color.selector_clickable_button));
		forwardButton.setImageDrawable(drawableUtils.prepareTintedDrawableSelector(this, R.drawable.ic_forward, R.color.selector_clickable_button));
		externalBrowserButton.setImageDrawable(drawableUtils.prepareTintedDrawableSelector(this, R.drawable.ic_external_browser, R.color.selector_clickable_button));

		layoutRoot.setBackgroundColor(userSettings.loadBackgroundColor());

		// handle actions
		closeButton.setOnClickListener(this::onCloseClicked);
		backButton.setOnClickListener(this::onBackClicked);
		forwardButton.setOnClickListener(this::onForwardClicked);

		// With no URL the WebView is left unconfigured and the external-browser button gets no
		// click listener.
		if (lastUrl != null) {
			titleView.setText("");

			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			// Together with overview mode and wide viewport, this starts pages zoomed out to fit
			// the screen width.
			webView.setInitialScale(1);

			webView.setDownloadListener(new DownloadHandler());
			webView.setWebViewClient(new BrowserWebViewClient());
			webView.setWebChromeClient(new BrowserChromeClient());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(lastUrl);

			externalBrowserButton.setOnClickListener(this::onOpenExternalClicked);
		}

		// WebView callbacks arrive on the main thread only after initViews returns, so these
		// filters are ready before processUrl or DownloadHandler read them. Locale.US keeps
		// upper-casing independent of the device locale, e.g. "fb2" becomes "FB2".
		fileExtensionFilter = new ArrayList<>();
		String[] fileExtensions = getResources().getStringArray(R.array.embedded_browser_download_file_extension_filter);
		for (String extension : fileExtensions) {
			fileExtensionFilter.add(extension.toUpperCase(Locale.US));
		}

		mimeTypeFilter = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.embedded_browser_download_file_mimetype_filter)));

		openedPagesCount.set(0);
	}

	private void onCloseClicked(View v) {
		finish();
	}

	private void onBackClicked(View v) {
		if (webView.canGoBack()) {
			webView.goBack();
		}
	}

	private void onForwardClicked(View v) {
		if (webView.canGoForward()) {
			webView.goForward();
		}
	}

	private void onOpenExternalClicked(View v) {
		showOpenExternalDialog(getString(R.string.msg_request_open_link_in_external_browser), webView.getUrl());
	}

	/**
	 * Shows dialog requesting open given URL in external browser.
	 *
	 * @param message message text to show
	 * @param url     URL to be opened later
	 */
	private void showOpenExternalDialog(@NonNull String message, @Nullable final String url) {
		// Null or empty URLs show no dialog at all.
		if (url != null && url.length() > 0) {
			new AlertDialog.Builder(this)
					.setMessage(message)
					.setPositiveButton(R.string.btnYes, (dialog, which) -> openInExternalBrowser(url, dialog, which))
					.setNegativeButton(R.string.btnCancel, null)
					.create()
					.show();
		}
	}

	/**
	 * Helper method opening given URL in external Web browser.
	 * Shows an error message if there is no Web browser app found.
	 *
	 * @param url given URL to open
	 */
	private void openInExternalBrowser(String url, DialogInterface dialog, int which) {
		InterAppUtils interAppUtils = new InterAppUtils();
		// A false return means no app could open the URL; the statistics event below is logged
		// whether or not that succeeded.
		if (!interAppUtils.openUrlInBrowser(this, url)) {
			Toast.makeText(this, R.string.err_no_browser_app_found, Toast.LENGTH_SHORT).show();
		}
		new StatisticsHelper().logOpenLinkInExternalBrowser();
	}

	/**
	 * Returns given file url and file name to the calling activity and closes the browser
	 *
	 * @param downloadUrl       given file url
	 * @param fileName 			suggested file name to use while downloading it
	 */
	private void downloadFile(String downloadUrl, String fileName) {
		// fileName may be null, as processUrl passes; the two extra keys below are what the caller
		// must read in onActivityResult.
		new StatisticsHelper().logBookImportEvent("Встроенный браузер");

		Intent intent = new Intent();
		intent.putExtra("download_book_url", downloadUrl);
		intent.putExtra("downloaded_file_name", fileName);
		setResult(RESULT_OK, intent);

		finish();
	}

	final class BrowserChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Button alpha is refreshed on every progress step: 1.0 when history allows that
			// direction, 0.5 otherwise.
			progressBar.setProgress(newProgress);
			backButton.setAlpha(webView.canGoBack() ? 1.0f : 0.5f);
			forwardButton.setAlpha(webView.canGoForward() ? 1.0f : 0.5f);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			titleView.setText(title);
		}
	}

	final class BrowserWebViewClient extends WebViewClient {

		@Nullable
		private String currentUrl;

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			String url = failingUrl;
			// Only on versions before KitKat does a failed SSL handshake offer to reopen the
			// failing URL in an external browser.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE
					&& url != null && url.length() > 0) {
				showOpenExternalDialog(getString(R.string.err_failed_to_open_https_page_in_embedded_browser), url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// Each page start resets and shows the bar; onPageFinished fills it to the maximum and
			// hides it.
			progressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			backButton.setAlpha(webView.canGoBack() ? 1.0f : 0.5f);
			forwardButton.setAlpha(webView.canGoForward() ? 1.0f : 0.5f);

			titleView.setText(view.getTitle());

			progressBar.setProgress(progressBar.getMax());
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Both overloads route through processUrl; returning true stops the WebView from
			// loading the URL itself.
			return processUrl(url);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();
			return processUrl(url);
		}

		private boolean processUrl(String url) {
			boolean result = false;
			if (url != null) {
				// don't count the start page or a reload of the current page
				if (!url.equals(lastUrl)) {
					if (currentUrl == null || !(url.equals(currentUrl) || url.equals(currentUrl + "/"))) {
						openedPagesCount.incrementAndGet();
					}
				}
				// Updated for every URL, counted or not, so the next navigation is compared
				// against this one.
				currentUrl = url;
				String extension = MimeTypeMap.getFileExtensionFromUrl(url);
				if (extension != null && extension.length() > 0) {
					boolean acceptable = false;
					extension = extension.toUpperCase(Locale.US);
					for (String acceptExtension : fileExtensionFilter) {
						if (extension.equals(acceptExtension)) {
							acceptable = true;
						}
					}
					// With no recognised extension result stays false and the WebView loads the
					// page normally.
					result = acceptable;
				}
				if (result) {
					String finalFileName = null;
					downloadFile(url, finalFileName);
				}
			}

			return result;
		}
	}

	/**
	 * Handles downloads started in the web view, accepting only supported file types
	 */
	final class DownloadHandler implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype,
									long contentLength) {

			String fileName = null;
			// Only "attachment" dispositions are parsed; others fall through to the URL-based name
			// below.
			if (contentDisposition != null && contentDisposition.startsWith("attachment")) {
				// The escaped asterisk matches the extended form, e.g. filename*=UTF-8''book.epub;
				// the "''" is at index 5, so the substring from 7 is "book.epub".
				String s = getContentDispositionField(contentDisposition, "filename\\*");

				if (null != s) {
					int i = s.indexOf("''");

					if (i > 0) {
						s = s.substring(i + 2, s.length());
					}
				}
				fileName = s;

				// Falls back to the plain filename= field when the extended form is missing or
				// empty.
				if (fileName == null || fileName.length() == 0) {
					fileName = getContentDispositionField(contentDisposition, "filename");
				}
			}

			// If the content disposition gave no file name, take the last path segment of the url
			if (fileName == null) {
				String fileNameWithExtension = url;
				int index = fileNameWithExtension.lastIndexOf("/") + 1;
				if (index >= 0) {
					fileNameWithExtension = fileNameWithExtension.substring(index);
				}
				try {
					fileNameWithExtension = URLDecoder.decode(fileNameWithExtension, "UTF-8");
				} catch (UnsupportedEncodingException ignore) {
					/* can't really be thrown; we're using a standard character set */
				}
				fileName = fileNameWithExtension;
			}

			boolean acceptable = false;
			if (fileName != null && fileName.length() > 0) {
				// index > 0 takes the text after the last dot, so "a.b.epub" yields "EPUB", while
				// a name such as ".epub" that starts with its only dot yields no extension.
				int index = fileName.lastIndexOf(".");
				if (index > 0) {
					String extension = fileName.substring(index + 1);
					extension = extension.toUpperCase(Locale.US);
					if (extension.length() > 0) {
						for (String acceptExtension : fileExtensionFilter) {
							if (extension.equals(acceptExtension)) {
								acceptable = true;
							}
						}
					}
				}
			}
			// The MIME type is consulted only when the extension did not match.
			if (!acceptable && mimetype != null && mimetype.length() > 0) {
				for (String acceptType : mimeTypeFilter) {
					if (mimetype.equals(acceptType)) {
						acceptable = true;
					}
				}
			}
			if (acceptable) {
				downloadFile(url, fileName);
			} else {
				// Rejected downloads only show a toast; the browser stays open on the current
				// page.
				Toast.makeText(WebBrowserActivity.this, getString(R.string.msg_unsupported_file_type), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Helper method grabbing the requested field out of a content disposition.
		 */
		@Nullable
		private String getContentDispositionField(@NonNull String contentDisposition, @NonNull String field) {
			String result = null;

			// Group 1 is either a quoted value closed by the same quote character (backreference
			// \2, lazy) or a run of characters up to ";" or a newline. Example: filename="a;
			// b.epub" captures the quoted text including the semicolon. Only the first occurrence
			// is used.
			Pattern p = Pattern.compile(field + "=((['\"]).*?\\2|[^;\\n]*)");
			Matcher m = p.matcher(contentDisposition);

			if (m.find()) {
				result = m.group(1).trim();

				// Strips one pair of matching surrounding quotes and trims again, so "\" x.epub
				// \"" becomes "x.epub".
				if (result.startsWith("\"") && result.endsWith("\"")
						|| result.startsWith("'") && result.endsWith("'")) {
					result = result.substring(1, result.length() - 1).trim();
				}
			}

			return result;
		}
	}
}
