/*
 * Builds the object graph behind the note edit dialog and exposes a presenter and a fragment
 * utility. A caller must set five modules on the nested builder before build() succeeds. The
 * private constructor turns each module's factory into a DoubleCheck provider, so within one
 * component every object is created lazily and only once. The presenter depends on the user
 * service, which combines the user API service, realm handler and database service; the fragment
 * utility has no dependencies among them.
 */
package com.melvovio.app.modules.telratix.contactprofile.note;

import com.telratix.loopdmodules.realm.RealmHandler;
import com.telratix.loopdmodules.realm.RealmHandlerModule;
import com.telratix.loopdmodules.realm.RealmHandlerModule_ProvideRealmHandlerFactory;
import com.melvovio.app.modules.telratix.api.UserApiService;
import com.melvovio.app.modules.telratix.service.TcDbService;
import com.melvovio.app.modules.telratix.service.TcDbServiceModule;
import com.melvovio.app.modules.telratix.service.TcDbServiceModule_ProvideTcDbServiceFactory;
import com.melvovio.app.modules.telratix.service.UserService;
import com.melvovio.app.modules.telratix.service.UserServiceModule;
import com.melvovio.app.modules.telratix.service.UserServiceModule_ProvideUserApiServiceFactory;
import com.melvovio.app.modules.telratix.service.UserServiceModule_ProvideUserServiceFactory;
import com.melvovio.app.modules.telratix.util.FragmentUtil;
import com.melvovio.app.modules.telratix.util.FragmentUtilModule;
import com.melvovio.app.modules.telratix.util.FragmentUtilModule_ProvideFragmentUtilFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerNoteEditDialogComponent implements NoteEditDialogComponent {
  /**
   * Memoized source of the dialog presenter; presenter() returns the same object on each call
   * after the first.
   */
  private Provider<NoteEditDialogPresenter> provideNoteEditDialogPresenterProvider;

  private Provider<FragmentUtil> provideFragmentUtilProvider;

  private Provider<UserApiService> provideUserApiServiceProvider;

  private Provider<RealmHandler> provideRealmHandlerProvider;

  private Provider<TcDbService> provideTcDbServiceProvider;

  private Provider<UserService> provideUserServiceProvider;

  /**
   * Callers go through builder().build(), which guarantees every module is present before this
   * runs; the assert only fires when assertions are enabled.
   */
  private DaggerNoteEditDialogComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  

    // These three providers must exist before the user service provider is created, since create
    // stores the provider references passed to it at that moment.
    this.provideUserApiServiceProvider = DoubleCheck.provider(UserServiceModule_ProvideUserApiServiceFactory.create(builder.userServiceModule));

    this.provideRealmHandlerProvider = DoubleCheck.provider(RealmHandlerModule_ProvideRealmHandlerFactory.create(builder.realmHandlerModule));

    this.provideTcDbServiceProvider = DoubleCheck.provider(TcDbServiceModule_ProvideTcDbServiceFactory.create(builder.tcDbServiceModule));

    // The user service module supplies both the API service and the user service, so one module
    // instance serves two bindings.
    this.provideUserServiceProvider = DoubleCheck.provider(UserServiceModule_ProvideUserServiceFactory.create(builder.userServiceModule, provideUserApiServiceProvider, provideRealmHandlerProvider, provideTcDbServiceProvider));

    // Creating the presenter later pulls in the user service, which in turn pulls the API service,
    // realm handler and database service, each at most once.
    this.provideNoteEditDialogPresenterProvider = DoubleCheck.provider(NoteEditDialogModule_ProvideNoteEditDialogPresenterFactory.create(builder.noteEditDialogModule, provideUserServiceProvider));

    // Built separately from the presenter chain, so fragmentUtil() alone never triggers user
    // service creation.
    this.provideFragmentUtilProvider = DoubleCheck.provider(FragmentUtilModule_ProvideFragmentUtilFactory.create(builder.fragmentUtilModule));
  }

  @Override
  public NoteEditDialogPresenter presenter() {  
    // Returns the dialog presenter, creating it on the first call and reusing it afterward.
    return provideNoteEditDialogPresenterProvider.get();
  }

  @Override
  public FragmentUtil fragmentUtil() {  
    return provideFragmentUtilProvider.get();
  }

  public static final class Builder {
    private NoteEditDialogModule noteEditDialogModule;
  
    private FragmentUtilModule fragmentUtilModule;
  
    private UserServiceModule userServiceModule;
  
    private RealmHandlerModule realmHandlerModule;
  
    private TcDbServiceModule tcDbServiceModule;
  
    private Builder() {  
    }
  
    /**
     * Missing modules are reported one at a time in this order: user service, realm handler,
     * database service, edit dialog, fragment utility; with none set, the message names
     * UserServiceModule.
     */
    public NoteEditDialogComponent build() {  
      if (userServiceModule == null) {
        throw new IllegalStateException(UserServiceModule.class.getCanonicalName() + " must be set");
      }
      if (realmHandlerModule == null) {
        throw new IllegalStateException(RealmHandlerModule.class.getCanonicalName() + " must be set");
      }
      if (tcDbServiceModule == null) {
        throw new IllegalStateException(TcDbServiceModule.class.getCanonicalName() + " must be set");
      }
      if (noteEditDialogModule == null) {
        throw new IllegalStateException(NoteEditDialogModule.class.getCanonicalName() + " must be set");
      }
      if (fragmentUtilModule == null) {
        throw new IllegalStateException(FragmentUtilModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerNoteEditDialogComponent(this);
    }
  
    /**
     * Null input fails immediately with NullPointerException; setting the same module twice keeps
     * only the last one, and this builder is returned for chaining.
     */
    public Builder noteEditDialogModule(NoteEditDialogModule noteEditDialogModule) {  
      this.noteEditDialogModule = Preconditions.checkNotNull(noteEditDialogModule);
      return this;
    }
  
    public Builder fragmentUtilModule(FragmentUtilModule fragmentUtilModule) {  
      this.fragmentUtilModule = Preconditions.checkNotNull(fragmentUtilModule);
      return this;
    }
  
    public Builder userServiceModule(UserServiceModule userServiceModule) {  
      this.userServiceModule = Preconditions.checkNotNull(userServiceModule);
      return this;
    }
  
    public Builder realmHandlerModule(RealmHandlerModule realmHandlerModule) {  
      this.realmHandlerModule = Preconditions.checkNotNull(realmHandlerModule);
      return this;
    }
  
    public Builder tcDbServiceModule(TcDbServiceModule tcDbServiceModule) {  
      this.tcDbServiceModule = Preconditions.checkNotNull(tcDbServiceModule);
      return this;
    }
  }
}
