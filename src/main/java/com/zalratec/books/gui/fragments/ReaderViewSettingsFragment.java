package com.zalratec.books.gui.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalratec.books.R;
import com.zalratec.books.data.AssetsFontsManager;
import com.zalratec.books.gui.activities.IReaderInterface;
import com.zalratec.books.gui.adapters.FontListAdapter;
import com.zalratec.books.gui.views.reader.PageMarginCalculator;
import com.zalratec.books.utils.DrawableUtils;
import com.zalratec.books.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment for controlling book reading view parameters:<br>
 * - font size, margins, line height, text and background colors, brightness etc.
 */
public class ReaderViewSettingsFragment extends SettingsChildPanelFragment {

    /**
     * Discrete values for page margins. They are recalculated for the current screen
     * orientation when applied.
     */
    private int[] pageMarginValues;

    /** Discrete values for line spacing. */
    private int[] interlineValues;

    /** Discrete values for background colors. */
    @ColorInt
    private int[] backgroundColors;

    /** Discrete values for text colors. */
    @ColorInt
    private int[] textColors;

    /** Discrete values for selection marker colors. */
    @ColorInt
    private int[] selectionMarkerColors;

    /** Discrete values for quote highlighter colors. */
    @ColorInt
    private int[] quoteHighlightColors;

    /** Discrete values for colors of image viewer backgrounds. */
    @ColorInt
    private int[] imageViewerBackgroundColors;

    // Controls for changing font size
    private ImageView increaseFontSizeButton;
    private ImageView decreaseFontSizeButton;
    private int maxIncreaseSteps;
    private int maxDecreaseSteps;
    private int fontSizeStep;

    private SeekBar brightnessSeekBar;
    CheckBox autoBrightnessCheckBox;

    /** Control for choosing one of several page margin values. */
    private RadioGroup pageMarginGroup;

    /** Control for changing the line spacing in text. */
    private RadioGroup interlineGroup;

    /** Control for changing color themes: background, text, and so on. */
    private RadioGroup colorThemeGroup;

    // Controls for mode of switching fonts via tabs
    private TextView fontLetterExample;
    private TextView fontNameTitle;
    private TabLayout fontPageIndicator;
    /** Variant of interface with displaying the name and example of only one font. */
    private RelativeLayout fontSelectionLayout;

    // User preferences being set in the moment
    private int fontSizeAdjustValue = 0;

    // Transparency of active and passive font tabs
    private float activeTabAlpha;
    private float inactiveTabAlpha;

    // Class with methods for calculation page margins
    private final PageMarginCalculator pageMarginCalculator = new PageMarginCalculator();

    /** Flag indicating that now we are in state of initializing the fields. */
    private boolean isInitializing;

    /** Stores info about each font - its name and example. */
    private final ArrayList<FontListAdapter.FontInfo> fontInfos = new ArrayList<>();

    /** Index of current selected font. */
    private int selectedFontIndex = 0;

    private boolean useCompactFontsSelector = false;

    public ReaderViewSettingsFragment() {
        super();
        // TAG is inherited from the parent panel class and set here for this subclass.
        TAG = "ReaderViewSettingsFragment";
    }

