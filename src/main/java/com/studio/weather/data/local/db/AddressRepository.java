/*
 * Wraps one SQLite database through SQLiteOpenHelper. Its methods get the readable or writable
 * database on demand and map rows to the model classes. All address reads go through
 * queryAddresses, which joins each address with its stored weather JSON and orders the
 * current-location row first. The city tables and the search cache share small helpers; the search
 * cache normalizes its key both when saving and when looking up. Saving a saved address posts
 * ADDRESS_LIST_CHANGED on the default EventBus.
 */
package com.studio.weather.data.local.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.studio.weather.data.events.LocationChangedEvent;
import com.studio.weather.data.events.LocationEventType;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.City;
import com.studio.weather.data.models.FamousCity;
import com.studio.weather.data.models.LocalCity;
import com.studio.weather.data.models.location.SearchAddress;
import com.studio.weather.data.models.location.SearchAddressEntity;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.util.AddressPreferences;
import com.studio.weather.util.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQLite store: the current-location row and the saved addresses, each address's weather
 * (the forecast JSON as text), famous and local cities, and cached searches with their places.
 * Search text is matched in its normalized form (AddressPreferences.normalize).
 */
public class AddressRepository extends SQLiteOpenHelper {

    /**
     * Column list shared by famous_cities and local_cities, so insertCity and queryCities can map
     * both tables in the same way.
     */
    private static final String CITY_COLUMNS = "id INTEGER PRIMARY KEY AUTOINCREMENT, address_name TEXT,"
            + " search_name TEXT, city_name TEXT, country_name TEXT, latitude REAL, longitude REAL";

    /**
     * A LEFT JOIN, so addresses without a weather row still come back, with a null weather column.
     */
    private static final String ADDRESS_QUERY = "SELECT a.*, w.weather FROM addresses a"
            + " LEFT JOIN weather w ON w.address_id = a.id";

