/*
 * Adapts the note card module's presenter method to Dagger's Factory interface: get() fetches a
 * user service from its provider and passes it to the module. No caching happens here; the note
 * card component wraps this factory in DoubleCheck for that.
 */
package com.melvovio.app.modules.telratix.contactprofile.note;

import com.melvovio.app.modules.telratix.service.UserService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NoteCardModule_ProvideNoteCardPresenterFactory implements Factory<NoteCardPresenter> {
  private final NoteCardModule module;
  private final Provider<UserService> userServiceProvider;

  public NoteCardModule_ProvideNoteCardPresenterFactory(NoteCardModule module, Provider<UserService> userServiceProvider) {  
    assert module != null;
    this.module = module;
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
  }

  @Override
  public NoteCardPresenter get() {  
    // The module must not return null; a null result throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(module.provideNoteCardPresenter(userServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NoteCardPresenter> create(NoteCardModule module, Provider<UserService> userServiceProvider) {  
    return new NoteCardModule_ProvideNoteCardPresenterFactory(module, userServiceProvider);
  }
}