    @SuppressWarnings({"NullableProblems", "ConstantConditions"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final ReaderViewSettingsFragment fragment = this;

        View view = inflater.inflate(R.layout.fragment_wrapper_reader_view_settings,
                container, false);

        decreaseFontSizeButton = view.findViewById(R.id.imgDecreaseFontSize);
        increaseFontSizeButton = view.findViewById(R.id.imgIncreaseFontSize);
        brightnessSeekBar = view.findViewById(R.id.seekBarBrightness);
        autoBrightnessCheckBox = view.findViewById(R.id.chkAutoBrightness);
        pageMarginGroup = view.findViewById(R.id.rgroupPageMargin);
        colorThemeGroup = view.findViewById(R.id.rgroupColorThemes);
        interlineGroup = view.findViewById(R.id.rgroupInterlineSettings);
        fontSelectionLayout = view.findViewById(R.id.layoutFontSelectionItem);
        fontLetterExample = view.findViewById(R.id.tvFontLetterExample);
        fontNameTitle = view.findViewById(R.id.tvFontNameTitle);
        fontPageIndicator = view.findViewById(R.id.tabLayoutFontPageIndicator);
        // Chooses between dot tabs with a single name and example view, or one labelled tab per
        // font.
        useCompactFontsSelector = getResources().getBoolean(R.bool.use_compact_fonts_selector);
        // Set before any listener can fire, so the check() calls below and the tab selection in
        // populateFontTabs reach the change handlers while they skip applying and saving. It is
        // reset only after populateFontTabs returns.
        isInitializing = true;

        decreaseFontSizeButton.setOnClickListener(clickedView -> fragment.decreaseFontSize(clickedView));
        increaseFontSizeButton.setOnClickListener(clickedView -> fragment.increaseFontSize(clickedView));

        pageMarginGroup.setOnCheckedChangeListener((radioGroup, checkedId) ->
                fragment.applyPageMargin(radioGroup, checkedId));

        colorThemeGroup.setOnCheckedChangeListener((radioGroup, checkedId) ->
                fragment.applyColorTheme(radioGroup, checkedId));

        interlineGroup.setOnCheckedChangeListener((radioGroup, checkedId) ->
                fragment.applyInterlineHeight(radioGroup, checkedId));

        autoBrightnessCheckBox.setOnClickListener(clickedView -> fragment.toggleAutoBrightness(clickedView));

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count. The setProgress calls in onCreateView and
                // toggleAutoBrightness move the thumb without reapplying or saving brightness.
                if (fromUser) {
                    // Switch off auto mode since the user changed the brightness
                    autoBrightnessCheckBox.setChecked(false);
                    fragment.applyBrightness(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Don't do anything
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Don't do anything
            }
        });

        // Set tinted button icons for margin and line spacing controls
        setRadioButtonIcon((RadioButton) pageMarginGroup.findViewById(R.id.rbPageMarginsSmall), R.drawable.ic_margins_s);
        setRadioButtonIcon((RadioButton) pageMarginGroup.findViewById(R.id.rbPageMarginsMedium), R.drawable.ic_margins_m);
        setRadioButtonIcon((RadioButton) pageMarginGroup.findViewById(R.id.rbPageMarginsLarge), R.drawable.ic_margins_l);
        setRadioButtonIcon((RadioButton) interlineGroup.findViewById(R.id.rbInterlineSmall), R.drawable.ic_lineheight_s);
        setRadioButtonIcon((RadioButton) interlineGroup.findViewById(R.id.rbInterlineMedium), R.drawable.ic_lineheight_m);
        setRadioButtonIcon((RadioButton) interlineGroup.findViewById(R.id.rbInterlineLarge), R.drawable.ic_lineheight_l);

        // Set icons with colors specified by tints
        Context context = getContext();
        // Without a context the font size and brightness icons are left as they are in the layout.
        if (context != null) {
            DrawableUtils drawableUtils = new DrawableUtils();
            increaseFontSizeButton.setImageDrawable(drawableUtils.prepareTintedDrawableSelector(
                    context, R.drawable.ic_font_l, R.color.selector_clickable_button));
            decreaseFontSizeButton.setImageDrawable(drawableUtils.prepareTintedDrawableSelector(
                    context, R.drawable.ic_font_s, R.color.selector_clickable_button));
            ImageView imgMaximumBrightness = view.findViewById(R.id.imgMaximumBrightness);
            imgMaximumBrightness.setImageDrawable(drawableUtils.prepareTintedDrawableSelector(
                    context, R.drawable.ic_bright_max, R.color.text_reader_bottom_panels));
        }

        // Load possible discrete values of page margins
        pageMarginValues = inflater.getContext().getResources().getIntArray(R.array.int_margin_page);

        // Load possible discrete values of interline spacings
        interlineValues = inflater.getContext().getResources().getIntArray(R.array.int_height_interline);

        // Load possible discrete values of backgrounds' colors
        backgroundColors = inflater.getContext().getResources().getIntArray(R.array.colors_theme_background);

        // Load possible discrete values of text stroke colors
        textColors = inflater.getContext().getResources().getIntArray(R.array.colors_theme_text);

        // Load possible discrete values of selection marker colors
        selectionMarkerColors = inflater.getContext().getResources().getIntArray(R.array.colors_theme_selection_marker);

        // Load possible discrete values of quote highlighting colors
        quoteHighlightColors = inflater.getContext().getResources().getIntArray(R.array.colors_theme_quote_highlight);

        // Load possible discrete values of image viewer background colors
        imageViewerBackgroundColors = inflater.getContext().getResources().getIntArray(R.array.colors_theme_image_viewer_background_color);

        maxIncreaseSteps = getResources().getInteger(R.integer.max_steps_count_increase_font_size);
        maxDecreaseSteps = getResources().getInteger(R.integer.max_steps_count_decrease_font_size);
        fontSizeStep = getResources().getDimensionPixelSize(R.dimen.font_size_adjust_step);
        // Pixel offset from the default font size, a whole multiple of fontSizeStep.
        fontSizeAdjustValue = userSettings.loadFontSizeAdjustValue();

        // Remember initial values of the settings
        initialSettings.put("\u0420\u0430\u0437\u043c\u0435\u0440 \u0448\u0440\u0438\u0444\u0442\u0430",
                String.valueOf(fontSizeAdjustValue / fontSizeStep));
        int safePageMargin = userSettings.loadPageMargin();
        int safeInterline = userSettings.loadExtraInterlineHeight();
        int safeBrightness = userSettings.loadBrightnessDiscreteValue();
        int safeBackgroundColor = userSettings.loadBackgroundColor();
        String pageMarginTitle = null;
        String interlineHeightTitle = null;
        String colorThemeTitle = null;

        // pageMarginValues must hold at least three entries. A saved margin that matches none of
        // them leaves no button checked, and the recorded title stays null.
        if (safePageMargin == pageMarginValues[0]) {
            pageMarginGroup.check(R.id.rbPageMarginsSmall);
            pageMarginTitle = "\u041c\u0430\u043b\u044b\u0435";
        } else if (safePageMargin == pageMarginValues[1]) {
            pageMarginGroup.check(R.id.rbPageMarginsMedium);
            pageMarginTitle = "\u0421\u0440\u0435\u0434\u043d\u0438\u0435";
        } else if (safePageMargin == pageMarginValues[2]) {
            pageMarginGroup.check(R.id.rbPageMarginsLarge);
            pageMarginTitle = "\u0411\u043e\u043b\u044c\u0448\u0438\u0435";
        } else {
            pageMarginGroup.clearCheck();
        }
        initialSettings.put("\u041f\u043e\u043b\u044f", pageMarginTitle);

        if (safeInterline == interlineValues[0]) {
            interlineGroup.check(R.id.rbInterlineSmall);
            interlineHeightTitle = "\u041c\u0430\u043b\u044b\u0435";
        } else if (safeInterline == interlineValues[1]) {
            interlineGroup.check(R.id.rbInterlineMedium);
            interlineHeightTitle = "\u0421\u0440\u0435\u0434\u043d\u0438\u0435";
        } else if (safeInterline == interlineValues[2]) {
            interlineGroup.check(R.id.rbInterlineLarge);
            interlineHeightTitle = "\u0411\u043e\u043b\u044c\u0448\u0438\u0435";
        } else {
            interlineGroup.clearCheck();
        }
        initialSettings.put("\u041c\u0435\u0436\u0441\u0442\u0440\u043e\u0447\u043d\u044b\u0435 \u0438\u043d\u0442\u0435\u0440\u0432\u0430\u043b\u044b",
                interlineHeightTitle);

        // The theme is recognised only by its saved background color, so backgroundColors needs at
        // least four entries. An unknown color clears the group and records a null title.
        if (safeBackgroundColor == backgroundColors[0]) {
            colorThemeGroup.check(R.id.rbThemeLight);
            colorThemeTitle = "\u0411\u0435\u043b\u044b\u0439";
        } else if (safeBackgroundColor == backgroundColors[1]) {
            colorThemeGroup.check(R.id.rbThemeBook);
            colorThemeTitle = "\u0421\u0435\u043f\u0438\u044f";
        } else if (safeBackgroundColor == backgroundColors[2]) {
            colorThemeGroup.check(R.id.rbThemeDark);
            colorThemeTitle = "\u0422\u0435\u043c\u043d\u044b\u0439";
        } else if (safeBackgroundColor == backgroundColors[3]) {
            colorThemeGroup.check(R.id.rbThemeBlack);
            colorThemeTitle = "\u0427\u0435\u0440\u043d\u044b\u0439";
        } else {
            colorThemeGroup.clearCheck();
        }
        initialSettings.put("\u0426\u0432\u0435\u0442 \u0431\u044d\u043a\u0433\u0440\u0430\u0443\u043d\u0434\u0430", colorThemeTitle);

        // The maximum must be set before setProgress, and applyBrightness divides by it: a
        // discrete value of 50 becomes 0.5f.
        brightnessSeekBar.setMax(100);
        String brightnessName;
        // The value -1 marks auto brightness. The slider is parked in the middle (100 / 2 = 50)
        // only so it shows a position.
        if (safeBrightness == -1) {
            // Auto mode for choosing the brightness
            safeBrightness = Math.round(brightnessSeekBar.getMax() / 2);
            autoBrightnessCheckBox.setChecked(true);
            brightnessName = "\u0410\u0432\u0442\u043e";
        } else {
            // Brightness value has been set manually
            autoBrightnessCheckBox.setChecked(false);
            brightnessName = String.valueOf(safeBrightness);
        }
        // The brightness is not reapplied here. Only the slider and checkbox reflect the saved
        // state.
        brightnessSeekBar.setProgress(safeBrightness);
        initialSettings.put("\u042f\u0440\u043a\u043e\u0441\u0442\u044c", brightnessName);

        String loadedFontName = userSettings.loadFontName();
        initialSettings.put("\u0428\u0440\u0438\u0444\u0442", loadedFontName);
        String initialSettingsAsString = initialSettings.toString();
        new StringBuilder("(onCreateView) Initial settings: ").append(initialSettingsAsString);

        populateFontTabs();

        isInitializing = false;

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the listeners added in populateFontTabs, which refer back to this fragment.
        if (fontPageIndicator != null) {
            fontPageIndicator.clearOnTabSelectedListeners();
        }
    }

