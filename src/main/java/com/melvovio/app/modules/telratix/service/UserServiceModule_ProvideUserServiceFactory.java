/*
 * Supplies UserService instances to a Dagger graph by holding providers for the three dependencies
 * of UserServiceModule.provideUserService and calling that method on each get(). The dependencies
 * are fetched again from their providers on every call, so whether they are shared depends on how
 * those providers are scoped. create() does the same as calling the constructor.
 */
package com.melvovio.app.modules.telratix.service;

import com.melvovio.app.modules.telratix.api.UserApiService;
import com.telratix.loopdmodules.realm.RealmHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserServiceModule_ProvideUserServiceFactory implements Factory<UserService> {
  private final UserServiceModule module;

  private final Provider<UserApiService> userApiServiceProvider;

  private final Provider<RealmHandler> realmHandlerProvider;

  private final Provider<TcDbService> tcDbServiceProvider;

  public UserServiceModule_ProvideUserServiceFactory(
      UserServiceModule module,
      Provider<UserApiService> userApiServiceProvider,
      Provider<RealmHandler> realmHandlerProvider,
      Provider<TcDbService> tcDbServiceProvider) {
    // Java assertions run only when enabled, so a null argument can get past these checks and fail
    // later inside get() instead.
    assert module != null;
    this.module = module;
    assert userApiServiceProvider != null;
    this.userApiServiceProvider = userApiServiceProvider;
    assert realmHandlerProvider != null;
    this.realmHandlerProvider = realmHandlerProvider;
    assert tcDbServiceProvider != null;
    this.tcDbServiceProvider = tcDbServiceProvider;
  }

  @Override
  public UserService get() {
    // A null from provideUserService becomes a NullPointerException with this message rather than
    // reaching the injection site.
    return Preconditions.checkNotNull(
        module.provideUserService(
            userApiServiceProvider.get(), realmHandlerProvider.get(), tcDbServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserService> create(
      UserServiceModule module,
      Provider<UserApiService> userApiServiceProvider,
      Provider<RealmHandler> realmHandlerProvider,
      Provider<TcDbService> tcDbServiceProvider) {
    return new UserServiceModule_ProvideUserServiceFactory(
        module, userApiServiceProvider, realmHandlerProvider, tcDbServiceProvider);
  }
}
