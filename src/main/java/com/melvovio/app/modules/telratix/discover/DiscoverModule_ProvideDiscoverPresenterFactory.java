/*
 * Dagger factory that feeds a user service and an RxPermissions, taken from their providers, into
 * the discover module's provide method; create() and the constructor build the same factory.
 */
package com.melvovio.app.modules.telratix.discover;

import com.melvovio.app.modules.telratix.service.UserService;
import com.tbruyelle.rxpermissions.RxPermissions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Calls the module's provide method on every get(); sharing one presenter depends on the
 * component's DoubleCheck wrapper.
 */
public final class DiscoverModule_ProvideDiscoverPresenterFactory implements Factory<DiscoverPresenter> {
  private final DiscoverModule module;
  private final Provider<UserService> userServiceProvider;
  private final Provider<RxPermissions> rxPermissionsProvider;

  public DiscoverModule_ProvideDiscoverPresenterFactory(DiscoverModule module, Provider<UserService> userServiceProvider, Provider<RxPermissions> rxPermissionsProvider) {
    // Assertions are off unless enabled for the runtime, so these checks may not run, and a null
    // would fail only at get().
    assert module != null;
    this.module = module;
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
    assert rxPermissionsProvider != null;
    this.rxPermissionsProvider = rxPermissionsProvider;
  }

  @Override
  public DiscoverPresenter get() {
    // The providers are read in argument order; a null presenter throws a NullPointerException
    // with this message.
    return Preconditions.checkNotNull(module.provideDiscoverPresenter(userServiceProvider.get(), rxPermissionsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DiscoverPresenter> create(DiscoverModule module, Provider<UserService> userServiceProvider, Provider<RxPermissions> rxPermissionsProvider) {
    return new DiscoverModule_ProvideDiscoverPresenterFactory(module, userServiceProvider, rxPermissionsProvider);
  }
}
