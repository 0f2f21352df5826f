package com.melvovio.app.utils;

import android.content.Context;
import android.content.Intent;

import com.melvovio.app.loopdcontainer.TelratixAccessCodeActivity;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;
import com.melvovio.tcanalytics.TCAnalytics;

public class PathHelper {

    /**
     * Removed from the path before it is split.
     */
    private static final String TELRATIX_VIEW_SCHEME = "loopdevents://";
    protected static final String ACCESS_CODE_KEY = "accesscode";
    private static final String LAUNCHER_ID_KEY = "launcherid";
    private static final String GROUP_ID_KEY = "groupid";
    private static final String DETAIL_ID_KEY = "detailid";
    /**
     * Camel case, unlike LAUNCHER_ID_KEY. It is only compared against paths that have not been
     * lowercased, in isLauncher and getLauncherId.
     */
    private static final String LAUNCHER_PATH_KEY = "launcherId";
    private static final String PARAM_KEY_VALUE_SEPARATOR = ":";

    @SuppressWarnings("deprecation")
    public static Navigation.NavigationObject getNavigationObject(Context context, String urlString) {
        if (context == null || urlString == null) return null;

        // This runs before getDetail and getGroup, which look up launcher and group rows through
        // DB.
        DB.openDataBase(context);
        
        Navigation.NavigationObject navigationObject = null;
        
        if (urlString.startsWith("/") && urlString.length() > 1) {
        	urlString = urlString.substring(1);
        }

        if(urlString.startsWith(TELRATIX_VIEW_SCHEME))
        	urlString = urlString.replace(TELRATIX_VIEW_SCHEME, "");

		// Lowercasing applies to the values too, so an access code or tab name reaches the intent
		// in lower case.
		String urlStringLowerCase = urlString.toLowerCase();

		// check if accessCode is present
		String[] pathSegments = getSegments(urlStringLowerCase);

		String accessCode = null;
		String launcherId = null;
		String groupId = null;
		String detailId = null;
		String launcherPath = null;
		for (String string : pathSegments) {
			if (string.startsWith(ACCESS_CODE_KEY + PARAM_KEY_VALUE_SEPARATOR)) {
				accessCode = string.replace(ACCESS_CODE_KEY + PARAM_KEY_VALUE_SEPARATOR, "");
				continue;
			}
			if (string.startsWith(LAUNCHER_ID_KEY + PARAM_KEY_VALUE_SEPARATOR)) {
				launcherId = string.replace(LAUNCHER_ID_KEY + PARAM_KEY_VALUE_SEPARATOR, "");
				continue;
			}
			if (string.startsWith(GROUP_ID_KEY + PARAM_KEY_VALUE_SEPARATOR)) {
				groupId = string.replace(GROUP_ID_KEY + PARAM_KEY_VALUE_SEPARATOR, "");
				continue;
			}
			if (string.startsWith(DETAIL_ID_KEY + PARAM_KEY_VALUE_SEPARATOR)) {
				detailId = string.replace(DETAIL_ID_KEY + PARAM_KEY_VALUE_SEPARATOR, "");
				continue;
			}
			if (!string.contains(PARAM_KEY_VALUE_SEPARATOR)) {
				launcherPath = string;
			}
		}

		// The order of the branches sets precedence. An access code wins over everything. A bare
		// launcher opens the launcher itself. A detail id beats a group id. A tab name is used
		// only when neither is present. If none of these match, null is returned.
		if (accessCode != null) {
			Intent i = new Intent(context, TelratixAccessCodeActivity.class);;
			i.putExtra("accessCode", accessCode);
			navigationObject = new Navigation.NavigationObject(i, TelratixAccessCodeActivity.class.getCanonicalName(), null);
		}
		else if (launcherId != null && accessCode == null && groupId == null && detailId == null && launcherPath == null) {
			navigationObject = LauncherUtil.getNavigationObject(context, launcherId);
		} else if (launcherId != null && detailId != null) {
			navigationObject = getDetail(context, launcherId, detailId);
		} else if (launcherId != null && groupId != null) {
			navigationObject = getGroup(context, launcherId, groupId);
		}
		else if(launcherId != null && launcherPath != null) {
			navigationObject = LauncherUtil.getNavigationObject(context, launcherId);
			if (navigationObject != null)
				navigationObject.intent.putExtra("tab", launcherPath);
		}
        
        return navigationObject;
    }

