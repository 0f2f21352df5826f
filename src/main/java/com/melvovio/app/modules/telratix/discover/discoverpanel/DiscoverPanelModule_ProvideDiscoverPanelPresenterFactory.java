/*
 * Dagger factory for the discover panel presenter that combines the module with providers of a
 * user service and an RxPermissions; each get() pulls from both providers before calling the
 * module.
 */
package com.melvovio.app.modules.telratix.discover.discoverpanel;

import com.melvovio.app.modules.telratix.service.UserService;
import com.tbruyelle.rxpermissions.RxPermissions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Calls the module's provide method on every get(); sharing one presenter depends on the
 * component's DoubleCheck wrapper.
 */
public final class DiscoverPanelModule_ProvideDiscoverPanelPresenterFactory implements Factory<DiscoverPanelPresenter> {
  private final DiscoverPanelModule module;
  private final Provider<UserService> userServiceProvider;
  private final Provider<RxPermissions> rxPermissionsProvider;

  public DiscoverPanelModule_ProvideDiscoverPanelPresenterFactory(DiscoverPanelModule module, Provider<UserService> userServiceProvider, Provider<RxPermissions> rxPermissionsProvider) {
    // Null checks by assert take effect only with assertions enabled; a null that slips through
    // shows up as a NullPointerException in get().
    assert module != null;
    this.module = module;
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
    assert rxPermissionsProvider != null;
    this.rxPermissionsProvider = rxPermissionsProvider;
  }

  @Override
  public DiscoverPanelPresenter get() {
    // A null return from the provide method is rejected with a NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(module.provideDiscoverPanelPresenter(userServiceProvider.get(), rxPermissionsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DiscoverPanelPresenter> create(DiscoverPanelModule module, Provider<UserService> userServiceProvider, Provider<RxPermissions> rxPermissionsProvider) {
    return new DiscoverPanelModule_ProvideDiscoverPanelPresenterFactory(module, userServiceProvider, rxPermissionsProvider);
  }
}
