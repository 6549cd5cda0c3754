/*
 * Builds GeoPlace records from geocoder results and caches them in preferences, and fills the
 * database with famous and local cities parsed from delimited text. buildPlace formats the
 * coordinates, derives full and short names from the first Address and hands the result to
 * savePlace, which stores it in a JSON object under GEO_PLACES keyed by "lat,lng". loadPlace reads
 * it back by the same key. ensureLocalCities runs importLocalCities for a country code only when
 * that code is listed and the local city table is still empty.
 */
package com.studio.weather.util;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.utils.Logger;
import com.utils.PreferenceUtils;
import com.studio.weather.data.DataManager;
import com.studio.weather.data.models.FamousCity;
import com.studio.weather.data.models.GeoPlace;
import com.studio.weather.data.models.LocalCity;
import com.studio.weather.util.constants.CityConstants;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PlaceHelper {

    public static void savePlace(Context context, GeoPlace place) {
        try {
            // Places missing either name are not cached, so a later lookup for those coordinates
            // returns null.
            if(place.full_address_name.isEmpty() || place.short_address_name.isEmpty())
                return;

            String data = PreferenceUtils.getValue(context, "GEO_PLACES", "{}");
            JSONObject geoPlaces = new JSONObject(data);

            StringBuilder latlng = new StringBuilder();
            latlng.append(place.latitude).append(",");
            latlng.append(place.longitude);

            // The first place saved for a key wins; later places with the same coordinates are
            // ignored rather than overwriting it.
            if (!geoPlaces.has(latlng.toString().trim())) {

                JSONObject obj = new JSONObject(new Gson().toJson(place));
                Logger.log("Save Place:\n" + obj.toString());

                geoPlaces.put(latlng.toString().trim(), obj);
                PreferenceUtils.setValue(context, "GEO_PLACES", geoPlaces.toString());
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * lat and lng must match the saved key text exactly: buildPlace writes 0.5 as ".5000", so
     * passing "0.5" finds nothing. Returns null when the key is absent or reading fails.
     */
    public static GeoPlace loadPlace(Context context, String lat, String lng) {
        try {
            StringBuilder latlng = new StringBuilder();
            String data = PreferenceUtils.getValue(context, "GEO_PLACES", "{}");
            latlng.append(lat).append(",").append(lng);
            JSONObject geoPlaces = new JSONObject(data);

            if (geoPlaces.has(latlng.toString().trim())) {
                JSONObject geoObj = geoPlaces.getJSONObject(latlng.toString().trim());
                GeoPlace place = JsonParser.fromJson(String.valueOf(geoObj), GeoPlace.class);

                Logger.debug("Get Place:\n" + geoObj);

                return place;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return null;
    }

    public static void ensureLocalCities(Context context, String currentCountryCode) {
        try {
            if (context == null || currentCountryCode == null || currentCountryCode.isEmpty())
                return;

            // The code is compared case-insensitively with CityConstants.cityNames; the first
            // match decides the outcome, and an unlisted code does nothing.
            for (int i = 0; i < CityConstants.cityNames.length; i++)
                if (CityConstants.cityNames[i].equalsIgnoreCase(currentCountryCode)) {

                    List<LocalCity> localcities = DataManager.getInstance().getDatabase()
                            .getLocalCities();

                    // A non-empty local city table counts as already imported, so cities are not
                    // inserted a second time.
                    if (localcities != null && !localcities.isEmpty())
                        return;

                    String cityData = AddressPreferences.getCityData(context, currentCountryCode);
                    PlaceHelper.importLocalCities(context, cityData);
                    return;
                }

        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public static void importFamousCities(Context context, String data) {
        try {
            if (context == null || data == null || data.isEmpty())
                return;

            // Records are separated by the literal text [dev] and fields by semicolons, with
            // quotes stripped. Field 0 is ignored, followed by country, city, latitude and
            // longitude. A trailing [dev] adds no empty record because String.split drops trailing
            // empty strings.
            String[] cities = data.split("\\[dev\\]");

            for (int i = 0; i < cities.length; i++) {

                try {
                    String[] fields = cities[i].split("\\;");

                    String country_name = fields[1].replaceAll("\"", "");

                    String city_name = fields[2].replaceAll("\"", "");

                    // For "x";"Japan";"Tokyo";"35.68";"139.69" the address becomes "Tokyo, Japan".
                    String address_name = city_name + ", " + country_name;

                    // An unparsable coordinate skips only this record. A record with fewer than
                    // five fields throws past this catch, and the outer handler then silently
                    // stops the rest of the import.
                    double lat = Double.parseDouble(fields[3].replaceAll("\"", ""));

                    double lng = Double.parseDouble(fields[4].replaceAll("\"", ""));

                    // When city and country share a name, as for Singapore, the address is just
                    // that name.
                    if (city_name.equals(country_name)) {
                        address_name = country_name;
                    }

                    FamousCity fc = new FamousCity();
                    fc.setAddress_name(address_name);
                    fc.setSearch_name(AddressPreferences.toSearchName(address_name).toLowerCase());
                    fc.setCity_name(city_name);
                    fc.setCountry_name(country_name);
                    fc.setLatitude(lat);
                    fc.setLongitude(lng);

                    // Every parsed record is inserted; nothing here checks for cities already in
                    // the database.
                    DataManager.getInstance().getDatabase().insert(fc);

                } catch (NumberFormatException e) {
                    Logger.log(e);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Uses the same record layout as importFamousCities, but keeps "city, country" even when both
     * names match, and its outer catch logs the failure.
     */
    public static void importLocalCities(Context context, String data) {
        try {
            if (context == null || data == null || data.isEmpty())
                return;

            String[] cities = data.split("\\[dev\\]");

            for (int i = 0; i < cities.length; i++) {

                try {
                    String[] fields = cities[i].split("\\;");

                    String country_name = fields[1].replaceAll("\"", "");

                    String city_name = fields[2].replaceAll("\"", "");

                    String address_name = city_name + ", " + country_name;

                    double lat = Double.parseDouble(fields[3].replaceAll("\"", ""));

                    double lng = Double.parseDouble(fields[4].replaceAll("\"", ""));

                    LocalCity lc = new LocalCity();
                    lc.setAddress_name(address_name);
                    lc.setSearch_name(AddressPreferences.toSearchName(address_name).toLowerCase());
                    lc.setCity_name(city_name);
                    lc.setCountry_name(country_name);
                    lc.setLatitude(lat);
                    lc.setLongitude(lng);

                    DataManager.getInstance().getDatabase().insert(lc);

                } catch (NumberFormatException e) {
                    Logger.log(e);
                }
            }

        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public static GeoPlace buildPlace(Context context, Location location, List<Address> addresses) {
        if (addresses != null && !addresses.isEmpty()) {

            // Locale.US forces a dot decimal separator, leaving the comma free as the key
            // separator. "#.0000" rounds to four decimals and drops a leading zero, e.g. 0.5
            // becomes ".5000" and 21.02851 becomes "21.0285".
            DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            format.applyPattern("#.0000");

            // Only the first geocoder result is used.
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<>();
            ArrayList<String> shortNameFragments = new ArrayList<>();

            try {
                for (int j = 1; j <= address.getMaxAddressLineIndex(); j++)
                    addressFragments.add(address.getAddressLine(j));
                // A one-line address holds the whole text in line 0, e.g. "street, city, country".
                if (address.getMaxAddressLineIndex() == 0)
                    addressFragments.addAll(Arrays.asList(address.getAddressLine(0).split(", ")));
            } catch (Exception e) {
            }

            // get short name
            if (addressFragments.size() > 2) {
                // The short name is the last two fragments, taken only when there are more than
                // two, e.g. [a, b, c] gives "b, c". Otherwise it stays empty and savePlace will
                // not cache the place, though it is still returned.
                shortNameFragments.add(addressFragments.get(addressFragments.size() - 2));
                shortNameFragments.add(addressFragments.get(addressFragments.size() - 1));
            }

            String full_address_name = TextUtils.join(", ", addressFragments);
            String short_address_name = TextUtils.join(", ", shortNameFragments);

            GeoPlace place = new GeoPlace();
            place.latitude = format.format(location.getLatitude());
            place.longitude = format.format(location.getLongitude());
            place.full_address_name = full_address_name;
            place.short_address_name = short_address_name;

            Logger.debug("short_name: " + short_address_name);

            //save place
            savePlace(context, place);

            return place;
        }
        // A null or empty address list yields null, and nothing is cached.
        return null;
    }
}
