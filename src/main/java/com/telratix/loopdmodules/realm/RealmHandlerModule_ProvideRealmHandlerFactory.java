/*
 * Gives Dagger a RealmHandler: each get calls the module's provideRealmHandler and rejects a null
 * result.
 */
package com.telratix.loopdmodules.realm;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RealmHandlerModule_ProvideRealmHandlerFactory implements Factory<RealmHandler> {
  private final RealmHandlerModule module;

  public RealmHandlerModule_ProvideRealmHandlerFactory(RealmHandlerModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public RealmHandler get() {
    // Nothing is cached here, so every call runs Realm.init and builds a new handler.
    return Preconditions.checkNotNull(
        module.provideRealmHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RealmHandler> create(RealmHandlerModule module) {
    return new RealmHandlerModule_ProvideRealmHandlerFactory(module);
  }
}
