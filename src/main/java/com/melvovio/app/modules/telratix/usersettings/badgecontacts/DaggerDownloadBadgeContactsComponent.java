/*
 * Assembles the dependencies of the badge-contacts download screen: six modules go into the
 * Builder, build() fails fast if any is absent, and the component then wires caching providers
 * from them. The presenter depends on a UserService and an RxPermissions instance, while the
 * UserService depends on a UserApiService, a RealmHandler and a TcDbService. FragmentUtil is
 * provided on its own. Since each provider holds the first object it produces, one component
 * instance returns the same presenter and FragmentUtil on every call.
 */
package com.melvovio.app.modules.telratix.usersettings.badgecontacts;

import com.telratix.loopdmodules.realm.RealmHandler;
import com.telratix.loopdmodules.realm.RealmHandlerModule;
import com.telratix.loopdmodules.realm.RealmHandlerModule_ProvideRealmHandlerFactory;
import com.telratix.loopdmodules.util.RxPermissionsModule;
import com.telratix.loopdmodules.util.RxPermissionsModule_ProvideRxPermissionsFactory;
import com.melvovio.app.modules.telratix.api.UserApiService;
import com.melvovio.app.modules.telratix.service.TcDbService;
import com.melvovio.app.modules.telratix.service.TcDbServiceModule;
import com.melvovio.app.modules.telratix.service.TcDbServiceModule_ProvideTcDbServiceFactory;
import com.melvovio.app.modules.telratix.service.UserService;
import com.melvovio.app.modules.telratix.service.UserServiceModule;
import com.melvovio.app.modules.telratix.service.UserServiceModule_ProvideUserApiServiceFactory;
import com.melvovio.app.modules.telratix.service.UserServiceModule_ProvideUserServiceFactory;
import com.melvovio.app.modules.telratix.util.FragmentUtil;
import com.melvovio.app.modules.telratix.util.FragmentUtilModule;
import com.melvovio.app.modules.telratix.util.FragmentUtilModule_ProvideFragmentUtilFactory;
import com.tbruyelle.rxpermissions.RxPermissions;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerDownloadBadgeContactsComponent implements DownloadBadgeContactsComponent {
  private Provider<UserApiService> provideUserApiServiceProvider;

  private Provider<RealmHandler> provideRealmHandlerProvider;

  private Provider<TcDbService> provideTcDbServiceProvider;

  private Provider<UserService> provideUserServiceProvider;

  private Provider<RxPermissions> provideRxPermissionsProvider;

  private Provider<DownloadBadgeContactsPresenter> provideDownloadBadgeContactsPresenterProvider;

  private Provider<FragmentUtil> provideFragmentUtilProvider;

  /**
   * Only build() calls this constructor, after its checks pass; the assert is skipped unless
   * assertions are enabled.
   */
  private DaggerDownloadBadgeContactsComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order follows the dependencies: each factory keeps the provider references it is
   * given at create() time, so UserService must come after its three inputs and the presenter
   * after UserService and RxPermissions, else they would capture null.
   */
  private void initialize(final Builder builder) {

    this.provideUserApiServiceProvider =
        DoubleCheck.provider(
            UserServiceModule_ProvideUserApiServiceFactory.create(builder.userServiceModule));

    this.provideRealmHandlerProvider =
        DoubleCheck.provider(
            RealmHandlerModule_ProvideRealmHandlerFactory.create(builder.realmHandlerModule));

    this.provideTcDbServiceProvider =
        DoubleCheck.provider(
            TcDbServiceModule_ProvideTcDbServiceFactory.create(builder.tcDbServiceModule));

    // Uses userServiceModule a second time, now with the cached input providers, so the
    // UserService gets the same UserApiService, RealmHandler and TcDbService objects each time
    // they are requested.
    this.provideUserServiceProvider =
        DoubleCheck.provider(
            UserServiceModule_ProvideUserServiceFactory.create(
                builder.userServiceModule,
                provideUserApiServiceProvider,
                provideRealmHandlerProvider,
                provideTcDbServiceProvider));

    this.provideRxPermissionsProvider =
        DoubleCheck.provider(
            RxPermissionsModule_ProvideRxPermissionsFactory.create(builder.rxPermissionsModule));

    // The presenter factory receives providers rather than built objects, and the presenter itself
    // is cached, so repeated presenter() calls reuse one UserService and RxPermissions.
    this.provideDownloadBadgeContactsPresenterProvider =
        DoubleCheck.provider(
            DownloadBadgeContactsModule_ProvideDownloadBadgeContactsPresenterFactory.create(
                builder.downloadBadgeContactsModule,
                provideUserServiceProvider,
                provideRxPermissionsProvider));

    this.provideFragmentUtilProvider =
        DoubleCheck.provider(
            FragmentUtilModule_ProvideFragmentUtilFactory.create(builder.fragmentUtilModule));
  }

  /**
   * Returns the one cached presenter for this component; building a second component gives a
   * separate presenter with its own UserService.
   */
  @Override
  public DownloadBadgeContactsPresenter presenter() {
    return provideDownloadBadgeContactsPresenterProvider.get();
  }

  @Override
  public FragmentUtil fragmentUtil() {
    return provideFragmentUtilProvider.get();
  }

  /**
   * Holds the modules until build(); setters reject null immediately with a NullPointerException
   * and return the builder for chaining, and a later call replaces an earlier module.
   */
  public static final class Builder {
    private UserServiceModule userServiceModule;

    private DownloadBadgeContactsModule downloadBadgeContactsModule;

    private RealmHandlerModule realmHandlerModule;

    private RxPermissionsModule rxPermissionsModule;

    private TcDbServiceModule tcDbServiceModule;

    private FragmentUtilModule fragmentUtilModule;

    private Builder() {}

    /**
     * The checks follow a fixed order that differs from the field order, so when several modules
     * are unset the message names the first in check order, e.g. RealmHandlerModule is reported
     * before DownloadBadgeContactsModule. Each call makes a new component from the modules held at
     * that moment.
     */
    public DownloadBadgeContactsComponent build() {
      if (userServiceModule == null) {
        throw new IllegalStateException(UserServiceModule.class.getCanonicalName() + " must be set");
      }
      if (realmHandlerModule == null) {
        throw new IllegalStateException(
            RealmHandlerModule.class.getCanonicalName() + " must be set");
      }
      if (tcDbServiceModule == null) {
        throw new IllegalStateException(TcDbServiceModule.class.getCanonicalName() + " must be set");
      }
      if (rxPermissionsModule == null) {
        throw new IllegalStateException(
            RxPermissionsModule.class.getCanonicalName() + " must be set");
      }
      if (downloadBadgeContactsModule == null) {
        throw new IllegalStateException(
            DownloadBadgeContactsModule.class.getCanonicalName() + " must be set");
      }
      if (fragmentUtilModule == null) {
        throw new IllegalStateException(FragmentUtilModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerDownloadBadgeContactsComponent(this);
    }

    public Builder downloadBadgeContactsModule(
        DownloadBadgeContactsModule downloadBadgeContactsModule) {
      this.downloadBadgeContactsModule = Preconditions.checkNotNull(downloadBadgeContactsModule);
      return this;
    }

    public Builder fragmentUtilModule(FragmentUtilModule fragmentUtilModule) {
      this.fragmentUtilModule = Preconditions.checkNotNull(fragmentUtilModule);
      return this;
    }

    public Builder userServiceModule(UserServiceModule userServiceModule) {
      this.userServiceModule = Preconditions.checkNotNull(userServiceModule);
      return this;
    }

    public Builder realmHandlerModule(RealmHandlerModule realmHandlerModule) {
      this.realmHandlerModule = Preconditions.checkNotNull(realmHandlerModule);
      return this;
    }

    public Builder tcDbServiceModule(TcDbServiceModule tcDbServiceModule) {
      this.tcDbServiceModule = Preconditions.checkNotNull(tcDbServiceModule);
      return this;
    }

    public Builder rxPermissionsModule(RxPermissionsModule rxPermissionsModule) {
      this.rxPermissionsModule = Preconditions.checkNotNull(rxPermissionsModule);
      return this;
    }
  }
}
