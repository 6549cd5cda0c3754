/*
 * Mutable base record that AddressRepository.insertCity writes and queryCities fills through
 * reflection, so each subclass needs a no-argument constructor. The underscore names match the
 * table columns they map to.
 */
package com.studio.weather.data.models;

/**
 * Fields shared by famous and local cities. search_name is the lower-cased, accent-free
 * address name that searches match.
 */
public class City {

    /**
     * 0 until the record is read back from the database, where AUTOINCREMENT has assigned it.
     */
    private long id;
    private String address_name;
    /**
     * insertCity writes this value as given, without normalizing it, while searches normalize
     * their text; a value stored in any other form will not match.
     */
    private String search_name;
    private String city_name;
    private String country_name;
    private double latitude;
    private double longitude;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAddress_name() {
        return address_name;
    }

    public void setAddress_name(String address_name) {
        this.address_name = address_name;
    }

    public String getSearch_name() {
        return search_name;
    }

    public void setSearch_name(String search_name) {
        this.search_name = search_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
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
