/*
 * Wires the objects behind the contact requests screen. Builder collects module instances, build
 * checks the required ones, and the constructor runs initialize to chain providers.
 * UserApiService, RealmHandler and TcDbService feed UserService, which feeds the presenter, while
 * FragmentUtil stands alone. Every provider is wrapped in DoubleCheck, so one component instance
 * creates each object at most once and returns that same object on later calls. presenter and
 * fragmentUtil are the two entry points, and nothing is built until one of them is first called.
 */
package com.melvovio.app.modules.telratix.contacts.contactrequests;

import com.telratix.loopdmodules.realm.RealmHandler;
import com.telratix.loopdmodules.realm.RealmHandlerModule;
import com.telratix.loopdmodules.realm.RealmHandlerModule_ProvideRealmHandlerFactory;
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

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerContactRequestsComponent implements ContactRequestsComponent {
  private Provider<UserApiService> provideUserApiServiceProvider;

  private Provider<RealmHandler> provideRealmHandlerProvider;

  private Provider<TcDbService> provideTcDbServiceProvider;

  private Provider<UserService> provideUserServiceProvider;

  private Provider<ContactRequestsPresenter> provideContactRequestsPresenterProvider;

  private Provider<FragmentUtil> provideFragmentUtilProvider;

  private DaggerContactRequestsComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each provider field must be assigned before it is passed to a later factory,
   * because factories capture the reference at creation. Moving the UserService step above its
   * three inputs would hand it null providers. No object is created here; DoubleCheck defers every
   * creation to the first get.
   */
  private void initialize(final Builder builder) {

    // builder.userServiceModule is passed to two factories, so the API service and UserService
    // both come from the same module instance.
    this.provideUserApiServiceProvider =
        DoubleCheck.provider(
            UserServiceModule_ProvideUserApiServiceFactory.create(builder.userServiceModule));

    this.provideRealmHandlerProvider =
        DoubleCheck.provider(
            RealmHandlerModule_ProvideRealmHandlerFactory.create(builder.realmHandlerModule));

    this.provideTcDbServiceProvider =
        DoubleCheck.provider(
            TcDbServiceModule_ProvideTcDbServiceFactory.create(builder.tcDbServiceModule));

    // UserService receives providers rather than instances, so its three inputs are resolved only
    // when UserService itself is first requested.
    this.provideUserServiceProvider =
        DoubleCheck.provider(
            UserServiceModule_ProvideUserServiceFactory.create(
                builder.userServiceModule,
                provideUserApiServiceProvider,
                provideRealmHandlerProvider,
                provideTcDbServiceProvider));

    // Because UserService is also wrapped in DoubleCheck, the presenter and any other user of this
    // provider share one UserService per component.
    this.provideContactRequestsPresenterProvider =
        DoubleCheck.provider(
            ContactRequestsModule_ProvideContactRequestsPresenterFactory.create(
                builder.contactRequestsModule, provideUserServiceProvider));

    this.provideFragmentUtilProvider =
        DoubleCheck.provider(
            FragmentUtilModule_ProvideFragmentUtilFactory.create(builder.fragmentUtilModule));
  }

  /**
   * The first call builds the chain UserApiService, RealmHandler, TcDbService, UserService, then
   * the presenter. DoubleCheck makes concurrent first calls see one instance, and later calls
   * return the cached presenter.
   */
  @Override
  public ContactRequestsPresenter presenter() {
    return provideContactRequestsPresenterProvider.get();
  }

  @Override
  public FragmentUtil fragmentUtil() {
    return provideFragmentUtilProvider.get();
  }

  /**
   * Fields stay null until their setter is called; build is where missing ones are detected.
   */
  public static final class Builder {
    private ContactRequestsModule contactRequestsModule;

    private FragmentUtilModule fragmentUtilModule;

    private UserServiceModule userServiceModule;

    private RealmHandlerModule realmHandlerModule;

    private TcDbServiceModule tcDbServiceModule;

    private Builder() {}

    /**
     * Four modules are mandatory and their absence throws IllegalStateException naming the module
     * class. They are checked in a fixed order, so with two missing only the first is reported.
     * Only ContactRequestsModule falls back to a new instance.
     */
    public ContactRequestsComponent build() {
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
      if (contactRequestsModule == null) {
        this.contactRequestsModule = new ContactRequestsModule();
      }
      if (fragmentUtilModule == null) {
        throw new IllegalStateException(
            FragmentUtilModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerContactRequestsComponent(this);
    }

    /**
     * checkNotNull rejects null at once, so an explicit null cannot be mistaken for an unset
     * module. Calling a setter twice keeps the last value.
     */
    public Builder contactRequestsModule(ContactRequestsModule contactRequestsModule) {
      this.contactRequestsModule = Preconditions.checkNotNull(contactRequestsModule);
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
  }
}
