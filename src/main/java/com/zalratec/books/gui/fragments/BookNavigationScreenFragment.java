/*
 * Hosts a book's navigation screen: a custom action bar, an optional blurred cover background and
 * a tab pager with chapter, bookmark and quote pages. onAttach fetches the shared BookManager and
 * UserSettings from App, and onCreateView needs both, so attach must come first. onCreateView
 * resolves the book by id, reuses the already opened current book or opens it, and builds the tab
 * list. engBookGetMessage then starts loading the cover background, either from the book's
 * embedded image bytes or from its cover page through Picasso. Both paths end in an async blur
 * whose result fades into the background view.
 */
package com.zalratec.books.gui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.UserSettings;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.gui.activities.IFullScreenSupportingActivity;
import com.zalratec.books.gui.adapters.BookNavigationTabsAdapter;
import com.zalratec.books.utils.ImageBlurringUtils;
import com.zalratec.books.utils.StatisticsHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Locale;

public class BookNavigationScreenFragment extends Fragment implements EngBookListener {
    /**
     * Argument keys; the fragment stores only the book id and the background flag, and re-reads
     * the BookInfo from BookManager when its view is created.
     */
    private static final String ARG_LONG_BOOK_ID = "book_id";
    private static final String ARG_BOOLEAN_USE_COVER_AS_BACKGROUND =
            "use_cover_as_background";
    private Book currentBook;
    private ImageView backgroundImage;
    private RelativeLayout rootLayout;

    private BookManager bookManager;
    private BookInfo bookInfo;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private UserSettings userSettings;
    private boolean useCoverAsBackground = false;
    /**
     * Section type of each tab, in tab order; PageChangeListener maps a selected page position
     * back to its section through this list.
     */
    private ArrayList<BookNavigationSectionFragment.SectionType> tabSectionTypes;
    /**
     * Kept as a field because Picasso holds its Target only weakly, so a local Target could be
     * collected before the cover arrives.
     */
    private Target coverTarget;
    private final PageChangeListener pageChangeListener = new PageChangeListener();

    public BookNavigationScreenFragment() {
        // Required empty public constructor
    }

