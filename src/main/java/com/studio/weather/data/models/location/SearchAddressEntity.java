/*
 * One place found by a remote search. AddressRepository.saveSearchAddress writes its four fields
 * under the search's id, and getSearchAddress reads them back in insert order.
 */
package com.studio.weather.data.models.location;

public class SearchAddressEntity {

    private String address_name;
    private String country_name;
    /**
     * Stored as REAL columns in search_address_entities and read back with getDouble.
     */
    private double latitude;
    private double longitude;

    public String getAddress_name() {
        return address_name;
    }

    public void setAddress_name(String address_name) {
        this.address_name = address_name;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
