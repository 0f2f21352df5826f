/*
 * Builds base URLs for the API, upload, stream, global and web app services, and joins relative
 * paths onto them. The API, upload and stream methods share one environment lookup. If the
 * loopdapp resource is false they return a fixed string resource. Otherwise they take the
 * environment from the current event's row, then its app row, then the appcontainer rows, and map
 * it to an environment-specific string resource. Any change to that lookup must be repeated in all
 * three methods. The resize helpers rewrite image URLs for one CDN host only.
 */
package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.utils.database.DB;
import com.melvovio.nbcuus300000594.R;

public class UrlUtil {

    /**
     * Returns the base URL of the MelvoVio API.
     */
    public static String apiUrl(Context context) {
        // A null context yields an empty base, so the overload with a uri then returns the uri
        // alone.
        if (context == null) return "";

        if (!context.getResources().getBoolean(R.bool.loopdapp)) {
            return context.getString(R.string.base_api_url);
        }
        // Lookup order: the event's environment, then its app's environment (the app comes from
        // event.appid, or App.id when the event has none), then the appcontainer row for this
        // event id, then the appcontainer row for the app id.
        String eventid = Event.getInstance().getId();
        String environment = "";

        if (eventid != null) {
            TCObject event = DB.getFirstObject("events", "id", eventid);
            if (event.has("environment")) {
                environment = event.get("environment");
            } else {
                TCObject app = new TCObject();
                if (event.has("appid")) {
                    app = DB.getFirstObject("app", "id", event.get("appid"));
                } else {
                    app = DB.getFirstObject("app", "id", App.id);
                }
                if (app.has("environment")) {
                    environment = app.get("environment");
                }
                if (environment == null || environment.equals("")) {
                    environment = DB.getFirstObject("appcontainer", "tceventid", eventid).get("environment");
                    if (environment == null || environment.equals("")) {
                        if (app.has("id")) {
                            environment = DB.getFirstObject("appcontainer", "tcappid", app.get("id")).get("environment");
                        }
                    }
                }
            }
        } else {
            // With no current event, the first appcontainer row is used, and aws-eu applies when
            // its environment is missing or empty.
            environment = DB.getFirstObject("appcontainer").get("environment", "aws-eu");
        }

        // Only null becomes aws-eu here. An empty or unknown value reaches the last branch, so an
        // environment of "" returns the generic base_api_url.
        if (environment == null) environment = "aws-eu";
        if (environment.equals("aws-eu")) {
            return context.getString(R.string.base_api_url_eu);
        } else if (environment.equals("aws-syd")) {
            return context.getString(R.string.base_api_url_syd);
        } else if (environment.equals("aws-us")) {
            return context.getString(R.string.base_api_url_us);
        } else if (environment.equals("aws-uat")) {
            return context.getString(R.string.base_api_url_uat);
        } else if (environment.equals("rackspace-test")) {
            return context.getString(R.string.base_api_url_test);
        } else {
            return context.getString(R.string.base_api_url);
        }
    }

    /**
     * uri must be non-null because concatIfNeeded calls startsWith on it.
     */
    public static String apiUrl(Context context, String uri) {
        return concatIfNeeded(apiUrl(context), uri);
    }


    /**
     * Returns the base URL of MelvoVio file upload service
     */
    public static String uploadUrl(Context context) {
        // This method resolves the environment exactly as apiUrl does and differs only in the
        // upload string resources it returns.
        if (context == null) return "";

        if (!context.getResources().getBoolean(R.bool.loopdapp)) {
            return context.getString(R.string.base_upload_url);
        }
        String eventid = Event.getInstance().getId();
        String environment = "";

        if (eventid != null) {
            TCObject event = DB.getFirstObject("events", "id", eventid);
            if (event.has("environment")) {
                environment = event.get("environment");
            } else {
                TCObject app = new TCObject();
                if (event.has("appid")) {
                    app = DB.getFirstObject("app", "id", event.get("appid"));
                } else {
                    app = DB.getFirstObject("app", "id", App.id);
                }
                if (app.has("environment")) {
                    environment = app.get("environment");
                }
                if (environment == null || environment.equals("")) {
                    environment = DB.getFirstObject("appcontainer", "tceventid", eventid).get("environment");
                    if (environment == null || environment.equals("")) {
                        if (app.has("id")) {
                            environment = DB.getFirstObject("appcontainer", "tcappid", app.get("id")).get("environment");
                        }
                    }
                }
            }
        } else {
            environment = DB.getFirstObject("appcontainer").get("environment", "aws-eu");
        }

        if (environment == null) environment = "aws-eu";
        if (environment.equals("aws-eu")) {
            return context.getString(R.string.base_upload_url_eu);
        } else if (environment.equals("aws-syd")) {
            return context.getString(R.string.base_upload_url_syd);
        } else if (environment.equals("aws-us")) {
            return context.getString(R.string.base_upload_url_us);
        } else if (environment.equals("aws-uat")) {
            return context.getString(R.string.base_upload_url_uat);
        } else if (environment.equals("rackspace-test")) {
            return context.getString(R.string.base_upload_url_test);
        } else {
            return context.getString(R.string.base_upload_url);
        }
    }

