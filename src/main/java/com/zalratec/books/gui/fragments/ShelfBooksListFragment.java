/*
 * Shows the books on one shelf. newInstance packs the shelf, the previous screen's title and its
 * stats tag into the arguments; onCreate reads them back and pops the back stack when no Shelf
 * arrives; onCreateView binds the views and hands the shelf to the presenter. The presenter
 * answers through the IShelfBooksListMvpView callbacks: onBookListLoaded builds the paginator, and
 * the later progress and refresh callbacks reuse it. A book click goes to the presenter unless
 * blockActionForNonAuthorized stops it, in which case postponed action 1 replays it through
 * executePostponedAction. Back navigation restores the previous screen's title and stats tag.
 */
package com.zalratec.books.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.Shelf;
import com.zalratec.books.gui.activities.IBackButtonPressDelegatesHolder;
import com.zalratec.books.gui.activities.ICustomActionBarHolder;
import com.zalratec.books.gui.activities.IMainActivity;
import com.zalratec.books.gui.activities.ISidebarMenuLocker;
import com.zalratec.books.gui.adapters.DownloadableBookListAdapter;
import com.zalratec.books.gui.adapters.OnItemViewClickListener;
import com.zalratec.books.gui.views.ICustomActionBar;
import com.zalratec.books.gui.views.viewcontroller.BookPaginatorViewController;
import com.zalratec.books.mvp.presenters.ServerBookDownloaderPresenter;
import com.zalratec.books.mvp.presenters.ShelfBooksListPresenter;
import com.zalratec.books.mvp.views.IShelfBooksListMvpView;
import com.zalratec.books.utils.ClassChecker;
import com.zalratec.books.utils.StatisticsHelper;
import com.zalratec.books.utils.StatisticsHelperCommon;

import java.io.Serializable;
import java.util.List;

/**
 * Shows the list of books at the shelf.
 */