    public AddressRepository(Context context) {
        // Opens weather.db at schema version 1; onCreate runs only when the file does not exist
        // yet.
        super(context, "weather.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE addresses (id INTEGER PRIMARY KEY AUTOINCREMENT, formatted_address TEXT,"
                + " country TEXT, city TEXT, latitude REAL, longitude REAL, is_current INTEGER)");
        // address_id is the primary key, so there is at most one weather row per address. It has
        // separate columns for the full and the hourly JSON.
        db.execSQL("CREATE TABLE weather (address_id INTEGER PRIMARY KEY, weather TEXT, hourly_weather TEXT)");
        db.execSQL("CREATE TABLE famous_cities (" + CITY_COLUMNS + ")");
        db.execSQL("CREATE TABLE local_cities (" + CITY_COLUMNS + ")");
        db.execSQL("CREATE TABLE search_addresses (id INTEGER PRIMARY KEY AUTOINCREMENT, search_key TEXT)");
        // This table has no primary key of its own. Rows belong to a search through search_id and
        // are read back in rowid order, which is their insert order.
        db.execSQL("CREATE TABLE search_address_entities (search_id INTEGER, address_name TEXT,"
                + " country_name TEXT, latitude REAL, longitude REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // The current location is one row, updated in place. Returns its id. Whether the place came
    // from GPS or from the IP lookup is not kept.
    public long saveAddress(String formattedAddress, String country, double latitude, double longitude, boolean fromGps) {
        ContentValues values = new ContentValues();
        values.put("formatted_address", formattedAddress);
        values.put("country", country);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("is_current", 1);
        // The lookup comes before the write: the first call inserts and later calls update that
        // same row, so this method keeps at most one row with is_current = 1.
        Address current = getCurrentAddress();
        if (current == null) {
            // insert returns the new row id, or -1 if the insert fails.
            return getWritableDatabase().insert("addresses", null, values);
        }
        getWritableDatabase().update("addresses", values, "id = ?", args(current.getId()));
        return current.getId();
    }

    public Address getCurrentAddress() {
        // The ordering in queryAddresses makes this the lowest-id current row.
        return first(queryAddresses(" WHERE a.is_current = 1", null));
    }

    // Adds a saved address and gives it its id.
    public long saveAddress(Address address) {
        ContentValues values = new ContentValues();
        values.put("formatted_address", address.getFormattedAddress());
        values.put("country", address.getCountry());
        values.put("city", address.getCity());
        values.put("latitude", address.getLatitude());
        values.put("longitude", address.getLongitude());
        values.put("is_current", 0);
        // The id the insert returns is written back into the caller's object, and it is -1 if the
        // insert fails.
        address.setId(getWritableDatabase().insert("addresses", null, values));
        // Only this save posts the event; saving the current location through the other overload
        // posts nothing.
        EventBus.getDefault().post(new LocationChangedEvent(LocationEventType.ADDRESS_LIST_CHANGED));
        return address.getId();
    }

    public Address getAddress(long id) {
        return first(queryAddresses(" WHERE a.id = ?", args(id)));
    }

    public Address getAddressById(long id) {
        return getAddress(id);
    }

    // A saved address by its formatted name.
    public Address getAddress(String formattedAddress) {
        // is_current = 0 keeps the current-location row from matching. If several saved addresses
        // share the name, the one with the lowest id is returned.
        return first(queryAddresses(" WHERE a.is_current = 0 AND a.formatted_address = ?",
                new String[]{formattedAddress}));
    }

    // The current location first, when there is one, then the saved addresses in saving order.
    public List<Address> getAddresses() {
        // An empty filter returns every row, in the order that queryAddresses sets.
        return queryAddresses("", null);
    }

    public List<Address> getAllAddresses() {
        return getAddresses();
    }

    public void saveWeather(long addressId, WeatherEntity weatherEntity) {
        saveWeatherJson(addressId, "weather", weatherEntity);
    }

    public void saveHourlyWeather(long addressId, WeatherEntity weatherEntity) {
        saveWeatherJson(addressId, "hourly_weather", weatherEntity);
    }

    /**
     * Tries an update first. If no row changed, this address has no weather row yet, so one is
     * inserted with address_id. Example: the first saveWeather for id 7 inserts {7, weather}, and
     * a later saveHourlyWeather for 7 updates only hourly_weather and leaves weather intact.
     */
    private void saveWeatherJson(long addressId, String column, WeatherEntity weatherEntity) {
        ContentValues values = new ContentValues();
        values.put(column, JsonParser.toJson(weatherEntity));
        SQLiteDatabase db = getWritableDatabase();
        if (db.update("weather", values, "address_id = ?", args(addressId)) == 0) {
            values.put("address_id", addressId);
            db.insert("weather", null, values);
        }
    }

    /**
     * The filter is appended after the join, so its conditions must use the alias a, and its ?
     * placeholders bind to selectionArgs. is_current DESC puts the current row (1) before the
     * saved ones (0), and the rest follow in id order.
     */
    private List<Address> queryAddresses(String where, String[] selectionArgs) {
        List<Address> addresses = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(ADDRESS_QUERY + where + " ORDER BY a.is_current DESC, a.id",
                selectionArgs)) {
            while (c.moveToNext()) {
                Address address = new Address();
                address.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                address.setFormattedAddress(c.getString(c.getColumnIndexOrThrow("formatted_address")));
                address.setCountry(c.getString(c.getColumnIndexOrThrow("country")));
                address.setCity(c.getString(c.getColumnIndexOrThrow("city")));
                address.setLatitude(c.getDouble(c.getColumnIndexOrThrow("latitude")));
                address.setLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")));
                // Only the full weather JSON is parsed here; the hourly_weather column is not
                // read.
                address.setWeatherEntity(JsonParser.fromJson(c.getString(c.getColumnIndexOrThrow("weather")),
                        WeatherEntity.class));
                addresses.add(address);
            }
        }
        return addresses;
    }

    public long insert(FamousCity city) {
        return insertCity("famous_cities", city);
    }

    public long insert(LocalCity city) {
        return insertCity("local_cities", city);
    }

    public List<FamousCity> getFamousCities() {
        return queryCities("famous_cities", null, null, FamousCity.class);
    }

    public List<LocalCity> getLocalCities() {
        return queryCities("local_cities", null, null, LocalCity.class);
    }

    // Cities whose name contains the text, in any case and with or without accents.
    public List<FamousCity> findFamousCities(String text) {
        // likeArgs wraps the normalized text in % signs, so any search_name containing it matches.
        return queryCities("famous_cities", "search_name LIKE ?", likeArgs(text), FamousCity.class);
    }

    public List<LocalCity> findLocalCities(String text) {
        return queryCities("local_cities", "search_name LIKE ?", likeArgs(text), LocalCity.class);
    }

    /**
     * id is left out so that AUTOINCREMENT assigns it. The method returns the new row id, or -1 if
     * the insert fails.
     */
    private long insertCity(String table, City city) {
        ContentValues values = new ContentValues();
        values.put("address_name", city.getAddress_name());
        values.put("search_name", city.getSearch_name());
        values.put("city_name", city.getCity_name());
        values.put("country_name", city.getCountry_name());
        values.put("latitude", city.getLatitude());
        values.put("longitude", city.getLongitude());
        return getWritableDatabase().insert(table, null, values);
    }

    /**
     * Each row is built through the type's no-argument constructor, so every City subclass needs
     * one; a reflection failure is rethrown as IllegalStateException. A null selection returns the
     * whole table, in id order.
     */
    private <T extends City> List<T> queryCities(String table, String selection, String[] selectionArgs, Class<T> type) {
        List<T> cities = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(table, null, selection, selectionArgs, null, null, "id")) {
            while (c.moveToNext()) {
                T city = type.getDeclaredConstructor().newInstance();
                city.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                city.setAddress_name(c.getString(c.getColumnIndexOrThrow("address_name")));
                city.setSearch_name(c.getString(c.getColumnIndexOrThrow("search_name")));
                city.setCity_name(c.getString(c.getColumnIndexOrThrow("city_name")));
                city.setCountry_name(c.getString(c.getColumnIndexOrThrow("country_name")));
                city.setLatitude(c.getDouble(c.getColumnIndexOrThrow("latitude")));
                city.setLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")));
                cities.add(city);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return cities;
    }

    // Returns null when nothing was cached under the key.
    public SearchAddress getSearchAddress(String key) {
        // findSearchId gives -1 when no search is cached under the normalized key.
        long searchId = findSearchId(key);
        if (searchId < 0) {
            return null;
        }
        List<SearchAddressEntity> results = new ArrayList<>();
        // rowid order returns the places in the order saveSearchAddress inserted them.
        try (Cursor c = getReadableDatabase().query("search_address_entities", null, "search_id = ?",
                args(searchId), null, null, "rowid")) {
            while (c.moveToNext()) {
                SearchAddressEntity entity = new SearchAddressEntity();
                entity.setAddress_name(c.getString(c.getColumnIndexOrThrow("address_name")));
                entity.setCountry_name(c.getString(c.getColumnIndexOrThrow("country_name")));
                entity.setLatitude(c.getDouble(c.getColumnIndexOrThrow("latitude")));
                entity.setLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")));
                results.add(entity);
            }
        }
        SearchAddress searchAddress = new SearchAddress();
        // The key is set to its normalized form, not to the text the caller passed in.
        searchAddress.setKey(AddressPreferences.normalize(key));
        searchAddress.setResults(results);
        return searchAddress;
    }

    public boolean containsSearchAddress(String key) {
        return findSearchId(key) >= 0;
    }

    /**
     * The search row and its places commit together. If any insert throws, endTransaction runs
     * without setTransactionSuccessful and everything is rolled back. A new search row is inserted
     * on every call; the method does not look for an existing row with the same key.
     */
    public void saveSearchAddress(SearchAddress searchAddress, List<SearchAddressEntity> entities) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("search_key", AddressPreferences.normalize(searchAddress.getKey()));
            long searchId = db.insert("search_addresses", null, values);
            for (SearchAddressEntity entity : entities) {
                ContentValues entityValues = new ContentValues();
                entityValues.put("search_id", searchId);
                entityValues.put("address_name", entity.getAddress_name());
                entityValues.put("country_name", entity.getCountry_name());
                entityValues.put("latitude", entity.getLatitude());
                entityValues.put("longitude", entity.getLongitude());
                db.insert("search_address_entities", null, entityValues);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Looks up the normalized key. AUTOINCREMENT ids are positive, so -1 can only mean that
     * nothing was found.
     */
    private long findSearchId(String key) {
        try (Cursor c = getReadableDatabase().query("search_addresses", new String[]{"id"}, "search_key = ?",
                new String[]{AddressPreferences.normalize(key)}, null, null, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    private static String[] likeArgs(String text) {
        // Example: the text par becomes %par% after normalizing.
        return new String[]{"%" + AddressPreferences.normalize(text) + "%"};
    }

    private static String[] args(long id) {
        // Binds a numeric id as the text argument that SQLite selections take.
        return new String[]{String.valueOf(id)};
    }

    private static <T> T first(List<T> list) {
        // null for an empty list, which is what the single-address getters return when there is no
        // match.
        return list.isEmpty() ? null : list.get(0);
    }
}
