/*
 * Read and write pairs for an interest's name and its registrant external id, both Strings.
 */
package io.realm;

public interface InterestRealmProxyInterface {
    public String realmGet$registrantExternalId();
    public String realmGet$name();
    public void realmSet$registrantExternalId(String value);
    public void realmSet$name(String value);
}