public class ShelfBooksListFragment extends BaseFragment
      implements IBackButtonPressDelegatesHolder.IBackButtonPressDelegate,
                 IShelfBooksListMvpView {

   /**
    * Argument key for the shelf; onCreate accepts the stored value only if it is an instance of
    * Shelf.
    */
   public static final String ARG_SERIALIZABLE_SHELF = "shelf";

   /**
    * Title of toolbar of previous screen
    */
   public static final String ARG_STR_PREV_SCREEN_TITLE = "prev_screen_title";

   /**
    * Statistics tag of previous screen
    */
   public static final String ARG_STR_PREV_SCREEN_STATS_TAG = "prev_screen_stats_tag";

   private static final String CLASS_TAG = ShelfBooksListFragment.class.getSimpleName();

   private ProgressBar loadingProgress;

   private TextView booksCountLabel;

   private ImageView shelfPicture;

   private View noBooksView;

   /**
    * Read by CollapsedTitleListener. It stays null until onResume fetches it from the host, and
    * the listener does nothing while it is null.
    */
   ICustomActionBar customActionBar;

   /**
    * RecyclerView implementing books list
    */
   private RecyclerView bookList;

   /**
    * Holds the shelf title set in onCreateView; CollapsedTitleListener copies this text into the
    * action bar once the header is fully collapsed.
    */
   TextView shelfNameView;

   /**
    * Null when the arguments carry no Shelf; onCreateView then skips all shelf setup and never
    * calls presenter.init.
    */
   private Shelf shelf;

   /**
    * Title of customActionBar of previous screen
    */
   private String prevScreenTitle;

   /**
    * Tag of previous screen for statistics
    */
   private String prevScreenStatsTag;

   /**
    * Updates the action bar title depending on collapse state of appBarLayout
    */
   private AppBarLayout.OnOffsetChangedListener offsetListener;

   private AppBarLayout appBarLayout;

   private CollapsingToolbarLayout collapsingToolbar;

   private View scrollableContent;

   /**
    * Created in onBookListLoaded only for a non-empty list with a context available; the download
    * progress and refresh callbacks do nothing while it is null.
    */
   private BookPaginatorViewController paginator;

   /**
    * Set by the MVP library through ShelfBooksListFragment$$PresentersBinder, which takes the
    * instance from createPresenter.
    */
   @InjectPresenter
   ShelfBooksListPresenter presenter;

   @ProvidePresenter
   @NonNull
   static ShelfBooksListPresenter createPresenter() {
      // Each presenter gets its own new ServerBookDownloaderPresenter.
      return new ShelfBooksListPresenter(new ServerBookDownloaderPresenter());
   }

   @NonNull public static ShelfBooksListFragment newInstance(@NonNull Shelf shelf,
                                                             @NonNull String prevScreenTitle,
                                                             @NonNull String prevScreenStatsTag) {
      Bundle args = new Bundle();
      args.putSerializable(ARG_SERIALIZABLE_SHELF, shelf);
      args.putString(ARG_STR_PREV_SCREEN_TITLE, prevScreenTitle);
      args.putString(ARG_STR_PREV_SCREEN_STATS_TAG, prevScreenStatsTag);
      ShelfBooksListFragment fragment = new ShelfBooksListFragment();
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      Bundle arguments = getArguments();
      if (arguments != null) {
         Serializable shelfArg = arguments.getSerializable(ARG_SERIALIZABLE_SHELF);
         if (shelfArg instanceof Shelf) {
            shelf = (Shelf) shelfArg;
         }
         prevScreenTitle = arguments.getString(ARG_STR_PREV_SCREEN_TITLE);
         prevScreenStatsTag = arguments.getString(ARG_STR_PREV_SCREEN_STATS_TAG);
      }

      // Without a shelf the screen has nothing to show, so the fragment removes itself from the
      // back stack; super.onCreate still runs afterwards in both cases.
      if (shelf == null) {
         FragmentActivity activity = getActivity();
         if (activity != null) {
            activity.getSupportFragmentManager().popBackStack();
         }
      }
      super.onCreate(savedInstanceState);
   }

   @Nullable
   @Override
   public View onCreateView(@NonNull LayoutInflater inflater,
                            @Nullable ViewGroup container,
                            @Nullable Bundle savedInstanceState) {
      final View view = inflater.inflate(R.layout.fragment_shelf_books_list, container, false);
      bookList = view.findViewById(R.id.rvBookList);
      loadingProgress = view.findViewById(R.id.prgLoadingList);
      noBooksView = view.findViewById(R.id.tvNoShelfBooks);
      shelfNameView = view.findViewById(R.id.tvShelfName);
      booksCountLabel = view.findViewById(R.id.tvBooksCountLabel);
      shelfPicture = view.findViewById(R.id.imgShelfPicture);
      appBarLayout = view.findViewById(R.id.appBarLayoutShelfHeader);
      collapsingToolbar = view.findViewById(R.id.collapsibleHeader);
      scrollableContent = view.findViewById(R.id.layoutScrollableContent);

      // The screen starts in the loading state: progress shown, count label and empty-shelf
      // message hidden until onBookListLoaded reports the list.
      booksCountLabel.setVisibility(View.GONE);
      loadingProgress.setVisibility(View.VISIBLE);
      noBooksView.setVisibility(View.GONE);

      if (shelf != null) {
         shelfNameView.setText(shelf.title);
         // Shows the count from the shelf's own books right away (0 when that list is null);
         // onBookListLoaded later overwrites it with the size of the loaded list.
         int booksCount = shelf.books == null ? 0 : shelf.books.size();
         showBooksCount(booksCount);

         if (App.isDebug() && getContext() != null) {
            // Shelf picture is shown only in debug builds
            Glide.with(getContext())
                  .load(shelf.picture)
                  .apply(new RequestOptions()
                        .error(null)
                        .centerCrop()
                  )
                  .into(shelfPicture);
            shelfPicture.setVisibility(View.VISIBLE);
         }

         // Starts the presenter's work for this shelf; the results come back through
         // onBookListLoaded and the other view callbacks.
         presenter.init(shelf);

         // With no books, the header is pinned open and its scroll flags and scrolling behaviour
         // are removed so it cannot collapse. With books, CollapsedTitleListener swaps the title
         // as the header collapses.
         if (booksCount == 0) {
            // Show toolbar expanded
            appBarLayout.setExpanded(true, false);
            // Disable scrollable content
            ((AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams()).setScrollFlags(0);
            ((CoordinatorLayout.LayoutParams) scrollableContent.getLayoutParams()).setBehavior(null);
         } else {
            // Kept in a field so onDestroyView can detach it from appBarLayout.
            offsetListener = new CollapsedTitleListener(this);

            appBarLayout.addOnOffsetChangedListener(offsetListener);
         }
      }

      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // offsetListener is only set when the shelf had books, so this check also covers the
      // empty-shelf and no-shelf cases.
      if (appBarLayout != null && offsetListener != null) {
         appBarLayout.removeOnOffsetChangedListener(offsetListener);
      }
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // Asks ClassChecker about every interface the host is later cast to in this class. The
      // fragment then registers as a back-press delegate, and onDetach removes that registration.
      new ClassChecker(context).insureExtendsOrImplements(
            StatisticsHelperCommon.IScreenNameChangeListener.class,
            IMainActivity.class,
            ISidebarMenuLocker.class,
            IBackButtonPressDelegatesHolder.class,
            ICustomActionBarHolder.class
      );

      ((IBackButtonPressDelegatesHolder) context).addBackPressDelegate(this);
   }

   @Override
   public void onDetach() {
      super.onDetach();
      if (getContext() != null) {
         ((IBackButtonPressDelegatesHolder) getContext()).removeBackPressDelegate(this);
      }
   }

   @Override
   public void onResume() {
      super.onResume();

      if (getContext() != null) {
         // The action bar belongs to the host, so each resume applies this screen's title,
         // colours, empty menu and back button, and disables the sidebar; onBackPressed restores
         // the title, clears the back button and re-enables the sidebar.
         customActionBar = ((ICustomActionBarHolder) getContext()).getCustomActionBar();
         if (customActionBar != null) {
            customActionBar.setTitle(getString(R.string.title_shelf_screen), 1);
            customActionBar.setActionBarAppearance(
                  ContextCompat.getDrawable(getContext(), R.drawable.shape_background_action_bar),
                  ContextCompat.getColor(getContext(), R.color.text_action_bar)
            );
            customActionBar.getMenuView().getMenu().clear();

            ((ISidebarMenuLocker) getContext()).setSidebarMenuEnabled(false);

            if (customActionBar != null) {
               customActionBar.setOnBackButton(
                     getResources().getDrawable(R.drawable.ic_back_action_bar),
                     this::onOverlayClick
               );
            }
         }
      }

      // Runs on every resume, not only on the first display.
      presenter.refreshLastReadBook();
   }

   /**
    * The action-bar back button takes the same path as the hardware back button.
    */
   private void onOverlayClick(View v) {
      onBackPressed();
   }

   /**
    * Builds "<count> <plural word>" with the number coloured orange_carrot and the word
    * gray_regent. For example, 3 gives "3", a space, and the plural form for quantity 3. Returns
    * without changing the label when there is no context.
    */
   private void showBooksCount(int booksCount) {
      if (getContext() == null) {
         return;
      }

      SpannableStringBuilder str = new SpannableStringBuilder();
      SpannableString counter = new SpannableString(String.valueOf(booksCount));
      counter.setSpan(new ForegroundColorSpan(
            ContextCompat.getColor(getContext(), R.color.orange_carrot)),
            0, counter.length(), 0
      );
      str.append(counter);
      str.append(" ");
      SpannableString completePart = new SpannableString(
            getResources().getQuantityString(
                  R.plurals.tvBooksCountLabel,
                  booksCount
            )
      );
      completePart.setSpan(
            new ForegroundColorSpan(
                  ContextCompat.getColor(getContext(), R.color.gray_regent)
            ),
            0, completePart.length(), 0
      );
      str.append(completePart);

      booksCountLabel.setText(str, TextView.BufferType.SPANNABLE);
      booksCountLabel.setVisibility(View.VISIBLE);
   }

   private void onBookItemClicked(View view, BookInfo bookInfo, int itemPosition) {
      // The second argument is one of two context strings, chosen by whether the book has a
      // persistent id. When blockActionForNonAuthorized returns true, the click is saved as
      // postponed action 1 with the book's server id instead of going to the presenter.
      if (!blockActionForNonAuthorized(bookInfo,
                                       bookInfo.hasPersistentId()
                                       ? "При чтении книги"
                                       : "При загрузке книги")) {
         // User logged in so that he can download|read the book

         // Save clicked book cover image location
         if (getActivity() != null) {
            // The cover's on-screen location is handed to the activity before the presenter
            // handles the click.
            ImageView coverImageView = view.findViewById(R.id.imgBookCover);
            ((IMainActivity) getActivity()).cacheClickedCoverImageLocation(coverImageView);
         }
         presenter.onBookClicked(getActivity(), bookInfo);
      } else {
         // Action id 1 is the only one executePostponedAction handles: it replays this click by
         // server id.
         setPostponedActionDetails(1, bookInfo.getServerId());
      }
   }

   private void onCancelDownloadClicked(View view, BookInfo bookInfo, int itemPosition) {
      presenter.onCancelDownloadClicked(bookInfo);
   }

   @Override
   public boolean onBackPressed() {
      FragmentActivity activity = getActivity();
      if (activity != null) {
         // Reports the previous screen's stats tag as the current screen, pops this fragment,
         // re-enables the sidebar, and restores the previous title with a cleared back button. It
         // returns true even when there is no activity, so the press always counts as handled.
         new StatisticsHelper().logCurrentScreen(prevScreenStatsTag);
         activity.getSupportFragmentManager().popBackStack();
         ((ISidebarMenuLocker) activity).setSidebarMenuEnabled(true);
         if (customActionBar != null) {
            if (prevScreenTitle != null) {
               customActionBar.setTitle(prevScreenTitle);
            }
            customActionBar.setOnBackButton(null, null);
         }
      }
      return true;
   }

   @Override
   public void onBookListLoaded(@Nullable List<BookInfo> bookList) {
      // A null list is treated as empty: the no-books message shows and no paginator is created.
      int booksCount = bookList == null ? 0 : bookList.size();
      showBooksCount(booksCount);

      loadingProgress.setVisibility(View.GONE);

      if (booksCount == 0) {
         noBooksView.setVisibility(View.VISIBLE);
      } else {
         noBooksView.setVisibility(View.GONE);

         if (getContext() != null) {
            // Each load builds a new paginator and adapter, replacing the field's previous
            // paginator. Adapter item clicks go to onBookItemClicked and cancel clicks go to
            // onCancelDownloadClicked.
            paginator = new BookPaginatorViewController(getContext(), this.bookList, null);
            DownloadableBookListAdapter adapter =
                  new DownloadableBookListAdapter(bookList,
                                                  (OnItemViewClickListener<BookInfo>) this::onBookItemClicked,
                                                  (OnItemViewClickListener<BookInfo>) this::onCancelDownloadClicked);

            paginator.setAdapter(adapter, true);
         }
      }
   }

   @Override
   public void openBook(@NonNull BookInfo bookInfo) {
      FragmentActivity activity = getActivity();
      if (activity != null) {
         // The statistics event and the reader call use the same source label.
         new StatisticsHelper().logBookOpenReadEvent(bookInfo, "Полка");
         ((IMainActivity) activity).openReader(bookInfo, "Полка");
      }
   }

   @Override
   public void showMessage(int stringResourceId, boolean showShort) {
      if (getContext() != null) {
         Toast.makeText(getContext(), stringResourceId, showShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG)
               .show();
      }
   }

   @Override
   public void showMessage(@NonNull String message, boolean showShort) {
      if (getContext() != null) {
         Toast.makeText(getContext(), message, showShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG)
               .show();
      }
   }

   @Override
   public void onBookDownloadsProgressUpdated(@NonNull List<BookInfo> downloadableBooksList) {
      if (paginator != null) {
         paginator.updateBookDownloadsProgress(downloadableBooksList);
      }
   }

   @Override
   public void onBookDownloadFinished(@NonNull BookInfo downloadedBook) {
      if (paginator != null) {
         paginator.refreshBookListItemByServerId(downloadedBook.getServerId());
      }
   }

   @Override
   public void updateServerBookInList(long serverBookId) {
      if (paginator != null) {
         paginator.refreshBookListItemByServerId(serverBookId);
      }
   }

   @Override
   protected boolean executePostponedAction(int actionId,
                                            long serverBookId,
                                            boolean resultSuccess,
                                            @Nullable Boolean opParam) {
      // Only action 1, the postponed book click, is handled; it opens the book by server id if the
      // postponed step succeeded and an activity exists. Other ids and opParam are ignored, and
      // true is returned in every case.
      switch (actionId) {
         case 1:
            if (resultSuccess && getActivity() != null) {
               presenter.onBookClicked(getActivity(), serverBookId);
            }
      }
      return true;
   }

   /**
    * Tracks whether the header is fully collapsed. The action bar shows the shelf name while
    * collapsed and the generic shelf-screen title once it opens again.
    */
   static final class CollapsedTitleListener implements AppBarLayout.OnOffsetChangedListener {

      final ShelfBooksListFragment fragment;

      /**
       * Starts false, so the generic title is set again only after a collapse has happened.
       */
      boolean isCollapsed = false;

      // Helper variable, needed to decide whether appBarLayout is collapsed completely
      // or not yet
      int scrollRange = -1;

      CollapsedTitleListener(ShelfBooksListFragment fragment) {
         this.fragment = fragment;
      }

      @Override
      public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
         if (fragment.customActionBar != null
               && fragment.getContext() != null) {
            // The total scroll range is read once, on the first event that arrives while an action
            // bar and a context exist, and then cached; -1 means it has not been read yet.
            if (scrollRange == -1) {
               scrollRange = appBarLayout.getTotalScrollRange();
            }

            // verticalOffset runs from 0 down to minus the range. With a range of 300, an offset
            // of -300 sums to 0, which means fully collapsed. Any other offset after a collapse
            // resets the title exactly once.
            if (scrollRange + verticalOffset == 0) {
               fragment.customActionBar.setTitle(

                     fragment.shelfNameView.getText().toString()
               );
               isCollapsed = true;
            } else if (isCollapsed) {
               fragment.customActionBar
                     .setTitle(fragment.getString(R.string.title_shelf_screen));
               isCollapsed = false;
            }
         }
      }
   }
}
