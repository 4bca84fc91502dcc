package com.zalratec.books.data.book;

import android.support.annotation.Nullable;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.forpublic.AlEngineOptions;
import com.obrovex.engbook.forpublic.AlFileDecrypt;
import com.obrovex.engbook.util.AlPreferenceOptions;

/**
 * Holds the book engine with its reading profile and the options books are opened with. Every
 * reader setting goes through here and reaches the engine at once.
 */
public class ReaderEngineManager {

    public final AlBookEng bookEngine = new AlBookEng();
    /** Global engine options; the app puts its asset fonts here. */
    public final AlEngineOptions engineOptions = new AlEngineOptions();
    public final AlPreferenceOptions profileParameters = new AlPreferenceOptions();
    public final AlBookOptions bookOpenOptions = new AlBookOptions();

    /** The selection colour the settings chose; the profile's one may be hidden. */
    private int selectionColor = profileParameters.colorSelect;

    public ReaderEngineManager() {
        bookEngine.initializeBookEngine(engineOptions);
    }

    /** Prepares the engine for the next book; without a decryptor the file is read as it is. */
    public void setupEngine(@Nullable AlFileDecrypt fileDecrypt) {
        bookOpenOptions.decryptObj = fileDecrypt;
    }

    public void setFileDecrypt(@Nullable AlFileDecrypt fileDecrypt) {
        setupEngine(fileDecrypt);
    }

    /**
     * Sets the whole profile. The font size is the base size plus the user's adjustment, in pixels.
     */
    public void prepareReaderEngine(String fontName, int fontSize, int fontSizeAdjust, int interlineHeight,
                                    int pageMargin, int pageTopMargin, int pageBottomMargin, int textColor,
                                    int backgroundColor, int selectionMarkerColor, int quoteBackgroundColor,
                                    boolean isWordWrap) {
        profileParameters.fontName = fontName;
        profileParameters.fontSize = fontSize + fontSizeAdjust;
        profileParameters.interline = interlineHeight;
        profileParameters.marginLeft = profileParameters.marginRight = pageMargin;
        profileParameters.marginTop = pageTopMargin;
        profileParameters.marginBottom = pageBottomMargin;
        profileParameters.colorText = textColor;
        profileParameters.colorBack = backgroundColor;
        profileParameters.colorSelect = selectionColor = selectionMarkerColor;
        profileParameters.colorQuote = quoteBackgroundColor;
        profileParameters.wordWrap = isWordWrap;
        apply();
    }

    public void adjustFontSizeBy(int step) {
        profileParameters.fontSize = Math.max(1, profileParameters.fontSize + step);
        apply();
    }

    public void setFont(String fontName) {
        profileParameters.fontName = fontName;
        apply();
    }

    public void setExtraInterlineHeight(int interlineHeight) {
        profileParameters.interline = interlineHeight;
        apply();
    }

    public void setColors(int textColor, int backgroundColor, int selectionMarkerColor, int quoteBackgroundColor) {
        profileParameters.colorText = textColor;
        profileParameters.colorBack = backgroundColor;
        profileParameters.colorSelect = selectionColor = selectionMarkerColor;
        profileParameters.colorQuote = quoteBackgroundColor;
        apply();
    }

    public void setPageMarginHorizontal(int margin) {
        profileParameters.marginLeft = profileParameters.marginRight = margin;
        apply();
    }

    public void setPageMarginsVertical(int top, int bottom) {
        profileParameters.marginTop = top;
        profileParameters.marginBottom = bottom;
        apply();
    }

    public void setTwoColumnsMode(boolean twoColumns) {
        profileParameters.twoColumns = twoColumns;
        apply();
    }

    /** In the vertical scroll mode pages join into one text, without top and bottom margins. */
    public void setPageSwitchModeSettings(boolean isVerticalScroll) {
        profileParameters.verticalMode = isVerticalScroll;
        apply();
    }

    /** While an overlay covers the page, the selection is not drawn. */
    public void updateSelectionColor(boolean overlayVisible) {
        profileParameters.colorSelect = overlayVisible ? 0 : selectionColor;
        apply();
    }

    public int getPageBackgroundColor() {
        return profileParameters.colorBack;
    }

    private void apply() {
        bookEngine.setNewProfileParameters(profileParameters);
    }
}
