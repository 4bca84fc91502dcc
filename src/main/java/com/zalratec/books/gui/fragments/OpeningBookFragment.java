/*
 * Shows a book cover that starts at a given on-screen position and size and is then stretched and
 * scaled to fill the window while a loading indicator plays. The presenter receives the book's
 * cover path and the original geometry in onCreate, and calls back through initViews,
 * setStretchedCoverImage, startCoverImageScaleAnimation and showLoadingIndicator. The view size
 * comes from the screen in onAttach and is replaced by the container size in onCreateView when the
 * container is already measured. The loadingPending flag lets a loading request made before the
 * views exist, or before a restart, be replayed in onCreateView and onStart.
 */
package com.zalratec.books.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.arellomobile.mvp.MvpAppCompatFragment;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalratec.books.R;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.mvp.presenters.OpeningBookScreenPresenter;
import com.zalratec.books.mvp.views.IOpeningBookScreenMVPView;
import com.zalratec.books.utils.ViewUtils;
import com.zalratec.books.utils.files.AnimationSetExecutor;

import java.io.Serializable;

/**
 * Отображает изображение обложки книги, анимируя её на всю ширину экрана
 * при подготовке к загрузке.
 */
public class OpeningBookFragment extends MvpAppCompatFragment implements IOpeningBookScreenMVPView {

    /**
     * The four int keys carry the cover's starting left and top offsets and its width and height;
     * onCreate reads them back with getInt and hands them to the presenter as the original
     * geometry.
     */
    public static final String ARG_SERIALIZABLE_BOOK = "book";
    public static final String ARG_INT_OFFSET_LEFT = "offset_left";
    public static final String ARG_INT_OFFSET_TOP = "offset_top";
    public static final String ARG_INT_WIDTH = "width";
    public static final String ARG_INT_HEIGHT = "height";

    private static final String logTag = "OpeningBookFragment";

    /**
     * Kept in fields only so that onDetach can cancel a running scale or fade.
     */
    private ScaleAnimation scaleAnimation;
    private AlphaAnimation alphaAnimation;

