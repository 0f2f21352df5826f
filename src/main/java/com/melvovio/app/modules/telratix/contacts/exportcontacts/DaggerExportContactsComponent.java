/*
 * Wires the objects behind the export contacts screen, following the same builder, initialize and
 * provider chain pattern. UserApiService, RealmHandler and TcDbService feed UserService.
 * UserService and RxPermissions together feed the ExportContactsPresenter, and FragmentUtil is
 * provided separately. Each provider is wrapped in DoubleCheck, so a component instance creates
 * each object at most once, on first request through presenter or fragmentUtil, and reuses it
 * afterwards. Build fails fast unless five of the six modules were set.
 */
package com.melvovio.app.modules.telratix.contacts.exportcontacts;

import com.telratix.loopdmodules.realm.RealmHandler;
import com.telratix.loopdmodules.realm.RealmHandlerModule;
import com.telratix.loopdmodules.realm.RealmHandlerModule_ProvideRealmHandlerFactory;
import com.telratix.loopdmodules.util.RxPermissionsModule;
import com.telratix.loopdmodules.util.RxPermissionsModule_ProvideRxPermissionsFactory;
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
import com.tbruyelle.rxpermissions.RxPermissions;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerExportContactsComponent implements ExportContactsComponent {
  private Provider<UserApiService> provideUserApiServiceProvider;

  private Provider<RealmHandler> provideRealmHandlerProvider;

  private Provider<TcDbService> provideTcDbServiceProvider;

  private Provider<UserService> provideUserServiceProvider;

  /**
   * RxPermissions is an input only to the presenter. A second component instance gets its own
   * RxPermissions because caching is per component.
   */
  private Provider<RxPermissions> provideRxPermissionsProvider;

  private Provider<ExportContactsPresenter> provideExportContactsPresenterProvider;

  private Provider<FragmentUtil> provideFragmentUtilProvider;

  private DaggerExportContactsComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Fields are assigned in dependency order: the UserService and RxPermissions providers must
   * exist before the presenter factory captures them. Placing the presenter step earlier would
   * pass null providers. Creation itself is deferred until the first get.
   */
  private void initialize(final Builder builder) {

    this.provideUserApiServiceProvider =
        DoubleCheck.provider(
            UserServiceModule_ProvideUserApiServiceFactory.create(builder.userServiceModule));

    this.provideRealmHandlerProvider =
        DoubleCheck.provider(
            RealmHandlerModule_ProvideRealmHandlerFactory.create(builder.realmHandlerModule));

    this.provideTcDbServiceProvider =
        DoubleCheck.provider(
            TcDbServiceModule_ProvideTcDbServiceFactory.create(builder.tcDbServiceModule));

    // The same userServiceModule instance also backs the UserApiService provider above, so both
    // bindings come from one module object.
    this.provideUserServiceProvider =
        DoubleCheck.provider(
            UserServiceModule_ProvideUserServiceFactory.create(
                builder.userServiceModule,
                provideUserApiServiceProvider,
                provideRealmHandlerProvider,
                provideTcDbServiceProvider));

    this.provideRxPermissionsProvider =
        DoubleCheck.provider(
            RxPermissionsModule_ProvideRxPermissionsFactory.create(builder.rxPermissionsModule));

    // The presenter receives two providers, not instances, so UserService and RxPermissions are
    // resolved only when the presenter is first requested.
    this.provideExportContactsPresenterProvider =
        DoubleCheck.provider(
            ExportContactsModule_ProvideExportContactsPresenterFactory.create(
                builder.exportContactsModule,
                provideUserServiceProvider,
                provideRxPermissionsProvider));

    this.provideFragmentUtilProvider =
        DoubleCheck.provider(
            FragmentUtilModule_ProvideFragmentUtilFactory.create(builder.fragmentUtilModule));
  }

  /**
   * The first call creates UserApiService, RealmHandler, TcDbService, UserService, RxPermissions
   * and then the presenter. Each later call returns the same presenter without rebuilding
   * anything.
   */
  @Override
  public ExportContactsPresenter presenter() {
    return provideExportContactsPresenterProvider.get();
  }

  /**
   * fragmentUtil does not touch the presenter chain, so calling it first creates only the
   * FragmentUtil.
   */
  @Override
  public FragmentUtil fragmentUtil() {
    return provideFragmentUtilProvider.get();
  }

  /**
   * Holds module instances between the setter calls and build. Each field is null until set, and
   * nothing is validated before build.
   */
  public static final class Builder {
    private ExportContactsModule exportContactsModule;

    private FragmentUtilModule fragmentUtilModule;

    private UserServiceModule userServiceModule;

    private RealmHandlerModule realmHandlerModule;

    private TcDbServiceModule tcDbServiceModule;

    private RxPermissionsModule rxPermissionsModule;

    private Builder() {}

    /**
     * Checks run in a fixed order: user service, realm handler, db service, permissions, then
     * fragment util. The first missing one throws IllegalStateException with that class's name, so
     * fixing one omission may reveal the next. ExportContactsModule alone gets a default instance.
     */
    public ExportContactsComponent build() {
      if (userServiceModule == null) {
        throw new IllegalStateException(UserServiceModule.class.getCanonicalName() + " must be set");
      }
      if (realmHandlerModule == null) {
        throw new IllegalStateException(
            RealmHandlerModule.class.getCanonicalName() + " must be set");
      }
      if (tcDbServiceModule == null) {
        throw new IllegalStateException(
            TcDbServiceModule.class.getCanonicalName() + " must be set");
      }
      if (rxPermissionsModule == null) {
        throw new IllegalStateException(
            RxPermissionsModule.class.getCanonicalName() + " must be set");
      }
      if (exportContactsModule == null) {
        this.exportContactsModule = new ExportContactsModule();
      }
      if (fragmentUtilModule == null) {
        throw new IllegalStateException(
            FragmentUtilModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerExportContactsComponent(this);
    }

    /**
     * Setters throw NullPointerException on null immediately, return the builder for chaining, and
     * let a repeated call replace the earlier module.
     */
    public Builder exportContactsModule(ExportContactsModule exportContactsModule) {
      this.exportContactsModule = Preconditions.checkNotNull(exportContactsModule);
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

    /**
     * RxPermissionsModule has no default in build, so callers must always supply it through this
     * setter or build fails.
     */
    public Builder rxPermissionsModule(RxPermissionsModule rxPermissionsModule) {
      this.rxPermissionsModule = Preconditions.checkNotNull(rxPermissionsModule);
      return this;
    }
  }
}
