/*
 * Builds a ContactsPresenter on every get() by taking a fresh UserService and RxPermissions from
 * their providers and passing them to the module's provideContactsPresenter. The constructor and
 * create only store the module and the two providers. This class keeps no presenter, so each get()
 * asks the module again.
 */
package com.melvovio.app.modules.telratix.contacts;

import com.melvovio.app.modules.telratix.service.UserService;
import com.tbruyelle.rxpermissions.RxPermissions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContactsModule_ProvideContactsPresenterFactory implements Factory<ContactsPresenter> {
  private final ContactsModule module;

  private final Provider<UserService> userServiceProvider;

  private final Provider<RxPermissions> rxPermissionsProvider;

  public ContactsModule_ProvideContactsPresenterFactory(
      ContactsModule module,
      Provider<UserService> userServiceProvider,
      Provider<RxPermissions> rxPermissionsProvider) {
    // These asserts reject null only when the JVM runs with assertions enabled.
    assert module != null;
    this.module = module;
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
    assert rxPermissionsProvider != null;
    this.rxPermissionsProvider = rxPermissionsProvider;
  }

  @Override
  public ContactsPresenter get() {
    // The providers are asked in parameter order. A null result from the module throws a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideContactsPresenter(userServiceProvider.get(), rxPermissionsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ContactsPresenter> create(
      ContactsModule module,
      Provider<UserService> userServiceProvider,
      Provider<RxPermissions> rxPermissionsProvider) {
    return new ContactsModule_ProvideContactsPresenterFactory(module, userServiceProvider, rxPermissionsProvider);
  }
}