    public static String uploadUrl(Context context, String uri) {
        return concatIfNeeded(uploadUrl(context), uri);
    }


    /**
     * Returns the base URL of the telratix global API.
     */
    public static String telratixGlobalApiUrl(Context context) {
        // No environment lookup is done here; the same resource is returned for every event.
        if (context == null) return "";

        return context.getString(R.string.telratix_global_service);
    }

    public static String telratixGlobalApiUrl(Context context, String uri) {
        return concatIfNeeded(telratixGlobalApiUrl(context), uri);
    }

    /**
     * Returns the base URL of the telratix stream API.
     */

    public static String streamUrl(Context context) {
        // This method resolves the environment exactly as apiUrl does and differs only in the
        // stream string resources it returns.
        if (context == null) return "";

        if (!context.getResources().getBoolean(R.bool.loopdapp)) {
            return context.getString(R.string.base_stream_url);
        }
        String eventid = Event.getInstance().getId();
        String environment = "";

        if (eventid != null) {
            TCObject event = DB.getFirstObject("events", "id", eventid);
            if (event.has("environment")) {
                environment = event.get("environment");
            } else {
                TCObject app = new TCObject();
                if (event.has("appid")) {
                    app = DB.getFirstObject("app", "id", event.get("appid"));
                } else {
                    app = DB.getFirstObject("app", "id", App.id);
                }
                if (app.has("environment")) {
                    environment = app.get("environment");
                }
                if (environment == null || environment.equals("")) {
                    environment = DB.getFirstObject("appcontainer", "tceventid", eventid).get("environment");
                    if (environment == null || environment.equals("")) {
                        if (app.has("id")) {
                            environment = DB.getFirstObject("appcontainer", "tcappid", app.get("id")).get("environment");
                        }
                    }
                }
            }
        } else {
            environment = DB.getFirstObject("appcontainer").get("environment", "aws-eu");
        }

        if (environment == null) environment = "aws-eu";
        if (environment.equals("aws-eu")) {
            return context.getString(R.string.base_stream_url_eu);
        } else if (environment.equals("aws-syd")) {
            return context.getString(R.string.base_stream_url_syd);
        } else if (environment.equals("aws-us")) {
            return context.getString(R.string.base_stream_url_us);
        } else if (environment.equals("aws-uat")) {
            return context.getString(R.string.base_stream_url_uat);
        } else if (environment.equals("rackspace-test")) {
            return context.getString(R.string.base_stream_url_test);
        } else {
            return context.getString(R.string.base_stream_url);
        }
    }

    public static String streamUrl(Context context, String uri) {
        return concatIfNeeded(streamUrl(context), uri);
    }

    /**
     * Returns the domain cookie part of the webapp url.
     */
   public static String webappDomain(Context context) {
        if(context == null) return "";

        // The cookiedomain is read from the app row matching App.id and falls back to an empty
        // string when it is missing or empty.
        TCObject myApp = DB.getFirstObject("app","id",App.id);
        return myApp.get("cookiedomain","");
    }

    /**
     * Returns the webapp url.
     */
    public static String webappUrl(Context context) {
        if (context == null) return "";

        TCObject myApp = DB.getFirstObject("app","id",App.id);
        // The domain is wrapped in the https scheme and given a trailing slash so that relative
        // paths can be appended directly.
        return "https://"+myApp.get("cookiedomain","")+"/";
    }

    public static String webappUrl(Context context, String uri) {
        return concatIfNeeded(webappUrl(context), uri);
    }

    private static String concatIfNeeded(String baseUrl, String uri) {
        // An absolute http or https uri is returned unchanged. Otherwise uri is appended with no
        // separator added, so the base must end where the path begins.
        return (uri.startsWith("http://") || uri.startsWith("https://")) ? uri : baseUrl + uri;
    }

    public static String resizeEtouchesUrl(String imageUrl, int size) {
        return resizeEtouchesUrl(imageUrl, size, size);
    }

    public static String resizeEtouchesUrl(String imageUrl, int width, int height) {
        // Only URLs on this host are changed. Each "/original/" segment is replaced, so width 200
        // and height 100 give "/200x100/"; all other URLs are returned as given.
        if (imageUrl.contains("stream.melvovio1.netdna-cdn.com")) {
            imageUrl = imageUrl.replace("/original/", "/" + width + "x" + height + "/");
        }
        return imageUrl;
    }
}