    public static boolean isLauncher(String urlString) {
        if (urlString.startsWith("/") && urlString.length() > 1) {
        	urlString = urlString.substring(1);
        }
        String[] pathSegments = getSegments(urlString);
        // True only for exactly one segment starting with "launcherId:". For example,
        // "/launcherId:5" passes, but "launcherId:5/news" has two segments and fails.
        return urlString.contains(PARAM_KEY_VALUE_SEPARATOR) && pathSegments.length < 2
                && pathSegments.length > 0 && pathSegments[0].startsWith(LAUNCHER_PATH_KEY + PARAM_KEY_VALUE_SEPARATOR);
    }

    public static String getLauncherId(String urlString) {
        if (urlString.startsWith("/") && urlString.length() > 1) {
        	urlString = urlString.substring(1);
        }
        String[] pathSegments = getSegments(urlString);
        // Returns the text after "launcherId:" under the same single-segment test, so
        // "/launcherId:5" gives "5". Anything else gives null.
        return urlString.contains(PARAM_KEY_VALUE_SEPARATOR) && pathSegments.length < 2
                && pathSegments.length > 0 && pathSegments[0].startsWith(LAUNCHER_PATH_KEY + PARAM_KEY_VALUE_SEPARATOR) ? pathSegments[0].replace(LAUNCHER_PATH_KEY + PARAM_KEY_VALUE_SEPARATOR, "") : null;
    }

    private static String[] getSegments(String urlString) {
    	return urlString.split("/");
	}

