/*
 * Screen for picking a location by name. Typed text goes to SearchLocationPresenter, which
 * debounces it and looks it up in local storage. When that finds nothing, the presenter searches
 * the network, then calls back showAddresses or showNoConnectionDialog here. While the box is
 * empty, a three-column grid of famous cities replaces the result list. Choosing an entry from
 * either list reaches onAddressSelected, which asks the presenter to store the address and then
 * closes the screen. The presenter is created and attached in onCreate and destroyed in onDestroy.
 */
package com.studio.weather.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utils.AndroidUtils;
import com.utils.PreferenceUtils;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.FamousCity;
import com.studio.weather.ui.base.BaseActivity;
import com.studio.weather.ui.search.adapter.AddressSearchAdapter;
import com.studio.weather.ui.search.adapter.FamousCitiesAdapter;
import com.studio.weather.ui.search.models.AddressComponent;
import com.studio.weather.util.AddressPreferences;
import com.studio.weather.util.ads.AdsConfig;
import com.studio.weather.util.ads.AdsUtils;

import java.util.ArrayList;
import java.util.List;

import mody.notepad.todolist.R;

public class SearchLocationActivity extends BaseActivity implements AddressSearchView, SearchResultView {

    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.rv_address)
    RecyclerView rvAddress;
    @BindView(R.id.rv_famous_cities)
    RecyclerView rvFamousCities;
    @BindView(R.id.scroll_famous_local_cities)
    NestedScrollView scrollFamousLocalCities;
    @BindView(R.id.ll_ads_container)
    LinearLayout llAdsContainer;
    @BindView(R.id.tv_no_address_found)
    TextView tvNoAddressFound;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    @BindView(R.id.tv_famous_cities)
    TextView tvFamousCities;

    private SearchLocationPresenter presenter;

    private Context context;
    /**
     * Handed to the adapters at setup. showAddresses and showFamousCities refill these lists in
     * place with clear and addAll and then notify the adapter, so the list objects themselves are
     * never replaced.
     */
    private ArrayList<AddressComponent> addresses = new ArrayList<>();
    private ArrayList<FamousCity> famousCities = new ArrayList<>();
    private AddressSearchAdapter addressAdapter;
    private FamousCitiesAdapter famousCitiesAdapter;

    /**
     * Passed as is to AddressPreferences.showDialog whenever there is no connection.
     */
    public MaterialDialog noInternetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        ButterKnife.bind(this);
        context = this;

        // đăng ký presenter ở đây
        presenter = new SearchLocationPresenter();
        presenter.attachView(this);

        setupAddressList();
        setupFamousCities();
        setupSearchListener();
        // Requested here because the presenter is now attached, so the cities can be delivered
        // through showFamousCities into the grid set up just above.
        presenter.loadFamousCities();

        // The font from assets is applied only to the search box.
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Sansation-Regular.ttf");
        etSearch.setTypeface(type);

    }

    /**
     * setup recyclerview đã tìm kiếm
     */
    private void setupAddressList() {
        addressAdapter = new AddressSearchAdapter(context, addresses, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvAddress.setLayoutManager(layoutManager);
        rvAddress.setItemAnimator(new DefaultItemAnimator());
        rvAddress.setAdapter(addressAdapter);

        // Dark mode is read once, at setup. When it is on, the famous-cities heading turns white
        // and a dark image fills the background; otherwise the background image is cleared.
        boolean isDarkMode = PreferenceUtils.getValue(context, ".DARK_BACKGROUND_ENABLE", false);
        if (isDarkMode) {
            tvFamousCities.setTextColor(Color.WHITE);
            AddressPreferences.loadImage(context, R.drawable.bg_dark, ivDarkBackground);
        } else {
            ivDarkBackground.setImageDrawable(null);
        }
    }


    /**
     * setup Famous Cities recyclerview
     */
    private void setupFamousCities() {
        famousCitiesAdapter = new FamousCitiesAdapter(context, famousCities, this);
        // Three cities per row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        rvFamousCities.setLayoutManager(layoutManager);
        rvFamousCities.setItemAnimator(new DefaultItemAnimator());
        rvFamousCities.setAdapter(famousCitiesAdapter);
    }

    /**
     * tải quảng cáo
     */
    private void loadAds() {
        AdsUtils.showAds(llAdsContainer, AdsConfig.DEFAULT);
    }

    /**
     * gọi API tìm kiếm
     */
    private void setupSearchListener() {
        // The keyboard's search key skips the 600 ms debounce and the local lookup and goes
        // straight to a network search. Returning true consumes that action, while any other
        // action id returns false so the default handling runs.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AndroidUtils.hideKeyboard(context, etSearch);
                if (presenter != null) {
                    // The presenter's result callbacks still compare against its last debounced
                    // query, so the outcome is shown only if this text has already passed through
                    // pushQuery.
                    presenter.searchRemote(etSearch.getText().toString().trim());
                }
                return true;
            }
            return false;
        });
    }

    @OnTextChanged(R.id.et_search)
    void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit pushes the trimmed text, including setText("") from onCloseSearch. The
        // presenter searches only after 600 ms pass without new text.
        presenter.pushQuery(etSearch.getText().toString().trim());

        // Hides any label left over from the previous query until fresh results arrive.
        setNoAddressVisible(false);

        // This test uses the untrimmed text. So typing only spaces shows the result list and the
        // close icon while the pushed query is empty.
        if (etSearch.getText().toString().isEmpty()) {
            ivClose.setVisibility(View.GONE);
            scrollFamousLocalCities.setVisibility(View.VISIBLE);
            rvAddress.setVisibility(View.GONE);
            // Clears old results once the box is empty. With an empty key, setNoAddressVisible
            // keeps the label hidden.
            showAddresses(new ArrayList<>());
        } else {
            ivClose.setVisibility(View.VISIBLE);
            scrollFamousLocalCities.setVisibility(View.GONE);
            rvAddress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showSearchProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The label can only appear while the box holds non-blank text. For example, with "  " the
     * trimmed key is empty, so the label stays hidden even when isVisible is true.
     */
    public void setNoAddressVisible(boolean isVisible) {
        String key = etSearch.getText().toString().trim();
        if (key.isEmpty()) {
            tvNoAddressFound.setVisibility(View.GONE);
        } else {
            if (isVisible) {
                tvNoAddressFound.setVisibility(View.VISIBLE);
            } else {
                tvNoAddressFound.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void showNoConnectionDialog() {
        AddressPreferences.showDialog(context, noInternetDialog);
    }

    @Override
    public void showAddresses(List<AddressComponent> list) {
        // Hidden on every result, including an empty one.
        progressBar.setVisibility(View.GONE);
        addresses.clear();
        addresses.addAll(list);
        addressAdapter.notifyDataSetChanged();

        // For example, zero results for a non-blank query show the no-address label; one or more
        // hide it.
        if (addresses.isEmpty()) {
            setNoAddressVisible(true);
        } else {
            setNoAddressVisible(false);
        }
    }

    @Override
    public void showFamousCities(List<FamousCity> list) {
        famousCities.clear();
        famousCities.addAll(list);
        famousCitiesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddressSelected(Address address) {
        // Without a connection the dialog appears and the screen stays open, so nothing is stored.
        if (!AddressPreferences.hasInternetConnection(context)) {
            showNoConnectionDialog();
            return;
        }

        // selectAddress only schedules the save, so finish() here does not wait for it.
        presenter.selectAddress(address);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the ad container is filled each time the
        // screen comes back.
        loadAds();
    }

    /**
     * destroy presenter
     */
    @Override
    protected void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    @OnClick(R.id.btn_back_search)
    void onBack() {
        finish();
    }

    @OnClick(R.id.iv_search)
    void onSearch() {
        AndroidUtils.hideKeyboard(context, etSearch);
        // Unlike the keyboard action, the search icon goes through the debounce and the local
        // lookup first.
        presenter.pushQuery(etSearch.getText().toString().trim());
    }

    @OnClick(R.id.iv_close)
    void onCloseSearch() {
        // The close icon doubles as exit. With an empty box it closes the screen; otherwise it
        // clears the text, which also fires onTextChanged, hides the keyboard and empties the
        // result list.
        if (etSearch.getText().toString().isEmpty()) {
            finish();
        } else {
            etSearch.setText("");
            AndroidUtils.hideKeyboard(context, etSearch);
            showAddresses(new ArrayList<>());
        }

    }

}
