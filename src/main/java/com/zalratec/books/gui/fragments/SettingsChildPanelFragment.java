package com.zalratec.books.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.zalratec.books.App;
import com.zalratec.books.data.UserSettings;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.gui.activities.IReaderInterface;
import com.zalratec.books.utils.StatisticsHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for child fragments that control changeable settings.
 * It provides ability to remember changed settings names and their values
 * and log them later.
 */
public abstract class SettingsChildPanelFragment extends Fragment implements ISettingsChildFragment {

   protected BookManager bookManager;

   protected UserSettings userSettings;

   /**
    * Initial values of changed settings
    */
   protected final HashMap<String, String> initialSettings = new HashMap<>();

   /**
    * Settings that were changed and values after change
    */

   protected final HashMap<String, String> changedSettings = new HashMap<>();

   protected String TAG = SettingsChildPanelFragment.class.getSimpleName();

   /**
    * Throws unless the host activity implements IReaderInterface and the application is App.
    * userSettings and bookManager stay null until this has run.
    */
   @Override public void onAttach(Context context) {
      super.onAttach(context);
      if (!(context instanceof IReaderInterface)) {
         throw new RuntimeException(context.toString()
               + " must implement IReaderInterface");
      }
      if (!(context.getApplicationContext() instanceof App)) {
         throw new RuntimeException(context.getApplicationContext() +
               " (application) must be instance of App");
      }

      userSettings = ((App) context.getApplicationContext()).getUserSettings();
      bookManager = ((App) context.getApplicationContext()).getBookManager();
   }

   /**
    * Both maps are saved so that recorded changes survive recreation. The keys must match the ones
    * read in onViewStateRestored.
    */
   @Override public void onSaveInstanceState(@NonNull Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putSerializable("changed_settings", changedSettings);
      outState.putSerializable("initial_settings", initialSettings);
   }

   /**
    * This runs after the view is built. A saved map replaces any entries a subclass added to these
    * maps while creating its views.
    */
   @Override public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
      super.onViewStateRestored(savedInstanceState);
      if (savedInstanceState != null) {
         restoreSettings(initialSettings, savedInstanceState, "initial_settings");
         new StringBuilder("(onViewStateRestored) Initial settings: ").append(initialSettings.toString());
         restoreSettings(changedSettings, savedInstanceState, "changed_settings");
         new StringBuilder("(onViewStateRestored) Changed settings: ").append(changedSettings.toString());
      }
   }

   /**
    * The final field keeps its map object and only its contents are swapped. The target is left
    * untouched when the bundle holds no HashMap under the key.
    */
   private static void restoreSettings(@NonNull HashMap<String, String> settingsToRestore,
                                       @NonNull Bundle savedInstanceState,
                                       @NonNull String bundleKey) {
      Serializable savedSettings = savedInstanceState.getSerializable(bundleKey);
      if (savedSettings != null && savedSettings instanceof HashMap) {
         //noinspection unchecked
         HashMap<String, String> restoredSettings = (HashMap<String, String>) savedSettings;
         settingsToRestore.clear();
         settingsToRestore.putAll(restoredSettings);
      }
   }

   /**
    * Calculates which settings were changed since the last procedure call ({@link #logSettingsChanges}
    * or events "settings panel open" {@link #onSettingsPanelRevealed()},
    * "settings panel closed" {@link #onSettingsPanelClosed()}
    * and logs the changes via {@link StatisticsHelper}.
    */
   protected void logSettingsChanges() {
      // Example: initial {font=12, size=10}, changed {font=14, size=10, theme=null} logs only
      // font=14. A null new value is never logged. A setting with no initial value is logged
      // whenever its new value is non-null.
      HashMap<String, String> changedSettingsFiltered = new HashMap<>();
      for (Map.Entry<String, String> changedSettingEntry : changedSettings.entrySet()) {
         String settingName = changedSettingEntry.getKey();
         String initialValue = initialSettings.get(settingName);

         String settingValueAfterChange = changedSettingEntry.getValue();
         if (settingValueAfterChange != null && !settingValueAfterChange.equals(initialValue)) {
            changedSettingsFiltered.put(settingName, settingValueAfterChange);
            // Moving the baseline means the next call reports only changes made after this one.
            initialSettings.put(settingName, settingValueAfterChange);
         }
      }
      // Cleared even when nothing was logged, so each recorded change is considered only once.
      changedSettings.clear();

      // StatisticsHelper is called only when at least one value really differs from its baseline.
      if (changedSettingsFiltered.size() > 0) {
         StatisticsHelper statisticsHelper = new StatisticsHelper();
         statisticsHelper.logSettingsChanges(changedSettingsFiltered);
      }

      new StringBuilder("Changed settings: ").append(changedSettingsFiltered.toString());
   }

   /**
    * This method is triggered when user closes settings panel.<br>
    * Logs changed settings.
    */
   @Override public void onSettingsPanelClosed() {
      logSettingsChanges();
   }

   /**
    * This method is triggered when user opens settings panel
    */
   @Override public void onSettingsPanelRevealed() {
      new StringBuilder("Initial settings: ").append(initialSettings.toString());
   }
}
