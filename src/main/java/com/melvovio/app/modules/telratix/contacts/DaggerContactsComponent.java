/*
 * Wires a contacts presenter and a fragment helper from six modules supplied through a builder.
 * Build validates the modules and supplies a default only for the contacts module. Initialize then
 * links caching providers: user API, realm handler and database feed the user service, and that
 * service plus the RxPermissions provider feed the presenter. Each provider is wrapped with
 * DoubleCheck, so one component creates each object at most once and presenter and fragmentUtil
 * return the same instances on repeated calls. A second component built separately gets its own
 * set.
 */
package com.melvovio.app.modules.telratix.contacts;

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

public final class DaggerContactsComponent implements ContactsComponent {
  private Provider<TcDbService> provideTcDbServiceProvider;

  private Provider<RealmHandler> provideRealmHandlerProvider;

  private Provider<UserApiService> provideUserApiServiceProvider;

  private Provider<UserService> provideUserServiceProvider;

  private Provider<RxPermissions> provideRxPermissionsProvider;

  private Provider<ContactsPresenter> provideContactsPresenterProvider;

  private Provider<FragmentUtil> provideFragmentUtilProvider;

  /**
   * Only reachable from Builder.build, which has already filled or rejected every module field, so
   * initialize can read them directly.
   */
  private DaggerContactsComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // These leaf providers must be assigned before the user service provider, whose factory
    // receives these field values at creation; assigning them later would hand it null.
    this.provideUserApiServiceProvider =
        DoubleCheck.provider(
            UserServiceModule_ProvideUserApiServiceFactory.create(builder.userServiceModule));

    this.provideRealmHandlerProvider =
        DoubleCheck.provider(
            RealmHandlerModule_ProvideRealmHandlerFactory.create(builder.realmHandlerModule));

    this.provideTcDbServiceProvider =
        DoubleCheck.provider(
            TcDbServiceModule_ProvideTcDbServiceFactory.create(builder.tcDbServiceModule));

    // One UserServiceModule serves both the API service and the user service, and the user service
    // is built from the cached API, realm and database objects.
    this.provideUserServiceProvider =
        DoubleCheck.provider(
            UserServiceModule_ProvideUserServiceFactory.create(
                builder.userServiceModule,
                provideUserApiServiceProvider,
                provideRealmHandlerProvider,
                provideTcDbServiceProvider));

    // RxPermissions does not depend on the user service chain, but it must be assigned before the
    // presenter provider that receives it.
    this.provideRxPermissionsProvider =
        DoubleCheck.provider(
            RxPermissionsModule_ProvideRxPermissionsFactory.create(builder.rxPermissionsModule));

    // The presenter receives both the cached user service and the cached RxPermissions, so
    // everything built from this component shares one instance of each.
    this.provideContactsPresenterProvider =
        DoubleCheck.provider(
            ContactsModule_ProvideContactsPresenterFactory.create(
                builder.contactsModule, provideUserServiceProvider, provideRxPermissionsProvider));

    this.provideFragmentUtilProvider =
        DoubleCheck.provider(
            FragmentUtilModule_ProvideFragmentUtilFactory.create(builder.fragmentUtilModule));
  }

  @Override
  public ContactsPresenter presenter() {
    return provideContactsPresenterProvider.get();
  }

  @Override
  public FragmentUtil fragmentUtil() {
    return provideFragmentUtilProvider.get();
  }
  /**
   * Collects modules through chained setters; a repeated setter call keeps the last value, and
   * each setter throws NullPointerException on null.
   */
  public static final class Builder {
    private ContactsModule contactsModule;

    private UserServiceModule userServiceModule;

    private RealmHandlerModule realmHandlerModule;

    private RxPermissionsModule rxPermissionsModule;

    private FragmentUtilModule fragmentUtilModule;

    private TcDbServiceModule tcDbServiceModule;

    private Builder() {}

    /**
     * Every module except the contacts module is mandatory; the first missing one, in the order
     * checked below, is named in an IllegalStateException.
     */
    public ContactsComponent build() {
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
      // ContactsModule is the only module the builder can create itself, through its no-argument
      // constructor, so callers may skip its setter.
      if (contactsModule == null) {
        this.contactsModule = new ContactsModule();
      }
      if (fragmentUtilModule == null) {
        throw new IllegalStateException(
            FragmentUtilModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerContactsComponent(this);
    }

    /**
     * Passing null throws NullPointerException rather than falling back to the default; the
     * default applies only when this setter is never called.
     */
    public Builder contactsModule(ContactsModule contactsModule) {
      this.contactsModule = Preconditions.checkNotNull(contactsModule);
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

    public Builder rxPermissionsModule(RxPermissionsModule rxPermissionsModule) {
      this.rxPermissionsModule = Preconditions.checkNotNull(rxPermissionsModule);
      return this;
    }

    public Builder fragmentUtilModule(FragmentUtilModule fragmentUtilModule) {
      this.fragmentUtilModule = Preconditions.checkNotNull(fragmentUtilModule);
      return this;
    }

    public Builder tcDbServiceModule(TcDbServiceModule tcDbServiceModule) {
      this.tcDbServiceModule = Preconditions.checkNotNull(tcDbServiceModule);
      return this;
    }
  }
}