	@SuppressWarnings("deprecation")
	private static Navigation.NavigationObject getDetail(
            Context context, String launcherid, String detailid) {

        Navigation.NavigationObject navigationObject = null;

        // Empty ids give null. Otherwise the launcher's moduletypeid, defaulting to "", chooses
        // the screen code. An unlisted type leaves code null, so null is returned.
        if (!launcherid.equals("") && !detailid.equals("")) {
            TCObject launcher = DB.getFirstObject("launchers", "id", launcherid);
            String m = launcher.get("moduletypeid", "");
            String code = null;
            Intent intent = new Intent();

            intent.putExtra("id", detailid);
            // Every detail screen gets this same localized title, with R.string.detail as the
            // fallback.
            String title = Localization.getStringByName(context, "exhibitor_title_detail", R.string.detail);
            // News
            if (m.equals("1")) {
                code = Navigation.NEWS_DETAIL;
            }
            // Exhibitor list
            else if (m.equals("2")) {
                code = Navigation.EXHIBITOR_DETAIL;
            }
            // Session
            else if (m.equals("10")) {
                code = Navigation.SESSION_DETAIL;
            }
            // Attendee
            else if (m.equals("14")) {
                code = Navigation.ATTENDEE_DETAIL;
            }
            // Business card ??
            else if (m.equals("15")) {
                code = Navigation.CATALOG_DETAIL;
            }
            else if (m.equals("19")) {
                // Sponsor detail
                code = Navigation.SPONSOR_DETAIL;
            }
            // Event info when the launcher belongs to an event, venue info otherwise
            else if (m.equals("21")) {
                if (launcher.has("eventid")) {
                    code = Navigation.INFO_EVENT;
                }
                else {
                    code = Navigation.INFO_VENUE;
                }
            }
            // Online galeries
            else if (m.equals("24")) {
                code = Navigation.CATALOG_DETAIL;
            }
            // Poster Catalogue
            else if (m.equals("25")) {
                code = Navigation.CATALOG_DETAIL;
            }
            // Date
            else if (m.equals("26")) {
                code = Navigation.INFO_EVENT;
            }
            // Media catalogue
            else if (m.equals("27")) {
                code = Navigation.CATALOG_DETAIL;
            }
            // Agenda
            else if (m.equals("30")) {
                code = Navigation.INFO_EVENT;
            }
            // Travel info
            else if (m.equals("31")) {
                code = Navigation.INFO_VENUE;
            } else if (m.equals("40")) {
                code = Navigation.SPEAKER_DETAIL;
            }
            // POI ?
            else if ((m.equals("50") && DB.getSize("launchers", "moduletypeid", "48") == 0) || m.equals("51") || m.equals("52")) {
                code = Navigation.CATALOG_DETAIL;
            } else if (m.equals("54")) {
                code = Navigation.PLACES_DETAIL;
            }      
         // Activity
            else if (m.equals("94")){
            	// Activity detail also needs the launcher's eventid, and it passes the detail id
            	// as the parent post id.
            	intent.putExtra("eventid", launcher.get("eventid"));
            	intent.putExtra("parentpostid", detailid);
            	code = Navigation.ACTIVITY_DETAIL;
            }
            // Q&A
		   else if ("102".equals(m)) {
			   if (!StringUtil.isNullOREmpty(detailid)) {//got a question id.
				   intent.putExtra("questionid", detailid);
				   intent.putExtra("eventid", Event.getInstance().getId());

				   // The role is the first comma-separated entry of the signed-in registrant's
				   // reg_roles. It falls back to the attendee constant when there is no
				   // registrant, no roles, or an empty first entry, as with ",speaker".
				   String registrantRole = Constants.AskAQuestionLabel.REGISTRANT_ROLE_ATTENDEE;
				   TCObject r = UserModule.getRegistrant(context);
				   if (r != null && r.has("id")) {
					   String regRoles = r.get("reg_roles");
					   if(!StringUtil.isNullOREmpty(regRoles)) {
						   String reg[] = regRoles.split(",");
						   if (reg != null) {
							   registrantRole = reg[0];
						   }

						   if (StringUtil.isNullOREmpty(registrantRole)) {
							   registrantRole = Constants.AskAQuestionLabel.REGISTRANT_ROLE_ATTENDEE;
						   }
					   }
				   }
				   intent.putExtra("registrant_role", registrantRole);
				   code = Navigation.ANSWER_QUESTION;
			   }
		   }
            if (code != null) {
                navigationObject = new Navigation.NavigationObject (
                        intent,
                        code,
                        title
                );
            }
        }
        return navigationObject;
    }

    private static Navigation.NavigationObject getGroup(
            Context context, String launcherid, String groupid) {

        // The group title starts as the localized categories label with R.string.categorieen as
        // the fallback. Only the 2 and 15 branch replaces it with the group's name.
        TCObject launcher = DB.getFirstObject("launchers", "id", launcherid);
        String m = launcher.get("moduletypeid", "");
        Intent intent = new Intent();
        String code = null;

        String title = Localization.getStringByName(context, "exhibitor_action_categories", R.string.categorieen);

        // places
        if (m.equals("54")) {
            // Places lists are filtered by the launcher's event and the requested group id.
            intent.putExtra("eventid", launcher.get("eventid"));
            intent.putExtra("groupid", groupid);
            code = Navigation.PLACES_LIST;
        }
        // Exhibitor-list or businesscard
        if (m.equals("2") || m.equals("15")) {
            TCObject group = DB.getFirstObject("groups" , "id" ,groupid);
            title = group.get("name", title);

            // The group id is passed as a parentid filter for the list screen.
            intent.putExtra("type", "parentid");
            intent.putExtra("typeid", groupid);
            intent.putExtra("eventid", launcher.get("eventid"));

            // Analytics is logged only when the group row has a loggingpath.
            if (group.has("loggingpath"))
                TCAnalytics.log(context, group.get("loggingpath"), "", group.get("eventid"));

            code = Navigation.GROUP_LIST;
        }

        // A module type other than 2, 15 or 54 gives null.
        return code == null ? null : new Navigation.NavigationObject(intent, code, title);
    }
}
