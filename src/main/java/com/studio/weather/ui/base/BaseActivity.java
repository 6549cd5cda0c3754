/*
 * Base for the app's activities: it wraps the context with the chosen locale, plays a slide-in
 * transition on creation and hides the soft keyboard when a tap ends outside a focused EditText.
 * It keeps at most one progress dialog and one error dialog. Start, resume, pause, stop and
 * destroy are forwarded to lifecycle observers added through addLifecycleObserver.
 */
package com.studio.weather.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utils.Logger;
import com.studio.weather.ui.base.lifecycle.LifecycleDispatcher;
import com.studio.weather.ui.base.lifecycle.LifecycleEvent;
import com.studio.weather.ui.base.lifecycle.LifecycleObserver;
import com.studio.weather.util.AddressPreferences;
import com.studio.weather.util.helper.LocaleHelper;

import mody.notepad.todolist.R;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * At most one of each dialog is referenced; a new progress dialog replaces the field only
     * after the old one is dismissed.
     */
    private MaterialDialog progressDialog, errorDialog;

    private LifecycleDispatcher lifecycleDispatcher;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-apply the selected locale after a configuration change
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyLocale(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatch to know whether an EditText was focused when the touch
        // began.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            // The touch itself may have taken the focus away, e.g. by hiding the focused field.
            if (w == null) return ret;
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the field's parent coordinates so it can be
            // compared with getLeft and getRight: a field at screen x 100 with left 40 turns a raw
            // touch at 90 into 30, left of 40, so the touch is outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only the release of a touch outside the field's bounds hides the keyboard.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                // Any exception from the system service or from a missing focused view is ignored,
                // leaving the keyboard as it is.
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getWindow()
                                    .getCurrentFocus().getWindowToken(),
                            0);
                } catch (Exception e) { }
            }
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overrideTransition();
        initErrorDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initErrorDialog() {
        errorDialog = AddressPreferences.buildErrorDialog(this);
    }

    public boolean isErrorDialogShowing() {
        return errorDialog != null && errorDialog.isShowing();
    }

    public boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onReady() {

    }

    @Override
    public void showProgress() {
        // Any showing progress dialog is dismissed first, so calling this twice replaces the
        // dialog rather than stacking a second one.
        hideProgress();
        try {
            progressDialog = new MaterialDialog.Builder(this)
                    .content(R.string.lbl_please_wait)
                    .progress(true, 0)
                    .show();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public void showProgressMessage(String message) {
        // Unlike showProgress, an already visible dialog keeps its old text and the new message is
        // dropped.
        if (isProgressShowing()) return;
        hideProgress();
        try {
            progressDialog = new MaterialDialog.Builder(this)
                    .content(message)
                    .progress(true, 0)
                    .show();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showError(String message) {
        hideError();
        // A null or blank message only hides the current error.
        if (message == null || message.trim().isEmpty()) return;
        // Rebuilt on demand because onDestroy clears the field.
        if (errorDialog == null) initErrorDialog();
        try {
            errorDialog.setContent(message);
            errorDialog.show();
        } catch (Exception e) {
        }
    }

    public void hideError() {
        if (errorDialog != null && errorDialog.isShowing()) {
            try {
                errorDialog.dismiss();
            } catch (Exception e) {}
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Observers receive each event after the framework callback has run.
        dispatchLifecycle(LifecycleEvent.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dispatchLifecycle(LifecycleEvent.ON_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dispatchLifecycle(LifecycleEvent.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dispatchLifecycle(LifecycleEvent.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        hideError();
        // Dialogs are dismissed before their references are dropped, and observers get ON_DESTROY
        // before super.onDestroy.
        errorDialog = null;
        progressDialog = null;
        dispatchLifecycle(LifecycleEvent.ON_DESTROY);
        super.onDestroy();
    }

    public void addLifecycleObserver(LifecycleObserver lifecycleObserver) {
        // The dispatcher is created with the first observer; until then dispatchLifecycle does
        // nothing.
        if (lifecycleDispatcher == null) {
            lifecycleDispatcher = new LifecycleDispatcher();
        }
        lifecycleDispatcher.addObserver(lifecycleObserver);
    }

    private void dispatchLifecycle(LifecycleEvent event) {
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.dispatch(event);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void overrideTransition() {
        // Below API 21 no transition is overridden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    @Override
    public Context getContext() {
        // Satisfies BaseView by returning the activity itself.
        return this;
    }
}
