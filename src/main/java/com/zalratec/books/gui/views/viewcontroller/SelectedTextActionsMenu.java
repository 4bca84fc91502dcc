/*
 * Shows a popup of actions for selected text: copy, share, comment, a quote checkbox and a custom
 * action shown only in debug builds. Each click is forwarded to the callback. The constructor
 * reads the screen size and placement offsets once. Each show inflates fresh content and a new
 * PopupWindow, measures the content and places it above the selection, below it or centered on
 * screen. dismiss and setQuoteItemChecked act on the popup and checkbox created by the latest
 * show.
 */
package com.zalratec.books.gui.views.viewcontroller;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.utils.CompatibilityUtils;

@SuppressWarnings("Convert2MethodRef")
public class SelectedTextActionsMenu {
    private TextView addCommentView;
    private PopupWindow popupWindow;
    private final ITextActionsCallback callback;
    private CheckBox quoteCheckBox;

    private final int screenHeight;

    private final int screenWidth;
    /**
     * Natural size of the content, filled in by show and used only for placement.
     */
    private int measuredHeight;

    private int measuredWidth;
    private final int verticalOffset;
    private final int horizontalOffset;

    private final int leftTopOffset;
    private final int rightTopOffset;

    private final int leftBottomOffset;
    private final int rightBottomOffset;
    /**
     * Applied to the comment item only on the next show call.
     */
    private String bottomViewCustomText;

    public SelectedTextActionsMenu(@NonNull final Context context,
                                   @NonNull ITextActionsCallback callback) {
        this.callback = callback;
        final Point screenSize = CompatibilityUtils.getScreenSize(context);
        screenHeight = screenSize.y;
        screenWidth = screenSize.x;
        verticalOffset = context.getResources().getDimensionPixelSize(R.dimen.offset_vertical_selected_text_menu_window);
        horizontalOffset = context.getResources().getDimensionPixelSize(R.dimen.offset_horizontal_selected_text_menu_window);

        leftTopOffset = context.getResources().getDimensionPixelSize(R.dimen.offset_left_selected_text_menu_top_window);
        rightTopOffset = context.getResources().getDimensionPixelSize(R.dimen.offset_right_selected_text_menu_top_window);

        leftBottomOffset = context.getResources().getDimensionPixelSize(R.dimen.offset_left_selected_text_menu_bottom_window);
        rightBottomOffset = context.getResources().getDimensionPixelSize(R.dimen.offset_right_selected_text_menu_bottom_window);
    }

    /**
     * Each call replaces popupWindow, addCommentView and quoteCheckBox with new instances.
     */
    public void show(@NonNull final Context context,
                     @NonNull final ViewGroup container,
                     @NonNull final Rect locationOnScreen, boolean quoteItemChecked) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View content = inflater.inflate(R.layout.layout_selected_text_actions, container, false);

        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        addCommentView = content.findViewById(R.id.tvAddCommentForQuote);

        // UNSPECIFIED in both directions lets the content report its natural wrap size, which is
        // needed to place the popup before it is shown.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        measuredHeight = content.getMeasuredHeight();
        measuredWidth = content.getMeasuredWidth();

        content.findViewById(R.id.tvCopy).setOnClickListener(this::onCopyClicked);
        content.findViewById(R.id.tvShare).setOnClickListener(this::onShareClicked);
        addCommentView.setOnClickListener(this::onAddCommentClicked);
        quoteCheckBox = content.findViewById(R.id.chkAddQuote);
        // The custom action and its divider appear only in debug builds and only when the label
        // string is non-empty.
        if (App.isDebug()&& null!=content.getContext()&&content.getContext().getString(R.string.tvCustomAction).length()>0){
            TextView tvCustomQuote = content.findViewById(R.id.tvCustomAction);
            tvCustomQuote.setOnClickListener(this::onCustomActionClicked);
            tvCustomQuote.setVisibility(View.VISIBLE);
            content.findViewById(R.id.vDivider).setVisibility(View.VISIBLE);
        }

        quoteCheckBox.setOnClickListener(this::onQuoteClicked);

        // setChecked does not invoke the OnClickListener, so this initial state is not reported to
        // the callback.
        setQuoteItemChecked(quoteItemChecked);

        // A custom label also left-aligns the text.
        if (bottomViewCustomText != null && !bottomViewCustomText.isEmpty()) {
            addCommentView.setText(bottomViewCustomText);
            //noinspection WrongConstant
            addCommentView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }

        // The default place is above the selection. For example, top 500, height 120 and offset 16
        // give y 364.
        int marginX = locationOnScreen.left;
        int marginY = locationOnScreen.top - measuredHeight - verticalOffset;
        int gravity;

        // A negative y means there is no room above, so the popup goes below the selection's right
        // end. With screen height 1920 and height 120, a y of 1866 exceeds 1800, so the popup is
        // centered at y 900.
        if (marginY < 0) {
            marginY = locationOnScreen.bottom + verticalOffset;
            marginX = locationOnScreen.right;
            if (marginY > screenHeight - measuredHeight) {
                // Если под текстом нет места — просто делаем popup по центру (не привязывая к тексту)
                marginY = (screenHeight - measuredHeight) / 2;
                marginX = (screenWidth - measuredWidth) / 2;
                gravity = Gravity.CENTER;
            } else {
                gravity = Gravity.BOTTOM;
            }
        } else {
            gravity = Gravity.TOP;
        }

        // If the popup would cross the right edge, it is shifted left by its own width. For
        // example, x 800, width 400 and screen width 1080 give x 400.
        final boolean isRight = marginX > screenWidth - measuredWidth;
        if (isRight) {
            marginX = marginX - measuredWidth;
        }

        // Edge-specific offsets apply only to anchored placements, not to the centered case.
        if (gravity != Gravity.CENTER) {
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
                marginX = marginX + (isRight ? rightTopOffset : leftTopOffset);
            } else {
                marginX = marginX + (isRight ? rightBottomOffset : leftBottomOffset);
            }
        }

        // Any x still negative is clamped to horizontalOffset.
        if (marginX < 0) {
            marginX = horizontalOffset;
        }

        final Point position = new Point(marginX, marginY);

        // Coordinates are absolute from the top-left corner, so all gravity handling above is
        // already baked into x and y.
        popupWindow.showAtLocation(container, Gravity.START | Gravity.TOP, position.x, position.y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setQuoteItemChecked(boolean isChecked) {
        quoteCheckBox.setChecked(isChecked);
    }

    private void onCopyClicked(View view) {
        callback.onCopyTextClicked();
    }

    private void onShareClicked(View view) {
        callback.onShareTextClicked();
    }

    private void onAddCommentClicked(View view) {
        callback.onUpdateQuoteCommentClicked();
    }

    private void onCustomActionClicked(View view) {
        callback.onCustomActionClicked();
    }

    /**
     * Reads the checkbox after the click has toggled it, so the callback receives the new state.
     */
    private void onQuoteClicked(View view) {
        callback.onQuoteClicked(quoteCheckBox.isChecked());
    }

    public void setBottomViewCustomText(@Nullable String customText) {
        bottomViewCustomText = customText;
    }

    public interface ITextActionsCallback {
        void onCopyTextClicked();

        void onShareTextClicked();

        void onUpdateQuoteCommentClicked();

        void onQuoteClicked(boolean isChecked);

        void onCustomActionClicked();
    }
}
