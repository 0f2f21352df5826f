/*
 * Builds an interests presenter on top of a user service, which depends on an API service, a Realm
 * handler and a database service. The builder requires three modules and supplies a default
 * interests module. initialize then links the memoized providers, so each object is created on
 * first request and reused by this component.
 */
package com.melvovio.app.modules.telratix.usersettings.interests;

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

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerInterestsComponent implements InterestsComponent {
  private Provider<InterestsPresenter> provideInterestsPresenterProvider;
  private Provider<UserApiService> provideUserApiServiceProvider;
  private Provider<RealmHandler> provideRealmHandlerProvider;
  private Provider<TcDbService> provideTcDbServiceProvider;
  private Provider<UserService> provideUserServiceProvider;

  private DaggerInterestsComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The user service provider must be assigned after the three providers it takes, and the
   * presenter provider after the user service provider. Reordering these steps would hand a
   * factory a null provider.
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

    // userServiceModule is used twice: once above for the API service and once here for the user
    // service that wraps it.
    this.provideUserServiceProvider =
        DoubleCheck.provider(
            UserServiceModule_ProvideUserServiceFactory.create(
                builder.userServiceModule,
                provideUserApiServiceProvider,
                provideRealmHandlerProvider,
                    provideTcDbServiceProvider));

    this.provideInterestsPresenterProvider =
        DoubleCheck.provider(
            InterestsModule_ProvideInterestsPresenterFactory.create(
                builder.interestsModule, provideUserServiceProvider));
  }

  @Override
  public InterestsPresenter presenter() {
    // The first call builds the presenter and its whole dependency chain, and later calls on this
    // component return the same instance.
    return provideInterestsPresenterProvider.get();
  }

  public static final class Builder {
    private InterestsModule interestsModule;
    private UserServiceModule userServiceModule;
    private RealmHandlerModule realmHandlerModule;
    private TcDbServiceModule tcDbServiceModule;

    private Builder() {
    }

    /**
     * A missing user, Realm or database module raises IllegalStateException. The checks run in
     * that order, so only the first missing module is named.
     */
    public InterestsComponent build() {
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
      // The interests module is the only optional one. If none was set, a new InterestsModule is
      // stored on this builder, so a second build() reuses that same default instance.
      if (interestsModule == null) {
        this.interestsModule = new InterestsModule();
      }
      return new DaggerInterestsComponent(this);
    }

    /**
     * Setters reject null immediately with NullPointerException and return this for chaining.
     */
    public Builder interestsModule(InterestsModule interestsModule) {
      this.interestsModule = Preconditions.checkNotNull(interestsModule);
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
