/*
 * Activity side of in-book text search. It finds its views, hands the current book to the
 * presenter and turns typing, the search key, result taps and back into presenter calls. The
 * presenter drives progress, results, the empty label and closing through the ISearchTextView
 * methods. Engine messages arrive through EngBookListener once onStart or onResume has bound the
 * activity to BookManager; each is forwarded there first, and a FIND message also becomes
 * onSearchComplete. onDestroy releases the binding.
 */
package com.zalratec.books.gui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.TextSearchResult;
import com.zalratec.books.gui.activities.base.BaseMvpAppCompatActivity;
import com.zalratec.books.gui.adapters.SearchResultAdapter;
import com.zalratec.books.mvp.presenters.SearchTextPresenter;
import com.zalratec.books.mvp.views.ISearchTextView;
import com.zalratec.books.utils.SoftwareKeyboardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Search in the book that BookManager holds open, started by the reader for result. While it is
 * shown it is the engine's owner, so the engine's FIND notification ends the search here. A tapped
 * result moves the book to it and closes the screen with RESULT_OK.
 */
public class SearchTextActivity extends BaseMvpAppCompatActivity implements ISearchTextView, EngBookListener {

	@InjectPresenter
	SearchTextPresenter presenter;

	/**
	 * Application-wide manager taken from App in onCreate; it has to be set before onStart, which
	 * binds this activity to it.
	 */
	private BookManager bookManager;

	private EditText searchField;
	private View clearButton;
	private View progressView;
	private RecyclerView resultsView;
	private TextView emptyListLabel;

	private final SoftwareKeyboardUtils keyboardUtils = new SoftwareKeyboardUtils();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_text);

		searchField = findViewById(R.id.edSearchText);
		clearButton = findViewById(R.id.tvClearSearchText);
		progressView = findViewById(R.id.progressSearchText);
		resultsView = findViewById(R.id.rvSearchResults);
		emptyListLabel = findViewById(R.id.tvNoSearchResults);

		resultsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

		bookManager = ((App) getApplication()).getBookManager();
		// setBook runs on every creation, recreated ones included, so the presenter holds the book
		// that is current now, while init runs only on a fresh start.
		presenter.setBook(bookManager.getCurrentBook());
		// A recreated screen keeps its presenter, results and text.
		if (savedInstanceState == null) {
			presenter.init();
		}

		findViewById(R.id.imgSearchTextBack).setOnClickListener(v -> presenter.onBackButtonClicked());
		clearButton.setOnClickListener(v -> presenter.onClearSearchButtonClicked());
		searchField.setOnEditorActionListener(this::onEditorAction);
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs for every edit, including the setText("") from onClearSearchInput, so
				// clearing both hides the button and reports empty text to the presenter.
				clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
				presenter.onSearchTextChanged(s.toString());
			}
		});
		// Sets the starting state of the clear button, since the watcher reacts only to later
		// edits.
		clearButton.setVisibility(searchField.length() > 0 ? View.VISIBLE : View.INVISIBLE);

		if (savedInstanceState == null) {
			keyboardUtils.openKeyboard(searchField, this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		bookManager.bindActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Binding again in onResume renews the binding each time the screen comes to the front,
		// not only when it becomes visible.
		bookManager.bindActivity(this);
	}

	@Override
	public void onDestroy() {
		// Does nothing when the reader has already bound itself again.
		bookManager.free(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back goes to the presenter instead of the default finish, so the presenter decides how
		// the screen closes and with which result.
		presenter.onBackButtonClicked();
	}

	private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Only the keyboard's search action starts a search; returning false for other actions
		// leaves them to the default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			presenter.onSearchButtonClicked(view.getText().toString());
			keyboardUtils.closeKeyboard(searchField, this);
			return true;
		}
		return false;
	}

	private void onResultClicked(TextSearchResult result, int position) {
		keyboardUtils.closeKeyboard(searchField, this);
		presenter.onResultItemClicked(result);
	}

	@Override
	public void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID id, EngBookMyType.TAL_NOTIFY_RESULT result) {
		// BookManager gets every engine message, as it does while the reader is the owner.
		bookManager.engBookGetMessage(id, result);

		if (id == EngBookMyType.TAL_NOTIFY_ID.FIND) {
			// Success is true only for an OK result; any other result is reported as a failed
			// search.
			presenter.onSearchComplete(result == EngBookMyType.TAL_NOTIFY_RESULT.OK);
		}
	}

	@Override
	public void onSearchResultsAvailable(@Nullable List<TextSearchResult> results) {
		// A null list is shown through an empty adapter, and every update installs a new adapter
		// rather than changing the old one.
		resultsView.setAdapter(new SearchResultAdapter(results != null ? results : new ArrayList<>(),
				ContextCompat.getColor(this, R.color.text_primary),
				ContextCompat.getColor(this, R.color.background_search_result_match),
				this::onResultClicked));
	}

	@Override
	public void setEmptyListLabelVisibility(boolean isVisible) {
		emptyListLabel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setIsSearchingViewMode(boolean isSearching) {
		progressView.setVisibility(isSearching ? View.VISIBLE : View.GONE);
	}

	@Override
	public void closeScreen(boolean setResultOk) {
		keyboardUtils.closeKeyboard(searchField, this);
		// setResult comes before finish so the result reaches the caller; the transition override
		// after finish replaces the default closing animation.
		setResult(setResultOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		finish();
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_left_to_right);
	}

	@Override
	public void onClearSearchInput() {
		searchField.setText("");
	}
}
