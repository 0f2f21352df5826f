/*
 * Accessors for a note's attendee id, guid, title and message. attendeeId is a boxed Long, so it
 * accepts null.
 */
package io.realm;

public interface NoteRealmProxyInterface {
    public Long realmGet$attendeeId();
    public String realmGet$guid();
    public String realmGet$title();
    public String realmGet$message();
    public void realmSet$attendeeId(Long value);
    public void realmSet$guid(String value);
    public void realmSet$title(String value);
    public void realmSet$message(String value);
}
