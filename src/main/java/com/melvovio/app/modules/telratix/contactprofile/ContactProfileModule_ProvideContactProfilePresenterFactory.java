/*
 * Builds a ContactProfilePresenter on every get() by taking a fresh UserService and RxPermissions
 * from their providers and passing them to the module's provideContactProfilePresenter. The
 * constructor and the static create method only store the module and the two providers. No
 * presenter exists until get() is called, and this class keeps none between calls, so each call
 * asks the module again.
 */
package com.melvovio.app.modules.telratix.contactprofile;

import com.melvovio.app.modules.telratix.service.UserService;
import com.tbruyelle.rxpermissions.RxPermissions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContactProfileModule_ProvideContactProfilePresenterFactory implements Factory<ContactProfilePresenter> {
  private final ContactProfileModule module;

  private final Provider<UserService> userServiceProvider;

  private final Provider<RxPermissions> rxPermissionsProvider;

  public ContactProfileModule_ProvideContactProfilePresenterFactory(
      ContactProfileModule module,
      Provider<UserService> userServiceProvider,
      Provider<RxPermissions> rxPermissionsProvider) {
    // These asserts check for null only when the JVM runs with assertions enabled; otherwise the
    // arguments are stored unchecked.
    assert module != null;
    this.module = module;
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
    assert rxPermissionsProvider != null;
    this.rxPermissionsProvider = rxPermissionsProvider;
  }

  @Override
  public ContactProfilePresenter get() {
    // The providers are asked in the order of the module method's parameters. If the module
    // returns null, the call throws a NullPointerException with this message instead of returning
    // a null presenter.
    return Preconditions.checkNotNull(
        module.provideContactProfilePresenter(userServiceProvider.get(), rxPermissionsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ContactProfilePresenter> create(
      ContactProfileModule module,
      Provider<UserService> userServiceProvider,
      Provider<RxPermissions> rxPermissionsProvider) {
    return new ContactProfileModule_ProvideContactProfilePresenterFactory(module, userServiceProvider, rxPermissionsProvider);
  }
}
