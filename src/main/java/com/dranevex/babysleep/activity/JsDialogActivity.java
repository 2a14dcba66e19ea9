/*
 * Turns an incoming intent into a promotional image dialog, and the intent's action picks one of
 * two flows. Each flow reads an image URL and a JSON tracking string from the extras, loads the
 * image, scales it, logs a display event to two analytics recorders, and then shows a reusable
 * DarkTransparentDialog. That dialog's listener logs close or click and finishes the activity. On
 * a click, the bonus flow sends local broadcasts: the stored callback when login is needed, then a
 * close_play_page signal. The web flow instead opens the URL itself unless login is needed.
 * Intents that arrive while the activity is alive go through the same handler.
 */
package com.dranevex.babysleep.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.dranevex.babysleep.R;
import com.dranevex.babysleep.base.BaseActivity;
import com.dranevex.babysleep.dialog.DarkTransparentDialog;
import com.dranevex.babysleep.util.AnalyticsUtils;
import com.dranevex.babysleep.util.AppUtils;
import com.dranevex.babysleep.util.BitmapUtils;
import com.dranevex.babysleep.util.JsonUtils;
import com.dranevex.babysleep.util.PreferenceUtils;

import java.util.HashMap;

public class JsDialogActivity extends BaseActivity {

  /**
   * One dialog per flow, created on that flow's first successful image load and kept for later
   * intents, so a second intent of the same action updates the existing dialog.
   */
  private DarkTransparentDialog webDialog;
  private DarkTransparentDialog bonusDialog;

