/*
 * Wraps a TcDbServiceModule so each get() calls its provideTcDbService() method, turning a null
 * return into a NullPointerException with a fixed message instead of passing null on; create() is
 * the static entry point the components use.
 */
package com.melvovio.app.modules.telratix.service;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TcDbServiceModule_ProvideTcDbServiceFactory implements Factory<TcDbService> {
  private final TcDbServiceModule module;

  public TcDbServiceModule_ProvideTcDbServiceFactory(TcDbServiceModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public TcDbService get() {
    return Preconditions.checkNotNull(
        module.provideTcDbService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TcDbService> create(TcDbServiceModule module) {
    return new TcDbServiceModule_ProvideTcDbServiceFactory(module);
  }
}
