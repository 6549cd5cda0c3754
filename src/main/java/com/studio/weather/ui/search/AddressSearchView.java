/*
 * Told which address the user picked from a search list.
 */
package com.studio.weather.ui.search;

import com.studio.weather.data.models.Address;

public interface AddressSearchView {

    void onAddressSelected(Address address);
}
