/*
 * Wires a status card presenter and a fragment helper from five modules supplied through a
 * builder. The builder checks that every module is present. The private constructor then calls
 * initialize, which links a chain of caching providers: the user API, realm handler and database
 * providers feed the user service provider, which feeds the presenter provider. Each provider is
 * wrapped with DoubleCheck, so one component instance creates each object at most once and returns
 * that same instance on later calls to presenter or fragmentUtil.
 */
package com.melvovio.app.modules.telratix.contactprofile.status;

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

public final class DaggerStatusCardComponent implements StatusCardComponent {
  private Provider<TcDbService> provideTcDbServiceProvider;

  private Provider<RealmHandler> provideRealmHandlerProvider;

  private Provider<UserApiService> provideUserApiServiceProvider;

  private Provider<UserService> provideUserServiceProvider;

  private Provider<StatusCardPresenter> provideStatusCardPresenterProvider;

  private Provider<FragmentUtil> provideFragmentUtilProvider;

  /**
   * Only reachable from Builder.build, which has already rejected missing modules, so initialize
   * reads every module field without null checks.
   */
  private DaggerStatusCardComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // The three leaf providers must be assigned before the user service provider below, because
    // its factory receives these field values when it is created; moving them later would pass it
    // null instead of these providers.
    this.provideUserApiServiceProvider =
        DoubleCheck.provider(
            UserServiceModule_ProvideUserApiServiceFactory.create(builder.userServiceModule));

    this.provideRealmHandlerProvider =
        DoubleCheck.provider(
            RealmHandlerModule_ProvideRealmHandlerFactory.create(builder.realmHandlerModule));

    this.provideTcDbServiceProvider =
        DoubleCheck.provider(
            TcDbServiceModule_ProvideTcDbServiceFactory.create(builder.tcDbServiceModule));

    // The same UserServiceModule instance backs both the API service and the user service, so the
    // user service is built from the cached API, realm and database objects above.
    this.provideUserServiceProvider =
        DoubleCheck.provider(
            UserServiceModule_ProvideUserServiceFactory.create(
                builder.userServiceModule,
                provideUserApiServiceProvider,
                provideRealmHandlerProvider,
                provideTcDbServiceProvider));

    // Built on the cached user service, so every presenter from this component works against one
    // UserService instance.
    this.provideStatusCardPresenterProvider =
        DoubleCheck.provider(
            StatusCardModule_ProvideStatusCardPresenterFactory.create(
                builder.statusCardModule, provideUserServiceProvider));

    this.provideFragmentUtilProvider =
        DoubleCheck.provider(
            FragmentUtilModule_ProvideFragmentUtilFactory.create(builder.fragmentUtilModule));
  }

  @Override
  public StatusCardPresenter presenter() {
    return provideStatusCardPresenterProvider.get();
  }

  @Override
  public FragmentUtil fragmentUtil() {
    return provideFragmentUtilProvider.get();
  }
  /**
   * Collects modules through chained setters; setting one twice keeps the last value, and each
   * setter throws NullPointerException on null.
   */
  public static final class Builder {
    private StatusCardModule statusCardModule;

    private UserServiceModule userServiceModule;

    private RealmHandlerModule realmHandlerModule;

    private FragmentUtilModule fragmentUtilModule;

    private TcDbServiceModule tcDbServiceModule;

    private Builder() {}

    /**
     * Checks modules in a fixed order and throws IllegalStateException naming the first one
     * missing; for example, with only the fragment util module unset, the message is its canonical
     * class name followed by " must be set". No module gets a default here.
     */
    public StatusCardComponent build() {
      if (userServiceModule == null) {
        throw new IllegalStateException(
            UserServiceModule.class.getCanonicalName() + " must be set");
      }
      if (realmHandlerModule == null) {
        throw new IllegalStateException(
            RealmHandlerModule.class.getCanonicalName() + " must be set");
      }
      if (tcDbServiceModule == null) {
        throw new IllegalStateException(
            TcDbServiceModule.class.getCanonicalName() + " must be set");
      }
      if (statusCardModule == null) {
        throw new IllegalStateException(StatusCardModule.class.getCanonicalName() + " must be set");
      }
      if (fragmentUtilModule == null) {
        throw new IllegalStateException(
            FragmentUtilModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerStatusCardComponent(this);
    }

    public Builder statusCardModule(StatusCardModule statusCardModule) {
      this.statusCardModule = Preconditions.checkNotNull(statusCardModule);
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

    public Builder fragmentUtilModule(FragmentUtilModule fragmentUtilModule) {
      this.fragmentUtilModule = Preconditions.checkNotNull(fragmentUtilModule);
      return this;
    }

    public Builder tcDbServiceModule(TcDbServiceModule tcDbServiceModule) {
      this.tcDbServiceModule = Preconditions.checkNotNull(tcDbServiceModule);
      return this;
    }
  }
}
