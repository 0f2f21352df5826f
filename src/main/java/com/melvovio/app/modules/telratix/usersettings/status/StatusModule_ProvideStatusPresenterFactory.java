/*
 * Adapts the status module's provider method into a Factory. Each get() fetches a user service
 * from the given provider and passes it to provideStatusPresenter. Nothing is cached here;
 * DaggerStatusComponent adds single-instance behaviour by wrapping this factory in DoubleCheck.
 */
package com.melvovio.app.modules.telratix.usersettings.status;

import com.melvovio.app.modules.telratix.service.UserService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StatusModule_ProvideStatusPresenterFactory
    implements Factory<StatusPresenter> {
  private final StatusModule module;
  private final Provider<UserService> userServiceProvider;

  public StatusModule_ProvideStatusPresenterFactory(
      StatusModule module, Provider<UserService> userServiceProvider) {
    assert module != null;
    this.module = module;
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
  }

  @Override
  public StatusPresenter get() {
    // If the module method returns null, checkNotNull throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        module.provideStatusPresenter(userServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<StatusPresenter> create(
      StatusModule module, Provider<UserService> userServiceProvider) {
    return new StatusModule_ProvideStatusPresenterFactory(module, userServiceProvider);
  }
}
