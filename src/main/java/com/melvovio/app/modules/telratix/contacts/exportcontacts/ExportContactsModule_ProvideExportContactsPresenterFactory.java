/*
 * Dagger factory that builds an export contacts presenter on each get(). It takes a user service
 * and an RxPermissions from their providers and hands both to the module's provide method.
 */
package com.melvovio.app.modules.telratix.contacts.exportcontacts;

import com.melvovio.app.modules.telratix.service.UserService;
import com.tbruyelle.rxpermissions.RxPermissions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ExportContactsModule_ProvideExportContactsPresenterFactory implements Factory<ExportContactsPresenter> {
  private final ExportContactsModule module;

  private final Provider<UserService> userServiceProvider;

  private final Provider<RxPermissions> rxPermissionsProvider;

  public ExportContactsModule_ProvideExportContactsPresenterFactory(
      ExportContactsModule module,
      Provider<UserService> userServiceProvider,
      Provider<RxPermissions> rxPermissionsProvider) {
    // These asserts run only when Java assertions are enabled; with them off, a null argument is
    // stored and only shows up at get().
    assert module != null;
    this.module = module;
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
    assert rxPermissionsProvider != null;
    this.rxPermissionsProvider = rxPermissionsProvider;
  }

  @Override
  public ExportContactsPresenter get() {
    // A null from the module becomes a NullPointerException carrying this message instead of a
    // null presenter.
    return Preconditions.checkNotNull(
        module.provideExportContactsPresenter(userServiceProvider.get(), rxPermissionsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ExportContactsPresenter> create(
      ExportContactsModule module,
      Provider<UserService> userServiceProvider,
      Provider<RxPermissions> rxPermissionsProvider) {
    return new ExportContactsModule_ProvideExportContactsPresenterFactory(module, userServiceProvider, rxPermissionsProvider);
  }
}
