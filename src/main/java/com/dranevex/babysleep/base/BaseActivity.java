/*
 * Base for the app's activities. Each subclass supplies a page name, and the lifecycle hooks
 * report visits to Umeng and AnalyticsUtils on resume and pause. The toolbar home button finishes
 * the activity, and the toast helpers wrap ToastUtils.
 */
package com.dranevex.babysleep.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.dranevex.babysleep.track.PageTracker;
import com.dranevex.babysleep.util.AnalyticsUtils;
import com.dranevex.babysleep.util.DialogUtils;
import com.dranevex.babysleep.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity{

    public abstract String getPageName();

    protected void showToast(CharSequence text){
        ToastUtils.showToastText(this, text);
    }

    protected void showToast(int id){
        ToastUtils.showToast(this, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Paired with recordEvent in onResume; both are keyed by the concrete class name.
        AnalyticsUtils.sendEvent(this, getClass().getName());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A null or empty page name skips page tracking, so a subclass opts out by returning one.
        if (!TextUtils.isEmpty(getPageName())){
            PageTracker.currentPage = getPageName();
            DialogUtils.sendAppStatus(false, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        AnalyticsUtils.recordEvent(this, getClass().getName());
    }
}
