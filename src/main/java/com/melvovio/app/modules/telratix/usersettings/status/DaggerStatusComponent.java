/*
 * Builds a status presenter on top of a user service, which depends on an API service, a Realm
 * handler and a database service. The builder demands three modules and falls back to a new status
 * module when none is given. initialize then chains memoized providers, so each object is made on
 * first request and shared within this component.
 */
package com.melvovio.app.modules.telratix.usersettings.status;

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

public final class DaggerStatusComponent implements StatusComponent {
  private Provider<StatusPresenter> provideStatusPresenterProvider;
  private Provider<UserApiService> provideUserApiServiceProvider;
  private Provider<RealmHandler> provideRealmHandlerProvider;
  private Provider<TcDbService> provideTcDbServiceProvider;
  private Provider<UserService> provideUserServiceProvider;

  private DaggerStatusComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each provider must be assigned before any later step that passes it on. The user service step
   * needs the three before it, and the presenter step needs the user service.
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

    // The same userServiceModule backs both the API service above and this user service. The
    // dependency providers are resolved only when the user service is first requested.
    this.provideUserServiceProvider =
        DoubleCheck.provider(
            UserServiceModule_ProvideUserServiceFactory.create(
                builder.userServiceModule,
                provideUserApiServiceProvider,
                provideRealmHandlerProvider,
                    provideTcDbServiceProvider));

    this.provideStatusPresenterProvider =
        DoubleCheck.provider(
            StatusModule_ProvideStatusPresenterFactory.create(
                builder.statusModule, provideUserServiceProvider));
  }

  @Override
  public StatusPresenter presenter() {
    // Returns one presenter per component: the first call creates it along with its dependencies,
    // and later calls reuse it.
    return provideStatusPresenterProvider.get();
  }

  public static final class Builder {
    private StatusModule statusModule;
    private UserServiceModule userServiceModule;
    private RealmHandlerModule realmHandlerModule;
    private TcDbServiceModule tcDbServiceModule;

    private Builder() {
    }

    /**
     * Missing user, Realm or database modules throw IllegalStateException. They are checked in
     * that order, so only the first missing one appears in the message.
     */
    public StatusComponent build() {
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
      // The status module is optional. When it is unset, a fresh StatusModule is stored on the
      // builder, and any later build() reuses that same default.
      if (statusModule == null) {
        this.statusModule = new StatusModule();
      }
      return new DaggerStatusComponent(this);
    }

    /**
     * Setters throw NullPointerException on null instead of storing it, and return this for
     * chaining.
     */
    public Builder statusModule(StatusModule statusModule) {
      this.statusModule = Preconditions.checkNotNull(statusModule);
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
