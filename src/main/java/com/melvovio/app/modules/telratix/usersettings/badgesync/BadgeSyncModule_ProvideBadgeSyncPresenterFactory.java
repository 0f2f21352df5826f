/*
 * Builds BadgeSyncPresenter objects for a Dagger component. It keeps the module plus providers for
 * UserService and RxPermissions and, on get(), feeds their current values into
 * provideBadgeSyncPresenter. create() only forwards to the constructor.
 */
package com.melvovio.app.modules.telratix.usersettings.badgesync;

import com.melvovio.app.modules.telratix.service.UserService;
import com.tbruyelle.rxpermissions.RxPermissions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Calls the module's provide method on every get(); sharing one presenter depends on the
 * component's DoubleCheck wrapper.
 */
public final class BadgeSyncModule_ProvideBadgeSyncPresenterFactory implements Factory<BadgeSyncPresenter> {
  private final BadgeSyncModule module;
  private final Provider<UserService> userServiceProvider;
  private final Provider<RxPermissions> rxPermissionsProvider;

  public BadgeSyncModule_ProvideBadgeSyncPresenterFactory(BadgeSyncModule module, Provider<UserService> userServiceProvider, Provider<RxPermissions> rxPermissionsProvider) {
    // Assertions are off unless enabled, so a null argument is not caught here but only when get()
    // dereferences it.
    assert module != null;
    this.module = module;
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
    assert rxPermissionsProvider != null;
    this.rxPermissionsProvider = rxPermissionsProvider;
  }

  @Override
  public BadgeSyncPresenter get() {
    // A null presenter from the module throws NullPointerException with this message instead of
    // being injected.
    return Preconditions.checkNotNull(module.provideBadgeSyncPresenter(userServiceProvider.get(), rxPermissionsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BadgeSyncPresenter> create(BadgeSyncModule module, Provider<UserService> userServiceProvider, Provider<RxPermissions> rxPermissionsProvider) {
    return new BadgeSyncModule_ProvideBadgeSyncPresenterFactory(module, userServiceProvider, rxPermissionsProvider);
  }
}
