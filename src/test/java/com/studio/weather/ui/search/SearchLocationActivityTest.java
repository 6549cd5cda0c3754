/*
 * Tests the location search screen and its presenter under Robolectric against a local weather
 * server started for each test. RxJava's io scheduler is swapped for trampoline in setUp and
 * restored in tearDown, and a new activity is built every time. Rows are read by binding a view
 * holder straight through the list's adapter, so no layout pass is needed. The activity tests
 * type, tap or touch and then wait through TestServer.await for the lists or views to change. The
 * last test drives the presenter with a recording view and calls its failure callback directly.
 */
package com.studio.weather.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.studio.weather.TestServer;
import com.studio.weather.data.DataManager;
import com.studio.weather.data.models.FamousCity;
import com.studio.weather.ui.search.models.AddressComponent;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mody.notepad.todolist.R;
import server.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {

    private WeatherServer server;
    private SearchLocationActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // subscribeOn(io) would subscribe to the query subject later, dropping a query pushed at once
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        activity = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // lets butterknife's click debouncing re-enable clicks
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.stop(server);
        // Resetting after each test keeps the trampoline io scheduler from leaking into other test
        // classes.
        RxJavaPlugins.reset();
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
    }

    private int count(int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    private TextView row(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Creates a holder with view type 0 and binds the given position into it. The cast assumes
        // each row's item view is a TextView.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return (TextView) holder.itemView;
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensWithFamousCities() {
        assertTrue(visible(R.id.scroll_famous_local_cities));
        // The famous-cities list opens with London at position 0.
        assertEquals("London", row(R.id.rv_famous_cities, 0).getText().toString());
    }

    @Test
    public void typingShowsMatchingCitiesFromStore() {
        type("Lon");
        TestServer.await(() -> count(R.id.rv_address) > 0);
        assertEquals("London, United Kingdom", row(R.id.rv_address, 0).getText().toString());
        assertFalse(visible(R.id.scroll_famous_local_cities));
    }

    @Test
    public void nameStoreLacksIsSearchedOnServerThenAnsweredFromStore() {
        type("Lyon");
        TestServer.await(() -> count(R.id.rv_address) > 0);
        // The first "Lyon" can only be answered through the server, so the result starting "Lyon,
        // " comes from there.
        assertTrue(row(R.id.rv_address, 0).getText().toString().startsWith("Lyon, "));

        // The weather.server property is pointed at port 1 on localhost, expected to refuse
        // connections. Clearing the text then makes the second "Lyon" a new query that the store,
        // filled by the first search, must answer.
        System.setProperty("weather.server", "http://127.0.0.1:1");
        type("");
        type("Lyon");
        TestServer.await(() -> count(R.id.rv_address) > 0);
        assertFalse(visible(R.id.tv_no_address_found));
    }

    @Test
    public void unknownNameShowsNoAddressFound() {
        type("Qwxzzy");
        TestServer.await(() -> visible(R.id.tv_no_address_found));
        // The no-result view shows, and the list is empty.
        assertEquals(0, count(R.id.rv_address));
    }

    @Test
    public void tappedResultIsSavedAndScreenCloses() {
        type("Lon");
        TestServer.await(() -> count(R.id.rv_address) > 0);
        // Tapping finishes the screen at once. The 100 ms idle then lets the save complete before
        // the repository is asked for the address by its formatted name.
        row(R.id.rv_address, 0).performClick();
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(DataManager.getInstance().getAddressRepository().getAddress("London, United Kingdom"));
    }

    @Test
    public void withoutConnectionTapShowsDialogAndScreenStays() {
        // With no active network, tapping a famous city shows the no-connection dialog instead of
        // saving and closing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(R.id.rv_famous_cities, 0).performClick();
        assertFalse(activity.isFinishing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.lbl_no_internet_connection), dialog.getContentView().getText().toString());
    }

    @Test
    public void closeClearsTextThenClosesAndBackCloses() {
        type("Lon");
        // The first close, with text present, only clears it. The idle below lets clicks through
        // again so the second close finishes the screen.
        activity.findViewById(R.id.iv_close).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.et_search)).getText().toString());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());

        // A separate activity checks that the back button also finishes.
        SearchLocationActivity other = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        other.findViewById(R.id.btn_back_search).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void touchThatHidesTheFocusedFieldIsHandled() {
        EditText search = activity.findViewById(R.id.et_search);
        // Robolectric keeps the activity's focus itself: the field holds it until the touch hides it
        shadowOf(activity).setCurrentFocus(search);
        // The listener hides the field and clears the focus the shadow holds, as a real touch that
        // hides the field would. Returning true marks the touch consumed.
        search.setOnTouchListener((view, event) -> {
            view.setVisibility(View.GONE);
            shadowOf(activity).setCurrentFocus(null);
            return true;
        });
        int[] at = new int[2];
        search.getLocationOnScreen(at);
        // The press lands one pixel inside the field's on-screen position, and dispatchTouchEvent
        // must report it handled.
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0)));
    }

    /**
     * Records only three kinds of call: address lists as "show" plus their size, a server search
     * as "remote", and the no-connection dialog as "offline". Every other call is ignored.
     */
    static class RecordingView implements SearchResultView {
        final List<String> calls = new ArrayList<>();
        public void showProgress() {}
        public void showProgressMessage(String message) {}
        public void hideProgress() {}
        public Context getContext() { return RuntimeEnvironment.getApplication(); }
        public void showFamousCities(List<FamousCity> list) {}
        public void showAddresses(List<AddressComponent> list) { calls.add("show" + list.size()); }
        public void showSearchProgress() { calls.add("remote"); }
        public void showNoConnectionDialog() { calls.add("offline"); }
    }

    @Test
    public void presenterSearchesNothingForEmptyQueryAndDropsStaleAnswers() {
        RecordingView view = new RecordingView();
        SearchLocationPresenter presenter = new SearchLocationPresenter();
        presenter.attachView(view);
        presenter.pushQuery("");
        // An empty query produces only an empty address list, with no server search.
        TestServer.await(() -> view.calls.contains("show0"));
        assertEquals(List.of("show0"), view.calls);

        // offline, so no answer but the ones handed in below
        shadowOf((ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        presenter.pushQuery("Lyon");
        TestServer.await(() -> view.calls.contains("offline"));
        // A failure for "Ly", which is not the current query, is dropped. The same failure for
        // "Lyon" shows an empty list.
        presenter.onSearchFailed("Ly", "");
        assertEquals(List.of("show0", "offline"), view.calls);
        presenter.onSearchFailed("Lyon", "");
        assertEquals(List.of("show0", "offline", "show0"), view.calls);
        presenter.destroy();
    }
}
