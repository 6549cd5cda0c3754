/*
 * Wires SearchLocationActivity to its inflated layout. The constructor finds each view by id,
 * casts it to the field's type and stores it in the activity. It forwards text edits of the search
 * box to onTextChanged and routes clicks on the close, back and search views to their handler
 * methods. It keeps the views that carry listeners so unbind can detach them and clear every
 * field, after which this binding cannot be used again.
 */
package com.studio.weather.ui.search;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mody.notepad.todolist.R;

public class SearchLocationActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already released.
   */
  private SearchLocationActivity target;

  /**
   * Kept together with the watcher below only so unbind can remove the exact watcher that was
   * added.
   */
  private View viewEtSearch;

  private TextWatcher etSearchTextWatcher;

  private View viewIvClose;

  private View viewBtnBackSearch;

  private View viewIvSearch;

  public SearchLocationActivity_ViewBinding(final SearchLocationActivity target, View source) {
    this.target = target;

    View view;
    // Fails during binding, with the quoted description, if the layout has no view with this id,
    // instead of failing later on a null field.
    view = Utils.findRequiredView(source, R.id.et_search, "field 'etSearch' and method 'onTextChanged'");
    target.etSearch = Utils.castView(view, R.id.et_search, "field 'etSearch'", EditText.class);
    viewEtSearch = view;
    // Only onTextChanged is forwarded; the before and after callbacks do nothing. It fires for
    // programmatic setText as well as for typing.
    etSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etSearchTextWatcher);
    target.rvAddress = Utils.findRequiredViewAsType(source, R.id.rv_address, "field 'rvAddress'", RecyclerView.class);
    target.rvFamousCities = Utils.findRequiredViewAsType(source, R.id.rv_famous_cities, "field 'rvFamousCities'", RecyclerView.class);
    target.scrollFamousLocalCities = Utils.findRequiredViewAsType(source, R.id.scroll_famous_local_cities, "field 'scrollFamousLocalCities'", NestedScrollView.class);
    target.llAdsContainer = Utils.findRequiredViewAsType(source, R.id.ll_ads_container, "field 'llAdsContainer'", LinearLayout.class);
    target.tvNoAddressFound = Utils.findRequiredViewAsType(source, R.id.tv_no_address_found, "field 'tvNoAddressFound'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onCloseSearch'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    viewIvClose = view;
    // The debouncing listener ignores clicks that come in quick succession, so a fast double tap
    // does not run onCloseSearch twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseSearch();
      }
    });
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    target.tvFamousCities = Utils.findRequiredViewAsType(source, R.id.tv_famous_cities, "field 'tvFamousCities'", TextView.class);
    // The back button and search icon are looked up only to attach listeners; the activity has no
    // fields for them.
    view = Utils.findRequiredView(source, R.id.btn_back_search, "method 'onBack'");
    viewBtnBackSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_search, "method 'onSearch'");
    viewIvSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
  }

  @Override
  public void unbind() {
    SearchLocationActivity target = this.target;
    // A second unbind call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.rvAddress = null;
    target.rvFamousCities = null;
    target.scrollFamousLocalCities = null;
    target.llAdsContainer = null;
    target.tvNoAddressFound = null;
    target.progressBar = null;
    target.ivClose = null;
    target.ivDarkBackground = null;
    target.tvFamousCities = null;

    ((TextView) viewEtSearch).removeTextChangedListener(etSearchTextWatcher);
    etSearchTextWatcher = null;
    viewEtSearch = null;
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
    viewBtnBackSearch.setOnClickListener(null);
    viewBtnBackSearch = null;
    viewIvSearch.setOnClickListener(null);
    viewIvSearch = null;
  }
}
