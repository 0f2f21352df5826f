/*
 * Assembles the discover presenter and a FragmentUtil and exposes them through DiscoverComponent.
 * A caller gets a Builder from builder(), supplies all six module instances and calls build(),
 * whose constructor runs initialize once to chain module factories into providers. The presenter
 * is fed a UserService, which is built from a UserApiService, a RealmHandler and a TcDbService,
 * plus an RxPermissions. Every provider is wrapped in DoubleCheck, so each object is made on its
 * first get() and then reused for the life of this component.
 */
package com.melvovio.app.modules.telratix.discover;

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

public final class DaggerDiscoverComponent implements DiscoverComponent {
  private Provider<RealmHandler> provideRealmHandlerProvider;

  private Provider<TcDbService> provideTcDbServiceProvider;

  private Provider<RxPermissions> provideRxPermissionsProvider;

  private Provider<DiscoverPresenter> provideDiscoverPresenterProvider;

  private Provider<FragmentUtil> provideFragmentUtilProvider;

  private Provider<UserApiService> provideUserApiServiceProvider;

  private Provider<UserService> provideUserServiceProvider;

  /**
   * The assert is checked only when the JVM runs with assertions on; build() is the only caller
   * and always passes itself.
   */
  private DaggerDiscoverComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each provider field is assigned before a later factory reads it, so the
   * UserService factory receives the three providers above it and the presenter factory receives
   * the UserService and RxPermissions providers. Moving an assignment below its use would hand
   * that factory a null provider.
   */
  private void initialize(final Builder builder) {
    // The same userServiceModule instance backs this binding and the UserService binding below.
    this.provideUserApiServiceProvider =
        DoubleCheck.provider(UserServiceModule_ProvideUserApiServiceFactory.create(builder.userServiceModule));

    this.provideRealmHandlerProvider =
        DoubleCheck.provider(RealmHandlerModule_ProvideRealmHandlerFactory.create(builder.realmHandlerModule));

    this.provideTcDbServiceProvider =
        DoubleCheck.provider(TcDbServiceModule_ProvideTcDbServiceFactory.create(builder.tcDbServiceModule));

    this.provideUserServiceProvider =
        DoubleCheck.provider(
            UserServiceModule_ProvideUserServiceFactory.create(
                builder.userServiceModule,
                provideUserApiServiceProvider,
                provideRealmHandlerProvider,
                provideTcDbServiceProvider));

    this.provideRxPermissionsProvider =
        DoubleCheck.provider(RxPermissionsModule_ProvideRxPermissionsFactory.create(builder.rxPermissionsModule));

    // Because the presenter is wired to the memoized UserService and RxPermissions providers, it
    // shares those instances with any other consumer in this component instead of getting fresh
    // ones.
    this.provideDiscoverPresenterProvider =
        DoubleCheck.provider(
            DiscoverModule_ProvideDiscoverPresenterFactory.create(
                builder.discoverModule, provideUserServiceProvider, provideRxPermissionsProvider));

    this.provideFragmentUtilProvider =
        DoubleCheck.provider(FragmentUtilModule_ProvideFragmentUtilFactory.create(builder.fragmentUtilModule));
  }

  @Override
  public DiscoverPresenter presenter() {
    // Every call on one component returns the same presenter; a component built separately holds
    // its own.
    return provideDiscoverPresenterProvider.get();
  }

  @Override
  public FragmentUtil fragmentUtil() {
    // FragmentUtil has no link to the other bindings, so requesting it never involves the
    // presenter chain.
    return provideFragmentUtilProvider.get();
  }

  /**
   * Collects the module instances; none has a default, so all six setters must be called before
   * build().
   */
  public static final class Builder {
    private DiscoverModule discoverModule;

    private FragmentUtilModule fragmentUtilModule;

    private UserServiceModule userServiceModule;

    private RealmHandlerModule realmHandlerModule;

    private TcDbServiceModule tcDbServiceModule;

    private RxPermissionsModule rxPermissionsModule;

    private Builder() {}

    /**
     * Modules are checked in a fixed order and only the first missing one is reported, e.g. with
     * realmHandlerModule and fragmentUtilModule both unset the message names RealmHandlerModule.
     * Calling build() again yields a second component with its own cached objects but the same
     * module instances.
     */
    public DiscoverComponent build() {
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
      if (discoverModule == null) {
        throw new IllegalStateException(DiscoverModule.class.getCanonicalName() + " must be set");
      }
      if (fragmentUtilModule == null) {
        throw new IllegalStateException(FragmentUtilModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerDiscoverComponent(this);
    }

    /**
     * Null is rejected here by checkNotNull, not later in build(); calling a setter again replaces
     * the module set earlier.
     */
    public Builder discoverModule(DiscoverModule discoverModule) {
      this.discoverModule = Preconditions.checkNotNull(discoverModule);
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
