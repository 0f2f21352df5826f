/*
 * Turns the met-record card module's presenter method into a Factory: get() asks the user service
 * provider for a service and hands it to the module. Nothing is cached here, so each get() calls
 * the module again; the met-record component adds caching by wrapping this factory in DoubleCheck.
 */
package com.melvovio.app.modules.telratix.contactprofile.metrecord;

import com.melvovio.app.modules.telratix.service.UserService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MetRecordCardModule_ProvideMetRecordCardPresenterFactory implements Factory<MetRecordCardPresenter> {
  private final MetRecordCardModule module;
  private final Provider<UserService> userServiceProvider;

  public MetRecordCardModule_ProvideMetRecordCardPresenterFactory(MetRecordCardModule module, Provider<UserService> userServiceProvider) {  
    // The asserts are checked only when assertions are enabled, so a null argument can otherwise
    // slip through and fail later in get().
    assert module != null;
    this.module = module;
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
  }

  @Override
  public MetRecordCardPresenter get() {  
    // A null from the module throws NullPointerException carrying this message.
    return Preconditions.checkNotNull(module.provideMetRecordCardPresenter(userServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MetRecordCardPresenter> create(MetRecordCardModule module, Provider<UserService> userServiceProvider) {  
    return new MetRecordCardModule_ProvideMetRecordCardPresenterFactory(module, userServiceProvider);
  }
}
