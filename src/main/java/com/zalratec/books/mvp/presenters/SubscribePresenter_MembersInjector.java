/*
 * Fills the four dependency fields of a SubscribePresenter from Dagger providers. The constructor
 * or create stores one Provider per dependency. injectMembers then asks each provider once per
 * call, in a fixed order: API helper, profile manager, read-stats collector, subscriber holder. It
 * hands each result to a static setter that writes the matching field, and each setter can also be
 * called alone to set one field.
 */
package com.zalratec.books.mvp.presenters;

import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.data.ProfileManager;
import com.zalratec.books.data.ReadStatsServerCollector;
import com.zalratec.books.subscribe.ServiceSubscriberHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubscribePresenter_MembersInjector
    implements MembersInjector<SubscribePresenter> {
  private final Provider<IApiHelper> apiHelperProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<ReadStatsServerCollector> readStatsCollectorProvider;

  private final Provider<ServiceSubscriberHolder> subscriberHolderProvider;

  public SubscribePresenter_MembersInjector(
      Provider<IApiHelper> apiHelperProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<ReadStatsServerCollector> readStatsCollectorProvider,
      Provider<ServiceSubscriberHolder> subscriberHolderProvider) {
    this.apiHelperProvider = apiHelperProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.readStatsCollectorProvider = readStatsCollectorProvider;
    this.subscriberHolderProvider = subscriberHolderProvider;
  }

  /**
   * Takes the same four providers in the same order as the constructor; because all four types
   * differ, passing them in the wrong order fails to compile.
   */
  public static MembersInjector<SubscribePresenter> create(
      Provider<IApiHelper> apiHelperProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<ReadStatsServerCollector> readStatsCollectorProvider,
      Provider<ServiceSubscriberHolder> subscriberHolderProvider) {
    return new SubscribePresenter_MembersInjector(
        apiHelperProvider,
        profileManagerProvider,
        readStatsCollectorProvider,
        subscriberHolderProvider);
  }

  /**
   * Every call gets values from the providers again, so whether two presenters share an instance
   * depends on each provider's scope, not on this class.
   */
  @Override
  public final void injectMembers(SubscribePresenter instance) {
    injectApiHelper(instance, apiHelperProvider.get());
    injectProfileManager(instance, profileManagerProvider.get());
    injectReadStatsCollector(instance, readStatsCollectorProvider.get());
    injectSubscriberHolder(instance, subscriberHolderProvider.get());
  }

  /**
   * Assigns the field directly from another class, so SubscribePresenter must keep apiHelper
   * non-private and in this package; a null argument is stored as is.
   */
  public static void injectApiHelper(SubscribePresenter instance, IApiHelper apiHelper) {
    instance.apiHelper = apiHelper;
  }

  public static void injectProfileManager(
      SubscribePresenter instance, ProfileManager profileManager) {
    instance.profileManager = profileManager;
  }

  public static void injectReadStatsCollector(
      SubscribePresenter instance, ReadStatsServerCollector readStatsCollector) {
    instance.readStatsCollector = readStatsCollector;
  }

  /**
   * Writes to serviceSubscriberHolder, a name that differs from this method's, so renaming the
   * presenter field means changing this line.
   */
  public static void injectSubscriberHolder(
      SubscribePresenter instance, ServiceSubscriberHolder subscriberHolder) {
    instance.serviceSubscriberHolder = subscriberHolder;
  }
}
