/*
 * Builds DownloadBadgeContactsPresenter objects for the generated component. It takes the
 * UserService and RxPermissions providers and passes their current values to the module's provide
 * method. create() is a static alias for the constructor.
 */
package com.melvovio.app.modules.telratix.usersettings.badgecontacts;

import com.melvovio.app.modules.telratix.service.UserService;
import com.tbruyelle.rxpermissions.RxPermissions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Calls the module's provide method on every get(); sharing one presenter depends on the
 * component's DoubleCheck wrapper.
 */
public final class DownloadBadgeContactsModule_ProvideDownloadBadgeContactsPresenterFactory implements Factory<DownloadBadgeContactsPresenter> {
  private final DownloadBadgeContactsModule module;
  private final Provider<UserService> userServiceProvider;
  private final Provider<RxPermissions> rxPermissionsProvider;

  public DownloadBadgeContactsModule_ProvideDownloadBadgeContactsPresenterFactory(DownloadBadgeContactsModule module, Provider<UserService> userServiceProvider, Provider<RxPermissions> rxPermissionsProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null module or
    // provider surfaces as a NullPointerException on the first get().
    assert module != null;
    this.module = module;
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
    assert rxPermissionsProvider != null;
    this.rxPermissionsProvider = rxPermissionsProvider;
  }

  @Override
  public DownloadBadgeContactsPresenter get() {
    // Both providers are queried before the module is called, and a null result is rejected with a
    // NullPointerException that carries this message.
    return Preconditions.checkNotNull(module.provideDownloadBadgeContactsPresenter(userServiceProvider.get(), rxPermissionsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DownloadBadgeContactsPresenter> create(DownloadBadgeContactsModule module, Provider<UserService> userServiceProvider, Provider<RxPermissions> rxPermissionsProvider) {
    return new DownloadBadgeContactsModule_ProvideDownloadBadgeContactsPresenterFactory(module, userServiceProvider, rxPermissionsProvider);
  }
}
