/*
 * Builds the contact profile screen's object graph from six module instances: the nested Builder
 * collects them, build() refuses to continue while any is missing, and the private constructor
 * runs initialize() to turn each module's factory into a caching provider. The providers are
 * chained, so the user service is made from the user API service, Realm handler and database
 * service providers, and the presenter from the user service and RxPermissions providers.
 * presenter() and fragmentUtil() read the final providers, so one component hands out the same
 * instances on every call.
 */
package com.melvovio.app.modules.telratix.contactprofile;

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

public final class DaggerContactProfileComponent implements ContactProfileComponent {
  private Provider<UserApiService> provideUserApiServiceProvider;

  private Provider<RealmHandler> provideRealmHandlerProvider;

  private Provider<TcDbService> provideTcDbServiceProvider;

  private Provider<UserService> provideUserServiceProvider;

  private Provider<RxPermissions> provideRxPermissionsProvider;

  /**
   * Depends on the user service and RxPermissions providers, so the first read may create those
   * first.
   */
  private Provider<ContactProfilePresenter> provideContactProfilePresenterProvider;

  private Provider<FragmentUtil> provideFragmentUtilProvider;

  /**
   * Only reached from Builder.build(), which has already checked every module for null; the assert
   * only fires when the JVM runs with assertions enabled.
   */
  private DaggerContactProfileComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The assignment order matters: later providers are built from fields set earlier, and a field
   * read before its assignment is still null, so moving the user service or presenter step up
   * would hand null providers to their factories.
   */
  private void initialize(final Builder builder) {

    // DoubleCheck.provider wraps the factory so the first get() calls the module and later calls
    // return that same object; nothing is created here until something asks for it.
    this.provideUserApiServiceProvider =
        DoubleCheck.provider(
            UserServiceModule_ProvideUserApiServiceFactory.create(builder.userServiceModule));

    this.provideRealmHandlerProvider =
        DoubleCheck.provider(
            RealmHandlerModule_ProvideRealmHandlerFactory.create(builder.realmHandlerModule));

    this.provideTcDbServiceProvider =
        DoubleCheck.provider(
            TcDbServiceModule_ProvideTcDbServiceFactory.create(builder.tcDbServiceModule));

    // The same UserServiceModule instance feeds this step and the API service step; for example,
    // the first presenter() call reaches this provider, which in turn creates the API service,
    // Realm handler and database service once each.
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

    this.provideContactProfilePresenterProvider =
        DoubleCheck.provider(
            ContactProfileModule_ProvideContactProfilePresenterFactory.create(
                builder.contactProfileModule,
                provideUserServiceProvider,
                provideRxPermissionsProvider));

    // Independent of every other provider here, so the fragment util is only created on the first
    // fragmentUtil() call.
    this.provideFragmentUtilProvider =
        DoubleCheck.provider(
            FragmentUtilModule_ProvideFragmentUtilFactory.create(builder.fragmentUtilModule));
  }

  @Override
  public ContactProfilePresenter presenter() {
    // Repeated calls return the cached presenter rather than a new one.
    return provideContactProfilePresenterProvider.get();
  }

  @Override
  public FragmentUtil fragmentUtil() {
    return provideFragmentUtilProvider.get();
  }

  public static final class Builder {
    private ContactProfileModule contactProfileModule;

    private FragmentUtilModule fragmentUtilModule;

    private UserServiceModule userServiceModule;

    private RealmHandlerModule realmHandlerModule;

    private TcDbServiceModule tcDbServiceModule;

    private RxPermissionsModule rxPermissionsModule;

    private Builder() {}

    /**
     * Checks run in a fixed order and only the first missing module is reported, so a builder with
     * nothing set fails naming UserServiceModule. Each successful call makes a new component with
     * its own providers, though the module objects themselves are shared between them.
     */
    public ContactProfileComponent build() {
      if (userServiceModule == null) {
        throw new IllegalStateException(
            UserServiceModule.class.getCanonicalName() + " must be set");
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
      if (contactProfileModule == null) {
        throw new IllegalStateException(
            ContactProfileModule.class.getCanonicalName() + " must be set");
      }
      if (fragmentUtilModule == null) {
        throw new IllegalStateException(
            FragmentUtilModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerContactProfileComponent(this);
    }

    /**
     * Every setter rejects null at once through checkNotNull instead of leaving it for build(),
     * and a second call replaces the module set earlier.
     */
    public Builder contactProfileModule(ContactProfileModule contactProfileModule) {
      this.contactProfileModule = Preconditions.checkNotNull(contactProfileModule);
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
