/*
 * Adapts InterestsCardModule's presenter method to Dagger's Factory interface: each get() pulls a
 * user service from the injected provider, passes it to the module, and fails if the module
 * returns null. Nothing is cached here, so reuse depends on the provider that wraps this factory.
 */
package com.melvovio.app.modules.telratix.contactprofile.interests;

import com.melvovio.app.modules.telratix.service.UserService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InterestsCardModule_ProvideInterestsCardPresenterFactory
    implements Factory<InterestsCardPresenter> {
  private final InterestsCardModule module;

  private final Provider<UserService> userServiceProvider;

  public InterestsCardModule_ProvideInterestsCardPresenterFactory(
      InterestsCardModule module, Provider<UserService> userServiceProvider) {
    assert module != null;
    this.module = module;
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
  }

  @Override
  public InterestsCardPresenter get() {
    // A null from the module becomes a NullPointerException carrying this message rather than a
    // null presenter.
    return Preconditions.checkNotNull(
        module.provideInterestsCardPresenter(userServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only constructs the factory; the constructor's asserts check nothing unless assertions are
   * enabled.
   */
  public static Factory<InterestsCardPresenter> create(
      InterestsCardModule module, Provider<UserService> userServiceProvider) {
    return new InterestsCardModule_ProvideInterestsCardPresenterFactory(
        module, userServiceProvider);
  }
}
