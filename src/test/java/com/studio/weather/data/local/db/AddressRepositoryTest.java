/*
 * Exercises AddressRepository on a Robolectric database. It saves an address with its weather and
 * reads it back by id and by name. It checks that the current location stays a single row, that
 * cached searches match whatever the case and accents, and that a fresh install has famous and
 * local cities.
 */
package com.studio.weather.data.local.db;

import static org.junit.Assert.*;

import com.studio.weather.data.DataManager;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.location.SearchAddress;
import com.studio.weather.data.models.location.SearchAddressEntity;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.util.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressRepositoryTest {

    private AddressRepository repository;

    @Before
    public void setUp() {
        // The data manager is initialised with the test application before the repository is taken
        // from it.
        DataManager.getInstance().init(RuntimeEnvironment.getApplication());
        repository = DataManager.getInstance().getAddressRepository();
    }

    @Test
    public void savedAddressReadsBackWithItsWeather() {
        Address address = new Address();
        address.setFormattedAddress("Lyon, France");
        long id = repository.saveAddress(address);
        // Only the timezone and one current temperature are set, so the other parts of the entity
        // stay unset.
        repository.saveWeather(id, JsonParser.fromJson(
                "{\"timezone\":\"Europe/Paris\",\"currently\":{\"temperature\":61.5}}", WeatherEntity.class));

        Address stored = repository.getAddressById(id);
        assertEquals("Lyon, France", stored.getFormattedAddress());
        assertEquals("Europe/Paris", stored.getWeatherEntity().getTimezone());
        // With a delta of 0, 61.5 must come back exactly.
        assertEquals(61.5, stored.getWeatherEntity().getCurrently().getTemperature(), 0);
        assertEquals(id, repository.getAddress("Lyon, France").getId());
    }

    @Test
    public void currentLocationIsOneRowUpdatedInPlaceAndListedFirst() {
        // A plain address is saved first, so the list holds a row besides the current one.
        repository.saveAddress(new Address());
        // The last argument marks the current location. The next save returns this same id even
        // though it passes false, so it rewrote this row, and the list holds two rows rather than
        // three.
        long first = repository.saveAddress("Hanoi, Vietnam", "", 21.0, 105.8, true);
        long second = repository.saveAddress("Paris, France", "France", 48.8, 2.3, false);

        assertEquals(first, second);
        List<Address> addresses = repository.getAddresses();
        assertEquals(2, addresses.size());
        // The current-location row is listed before the plain address saved earlier.
        assertEquals("Paris, France", addresses.get(0).getFormattedAddress());
        assertEquals(second, repository.getCurrentAddress().getId());
    }

    @Test
    public void cachedSearchIsFoundWhateverTheCaseAndAccents() {
        SearchAddress search = new SearchAddress();
        // The entry is stored under the key Paris. The lookups use paris, Páris and PARIS, which
        // normalize to the same key, while lyon matches nothing and gives null.
        search.setKey("Paris");
        SearchAddressEntity entity = new SearchAddressEntity();
        entity.setAddress_name("Paris, France");
        repository.saveSearchAddress(search, Collections.singletonList(entity));

        assertEquals("Paris, France", repository.getSearchAddress("paris").getResults().get(0).getAddress_name());
        assertNotNull(repository.getSearchAddress("Páris"));
        assertTrue(repository.containsSearchAddress("PARIS"));
        assertNull(repository.getSearchAddress("lyon"));
    }

    @Test
    public void freshInstallHasFamousAndLocalCities() {
        // Famous cities exist without any insert by the test. Their search ignores case and
        // accents: lond finds London, and SAO P finds São Paulo.
        assertTrue(repository.getFamousCities().size() > 20);
        assertEquals("London, United Kingdom", repository.findFamousCities("lond").get(0).getAddress_name());
        assertEquals("São Paulo, Brazil", repository.findFamousCities("SAO P").get(0).getAddress_name());
        // US is the device's country here.
        assertFalse(repository.findLocalCities("chicago").isEmpty());
    }
}
