/*
 * Assembles the discovered-profiles presenter and a FragmentUtil and exposes them through
 * DiscoveredProfilesComponent. Its wiring matches the discover component: a Builder gathers six
 * required modules, build() validates them, and initialize links module factories into providers
 * so the presenter gets a UserService (made from a UserApiService, a RealmHandler and a
 * TcDbService) and an RxPermissions. Each provider is wrapped in DoubleCheck, which creates its
 * object on the first get() and returns that same object afterwards. No object exists until
 * presenter() or fragmentUtil() is first called.
 */
package com.melvovio.app.modules.telratix.discover.discoveredprofiles;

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

public final class DaggerDiscoveredProfilesComponent implements DiscoveredProfilesComponent {
  private Provider<RealmHandler> provideRealmHandlerProvider;

  private Provider<TcDbService> provideTcDbServiceProvider;

  private Provider<RxPermissions> provideRxPermissionsProvider;

  private Provider<DiscoveredProfilesPresenter> provideDiscoveredProfilesPresenterProvider;

  private Provider<FragmentUtil> provideFragmentUtilProvider;

  private Provider<UserApiService> provideUserApiServiceProvider;

  private Provider<UserService> provideUserServiceProvider;

  /**
   * initialize reads the builder's module fields but the component keeps no reference to the
   * builder afterwards.
   */
  private DaggerDiscoveredProfilesComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Providers are assigned in dependency order: the three feeding the UserService come first, then
   * the UserService and RxPermissions providers that the presenter factory takes. A factory
   * created before its input field is set would capture null.
   */
  private void initialize(final Builder builder) {
    // userServiceModule is read twice, here and for the UserService binding, so one module
    // instance supplies both.
    this.provideUserApiServiceProvider =
        DoubleCheck.provider(UserServiceModule_ProvideUserApiServiceFactory.create(builder.userServiceModule));

    this.provideRealmHandlerProvider =
        DoubleCheck.provider(RealmHandlerModule_ProvideRealmHandlerFactory.create(builder.realmHandlerModule));

    this.provideTcDbServiceProvider =
        DoubleCheck.provider(TcDbServiceModule_ProvideTcDbServiceFactory.create(builder.tcDbServiceModule));

    // Being memoized, this UserService is created once per component, and the presenter holds the
    // same instance as any other user of this provider.
    this.provideUserServiceProvider =
        DoubleCheck.provider(
            UserServiceModule_ProvideUserServiceFactory.create(
                builder.userServiceModule,
                provideUserApiServiceProvider,
                provideRealmHandlerProvider,
                provideTcDbServiceProvider));

    this.provideRxPermissionsProvider =
        DoubleCheck.provider(RxPermissionsModule_ProvideRxPermissionsFactory.create(builder.rxPermissionsModule));

    // discoveredProfilesModule is only used here; the other modules reach the presenter through
    // the providers it receives.
    this.provideDiscoveredProfilesPresenterProvider =
        DoubleCheck.provider(
            DiscoveredProfilesModule_ProvideDiscoveredProfilesPresenterFactory.create(
                builder.discoveredProfilesModule,
                provideUserServiceProvider,
                provideRxPermissionsProvider));

    this.provideFragmentUtilProvider =
        DoubleCheck.provider(FragmentUtilModule_ProvideFragmentUtilFactory.create(builder.fragmentUtilModule));
  }

  @Override
  public DiscoveredProfilesPresenter presenter() {
    // Returns one cached presenter per component; the first call is the one that creates it.
    return provideDiscoveredProfilesPresenterProvider.get();
  }

  @Override
  public FragmentUtil fragmentUtil() {
    // Cached independently of the presenter, so calling this first does not create the presenter
    // or its services.
    return provideFragmentUtilProvider.get();
  }

  /**
   * Holds the modules until build(); setters return the builder so calls can be chained in any
   * order.
   */
  public static final class Builder {
    private DiscoveredProfilesModule discoveredProfilesModule;

    private FragmentUtilModule fragmentUtilModule;

    private UserServiceModule userServiceModule;

    private RealmHandlerModule realmHandlerModule;

    private TcDbServiceModule tcDbServiceModule;

    private RxPermissionsModule rxPermissionsModule;

    private Builder() {}

    /**
     * Each missing module raises IllegalStateException naming its class, and the checks stop at
     * the first one, e.g. if only fragmentUtilModule is absent, every earlier check passes and
     * that last check throws. A successful build leaves the builder usable for another,
     * independent component.
     */
    public DiscoveredProfilesComponent build() {
      if (userServiceModule == null) {
        throw new IllegalStateException(UserServiceModule.class.getCanonicalName() + " must be set");
      }
      if (realmHandlerModule == null) {
        throw new IllegalStateException(RealmHandlerModule.class.getCanonicalName() + " must be set");
      }
      if (tcDbServiceModule == null) {
        throw new IllegalStateException(TcDbServiceModule.class.getCanonicalName() + " must be set");
      }
      if (rxPermissionsModule == null) {
        throw new IllegalStateException(RxPermissionsModule.class.getCanonicalName() + " must be set");
      }
      if (discoveredProfilesModule == null) {
        throw new IllegalStateException(
            DiscoveredProfilesModule.class.getCanonicalName() + " must be set");
      }
      if (fragmentUtilModule == null) {
        throw new IllegalStateException(FragmentUtilModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerDiscoveredProfilesComponent(this);
    }

    /**
     * Passing null throws at once through checkNotNull, so build() only ever fails for modules
     * that were never set.
     */
    public Builder discoveredProfilesModule(DiscoveredProfilesModule discoveredProfilesModule) {
      this.discoveredProfilesModule = Preconditions.checkNotNull(discoveredProfilesModule);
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

    /**
     * A later call overwrites the module stored by an earlier one; the last value is what build()
     * uses.
     */
    public Builder rxPermissionsModule(RxPermissionsModule rxPermissionsModule) {
      this.rxPermissionsModule = Preconditions.checkNotNull(rxPermissionsModule);
      return this;
    }
  }
}
