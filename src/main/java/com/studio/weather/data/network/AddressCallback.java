package com.studio.weather.data.network;

public interface AddressCallback {
    // "" when nothing was found or the request failed.
    void onAddressResult(String address);

    void onAddressResult(String address, long addressId);
}
