/*
 * Adapts StatusCardModule to Dagger's Factory interface, producing a presenter from the module and
 * a user service drawn from the given provider on each get call.
 */
package com.melvovio.app.modules.telratix.contactprofile.status;

import com.melvovio.app.modules.telratix.service.UserService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StatusCardModule_ProvideStatusCardPresenterFactory
    implements Factory<StatusCardPresenter> {
  private final StatusCardModule module;

  private final Provider<UserService> userServiceProvider;

  public StatusCardModule_ProvideStatusCardPresenterFactory(
      StatusCardModule module, Provider<UserService> userServiceProvider) {
    assert module != null;
    this.module = module;
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
  }

  @Override
  public StatusCardPresenter get() {
    return Preconditions.checkNotNull(
        module.provideStatusCardPresenter(userServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<StatusCardPresenter> create(
      StatusCardModule module, Provider<UserService> userServiceProvider) {
    return new StatusCardModule_ProvideStatusCardPresenterFactory(module, userServiceProvider);
  }
}
