package com.telratix.sdk.beacon.model;

import java.util.Collections;
import java.util.List;

/**
 * A badge heard by the scanner. Two beacons are equal when their ids are.
 */
public class Beacon {

    private final String id;
    private final String address;
    private final List<String> contactExchangeIds;

    public Beacon(String id, String address, List<String> contactExchangeIds) {
        this.id = id;
        this.address = address;
        this.contactExchangeIds = Collections.unmodifiableList(contactExchangeIds);
    }

    public String getId() {
        return id;
    }

    /**
     * @return Bluetooth address of the badge
     */
    public String getAddress() {
        return address;
    }

    /**
     * @return If the badge holds contact exchange data
     */
    public boolean isWithData() {
        return !contactExchangeIds.isEmpty();
    }

    public List<String> getContactExchangeIds() {
        return contactExchangeIds;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Beacon && id.equals(((Beacon) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
