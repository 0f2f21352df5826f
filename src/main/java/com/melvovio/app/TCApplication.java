/*
 * Sets up the app once per process and holds state that the whole process shares. onCreate records
 * the singleton, applies the saved language, initialises Realm, Calligraphy fonts, the
 * error-to-message mapping and the instant-message subscription, resets ad session flags and
 * creates notification channels. activityResumed and activityPaused set a visibility flag and a
 * current activity, which the message subscriber and the process ON_START handler read. The
 * ON_STOP and ON_START handlers work as a pair, reading the same stay-logged-in settings and
 * fingerprint skip flag to log the user out after the app leaves the foreground.
 */
package com.melvovio.app;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.telratix.loopdmodules.error2message.Error2Message;
import com.telratix.loopdmodules.error2message.ErrorConfig;
import com.telratix.loopdmodules.model.InstantMessage;
import com.telratix.loopdmodules.util.GeneralUtil;
import com.telratix.loopdmodules.util.TelratixErrorAdapter;
import com.telratix.loopdmodules.util.PubnubHandler;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.modules.telratix.base.view.BaseDialogView;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.Notifications;
import com.melvovio.app.utils.SharedPreferenceHelper;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import io.realm.Realm;

import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class TCApplication extends Application implements LifecycleObserver {
    /**
     * Assigned only in onCreate, so getInstance returns null before the Application has been
     * created.
     */
    private static TCApplication mApplication;
    /**
     * Written only by activityResumed and activityPaused.
     */
    private static boolean sIsActivityVisible;
    /**
     * Holds the last activity passed to activityResumed. activityPaused leaves it set, so it can
     * still point to a paused or stopped activity, and onAppForegrounded relies on that.
     */
    private static BaseActivity sCurrentActivity;

    public synchronized static TCApplication getInstance() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        // The instance is stored before super.onCreate and before every init step, so code those
        // steps reach can already call getInstance.
        if (mApplication == null) mApplication = this;
        super.onCreate();

        // The language is applied before module init and channel creation, so resources read by
        // those later steps use the saved locale.
        updatelanguage(this, null);
        initTelratixModules();
        resetAdViews();
        Notifications.createChannel(this);
        // Registered on ProcessLifecycleOwner, so the ON_START/ON_STOP handlers fire for the app
        // as a whole, not per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so the rest of start-up can load
        // classes from secondary dex files.
        MultiDex.install(this);
    }

    private void resetAdViews() {
        ContentValues cv = new ContentValues();
        // Runs on each process creation, so logged_this_session for table "ad" is written as "0"
        // once per process lifetime.
        cv.put("logged_this_session", "0");
        Context c = getApplicationContext();
        // The database is opened before the update, and both steps are skipped when no application
        // context is available.
        if (c != null) {
            DB.openDataBase(c);
            DB.update("ad", cv);
        }
    }

    /**
     * Puts the right language in the Locale (configuration)
     */
    public static void updatelanguage(Context context, String eventid) {
        // The preferences file is per app: "melvovio" followed by App.id. The eventid argument is
        // not read.
        SharedPreferences pref = context.getSharedPreferences("melvovio" + App.id, Context.MODE_PRIVATE);
        Configuration config = context.getResources().getConfiguration();

        // An empty or missing language entry means no override, and the method returns without
        // touching any configuration.
        String lang = pref.getString("language", "");
        Log.v("FRD_LNG_TCA", "Lang: " + lang);
        if (!lang.equals("")) {
            String cl1 = Locale.getDefault().toString();
            String conflang;
            // conflang is the device locale in hyphen form when User.langcodes knows it, else only
            // its language. A default of en_US gives "en-US" if langcodes has "en_US" or "en-US",
            // and "en" otherwise.
            if (User.langcodes.containsKey(cl1) || User.langcodes.containsKey(cl1.replace("_", "-"))) {
                conflang = cl1.replace("_", "-");
            } else {
                conflang = Locale.getDefault().getLanguage().split("_")[0];
            }

            Log.v("FRD_LNG_TCA", "Locale Default: " + Locale.getDefault().toString());
            Log.v("FRD_LNG_TCA", "Conflang: " + conflang);
            // A stored language is applied only when it differs from conflang. For example, stored
            // "fr" against "en-US" gives new Locale("fr"), while "zh_CN" and "zh_TW" use the
            // Chinese locale constants.
            if (!lang.equals(conflang)) {
                Locale locale;
                if (lang.equals("zh_CN")) {
                    locale = Locale.SIMPLIFIED_CHINESE;
                } else if (lang.equals("zh_TW")) {
                    locale = Locale.TRADITIONAL_CHINESE;
                } else {
                    locale = new Locale(lang);
                }

                Log.v("FRD_LNG_TCA", "Locale set by updateLanguae: " + locale.toString());
                config.locale = locale;
                // The locale becomes the JVM default and is also set on the app's resources and on
                // the system resources, so lookups through any of them use the same language.
                Locale.setDefault(locale);
                context.getResources().updateConfiguration(config, context
                        .getResources().getDisplayMetrics());

                Configuration systemConf = Resources.getSystem().getConfiguration();
                systemConf.locale = locale;
                Resources.getSystem()
                        .updateConfiguration(systemConf, Resources.getSystem()
                                .getDisplayMetrics());
            }
        }
    }

    /**
     * Initializes TelraTix modules.
     */
    private void initTelratixModules() {
        // Runs from onCreate before any activity exists, so Realm is initialised before any Realm
        // instance is requested and fonts and error messages are ready for the first screen.
        initRealm();
        initTimber();
        initCalligraphy();
        initErrorMessageConverter();
        subscribeInstantMessage();
    }

    private void initRealm() {
        Realm.init(this);
    }

    private void initTimber() {
    }

    private void initCalligraphy() {
        // Makes R.attr.fontPath the attribute that Calligraphy reads from layouts to find a font
        // file.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    private void initErrorMessageConverter() {
        // Each error text or numeric code is paired with a string resource, and the default
        // resource is set separately. init is called once here, so Error2Message has the mapping
        // from the first error onward.
        ErrorConfig config = new ErrorConfig.Builder(this, new TelratixErrorAdapter())
                .defaultError(com.telratix.loopdmodules.R.string.message_unknown_error)
                .handleError("No address associated with hostname", com.telratix.loopdmodules.R.string.message_no_internet_connection)
                .handleError("username or email is required", com.telratix.loopdmodules.R.string.message_email_is_required)
                .handleError(101, com.telratix.loopdmodules.R.string.message_account_not_exist)
                .handleError(102, com.telratix.loopdmodules.R.string.message_wrong_password)
                .handleError("Badge not found.", com.telratix.loopdmodules.R.string.message_no_data_found)
                .handleError(702, com.telratix.loopdmodules.R.string.message_email_has_already_been_registrered)
                .handleError(703, com.telratix.loopdmodules.R.string.message_email_is_not_in_the_attendee_list)
                .handleError(801, com.telratix.loopdmodules.R.string.message_this_badge_is_already_synced_to_other_attendee)
                .handleError(802, com.telratix.loopdmodules.R.string.message_attendee_is_already_synced_to_other_badge)
                .handleError(803, com.telratix.loopdmodules.R.string.message_this_badge_has_been_already_synced_to_this_attendee)
                .handleError(804, com.telratix.loopdmodules.R.string.message_badge_has_not_been_synced)
                .handleError(805, com.telratix.loopdmodules.R.string.message_badge_has_not_been_synced_to_specified_attendee)
                .handleError(806, com.telratix.loopdmodules.R.string.message_cannot_release_this_badge)
                .handleError(901, com.telratix.loopdmodules.R.string.message_badge_is_not_active_for_this_event)
                .handleError(903, com.telratix.loopdmodules.R.string.message_link_to_badge_is_not_active_for_this_event)
                .handleError(904, com.telratix.loopdmodules.R.string.message_you_have_no_active_badge)
                .handleError(1002, com.telratix.loopdmodules.R.string.message_relationship_already_exists)
                .build();
        Error2Message.INSTANCE.init(config);
    }

    public static boolean isActivityVisible() {
        return sIsActivityVisible;
    }

    /**
     * Each call replaces sCurrentActivity, so it always holds the most recently resumed activity.
     */
    public static void activityResumed(BaseActivity activity) {
        sIsActivityVisible = true;
        sCurrentActivity = activity;
    }

    /**
     * Only the flag is cleared, and the activity reference stays in place for onAppForegrounded
     * and the next resume.
     */
    public static void activityPaused() {
        sIsActivityVisible = false;
    }

    private static void subscribeInstantMessage() {
        // Messages from the PubnubHandler subject are observed on the main thread, so the crouton,
        // dialog and vibration calls below run on the UI thread.
        PubnubHandler.INSTANCE.getNetworkingMessageSubject()
                .asObservable()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<InstantMessage>() {
                    @Override
                    public void call(InstantMessage instantMessage) {
                        // A message that arrives while no activity is visible is dropped, not
                        // queued.
                        if (sIsActivityVisible && sCurrentActivity != null) {
                            DialogFragment dialogFragment = getShowingDialogFragment();
                            // When a dialog is showing, the message appears in it only if it is a
                            // BaseDialogView, and any other dialog type gets neither crouton nor
                            // vibration.
                            if (dialogFragment != null) {
                                showCroutonOnDialogFragment(dialogFragment, instantMessage.getText());
                            } else {
                                GeneralUtil.INSTANCE.showCrouton(sCurrentActivity, instantMessage.getText(), null, null);
                                GeneralUtil.INSTANCE.vibrate(sCurrentActivity, 200);
                            }
                        }
                    }
                });
    }

    private static DialogFragment getShowingDialogFragment() {
        DialogFragment dialogFragment = null;
        List<Fragment> fragments = sCurrentActivity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            // If several dialog fragments are attached, the last one in the manager's list wins.
            // Null entries fail instanceof and are skipped.
            for (Fragment fragment : fragments) {
                if (fragment instanceof DialogFragment) {
                    dialogFragment = (DialogFragment) fragment;
                }
            }
        }
        return dialogFragment;
    }

    private static void showCroutonOnDialogFragment(DialogFragment dialogFragment, String text) {
        if (dialogFragment instanceof BaseDialogView) {
            ((BaseDialogView) dialogFragment).showCroutonWithVibrate(text, null);
        }
    }

    /**
     * This gets called when the whole Android application goes to background.
     * Clears the stored user preferences of apps that don't keep the user logged in.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP) private void onAppBackgrounded() {
        // ON_STOP of the process: user preferences are cleared for every app id whose
        // STAY_LOGGED_IN is "0". The skip flag is read but not reset here, so onAppForegrounded
        // still sees it.
        List<TCObject> usermoduleSettings = DB.getListFromDb("usermodulesettings", Constants.UsermoduleSettings.STAY_LOGGED_IN, "0");
        // Nothing is removed when no setting matches or when the skip flag is set. Settings
        // without an appid are passed over.
        if (usermoduleSettings.size() > 0 && !SharedPreferenceHelper.FingerprintLogin.shouldSkipNextLogout(getApplicationContext())) {
            for (TCObject usermoduleSetting : usermoduleSettings) {
                if (usermoduleSetting.has("appid")) {
                    UserModule.removeUserPreferences(getApplicationContext(), usermoduleSetting.get("appid"));
                }
            }
        }
    }

    /**
     * This gets called when the whole Android application comes back to the foreground.
     * Restarts the launcher or closes the current activity for apps that don't keep the user logged in.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START) private void onAppForegrounded() {
        // Example: with the skip flag set, ON_STOP keeps the preferences and this ON_START only
        // resets the flag, so one skip covers one background-foreground round.
        List<TCObject> usermoduleSettings = DB.getListFromDb("usermodulesettings", Constants.UsermoduleSettings.STAY_LOGGED_IN, "0");
        if (usermoduleSettings.size() > 0) {
            if (!SharedPreferenceHelper.FingerprintLogin.shouldSkipNextLogout(getApplicationContext())) {
                if (sCurrentActivity != null) {
                    // A launcher restarts in place, and any other activity finishes with result
                    // code 415 for the activity that started it.
                    if (sCurrentActivity instanceof BaseLauncher) {
                        ((BaseLauncher) sCurrentActivity).restart(null);
                    } else {
                        sCurrentActivity.setResult(415);
                        sCurrentActivity.finish();
                    }
                }
            } else {
                // The flag is reset here rather than in onAppBackgrounded, so both handlers in the
                // same round see it.
                SharedPreferenceHelper.FingerprintLogin.setSkipNextLogout(getApplicationContext(), false);
            }
        }
    }
}