    /**
     * A null book is tolerated later: onCreate then passes a null cover path to the presenter.
     */
    @NonNull
    public static OpeningBookFragment newInstance(@NonNull BookInfo bookInfo, int offsetLeft,
                                                  int offsetTop, int width, int height) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SERIALIZABLE_BOOK, bookInfo);
        args.putSerializable(ARG_INT_OFFSET_LEFT, offsetLeft);
        args.putSerializable(ARG_INT_OFFSET_TOP, offsetTop);
        args.putSerializable(ARG_INT_WIDTH, width);
        args.putSerializable(ARG_INT_HEIGHT, height);

        OpeningBookFragment fragment = new OpeningBookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Injected by Moxy during super.onCreate, so it can only be used after that call.
     */
    @InjectPresenter
    OpeningBookScreenPresenter presenter;

    private View backgroundView;
    private ImageView coverImageView;
    /**
     * Set through setBookCoverDrawable before onCreate to be passed to the presenter; applyCover
     * later replaces it and clears it when its bitmap is missing or recycled.
     */
    private Drawable bookCoverDrawable;

    private ImageView loadingImageView;

    /**
     * Filled in onAttach from the screen size, then overwritten in onCreateView if the container
     * already has a non-zero size.
     */
    private int viewWidth;
    private int viewHeight;

    private AnimationSetExecutor animationExecutor;

    /**
     * Set by showLoading even when no view exists yet, so onCreateView can show the indicator and
     * onStart can restart its animation after an onStop.
     */
    private boolean loadingPending = false; // для отложенного запуска анимации появления экрана загрузки

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run first: Moxy injects the presenter here, and setInitialParams below needs it.
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {

            Serializable bookArg = args.getSerializable(ARG_SERIALIZABLE_BOOK);
            // A missing book argument yields a null cover path instead of an exception.
            BookInfo bookInfo = bookArg != null ? (BookInfo) bookArg : null;
            String coverImageUri = bookInfo != null ? bookInfo.getCoverPageImagePath() : null;

            int originalLeftPosition = args.getInt(ARG_INT_OFFSET_LEFT);
            int originalTopPosition = args.getInt(ARG_INT_OFFSET_TOP);
            int originalWidth = args.getInt(ARG_INT_WIDTH);
            int originalHeight = args.getInt(ARG_INT_HEIGHT);

            // The drawable is whatever setBookCoverDrawable stored before this call, or null.
            presenter.setInitialParams(bookCoverDrawable, coverImageUri, originalLeftPosition,
                    originalTopPosition, originalWidth, originalHeight);

            // подготавливаем модуль MVP
            getMvpDelegate().onAttach();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_opening_book, container, false);


        coverImageView = view.findViewById(R.id.imgBookCoverAnimated);
        loadingImageView = view.findViewById(R.id.imgLoading);
        backgroundView = view.findViewById(R.id.vBackground);

        // Tells the presenter whether the fragment is being recreated, so it can choose how to lay
        // out the cover.
        final boolean restoredState = savedInstanceState != null;

        // берём размеры контейнера, если он уже измерен
        if (container != null && container.getWidth() > 0 && container.getHeight() > 0) {
            // Only a measured container (both sides above zero) overrides the screen size taken in
            // onAttach.
            viewWidth = container.getWidth();
            viewHeight = container.getHeight();
        }

        // инициализируем вью
        presenter.initView(restoredState, viewWidth, viewHeight);

        // прячем пока анимацию экрана загрузки
        loadingImageView.setVisibility(View.GONE);

        // Replays a loading request made before the views existed; showLoading then finds
        // loadingImageView set and starts the animation.
        if (loadingPending) {
            showLoading();
        }


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            // Runs before onCreate and onCreateView, so the screen size is the fallback view size.
            Rect windowRect = ViewUtils.calculateScreenSizeExcludingDecorations(activity);
            if (windowRect != null) {
                // Zeroing top makes height() equal bottom: a rect with top 24 and bottom 1920
                // gives a view height of 1920, not 1896.
                windowRect.top = 0;

                viewWidth = windowRect.width();
                viewHeight = windowRect.height();
            }
        }
    }

    @Override
    public void onDetach() {
        // останавливаем анимации

        if (scaleAnimation != null) {
            // Cancelled and dropped before super.onDetach so no animation keeps running on views
            // of a detached fragment.
            scaleAnimation.cancel();
            scaleAnimation = null;
        }

        if (alphaAnimation != null) {
            alphaAnimation.cancel();
            alphaAnimation = null;
        }

        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStop discards the executor, so a pending loading indicator has to be restarted on each
        // start.
        if (loadingPending) {
            startLoadingAnimation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // останавливаем анимацию индикатора загрузки
        if (animationExecutor != null) {
            // Set to null so that startLoadingAnimation builds a fresh executor on the next
            // onStart.
            animationExecutor.stop();
            animationExecutor = null;
        }
    }

    private void applyCover(@Nullable Drawable bookCoverDrawable, @Nullable String bookCoverUri,
                            @ColorInt int coverBackgroundColor) {
        // Cover source priority is the given drawable, then the URI through Glide, then the
        // default cover resource; the background colour is applied in every case.
        this.bookCoverDrawable = bookCoverDrawable;

        if (backgroundView != null) {
            backgroundView.setBackgroundColor(coverBackgroundColor);
        }

        // A BitmapDrawable without a usable bitmap is dropped so that the URI or the default cover
        // is used instead of drawing a recycled bitmap.
        if (this.bookCoverDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) this.bookCoverDrawable).getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                this.bookCoverDrawable = null;
            }
        }

        if (coverImageView != null) {
            coverImageView.setVisibility(View.VISIBLE);

            if (this.bookCoverDrawable != null) {
                coverImageView.setImageDrawable(this.bookCoverDrawable);
            } else if (bookCoverUri != null) {

                // fitCenter keeps the whole cover visible; the default cover resource is shown
                // both while loading and on failure.
                RequestOptions requestOptions = new RequestOptions().fitCenter();

                Glide.with(coverImageView)
                        .load(bookCoverUri)
                        .apply(requestOptions
                                .placeholder(R.drawable.cover_page_default)
                                .error(R.drawable.cover_page_default))
                        .into(coverImageView);
            } else {
                coverImageView.setImageResource(R.drawable.cover_page_default);
            }
        }
    }

    /**
     * Инициализирует данные изображения обложки книги.
     *
     * @param bookCoverDrawable Изображение обложки книги.
     */
    public void setBookCoverDrawable(@Nullable Drawable bookCoverDrawable) {
        this.bookCoverDrawable = bookCoverDrawable;
    }

    /**
     * Отображает изображение обложки книги на весь экран.
     *
     * @param bookCoverDrawable     Изображение обложки книги.
     * @param bookCoverUri          Локальный путь к файлу или uri обложки книги.
     * @param coverBackgroundColor  Цвет фона обложки  для случая если обложка не
     *                              покрывает весь размер изображения.
     */
    @Override
    public void setStretchedCoverImage(@Nullable Drawable bookCoverDrawable,
                                       @Nullable String bookCoverUri,
                                       @ColorInt int coverBackgroundColor) {

        // показываем обложку на весь размер окна
        if (coverImageView != null) {
            // The cast requires the cover view's parent to be a FrameLayout; both sides are
            // switched to MATCH_PARENT so the cover fills the window.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverImageView.getLayoutParams();

            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            coverImageView.setLayoutParams(params);

            applyCover(bookCoverDrawable, bookCoverUri, coverBackgroundColor);
        }
    }

    @Override
    public void initViews(@Nullable Drawable bookCoverDrawable, @Nullable String bookCoverUri,
                          int leftMargin, int topMargin, int width, int height,
                          @ColorInt int coverBackgroundColor) {

        // Places the cover at the original margins and size, so it starts exactly where it was on
        // the previous screen.
        if (coverImageView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverImageView.getLayoutParams();

            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            params.width = width;
            params.height = height;
            coverImageView.setLayoutParams(params);

            new StringBuilder("img = ").append(bookCoverDrawable).append("; uri = ").append(bookCoverUri)
                    .append("; l= ").append(params.leftMargin).append("; t= ").append(params.topMargin)
                    .append("; w= ").append(params.width).append("; h= ").append(params.height);

            applyCover(bookCoverDrawable, bookCoverUri, coverBackgroundColor);
        }
    }

    @Override
    public void showLoadingIndicator(int animationStartDelayMs) {
        // A delayed call runs on the current thread's looper and may arrive after the views are
        // gone; showLoading then only records the request.
        if (animationStartDelayMs > 0) {
            // отложенный запуск экрана загрузки
            new android.os.Handler().postDelayed(this::showLoading, animationStartDelayMs);
        } else {
            showLoading();
        }
    }

    /**
     * The flag is set before the null checks so that a request without views is replayed later.
     */
    private void showLoading() {
        loadingPending = true;

        if (loadingImageView == null || getContext() == null)
            return;

        loadingImageView.setVisibility(View.VISIBLE);

        // первый запуск анимации индикатора загрузки
        startLoadingAnimation();
    }

    private void startLoadingAnimation() {
        // Prevents a second executor when onCreateView and onStart both ask to start the
        // animation.
        if (animationExecutor != null && animationExecutor.isRunning())
            return;

        Drawable drawable = loadingImageView.getDrawable();
        if (drawable instanceof Animatable) {
            // The indicator animates only if its drawable is Animatable; the total duration comes
            // from a resource integer.
            int animationDurationTotalMs = getResources().
                    getInteger(R.integer.duration_total_book_loading_animation_ms);

            animationExecutor = new AnimationSetExecutor((Animatable) drawable, new android.os.Handler(),
                    animationDurationTotalMs);
            animationExecutor.start();
        }
    }

    /**
     * Relies on the views having been inflated: backgroundView is used without a check once
     * coverImageView is non-null.
     */
    @Override
    public void startCoverImageScaleAnimation(float scaleFactor, float pivotX, float pivotY,
                                              int animationDurationMs) {

        if (coverImageView == null)
            return;


        {
            // The background fades in from transparent to opaque over the same duration as the
            // cover scale; the fill flags keep the start value before and the end value after the
            // run.
            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            backgroundView.setAnimation(alphaAnimation);
            alphaAnimation.setDuration(animationDurationMs);
            alphaAnimation.setFillBefore(true);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.start();
        }

        {
            // Scales from 1 to scaleFactor around a pivot given as a fraction of the cover's own
            // size, so a pivot of 0.5, 0.5 with factor 2 doubles it about its centre.
            scaleAnimation = new ScaleAnimation(
                    1.0f, scaleFactor, 1.0f, scaleFactor,
                    Animation.RELATIVE_TO_SELF,
                    pivotX, Animation.RELATIVE_TO_SELF, pivotY);

            coverImageView.setAnimation(scaleAnimation);
            scaleAnimation.setDuration(animationDurationMs);
            scaleAnimation.setFillBefore(true);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.start();
        }
    }
}
