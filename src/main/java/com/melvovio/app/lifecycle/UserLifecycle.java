/*
 * logout and login are static hooks that return without doing anything.
 */
package com.melvovio.app.lifecycle;

public class UserLifecycle {

    public static void logout() {
    }

    public static void login() {
    }

}
