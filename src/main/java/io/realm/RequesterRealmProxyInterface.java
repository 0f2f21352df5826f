/*
 * Getter and setter pairs for a requester's stored fields. These are the same person fields as a
 * discovered attendee, plus a requestId. id is a primitive long, and both requestId and externalId
 * are boxed Longs that admit null.
 */
package io.realm;

public interface RequesterRealmProxyInterface {
    public long realmGet$id();
    public String realmGet$firstname();
    public String realmGet$name();
    public String realmGet$email();
    public String realmGet$phonenr();
    /**
     * The request this requester belongs to, held as a nullable Long.
     */
    public Long realmGet$requestId();
    public String realmGet$title();
    public String realmGet$company();
    public String realmGet$imageurl();
    public Long realmGet$externalId();
    public void realmSet$id(long value);
    public void realmSet$firstname(String value);
    public void realmSet$name(String value);
    public void realmSet$email(String value);
    public void realmSet$phonenr(String value);
    public void realmSet$requestId(Long value);
    public void realmSet$title(String value);
    public void realmSet$company(String value);
    public void realmSet$imageurl(String value);
    public void realmSet$externalId(Long value);
}
