/*
 * Shared base for the reader screen. It inflates the reader layout, binds its views with
 * ButterKnife, and connects a BookViewer to the current book from the app's BookManager, to the
 * user settings and to a presenter that subclasses supply. Touch, tap and volume-key input goes
 * through the nested TouchListener and TapEventHandler, which drive selection, quotes, footnotes,
 * links and fullscreen switching. Engine notifications arrive in engBookGetMessage and finished
 * redraws in onPageRedrawn. A touch sets pending flags that a later redraw or engine message
 * consumes. onAttach must run before onCreateView, because onCreateView reads the managers and
 * dimensions that onAttach loads.
 */
package com.zalratec.books.gui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.AssetsFontsManager;
import com.zalratec.books.data.UserSettings;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.NavigationHistoryPageInfo;
import com.zalratec.books.data.book.ReaderEngineManager;
import com.zalratec.books.data.db.Quote;
import com.zalratec.books.gui.activities.IActivityCommonMethods;
import com.zalratec.books.gui.activities.IBackButtonPressDelegatesHolder;
import com.zalratec.books.gui.activities.IFullScreenSupportingActivity;
import com.zalratec.books.gui.activities.IReaderActivity;
import com.zalratec.books.gui.activities.IReaderInterface;
import com.zalratec.books.gui.activities.ImageViewerActivity;
import com.zalratec.books.gui.misc.BookEngineErrorMailer;
import com.zalratec.books.gui.views.NavigationBarHelper;
import com.zalratec.books.gui.views.PageInfoView;
import com.zalratec.books.gui.views.reader.BookViewer;
import com.zalratec.books.gui.views.reader.IOnTouchEventListener;
import com.zalratec.books.gui.views.reader.IPostDrawEventListener;
import com.zalratec.books.gui.views.reader.ITapEventDelegate;
import com.zalratec.books.gui.views.reader.PageMarginCalculator;
import com.zalratec.books.gui.views.reader.PageSwitchType;
import com.zalratec.books.gui.views.reader.TapInteractionMode;
import com.zalratec.books.gui.views.viewcontroller.HideOffscreenPanelAnimator;
import com.zalratec.books.gui.views.viewcontroller.SelectedTextActionsMenu;
import com.zalratec.books.interactors.alertdialogs.ReaderDialogsCreator;
import com.zalratec.books.mvp.presenters.ReaderFragmentPresenter;
import com.zalratec.books.mvp.views.IReaderFragmentView;
import com.zalratec.books.utils.ClassChecker;
import com.zalratec.books.utils.CompatibilityUtils;
import com.zalratec.books.utils.InterAppUtils;
import com.zalratec.books.utils.StatisticsHelper;

import java.io.File;

import unnamed.DrawErrorHandler;
import unnamed.PageInfoRedrawListener;
import unnamed.RetryableTask;

/**
 * Abstract base: subclasses must provide the presenter and may override the onCustomActionClicked
 * hook. The fragment also receives engine messages, back presses, volume keys and comment-dialog
 * results.
 */
