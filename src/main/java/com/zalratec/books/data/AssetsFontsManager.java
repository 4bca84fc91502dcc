package com.zalratec.books.data;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;

import com.obrovex.engbook.forpublic.AlEngineOptions;
import com.obrovex.engbook.forpublic.AlResourceFont;
import com.zalratec.books.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers asset font files as engine font resources and resolves Typeface instances by bare font
 * name. Style variants are found by file name: "fonts/A.ttf" has its bold variant at "fonts/A
 * Bold.ttf".
 */
public class AssetsFontsManager {

    /**
     * Collects font file names having given extension, e.g.
     * "ttf", and registers them as font resources in the engine options.
     *
     * @param resStringArray font file names to analyze, e.g. "fonts/MyFont1.ttf"
     * @param fontExtension  desired extension, e.g. "ttf"
     * @param options        engine options, to store paths of font files there
     */
    public void addFontsFromAssets(@NonNull final String[] resStringArray,
                                   @NonNull final String fontExtension,
                                   @NonNull final AlEngineOptions options) {
        final ArrayList<String> initialFontNameList = new ArrayList<>();
        int ttfAndroidFontsCount = 0;

        // Collect the font names having appropriate extension:
        for (String fontName : resStringArray) {
            // The list and the counter grow together, so the array built below has exactly one
            // slot per matching name.
            if (fontName.endsWith(fontExtension)) {
                ttfAndroidFontsCount++;
                initialFontNameList.add(fontName);
            }
        }

        // Build file names of the regular, bold, italic and bold italic
        // variants of every collected font:
        options.font_resource = new AlResourceFont[ttfAndroidFontsCount];
        for (int i = 0; i < ttfAndroidFontsCount; ++i) {
            final String fullFontName = initialFontNameList.get(i);

            // This cuts off the extension and the one character before it, which is taken to be
            // the dot. For example, "fonts/MyFont1.ttf" with "ttf" gives "fonts/MyFont1".
            final String fontNamePartOnly = fullFontName.substring(0, fullFontName.lastIndexOf(fontExtension) - 1);
            // The name part has already lost its extension, so only the path is stripped here. For
            // example, "fonts/MyFont1" gives "MyFont1".
            final String fontFamilyName = getFontNameFromFontFilePath(fontNamePartOnly);

            // The NORMAL suffix is empty, so the regular name rebuilds the original file name.
            final String fontNameRegular = fontNamePartOnly + getStyleSuffix(Typeface.NORMAL)
                    + '.' + fontExtension;
            // The suffix starts with a space. For example, "fonts/MyFont1" gives "fonts/MyFont1
            // Bold.ttf".
            final String fontNameBold = fontNamePartOnly + getStyleSuffix(Typeface.BOLD)
                    + '.' + fontExtension;
            final String fontNameItalic = fontNamePartOnly + getStyleSuffix(Typeface.ITALIC)
                    + '.' + fontExtension;
            final String fontNameBoldItalic = fontNamePartOnly + getStyleSuffix(Typeface.BOLD_ITALIC)
                    + '.' + fontExtension;

            options.font_resource[i] = new AlResourceFont(fontFamilyName,
                    fontNameRegular, fontNameBold, fontNameItalic, fontNameBoldItalic);
        }
    }

    /**
     * Returns font name only, without file extension and path,
     * taking name of TTF file located in assets. So the following
     * transformation is applied: fonts/webfont.ttf -> webfont.
     *
     * @param fontFileName to process
     * @return font name only.
     */
    public static String getFontNameFromFontFilePath(@NonNull final String fontFileName) {
        // Remove extension:
        String fontName = fontFileName;
        // Only the last extension is removed, so "fonts/a.b.ttf" gives "fonts/a.b".
        final int dotIndex = fontFileName.lastIndexOf(".");
        if (dotIndex >= 0) {
            fontName = fontFileName.substring(0, dotIndex);
        }

        // Remove path:
        final int slashIndex = fontName.lastIndexOf(File.separatorChar);
        if (slashIndex >= 0) {
            fontName = fontName.substring(slashIndex + 1, fontName.length());
        }

        return fontName;
    }

    /**
     * Returns null when fontName is null or when no configured entry has that bare name. Entries
     * ending in the asset extension are loaded from assets. Any other entry is passed to
     * Typeface.create as a family name.
     */
    public static Typeface getTypeface(@NonNull final Context context,
                                       final String fontName,
                                       final int fontStyle) {
        final String fontExtension = context.getString(R.string.assets_font_file_extension);
        final List<String> fontFileNames = new ArrayList<>(
                Arrays.asList(context.getResources().getStringArray(R.array.font_file_names)));

        if (fontName == null) {
            return null;
        }

        for (int i = 0; i < fontFileNames.size(); ++i) {
            final String currentFontName = fontFileNames.get(i);

            if (fontName.equals(getFontNameFromFontFilePath(currentFontName))) {
                if (currentFontName.endsWith(fontExtension)) {
                    String actualFontFileName = currentFontName;
                    // A styled request loads a sibling asset instead of the base file. For
                    // example, ITALIC turns "fonts/A.ttf" into "fonts/A Italic.ttf", and that file
                    // must be present in assets.
                    if (fontStyle != Typeface.NORMAL) {
                        String fontNamePartOnly = currentFontName.substring(
                                0, currentFontName.indexOf(fontExtension) - 1);
                        fontNamePartOnly += getStyleSuffix(fontStyle);
                        actualFontFileName = fontNamePartOnly + '.' + fontExtension;
                    }

                    return Typeface.createFromAsset(context.getAssets(), actualFontFileName);
                } else {
                    // System font:
                    return Typeface.create(currentFontName, fontStyle);
                }
            }
        }

        return null;
    }

    /**
     * NORMAL and any unrecognised style value give an empty suffix, which selects the base file.
     */
    private static String getStyleSuffix(final int typefaceStyle) {
        String result = "";
        switch (typefaceStyle) {
            case Typeface.BOLD:
                result = " Bold";
                break;

            case Typeface.ITALIC:
                result = " Italic";
                break;

            case Typeface.BOLD_ITALIC:
                result = " Bold Italic";
                break;

            default:
                break;
        }

        return result;
    }
}
