/*
 * Checks the home-screen widget providers under Robolectric against three stored addresses. It
 * covers what each size shows, stepping through addresses with the previous and next buttons, the
 * Fahrenheit unit, how the rotator wraps stored indexes, and which layout a size picks from the
 * screen height. The shadow AppWidgetManager creates widgets and returns their rendered views,
 * which text reads and tap clicks.
 */
package com.studio.weather.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.studio.weather.appwidgets.base.BaseWidgetProvider4x;
import com.studio.weather.appwidgets.base.WidgetAddressStore;
import com.studio.weather.data.DataManager;
import com.studio.weather.data.local.db.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.data.prefs.WeatherSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import mody.notepad.todolist.R;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WidgetProviderTest {

    private Application context;
    private ShadowAppWidgetManager widgets;
    private AddressRepository repository;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Each address is saved and then given a parsed weather entity. Every temperature in one
        // entity is equal, so each displayed row has one expected value.
        repository = DataManager.getInstance().getAddressRepository();
        // 68, 50 and 32 F are 20, 10 and 0 C.
        String[] names = {"Hanoi", "Paris", "Oslo"};
        for (int i = 0; i < names.length; i++) {
            Address address = new Address();
            address.setFormattedAddress(names[i]);
            // Steps of 18 F are steps of 10 C, which keeps the expected Celsius texts whole
            // numbers.
            int f = 68 - 18 * i;
            // The JSON uses Gson's lenient form, with unquoted keys and single quotes. Times 0 and
            // 3600 are the first two hours after the epoch in UTC, which the widget prints as
            // 00:00 and 01:00.
            repository.saveWeather(repository.saveAddress(address), new Gson().fromJson("{timezone:'UTC',"
                    + "currently:{time:0,summary:'Clear',temperature:" + f + "},"
                    + "hourly:{data:[{time:3600,temperature:" + f + "}]},"
                    + "daily:{data:[{time:0,temperatureMin:" + f + ",temperatureMax:" + f + "}]}}", WeatherEntity.class));
        }
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private void tap(int widgetId, int buttonId) {
        widgets.getViewFor(widgetId).findViewById(buttonId).performClick();
        // Idling runs the work the click queues on the main looper, so the view is read after it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachSizeShowsFirstAddressAndItsForecastRows() {
        // Each row pairs a provider class with the layout the widget is created with.
        Object[][] sizes = {{WidgetProvider_4x2.class, R.layout.view_widget_4x2}, {WidgetProvider_4x3.class, R.layout.view_widget_4x3},
                {WidgetProvider_4x4.class, R.layout.view_widget_4x4}, {WidgetProvider_5x2.class, R.layout.view_widget_5x2},
                {WidgetProvider_5x3.class, R.layout.view_widget_5x3}, {WidgetProvider_5x4.class, R.layout.view_widget_5x4}};
        for (Object[] size : sizes) {
            @SuppressWarnings("unchecked")
            int id = widgets.createWidget((Class<? extends AppWidgetProvider>) size[0], (int) size[1]);
            // getRowCount decides which forecast rows this size has. The hourly row is checked
            // only at 3 rows or more, and the daily row only at 4 or more.
            int rows = ((BaseWidgetProvider4x) widgets.getAppWidgetProviderFor(id)).getRowCount();
            assertEquals("Hanoi", text(id, R.id.tv_widget_address));
            // With no unit set, the stored 68 F is shown as 20 in Celsius.
            assertEquals("20°", text(id, R.id.tv_widget_temperature));
            assertEquals("Clear", text(id, R.id.tv_widget_summary));
            assertEquals("00:00", text(id, R.id.tv_widget_time));
            if (rows >= 3)
                assertEquals("01:00 20°", text(id, R.id.tv_widget_hour_1));
            // Time 0 falls on a Thursday in UTC, and min and max are both 68 F, so both show 20°.
            if (rows >= 4)
                assertEquals("Thu 20° 20°", text(id, R.id.tv_widget_day_1));
        }
    }

    @Test
    public void previousAndNextStepThroughAddressesAndWrap() {
        int id = widgets.createWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        // Starting at Hanoi (index 0), next gives Paris, then Oslo, then wraps back to Hanoi. The
        // previous tap that follows wraps from Hanoi to Oslo.
        String[] expected = {"Paris", "Oslo", "Hanoi"};
        for (String name : expected) {
            tap(id, R.id.btn_widget_next);
            assertEquals(name, text(id, R.id.tv_widget_address));
        }
        tap(id, R.id.btn_widget_previous);
        assertEquals("Oslo", text(id, R.id.tv_widget_address));
        // Oslo's 32 F shows as 0 C, and the hourly row follows the shown address too.
        assertEquals("0°", text(id, R.id.tv_widget_temperature));
        assertEquals("01:00 0°", text(id, R.id.tv_widget_hour_1));
    }

    @Test
    public void fahrenheitUnitShowsFahrenheit() {
        // The unit is set before the widget is created, so its first render prints the stored 68 F
        // unchanged.
        WeatherSettings.setTemperatureUnit(context, "F");
        int id = widgets.createWidget(WidgetProvider_5x2.class, R.layout.view_widget_5x2);
        assertEquals("68°", text(id, R.id.tv_widget_temperature));
    }

    @Test
    public void rotatorWrapsStaleIndexes() {
        WidgetAddressRotator rotator = new WidgetAddressRotator(repository);
        // Each case is {stored index, 1 for next or 0 for previous, expected index}, with three
        // addresses. 5 then next gives 0, 7 then previous gives 2, -1 then previous gives 2, and 1
        // then previous gives 0.
        int[][] cases = {{5, 1, 0}, {7, 0, 2}, {-1, 0, 2}, {1, 0, 0}};
        for (int[] c : cases) {
            // Widget 9 is never created; only the store and the rotator take part.
            WidgetAddressStore.setAddress(context, 9, 0, c[0]);
            if (c[1] == 1)
                rotator.showNextAddress(context, 9);
            else
                rotator.showPreviousAddress(context, 9);
            assertEquals(c[2], WidgetAddressStore.getIndex(context, 9));
            // The stored address id must match the address at the stored index.
            assertEquals(repository.getAddresses().get(c[2]).getId(), WidgetAddressStore.getAddressId(context, 9));
        }
    }

    /**
     * xxhdpi is 3x density, so a 640 dp screen height is 1920 px.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void sizeClassFollowsScreenHeight() {
        WidgetProvider_5x3 provider = new WidgetProvider_5x3();
        // Unset height: the display's 1920 px.
        assertEquals(R.layout.view_widget_5x3_xlarge, provider.getLayoutId(context));
        // 1279 and 1280 sit on either side of the step from the base layout to large, and 2559 and
        // 2560 on either side of the step from xlarge to xxlarge. A stored height takes over from
        // the display's.
        int[][] cases = {{1279, R.layout.view_widget_5x3}, {1280, R.layout.view_widget_5x3_large},
                {2559, R.layout.view_widget_5x3_xlarge}, {2560, R.layout.view_widget_5x3_xxlarge}};
        for (int[] c : cases) {
            WeatherSettings.setScreenHeight(context, c[0]);
            assertEquals(c[1], provider.getLayoutId(context));
        }
    }
}
