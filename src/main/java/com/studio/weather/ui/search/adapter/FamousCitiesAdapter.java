/*
 * Lists famous cities by city name. Tapping a row builds a new Address whose formatted address is
 * the city's address name, adds the city's country and coordinates, and passes it to the listener.
 */
package com.studio.weather.ui.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.FamousCity;
import com.studio.weather.ui.search.AddressSearchView;

import java.util.List;

import mody.notepad.todolist.R;

public class FamousCitiesAdapter extends RecyclerView.Adapter<FamousCitiesAdapter.ViewHolder> {

    private Context context;
    private List<FamousCity> cities;
    private AddressSearchView listener;

    /**
     * Holds the caller's list itself, so the adapter must be notified after that list changes.
     */
    public FamousCitiesAdapter(Context context, List<FamousCity> cities, AddressSearchView listener) {
        this.context = context;
        this.cities = cities;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_famous_city, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FamousCity city = cities.get(position);
        // The row shows the city name, while the Address built on tap gets the separate address
        // name.
        holder.tvCityName.setText(city.getCity_name());
        // Set again on each bind, so a recycled view acts on the city now at its position.
        holder.itemView.setOnClickListener(v -> {
            Address address = new Address();
            address.setFormattedAddress(city.getAddress_name());
            address.setCountry(city.getCountry_name());
            address.setLatitude(city.getLatitude());
            address.setLongitude(city.getLongitude());
            listener.onAddressSelected(address);
        });
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCityName;

        ViewHolder(View itemView) {
            super(itemView);
            tvCityName = itemView.findViewById(R.id.tv_city_name);
        }
    }
}
