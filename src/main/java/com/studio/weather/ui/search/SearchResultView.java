/*
 * Search screen view: shows famous cities or geocode results, a search progress state and a
 * no-connection dialog, plus the base view calls.
 */
package com.studio.weather.ui.search;

import com.studio.weather.data.models.FamousCity;
import com.studio.weather.ui.base.BaseView;
import com.studio.weather.ui.search.models.AddressComponent;

import java.util.List;

public interface SearchResultView extends BaseView {

    void showFamousCities(List<FamousCity> list);

    void showAddresses(List<AddressComponent> list);

    void showSearchProgress();

    void showNoConnectionDialog();
}