    /**
     * Only book.getId() goes into the arguments; a missing id later reads back as -1.
     */
    public static BookNavigationScreenFragment newInstance(@NonNull BookInfo book,
                                                           boolean useCoverAsBackground) {
        BookNavigationScreenFragment fragment = new BookNavigationScreenFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_LONG_BOOK_ID, book.getId());
        args.putBoolean(ARG_BOOLEAN_USE_COVER_AS_BACKGROUND, useCoverAsBackground);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_navigation_screen, container, false);
        tabLayout = rootView.findViewById(R.id.tabsNavigationPanels);
        viewPager = rootView.findViewById(R.id.pagerNavigation);
        backgroundImage = rootView.findViewById(R.id.imgContentsBackground);
        rootLayout = rootView.findViewById(R.id.layoutRoot);

        FragmentActivity activity = getActivity();

        if (activity != null) {
            // The layout carries its own action bar, which is why onResume hides the activity's
            // bar.
            rootView.findViewById(R.id.layoutActionBar).setBackgroundColor(
                    ContextCompat.getColor(activity,R.color.action_bar_background_contents_screen));
            TextView tvActionBarTitle = rootView.findViewById(R.id.tvActionBarTitle);
            rootView.findViewById(R.id.imgActionBarLeftButton).setOnClickListener(view-> {
                onBackButtonClick(view);
            });
            tvActionBarTitle.setTypeface(null,
                    activity.getResources().getInteger(R.integer.action_bar_title_typeface));

            Bundle args = getArguments();

            // With no arguments, bookInfo stays null and the whole title and tab setup below is
            // skipped.
            if (args != null) {
                useCoverAsBackground = args.getBoolean(ARG_BOOLEAN_USE_COVER_AS_BACKGROUND, false);
                bookInfo = bookManager.getBookById(getContext(), args.getLong(ARG_LONG_BOOK_ID, -1));
            }

            // In cover mode the root gets the user's saved background colour, and the image view
            // stays until a cover is loaded; otherwise a plain white screen with the image and
            // shade views removed.
            if( useCoverAsBackground ) {
                rootLayout.setBackgroundColor(userSettings.loadBackgroundColor());
            } else {
                rootLayout.setBackgroundColor(Color.WHITE);
                backgroundImage.setVisibility(View.GONE);
                rootView.findViewById(R.id.viewShade).setVisibility(View.GONE);
            }

            if (bookInfo != null) {
                tvActionBarTitle.setText(bookInfo.getTitle());

                currentBook = bookManager.getCurrentBook();

                // An opened current book is reused only when its id matches this screen's book,
                // and its OPENBOOK handling runs at once. A different open book is dropped so that
                // this book gets opened instead.
                if (currentBook != null && currentBook.isOpened()) {
                    if (bookInfo.getId() == currentBook.getBookInfo().getId())
                        engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID.OPENBOOK, EngBookMyType.TAL_NOTIFY_RESULT.OK);
                    else currentBook = null;
                }

                if (currentBook == null) {
                    // A null result from openBook and a FileNotFoundException both end in the same
                    // toast with the file path, and currentBook stays null.
                    try {
                        currentBook = bookManager.openBook(bookInfo);

                        if (currentBook == null) {
                            showToast(getString(R.string.err_failed_to_open_book,
                                    bookInfo.getFilePath()));
                        }
                    } catch (FileNotFoundException err) {
                        showToast(getString(R.string.err_failed_to_open_book, bookInfo.getFilePath()));
                    }
                }

                ArrayList<BookNavigationSectionFragment.SectionType> sectionTypes = new ArrayList<>();

                // The chapters tab exists only for an opened book that has chapters. For example,
                // a book without chapters gets [ST_BOOKMARKS, ST_QUOTES], so bookmarks sit at
                // index 0.
                if (currentBook != null && currentBook.getChapters().size() > 0) {
                    sectionTypes.add(BookNavigationSectionFragment.SectionType.ST_CHAPTERS);
                }

                sectionTypes.add(BookNavigationSectionFragment.SectionType.ST_BOOKMARKS);
                sectionTypes.add(BookNavigationSectionFragment.SectionType.ST_QUOTES);
                tabSectionTypes = sectionTypes;

                // Links the tabs to the pager before the adapter is set, so the tabs are filled
                // from the adapter's page titles.
                tabLayout.setupWithViewPager(viewPager);

                BookNavigationTabsAdapter adapter = new BookNavigationTabsAdapter(
                        getChildFragmentManager(), sectionTypes,
                        activity.getResources().getStringArray(R.array.book_navigation_pages_titles),
                        bookInfo);
                // Each count report from a section updates that section's tab text, looked up by
                // its index in sectionTypes.
                adapter.setItemsCountChangeObserver((sectionType, itemsCount)-> {
                    updateTabTitle(sectionTypes, adapter, sectionType, itemsCount);
                });


                // There are at most three tabs, and a limit of 3 on each side keeps every section
                // page alive, so off-screen pages keep their views.
                viewPager.setOffscreenPageLimit(3);
                viewPager.setAdapter(adapter);
                viewPager.addOnPageChangeListener(pageChangeListener);
            }
        }


        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both checks fail fast with a RuntimeException; the cast to App below depends on the
        // second check.
        if (!(context instanceof IFullScreenSupportingActivity)) {
            throw new RuntimeException(context.toString()
                    + " must implement " + IFullScreenSupportingActivity.class.getSimpleName());
        }

        if (!(context.getApplicationContext() instanceof App)) {
            throw new RuntimeException(context.getApplicationContext().toString()
                    + " must be instance of " + App.class.getSimpleName());
        }

        bookManager = ((App)context.getApplicationContext()).getBookManager();
        userSettings = ((App)context.getApplicationContext()).getUserSettings();
    }

    @Override
    public void onDetach() {
        // viewPager is null if no view was ever created.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides either the support action bar or the platform one, depending on the activity type,
        // so only the layout's own bar shows.
        if (getActivity() != null) {
            if (getActivity() instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
            } else {
                android.app.ActionBar actionBar = getActivity().getActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
            }
        }
    }

    private void onBackButtonClick(View view) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Adds an item count to a tab title. For example, with tabs [ST_CHAPTERS, ST_BOOKMARKS,
     * ST_QUOTES] and a report of (ST_BOOKMARKS, 3), tab 1 gets its adapter title followed by "
     * (3)". A count of 0 restores the plain title, and chapter tabs never show a count.
     */
    private void updateTabTitle(ArrayList<BookNavigationSectionFragment.SectionType> sectionTypes,
                                BookNavigationTabsAdapter adapter,
                                BookNavigationSectionFragment.SectionType sectionType,
                                int itemsCount) {
        if (sectionType != BookNavigationSectionFragment.SectionType.ST_CHAPTERS) {
            int itemIndex = sectionTypes.indexOf(sectionType);
            // Skips types absent from the list (indexOf gives -1) and indexes beyond the tabs that
            // exist.
            if (itemIndex >= 0 && itemIndex < tabLayout.getTabCount()) {
                TabLayout.Tab tab = tabLayout.getTabAt(itemIndex);
                CharSequence tabTitle = adapter.getPageTitle(itemIndex);
                if (tab != null && tabTitle != null) {
                    if (itemsCount > 0) {
                        tab.setText(String.format(Locale.US, tabTitle.toString() + " (%d)",
                                itemsCount));
                    } else {
                        tab.setText(tabTitle.toString());
                    }
                }
            }
        }
    }

    /**
     * Only page selection matters; scroll callbacks are left empty.
     */
    final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (getActivity() != null) {
                String screenNameForAnalytics = null;
                BookNavigationSectionFragment.SectionType sectionType = null;

                // The page position is looked up in the tab order list. Out-of-range positions log
                // nothing.
                if( tabSectionTypes != null && position >= 0 && position < tabSectionTypes.size()) {
                    sectionType = tabSectionTypes.get(position);
                }

                // Each section type maps to a fixed analytics screen name, and one screen view is
                // logged per selection.
                if (sectionType != null) {
                    switch (sectionType) {
                        case ST_CHAPTERS:
                            screenNameForAnalytics = "Оглавление";
                            break;
                        case ST_BOOKMARKS:
                            screenNameForAnalytics = "Закладки";
                            break;
                        case ST_QUOTES:
                            screenNameForAnalytics = "Цитаты";
                            break;
                    }

                    new StatisticsHelper().logCurrentScreen(screenNameForAnalytics);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @UiThread
    private void showToast(@NonNull String text) {
        if (getContext() != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    @UiThread
    private void loadBlurredCover(Bitmap coverImage) {
        // Blurs with radius 25 off the UI thread, passing the book's file path along, and hands
        // the result to showCoverImage. A null bitmap or a detached fragment does nothing.
        if( coverImage != null && getContext() != null ) {
            ImageBlurringUtils imageBlurringUtils = new ImageBlurringUtils(getContext());
            imageBlurringUtils.generateBlurredImageAsync(getContext(), coverImage,
                    25.0F, bookInfo.getFilePath(),
                    this::showCoverImage);
        }
    }

    private void showCoverImage(Bitmap image) {
        // A missing, recycled or late-arriving image only clears the view's background. A good one
        // fades in, and fillAfter keeps the finished opaque state.
        if( image != null && !image.isRecycled() && getContext() != null) {
            backgroundImage.setImageBitmap(image);
            Animation fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
            fadeIn.setFillAfter(true);
            backgroundImage.startAnimation(fadeIn);
        } else {
            backgroundImage.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID id, EngBookMyType.TAL_NOTIFY_RESULT result) {
        switch (id) {
            // Only OPENBOOK is handled. An opened book refreshes bookInfo, and in cover mode tries
            // the embedded cover bytes first, then the cover page.
            case OPENBOOK:
                if (currentBook != null && currentBook.isOpened()) {
                    bookInfo = currentBook.getBookInfo();

                    if( useCoverAsBackground ) {
                        Bitmap coverImage = getBitmapFromCurrentBookCoverImage();

                        // With no embedded image but a cover page, the Picasso load takes over and
                        // the method returns early. With neither, the image view is just made
                        // visible.
                        if (coverImage == null) {
                            if (currentBook.getBookInfo().getCoverPage() != null) {
                                loadCurrentBookCoverPage();
                                return;
                            }
                            backgroundImage.setVisibility(View.VISIBLE);
                        }
                    }
                } else showToast(String.format(Locale.getDefault(), "Failed to open book %s",
                            bookInfo.getFilePath()));
                break;
            default:
                break;
        }
    }

    /**
     * Decodes the embedded cover bytes and also starts the blur on the decoded bitmap. It returns
     * null when there are no bytes or the array is empty, and may return null if decoding fails.
     */
    private Bitmap getBitmapFromCurrentBookCoverImage() {
        if (currentBook != null && currentBook.getCoverImage() != null) {
            byte[] imageData = currentBook.getCoverImage();

            if (imageData.length != 0) {
                Bitmap image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                loadBlurredCover(image);
                return image;
            }
        }

        return null;
    }

    /**
     * Loads the cover page asynchronously into coverTarget. A success is blurred like an embedded
     * cover, and a failure shows a toast.
     */
    private void loadCurrentBookCoverPage() {
        if (currentBook != null && currentBook.getBookInfo().getCoverPage() != null) {
            coverTarget = new Target() {
                @UiThread
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    loadBlurredCover(bitmap);
                }

                @UiThread
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    showToast("Failed to get book cover");
                }

                @UiThread
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            Picasso.with(getContext()).load(currentBook.getBookInfo().getCoverPage()).into(coverTarget);
        }
    }
}
