/*
 * Accessor contract for a stored contact: each persisted field has a realmGet$ reader and a
 * realmSet$ writer, and model code reads and writes stored values through these. The id is a
 * primitive long. externalId is a boxed Long and therefore admits null. timeMet is a Date, and
 * location links to a separate Location object.
 */
package io.realm;

import com.telratix.loopdmodules.model.Location;

import java.util.Date;

public interface ContactRealmProxyInterface {
    public long realmGet$id();
    public String realmGet$firstname();
    public String realmGet$name();
    public String realmGet$email();
    public String realmGet$phonenr();
    public String realmGet$title();
    public String realmGet$company();
    public String realmGet$imageurl();
    /**
     * Time zone is held as a String, not a time zone object.
     */
    public String realmGet$timeZone();
    public Date realmGet$timeMet();
    public Long realmGet$externalId();
    public Location realmGet$location();
    public void realmSet$id(long value);
    public void realmSet$firstname(String value);
    public void realmSet$name(String value);
    public void realmSet$email(String value);
    public void realmSet$phonenr(String value);
    public void realmSet$title(String value);
    public void realmSet$company(String value);
    public void realmSet$imageurl(String value);
    public void realmSet$timeZone(String value);
    public void realmSet$timeMet(Date value);
    public void realmSet$externalId(Long value);
    public void realmSet$location(Location value);
}
