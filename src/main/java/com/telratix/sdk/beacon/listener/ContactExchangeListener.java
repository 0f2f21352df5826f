package com.telratix.sdk.beacon.listener;

import com.telratix.sdk.beacon.model.Beacon;

import java.util.List;

/**
 * Callback listener for received contact exchange data.
 */
public interface ContactExchangeListener {

    /**
     * Beacon's contact exchange data update
     *
     * @param beacon             Subject beacon
     * @param contactExchangeIds Contact exchange id
     */
    void onContactExchangeDataReceived(Beacon beacon, List<String> contactExchangeIds);
}
