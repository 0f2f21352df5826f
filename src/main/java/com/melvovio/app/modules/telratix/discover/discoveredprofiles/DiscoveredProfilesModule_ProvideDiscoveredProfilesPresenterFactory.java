/*
 * Dagger factory for the discovered profiles presenter. get() reads a user service and an
 * RxPermissions from the providers held since construction and passes them to the module's provide
 * method, returning whatever the module builds.
 */
package com.melvovio.app.modules.telratix.discover.discoveredprofiles;

import com.melvovio.app.modules.telratix.service.UserService;
import com.tbruyelle.rxpermissions.RxPermissions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Calls the module's provide method on every get(); sharing one presenter depends on the
 * component's DoubleCheck wrapper.
 */
public final class DiscoveredProfilesModule_ProvideDiscoveredProfilesPresenterFactory implements Factory<DiscoveredProfilesPresenter> {
  private final DiscoveredProfilesModule module;
  private final Provider<UserService> userServiceProvider;
  private final Provider<RxPermissions> rxPermissionsProvider;

  public DiscoveredProfilesModule_ProvideDiscoveredProfilesPresenterFactory(DiscoveredProfilesModule module, Provider<UserService> userServiceProvider, Provider<RxPermissions> rxPermissionsProvider) {
    // These are Java asserts, so the null checks apply only when assertions are enabled; otherwise
    // a null provider throws at the first get().
    assert module != null;
    this.module = module;
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
    assert rxPermissionsProvider != null;
    this.rxPermissionsProvider = rxPermissionsProvider;
  }

  @Override
  public DiscoveredProfilesPresenter get() {
    // Preconditions.checkNotNull turns a null from the module into a NullPointerException with
    // this message.
    return Preconditions.checkNotNull(module.provideDiscoveredProfilesPresenter(userServiceProvider.get(), rxPermissionsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that does the same as calling the constructor.
   */
  public static Factory<DiscoveredProfilesPresenter> create(DiscoveredProfilesModule module, Provider<UserService> userServiceProvider, Provider<RxPermissions> rxPermissionsProvider) {
    return new DiscoveredProfilesModule_ProvideDiscoveredProfilesPresenterFactory(module, userServiceProvider, rxPermissionsProvider);
  }
}
