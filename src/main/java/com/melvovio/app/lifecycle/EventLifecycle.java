/*
 * firstRun and open are static hooks that return without doing anything.
 */
package com.melvovio.app.lifecycle;

public class EventLifecycle {

    public static void firstRun() {

    }

    public static void open() {

    }
}
