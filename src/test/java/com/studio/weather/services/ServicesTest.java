/*
 * Runs the app's background work end to end under Robolectric against one local weather server
 * started for the whole class. Before each test, three cities from the server's city list are
 * saved through the shared address repository. Each service is driven by run, which calls its
 * onHandleWork on a worker thread and returns every notification the shadowed NotificationManager
 * holds at that point. Notifications therefore pile up across runs until a test calls cancelAll.
 * Tests read address ids back from the saved list, whose order the sort in saveAddresses fixes.
 */
package com.studio.weather.services;

import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.studio.weather.TestServer;
import com.studio.weather.data.DataManager;
import com.studio.weather.data.local.db.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.prefs.WeatherSettings;
import com.studio.weather.jobs.AfternoonNotificationJob;
import com.studio.weather.jobs.AppJobCreator;
import com.studio.weather.jobs.MorningNotificationJob;
import com.studio.weather.jobs.OngoingNotificationJob;
import com.studio.weather.jobs.RainSnowReminderJob;
import com.studio.weather.jobs.SevereAlertsJob;
import com.studio.weather.jobs.UpdateFrequencyJob;
import com.studio.weather.services.notifications.daily.DailyNotificationService;
import com.studio.weather.util.AddressPreferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import server.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AddressRepository repo = DataManager.getInstance().getAddressRepository();
    private final List<Address> saved = new ArrayList<>();

    /**
     * Static because it is started once in startServer and stopped once in stopServer, and shared
     * by every test.
     */
    private static WeatherServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServer.stop(server);
    }

    // Saved: a city with an alert today (the server's rule), one without, a third.
    @Before
    public void saveAddresses() throws Exception {
        // Each row is split on commas; the code reads column 0 as the name, 4 and 5 as latitude
        // and longitude, and 6 as a time-zone id. The header row starting with "name," is skipped.
        List<String[]> cities = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/cities.csv")))
            if (!line.startsWith("name,")) cities.add(line.split(","));
        // Integer division by 3600000 ms drops the part of the current hour, and multiplying by
        // 3600 turns whole hours back into epoch seconds. Every city is then dated from the same
        // instant.
        Instant hour = Instant.ofEpochSecond(System.currentTimeMillis() / 3600000 * 3600);
        // The sort key is floorMod(name hash + local epoch day, 4), always between 0 and 3 even
        // for a negative hash. For example, a hash of -5 on day 19000 gives 18995 mod 4 = 3. The
        // first city has the lowest key and the last the highest.
        cities.sort(Comparator.comparing(c -> Math.floorMod(c[0].hashCode() + hour.atZone(ZoneId.of(c[6])).toLocalDate().toEpochDay(), 4)));
        int n = cities.size();
        // The saved order becomes first, last, second to last. The severe-alert test expects an
        // alert for saved 0 and none for saved 1.
        for (String[] c : Arrays.asList(cities.get(0), cities.get(n - 1), cities.get(n - 2))) {
            Address address = new Address();
            address.setFormattedAddress(c[0]);
            address.setLatitude(Double.parseDouble(c[4]));
            address.setLongitude(Double.parseDouble(c[5]));
            repo.saveAddress(address);
            saved.add(address);
        }
    }

    @Test
    public void jobsOfScheduledTagsAndRemindersOff() throws Exception {
        UpdateFrequencyJob.schedule(ctx);
        OngoingNotificationJob.schedule(ctx);
        RainSnowReminderJob.schedule();
        SevereAlertsJob.schedule();
        MorningNotificationJob.schedule(ctx);
        AfternoonNotificationJob.schedule(ctx);
        String[] tags = {"job_frequency_update_data_tag", "job_ongoing_notification_tag", "job_rain_snow_reminder_tag",
                "job_severe_alerts_tag", "job_morning_notification", "job_afternoon_notification"};
        Class<?>[] jobs = {UpdateFrequencyJob.class, OngoingNotificationJob.class, RainSnowReminderJob.class,
                SevereAlertsJob.class, MorningNotificationJob.class, AfternoonNotificationJob.class};
        // tags and jobs are matched by index. Each tag must have exactly one request, and
        // AppJobCreator must build the job class at the same position.
        for (int i = 0; i < tags.length; i++) {
            assertEquals(1, JobManager.instance().getAllJobRequestsForTag(tags[i]).size());
            assertEquals(jobs[i], new AppJobCreator().create(tags[i]).getClass());
        }
        // Off by default, the reminders fail when run as the job service runs them.
        UpdateFrequencyService service = Robolectric.buildService(UpdateFrequencyService.class).create().get();
        // Indices 2 and 3 are the rain/snow reminder and severe alerts tags.
        for (String tag : Arrays.copyOfRange(tags, 2, 4)) {
            JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
            assertEquals(Job.Result.FAILURE, new JobProxy.Common(service, new JobCat("test"), request.getJobId())
                    .executeJobRequest(request, null));
        }
        // The failed reminder runs must also leave no notification behind.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void dailySlot() throws Exception {
        // The address without coordinates is listed first. With three ids, the two-minute run
        // still posts only two notifications.
        Address unresolved = new Address();
        unresolved.setFormattedAddress("no coordinates yet");
        repo.saveAddress(unresolved);
        List<String> ids = Arrays.asList("" + unresolved.getId(), "" + saved.get(0).getId(), "" + saved.get(1).getId());
        // A slot four minutes away posts nothing, while one two minutes away posts, so these two
        // offsets bracket what the service accepts.
        assertEquals(0, runDaily(4, ids).size());
        assertEquals(2, runDaily(2, ids).size());
        nm.cancelAll();
        // After cancelAll, a second run with unchanged settings posts nothing again.
        assertEquals(0, run(DailyNotificationService.class).size());
        // No cancelAll is needed here since the last run posted nothing. With an empty id list,
        // one notification still comes out, titled with the first saved address.
        List<Notification> posted = runDaily(0, new ArrayList<>());
        assertEquals(1, posted.size());
        assertEquals(saved.get(0).getFormattedAddress(), text(posted.get(0), Notification.EXTRA_TITLE));
        nm.cancelAll();
        WeatherSettings.setDailyNotificationEnabled(ctx, false);
        // With the daily setting off, even a one-minute slot posts nothing.
        assertEquals(0, runDaily(1, ids).size());
    }

    @Test
    public void ongoing() throws Exception {
        long id = saved.get(1).getId();
        WeatherSettings.setLocationDisplayed(ctx, id);
        WeatherSettings.setOngoingNotificationEnabled(ctx, true);
        // The displayed location is saved 1, and the first notification returned is expected to be
        // the ongoing one.
        Notification notification = run(OngoingNotificationService.class).get(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The temperature is read from the repository after the service has run, so the title is
        // compared with the stored value formatted the way the app formats it.
        double fahrenheit = repo.getAddress(id).getWeatherEntity().getCurrently().getTemperature();
        assertEquals(AddressPreferences.formatTemperature(ctx, fahrenheit), text(notification, Notification.EXTRA_TITLE));
        WeatherSettings.setOngoingNotificationEnabled(ctx, false);
        // Nothing was cancelled in between, so an empty result means the disabled run also removed
        // the earlier ongoing notification.
        assertTrue(run(OngoingNotificationService.class).isEmpty());
    }

    @Test
    public void updateThenRainSnow() throws Exception {
        // Taken before the update so that every stored weather entity must carry an updated time
        // at or after it.
        long before = System.currentTimeMillis();
        run(UpdateFrequencyService.class);
        Address wettest = null, driest = null;
        for (Address address : saved) {
            Address stored = repo.getAddress(address.getId());
            assertTrue(stored.getWeatherEntity().getUpdated() >= before);
            // Both extremes use chance, which is the same wettest coming hour the reminder service
            // computes.
            if (wettest == null || chance(stored) > chance(wettest)) wettest = stored;
            if (driest == null || chance(stored) < chance(driest)) driest = stored;
        }
        WeatherSettings.setRainSnowAlarmLocations(ctx, wettest.getId() + "," + driest.getId());
        // The threshold is set to the wettest address's chance in percent, for example 0.63 to
        // "63". Only the wettest is then expected to reach it, so exactly one reminder is posted.
        WeatherSettings.setRainSnowChanceOfPrecipitation(ctx, "" + Math.round(chance(wettest) * 100));
        List<Notification> posted = run(RainSnowReminderService.class);
        assertEquals(1, posted.size());
        assertTrue(text(posted.get(0), Notification.EXTRA_TEXT).startsWith(wettest.getFormattedAddress()));
    }

    @Test
    public void severeAlerts() throws Exception {
        // Only saved 0 is expected to have an alert, so one notification carries its address as
        // text.
        WeatherSettings.setSevereAlertsLocations(ctx, saved.get(0).getId() + "," + saved.get(1).getId());
        List<Notification> posted = run(SevereAlertsService.class);
        assertEquals(1, posted.size());
        assertEquals(saved.get(0).getFormattedAddress(), text(posted.get(0), Notification.EXTRA_TEXT));
        nm.cancelAll();
        // A second run after cancelAll posts nothing, so an alert already shown is not posted
        // again.
        assertTrue(run(SevereAlertsService.class).isEmpty());
    }

    private static double chance(Address address) {
        return RainSnowReminderService.wettestComingHour(address.getWeatherEntity()).getPrecipProbability();
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a CharSequence extra into a String for equals, and a missing key
        // into "null".
        return String.valueOf(notification.extras.get(key));
    }

    // Both slots at now +/- minutes (the sign keeping clear of midnight) for these ids, then the daily work.
    private List<Notification> runDaily(int minutes, List<String> ids) throws Exception {
        WeatherSettings.setMorningNotificationLocations(ctx, new ArrayList<>(ids));
        WeatherSettings.setAfternoonNotificationLocations(ctx, new ArrayList<>(ids));
        Calendar c = Calendar.getInstance();
        // Before 00:10 the offset is added, otherwise subtracted. For example, 00:05 plus 4 gives
        // 00:09, and 14:00 minus 4 gives 13:56.
        c.add(MINUTE, c.get(HOUR_OF_DAY) * 60 + c.get(MINUTE) < 10 ? minutes : -minutes);
        WeatherSettings.setDailyNotificationMorning(ctx, c.get(HOUR_OF_DAY), c.get(MINUTE));
        WeatherSettings.setDailyNotificationAfternoon(ctx, c.get(HOUR_OF_DAY), c.get(MINUTE));
        return run(DailyNotificationService.class);
    }

    // The service's work on a worker thread, as JobIntentService runs it, while the main looper delivers.
    private List<Notification> run(Class<? extends JobIntentService> type) throws Exception {
        JobIntentService service = Robolectric.buildService(type).create().get();
        // Reflection is used because onHandleWork is protected in JobIntentService.
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        Thread worker = new Thread(() -> {
            try {
                work.invoke(service, new Intent());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        worker.start();
        // Blocks in TestServer.await until the worker thread has ended.
        TestServer.await(() -> !worker.isAlive());
        // The result includes everything posted by earlier runs that has not been cancelled.
        return shadowOf(nm).getAllNotifications();
    }
}