  @Override
  public String getPageName() {
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_js_dialog);
    handleIntent(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  /**
   * A null intent or an empty action ends the activity at once, while an action that matches
   * neither flow does nothing and leaves the activity open showing only its layout.
   */
  private void handleIntent(Intent intent) {
    if (intent == null) {
      finish();
      return;
    }
    String action = intent.getAction();
    if (TextUtils.isEmpty(action)) {
      finish();
      return;
    }
    if ("js_pop_bonus".equals(action)) {
      final String imgUrl = intent.getStringExtra("js_img_url");
      final String callBack = intent.getStringExtra("js_call_back");
      final String trackingInfo = intent.getStringExtra("js_tracking_info");
      // Only the callback that receives a bitmap shows the dialog. The failReason callback and
      // onLoadingCancelled both finish the activity, and onLoadingStarted does nothing.
      ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
          // A load that completes with a null bitmap shows nothing and does not finish, so the
          // activity stays open.
          if (bitmap != null) {
            // The target width is a dimension resource resolved to pixels for the current screen
            // density and passed with the source bitmap to scaleBitmapRelative.
            int width = getResources().getDimensionPixelSize(R.dimen.dimen_50);
            final Bitmap image = BitmapUtils.scaleBitmapRelative(JsDialogActivity.this, bitmap, width);
            // The tracking JSON becomes a generic map, and a login entry in it is stored as a
            // boolean preference before any event is logged.
            HashMap<String, Object> trackingInfoMap = JsonUtils.fromJsonType(trackingInfo,
                new TypeToken<HashMap<String, Object>>() {
                }.getType());
            if (trackingInfoMap != null && trackingInfoMap.containsKey("login")) {
              PreferenceUtils.putBoolean("login", (boolean) trackingInfoMap.get("login"));
            }
            // Analytics calls take string values, so each parsed value is turned to text with
            // String.valueOf. For example, a JSON number 3 parsed by Gson into an Object map
            // becomes the Double 3.0 and is sent as "3.0".
            final HashMap<String, String> map = new HashMap<>();
            if (trackingInfoMap != null) {
              for (String key : trackingInfoMap.keySet()) {
                map.put(key, String.valueOf(trackingInfoMap.get(key)));
              }
            }
            // The same map goes to both recorders: MobclickAgent gets the two resource strings
            // joined as one event id, while recordPageEventWithParams gets them as separate
            // arguments.
            MobclickAgent.onEvent(JsDialogActivity.this, getString(R.string.tracking_app_dialog) + getString(R.string.display), map);
            AnalyticsUtils.recordPageEventWithParams(JsDialogActivity.this, "click", getString(R.string.display), getString(R.string.tracking_app_dialog), map);
            // The dialog is built once and reused, but each intent attaches a listener with its own
            // map and callBack.
            if (bonusDialog == null) {
              bonusDialog = new DarkTransparentDialog(JsDialogActivity.this);
            }
            // setListener returns a DarkTransparentDialog that is stored back into the field, and
            // the listener captures this call's map and callBack.
            bonusDialog = bonusDialog
                  .setListener(new DarkTransparentDialog.ClickListener() {
                    @Override
                    public void onClose() {
                      MobclickAgent.onEvent(JsDialogActivity.this, getString(R.string.tracking_app_dialog) + getString(R.string.close), map);
                      AnalyticsUtils.recordPageEventWithParams(JsDialogActivity.this, "close", getString(R.string.close), getString(R.string.tracking_app_dialog), map);
                      finish();
                    }

                    @Override
                    public void onOpen(String url, boolean needLogin) {
                      MobclickAgent.onEvent(JsDialogActivity.this, getString(R.string.tracking_app_dialog) + getString(R.string.click), map);
                      AnalyticsUtils.recordPageEventWithParams(JsDialogActivity.this, "click", getString(R.string.click), getString(R.string.tracking_app_dialog), map);
                      // Only when the dialog reports that login is needed is the callback string
                      // from the intent broadcast locally, for whichever receiver listens for
                      // js_call_back.
                      if (needLogin) {
                        Intent intent = new Intent("js_call_back");
                        intent.putExtra("js_call_back", callBack);
                        LocalBroadcastManager.getInstance(JsDialogActivity.this)
                            .sendBroadcast(intent);
                      }
                      // Sent on every open, with or without login, just before the activity
                      // finishes.
                      Intent intent = new Intent("close_play_page");
                      LocalBroadcastManager.getInstance(JsDialogActivity.this).sendBroadcast(intent);
                      finish();
                    }
                  });
            // The callback extra, not a page URL, is passed as the dialog's action URL.
            bonusDialog = bonusDialog.setImage(image).setActionUrl(callBack);
            // Skipping show when the dialog is already visible lets a later intent swap the image
            // and listener of an open dialog without showing it twice.
            if (!bonusDialog.isShowing()) {
              bonusDialog.show();
            }
          }
        }

        @Override
        public void onLoadingStarted(String s, View view) {
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
          finish();
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
          finish();
        }
      });
    } else if ("js_to_web".equals(action)) {
      // Same steps as the bonus flow, except that it reads js_url and handles a click differently.
      final String imgUrl = intent.getStringExtra("js_img_url");
      final String url = intent.getStringExtra("js_url");
      final String trackingInfo = intent.getStringExtra("js_tracking_info");
      ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
          if (bitmap != null) {
            int width = getResources().getDimensionPixelSize(R.dimen.dimen_50);
            Bitmap image = BitmapUtils.scaleBitmapRelative(JsDialogActivity.this, bitmap, width);
            HashMap<String, Object> trackingInfoMap = JsonUtils.fromJsonType(trackingInfo,
                new TypeToken<HashMap<String, Object>>() {
                }.getType());
            if (trackingInfoMap != null && trackingInfoMap.containsKey("login")) {
              PreferenceUtils.putBoolean("login", (boolean) trackingInfoMap.get("login"));
            }
            final HashMap<String, String> map = new HashMap<>();
            if (trackingInfoMap != null) {
              for (String key : trackingInfoMap.keySet()) {
                map.put(key, String.valueOf(trackingInfoMap.get(key)));
              }
            }
            MobclickAgent.onEvent(JsDialogActivity.this, getString(R.string.tracking_app_dialog) + getString(R.string.display), map);
            AnalyticsUtils.recordPageEventWithParams(JsDialogActivity.this, "click", getString(R.string.display), getString(R.string.tracking_app_dialog), map);
            // Kept apart from bonusDialog so each flow keeps its own dialog and settings.
            if (webDialog == null) {
              webDialog = new DarkTransparentDialog(JsDialogActivity.this);
            }
            webDialog = webDialog
                  .setListener(new DarkTransparentDialog.ClickListener() {
                    @Override
                    public void onClose() {
                      MobclickAgent.onEvent(JsDialogActivity.this, getString(R.string.tracking_app_dialog) + getString(R.string.close), map);
                      AnalyticsUtils.recordPageEventWithParams(JsDialogActivity.this, "close", getString(R.string.close), getString(R.string.tracking_app_dialog), map);
                      finish();
                    }

                    @Override
                    public void onOpen(String url, boolean needLogin) {
                      MobclickAgent.onEvent(JsDialogActivity.this, getString(R.string.tracking_app_dialog) + getString(R.string.click), map);
                      AnalyticsUtils.recordPageEventWithParams(JsDialogActivity.this, "click", getString(R.string.click), getString(R.string.tracking_app_dialog), map);
                      // When login is needed no page opens and no broadcast is sent; the activity
                      // just finishes.
                      if (!needLogin) {
                        AppUtils.openWebUrl(JsDialogActivity.this, url);
                      }
                      finish();
                    }
                  });
            // The page URL goes to setUrl here, where the bonus flow used setActionUrl.
            webDialog = webDialog.setImage(image).setUrl(url);
            if (!webDialog.isShowing()) {
              webDialog.show();
            }
          }
        }

        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
          finish();
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
          finish();
        }
      });
    }
  }
}
