/*
 * Drives MainActivity under Robolectric against a local weather server started fresh for each
 * test. The screen helper reads the address, temperature and summary views as one
 * "address|temperature|summary" string. One test expects the address found from the IP on a first
 * start. The other saves an address through SearchLocationPresenter while the activity is paused,
 * then expects it shown after resume and again by a newly built activity.
 */
package com.studio.weather.ui.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.studio.weather.TestServer;
import com.studio.weather.data.models.Address;
import com.studio.weather.ui.search.SearchLocationPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import mody.notepad.todolist.R;
import server.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private static String screen(MainActivity activity) throws Exception {
        TextView temperature = activity.findViewById(R.id.tv_temperature);
        // Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper each time until
        // the temperature text is non-empty. After that it returns whatever is shown.
        for (int i = 0; i < 200 && temperature.length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((TextView) activity.findViewById(R.id.tv_address)).getText() + "|" + temperature.getText()
                + "|" + ((TextView) activity.findViewById(R.id.tv_summary)).getText();
    }

    @Test
    public void firstStartShowsAddressFoundByIpWithWeather() throws Exception {
        String screen = screen(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The pattern requires the exact address, an optional minus sign, digits and a degree
        // sign, then a summary starting with a non-space character. The screen string doubles as
        // the failure message.
        assertTrue(screen, screen.matches("Paris, France\\|-?\\d+\u00B0\\|\\S.*"));
    }

    @Test
    public void addedAddressIsShownAndAgainOnNextStart() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(screen(controller.get()).startsWith("Paris, France|"));
        Address address = new Address();
        address.setFormattedAddress("Lyon, France");
        // The search screen closes before its save lands; the save itself tells the main screen.
        controller.pause();
        new SearchLocationPresenter().selectAddress(address);
        controller.resume();
        // Idling 200 ms lets the main looper deliver the work the save posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(screen(controller.get()).startsWith("Lyon, France|"));
        // A fresh activity showing Lyon means the added address was stored, not just held on
        // screen.
        assertTrue(screen(Robolectric.buildActivity(MainActivity.class).setup().get()).startsWith("Lyon, France|"));
    }
}
