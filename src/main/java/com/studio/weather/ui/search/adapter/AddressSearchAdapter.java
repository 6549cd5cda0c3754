/*
 * Lists geocode results by their formatted address. Tapping a row builds a new Address from that
 * result's formatted address, country and coordinates, and hands it to the listener. The list is
 * used as given, so changes to it show only after the adapter is notified.
 */
package com.studio.weather.ui.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.studio.weather.data.models.Address;
import com.studio.weather.ui.search.AddressSearchView;
import com.studio.weather.ui.search.models.AddressComponent;
import com.studio.weather.util.AddressPreferences;

import java.util.List;

import mody.notepad.todolist.R;

public class AddressSearchAdapter extends RecyclerView.Adapter<AddressSearchAdapter.ViewHolder> {

    private Context context;
    private List<AddressComponent> addresses;
    private AddressSearchView listener;

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public AddressSearchAdapter(Context context, List<AddressComponent> addresses, AddressSearchView listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_address_search, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AddressComponent item = addresses.get(position);
        holder.tvAddressName.setText(item.formatted_address);
        // A fresh listener is set on each bind, so a recycled row's click acts on the item now at
        // its position.
        holder.itemView.setOnClickListener(v -> {
            Address address = new Address();
            address.setFormattedAddress(item.formatted_address);
            address.setCountry(AddressPreferences.getCountryName(item));
            // Results need geometry and a location set, as insertLocation provides; a result
            // without them throws a NullPointerException on tap.
            address.setLatitude(item.geometry.location.lat);
            address.setLongitude(item.geometry.location.lng);
            listener.onAddressSelected(address);
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAddressName;

        ViewHolder(View itemView) {
            super(itemView);
            tvAddressName = itemView.findViewById(R.id.tv_address_name);
        }
    }
}
