/*
 * Runs the network loaders against the local WeatherServer that TestServer starts, with this test
 * class as every callback. Each callback appends a short string or the result object to results.
 * next runs one request, idles the main looper until one more entry arrives and returns that
 * entry, so each assertion sees the answer to its own request. The tests cover loading and reusing
 * weather, the current address by IP with an API key, reverse geocoding, and search with its
 * OpenStreetMap fallback.
 */
package com.studio.weather.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.studio.weather.TestServer;
import com.studio.weather.data.DataManager;
import com.studio.weather.data.local.db.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.ResultOpenStreetMap;
import com.studio.weather.data.network.loader.AddressResolver;
import com.studio.weather.data.network.loader.AddressSearcher;
import com.studio.weather.data.network.loader.NetworkAddressLoader;
import com.studio.weather.data.network.loader.WeatherLoader;
import com.studio.weather.data.prefs.WeatherSettings;
import com.studio.weather.ui.search.models.ResultSearch;
import com.studio.weather.util.PlaceHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest implements WeatherCallback, AddressCallback, SearchCallback {

    /**
     * Entries arrive in callback order: strings such as "complete 5" or "id 5", or result objects
     * for searches.
     */
    private final List<Object> results = new ArrayList<>();
    private WeatherServer server;
    private Context context;
    private AddressRepository repository;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server. tearDown stops it and clears its system property, so the
        // next test starts clean.
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        repository = DataManager.getInstance().getAddressRepository();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private Object next(Runnable request) {
        // This is the index of the answer to come; entries added earlier stay in the list and are
        // skipped.
        int count = results.size();
        request.run();
        // await fails after 15 s if no callback fires.
        TestServer.await(() -> results.size() > count);
        return results.get(count);
    }

    @Test
    public void weatherIsStoredReusedAndFailsWhenTheServerIsDown() {
        Address lyon = new Address();
        lyon.setFormattedAddress("Lyon, France");
        lyon.setLatitude(45.76);
        lyon.setLongitude(4.84);
        long id = repository.saveAddress(lyon);
        WeatherLoader loader = new WeatherLoader(context, this);

        // With false, the loader fetches even when stored data exists, and the answer is stored
        // under the address id.
        assertEquals("complete " + id, next(() -> loader.loadWeather(id, 45.76, 4.84, false)));
        assertEquals("Europe/Paris", repository.getAddress(id).getWeatherEntity().getTimezone());

        // The last argument is a Unix time in seconds. The stored hourly JSON keeps it under
        // timeHourlyByTime.
        assertEquals("complete " + id, next(() -> loader.requestHourlyWeather(id, 45.76, 4.84, 1766086400L)));
        // The hourly data is checked in the raw weather-table row for this address.
        try (Cursor c = repository.getReadableDatabase().rawQuery(
                "SELECT hourly_weather FROM weather WHERE address_id = ?", new String[]{String.valueOf(id)})) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(0).contains("\"timeHourlyByTime\":1766086400"));
        }

        // Fresh stored data is reused without a request; uncached, the down server gives an error.
        server.stop();
        assertEquals("complete " + id, next(() -> loader.loadWeather(id, 45.76, 4.84, true)));
        assertEquals("error " + id, next(() -> loader.loadWeather(id, 45.76, 4.84, false)));
    }

    @Test
    public void currentAddressByIpFetchesAKeyFirst() {
        // result is the "id" string that onAddressResult writes when it is given an id.
        Object result = next(() -> new NetworkAddressLoader(this).loadAddress(context));

        Address current = repository.getCurrentAddress();
        assertEquals("Paris, France", current.getFormattedAddress());
        assertEquals("id " + current.getId(), result);
        // The key the loader obtained is kept in the settings.
        assertFalse(WeatherSettings.getApiKey(context).isEmpty());

        // A second lookup updates the same row.
        next(() -> new NetworkAddressLoader(this).loadAddress(context));
        // Still one row, because the second lookup updated the first instead of adding one.
        assertEquals(1, repository.getAddresses().size());
    }

    @Test
    public void aKeyTheServerRefusesEndsEmptyAfterTheRetries() {
        // The test server does not accept this key. After its retries, the loader reports an empty
        // address with no id and saves no current address.
        WeatherSettings.setApiKey(context, "not-issued");
        assertEquals("", next(() -> new NetworkAddressLoader(this).loadAddress(context)));
        assertEquals(null, repository.getCurrentAddress());
    }

    @Test
    public void reverseGeocodingSavesAndCachesTheNearestCity() {
        // The coordinates are passed as doubles. The cached place is then found with their string
        // forms.
        Object result = next(() -> new AddressResolver(this).resolveAddress(context, 45.7601, 4.8402));

        Address current = repository.getCurrentAddress();
        assertEquals("id " + current.getId(), result);
        // The place is shown as admin area and country, because full-address display is off by
        // default.
        assertEquals("Auvergne-Rhône-Alpes, France", current.getFormattedAddress());
        assertNotNull(PlaceHelper.loadPlace(context, "45.7601", "4.8402"));
    }

    @Test
    public void searchFallsBackToOpenStreetMapOverTheQueryLimit() {
        Object google = next(() -> new AddressSearcher(this).search("Lyon"));
        // A Google-style answer comes back as a ResultSearch object.
        assertTrue(((ResultSearch) google).results.get(0).formatted_address.startsWith("Lyon"));

        // A place the server does not know ends in onSearchFailed.
        assertEquals("failed Zzyzx", next(() -> new AddressSearcher(this).search("Zzyzx")));

        // With the geocode limit at 0, the Google-style lookup goes over its limit, and the
        // searcher turns to OpenStreetMap instead.
        server.setGeocodeLimit(0);
        Object osm = next(() -> new AddressSearcher(this).search("Lyon"));
        assertTrue(((ResultOpenStreetMap) osm).placesOSMArrayList.get(0).getDisplay_name().startsWith("Lyon"));
    }

    @Override
    public void onWeatherComplete(String key, long addressId) {
        results.add("complete " + addressId);
    }

    @Override
    public void onWeatherError(String message, long addressId) {
        results.add("error " + addressId);
    }

    /**
     * The address-only overload records the text itself, so a failed lookup shows up as an empty
     * string.
     */
    @Override
    public void onAddressResult(String address) {
        results.add(address);
    }

    @Override
    public void onAddressResult(String address, long addressId) {
        results.add("id " + addressId);
    }

    @Override
    public void onSearchResult(String query, ResultSearch result) {
        results.add(result);
    }

    @Override
    public void onOsmResult(String query, ResultOpenStreetMap resultOpenStreetMap) {
        results.add(resultOpenStreetMap);
    }

    @Override
    public void onSearchFailed(String query, String msg) {
        results.add("failed " + query);
    }
}
