/*
 * Persists and restores reader and library settings through a shared Prefs store, turning enums,
 * tri-state booleans, colors and timestamps into int, long, string and string-list values under
 * fixed keys. The constructor reads resource defaults once: fallback colors, a default font and a
 * map from removed font names to their replacements. Load methods fill in those defaults, clamp
 * stored enum ordinals to a valid range and map a missing flag to null. initReadingProfile
 * combines the stored and resource values, writes first-run defaults back, and passes the result
 * to the reader engine.
 */
package com.zalratec.books.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.R;
import com.zalratec.books.data.book.BookListSortMode;
import com.zalratec.books.data.book.ReaderEngineManager;
import com.zalratec.books.gui.views.PageInfoView;
import com.zalratec.books.gui.views.reader.PageSwitchType;
import com.zalratec.books.gui.views.reader.ScreenRotateMode;
import com.zalratec.books.utils.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserSettingsCommon
{
    private static final String TAG = UserSettings.class.getSimpleName();

    public static final String PREF_INT_BOOKS_IN_LIBRARY_COUNT = "books_in_library_count";
    public static final String PREF_INT_SERVER_BOOKS_IN_LIBRARY_COUNT = "server_books_in_library_count";
    public static final String PREF_INT_PRELOADED_BOOKS_COPIED = "preloaded_books_copied";
    public static final String PREF_STR_LIST_BOOKS_TO_ADD = "books_to_be_registered";

    public static final int BRIGHTNESS_VALUE_AUTO = -1;
    public static final int BRIGHTNESS_MAX_VALUE = 100;

    public static final int DEFAULT_VALUE_FOR_NULL = -1;
    public static final int VALUE_TRUE = 1;
    public static final int VALUE_FALSE = 0;

    /**
     * Each default color is element 1 of its theme color array, set once in the constructor and
     * used as the fallback when a color key is unset.
     */
    final int defaultBackgroundColor;
    @NonNull
    private final String defaultFontName;
    @NonNull
    private final HashMap<String, String> deletedFontReplacements = new HashMap<>();
    final int defaultSelectionMarkerColor;
    final int defaultQuoteBackgroundColor;
    private final int defaultTextColor;
    private final int defaultImageViewerBackgroundColor;

    @NonNull
    final Prefs prefs;

    UserSettingsCommon(@NonNull Context context, @NonNull Prefs prefs)
    {
        defaultFontName = context.getString(R.string.default_font_name);

        String[] fontsToBeReplaced = context.getResources().getStringArray(R.array.deleted_fonts);
        String[] fontReplacements = context.getResources().getStringArray(R.array.deleted_fonts_replacements);

        // Names and replacements are paired by index, so arrays of unequal length leave the map
        // empty and no font is ever replaced.
        if (fontsToBeReplaced.length == fontReplacements.length)
        {
            for (int i = 0; i < fontsToBeReplaced.length; i++)
            {
                String fontName = fontsToBeReplaced[i];
                String fontReplacement = fontReplacements[i];
                deletedFontReplacements.put(fontName, fontReplacement);
            }
        }

        this.prefs = prefs;

        // They are initialized based on values from integer array resources.
        defaultTextColor = context.getResources().getIntArray(R.array.colors_theme_text)[1];
        defaultBackgroundColor = context.getResources().getIntArray(R.array.colors_theme_background) [1];
        defaultSelectionMarkerColor =  context.getResources().getIntArray(R.array.colors_theme_selection_marker)[1];
        defaultQuoteBackgroundColor = context.getResources().getIntArray(R.array.colors_theme_quote_highlight)[1];
        defaultImageViewerBackgroundColor = context.getResources().getIntArray(R.array.colors_theme_image_viewer_background_color)[1];
    }

    @Deprecated
    public long loadLastBookId()
    {
        // Returns -1 when no id has been stored.
        return prefs.getLongValue("last_open_book_id", -1L);
    }

    public void saveListOpenedBookIds(List<String> bookIds)
    {
        prefs.setStringListValue("list_last_open_book_ids", bookIds);
    }

    @NonNull
    public List<String> loadListOpenedBookIds()
    {
        // A null result from the store or a ClassCastException both end in a new empty list, so
        // callers never get null.
        List<String> bookIds = null;
        try
        {
            bookIds = prefs.getStringListValue("list_last_open_book_ids");
        }
        catch (ClassCastException e)
        {
            // Stored value has an unexpected type; fall back to an empty list.
        }

        if (bookIds != null)
        {
            return bookIds;
        }

        return new ArrayList<>();
    }

    @NonNull
    public BookListSortMode loadBookListSortMode()
    {
        // Sort modes are stored by ordinal, so reordering or removing BookListSortMode constants
        // changes what older stored values mean.
        int modeInt = prefs.getIntValue("book_list_sort_mode", 0);
        BookListSortMode[] values = BookListSortMode.values();

        // An ordinal outside the enum, for example 7 when there are only 3 modes, falls back to
        // constant 0 rather than throwing.
        if (modeInt < 0 || modeInt >= values.length)
        {
            modeInt = 0;
        }

        return values[modeInt];
    }

    @NonNull
    public PageInfoView.PageInfoDisplayMode loadPageInfoMode()
    {
        // When the key is missing, the enum's default mode ordinal is used, but a stored ordinal
        // that is out of range falls back to constant 0 instead.
        int modeInt = prefs.getIntValue("page_info_display_mode",
                PageInfoView.PageInfoDisplayMode.getDefaultMode().ordinal());
        PageInfoView.PageInfoDisplayMode[] values = PageInfoView.PageInfoDisplayMode.values();

        if (modeInt < 0 || modeInt >= values.length)
        {
            modeInt = 0;
        }

        return values[modeInt];
    }

    @NonNull
    public PageSwitchType loadPageSwitchType()
    {
        PageSwitchType defaultValue = PageSwitchType.HORIZONTAL_THUMB_NEXT_PAGE_BELOW_CURRENT;
        // The value is a stored ordinal: a missing key yields the
        // HORIZONTAL_THUMB_NEXT_PAGE_BELOW_CURRENT ordinal, and an out-of-range value yields
        // constant 0.
        int pageTypeInt = prefs.getIntValue("page_thumb_animation", defaultValue.ordinal());

        if (pageTypeInt >= 0 && pageTypeInt < PageSwitchType.values().length)
            return PageSwitchType.values()[pageTypeInt];

        return PageSwitchType.values()[0];
    }

    @NonNull
    public ScreenRotateMode loadScreenRotateMode()
    {
        int defValue = 0;
        // Missing and out-of-range values both resolve to constant 0.
        int pageTypeInt = prefs.getIntValue("screen_rotate_mode", defValue);

        if (pageTypeInt >= 0 && pageTypeInt < ScreenRotateMode.values().length)
            return ScreenRotateMode.values()[pageTypeInt];

        return ScreenRotateMode.values()[defValue];
    }

    @IntRange(from = -1, to = 100)
    public int loadBrightnessDiscreteValue()
    {
        // Returns BRIGHTNESS_VALUE_AUTO (-1) when nothing is stored; otherwise it is the value
        // last passed to saveBrightnessDiscreteValue.
        return prefs.getIntValue("brightness_value", BRIGHTNESS_VALUE_AUTO);
    }

    @FloatRange(from = -1, to = 1)
    public float loadBrightnessValue()
    {
        // Scales the discrete 0..100 value to a fraction, for example 50 becomes 0.5f and 100
        // becomes 1.0f.
        return loadBrightnessDiscreteValue() / (float) BRIGHTNESS_MAX_VALUE;
    }

    public int loadFontSizeAdjustValue()
    {
        return prefs.getIntValue("font_size_adjust_value", 0);
    }

    public int loadExtraInterlineHeight()
    {
        return prefs.getIntValue("extra_interline_height", 0);
    }

    public int loadPageMargin()
    {
        return prefs.getIntValue("page_margin", 0);
    }

    @ColorInt
    public int loadTextColor()
    {
        return prefs.getIntValue("theme_text_color", defaultTextColor);
    }

    @ColorInt
    public int loadBackgroundColor()
    {
        return prefs.getIntValue("theme_background_color", defaultBackgroundColor);
    }

    @ColorInt
    public int loadImageViewerBackgroundColor()
    {
        return prefs.getIntValue("theme_image_viewer_background_color", defaultImageViewerBackgroundColor);
    }

    public String loadFontName()
    {
        String fontName = prefs.getStringValue("font_name", defaultFontName);
        // A stored name that is listed as a deleted font is swapped for its replacement, and the
        // replacement is written back so later loads read it directly.
        String replacedFont = deletedFontReplacements.get(fontName);

        if (replacedFont != null)
        {
            saveFontName(replacedFont);
            fontName = replacedFont;
        }

        return fontName;
    }

    public long loadLastLocalScanRequestShownTime()
    {
        // Returns 0 until saveLastLocalScanRequestShownTime has run once.
        return prefs.getLongValue(
                "last_local_scan_request_shown_timestamp_ms",
                /* defaultValue = */0);
    }

    /**
     * @return {@code null} means the value is not set
     */
    @Nullable
    public Boolean loadSwitchPageWithVolumeButtons()
    {
        int pageTypeInt = prefs.getIntValue(
                "switch_page_with_volume_buttons",
                DEFAULT_VALUE_FOR_NULL);

        // Tri-state value: -1 (unset) gives null, 1 gives true, and any other stored int gives
        // false.
        if (pageTypeInt != -1)
        {
            return pageTypeInt == VALUE_TRUE;
        }

        return null;
    }

    /**
     * @return {@code null} means the value is not set, {@code true} means IS_ON and {@code false} means
     *          IS_OFF.
     */
    @Nullable
    public Boolean loadIsWordWrap()
    {
        int pageTypeInt = prefs.getIntValue(
                "word_wrap",
                DEFAULT_VALUE_FOR_NULL);

        // Uses the same encoding as the volume-button flag: missing gives null, VALUE_TRUE gives
        // true, and anything else gives false.
        if (pageTypeInt != DEFAULT_VALUE_FOR_NULL)
        {
            return pageTypeInt == VALUE_TRUE;
        }

        return null;
    }

    /**
     * @return {@code null} means the value is not set, {@code true} means IS_ON and {@code false} means
     *          IS_OFF.
     */
    @Nullable
    public Boolean loadIsPageTwoColumn()
    {
        int pageTypeInt = prefs.getIntValue(
                "two_column",
                DEFAULT_VALUE_FOR_NULL);

        if (pageTypeInt != DEFAULT_VALUE_FOR_NULL)
        {
            return pageTypeInt == VALUE_TRUE;
        }

        return null;
    }

    public void savePageSwitchType(@Nullable PageSwitchType pageSwitchType)
    {
        // A null type is stored as ordinal 0, the same value that loadPageSwitchType falls back
        // to.
        int switchTypeInt = 0;

        if (pageSwitchType != null)
            switchTypeInt = pageSwitchType.ordinal();

        prefs.setIntValue("page_thumb_animation", switchTypeInt);
    }

    public void saveScreenRotateMode(@Nullable ScreenRotateMode rotateMode)
    {
        // A null mode is stored as ordinal 0, which loadScreenRotateMode reads back as its first
        // constant.
        int rotateModeInt = 0;

        if (rotateMode != null)
            rotateModeInt = rotateMode.ordinal();

        prefs.setIntValue("screen_rotate_mode", rotateModeInt);
    }

    public void saveBookListSortMode(@NonNull BookListSortMode sortMode)
    {
        prefs.setIntValue("book_list_sort_mode", sortMode.ordinal());
    }

    public void savePageInfoMode(@NonNull PageInfoView.PageInfoDisplayMode pageInfoMode)
    {
        prefs.setIntValue("page_info_display_mode", pageInfoMode.ordinal());
    }

    public void saveBrightnessDiscreteValue(int brightnessValue)
    {
        // No range check is done here; the -1..100 range in loadBrightnessDiscreteValue relies on
        // callers passing values inside it.
        prefs.setIntValue("brightness_value", brightnessValue);
    }

    public void saveFontSizeAdjustValue(int adjustValue)
    {
        prefs.setIntValue("font_size_adjust_value", adjustValue);
    }

    public void saveExtraInterlineHeight(int height)
    {
        prefs.setIntValue("extra_interline_height", height);
    }

    public void savePageMargin(int margin)
    {
        prefs.setIntValue("page_margin", margin);
    }

    public void saveTextColor(@ColorInt int color)
    {
        prefs.setIntValue("theme_text_color", color);
    }

    public void saveBackgroundColor(@ColorInt int color)
    {
        prefs.setIntValue("theme_background_color", color);
    }


    /**
     * Read back only in initReadingProfile, through the same key, with defaultSelectionMarkerColor
     * as the fallback.
     */
    public void saveSelectionMarkerColor(@ColorInt int color)
    {
        prefs.setIntValue("theme_selection_marker_color", color);
    }


    /**
     * Read back only in initReadingProfile, with defaultQuoteBackgroundColor as the fallback.
     */
    public void saveQuoteBackgroundColor(@ColorInt int color)
    {
        prefs.setIntValue("theme_quote_background_color", color);
    }


    public void saveImageViewerBackgroundColor(@ColorInt int color)
    {
        prefs.setIntValue("theme_image_viewer_background_color", color);
    }

    public void saveFontName(@NonNull String fontName)
    {
        prefs.setStringValue("font_name", fontName);
    }

    public void saveLastLocalScanRequestShownTime()
    {
        // Stores wall-clock milliseconds since the epoch, so a change to the device clock shifts
        // later comparisons with this value.
        prefs.setLongValue(
                "last_local_scan_request_shown_timestamp_ms",
                System.currentTimeMillis());
    }

    public void saveSwitchPageWithVolumeButtons(boolean enabled)
    {
        // Once this is written, loadSwitchPageWithVolumeButtons no longer returns null.
        prefs.setIntValue(
                "switch_page_with_volume_buttons",
                enabled ? VALUE_TRUE : VALUE_FALSE);
    }


    public void saveIsWordWrap(boolean enabled)
    {
        prefs.setIntValue(
                "word_wrap",
                enabled ? VALUE_TRUE : VALUE_FALSE);
    }


    public void savePageTwoColumn(boolean enabled)
    {
        prefs.setIntValue("two_column",
                enabled ? VALUE_TRUE : VALUE_FALSE);
    }

    public void initReadingProfile(@NonNull Context context, @NonNull ReaderEngineManager engineManager)
    {
        // The base font size comes from a resource dimension in pixels; the stored adjustment goes
        // to the engine as a separate argument and is not added here.
        int fontSize = context.getResources().getDimensionPixelSize(R.dimen.font_size_default);
        int fontSizeAdjust = loadFontSizeAdjustValue();

        int interlineHeight = loadExtraInterlineHeight();
        int pageMargin = loadPageMargin();
        int pageTopMargin = context.getResources().getInteger(R.integer.page_margin_top);
        int pageBottomMargin = context.getResources().getInteger(R.integer.page_margin_bottom);

        int textColor = loadTextColor();
        int backgroundColor = loadBackgroundColor();

        // These two colors are read straight from prefs because this class has no load methods for
        // them.
        int quoteBackgroundColor = prefs.getIntValue("theme_quote_background_color",
                defaultQuoteBackgroundColor);
        int selectionMarkerColor = prefs.getIntValue("theme_selection_marker_color",
                defaultSelectionMarkerColor);

        int imageViewerBackgroundColor = loadImageViewerBackgroundColor();

        Boolean isWordWrapSet = loadIsWordWrap();
        // An unset word-wrap flag counts as enabled.
        boolean isWordWrap = isWordWrapSet == null || isWordWrapSet;

        String fontName = loadFontName();

        // An interline height of 0 is taken to mean the profile has never been set up: resource
        // defaults (element 1 of each array) replace the height and margin, and the colors
        // resolved above are stored so later launches read saved values instead of defaults.
        if (interlineHeight == 0)
        {
            interlineHeight = context.getResources().getIntArray(R.array.int_height_interline)[1];
            saveExtraInterlineHeight(interlineHeight);
            pageMargin = context.getResources().getIntArray(R.array.int_margin_page)[1];
            savePageMargin(pageMargin);
            saveTextColor(textColor);
            saveBackgroundColor(backgroundColor);
            saveSelectionMarkerColor(selectionMarkerColor);
            saveQuoteBackgroundColor(quoteBackgroundColor);
        }

        // Checked separately from the block above, so an install set up before this key was used
        // still gets its default stored on its first run here.
        if (!prefs.hasParameter("theme_image_viewer_background_color"))
        {
            // To save default value.
            saveImageViewerBackgroundColor(imageViewerBackgroundColor);
        }

        // Receives the values after any first-run defaults have been applied, so the engine never
        // gets the 0 height that triggers them.
        engineManager.prepareReaderEngine(fontName, fontSize, fontSizeAdjust, interlineHeight,
                pageMargin, pageTopMargin, pageBottomMargin, textColor, backgroundColor,
                selectionMarkerColor, quoteBackgroundColor, isWordWrap);
    }

    public void migrateSettingsIfNeeded(@NonNull Context context)
    {
        int lastAppVersion = prefs.getIntValue("last_run_app_version", 0);
        int currentAppVersion = 0;
        PackageInfo packageInfo = null;

        try
        {
            // If the lookup fails, the current version stays 0 and the stored version is left
            // unchanged.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        if (packageInfo != null)
        {
            currentAppVersion = packageInfo.versionCode;
        }

        // Only moves the stored version upward; a downgrade or a failed lookup writes nothing.
        if (lastAppVersion < currentAppVersion)
        {
            this.prefs.setIntValue("last_run_app_version", currentAppVersion);
        }
    }

    @NonNull
    public Prefs getPrefs()
    {
        // Exposes the same Prefs instance this class writes to, so writes through it use the same
        // keys and encodings.
        return prefs;
    }

    public void setFirstAppLaunch(boolean firstAppLaunch)
    {
        prefs.setIntValue("first_app_launch",
                firstAppLaunch ? VALUE_TRUE : VALUE_FALSE);
    }

    public int loadBooksInLibraryCount()
    {
        // Returns -1 when no count has been stored, which keeps "never counted" apart from an
        // empty library (0).
        return prefs.getIntValue(PREF_INT_BOOKS_IN_LIBRARY_COUNT, -1);
    }

    public int loadServerBooksInLibraryCount()
    {
        // Uses -1 for an unset value, as loadBooksInLibraryCount does.
        return prefs.getIntValue(PREF_INT_SERVER_BOOKS_IN_LIBRARY_COUNT, -1);
    }

    public boolean loadIsFirstAppLaunch()
    {
        int value = prefs.getIntValue("first_app_launch", DEFAULT_VALUE_FOR_NULL);
        // Treats a missing flag as a first launch, so this returns true until
        // setFirstAppLaunch(false) is called.
        return value == DEFAULT_VALUE_FOR_NULL || value == VALUE_TRUE;
    }
}
