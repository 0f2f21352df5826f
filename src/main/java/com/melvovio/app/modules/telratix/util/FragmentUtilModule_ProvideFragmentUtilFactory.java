/*
 * Lets Dagger obtain a FragmentUtil by calling the module's provideFragmentUtil on each get(), and
 * turns a null result into a NullPointerException with the stated message.
 */
package com.melvovio.app.modules.telratix.util;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentUtilModule_ProvideFragmentUtilFactory implements Factory<FragmentUtil> {
  private final FragmentUtilModule module;

  public FragmentUtilModule_ProvideFragmentUtilFactory(FragmentUtilModule module) {
    // This check runs only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public FragmentUtil get() {
    return Preconditions.checkNotNull(
        module.provideFragmentUtil(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FragmentUtil> create(FragmentUtilModule module) {
    return new FragmentUtilModule_ProvideFragmentUtilFactory(module);
  }
}
