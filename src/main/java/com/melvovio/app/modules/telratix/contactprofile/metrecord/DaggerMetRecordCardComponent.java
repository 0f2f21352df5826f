/*
 * Assembles the met-record card's objects, a presenter and a fragment utility, and hands them out
 * through the interface methods. The nested builder collects five module instances and refuses to
 * build until every one is set. The private constructor then wires factories into DoubleCheck
 * providers, so each object is created on first request and reused for the life of this component.
 * The user API, realm handler and database service providers feed the user service, which in turn
 * feeds the presenter; the fragment utility is built apart from that chain.
 */
package com.melvovio.app.modules.telratix.contactprofile.metrecord;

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

public final class DaggerMetRecordCardComponent implements MetRecordCardComponent {
  /**
   * Once read, this provider returns the same presenter object on every later read for the life of
   * this component.
   */
  private Provider<MetRecordCardPresenter> provideMetRecordCardPresenterProvider;

  private Provider<FragmentUtil> provideFragmentUtilProvider;

  private Provider<UserApiService> provideUserApiServiceProvider;

  private Provider<RealmHandler> provideRealmHandlerProvider;

  private Provider<TcDbService> provideTcDbServiceProvider;

  /**
   * Holds the single user service this component builds; it is reached only through the presenter
   * provider.
   */
  private Provider<UserService> provideUserServiceProvider;

  /**
   * Only Builder.build calls this, after it has rejected any missing module; the assert is checked
   * only when the JVM has assertions enabled.
   */
  private DaggerMetRecordCardComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Assignment order matters: each create call takes the provider objects the fields hold at that
   * moment, so the API, realm and database providers must be set before the user service provider
   * reads them, or it would receive nulls.
   */
  private void initialize(final Builder builder) {  

    this.provideUserApiServiceProvider = DoubleCheck.provider(UserServiceModule_ProvideUserApiServiceFactory.create(builder.userServiceModule));

    this.provideRealmHandlerProvider = DoubleCheck.provider(RealmHandlerModule_ProvideRealmHandlerFactory.create(builder.realmHandlerModule));

    this.provideTcDbServiceProvider = DoubleCheck.provider(TcDbServiceModule_ProvideTcDbServiceFactory.create(builder.tcDbServiceModule));

    // The same user service module instance backs both the API service binding and this one.
    this.provideUserServiceProvider = DoubleCheck.provider(UserServiceModule_ProvideUserServiceFactory.create(builder.userServiceModule, provideUserApiServiceProvider, provideRealmHandlerProvider, provideTcDbServiceProvider));

    // Nothing is built here; the first presenter() call builds the user service and its three
    // inputs, then the presenter.
    this.provideMetRecordCardPresenterProvider = DoubleCheck.provider(MetRecordCardModule_ProvideMetRecordCardPresenterFactory.create(builder.metRecordCardModule, provideUserServiceProvider));

    this.provideFragmentUtilProvider = DoubleCheck.provider(FragmentUtilModule_ProvideFragmentUtilFactory.create(builder.fragmentUtilModule));
  }

  @Override
  public MetRecordCardPresenter presenter() {  
    // The first call creates and caches the presenter; later calls return that cached object.
    return provideMetRecordCardPresenterProvider.get();
  }

  @Override
  public FragmentUtil fragmentUtil() {  
    return provideFragmentUtilProvider.get();
  }

  public static final class Builder {
    private MetRecordCardModule metRecordCardModule;
  
    private FragmentUtilModule fragmentUtilModule;
  
    private UserServiceModule userServiceModule;
  
    private RealmHandlerModule realmHandlerModule;
  
    private TcDbServiceModule tcDbServiceModule;
  
    private Builder() {  
    }
  
    /**
     * Checks run in a fixed order and the first gap wins: with both the realm and met-record
     * modules unset, the message names RealmHandlerModule's canonical name followed by " must be
     * set".
     */
    public MetRecordCardComponent build() {  
      if (userServiceModule == null) {
        throw new IllegalStateException(UserServiceModule.class.getCanonicalName() + " must be set");
      }
      if (realmHandlerModule == null) {
        throw new IllegalStateException(RealmHandlerModule.class.getCanonicalName() + " must be set");
      }
      if (tcDbServiceModule == null) {
        throw new IllegalStateException(TcDbServiceModule.class.getCanonicalName() + " must be set");
      }
      if (metRecordCardModule == null) {
        throw new IllegalStateException(MetRecordCardModule.class.getCanonicalName() + " must be set");
      }
      if (fragmentUtilModule == null) {
        throw new IllegalStateException(FragmentUtilModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerMetRecordCardComponent(this);
    }
  
    /**
     * A null argument throws NullPointerException at once rather than at build time; calling a
     * setter again replaces the earlier module, and each setter returns this builder for chaining.
     */
    public Builder metRecordCardModule(MetRecordCardModule metRecordCardModule) {  
      this.metRecordCardModule = Preconditions.checkNotNull(metRecordCardModule);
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
