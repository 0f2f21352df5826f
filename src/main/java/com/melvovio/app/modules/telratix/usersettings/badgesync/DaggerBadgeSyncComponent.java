/*
 * Builds a badge sync presenter and a fragment helper from six modules that the caller supplies.
 * The nested builder collects the modules, and build() checks that all six are set before the
 * constructor wires the providers in initialize. The presenter needs a user service and an
 * RxPermissions instance. The user service in turn needs an API service, a Realm handler and a
 * database service, while the fragment helper needs nothing else. Each object is created on first
 * request and then reused for the life of this component.
 */
package com.melvovio.app.modules.telratix.usersettings.badgesync;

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

public final class DaggerBadgeSyncComponent implements BadgeSyncComponent {
  /**
   * Each provider field is assigned once in initialize and wraps its factory in DoubleCheck. The
   * first get() creates the object, and later calls return that same instance.
   */
  private Provider<BadgeSyncPresenter> provideBadgeSyncPresenterProvider;
  private Provider<FragmentUtil> provideFragmentUtilProvider;
  private Provider<UserApiService> provideUserApiServiceProvider;
  private Provider<RealmHandler> provideRealmHandlerProvider;
  private Provider<TcDbService> provideTcDbServiceProvider;
  private Provider<UserService> provideUserServiceProvider;
  private Provider<RxPermissions> provideRxPermissionsProvider;

  private DaggerBadgeSyncComponent(Builder builder) {
    // This check runs only when the JVM has assertions enabled; build() has already refused a
    // builder that lacks any module.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here, because every provider passed as an argument must already be assigned or
   * the factory would receive null. So the user service step follows the API, Realm and database
   * steps, and the presenter step follows the user service and permissions steps.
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

    // The same userServiceModule feeds both this factory and the API service factory. The three
    // dependency providers are passed without being resolved, so those objects are created only
    // when the user service is first requested.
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

    this.provideBadgeSyncPresenterProvider =
        DoubleCheck.provider(
            BadgeSyncModule_ProvideBadgeSyncPresenterFactory.create(
                builder.badgeSyncModule, provideUserServiceProvider, provideRxPermissionsProvider));

    this.provideFragmentUtilProvider =
        DoubleCheck.provider(
            FragmentUtilModule_ProvideFragmentUtilFactory.create(builder.fragmentUtilModule));
  }

  @Override
  public BadgeSyncPresenter presenter() {
    // Returns the cached presenter, so repeated calls on one component give the same object. A
    // separately built component gives a different one.
    return provideBadgeSyncPresenterProvider.get();
  }

  @Override
  public FragmentUtil fragmentUtil() {
    return provideFragmentUtilProvider.get();
  }

  public static final class Builder {
    private BadgeSyncModule badgeSyncModule;
    private FragmentUtilModule fragmentUtilModule;
    private UserServiceModule userServiceModule;
    private RealmHandlerModule realmHandlerModule;
    private TcDbServiceModule tcDbServiceModule;
    private RxPermissionsModule rxPermissionsModule;

    private Builder() {
    }

    /**
     * Unlike the interests and status builders, this one has no default module, so all six must be
     * set or it throws IllegalStateException. The checks run in a fixed order starting with the
     * user service module, so when several modules are missing only the first is named.
     */
    public BadgeSyncComponent build() {
      if (userServiceModule == null) {
        throw new IllegalStateException(UserServiceModule.class.getCanonicalName() + " must be set");
      }
      if (realmHandlerModule == null) {
        throw new IllegalStateException(
            RealmHandlerModule.class.getCanonicalName() + " must be set");
      }
      if (tcDbServiceModule == null) {
        throw new IllegalStateException(
            TcDbServiceModule.class.getCanonicalName() + " must be set");
      }
      if (rxPermissionsModule == null) {
        throw new IllegalStateException(
            RxPermissionsModule.class.getCanonicalName() + " must be set");
      }
      if (badgeSyncModule == null) {
        throw new IllegalStateException(BadgeSyncModule.class.getCanonicalName() + " must be set");
      }
      if (fragmentUtilModule == null) {
        throw new IllegalStateException(
            FragmentUtilModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerBadgeSyncComponent(this);
    }

    /**
     * Each setter rejects null at once through checkNotNull, which throws NullPointerException, so
     * a null never reaches build(). Calling a setter twice keeps the last module, and each setter
     * returns this for chaining.
     */
    public Builder badgeSyncModule(BadgeSyncModule badgeSyncModule) {
      this.badgeSyncModule = Preconditions.checkNotNull(badgeSyncModule);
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