    private void decreaseFontSize(View anchorView) {
        // fontSizeAdjustValue only ever changes by whole steps, so this division is exact. For
        // example, with a 2 px step, -6 px gives -3 steps. fontSizeStep must not be zero.
        int currentSteps = fontSizeAdjustValue / fontSizeStep;
        // A non-negative step count may always go down. A negative one may go down only while its
        // size is below maxDecreaseSteps. With a maximum of 3, -3 steps blocks any further
        // decrease.
        if (currentSteps >= 0 || Math.abs(currentSteps) < maxDecreaseSteps) {
            adjustFontSize(-fontSizeStep);
        }
    }

    private void increaseFontSize(View anchorView) {
        int currentSteps = fontSizeAdjustValue / fontSizeStep;
        // Mirror of the decrease rule. A negative count may always go up, and a non-negative one
        // only while it is below maxIncreaseSteps.
        if (currentSteps < 0 || Math.abs(currentSteps) < maxIncreaseSteps) {
            int stepSize = getResources().getDimensionPixelSize(R.dimen.font_size_adjust_step);
            adjustFontSize(stepSize);
        }
    }

    /**
     * The checkbox has already toggled when its click listener runs, so isChecked() gives the new
     * state.
     */
    private void toggleAutoBrightness(View anchorView) {
        if (autoBrightnessCheckBox.isChecked()) {
            // Move the slider to the middle and switch to auto mode
            int anyBrightness = brightnessSeekBar.getMax() / 2;
            brightnessSeekBar.setProgress(anyBrightness);
            // Passing -1 applies and saves auto mode, the same marker that onCreateView reads
            // back.
            applyBrightness(-1);
        } else {
            // Apply the middle brightness value manually
            int anyBrightness = brightnessSeekBar.getMax() / 2;
            applyBrightness(anyBrightness);
        }
    }

