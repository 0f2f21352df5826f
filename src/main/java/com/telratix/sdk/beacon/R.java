package com.telratix.sdk.beacon;

/**
 * Wrapper class for resources
 */
public final class R {
}
