/*
 * Base fragment for one book's detail screen, driven by presenter2. newInstance stores the book's
 * server id in the arguments, and onCreate hands that id to the presenter or finishes the host
 * activity when it is missing. onCreateView binds the views and routes clicks to the presenter,
 * while several buttons only show a placeholder toast. The presenter fills the screen through the
 * IAboutBookView methods, which set texts, load the cover with Glide, show snackbars and open the
 * reader, the editor or a fullscreen image viewer. openBook casts the host activity to
 * IBookOpenSupportingActivity, so onAttach gives that interface to ClassChecker for the context.
 */
package com.zalratec.books.gui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.ICallbackResultListener;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookInfoWithUserData;
import com.zalratec.books.gui.activities.IBookOpenSupportingActivity;
import com.zalratec.books.gui.activities.ImageViewerActivity;
import com.zalratec.books.mvp.presenters.AboutBookPresenter;
import com.zalratec.books.mvp.views.IAboutBookView;
import com.zalratec.books.utils.ClassChecker;
import com.zalratec.books.utils.InterAppUtils;

import java.io.File;

public abstract class AboutBookFragmentCommon extends BaseFragment
        implements IAboutBookView, ICallbackResultListener<BookInfo> {
    /**
     * Used only by copyTextToClipboard.
     */
    private final InterAppUtils interAppUtils = new InterAppUtils();

    /**
     * Filled in by the MVP library through the InjectPresenter annotation; click handlers,
     * onResume and onResult all forward to it.
     */
    @InjectPresenter
    AboutBookPresenter presenter2;

    private ImageView coverImageView;

    private TextView titleView;
    private TextView authorsView;
    private TextView progressPercentView;
    private ProgressBar progressBar;
    /**
     * Package-private, unlike the views around it, so other classes in this package can reach
     * them.
     */
    TextView bookFilePathView;
    ImageView bookFilePathIcon;
    TextView fileSizeView;
    private TextView showQuotesView;
    private TextView showBookmarksView;
    View openBookButton;

    private View openFullscreenCoverButton;

    /**
     * Returns the AboutBookFragment subclass, with the id stored under the "book_id" key that
     * onCreate reads back.
     */
    public static AboutBookFragment newInstance(long bookServerId) {

        Bundle args = new Bundle();
        args.putLong("book_id", bookServerId);

        AboutBookFragment fragment = new AboutBookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on first creation, so initViewForBookId is not called again when the fragment
        // is restored from saved state.
        if (savedInstanceState == null) {
            // -1 marks both missing arguments and a missing key; for example, a fragment built
            // without newInstance gets -1 and closes its screen.
            long bookServerId = getArguments() != null
                                ? getArguments().getLong("book_id", -1L)
                                : -1L;
            if (bookServerId != -1L) {
                presenter2.initViewForBookId(bookServerId);
            } else {
                closeScreen();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_about_book, container, false);

        coverImageView = layout.findViewById(R.id.imgBookCover);
        titleView = layout.findViewById(R.id.tvBookTitle);
        authorsView = layout.findViewById(R.id.tvAuthors);
        progressPercentView = layout.findViewById(R.id.tvProgressPercent);
        progressBar = layout.findViewById(R.id.prgReadProgress);
        bookFilePathView = layout.findViewById(R.id.tvBookFilePath);
        fileSizeView = layout.findViewById(R.id.tvBookFileSize);
        showQuotesView = layout.findViewById(R.id.tvShowQuotes);
        showBookmarksView = layout.findViewById(R.id.tvShowBookmarks);
        openBookButton = layout.findViewById(R.id.tvOpenBook);
        bookFilePathIcon = layout.findViewById(R.id.imgBookFilePath);

        View divider = layout.findViewById(R.id.divider2);
        View shareButton = layout.findViewById(R.id.imgShare);
        openFullscreenCoverButton = layout.findViewById(R.id.imgOpenFullscreenCover);
        View addToShelfButton2 = layout.findViewById(R.id.tvAddToShelf);
        View addToShelfButton1 = layout.findViewById(R.id.imgAddToShelf);
        View editBookInfoButton = layout.findViewById(R.id.imgEditBookInfo);
        View deleteBookButton = layout.findViewById(R.id.tvDeleteBook);
        shareButton.setOnClickListener(AboutBookFragmentCommon::onShareClicked);
        openFullscreenCoverButton.setOnClickListener(this::onOpenCoverFullscreenClicked);
        addToShelfButton2.setOnClickListener(AboutBookFragmentCommon::onAddToShelfClicked);
        addToShelfButton1.setOnClickListener(AboutBookFragmentCommon::onAddToShelfClicked);
        openBookButton.setOnClickListener(this::onOpenBookClicked);
        editBookInfoButton.setOnClickListener(this::onEditBookInfoClicked);
        deleteBookButton.setOnClickListener(AboutBookFragmentCommon::onDeleteBookClicked);
        showQuotesView.setOnClickListener(AboutBookFragmentCommon::onShowQuotesClicked);
        showBookmarksView.setOnClickListener(AboutBookFragmentCommon::onShowBookmarksClicked);
        bookFilePathIcon.setOnClickListener(this::onBookFilePathClicked);
        bookFilePathView.setOnClickListener(this::onBookFilePathClicked);

        // In debug builds the placeholder actions and their divider are made visible; otherwise
        // they keep the visibility set in the layout.
        if (App.isDebug()) {
            shareButton.setVisibility(View.VISIBLE);
            addToShelfButton2.setVisibility(View.VISIBLE);
            addToShelfButton1.setVisibility(View.VISIBLE);
            deleteBookButton.setVisibility(View.VISIBLE);
            showQuotesView.setVisibility(View.VISIBLE);
            showBookmarksView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }

        View closeButton = layout.findViewById(R.id.imgClose);
        // The close button goes through the presenter rather than finishing the activity directly,
        // so closing is decided by the presenter.
        closeButton.setOnClickListener(this::onOverlayClick);

        return layout;
    }

    private static void onShareClicked(@NonNull View v) {
        Toast.makeText(v.getContext(), "TODO", Toast.LENGTH_SHORT).show();
    }

    private void onOpenCoverFullscreenClicked(@NonNull View v) {
        presenter2.onOpenCoverFullscreenClicked();
    }

    private static void onAddToShelfClicked(@NonNull View v) {
        Toast.makeText(v.getContext(), "TODO", Toast.LENGTH_SHORT).show();
    }

    private void onOpenBookClicked(@NonNull View v) {
        presenter2.onOpenBookClicked();
    }

    private void onEditBookInfoClicked(@NonNull View v) {
        presenter2.onEditBookInfoClicked();
    }

    private static void onDeleteBookClicked(@NonNull View v) {
        Toast.makeText(v.getContext(), "TODO", Toast.LENGTH_SHORT).show();
    }

    private static void onShowQuotesClicked(@NonNull View v) {
        Toast.makeText(v.getContext(), "TODO", Toast.LENGTH_SHORT).show();
    }

    private static void onShowBookmarksClicked(@NonNull View v) {
        Toast.makeText(v.getContext(), "TODO", Toast.LENGTH_SHORT).show();
    }

    private void onBookFilePathClicked(@NonNull View view) {
        presenter2.onBookFilePathClicked();
    }

    private void onOverlayClick(View view) {
        presenter2.onCloseScreenClicked();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        new ClassChecker(context).insureExtendsOrImplements(IBookOpenSupportingActivity.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Notified on every resume, not just the first, so the presenter can refresh the screen
        // each time it comes back.
        presenter2.onViewResumed();
    }

    private void loadCoverImage(@Nullable RequestBuilder<Drawable> imageTypedRequest) {
        // A null request leaves the current cover image unchanged.
        if (imageTypedRequest != null) {
            imageTypedRequest.into(coverImageView);
        }
    }

    @Override
    public void onResult(@NonNull BookInfo updatedBookInfo) {
        // Updated book info received through ICallbackResultListener is handed to the presenter
        // rather than drawn here.
        presenter2.onBookInfoUpdated(updatedBookInfo);
    }

    @Override
    public void setBookDetails(@NonNull String title,
            @NonNull String authors,
            @NonNull String filePath,
            @NonNull String fileSize,
            @Nullable Integer progressPercent,
            int bookmarksCount,
            int quotesCount) {
        titleView.setText(title);
        authorsView.setText(authors);

        // Сделать подчеркнутым
        SpannableString filePathSpannableString = new SpannableString(filePath);
        // The underline covers the whole path, from 0 to its length, with no span flags.
        filePathSpannableString.setSpan(new UnderlineSpan(), 0, filePathSpannableString.length(), 0);

        bookFilePathView.setText(filePathSpannableString);
        fileSizeView.setText(getString(R.string.tvBookFileSize_formatted, fileSize));

        // A missing progress value shows as 0; for example, null gives the text "0" and an empty
        // bar, while 42 gives "42" and sets the bar to 42.
        int progressPercentInt = progressPercent != null ? progressPercent : 0;
        progressPercentView.setText(getString(R.string.tvProgressPercent, String.valueOf(progressPercentInt)));
        progressBar.setProgress(progressPercentInt);

        showBookmarksView.setText(String.valueOf(bookmarksCount));
        showQuotesView.setText(String.valueOf(quotesCount));
    }

    @Override
    public void setBookCoverImageFromFile(@Nullable String filePath) {
        // A null path passes a null request, so no load starts and the previous image stays.
        loadCoverImage(filePath == null ? null
                       : Glide.with(coverImageView).load(new File(filePath)));
    }

    @Override
    public void setBookCoverImageFromUrl(@Nullable String url) {
        loadCoverImage(url == null ? null
                       : Glide.with(coverImageView).load(url));
    }

    @Override
    public void setBookCoverImageByResourceId(int coverImageResourceId) {
        coverImageView.setImageResource(coverImageResourceId);
    }

    @Override
    public void copyTextToClipboard(@NonNull String text) {
        Context context = getContext();
        if (context != null) {
            interAppUtils.copyTextToClipboard(context, text);
        }
    }

    @Override
    public void showUserMessage(@NonNull String message) {
        // The snackbar needs the fragment's root view, so nothing is shown once the view or
        // context is gone.
        if (getContext() != null && getView() != null) {
            Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void closeScreen() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void openBook(@NonNull BookInfoWithUserData bookInfoWithUserData,
            @NonNull String openDetails) {
        // The cast fails with ClassCastException if the host activity does not implement
        // IBookOpenSupportingActivity; a null activity just returns.
        IBookOpenSupportingActivity bookOpenActivity = (IBookOpenSupportingActivity) getActivity();
        if (bookOpenActivity == null) {
            return;
        }

        // The cover view's location is cached before openReader is called.
        bookOpenActivity.cacheClickedCoverImageLocation(coverImageView);
        bookOpenActivity.openReader(bookInfoWithUserData, openDetails);
    }

    @Override
    public void openEditBookInfoScreen(@NonNull BookInfo bookInfo) {
        EditBookDetailsFragment editBookDetailsFragment = EditBookDetailsFragment.newInstance(bookInfo);
        // Shown as a dialog on the child fragment manager, tagged with the class's simple name.
        editBookDetailsFragment.show(getChildFragmentManager(), EditBookDetailsFragment.class.getSimpleName());
    }

    @Override
    public void setOpenFullscreenCoverButtonVisibility(boolean isVisible) {
        // GONE removes the button from layout instead of just hiding it.
        openFullscreenCoverButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openFullscreenImageForPath(@NonNull String filePath, @ColorInt int backgroundColor) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent startIntent = ImageViewerActivity.getStartActivityIntentForImageFilePath(activity, filePath, backgroundColor, false);
        startActivity(startIntent);
    }
}
