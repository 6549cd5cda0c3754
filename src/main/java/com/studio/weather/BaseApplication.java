/*
 * Application entry point that, on process start, registers background jobs and initializes
 * preferences, the data manager, settings and helper libraries. It then installs a crash handler,
 * starts the lock screen when enabled, fetches news and sets up Crashlytics. It exposes itself and
 * its application context through static fields and lazily builds one shared Volley request queue.
 * On an uncaught crash the handler logs the error, schedules MainActivity through AlarmManager and
 * kills the process. It allows three such restarts, counted under the "AUTO_RESTART" preference,
 * before it gives up and resets the count.
 */
package com.studio.weather;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CrashUtils;
import com.blankj.utilcode.util.Utils;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.evernote.android.job.JobManager;
import com.studio.weather.data.DataManager;
import com.studio.weather.data.network.ServerUrlRewriter;
import com.studio.weather.data.prefs.WeatherSettings;
import com.studio.weather.helpers.NewsHelper;
import com.studio.weather.jobs.AppJobCreator;
import com.studio.weather.jobs.UpdateFrequencyJob;
import com.studio.weather.ui.lockscreen.LockScreenController;
import com.studio.weather.ui.main.MainActivity;
import com.studio.weather.util.AppSettings;
import com.studio.weather.util.helper.LocaleHelper;
import com.utils.Logger;
import com.utils.PreferenceUtils;

import io.fabric.sdk.android.Fabric;

public class BaseApplication extends android.support.multidex.MultiDexApplication {
    public static final String TAG = BaseApplication.class.getSimpleName();
    /**
     * Assigned in onCreate, so it is null until the application object has been created.
     */
    public static Context appContext;
    private static BaseApplication instance;

    /**
     * Returns the instance stored in onCreate, or null if called before that.
     */
    public static synchronized BaseApplication getInstance() {
        return instance;
    }

    private RequestQueue requestQueue;

    /**
     * Builds the queue on first use with a HurlStack that routes connections through
     * ServerUrlRewriter, then returns that same queue on every later call.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new ServerUrlRewriter()));
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a tag that can be
        // used to cancel it by tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static accessors are filled before any other setup, so they are non-null for the
        // rest of startup.
        instance = this;
        appContext = getApplicationContext();

        // disable logging:
        Logger.enabled = false;

        // setup AppJob:
        JobManager.create(this).addJobCreator(new AppJobCreator());
        // JobManager must exist and have the job creator registered before a job can be scheduled,
        // which is why creation comes first.
        UpdateFrequencyJob.scheduleIfNeeded(this);

        // setup PreferenceUtils:
        PreferenceUtils.setMode(this, PreferenceUtils.Mode.MODE_DEFAULT);

        // init data manager
        DataManager.getInstance().init(this);

        // setup app settings:
        AppSettings.initialize(this);
        AppSettings.applyDefaults(this);

        // setup Utilcode library:
        Utils.init(this);

        // setup crash handler to auto-restart:
        initCrashReporting();

        // start lockscreen if enabled:
        if (WeatherSettings.isLockScreenEnabled(this))
            LockScreenController.start(this);

        // fetch data
        NewsHelper.fetchNews(getApplicationContext());

        // setup Crashlytics:
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(false)
                        .build())
                .build());

    }

    @SuppressLint("MissingPermission")
    private void initCrashReporting() {
        // The handler receives the crash details and passes their text and the throwable on to
        // handleCrash.
        CrashUtils.init(crashInfo -> handleCrash(crashInfo.toString(), crashInfo.getThrowable()));
    }

    private void handleCrash(String crashInfo, Throwable e) {
        Logger.logError(e);

        // restart app:
        restartApp();
    }

    /**
     * Restarts only while fewer than three restarts are recorded; otherwise the count is cleared
     * and the process ends without a restart.
     */
    private void restartApp() {

        // check if can restart:
        if (!canRestart()) {
            // Example: starting from 0, three crashes each increment the count and restart (1, 2,
            // 3). On the fourth, canRestart sees 3, the count is reset to 0 and the app just dies,
            // so the next crash restarts again.
            PreferenceUtils.setValue(this, "AUTO_RESTART", 0);
            killApp();
            return;
        }

        // increment restart count:
        incrementRestartCount();

        // trigger restart main activity:
        Intent intent = new Intent(this, MainActivity.class);
        // The activity is launched from a non-activity context, so it has to start in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (mgr == null)
            return;
        // An RTC alarm one millisecond ahead fires almost at once after the process is killed
        // below, relaunching MainActivity in a fresh process.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1, pendingIntent);

        // kill all activities:
        killApp();
    }

    /**
     * Finishes the tracked activities, then kills this process by its own pid, with System.exit as
     * a second way to stop the VM.
     */
    private void killApp() {
        ActivityUtils.finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    private void incrementRestartCount() {
        // A missing value reads as 0.
        int restartCount = PreferenceUtils.getValue(this, "AUTO_RESTART", 0);
        PreferenceUtils.setValue(this, "AUTO_RESTART", restartCount + 1);
    }

    private boolean canRestart() {

        // check restart count:
        int restartCount = PreferenceUtils.getValue(this, "AUTO_RESTART", 0);
        // Three is the restart limit, and restartApp resets the count to 0 only when this limit is
        // hit.
        if (restartCount >= 3)
            return false;

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale through LocaleHelper after any configuration change, such as a
        // rotation or a system language change.
        LocaleHelper.applyLocale(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so this release does not run on
        // real devices.
        DataManager.getInstance().release(this);
    }
}
