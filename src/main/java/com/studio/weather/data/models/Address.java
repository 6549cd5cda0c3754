/*
 * Mutable holder that AddressRepository fills from a joined address and weather row, and that the
 * widget reads for the place name and the forecast. saveAddress(Address) writes the new id back
 * into it after the insert.
 */
package com.studio.weather.data.models;

import com.studio.weather.data.models.weather.WeatherEntity;

/**
 * A stored place with its latest weather. The ipfind answer ({city, country, latitude,
 * longitude}) parses straight into it.
 */
public class Address {

    /**
     * 0 until the address is saved; after that it is the SQLite row id, or -1 if the insert
     * failed.
     */
    private long id;
    private String formattedAddress;
    private String country;
    private String city;
    private double latitude;
    private double longitude;
    /**
     * Parsed from the weather column only; the hourly_weather column is never loaded into it.
     */
    private WeatherEntity weatherEntity;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public WeatherEntity getWeatherEntity() {
        return weatherEntity;
    }

    public void setWeatherEntity(WeatherEntity weatherEntity) {
        this.weatherEntity = weatherEntity;
    }
}
