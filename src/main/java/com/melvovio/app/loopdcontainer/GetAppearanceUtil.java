/*
 * Requests the "appearance/get" endpoint for one appid through RequestBuilder.
 * GetAppearanceCallback stores the "appearance" and "eventappearance" arrays of the reply through
 * Parser.parseAndStore.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Context;
import android.support.annotation.WorkerThread;

import com.melvovio.app.utils.Parser;
import com.melvovio.app.utils.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppearanceUtil {

    @WorkerThread
    public static void getAppearance(Context context, String appid, RequestBuilder.RequestCallback callback) {
        new RequestBuilder(context, "appearance/get")
            .addParameter("appid", appid)
            .setCallback(callback)
            .execute();
    }


    public static class GetAppearanceCallback extends RequestBuilder.RequestCallback {

        @Override
        protected void receivedJsonObject(JSONObject data) throws JSONException {
            // The base handling runs first. Each key is optional and skipped when absent, and a
            // value that is not an array makes getJSONArray throw JSONException.
            super.receivedJsonObject(data);
            if (data.has("appearance")) {
                Parser.parseAndStore("appearance", data.getJSONArray("appearance"));
            }
            if (data.has("eventappearance")) {
                Parser.parseAndStore("eventappearance", data.getJSONArray("eventappearance"));
            }
        }

    }

}