public abstract class ReaderFragmentCommon extends BaseFragment implements
      EngBookListener, IBackButtonPressDelegatesHolder.IBackButtonPressDelegate, IVolumeKeysPressListener, WriteCommentForQuoteFragment.IEnteredTextResultListener,
      IReaderFragmentView {
   /**
    * The tag comes from ReaderFragment's simple name, not from this class's name.
    */
   static final String LOG_TAG = ReaderFragment.class.getSimpleName();

   final InterAppUtils interAppUtils = new InterAppUtils();
   final StatisticsHelper statisticsHelper = new StatisticsHelper();
   private final TouchListener touchListener = new TouchListener();
   final BookEngineErrorMailer errorMailer = new BookEngineErrorMailer();
   /**
    * Retry task wrapped by the DrawErrorHandler built in onCreateView. A retry redraws the viewer;
    * a final failure closes the reader.
    */
   private final RenderErrorHandler renderErrorHandler = new RenderErrorHandler();
   /**
    * Refreshed in updateReaderControlsParameters, where a missing (null) setting counts as false.
    */
   private boolean switchPageWithVolumeButtons = false;
   /**
    * Height of the bottom band of the viewer in which a tap toggles the page info label. Loaded in
    * onAttach.
    */
   private int pageInfoLabelHeight = 0;
   /**
    * The 0.25 default is replaced in onAttach by a float read from a dimension resource, before
    * onCreateView passes it to the viewer.
    */
   private float tapZoneWidthPercent = 0.25f;
   private int tapZoneMaxWidth = 0;
   /**
    * Given to the viewer as its bottom offset only while the page info label is visible; otherwise
    * the offset is 0.
    */
   private int bottomOffsetVertical = 0;
   private final TapEventHandler tapEventDelegate = new TapEventHandler();
   final ReaderDialogsCreator dialogsCreator = new ReaderDialogsCreator();
   /**
    * Set together with book in onCreateView, and only when the book is opened. Statistics and
    * error paths check it for null before use.
    */
   @Nullable
   BookInfo bookInfo;
   @Nullable
   Book book;
   private BookManager bookManager;
   private UserSettings userSettings;
   private Unbinder unbinder;

   /**
    * Its message field holds the last render-error tag already reported, so the report dialog is
    * not raised twice for the same tag. The tag is kept across instance-state saves.
    */
   @Nullable
   private DrawErrorHandler errorHandler;

   /**
    * First listener in the post-draw chain. Its nextListener forwards to postDrawEventListener.
    */
   private PageInfoRedrawListener pageInfoHelper;

   private HideOffscreenPanelAnimator footNotePanelAnimator;

   /**
    * Measured in onCreateView. applyFootNoteStyle uses it to turn the margin percentage into
    * footnote padding.
    */
   private int screenWidth;
   @BindView(R.id.readerContainer)
   ViewGroup readerContainer;
   private SelectedTextActionsMenu textActionsMenu;
   @BindView(R.id.tvBackToLink)
   TextView tvBackToLink;
   @BindView(R.id.tvPageInfo)
   PageInfoView tvPageInfo;
   @BindView(R.id.tvFootNote)
   TextView tvFootNote;
   @BindView(R.id.scrFootNote)
   View scrFootNote;
   @BindView(R.id.vGradientBottomBorder)
   View vGradientBottomBorder;
   @BindView(R.id.vGradientTopBorder)
   View vGradientTopBorder;
   private final PageMarginCalculator pageMarginCalculator = new PageMarginCalculator();
   @BindView(R.id.bookViewer)
   BookViewer bookViewer;

   /**
    * Wrapper built by setPostDrawEventListener. It is run after pageInfoHelper in the redraw
    * chain.
    */
   private IPostDrawEventListener postDrawEventListener;

   /**
    * Last page switch type applied. updateReaderControlsParameters compares it with the saved
    * setting so the type is applied again only when it changed.
    */
   private PageSwitchType pageSwitchType;

   /**
    * Each subclass builds the presenter here. The annotation lets the MVP library call this method
    * when it fills the injected presenter field.
    */
   @ProvidePresenter
   protected abstract ReaderFragmentPresenter providePresenter();

   @InjectPresenter
   ReaderFragmentPresenter presenter;

   @Nullable
   @Override
   public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
      final View rootView = inflater.inflate(R.layout.fragment_reader, container, false);
      unbinder = ButterKnife.bind(this, rootView);

      final Context context = inflater.getContext();

      // Applies background colors, gradients, page switch type and the volume-key flag before the
      // listeners are wired.
      updateReaderControlsParameters();

      // The label starts empty and gets its text when pageInfoHelper handles the first redraw.
      tvPageInfo.setText("");
      tvPageInfo.setDisplayMode(userSettings.loadPageInfoMode());
      updatePageInfoVisibility();
      tvPageInfo.setCurrentPageColor(ContextCompat.getColor(context, R.color.gray_text));
      tvPageInfo.setSecondaryColor(ContextCompat.getColor(context, R.color.gray_text));
      tvPageInfo.setOnClickListener(this::onPageInfoClicked);

      bookViewer.setTapToSwitchPageZoneParams(tapZoneWidthPercent, tapZoneMaxWidth);
      bookViewer.setOnTouchListener(touchListener);
      pageInfoHelper = new PageInfoRedrawListener(tvPageInfo);
      // A listener set through setPostDrawEventListener before the view existed is attached to the
      // chain here.
      pageInfoHelper.nextListener = postDrawEventListener;
      // Redraws go first to onPageRedrawn, which calls pageInfoHelper, which forwards to the outer
      // listener.
      bookViewer.setPostDrawEventListener(this::onPageRedrawn);
      // Raised when the engine reports drawing problems. It logs the fixed error tag and opens the
      // report dialog once, then stores the tag in message so later flags with the same tag do
      // nothing. It needs both a bookInfo and a live context.
      errorHandler = new DrawErrorHandler(renderErrorHandler) {
         @Override
         public final void onHaveProblemsFlagRaised() {
            if (bookInfo != null && getContext() != null) {
               if (!"Ошибка отрисовки страницы (внутри движка)".equals(message)) {
                  statisticsHelper.logError("Ошибка отрисовки страницы (внутри движка)", bookInfo, null);
                  message = "Ошибка отрисовки страницы (внутри движка)";
                  errorMailer.showDialog(getContext(), 100,
                        bookInfo.getFilePath(), this::sendReport);
               }
            }
         }

         // Sends the report only when the mailer produced a file and the fragment is still
         // attached to an activity.
         private void sendReport(@Nullable final File fileToSend) {
            if (fileToSend != null && getActivity() != null) {
               errorMailer.sendDatas(getActivity(), 100, null, fileToSend);
            }
         }
      };
      bookViewer.setDrawErrorHandler(errorHandler);

      tvBackToLink.setOnClickListener(this::onBackToLinkClicked);
      pageSwitchType = userSettings.loadPageSwitchType();
      // Applied here even though updateReaderControlsParameters may already have applied the same
      // type, so the label width and gradients always match the loaded setting.
      setPageSwitchType(pageSwitchType);

      final ReaderEngineManager readerEngineManager = bookManager.getReaderEngineManager();
      // Two-column mode needs the app-level resource flag. When the flag allows it, the resource
      // default applies unless the user saved a choice. Example: allowed, default false, saved
      // TRUE gives true. When not allowed, the result is false whatever is saved.
      boolean appIsTwoColumnsModeAllowed = false;
      if (getContext() != null) {
         appIsTwoColumnsModeAllowed = getContext().getResources().getBoolean(R.bool.allow_two_columns_mode);
      }
      boolean isTwoColumnsMode = false;

      if (appIsTwoColumnsModeAllowed) {
         isTwoColumnsMode = getContext().getResources().getBoolean(R.bool.use_two_columns_mode_as_default);
         final Boolean isTwoColumnsModeFromSettings = userSettings.loadIsPageTwoColumn();
         if (isTwoColumnsModeFromSettings != null) {
            isTwoColumnsMode = isTwoColumnsModeFromSettings;
         }
      }

      readerEngineManager.setTwoColumnsMode(isTwoColumnsMode);

      // If the navigation bar cannot overlay content, the size comes from the default display's
      // metrics; otherwise it comes from CompatibilityUtils. Either way, screenWidth is set before
      // applyFootNoteStyle runs below.
      int screenHeight;
      final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      if (!NavigationBarHelper.CAN_NAVIGATION_BAR_OVERLAY_CONTENT && wm != null) {
         final DisplayMetrics displayMetrics = new DisplayMetrics();
         wm.getDefaultDisplay().getMetrics(displayMetrics);
         screenHeight = displayMetrics.heightPixels;
         screenWidth = displayMetrics.widthPixels;
      } else {
         final Point size = CompatibilityUtils.getScreenSize(context);

         screenHeight = size.y;
         screenWidth = size.x;
      }

      // The footnote panel animator hides the panel toward the bottom edge. It is built with the
      // measured screen size and the panel height resource.
      footNotePanelAnimator = new HideOffscreenPanelAnimator(scrFootNote, HideOffscreenPanelAnimator.HideDirection.BOTTOM,
            screenWidth, getResources().getDimensionPixelSize(R.dimen.height_popup_foot_note_panel), 400L, screenWidth, screenHeight);
      applyFootNoteStyle();
      // The panel starts hidden. onViewStateRestored may reveal it again from saved state.
      scrFootNote.setVisibility(View.INVISIBLE);
      tvFootNote.setOnClickListener(this::onOverlayClick);

      // If there is no current book, or it is not opened, the viewer gets no book and bookInfo
      // stays null.
      book = bookManager.getCurrentBook();
      // Binds the opened book to every newly created view, including one recreated for this
      // instance.
      if (book != null && book.isOpened()) {
         if (book != null && book.isOpened()) {
            bookInfo = book.getBookInfo();
            tvPageInfo.setBook(book);
            bookViewer.setBook(book);
            bookViewer.setActionAccessChecker(this::isActionAllowed);
            bookViewer.setTapEventDelegate(tapEventDelegate);
            bookViewer.invalidate();
         }
      }

      final FragmentActivity activity = getActivity();
      if (activity != null) {
         // The horizontal margin depends on the saved margin and the current orientation; the
         // vertical margins come from integer resources.
         readerEngineManager.setPageMarginHorizontal(pageMarginCalculator
               .getPageHorizontalMarginForCurrentScreenOrientation(activity, userSettings.loadPageMargin()));
         final Resources resources = activity.getResources();
         readerEngineManager.setPageMarginsVertical(resources.getInteger(R.integer.page_margin_top),
               resources.getInteger(R.integer.page_margin_bottom));
      }

      return rootView;
   }

   /**
    * Checks that the host activity implements the interfaces that later casts rely on, and that
    * the application is App. Then it loads the managers and pixel sizes that onCreateView needs.
    */
   @Override
   public void onAttach(final Context context) {
      super.onAttach(context);
      final ClassChecker classChecker = new ClassChecker(context);
      classChecker.insureExtendsOrImplements(IFullScreenSupportingActivity.class, IActivityCommonMethods.class,
            IReaderActivity.class);

      final ClassChecker applicationClassChecker = new ClassChecker(context.getApplicationContext());
      applicationClassChecker.insureExtendsOrImplements(App.class);
      final App app = (App) context.getApplicationContext();
      bookManager = app.getBookManager();
      userSettings = app.getUserSettings();
      pageInfoLabelHeight = context.getResources().getDimensionPixelSize(R.dimen.height_reader_page_info_label);
      bottomOffsetVertical = context.getResources().getDimensionPixelSize(R.dimen.offset_bottom_for_page_info_in_vertical_mode);
      tapZoneMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.max_width_tap_to_switch_page_zone);
      // The tap zone percentage is stored as a float dimension, so it is read through TypedValue
      // rather than as a pixel size.
      final TypedValue floatValue = new TypedValue();
      getResources().getValue(R.dimen.screen_width_percent_tap_to_switch_page_zone, floatValue, true);
      tapZoneWidthPercent = floatValue.getFloat();
   }

   /**
    * Frees the viewer, which onDestroyView may already have done, and closes any reader dialog
    * still shown, so neither outlives the fragment.
    */
   @Override
   public void onDetach() {
      if (bookViewer != null) {
         bookViewer.free();
      }

      dialogsCreator.dismissCurrentlyShownDialogIfRequired();

      super.onDetach();
   }

   @Override
   public void onStop() {
      super.onStop();

      // Copies the engine's current position into bookInfo, so the in-memory record matches what
      // the user last saw.
      if (bookInfo != null && book != null) {
         bookInfo.setReadPosition(book.getReadPosition());
      }

      // A text actions menu left open could outlive the screen, so it is dismissed on stop.
      dismissTextActionsMenu();
   }

   @Override
   public void onPause() {
      super.onPause();

      // Saves the position asynchronously on every pause, so leaving the app does not lose
      // progress.
      if (bookManager != null) {
         bookManager.saveCurrentBookReadPositionAsync(getContext());
      }
   }

   /**
    * Saves the shown footnote text, or null when the panel is not visible, along with the mailer
    * state and the last reported error tag.
    */
   @Override
   public void onSaveInstanceState(final Bundle outState) {
      if (outState != null) {

         final String visibleFootNote;
         if (scrFootNote != null && scrFootNote.getVisibility() == View.VISIBLE) {
            visibleFootNote = tvFootNote.getText().toString();
         } else {
            visibleFootNote = null;
         }

         outState.putString("visible_footnote_text", visibleFootNote);

         errorMailer.onSaveInstanceState(outState);
         if (errorHandler != null) {
            outState.putString("key_str_last_error_tag_logged", errorHandler.message);
         }
      }

      super.onSaveInstanceState(outState);
   }

   /**
    * Runs after onCreateView, so the animator and footnote view normally exist already. A saved
    * footnote text reopens the panel with that text.
    */
   @Override
   public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
      super.onViewStateRestored(savedInstanceState);

      if (savedInstanceState != null) {
         final String visibleFootNote = savedInstanceState.getString("visible_footnote_text");
         if (visibleFootNote != null) {
            if (footNotePanelAnimator != null && tvFootNote != null) {
               tvFootNote.setText(visibleFootNote);
               footNotePanelAnimator.restoreFootnotePanel();
            }
         }

         errorMailer.onViewStateRestored(savedInstanceState);
         if (errorHandler != null) {
            errorHandler.message = savedInstanceState.getString("key_str_last_error_tag_logged");
         }
      }
   }

   /**
    * After unbind, ButterKnife clears the bound fields; the null checks on bookViewer elsewhere
    * cover that state.
    */
   @Override
   public void onDestroyView() {
      super.onDestroyView();
      if (bookViewer != null) {
         bookViewer.free();
      }
      unbinder.unbind();
   }

   /**
    * Saves whatever display mode the label holds when it is clicked, then recomputes visibility
    * and the viewer's bottom offset.
    */
   private void onPageInfoClicked(final View view) {
      final PageInfoView.PageInfoDisplayMode pageInfoDisplayMode = tvPageInfo.getDisplayMode();
      userSettings.savePageInfoMode(pageInfoDisplayMode);
      updatePageInfoVisibility();
   }

   /**
    * Called after each viewer redraw. It updates the page info, then consumes the touch flags. A
    * pending quote tap clears search marks still shown, and a finished selection hides the
    * footnote panel. selectionDone is always reset, so one touch hides the panel at most once.
    */
   private void onPageRedrawn() {
      if (pageInfoHelper != null) {
         pageInfoHelper.onViewRedrawn();
      }

      if (touchListener.quoteTapPending) {
         if (book != null && book.isSearchResultsMarked()) {
            touchListener.clearSearchState();
         }
      }

      if (touchListener.selectionDone) {
         hideFootNotePanel();
      }

      touchListener.selectionDone = false;
   }

   private void onOverlayClick(final View view) {
      hideFootNotePanel();
   }

   /**
    * Access check handed to the viewer. An action is allowed unless blockActionForNonSubscribed
    * refuses the read position.
    */
   private boolean isActionAllowed(final Book checkedBook, final int readPosition) {
      return !blockActionForNonSubscribed(book, readPosition);
   }

   /**
    * The footnote panel uses the inverted page background as its own background and the page
    * background as its text color, so it contrasts with the page. It uses the user's font in
    * italics, side padding from the page margin, and the default text size plus the user's
    * adjustment.
    */
   private void applyFootNoteStyle() {
      final int backgroundColor = userSettings.loadBackgroundColor();
      final int footnoteBackgroundColor = invertColor(backgroundColor);

      tvFootNote.setBackgroundColor(footnoteBackgroundColor);
      scrFootNote.setBackgroundColor(footnoteBackgroundColor);
      tvFootNote.setTextColor(backgroundColor);

      final String fontName = userSettings.loadFontName();
      if (getContext() != null) {
         final Typeface typeface = AssetsFontsManager.getTypeface(getContext(), fontName, Typeface.ITALIC);
         tvFootNote.setTypeface(typeface, Typeface.ITALIC);
      }

      final int pageMarginPercentFromAppSettings = userSettings.loadPageMargin();
      if (pageMarginPercentFromAppSettings != 0) {
         // Half the margin percentage of the screen width goes on each side. Example: width 1080
         // and margin 10 give 10.8 * 10 / 2 = 54 px. A margin of 0 keeps the layout padding.
         final int viewMarginInPixels = Math.round(((float) screenWidth / 100) * pageMarginPercentFromAppSettings / 2);
         tvFootNote.setPadding(viewMarginInPixels, tvFootNote.getPaddingTop(), viewMarginInPixels, tvFootNote.getPaddingBottom());
      }

      final int defaultPageTextSize = getResources().getDimensionPixelSize(R.dimen.font_size_default);
      final int fontSizeAdjustInPixels = userSettings.loadFontSizeAdjustValue();
      // The user adjustment is added in pixels, e.g. 40 + 6 = 46 px.
      tvFootNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultPageTextSize + fontSizeAdjustInPixels);

      tvBackToLink.setTextColor(userSettings.loadTextColor());
   }

   /**
    * Flips each RGB channel and keeps alpha. Example: opaque (245, 240, 230) becomes opaque (10,
    * 15, 25).
    */
   @ColorInt
   private static int invertColor(@ColorInt final int color) {
      return Color.argb(Color.alpha(color), 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
   }

   /**
    * In vertical scroll mode the label shows when a display mode is set, or when the book has
    * navigation history, so the back link stays reachable. In paged mode it shows only when the
    * mode is not NONE. Gradients are refreshed only when the visibility actually changes.
    */
   private void updatePageInfoVisibility() {
      if (tvPageInfo != null) {
         final int visibilityMode;
         if (pageSwitchType == PageSwitchType.VERTICAL_TEXT_SCROLL) {
            if (tvPageInfo.getDisplayMode() == PageInfoView.PageInfoDisplayMode.NONE) {
               if (book != null && book.hasNavigationHistory()) {
                  visibilityMode = View.VISIBLE;
               } else {
                  visibilityMode = View.GONE;
               }
            } else {
               visibilityMode = View.VISIBLE;
            }
         } else {
            if (tvPageInfo.getDisplayMode() != PageInfoView.PageInfoDisplayMode.NONE) {
               visibilityMode = View.VISIBLE;
            } else {
               visibilityMode = View.GONE;
            }
         }

         if (tvPageInfo.getVisibility() != visibilityMode) {
            tvPageInfo.setVisibility(visibilityMode);
            updateGradientBordersVisibility();
         }

         // The viewer's bottom offset follows the label, so text is not drawn under a visible
         // label.
         final int pixelsFromBottomOffsetForInfoLabel;
         if (visibilityMode == View.VISIBLE) {
            pixelsFromBottomOffsetForInfoLabel = bottomOffsetVertical;
         } else {
            pixelsFromBottomOffsetForInfoLabel = 0;
         }

         bookViewer.setBottomOffset(pixelsFromBottomOffsetForInfoLabel);
      }
   }

   /**
    * The fade strips are shown only in vertical scroll mode, using the type the viewer currently
    * holds.
    */
   private void updateGradientBordersVisibility() {
      final boolean isVerticalScroll = bookViewer.getPageSwitchType() == PageSwitchType.VERTICAL_TEXT_SCROLL;
      final int visibilityMode = isVerticalScroll ? View.VISIBLE : View.GONE;
      vGradientBottomBorder.setVisibility(visibilityMode);
      vGradientTopBorder.setVisibility(visibilityMode);
   }

   /**
    * Hiding the panel also restores full interaction when it starts hiding. The explicit call
    * covers the case where the panel was already hidden.
    */
   private void resetInteractionMode() {
      hideFootNotePanel();
      bookViewer.setTapInteractionMode(TapInteractionMode.ALL_INTERACTION);
   }

   /**
    * Has an effect only in debug builds. There it switches the engine's selection color between
    * the quote overlay and normal selection.
    */
   private void setOverlayVisible(boolean visible) {
      if (App.isDebug()) {
         bookManager.getReaderEngineManager().updateSelectionColor(visible);
      }
   }

   /**
    * Setting the field to null makes later calls, such as the one on the next touch-down, do
    * nothing.
    */
   private synchronized void dismissTextActionsMenu() {
      if (textActionsMenu != null) {
         textActionsMenu.dismiss();
         textActionsMenu = null;
      }
   }

   /**
    * An empty footnote is ignored. The text is scrolled to the top first. The reveal is posted, so
    * it runs after the requested layout. The screen is logged 400 ms later, and only when the
    * panel was hidden. A second footnote tapped while the panel is open only replaces the text.
    */
   private void showFootNote(@NonNull final String footNote) {
      if (footNote.length() > 0) {
         tvFootNote.setText(footNote);
         tvFootNote.requestLayout();
         scrFootNote.requestLayout();
         scrFootNote.scrollTo(0, 0);

         if (footNotePanelAnimator.getState() == HideOffscreenPanelAnimator.PanelState.STATE_IDLE_HIDDEN) {
            scrFootNote.post(this::revealFootNotePanel);
            scrFootNote.postDelayed(this::logFootNoteScreen, 400L);
         }
      }
   }

   /**
    * Checks the state again, because it may have changed between posting and running.
    */
   private void revealFootNotePanel() {
      if (footNotePanelAnimator.getState() == HideOffscreenPanelAnimator.PanelState.STATE_IDLE_HIDDEN) {
         footNotePanelAnimator.revealPanel();
      }
   }

   private void logFootNoteScreen() {
      statisticsHelper.logCurrentScreen("Сноска");
   }

   /**
    * Tap mode and the reading-screen log are reset only when hidePanel returns true.
    */
   private void hideFootNotePanel() {
      if (footNotePanelAnimator != null && footNotePanelAnimator.hidePanel()) {
         bookViewer.setTapInteractionMode(TapInteractionMode.ALL_INTERACTION);
         statisticsHelper.logCurrentScreen("Чтение книги");
      }
   }

   /**
    * The presenter cancels the pending selection unless a quote is selected. The viewer is cleared
    * only if it is in selection mode, and the actions menu is always dismissed.
    */
   final void clearSelectionState() {
      presenter.cancelSelectionIfQuoteIsNotSelected();

      if (bookViewer.isInSelectionMode()) {
         bookViewer.clearSelection();
         setOverlayVisible(false);
      }
      dismissTextActionsMenu();
   }

   /**
    * Drops the tracked quote on both the tap handler and the presenter, hides the footnote and
    * switches the overlay off.
    */
   final void cancelQuoteSelectionState() {
      resetInteractionMode();
      setOverlayVisible(false);

      tapEventDelegate.selectedQuote = null;

      presenter.cancelQuoteSelection();
   }

   /**
    * Does not clear the marks now. It sets quoteTapPending, so the next onPageRedrawn clears the
    * search results once the new page is drawn.
    */
   public void clearSearchResultsMarksAfterPageRedrawn() {
      if (book != null && book.isSearchResultsMarked()) {
         touchListener.quoteTapPending = true;
      }
   }

   /**
    * Does nothing before the view is bound.
    */
   public void setPageInfoDisplayMode(@NonNull final PageInfoView.PageInfoDisplayMode pageInfoDisplayMode) {
      if (tvPageInfo != null) {
         tvPageInfo.setDisplayMode(pageInfoDisplayMode);
         updatePageInfoVisibility();
      }
   }

   /**
    * Reapplies settings that may have changed elsewhere. It cancels any pending return to
    * fullscreen, applies the switch type only when it changed, recolors the background and
    * gradients, and reloads the volume-key flag and footnote style.
    */
   public void updateReaderControlsParameters() {
      touchListener.markSelectionPending = false;

      final PageSwitchType pageSwitchType = userSettings.loadPageSwitchType();
      if (this.pageSwitchType != pageSwitchType) {
         setPageSwitchType(pageSwitchType);
         this.pageSwitchType = pageSwitchType;
      }

      final int pageBackgroundColor = bookManager.getReaderEngineManager().getPageBackgroundColor();

      readerContainer.setBackgroundColor(pageBackgroundColor);

      // Keeps the page hue with zero alpha. Example: 0xFFF5F0E6 becomes 0x00F5F0E6. Each strip
      // fades from the opaque page color to transparent: the bottom strip is opaque at the bottom
      // edge, the top strip at the top edge.
      int colorWithoutAlpha = 0x00FFFFFF & pageBackgroundColor;
      GradientDrawable backgroundGradient = new GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            new int[] {
                  pageBackgroundColor,
                  colorWithoutAlpha});
      ViewCompat.setBackground(vGradientBottomBorder, backgroundGradient);

      backgroundGradient = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] {
                  pageBackgroundColor,
                  colorWithoutAlpha});
      ViewCompat.setBackground(vGradientTopBorder, backgroundGradient);

      bookViewer.setBackgroundColor(pageBackgroundColor);
      bookViewer.setPageSwitchType(pageSwitchType);
      if (this.pageSwitchType == PageSwitchType.VERTICAL_TEXT_SCROLL) {
         tvPageInfo.setBackgroundColor(bookManager.getReaderEngineManager().getPageBackgroundColor());
      } else {
         tvPageInfo.setBackgroundColor(Color.TRANSPARENT);
      }

      final Boolean switchPageWithVolumeButtons = userSettings.loadSwitchPageWithVolumeButtons();
      this.switchPageWithVolumeButtons = switchPageWithVolumeButtons != null && switchPageWithVolumeButtons;
      applyFootNoteStyle();
   }

   /**
    * Keeps the viewer, the engine and the label consistent. In vertical scroll the label spans the
    * full width on the page color so text scrolls under it; in paged mode it wraps its content on
    * a transparent background. The label's parent must be a RelativeLayout for the cast.
    */
   public void setPageSwitchType(@NonNull final PageSwitchType pageSwitchType) {
      bookViewer.setPageSwitchType(pageSwitchType);
      final boolean isVerticalScroll = pageSwitchType == PageSwitchType.VERTICAL_TEXT_SCROLL;
      bookManager.getReaderEngineManager().setPageSwitchModeSettings(isVerticalScroll);

      final RelativeLayout.LayoutParams pageInfoLayoutParams = (RelativeLayout.LayoutParams) tvPageInfo.getLayoutParams();
      if (isVerticalScroll) {
         tvPageInfo.setBackgroundColor(bookManager.getReaderEngineManager().getPageBackgroundColor());
         pageInfoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      } else {
         tvPageInfo.setBackgroundColor(Color.TRANSPARENT);
         pageInfoLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
      }
      tvPageInfo.setLayoutParams(pageInfoLayoutParams);

      updateGradientBordersVisibility();
   }

   /**
    * The given listener is wrapped so that notifyPostDraw runs before it. Null still installs the
    * wrapper. If the view already exists, the new wrapper is put into pageInfoHelper's chain at
    * once.
    */
   public synchronized void setPostDrawEventListener(@Nullable final IPostDrawEventListener postDrawEventListener) {
      this.postDrawEventListener = () -> notifyPostDraw(postDrawEventListener);

      if (pageInfoHelper != null) {
         pageInfoHelper.nextListener = this.postDrawEventListener;
      }
   }

   /**
    * Shows the back link with the previous page number when navigation history has a previous
    * page, and hides it otherwise. Then it recomputes the label, because history also affects
    * visibility in vertical mode.
    */
   private void notifyPostDraw(final IPostDrawEventListener postDrawEventListener) {
      if (tvBackToLink != null && book != null) {
         boolean canReturnBackToNavigationHistory = book.hasNavigationHistory();
         if (canReturnBackToNavigationHistory) {
            final NavigationHistoryPageInfo previousPageInfo = book.getPreviousPageInfoFromNavigationHistory();
            if (previousPageInfo != null) {
               tvBackToLink.setText(getString(R.string.tvBackToLink, previousPageInfo.getPageNumber()));
            } else {
               canReturnBackToNavigationHistory = false;
            }
         }

         tvBackToLink.setVisibility(canReturnBackToNavigationHistory ? View.VISIBLE : View.GONE);

         updatePageInfoVisibility();
      }

      if (postDrawEventListener != null) {
         postDrawEventListener.onViewRedrawn();
      }
   }

   public void setDefaultTapInteractionMode() {
      bookViewer.setTapInteractionMode(TapInteractionMode.ALL_INTERACTION);
   }

   /**
    * Acts only on the first event of a press (repeatCount 0). It still returns true for repeats,
    * so holding the key does not change the volume. Before moving it checks access to the position
    * just before the current one. Returns false when the feature does not apply, so the key keeps
    * its normal effect.
    */
   @Override
   public boolean onVolumeUpPressed(final int repeatCount) {
      if (book != null && book.isOpened() && switchPageWithVolumeButtons && bookViewer != null) {
         if (repeatCount == 0) {
            touchListener.markSelectionDone();
            if (!blockActionForNonSubscribed(book, book.getReadPosition() - 1)) {
               clearSelectionState();
               bookViewer.scrollToPreviousPage();
            }
         }
         return true;
      }

      return false;
   }

   @Override
   public boolean onVolumeDownPressed(final int repeatCount) {
      if (book != null && book.isOpened() && switchPageWithVolumeButtons && bookViewer != null) {
         if (repeatCount == 0) {
            touchListener.markSelectionDone();
            // The target is one past the page end. Example: a page ending at 5000 checks 5001.
            if (!blockActionForNonSubscribed(book, book.getPageEndPosition() + 1)) {
               clearSelectionState();
               bookViewer.scrollToNextPage();
            }
         }
         return true;
      }

      return false;
   }

   /**
    * Ignored once the fragment is not added. On FIND and NEEDREDRAW, pending search marks are
    * scheduled for clearing on the next redraw and the viewer is told the pages are ready. A
    * selection finished while not in reading mode is switched back to fullscreen.
    */
   @Override
   public synchronized void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID id, EngBookMyType.TAL_NOTIFY_RESULT message) {
      if (!isAdded()) {
         return;
      }

      switch (id) {
         case FIND:
         case NEEDREDRAW:
            if (touchListener.searchMarksPending) {
               touchListener.quoteTapPending = true;
            }
            if (book != null && book.isOpened()) {
               bookViewer.onPagesRendered();
            }

            if (getActivity() != null && !((IReaderInterface) getActivity()).isReadingMode()
                  && touchListener.markSelectionPending) {
               touchListener.setFullscreenAndControls(true);
               touchListener.markSelectionPending = false;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Consumes the back press only to drop an active text selection; otherwise the press is passed
    * on.
    */
   @Override
   public boolean onBackPressed() {
      boolean consumed = false;

      if (bookViewer != null && bookViewer.isInSelectionMode()) {
         bookViewer.clearSelection();
         dismissTextActionsMenu();

         consumed = true;
      }

      return consumed;
   }

   /**
    * The dialog is pre-filled with the selected quote's comment. The entered text comes back
    * through onTextEntered.
    */
   @Override
   public void showAddCommentForQuoteDialog() {
      if (getContext() != null) {
         final Quote checkedSelectedQuote = presenter.getSelectedQuote();
         WriteCommentForQuoteFragment.newInstance(checkedSelectedQuote != null ? checkedSelectedQuote.getUserComment() : null)
               .show(getChildFragmentManager(), WriteCommentForQuoteFragment.class.getSimpleName());
      }
   }

   /**
    * The selection is cleared at once. The quote is deleted only if the user confirms, and the
    * quote state is then reset in onQuoteDeleted.
    */
   @Override
   public void showDeleteQuoteConfirmationDialog() {
      final Quote checkedSelectedQuote = presenter.getSelectedQuote();
      if (checkedSelectedQuote != null) {
         dialogsCreator.showDeleteCommentedQuoteConfirmationDialog(getActivity(),
               () -> confirmQuoteDeletion(checkedSelectedQuote));
         clearSelectionState();
         resetInteractionMode();
      }
   }

   private void onQuoteDeleted(final Long quoteId) {
      cancelQuoteSelectionState();
   }

   private void confirmQuoteDeletion(final Quote checkedSelectedQuote) {
      presenter.onConfirmedQuoteDeletion(checkedSelectedQuote, this::onQuoteDeleted);
   }

   /**
    * Result of the comment dialog. The presenter stores the comment, and onQuoteAdded resets the
    * menu, the interaction mode and the selection.
    */
   @Override
   public void onTextEntered(@Nullable final String enteredText) {
      presenter.onAddedUserCommentForQuote(enteredText, this::onQuoteAdded);
   }

   private void onQuoteAdded(final Quote addedQuote) {
      dismissTextActionsMenu();
      resetInteractionMode();
      clearSelectionState();
   }

   @Override
   public void showMessage(@NonNull final String message, final boolean shortDuration) {
      if (getContext() != null && message != null) {
         final int duration = shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
         Toast.makeText(getContext(), message, duration).show();
      }
   }

   /**
    * The retry redraws the viewer and allows logging again. On final failure the error is logged
    * once per failure cycle and a toast is shown. The reader is then closed, with the engine error
    * dialog when an error code is given.
    */
   final class RenderErrorHandler extends RetryableTask {

      private boolean errorLogged = false;

      @Override
      public final void retry() {
         bookViewer.invalidate();
         errorLogged = false;
      }

      @Override
      public final void onFinalFailure(@Nullable final Integer errorCode) {
         if (bookInfo != null && message != null && !errorLogged) {
            errorLogged = true;
            statisticsHelper.logError(message, bookInfo, error);
         }

         if (getContext() != null) {
            Toast.makeText(getContext(), R.string.err_failed_to_render_page, Toast.LENGTH_LONG).show();
            if (errorCode != null) {
               ((IReaderActivity) getContext()).closeReaderAndShowEngineErrorDialog(errorCode, null, bookInfo.getFilePath());
            } else {
               ((IReaderActivity) getContext()).closeReader(true);
            }
         }
      }
   }

   /**
    * Goes back only when a previous page exists and access to its position is allowed. Search
    * marks are cleared after that page is redrawn.
    */
   private void onBackToLinkClicked(final View view) {
      if (book != null && book.isOpened()) {
         final NavigationHistoryPageInfo previousPageInfo = book.getPreviousPageInfoFromNavigationHistory();
         if (previousPageInfo != null && !blockActionForNonSubscribed(book, previousPageInfo.getReadPosition())) {
            book.returnBackInNavigationHistory();
            clearSearchResultsMarksAfterPageRedrawn();
         }
      }
   }

   /**
    * Receives viewer tap events and tracks the quote the user currently has highlighted. Footnote,
    * link and image events drop that quote.
    */
   final class TapEventHandler implements ITapEventDelegate {

      @Nullable
      private Quote selectedQuote = null;

      /**
       * When the user adjusts a stored quote's range, the quote is updated with the new bounds and
       * length. Example: 120 to 180 gives 60. A tap that came with an earlier selection
       * (hadSelection) drops the tracked quote instead. The menu opens at once and may open again
       * after the update.
       */
      @Override
      public final void onTextSelected(@NonNull final String text, @NonNull String alternativeText, final int startX,
                                       final int startY, final int endX, final int endY, final int startPosition,
                                       final int endPosition, final boolean hadSelection) {
         presenter.onTextSelected(text, alternativeText, startX, startY, endX, endY, startPosition, endPosition);
         // A single word without whitespace is replaced by the alternative text
         final boolean isContinuousText = !(text.contains(" ") || (text.contains("\r")) || text.contains("\n"));
         final String selectedText = isContinuousText ? alternativeText : text;

         if (hadSelection) {
            selectedQuote = null;
         } else if (book != null && selectedQuote != null) {
            final boolean isSelectionChanged = selectedQuote.getPosition() != startPosition
                  || selectedQuote.getEndPosition() != endPosition;
            if (isSelectionChanged) {
               final int length = endPosition - startPosition;

               final Long quoteId = selectedQuote.getId();

               if (quoteId != null) {
                  bookManager.updateQuote(book, quoteId, startPosition, length, selectedText, selectedQuote.getUserComment(),
                        quote -> onQuoteUpdated(quoteId, selectedText, text, startX, startY, endX, endY, startPosition, endPosition, quote));
               }
            }
         }

         showTextActionsMenu(selectedText, text, startX, startY, endX, endY, startPosition, endPosition);
      }

      /**
       * Ignores a late update when the user has meanwhile moved to another quote. Quote ids are
       * compared as long values.
       */
      private void onQuoteUpdated(final Long quoteId, final String selectedText, final String text, final int startX, final int startY,
                                  final int endX, final int endY, final int startPosition, final int endPosition, final Quote updatedQuote) {
         final boolean eventForTracedQuote = selectedQuote != null && selectedQuote.getId() != null
               && quoteId.longValue() == selectedQuote.getId().longValue();
         if (eventForTracedQuote) {
            setOverlayVisible(true);
            selectedQuote = updatedQuote;

            if (textActionsMenu != null) {
               textActionsMenu.setQuoteItemChecked(true);
            }
            showTextActionsMenu(selectedText, text, startX, startY, endX, endY, startPosition, endPosition);
         }
      }

      @Override
      public final void onTextSelectionCleared(@NonNull final String selectedText) {
         statisticsHelper.logSelectedTextActions("Снятие выделения", selectedText);
         selectedQuote = null;
      }

      /**
       * While the panel is shown, taps only act on footnotes. hideFootNotePanel restores full
       * interaction.
       */
      @Override
      public final void onFootnoteTapped(@NonNull final String footNote) {
         if (book != null) {
            statisticsHelper.logBookNavigateEvent(book.getBookInfo(), "Переход по сноскам");
         }
         showFootNote(footNote);
         bookViewer.setTapInteractionMode(TapInteractionMode.ONLY_FOOTNOTES_INTERACTION);
         selectedQuote = null;
      }

      @Override
      public final void onExternalLinkTapped(@NonNull final String externalLink) {
         // Valid URLs open in the browser. Anything else shows a toast and is logged as a broken
         // link.
         if (URLUtil.isValidUrl(externalLink)) {
            if (getActivity() != null) {
               ((IActivityCommonMethods) getActivity()).openBrowser(externalLink);

               if (bookInfo != null) {
                  statisticsHelper.logExternalLinkOpen(bookInfo);
               }
            }
         } else {
            Toast.makeText(getContext(), getString(R.string.err_invalid_link), Toast.LENGTH_SHORT).show();
            if (bookInfo != null) {
               statisticsHelper.logError("Нерабочие ссылки", bookInfo, null);
            }
         }
         selectedQuote = null;
      }

      @Override
      public final void onImageLongTap(@NonNull final String imageId) {
         final FragmentActivity activity = getActivity();
         if (activity != null) {
            final Intent startActivityIntent = ImageViewerActivity.getStartActivityIntentForOpenedBookImageId(
                  activity, imageId,
                  userSettings.loadImageViewerBackgroundColor(), true);
            startActivity(startActivityIntent);
         }
         if (book != null) {
            statisticsHelper.logOpenBookPictureViewer(book.getBookInfo());
         }
         selectedQuote = null;
      }

      /**
       * Returns true when a stored quote covers the tapped position. The quote's full range is
       * then selected, so the viewer treats the tap as handled.
       */
      @Override
      public final boolean checkIfQuoteTapped(final int readPosition) {
         boolean handled = false;
         if (book != null) {
            selectedQuote = book.getQuoteAtReadPosition(readPosition);
            if (selectedQuote != null) {
               setOverlayVisible(true);
               bookViewer.setSelection(selectedQuote.getPosition(), selectedQuote.getEndPosition());

               handled = true;
            }
         }

         return handled;
      }

      /**
       * Replaces any open menu. The callbacks keep the selection start and length for adding
       * quotes. The anchor rectangle is shifted by the container's padding, so the viewer
       * coordinates land inside the container. Example: left padding 16 and startX 100 give 116.
       */
      private void showTextActionsMenu(final String selectedText, String selectedTextWithSpacesAndBrackets, final int startX,
                                       final int startY, final int endX, final int endY, final int startPosition, final int endPosition) {
         final Context context = getContext();
         if (context != null && readerContainer != null) {
            dismissTextActionsMenu();

            final int readPosition = startPosition;
            final int selectionLength = endPosition - startPosition;
            final SelectedTextActionsMenu.ITextActionsCallback callback = new SelectedTextActionsMenu.ITextActionsCallback() {
               @Override
               public final void onCopyTextClicked() {
                  if (getContext() != null && interAppUtils.copyTextToClipboard(getContext(), selectedText)) {
                     clearSelectionState();
                     Toast.makeText(getContext(), R.string.msg_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                     statisticsHelper.logSelectedTextActions("Копирование текста", selectedText);
                  }
               }

               @Override
               public final void onShareTextClicked() {
                  if (getContext() != null) {
                     interAppUtils.shareText(getContext(), selectedText, getString(R.string.tvShare));
                     clearSelectionState();

                     if (bookInfo != null) {
                        statisticsHelper.logTextShareAction(bookInfo, selectedText, false);
                     }
                  }
               }

               @Override
               public final void onQuoteClicked(final boolean addNeedComment) {
                  if (book != null) {
                     if (addNeedComment) {
                        presenter.onAddQuoteClicked(book, readPosition, selectionLength, selectedTextWithSpacesAndBrackets, null,
                              this::handleQuoteAdded);

                        clearSelectionState();
                     } else {
                        if (presenter.getSelectedQuote() != null) {
                           presenter.onQuoteDeleteClicked(presenter.getSelectedQuote(), this::handleQuoteDeleted);
                        }
                     }
                  }
               }

               private void handleQuoteAdded(final Quote addedQuote) {
                  if (addedQuote != null) {
                     setOverlayVisible(true);
                  }
               }

               private void handleQuoteDeleted(final Long quoteId) {
                  cancelQuoteSelectionState();
               }

               @Override
               public final void onUpdateQuoteCommentClicked() {
                  presenter.onAddCommentForQuoteClicked();
               }

               @Override
               public final void onCustomActionClicked() {
                  clearSelectionState();
                  ReaderFragmentCommon.this.onCustomActionClicked(selectedText);
               }
            };

            textActionsMenu = new SelectedTextActionsMenu(context, callback);
            final Quote previouslyAddedQuote = presenter.getSelectedQuote();
            final boolean hasQuote = previouslyAddedQuote != null;

            // In debug builds a quote's comment is shown as a footnote, and a quote without a
            // comment resets the interaction mode. A non-null comment also appears as the menu's
            // bottom text.
            if (previouslyAddedQuote != null) {
               if (previouslyAddedQuote != null && App.isDebug()) {
                  final String quoteComment = previouslyAddedQuote.getUserComment();
                  if (quoteComment != null && quoteComment.length() > 0) {
                     showFootNote(quoteComment);
                  } else {
                     resetInteractionMode();
                  }
               }

               if (previouslyAddedQuote.getUserComment() != null) {
                  textActionsMenu.setBottomViewCustomText(previouslyAddedQuote.getUserComment());
               }
            }
            // The overlay is on only when the presenter has a selected quote.
            setOverlayVisible(hasQuote);
            textActionsMenu.show(context, readerContainer, new Rect(
                  readerContainer.getPaddingLeft() + startX, readerContainer.getPaddingTop() + startY,
                  readerContainer.getPaddingLeft() + endX, readerContainer.getPaddingTop() + endY
            ), hasQuote);
         }
      }
   }

   /**
    * Empty hook for subclasses. It is called after the selection has been cleared.
    */
   protected void onCustomActionClicked(@NonNull final String selectedText) {

   }

   /**
    * Flags set during touches and consumed later by redraws and engine messages, together with the
    * rules for fullscreen and page info toggling.
    */
   final class TouchListener implements IOnTouchEventListener {

      /**
       * Asks the next FIND or NEEDREDRAW message to return to fullscreen. Cleared by that message
       * and by updateReaderControlsParameters.
       */
      boolean markSelectionPending = false;

      /**
       * Set when a selection ends while search results are marked. The next engine redraw message
       * turns it into quoteTapPending.
       */
      boolean searchMarksPending = false;

      /**
       * Makes onPageRedrawn clear search results on the next redraw.
       */
      boolean quoteTapPending = false;

      /**
       * Makes the next onPageRedrawn hide the footnote panel, then is reset there.
       */
      boolean selectionDone = false;

      /**
       * The menu is dismissed only on the first finger down. The quote overlay is switched off for
       * every touch.
       */
      @Override
      public final void onBeforeTouch(@NonNull final View v, @NonNull final MotionEvent event) {
         if (textActionsMenu != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
               dismissTextActionsMenu();
            }
         }
         setOverlayVisible(false);
      }

      /**
       * Handles ACTION_UP only. A plain tap on content in the bottom band toggles the hidden page
       * info label; elsewhere it closes an open footnote panel or toggles fullscreen. Ending a
       * selection marks it done. A selecting tap without a previous selection returns to
       * fullscreen and clears search marks. Example: height 1800 and label 60 means the band
       * starts below y = 1740.
       */
      @Override
      public void onTouchUp(@NonNull View view, @NonNull MotionEvent event, boolean touchedContent,
                            boolean wasSelecting, boolean hadSelection) {
         if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touchedContent) {
               if (wasSelecting) {
                  if (!hadSelection) {
                     setFullscreenAndControls(true);
                     if (book != null && book.isSearchResultsMarked()) {
                        clearSearchState();
                     }
                  } else {
                     markSelectionDone();
                  }
               } else {
                  if (event.getY() > view.getHeight() - pageInfoLabelHeight) {
                     if (tvPageInfo.getVisibility() != View.VISIBLE) {
                        tvPageInfo.switchMode();
                        userSettings.savePageInfoMode(tvPageInfo.getDisplayMode());
                        updatePageInfoVisibility();
                     }
                  } else {
                     if (getActivity() != null) {
                        if (footNotePanelAnimator != null && footNotePanelAnimator.getState()
                              != HideOffscreenPanelAnimator.PanelState.STATE_IDLE_HIDDEN) {
                           hideFootNotePanel();
                        } else {
                           setFullscreenAndControls(false);
                        }
                     }
                  }
               }
            } else {
               markSelectionDone();
            }
         }
      }

      /**
       * Starts the deferred steps: the footnote panel hides on the next redraw, fullscreen returns
       * on the next engine message, and marked search results are scheduled for clearing.
       */
      final void markSelectionDone() {
         selectionDone = true;
         markSelectionPending = true;
         if (book != null && book.isSearchResultsMarked()) {
            searchMarksPending = true;
         }
      }

      /**
       * With the flag false, it always switches: reading mode on shows the controls with
       * NO_INTERACTION, and reading mode off hides them in fullscreen with ALL_INTERACTION. With
       * the flag true, only the second switch can happen.
       */
      final void setFullscreenAndControls(final boolean onlyIfInReadingMode) {
         final FragmentActivity activity = getActivity();
         if (activity != null) {
            final boolean isReadingMode = ((IReaderInterface) activity).isReadingMode();

            if (!onlyIfInReadingMode || !isReadingMode) {
               final boolean newFullScreenMode = !isReadingMode;
               ((IFullScreenSupportingActivity) activity).setFullscreenMode(newFullScreenMode);
               ((IReaderInterface) activity).setControlsVisibility(!newFullScreenMode);

               if (newFullScreenMode) {
                  bookViewer.setTapInteractionMode(TapInteractionMode.ALL_INTERACTION);
               } else {
                  bookViewer.setTapInteractionMode(TapInteractionMode.NO_INTERACTION);
               }
            }
         }
      }

      /**
       * Resets both search-related flags before clearing the results, so no later redraw clears
       * them again.
       */
      final void clearSearchState() {
         searchMarksPending = false;
         quoteTapPending = false;

         if (book != null) {
            book.clearSearchResults();
         }
      }
   }
}
