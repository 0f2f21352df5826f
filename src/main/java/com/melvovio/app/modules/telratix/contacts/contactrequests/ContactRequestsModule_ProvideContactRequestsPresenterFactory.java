/*
 * Supplies a ContactRequestsPresenter on demand by taking a UserService from its provider and
 * handing it to the module's provide method. It adds no caching of its own, so each get call asks
 * the module again unless a wrapping provider caches the result.
 */
package com.melvovio.app.modules.telratix.contacts.contactrequests;

import com.melvovio.app.modules.telratix.service.UserService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContactRequestsModule_ProvideContactRequestsPresenterFactory
        implements Factory<ContactRequestsPresenter> {
    private final ContactRequestsModule module;
    private final Provider<UserService> userServiceProvider;

    public ContactRequestsModule_ProvideContactRequestsPresenterFactory(
            ContactRequestsModule module, Provider<UserService> userServiceProvider) {
        // These asserts run only when assertions are enabled; otherwise a null argument is stored
        // and surfaces later as a NullPointerException inside get.
        assert module != null;
        this.module = module;
        assert userServiceProvider != null;
        this.userServiceProvider = userServiceProvider;
    }

    /**
     * The UserService is fetched at call time, not at construction, so the provider's scoping
     * decides whether it is shared. A null from the module raises NullPointerException with the
     * message below.
     */
    @Override
    public ContactRequestsPresenter get() {
        return Preconditions.checkNotNull(
                module.provideContactRequestsPresenter(userServiceProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ContactRequestsPresenter> create(
            ContactRequestsModule module, Provider<UserService> userServiceProvider) {
        return new ContactRequestsModule_ProvideContactRequestsPresenterFactory(
                module, userServiceProvider);
    }
}
