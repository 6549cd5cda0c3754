/*
 * Steps a home-screen widget forward or backward through the saved addresses, wrapping around at
 * either end. Each step reads the address list from the repository and the widget's current index
 * from WidgetAddressStore. It stores the new address id and index, then refreshes every widget.
 * The stored index is a position in the list returned by getAddresses, so it relies on that list
 * keeping a stable order.
 */
package com.studio.weather.appwidgets;

import android.content.Context;

import com.studio.weather.appwidgets.base.WidgetAddressStore;
import com.studio.weather.appwidgets.base.WidgetRefresher;
import com.studio.weather.data.local.db.AddressRepository;
import com.studio.weather.data.models.Address;
import com.utils.Logger;

import java.util.List;

public class WidgetAddressRotator {

    private AddressRepository repository;

    public WidgetAddressRotator(AddressRepository repository) {
        this.repository = repository;
    }

    /**
     * Looks up a single address by id through the repository.
     */
    public Address getAddress(long addressId) {
        return repository.getAddressById(addressId);
    }

    public void showNextAddress(Context context, int widgetId) {

        // find & go to next address:
        List<Address> addressList = this.repository.getAddresses();
        int index = WidgetAddressStore.getIndex(context, widgetId);
        Logger.log("[" + widgetId + "]: " + index);
        // With no addresses the stored index is left as it is, but the widgets are still
        // refreshed.
        if (!addressList.isEmpty()) {
            // Example with three addresses: index 0 goes to 1, 1 goes to 2, and 2 wraps to 0. A
            // stale index past the end, such as 5 after addresses were removed, also resets to 0.
            if (index >= addressList.size() - 1) {
                // show first address:
                WidgetAddressStore.setAddress(context, widgetId, addressList.get(0).getId(), 0);
            } else {
                // go to next address:
                WidgetAddressStore.setAddress(context, widgetId, addressList.get(index + 1).getId(), index + 1);
            }
        }

        // Refreshes all widgets, not only widgetId, so each of them picks up the new selection.
        WidgetRefresher.refreshAll(context);
        Logger.log("-> [" + widgetId + "]: " + WidgetAddressStore.getIndex(context, widgetId));
    }

    public void showPreviousAddress(Context context, int widgetId) {

        // find & go to previous address:
        List<Address> addressList = this.repository.getAddresses();
        int index = WidgetAddressStore.getIndex(context, widgetId);
        Logger.log("[" + widgetId + "]: " + index);
        if (!addressList.isEmpty()) {
            // Example with three addresses: index 2 goes to 1, 1 goes to 0, and 0 wraps to 2. An
            // index past the end also jumps to the last address, 2.
            if (index <= 0 || index > addressList.size() - 1) {
                // show last address:
                WidgetAddressStore.setAddress(context, widgetId, addressList.get(addressList.size() - 1).getId(), addressList.size() - 1);
            } else {
                // go to previous address:
                WidgetAddressStore.setAddress(context, widgetId, addressList.get(index - 1).getId(), index - 1);
            }
        }

        WidgetRefresher.refreshAll(context);
        Logger.log("-> [" + widgetId + "]: " + WidgetAddressStore.getIndex(context, widgetId));
    }

}
