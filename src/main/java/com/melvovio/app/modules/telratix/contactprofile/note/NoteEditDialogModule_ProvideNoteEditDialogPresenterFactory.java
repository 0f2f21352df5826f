/*
 * Exposes the note edit dialog module's presenter method as a Factory: each get() pulls a user
 * service from the provider and asks the module for a presenter. Every call reaches the module
 * afresh; the edit dialog component wraps this factory in DoubleCheck so the presenter is made
 * once.
 */
package com.melvovio.app.modules.telratix.contactprofile.note;

import com.melvovio.app.modules.telratix.service.UserService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NoteEditDialogModule_ProvideNoteEditDialogPresenterFactory implements Factory<NoteEditDialogPresenter> {
  private final NoteEditDialogModule module;
  private final Provider<UserService> userServiceProvider;

  public NoteEditDialogModule_ProvideNoteEditDialogPresenterFactory(NoteEditDialogModule module, Provider<UserService> userServiceProvider) {  
    // Both asserts are checked only when assertions are enabled; without them a null reaches get()
    // and fails there.
    assert module != null;
    this.module = module;
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
  }

  @Override
  public NoteEditDialogPresenter get() {  
    // A null presenter from the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideNoteEditDialogPresenter(userServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NoteEditDialogPresenter> create(NoteEditDialogModule module, Provider<UserService> userServiceProvider) {  
    return new NoteEditDialogModule_ProvideNoteEditDialogPresenterFactory(module, userServiceProvider);
  }
}