    private void setRadioButtonIcon(@NonNull RadioButton radioButton,
            @DrawableRes int drawableOffRes) {
        DrawableUtils drawableUtils = new DrawableUtils();
        Context context = getContext();
        // Without a context the button drawable is set to null.
        Drawable buttonIcon = (context == null ? null :
                drawableUtils.prepareTintedDrawableSelector(context, drawableOffRes,
                        R.color.selector_checkable_tint));
        radioButton.setButtonDrawable(buttonIcon);
    }

    /** Fill up list with fonts and tabs for switching among them. */
    private void populateFontTabs() {
        // Load file names and right names for the fonts
        ArrayList<String> fontRightNames =
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.font_names)));
        ArrayList<String> fontFileNames =
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.font_file_names)));
        String fontFileExtension = getString(R.string.assets_font_file_extension);

        // Fill up the font list with fonts
        fontInfos.clear();
        // Without a context the font list stays empty and no tabs are created below.
        if (getContext() != null) {
            Context context = getContext();
            for (int i = 0, len = fontFileNames.size(); i < len; ++i) {
                Typeface curTypeface;
                String curName;
                String curFileName = fontFileNames.get(i);
                // Names ending with the asset extension are loaded from assets. Anything else is
                // treated as a system font family name.
                if (curFileName.endsWith(fontFileExtension)) {
                    // Font is located as file in assets
                    curName = curFileName;
                    curTypeface = Typeface.createFromAsset(context.getAssets(), curFileName);

                    // Get text of font name as it is between the last slash and
                    // file extension
                    int fontFileExtOffset = curName.lastIndexOf(fontFileExtension) - 1;
                    curName = curName.substring(0, fontFileExtOffset);
                    int lastSlashPosition = curName.lastIndexOf(File.separatorChar);
                    if (lastSlashPosition >= 0) {
                        curName = curName.substring(lastSlashPosition + 1);
                    }
                } else {
                    // Font is an OS font
                    curName = curFileName;
                    curTypeface = Typeface.create(curName, Typeface.NORMAL);
                }
                fontInfos.add(new FontListAdapter.FontInfo(fontRightNames.get(i), curName, curTypeface));
            }
        }

        // Create tabs, one for each font
        fontPageIndicator.removeAllTabs();
        for (int i = 0; i < fontInfos.size(); ++i) {
            View curTabView = null;
            if (useCompactFontsSelector) {
                // For compact view variant: only small tabs with dots are used
                ImageView curTab = new ImageView(getContext());
                curTabView = curTab;
                curTab.setImageResource(R.drawable.selector_page_indicator);
            } else {
                // Every font gets its own tab, marked with its name and example
                TypedValue tv = new TypedValue();
                // Transparency of active and inactive font tabs
                getResources().getValue(R.dimen.alpha_active_font_tab, tv, true);
                activeTabAlpha = tv.getFloat();
                getResources().getValue(R.dimen.alpha_inactive_font_tab, tv, true);
                inactiveTabAlpha = tv.getFloat();

                LayoutInflater inflater = LayoutInflater.from(fontPageIndicator.getContext());
                curTabView = inflater.inflate(R.layout.list_item_font_selection,
                        fontPageIndicator, false);
                FontListAdapter.FontInfo curFontInfo = fontInfos.get(i);
                TextView tvFontName = curTabView.findViewById(R.id.tvFontNameTitle);
                TextView tvFontExample = curTabView.findViewById(R.id.tvFontLetterExample);
                bindFontInfo(tvFontName, tvFontExample, curFontInfo);
            }

            TabLayout.Tab newTab = fontPageIndicator.newTab();
            newTab.setCustomView(curTabView);
            fontPageIndicator.addTab(newTab);
        }

        // Set click listener
        fontPageIndicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            private int lastSelectedPosition = -1;

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int newPosition = tab.getPosition();
                if (lastSelectedPosition == newPosition) {
                    // Nothing is changed
                    return;
                }

                // Guards against a tab position with no matching font entry.
                if (fontInfos.size() > newPosition) {
                    // Reflect the new choice in the UI
                    selectedFontIndex = newPosition;
                    applyFont(fontInfos.get(selectedFontIndex));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Do nothing
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Do nothing
            }
        });

        if (useCompactFontsSelector) {
            if (fontSelectionLayout != null) {
                fontSelectionLayout.setOnClickListener(clickedView -> selectNextFont(clickedView));
            }
        }

        // Restore previously chosen font
        selectedFontIndex = 0;
        String currentFontName = userSettings.loadFontName();
        if (currentFontName != null) {
            // Compares against the short name that AssetsFontsManager derives from each file path,
            // the same form that applyFont saves via fontInfo.fileName.
            for (int i = 0, len = fontFileNames.size(); i < len; ++i) {
                String curFontShortName =
                        AssetsFontsManager.getFontNameFromFontFilePath(fontFileNames.get(i));
                if (currentFontName.equals(curFontShortName)) {
                    selectedFontIndex = i;
                    break;
                }
            }
        }

        TabLayout.Tab chosenFontTab = fontPageIndicator.getTabAt(selectedFontIndex);
        if (chosenFontTab != null) {
            // Default choice is the first font
            chosenFontTab.select();
        }
        // Called directly because select() above may not reach onTabSelected. isInitializing is
        // still true here, so this only highlights the font and neither applies nor saves it.
        applyFont(fontInfos.get(selectedFontIndex));
    }

    /** Select next font after the current one, or first if we are at the end. */
    private void selectNextFont(View view) {
        // Wraps to the first font after the last one. Selecting the tab below triggers the
        // listener, which applies the font.
        ++selectedFontIndex;
        if (selectedFontIndex >= fontInfos.size()) {
            selectedFontIndex = 0;
        }

        TabLayout.Tab chosenFontTab = fontPageIndicator.getTabAt(selectedFontIndex);
        if (chosenFontTab != null) {
            chosenFontTab.select();
        }
    }

    /**
     * The engine gets the relative step, while settings store the accumulated pixel offset that
     * onCreateView reloads.
     */
    private void adjustFontSize(int stepValue) {
        bookManager.getReaderEngineManager().adjustFontSizeBy(stepValue);
        fontSizeAdjustValue += stepValue;
        userSettings.saveFontSizeAdjustValue(fontSizeAdjustValue);

        changedSettings.put("\u0420\u0430\u0437\u043c\u0435\u0440 \u0448\u0440\u0438\u0444\u0442\u0430",
                String.valueOf(fontSizeAdjustValue / fontSizeStep));
        notifyReaderSettingsChanged();
    }

    /** Notify about change of reader settings in order for all changes to take effect. */
    private void notifyReaderSettingsChanged() {
        // The activity must implement IReaderInterface, or this cast throws.
        if (getActivity() != null) {
            ((IReaderInterface) getActivity()).onReaderParametersChanged();
        }
    }

    /**
     * Highlight the chosen font in the UI and, unless the panel is being initialized,
     * apply it to the reader and save it.
     *
     * @param fontInfo font chosen by user
     */
    @SuppressWarnings("ConstantConditions")
    private void applyFont(@NonNull FontListAdapter.FontInfo fontInfo) {
        if (useCompactFontsSelector) {
            if (fontNameTitle != null && fontLetterExample != null) {
                bindFontInfo(fontNameTitle, fontLetterExample, fontInfo);
            }
        } else {
            // Position of this font in the list, which matches its tab because one tab was created
            // per font in list order.
            int activeFontTabIndex = fontInfos.indexOf(fontInfo);
            for (int i = 0; i < fontInfos.size(); ++i) {
                TabLayout.Tab tab = fontPageIndicator.getTabAt(i);
                if (tab != null) {
                    View curTabView = tab.getCustomView();
                    if (curTabView != null) {
                        curTabView.setAlpha(i == activeFontTabIndex ?
                                activeTabAlpha :
                                inactiveTabAlpha);
                    }
                }
            }
        }

        // Apply and save the font only when it was chosen after initialization
        if (!isInitializing) {
            bookManager.getReaderEngineManager().setFont(fontInfo.fileName);
            userSettings.saveFontName(fontInfo.fileName);
            changedSettings.put("\u0428\u0440\u0438\u0444\u0442", fontInfo.fileName);
            notifyReaderSettingsChanged();
        }
    }

    private static void bindFontInfo(@NonNull TextView fontNameTextView,
            @NonNull TextView fontLetterExampleTextView, @NonNull FontListAdapter.FontInfo fontInfo) {
        fontNameTextView.setText(fontInfo.name);
        fontLetterExampleTextView.setTypeface(fontInfo.typeface);
        fontNameTextView.setTypeface(fontInfo.typeface);
    }

    private void applyBrightness(int discreteSafeBrightness) {
        // Calculate real brightness; -1 stands for auto mode
        float realSafeBrightness = discreteSafeBrightness == -1 ?
                WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE :
                (float) discreteSafeBrightness / brightnessSeekBar.getMax();

        // Apply brightness to the activity window
        if (getActivity() != null && getActivity().getWindow() != null) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            new StringBuilder("setBrightness: lp.screenBrightness = ").append(lp.screenBrightness)
                    .append("; new brightness = ").append(realSafeBrightness);

            ViewUtils.setCustomBrightness(getActivity().getWindow(), realSafeBrightness);
        }

        // Save new brightness level
        userSettings.saveBrightnessDiscreteValue(discreteSafeBrightness);

        String brightnessName = discreteSafeBrightness == -1 ?
                "\u0410\u0432\u0442\u043e" :
                String.valueOf(discreteSafeBrightness);
        changedSettings.put("\u042f\u0440\u043a\u043e\u0441\u0442\u044c", brightnessName);
    }

    private void applyInterlineHeight(RadioGroup group, int checkedId) {
        if (isInitializing) {
            return;
        }

        int interlineHeight;
        switch (checkedId) {
            // clearCheck() reports checkedId -1, which falls to the default branch and changes
            // nothing.
            case R.id.rbInterlineSmall:
                interlineHeight = interlineValues[0];
                changedSettings.put("\u041c\u0435\u0436\u0441\u0442\u0440\u043e\u0447\u043d\u044b\u0435 \u0438\u043d\u0442\u0435\u0440\u0432\u0430\u043b\u044b",
                        "\u041c\u0430\u043b\u044b\u0435");
                break;
            case R.id.rbInterlineMedium:
                interlineHeight = interlineValues[1];
                changedSettings.put("\u041c\u0435\u0436\u0441\u0442\u0440\u043e\u0447\u043d\u044b\u0435 \u0438\u043d\u0442\u0435\u0440\u0432\u0430\u043b\u044b",
                        "\u0421\u0440\u0435\u0434\u043d\u0438\u0435");
                break;
            case R.id.rbInterlineLarge:
                interlineHeight = interlineValues[2];
                changedSettings.put("\u041c\u0435\u0436\u0441\u0442\u0440\u043e\u0447\u043d\u044b\u0435 \u0438\u043d\u0442\u0435\u0440\u0432\u0430\u043b\u044b",
                        "\u0411\u043e\u043b\u044c\u0448\u0438\u0435");
                break;
            default:
                // Any id other than the three buttons leaves the engine and the saved value
                // untouched.
                return;
        }

        bookManager.getReaderEngineManager().setExtraInterlineHeight(interlineHeight);
        userSettings.saveExtraInterlineHeight(interlineHeight);

        // Notify the reader about change of settings in order for the user to see the
        // consequences of these changes
        notifyReaderSettingsChanged();
    }

    private void applyColorTheme(RadioGroup group, int checkedId) {
        if (isInitializing) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The index indicates which value to read from arrays of possible values. Use the
        // same index in all of these arrays (text colors, background colors, etc.)
        int themeIdx;
        switch (checkedId) {
            case R.id.rbThemeLight:
                themeIdx = 0;
                changedSettings.put("\u0426\u0432\u0435\u0442 \u0431\u044d\u043a\u0433\u0440\u0430\u0443\u043d\u0434\u0430",
                        "\u0411\u0435\u043b\u044b\u0439");
                break;
            case R.id.rbThemeBook:
                themeIdx = 1;
                changedSettings.put("\u0426\u0432\u0435\u0442 \u0431\u044d\u043a\u0433\u0440\u0430\u0443\u043d\u0434\u0430",
                        "\u0421\u0435\u043f\u0438\u044f");
                break;
            case R.id.rbThemeDark:
                themeIdx = 2;
                changedSettings.put("\u0426\u0432\u0435\u0442 \u0431\u044d\u043a\u0433\u0440\u0430\u0443\u043d\u0434\u0430",
                        "\u0422\u0435\u043c\u043d\u044b\u0439");
                break;
            case R.id.rbThemeBlack:
                themeIdx = 3;
                changedSettings.put("\u0426\u0432\u0435\u0442 \u0431\u044d\u043a\u0433\u0440\u0430\u0443\u043d\u0434\u0430",
                        "\u0427\u0435\u0440\u043d\u044b\u0439");
                break;
            default:
                return;
        }

        int textColor = textColors[themeIdx];
        int backgroundColor = backgroundColors[themeIdx];
        int curSelectionMarkerColor = selectionMarkerColors[themeIdx];
        int curQuoteHighlightColor = quoteHighlightColors[themeIdx];

        // Apply to reader
        bookManager.getReaderEngineManager().setColors(textColor, backgroundColor,
                curSelectionMarkerColor, curQuoteHighlightColor);
        // Save for further opening
        userSettings.saveBackgroundColor(backgroundColor);
        userSettings.saveTextColor(textColor);
        userSettings.saveSelectionMarkerColor(curSelectionMarkerColor);
        userSettings.saveQuoteBackgroundColor(curQuoteHighlightColor);
        // Apply to image viewer
        if (themeIdx < imageViewerBackgroundColors.length) {
            userSettings.saveImageViewerBackgroundColor(imageViewerBackgroundColors[themeIdx]);
        }

        ((IReaderInterface) activity).onColorThemeChanged();
    }

    private void applyPageMargin(RadioGroup group, int checkedId) {
        if (isInitializing) {
            return;
        }

        // The discrete value is what gets saved. The pixel margin is recomputed for the screen
        // orientation each time it is applied.
        int rightMargin;
        switch (checkedId) {
            case R.id.rbPageMarginsSmall:
                rightMargin = pageMarginValues[0];
                changedSettings.put("\u041f\u043e\u043b\u044f", "\u041c\u0430\u043b\u044b\u0435");
                break;
            case R.id.rbPageMarginsMedium:
                rightMargin = pageMarginValues[1];
                changedSettings.put("\u041f\u043e\u043b\u044f", "\u0421\u0440\u0435\u0434\u043d\u0438\u0435");
                break;
            case R.id.rbPageMarginsLarge:
                rightMargin = pageMarginValues[2];
                changedSettings.put("\u041f\u043e\u043b\u044f", "\u0411\u043e\u043b\u044c\u0448\u0438\u0435");
                break;
            default:
                return;
        }

        FragmentActivity activity = getActivity();
        // Without an activity the margin is neither applied nor saved, but listeners are still
        // notified.
        if (activity != null) {
            // Calculate real margins in accordance with current screen orientation
            int curHorizontalMarginPx =
                    pageMarginCalculator.getPageHorizontalMarginForCurrentScreenOrientation(
                            activity, rightMargin);
            // Apply new values to renderer
            bookManager.getReaderEngineManager().setPageMarginHorizontal(curHorizontalMarginPx);
            // Save new page margins for further opening
            userSettings.savePageMargin(rightMargin);
        }

        // Notify the reader about change of settings in order for the user to see the
        // consequences of these changes
        notifyReaderSettingsChanged();
    }

}
