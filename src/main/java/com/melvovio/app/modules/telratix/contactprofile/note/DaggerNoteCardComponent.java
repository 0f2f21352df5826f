/*
 * Assembles the note card's dependencies, a note card presenter and a fragment utility, each
 * served through its own provider. Five modules enter through the nested builder, which will not
 * build while any of them is unset. The private constructor links factories into DoubleCheck
 * providers, so each object is made once per component, on first request. The user API, realm
 * handler and database service providers flow into the user service, and from there into the
 * presenter; the fragment utility stands alone.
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

public final class DaggerNoteCardComponent implements NoteCardComponent {
  /**
   * After its first read, this provider returns the same presenter for as long as this component
   * lives.
   */
  private Provider<NoteCardPresenter> provideNoteCardPresenterProvider;

  private Provider<FragmentUtil> provideFragmentUtilProvider;

  private Provider<UserApiService> provideUserApiServiceProvider;

  private Provider<RealmHandler> provideRealmHandlerProvider;

  private Provider<TcDbService> provideTcDbServiceProvider;

  private Provider<UserService> provideUserServiceProvider;

  /**
   * Only build() calls this, so every module in the builder is non-null here; the assert is
   * checked only with assertions enabled.
   */
  private DaggerNoteCardComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  

    // The three inputs to the user service are assigned first because create captures whatever
    // provider objects the fields hold at call time.
    this.provideUserApiServiceProvider = DoubleCheck.provider(UserServiceModule_ProvideUserApiServiceFactory.create(builder.userServiceModule));

    this.provideRealmHandlerProvider = DoubleCheck.provider(RealmHandlerModule_ProvideRealmHandlerFactory.create(builder.realmHandlerModule));

    this.provideTcDbServiceProvider = DoubleCheck.provider(TcDbServiceModule_ProvideTcDbServiceFactory.create(builder.tcDbServiceModule));

    // Because the user service is wrapped in DoubleCheck, its three inputs are fetched once, when
    // the user service is first built.
    this.provideUserServiceProvider = DoubleCheck.provider(UserServiceModule_ProvideUserServiceFactory.create(builder.userServiceModule, provideUserApiServiceProvider, provideRealmHandlerProvider, provideTcDbServiceProvider));

    // Linking is lazy: no module method runs until presenter() is first called.
    this.provideNoteCardPresenterProvider = DoubleCheck.provider(NoteCardModule_ProvideNoteCardPresenterFactory.create(builder.noteCardModule, provideUserServiceProvider));

    // Independent of the user service chain; asking for the fragment utility never builds the
    // presenter or its dependencies.
    this.provideFragmentUtilProvider = DoubleCheck.provider(FragmentUtilModule_ProvideFragmentUtilFactory.create(builder.fragmentUtilModule));
  }

  @Override
  public NoteCardPresenter presenter() {  
    // The first call runs the note card module's presenter method through the user service chain;
    // later calls return the cached result.
    return provideNoteCardPresenterProvider.get();
  }

  @Override
  public FragmentUtil fragmentUtil() {  
    return provideFragmentUtilProvider.get();
  }

  public static final class Builder {
    private NoteCardModule noteCardModule;
  
    private FragmentUtilModule fragmentUtilModule;
  
    private UserServiceModule userServiceModule;
  
    private RealmHandlerModule realmHandlerModule;
  
    private TcDbServiceModule tcDbServiceModule;
  
    private Builder() {  
    }
  
    /**
     * The order of the checks decides which error surfaces: if only noteCardModule and
     * fragmentUtilModule are missing, the exception names NoteCardModule, since it is tested
     * first.
     */
    public NoteCardComponent build() {  
      if (userServiceModule == null) {
        throw new IllegalStateException(UserServiceModule.class.getCanonicalName() + " must be set");
      }
      if (realmHandlerModule == null) {
        throw new IllegalStateException(RealmHandlerModule.class.getCanonicalName() + " must be set");
      }
      if (tcDbServiceModule == null) {
        throw new IllegalStateException(TcDbServiceModule.class.getCanonicalName() + " must be set");
      }
      if (noteCardModule == null) {
        throw new IllegalStateException(NoteCardModule.class.getCanonicalName() + " must be set");
      }
      if (fragmentUtilModule == null) {
        throw new IllegalStateException(FragmentUtilModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerNoteCardComponent(this);
    }
  
    /**
     * Rejects null with NullPointerException right away; a second call overwrites the first
     * module, and the builder is returned so calls can be chained.
     */
    public Builder noteCardModule(NoteCardModule noteCardModule) {  
      this.noteCardModule = Preconditions.checkNotNull(noteCardModule);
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
