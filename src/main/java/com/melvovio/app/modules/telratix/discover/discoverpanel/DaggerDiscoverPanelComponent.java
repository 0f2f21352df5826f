/*
 * Builds the object graph for the discover panel: the Builder collects six module instances,
 * build() rejects any that is missing, and the constructor wires one caching provider per
 * dependency. The presenter is made from a UserService and RxPermissions, and the UserService in
 * turn from a UserApiService, a RealmHandler and a TcDbService, so the first presenter() call
 * creates that whole chain. FragmentUtil stands apart from the chain and is built only by
 * fragmentUtil(). Each provider keeps the first object it yields, so one component instance hands
 * out one object of each type.
 */
package com.melvovio.app.modules.telratix.discover.discoverpanel;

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

public final class DaggerDiscoverPanelComponent implements DiscoverPanelComponent {
  private Provider<UserApiService> provideUserApiServiceProvider;

  private Provider<RealmHandler> provideRealmHandlerProvider;

  private Provider<TcDbService> provideTcDbServiceProvider;

  private Provider<UserService> provideUserServiceProvider;

  private Provider<RxPermissions> provideRxPermissionsProvider;

  private Provider<DiscoverPanelPresenter> provideDiscoverPanelPresenterProvider;

  private Provider<FragmentUtil> provideFragmentUtilProvider;

  /**
   * The assert runs only when the JVM has assertions enabled; build() is the only caller of this
   * private constructor, so builder is never null here.
   */
  private DaggerDiscoverPanelComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: a factory keeps the provider references passed to create(), so each
   * provider must be assigned before any provider that depends on it, or the dependent factory
   * would hold null. UserService therefore follows its three inputs, and the presenter follows
   * UserService and RxPermissions.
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

    // The same userServiceModule supplies both the UserApiService and the UserService, and the
    // UserService factory receives the cached UserApiService, RealmHandler and TcDbService
    // providers rather than fresh factories, so it shares those single instances.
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

    this.provideDiscoverPanelPresenterProvider =
        DoubleCheck.provider(
            DiscoverPanelModule_ProvideDiscoverPanelPresenterFactory.create(
                builder.discoverPanelModule,
                provideUserServiceProvider,
                provideRxPermissionsProvider));

    this.provideFragmentUtilProvider =
        DoubleCheck.provider(
            FragmentUtilModule_ProvideFragmentUtilFactory.create(builder.fragmentUtilModule));
  }

  /**
   * Returns the same presenter on every call for this component; a second component built from a
   * builder makes its own presenter and its own UserService.
   */
  @Override
  public DiscoverPanelPresenter presenter() {
    return provideDiscoverPanelPresenterProvider.get();
  }

  @Override
  public FragmentUtil fragmentUtil() {
    return provideFragmentUtilProvider.get();
  }

  /**
   * Each setter rejects null at once with a NullPointerException and returns the builder for
   * chaining; calling one twice keeps the last module, and build() then checks that all six were
   * set.
   */
  public static final class Builder {
    private DiscoverPanelModule discoverPanelModule;

    private FragmentUtilModule fragmentUtilModule;

    private UserServiceModule userServiceModule;

    private RealmHandlerModule realmHandlerModule;

    private TcDbServiceModule tcDbServiceModule;

    private RxPermissionsModule rxPermissionsModule;

    private Builder() {}

    /**
     * Checks run in a fixed order, so with several modules missing only the first is named in the
     * IllegalStateException, e.g. UserServiceModule is reported before FragmentUtilModule. The
     * builder can be reused, and each build() makes a new component from the modules it holds at
     * that moment.
     */
    public DiscoverPanelComponent build() {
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
      if (discoverPanelModule == null) {
        throw new IllegalStateException(
            DiscoverPanelModule.class.getCanonicalName() + " must be set");
      }
      if (fragmentUtilModule == null) {
        throw new IllegalStateException(FragmentUtilModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerDiscoverPanelComponent(this);
    }

    public Builder discoverPanelModule(DiscoverPanelModule discoverPanelModule) {
      this.discoverPanelModule = Preconditions.checkNotNull(discoverPanelModule);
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
