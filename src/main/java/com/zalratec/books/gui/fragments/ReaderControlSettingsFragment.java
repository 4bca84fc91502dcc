/*
 * Settings tab that loads the stored control settings into radio groups and check boxes, then
 * reacts to each change. onCreateView fills the controls with isInitializing set, records each
 * loaded value in initialSettings and only then attaches listeners. Each apply method maps its
 * control back to a value, saves it through userSettings, records it in changedSettings and calls
 * the reader activity's onReaderParametersChanged. The button id tables tie radio buttons to enum
 * ordinals, and userSettings, bookManager and both maps are inherited rather than declared here.
 */
package com.zalratec.books.gui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.zalratec.books.R;
import com.zalratec.books.data.book.ReaderEngineManager;
import com.zalratec.books.gui.activities.IReaderInterface;
import com.zalratec.books.gui.views.reader.PageMarginCalculator;
import com.zalratec.books.gui.views.reader.PageSwitchType;
import com.zalratec.books.gui.views.reader.ScreenRotateMode;

/**
 * Second tab of the reader settings: page switch type, screen rotation, page switching with the
 * volume keys, two columns and word wrap. Each change is saved and the reader is told to apply it.
 */
public class ReaderControlSettingsFragment extends SettingsChildPanelFragment {

    /** Radio button ids in the order of PageSwitchType's constants. */
    private static final int[] PAGE_SWITCH_TYPE_BUTTON_IDS = {
            R.id.rbPageSwitchNextPageAbove,
            R.id.rbPageSwitchNextPageBelow,
            R.id.rbPageSwitchMoveBothPages,
            R.id.rbPageSwitchVerticalScroll,
            R.id.rbPageSwitchNoAnimation
    };

    /** Radio button ids in the order of ScreenRotateMode's constants. */
    private static final int[] SCREEN_ROTATE_MODE_BUTTON_IDS = {
            R.id.rbScreenRotateAuto,
            R.id.rbScreenRotatePortrait,
            R.id.rbScreenRotateLandscape
    };

    /**
     * Kept for the fragment's lifetime and used only by applyWordWrap, to turn the saved margin
     * into a horizontal margin for the current orientation.
     */
    private final PageMarginCalculator pageMarginCalculator = new PageMarginCalculator();

    /** Set while the controls get their saved values, so the listeners neither apply nor save. */
    private boolean isInitializing;

    public ReaderControlSettingsFragment() {
        super();
        // TAG is assigned per instance, so each settings tab carries its own name in the field it
        // inherits.
        TAG = "ReaderControlSettingsFragment";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_reader_control_settings, container, false);

        final RadioGroup pageSwitchTypeGroup = view.findViewById(R.id.rgroupPageSwitchType);
        final RadioGroup screenRotateGroup = view.findViewById(R.id.rgroupScreenRotateMode);
        final CheckBox volumeButtonsCheckBox = view.findViewById(R.id.chkSwitchPageWithVolumeButtons);
        final CheckBox twoColumnsCheckBox = view.findViewById(R.id.chkTwoColumns);
        final CheckBox wordWrapCheckBox = view.findViewById(R.id.chkWordWrap);

        // The flag is cleared only after the listeners are attached, so neither the loads below
        // nor the attaching can trigger a save.
        isInitializing = true;

        final PageSwitchType pageSwitchType = userSettings.loadPageSwitchType();
        // The ordinal picks the button: the third PageSwitchType constant, ordinal 2, checks
        // rbPageSwitchMoveBothPages. The table needs an entry for every constant, or this index
        // fails.
        pageSwitchTypeGroup.check(PAGE_SWITCH_TYPE_BUTTON_IDS[pageSwitchType.ordinal()]);
        // The key is a fixed string shared with the matching changedSettings entry in
        // applyPageSwitchType, and the value is the enum name.
        initialSettings.put("\u041f\u0435\u0440\u0435\u043b\u0438\u0441\u0442\u044b\u0432\u0430\u043d\u0438\u0435",
                pageSwitchType.name());

        final ScreenRotateMode screenRotateMode = userSettings.loadScreenRotateMode();
        screenRotateGroup.check(SCREEN_ROTATE_MODE_BUTTON_IDS[screenRotateMode.ordinal()]);
        initialSettings.put("\u041f\u043e\u0432\u043e\u0440\u043e\u0442 \u044d\u043a\u0440\u0430\u043d\u0430",
                screenRotateMode.name());

        // Unset values read as the reader applies them: volume keys off, word wrap on, two
        // columns as the resources say.
        final Boolean switchPageWithVolumeButtons = userSettings.loadSwitchPageWithVolumeButtons();
        // A null load counts as unchecked; only a stored true checks the box.
        volumeButtonsCheckBox.setChecked(switchPageWithVolumeButtons != null && switchPageWithVolumeButtons);
        initialSettings.put("\u041a\u043d\u043e\u043f\u043a\u0438 \u0433\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u0438",
                String.valueOf(volumeButtonsCheckBox.isChecked()));

        final Boolean isWordWrap = userSettings.loadIsWordWrap();
        // Here null counts as checked, so only a stored false turns word wrap off.
        wordWrapCheckBox.setChecked(isWordWrap == null || isWordWrap);
        initialSettings.put("\u041f\u0435\u0440\u0435\u043d\u043e\u0441 \u0441\u043b\u043e\u0432",
                String.valueOf(wordWrapCheckBox.isChecked()));

