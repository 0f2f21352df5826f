/*
 * Adapts UserServiceModule.provideUserApiService() to a Factory: every get() calls the module
 * again, with no caching of its own, and throws a NullPointerException if the module returns null.
 * Caching comes from the DoubleCheck wrapper the components place around it.
 */
package com.melvovio.app.modules.telratix.service;

import com.melvovio.app.modules.telratix.api.UserApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserServiceModule_ProvideUserApiServiceFactory
    implements Factory<UserApiService> {
  private final UserServiceModule module;

  public UserServiceModule_ProvideUserApiServiceFactory(UserServiceModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UserApiService get() {
    return Preconditions.checkNotNull(
        module.provideUserApiService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserApiService> create(UserServiceModule module) {
    return new UserServiceModule_ProvideUserApiServiceFactory(module);
  }
}
