/*
 * Drives location search for a SearchResultView. Queries arrive through pushQuery into a subject
 * debounced by 600 ms; the last one becomes currentQuery and is looked up on an io thread among
 * cached search results and stored famous and local cities. If a non-empty query finds nothing
 * locally, AddressSearcher searches the network and reports back through the SearchCallback
 * methods. Those results are saved under the query's key and the local lookup runs again, so the
 * view receives addresses from the store. Each result path first compares its query with
 * currentQuery and drops answers for older queries.
 */
package com.studio.weather.ui.search;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import com.utils.AndroidUtils;
import com.utils.Logger;
import com.studio.weather.data.DataManager;
import com.studio.weather.data.local.db.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.FamousCity;
import com.studio.weather.data.models.LocalCity;
import com.studio.weather.data.models.PlacesOSM;
import com.studio.weather.data.models.ResultOpenStreetMap;
import com.studio.weather.data.models.location.SearchAddress;
import com.studio.weather.data.models.location.SearchAddressEntity;
import com.studio.weather.data.network.SearchCallback;
import com.studio.weather.data.network.loader.AddressSearcher;
import com.studio.weather.ui.base.BasePresenter;
import com.studio.weather.ui.search.models.AddressComponent;
import com.studio.weather.ui.search.models.ResultSearch;
import com.studio.weather.util.AddressPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchLocationPresenter extends BasePresenter<SearchResultView> implements SearchCallback {
    private AddressSearcher addressSearcher;
    /**
     * The same store serves every lookup and every save in this class.
     */
    private AddressRepository localAddressStore = DataManager.getInstance().getAddressRepository();

    private PublishSubject<String> querySubject;
    /**
     * The last query to pass the debounce. It is written on the main thread in onQueryDebounced
     * and read by every callback to discard results for superseded queries.
     */
    private String currentQuery;

    public SearchLocationPresenter() {
        // Runs at construction, before a view is attached, so the getView() check in
        // loadFamousCities drops this first result. The activity calls loadFamousCities again
        // after attachView.
        init();
    }

    @Override
    public void destroy() {
        querySubject = null;
        super.destroy();
    }

    private void init() {
        addressSearcher = new AddressSearcher(this);
        subscribeQueries();
        loadFamousCities();
    }

    /**
     * tải những thành phố lớn
     */
    public void loadFamousCities() {
        List<FamousCity> items = localAddressStore.getFamousCities();
        // Nothing is shown when the store returns null or when no view is attached.
        if (items != null && getView() != null) {
            getView().showFamousCities(items);
        }
    }

    /**
     * nghe sự kiện tìm kiếm
     */
    @SuppressLint("CheckResult")
    private void subscribeQueries() {
        querySubject = PublishSubject.create();

        // For example, typing p, pa and par with gaps under 600 ms emits only "par", 600 ms after
        // the last keystroke. Results are observed on the main thread, so currentQuery is only
        // written there.
        querySubject
                .debounce(600L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(query -> onQueryDebounced(query));
    }

    /**
     * tìm kiếm khi nghe search event
     */
    private void onQueryDebounced(String query) {
        // Set before the lookup starts, so any earlier, slower lookup is discarded when its result
        // arrives.
        currentQuery = query;
        searchInMemoryAsync(query);
    }

    /**
     * đẩy thông tin tìm kiếm vào Subject
     */
    public void pushQuery(String query) {
        // Must only be called between construction and destroy, which sets the subject to null.
        querySubject.onNext(query);
    }

    /**
     * tìm kiếm địa chỉ trong cache memory
     */
    private List<AddressComponent> searchAddressInMemory(String query) {
        List<AddressComponent> addresses = new ArrayList<>();

        // A null or empty query, or no attached view, returns an empty list without touching the
        // store.
        if (query != null && !query.isEmpty() && getView() != null) {

            // tìm kiếm trong vùng nhớ
            SearchAddress searchAddress = localAddressStore.getSearchAddress(AddressPreferences.normalize(query));
            if (searchAddress != null && searchAddress.getResults() != null) {
                for (int i = 0; i < searchAddress.getResults().size(); i++) {
                    AddressComponent address = new AddressComponent();
                    address.formatted_address = searchAddress.getResults().get(i).getAddress_name();
                    address.insertLocation(searchAddress.getResults().get(i).getLatitude(), searchAddress.getResults().get(i).getLongitude());
                    address.insertComponents(searchAddress.getResults().get(i).getCountry_name());

                    // Entries whose formatted address is exactly ", , " are dropped.
                    if (!TextUtils.equals(address.formatted_address, ", , ")) {
                        addresses.add(address);
                    }
                }
            }

            // Matching famous and local cities are appended after the cached results, so the list
            // can be non-empty even when nothing was cached.
            addLocalCities(query, addresses);
        }
        Logger.debug("searchAddressInMemory: " + addresses.size());
        return addresses;
    }

    @SuppressLint("CheckResult")
    private void searchInMemoryAsync(String query) {
        // The lookup runs on an io thread; its result or error is handled on the main thread.
        Observable.create((ObservableOnSubscribe<List<AddressComponent>>) emitter -> emitInMemoryResults(query, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> showMemoryResults(query, results),
                        error -> onMemorySearchError(query, error));
    }

    private void emitInMemoryResults(String query, ObservableEmitter<List<AddressComponent>> emitter) {
        List<AddressComponent> result = searchAddressInMemory(query);
        emitter.onNext(result);
        emitter.onComplete();
    }

    private void showMemoryResults(String query, List<AddressComponent> results) {
        // Drops the result if the view is gone or a newer query was debounced in the meantime. For
        // example, a lookup for "lon" that finishes after currentQuery became "lond" is ignored.
        if (getView() == null || !query.equals(currentQuery)) {
            return;
        }

        // A non-empty query with no local match falls through to the network. An empty query shows
        // an empty list instead.
        if (!query.isEmpty() && results.isEmpty()) {
            searchRemote(query);
        } else {
            getView().showAddresses(results);
        }
    }

    private void onMemorySearchError(String query, Throwable error) {
        Logger.debug(error.getMessage());
        // A failed lookup clears the list only if its query is still the current one.
        if (getView() != null && query.equals(currentQuery)) {
            getView().showAddresses(new ArrayList<>());
        }
    }

    /**
     * load local city to addresses list
     */
    public void addLocalCities(String key, List<AddressComponent> addresses) {
        // Any exception from the store is logged and swallowed, leaving whatever entries were
        // already appended.
        try {
            List<FamousCity> famousCities = localAddressStore.findFamousCities(AddressPreferences.normalize(key));
            List<LocalCity> suggestCities = localAddressStore.findLocalCities(AddressPreferences.normalize(key));

            if (famousCities != null) {
                for (int i = 0; i < famousCities.size(); i++) {
                    AddressComponent address = new AddressComponent();
                    address.formatted_address = famousCities.get(i).getAddress_name();
                    address.insertLocation(famousCities.get(i).getLatitude(), famousCities.get(i).getLongitude());
                    address.insertComponents(famousCities.get(i).getCountry_name());
                    addresses.add(address);
                }
            }

            if (suggestCities != null) {
                for (int i = 0; i < suggestCities.size(); i++) {
                    AddressComponent address = new AddressComponent();
                    address.formatted_address = suggestCities.get(i).getAddress_name();
                    address.insertLocation(suggestCities.get(i).getLatitude(), suggestCities.get(i).getLongitude());
                    address.insertComponents(suggestCities.get(i).getCountry_name());
                    addresses.add(address);
                }
            }


        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * tìm kiếm Remote
     */
    public void searchRemote(String query) {
        // kiểm tra kết nối mạng
        if (AndroidUtils.isNetworkAvailable(getView().getContext())) {
            // Progress is shown only when a network search actually starts. The view must be
            // attached, because its context is read for the network check.
            getView().showSearchProgress();
            // Results arrive later through onSearchResult, onOsmResult or onSearchFailed.
            addressSearcher.search(query);
        } else {
            getView().showNoConnectionDialog();
        }
    }

    /**
     * thêm address đã tìm kiếm
     */
    public void selectAddress(Address address) {
        // nếu trong sql chưa tồn tại địa chỉ này thì thêm vào
        if (localAddressStore.getAddress(address.getFormattedAddress()) == null) {
            // Only an address whose formatted address is not already stored gets saved. The save
            // is posted 100 ms later to the calling thread's looper, so it runs after the caller's
            // finish() has returned.
            final Handler handler = new Handler();
            handler.postDelayed(() -> saveAddress(address), 100);
        }
    }

    private void saveAddress(Address address) {
        localAddressStore.saveAddress(address);
    }

    @SuppressLint("CheckResult")
    private void saveServerResults(String query, ResultSearch resultSearch, ResultOpenStreetMap resultOpenStreetMap) {
        // Empty or null queries are never cached.
        if (query == null || query.isEmpty()) {
            return;
        }

        // Saving runs on an io thread; on success the local lookup is repeated so the view
        // receives the freshly stored entries.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> saveResultToDb(query, resultOpenStreetMap, resultSearch, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> searchAfterSave(query, results),
                        SearchLocationPresenter::logError);
    }


    /**
     * Lưu địa chỉ hiện tại vào sql
     */
    private void saveResultToDb(String query, ResultOpenStreetMap open, ResultSearch result, ObservableEmitter<Boolean> emitter) {
        try {
            // The key is the normalized, lower-cased query. If it is already cached, nothing is
            // written but true is still emitted, so the reread still happens.
            String key = AddressPreferences.normalize(query).toLowerCase();
            if (!localAddressStore.containsSearchAddress(key)) {
                SearchAddress searchAddress = new SearchAddress();
                searchAddress.setKey(key);
                List<SearchAddressEntity> addresses = new ArrayList<>();

                // The ResultSearch list is read only when there is no OpenStreetMap place list.
                if (open != null && open.placesOSMArrayList != null) {
                    for (int i = 0; i < open.placesOSMArrayList.size(); i++) {
                        try {
                            PlacesOSM address = open.placesOSMArrayList.get(i);

                            SearchAddressEntity entity = new SearchAddressEntity();
                            entity.setAddress_name(address.getDisplay_name());
                            entity.setCountry_name(AddressPreferences.extractCountry(address.getDisplay_name()));
                            // A place whose lat or lon cannot be parsed is skipped alone; the
                            // other places are still saved.
                            entity.setLatitude(Double.parseDouble(address.getLat()));
                            entity.setLongitude(Double.parseDouble(address.getLon()));
                            addresses.add(entity);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (result != null && result.results != null) {
                    for (int i = 0; i < result.results.size(); i++) {
                        try {
                            AddressComponent address = result.results.get(i);

                            SearchAddressEntity entity = new SearchAddressEntity();
                            entity.setAddress_name(address.formatted_address);
                            entity.setCountry_name(AddressPreferences.getCountryName(address));
                            entity.setLatitude(address.geometry.location.lat);
                            entity.setLongitude(address.geometry.location.lng);
                            if (!TextUtils.equals(address.formatted_address, ", , ")) {
                                addresses.add(entity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Logger.debug("saveResultFromServer - results: " + addresses.size());
                // Saved even when the list is empty, so a query that found nothing is still
                // recorded under its key.
                localAddressStore.saveSearchAddress(searchAddress, addresses);
            }
            emitter.onNext(true);
        } catch (Exception e) {
            Logger.error(e);
            // After an error, the subscriber's logError runs instead of the reread.
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void searchAfterSave(String query, Boolean result) {
        // The Boolean is ignored; reaching here means the save step emitted without error.
        searchInDb(query);
    }

    private static void logError(Throwable e) {
        Logger.debug(e.getMessage());
    }

    /**
     * tìm kiếm địa chỉ trong database
     */
    @SuppressLint("CheckResult")
    private void searchInDb(String query) {
        Observable.create((ObservableOnSubscribe<List<AddressComponent>>) emitter -> emitDbResults(query, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> showDbResults(query, results),
                        error -> onDbSearchError(query, error));
    }

    private void emitDbResults(String query, ObservableEmitter<List<AddressComponent>> emitter) {
        // Same lookup as the first step, now reading the just-saved rows. It never falls back to
        // the network, so an empty reread simply shows an empty list.
        List<AddressComponent> result = searchAddressInMemory(query);
        emitter.onNext(result);
        emitter.onComplete();
    }

    private void showDbResults(String query, List<AddressComponent> addresses) {
        Logger.debug("searchAddressAfterSaveToDB: " + addresses.size());
        if (getView() == null || !query.equals(currentQuery)) {
            return;
        }
        getView().showAddresses(addresses);

    }

    private void onDbSearchError(String query, Throwable error) {
        Logger.debug(error.getMessage());
        if (getView() != null && query.equals(currentQuery)) {
            getView().showAddresses(new ArrayList<>());
        }
    }

    @Override
    public void onSearchResult(String query, ResultSearch result) {
        // Answers for any query other than the current one are dropped before anything is saved.
        if (!query.equals(currentQuery)) {
            return;
        }

        // Saving also requires an attached view and a non-null result list.
        if (result.results != null && isViewAttached()) {
            saveServerResults(query, result, null);
        }
    }

    @Override
    public void onOsmResult(String query, ResultOpenStreetMap resultOpenStreetMap) {
        if (!query.equals(currentQuery)) {
            return;
        }

        if (resultOpenStreetMap.placesOSMArrayList != null && isViewAttached()) {
            saveServerResults(query, null, resultOpenStreetMap);
        }
    }

    @Override
    public void onSearchFailed(String query, String msg) {
        // A failure for the current query shows an empty list. That hides the progress bar and,
        // for non-blank text, shows the no-address label.
        if (query.equals(currentQuery) && getView() != null) {
            getView().showAddresses(new ArrayList<>());
        }
    }


}
