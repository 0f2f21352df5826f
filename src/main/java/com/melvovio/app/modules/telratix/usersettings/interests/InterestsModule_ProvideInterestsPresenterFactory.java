/*
 * Adapts the interests module's provider method into a Factory. Each get() pulls a user service
 * from the supplied provider and passes it to provideInterestsPresenter. The factory does no
 * caching itself; DaggerInterestsComponent wraps it in DoubleCheck to get a single presenter.
 */
package com.melvovio.app.modules.telratix.usersettings.interests;

import com.melvovio.app.modules.telratix.service.UserService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InterestsModule_ProvideInterestsPresenterFactory
    implements Factory<InterestsPresenter> {
  private final InterestsModule module;
  private final Provider<UserService> userServiceProvider;

  public InterestsModule_ProvideInterestsPresenterFactory(
      InterestsModule module, Provider<UserService> userServiceProvider) {
    assert module != null;
    this.module = module;
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
  }

  @Override
  public InterestsPresenter get() {
    // A null from the module method becomes a NullPointerException with this message, not a null
    // result.
    return Preconditions.checkNotNull(
        module.provideInterestsPresenter(userServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InterestsPresenter> create(
      InterestsModule module, Provider<UserService> userServiceProvider) {
    return new InterestsModule_ProvideInterestsPresenterFactory(module, userServiceProvider);
  }
}
