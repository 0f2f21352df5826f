/*
 * A Dagger Factory that hands out the RxPermissions of RxPermissionsModule: create wraps the
 * module, and each get asks the module again, keeping nothing between calls.
 */
package com.telratix.loopdmodules.util;

import com.tbruyelle.rxpermissions.RxPermissions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RxPermissionsModule_ProvideRxPermissionsFactory implements Factory<RxPermissions> {
  private final RxPermissionsModule module;

  public RxPermissionsModule_ProvideRxPermissionsFactory(RxPermissionsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public RxPermissions get() {
    // A null from the module throws a NullPointerException with this message instead of being
    // returned.
    return Preconditions.checkNotNull(
        module.provideRxPermissions(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RxPermissions> create(RxPermissionsModule module) {
    return new RxPermissionsModule_ProvideRxPermissionsFactory(module);
  }
}
