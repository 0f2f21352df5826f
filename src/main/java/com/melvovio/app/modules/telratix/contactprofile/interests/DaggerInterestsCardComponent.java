/*
 * Builds the interests card's object graph from five module instances: the nested Builder collects
 * them, build() stops at the first one still missing, and the private constructor runs
 * initialize() to turn each module's factory into a caching provider. The user service is made
 * from the user API service, Realm handler and database service providers, and the presenter from
 * the user service alone. presenter() and fragmentUtil() read the final providers, so a component
 * returns the same instances on every call.
 */
package com.melvovio.app.modules.telratix.contactprofile.interests;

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

public final class DaggerInterestsCardComponent implements InterestsCardComponent {
  private Provider<UserApiService> provideUserApiServiceProvider;

  private Provider<RealmHandler> provideRealmHandlerProvider;

  private Provider<TcDbService> provideTcDbServiceProvider;

  private Provider<UserService> provideUserServiceProvider;

  /**
   * Created from the user service provider, so its first read also builds the whole user service
   * chain.
   */
  private Provider<InterestsCardPresenter> provideInterestsCardPresenterProvider;

  private Provider<FragmentUtil> provideFragmentUtilProvider;

  /**
   * Only called by Builder.build() after every module has been checked; the assert has effect only
   * with assertions enabled.
   */
  private DaggerInterestsCardComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Steps must stay in this order because each provider captures the field values at the time it
   * is built; moving the user service or presenter step above the providers it reads would pass
   * them null.
   */
  private void initialize(final Builder builder) {

    // DoubleCheck.provider makes the factory run once on the first get() and then returns the
    // stored result, so creation is lazy.
    this.provideUserApiServiceProvider =
        DoubleCheck.provider(
            UserServiceModule_ProvideUserApiServiceFactory.create(builder.userServiceModule));

    this.provideRealmHandlerProvider =
        DoubleCheck.provider(
            RealmHandlerModule_ProvideRealmHandlerFactory.create(builder.realmHandlerModule));

    this.provideTcDbServiceProvider =
        DoubleCheck.provider(
            TcDbServiceModule_ProvideTcDbServiceFactory.create(builder.tcDbServiceModule));

    this.provideUserServiceProvider =
        DoubleCheck.provider(
            UserServiceModule_ProvideUserServiceFactory.create(
                builder.userServiceModule,
                provideUserApiServiceProvider,
                provideRealmHandlerProvider,
                provideTcDbServiceProvider));

    // The factory below asks the module for a new presenter on each get(); the DoubleCheck wrap
    // here is what makes one component keep a single presenter.
    this.provideInterestsCardPresenterProvider =
        DoubleCheck.provider(
            InterestsCardModule_ProvideInterestsCardPresenterFactory.create(
                builder.interestsCardModule, provideUserServiceProvider));

    // No other provider uses the fragment util, so it is created only when fragmentUtil() is first
    // called.
    this.provideFragmentUtilProvider =
        DoubleCheck.provider(
            FragmentUtilModule_ProvideFragmentUtilFactory.create(builder.fragmentUtilModule));
  }

  @Override
  public InterestsCardPresenter presenter() {
    return provideInterestsCardPresenterProvider.get();
  }

  @Override
  public FragmentUtil fragmentUtil() {
    return provideFragmentUtilProvider.get();
  }

  public static final class Builder {
    private InterestsCardModule interestsCardModule;

    private FragmentUtilModule fragmentUtilModule;

    private UserServiceModule userServiceModule;

    private RealmHandlerModule realmHandlerModule;

    private TcDbServiceModule tcDbServiceModule;

    private Builder() {}

    /**
     * Reports only the first missing module in the order checked, so an empty builder fails naming
     * UserServiceModule; each successful call creates a fresh component with its own cached
     * instances.
     */
    public InterestsCardComponent build() {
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
      if (interestsCardModule == null) {
        throw new IllegalStateException(
            InterestsCardModule.class.getCanonicalName() + " must be set");
      }
      if (fragmentUtilModule == null) {
        throw new IllegalStateException(
            FragmentUtilModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerInterestsCardComponent(this);
    }

    /**
     * Setters throw at once on null via checkNotNull, and calling one again replaces the earlier
     * module.
     */
    public Builder interestsCardModule(InterestsCardModule interestsCardModule) {
      this.interestsCardModule = Preconditions.checkNotNull(interestsCardModule);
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
