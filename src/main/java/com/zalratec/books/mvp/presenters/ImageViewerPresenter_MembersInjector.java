/*
 * Sets the BookManager, UserSettings and StatisticsHelper fields of an ImageViewerPresenter from
 * Dagger providers. The providers are stored by the constructor or by create. injectMembers calls
 * get on each in that order and assigns the result through the static inject methods. Those
 * methods write the package-visible fields directly and can also be used one at a time.
 */
package com.zalratec.books.mvp.presenters;

import com.zalratec.books.data.UserSettings;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.utils.StatisticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageViewerPresenter_MembersInjector
    implements MembersInjector<ImageViewerPresenter> {
  /**
   * Each get may return a shared or a fresh instance, depending on how the provider is bound.
   */
  private final Provider<BookManager> bookManagerProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<StatisticsHelper> statisticsHelperProvider;

  public ImageViewerPresenter_MembersInjector(
      Provider<BookManager> bookManagerProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<StatisticsHelper> statisticsHelperProvider) {
    this.bookManagerProvider = bookManagerProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.statisticsHelperProvider = statisticsHelperProvider;
  }

  public static MembersInjector<ImageViewerPresenter> create(
      Provider<BookManager> bookManagerProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<StatisticsHelper> statisticsHelperProvider) {
    return new ImageViewerPresenter_MembersInjector(
        bookManagerProvider, userSettingsProvider, statisticsHelperProvider);
  }

  @Override
  public final void injectMembers(ImageViewerPresenter instance) {
    // If a later provider throws, the fields already set stay in place.
    injectBookManager(instance, bookManagerProvider.get());
    injectUserSettings(instance, userSettingsProvider.get());
    injectStatisticsHelper(instance, statisticsHelperProvider.get());
  }

  /**
   * There is no null check: whatever is passed replaces the current field value.
   */
  public static void injectBookManager(ImageViewerPresenter instance, BookManager bookManager) {
    instance.bookManager = bookManager;
  }

  public static void injectUserSettings(ImageViewerPresenter instance, UserSettings userSettings) {
    instance.userSettings = userSettings;
  }

  public static void injectStatisticsHelper(
      ImageViewerPresenter instance, StatisticsHelper statisticsHelper) {
    instance.statisticsHelper = statisticsHelper;
  }
}