        // The two columns choice is offered only where the app allows that mode at all.
        if (getResources().getBoolean(R.bool.allow_two_columns_mode)) {
            final Boolean isTwoColumns = userSettings.loadIsPageTwoColumn();
            // A stored choice wins; with none stored, the resource default decides.
            twoColumnsCheckBox.setChecked(isTwoColumns != null ? isTwoColumns
                    : getResources().getBoolean(R.bool.use_two_columns_mode_as_default));
            initialSettings.put("\u0414\u0432\u0435 \u043a\u043e\u043b\u043e\u043d\u043a\u0438",
                    String.valueOf(twoColumnsCheckBox.isChecked()));
        } else {
            // With the box hidden, no initial value is recorded for it, and the user cannot reach
            // the listener attached below.
            twoColumnsCheckBox.setVisibility(View.GONE);
        }

        pageSwitchTypeGroup.setOnCheckedChangeListener(this::applyPageSwitchType);
        screenRotateGroup.setOnCheckedChangeListener(this::applyScreenRotateMode);
        volumeButtonsCheckBox.setOnCheckedChangeListener((button, checked) -> applySwitchPageWithVolumeButtons(checked));
        twoColumnsCheckBox.setOnCheckedChangeListener((button, checked) -> applyTwoColumns(checked));
        wordWrapCheckBox.setOnCheckedChangeListener((button, checked) -> applyWordWrap(checked));

        isInitializing = false;

        return view;
    }

    private void applyPageSwitchType(RadioGroup group, int checkedId) {
        // A checkedId of -1, sent when the group is cleared, or any id missing from the table
        // gives index -1 and is ignored.
        final int index = indexOf(PAGE_SWITCH_TYPE_BUTTON_IDS, checkedId);
        if (isInitializing || index < 0) {
            return;
        }

        // Index and ordinal coincide because of the table's order: checking
        // rbPageSwitchVerticalScroll, position 3, saves the constant with ordinal 3.
        final PageSwitchType pageSwitchType = PageSwitchType.values()[index];
        userSettings.savePageSwitchType(pageSwitchType);
        changedSettings.put("\u041f\u0435\u0440\u0435\u043b\u0438\u0441\u0442\u044b\u0432\u0430\u043d\u0438\u0435",
                pageSwitchType.name());
        // The value is saved before the reader is told, so anything the reader loads from the
        // settings in response already sees it.
        notifyReaderSettingsChanged();
    }

    private void applyScreenRotateMode(RadioGroup group, int checkedId) {
        final int index = indexOf(SCREEN_ROTATE_MODE_BUTTON_IDS, checkedId);
        if (isInitializing || index < 0) {
            return;
        }

        final ScreenRotateMode screenRotateMode = ScreenRotateMode.values()[index];
        userSettings.saveScreenRotateMode(screenRotateMode);
        changedSettings.put("\u041f\u043e\u0432\u043e\u0440\u043e\u0442 \u044d\u043a\u0440\u0430\u043d\u0430",
                screenRotateMode.name());
        // The reader activity re-reads the rotation mode when told about changed parameters.
        notifyReaderSettingsChanged();
    }

    private void applySwitchPageWithVolumeButtons(boolean enabled) {
        if (isInitializing) {
            return;
        }

        userSettings.saveSwitchPageWithVolumeButtons(enabled);
        changedSettings.put("\u041a\u043d\u043e\u043f\u043a\u0438 \u0433\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u0438",
                String.valueOf(enabled));
        notifyReaderSettingsChanged();
    }

    private void applyTwoColumns(boolean enabled) {
        if (isInitializing) {
            return;
        }

        // Unlike the other options, two columns is also pushed straight to the engine, before it
        // is saved.
        bookManager.getReaderEngineManager().setTwoColumnsMode(enabled);
        userSettings.savePageTwoColumn(enabled);
        // Repeated changes overwrite the same key, so changedSettings keeps only the last value of
        // each setting.
        changedSettings.put("\u0414\u0432\u0435 \u043a\u043e\u043b\u043e\u043d\u043a\u0438",
                String.valueOf(enabled));
        notifyReaderSettingsChanged();
    }

    private void applyWordWrap(boolean enabled) {
        if (isInitializing) {
            return;
        }

        userSettings.saveIsWordWrap(enabled);
        changedSettings.put("\u041f\u0435\u0440\u0435\u043d\u043e\u0441 \u0441\u043b\u043e\u0432",
                String.valueOf(enabled));

        // Word wrap is part of the reading profile only, so the profile is prepared again from the
        // saved settings; the side margin is then set for the current orientation, as the reader
        // does when it opens.
        final FragmentActivity activity = getActivity();
        // Without an activity the profile and margin are not rebuilt, but the setting stays saved;
        // notifyReaderSettingsChanged checks for the activity again on its own.
        if (activity != null) {
            final ReaderEngineManager readerEngineManager = bookManager.getReaderEngineManager();
            userSettings.initReadingProfile(activity, readerEngineManager);
            readerEngineManager.setPageMarginHorizontal(pageMarginCalculator
                    .getPageHorizontalMarginForCurrentScreenOrientation(activity, userSettings.loadPageMargin()));
        }
        notifyReaderSettingsChanged();
    }

    private void notifyReaderSettingsChanged() {
        // Does nothing while the fragment has no activity, so a change made then is saved but not
        // applied.
        if (getActivity() != null) {
            ((IReaderInterface) getActivity()).onReaderParametersChanged();
        }
    }

    /**
     * Linear search over a short table. It returns the first position holding id, or -1 when none
     * does, which both radio handlers treat as no selection.
     */
    private static int indexOf(@NonNull int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }
}
