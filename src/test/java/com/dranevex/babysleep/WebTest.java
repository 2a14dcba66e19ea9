/*
 * Robolectric tests for the app's web pages: the finance tab in MainActivity, the standalone
 * WebViewActivity, the JsDialogActivity that the JavaScript bridge opens, and web downloads.
 * financePage opens MainActivity on tab 1 and stores main and web; tests then drive the page
 * through its WebViewClient, app broadcasts and the JsBridge registered under the name "app".
 * bridgeDialog builds the dialog activity from the intent the bridge started and keeps it in
 * jsDialog for later asserts.
 */
package com.dranevex.babysleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dranevex.babysleep.activity.JsDialogActivity;
import com.dranevex.babysleep.activity.MainActivity;
import com.dranevex.babysleep.activity.WebViewActivity;
import com.dranevex.babysleep.util.PreferenceUtils;
import com.dranevex.babysleep.web.JsBridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WebTest extends AppTest {

    private MainActivity main;
    private WebView web;
    /**
     * Set by bridgeDialog; a second bonus reuses it through newIntent.
     */
    private ActivityController<JsDialogActivity> jsDialog;

    private WebView financePage() throws InterruptedException {
        // Tab index 1 is the tab whose web view loads finance.html.
        main = startMain(new Intent().putExtra("tab_index", 1));
        web = main.findViewById(R.id.web_view);
        return web;
    }

    private String financeUrl() {
        // Derived from the server's base URL by swapping "api/" for the media path.
        return server.baseUrl().replace("api/", "media/finance.html");
    }

    @Test
    public void financePageLoadsWithCookieAndShowsErrorLayout() throws Exception {
        financePage();
        assertEquals(financeUrl(), shadowOf(web).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(financeUrl());
        // The cookie is set before loading and carries device_info with the channel in its JSON.
        assertTrue(cookie, cookie.contains("device_info=") && cookie.contains("\"channel\":\"babysleep-dranevex\""));

        WebViewClient client = shadowOf(web).getWebViewClient();
        View errorLayout = main.findViewById(R.id.web_404_layout);
        // A page that starts but does not finish within the 10 s idle shows the error layout.
        client.onPageStarted(web, financeUrl(), null);
        AppHost.idleFor(10_000);
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
        main.findViewById(R.id.web_404_reload).performClick();
        // The reload button calls reload on the web view exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        client.onPageFinished(web, financeUrl());
        assertEquals(View.GONE, errorLayout.getVisibility());

        // The web_load_url broadcast brings the error layout back even after the page finished.
        broadcast(new Intent("web_load_url"));
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
    }

    @Test
    public void financeLinksOpenTheWebScreenOrTheDialer() throws Exception {
        financePage();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Outside https links are handled by the app (true) and open WebViewActivity with the link
        // in the url extra.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/offer"));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.org/offer", opened.getStringExtra("url"));
        // When that screen returns RESULT_OK, the finance page reloads.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // tel: links open the dialer with ACTION_DIAL.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
        // Message links go to a messaging app, which has no dialer action.
        assertTrue(client.shouldOverrideUrlLoading(web, "smsto:10086"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());
        // The page's own URL returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, financeUrl()));
    }

    @Test
    public void financeReceiversCallThePage() throws Exception {
        financePage();
        // The extra's text is run on the page as a javascript: URL.
        broadcast(new Intent("js_call_back").putExtra("js_call_back", "done()"));
        assertEquals("javascript:done()", shadowOf(web).getLastLoadedUrl());
        // A tab's page name reaches the page as the app's status.
        main.findViewById(R.id.menu_btm_nav_more).performClick();
        AppHost.idleFor(0);
        // The call passes the channel, the app version, the platform, the tab's page name and
        // three flags.
        assertEquals("javascript:appStatus('babysleep-dranevex', '1.2.2', 'Android', 'more', false, true, false)",
                shadowOf(web).getLastLoadedUrl());
        // The plain reload broadcast also reloads the page once.
        broadcast("reload");
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void bridgeLoginStatusIsStoredAndReloadsThePage() throws Exception {
        JsBridge bridge = (JsBridge) shadowOf(financePage()).getJavascriptInterface("app");
        bridge.loginStatus(true);
        AppHost.idleFor(0);
        assertTrue(PreferenceUtils.getBoolean("login", false));
        // Storing a new login state reloads the page; sending the same state again does not reload
        // it a second time.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        bridge.loginStatus(true);
        AppHost.idleFor(0);
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    private Dialog bridgeDialog(JsBridge bridge, boolean bonus) throws InterruptedException {
        // Remembered so the wait below notices a newly shown dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        String image = server.baseUrl().replace("api/", "media/cover_moon.png");
        if (bonus) {
            // The bonus call carries {"login":true}, which stores login as true; toWeb passes
            // null, and the assert below expects login to be false then.
            bridge.popBonus(image, "bonusOpened()", "{\"login\":true}");
        } else {
            bridge.toWeb(image, "https://example.org/welfare", null);
        }
        AppHost.idleFor(0);
        // The shadow application only records the started intent, so the dialog activity is built
        // from it by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        jsDialog = Robolectric.buildActivity(JsDialogActivity.class, intent).setup();
        // Waits until a dialog other than the one before is shown.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        assertTrue(PreferenceUtils.getBoolean("login", false) == bonus);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void bonusDialogOpenCallsThePageBack() throws Exception {
        financePage();
        Dialog dialog = bridgeDialog((JsBridge) shadowOf(web).getJavascriptInterface("app"), true);
        assertTrue(dialog.isShowing());
        // Clicking the bonus image closes the dialog, runs the page callback and finishes the
        // dialog activity.
        dialog.findViewById(R.id.dark_transparent_image).performClick();
        AppHost.idleFor(0);
        assertFalse(dialog.isShowing());
        assertEquals("javascript:bonusOpened()", shadowOf(web).getLastLoadedUrl());
        assertTrue(jsDialog.get().isFinishing());
    }

    @Test
    public void secondBonusWhileShownCallsThePageBackWithItsOwnCallback() throws Exception {
        JsBridge bridge = (JsBridge) shadowOf(financePage()).getJavascriptInterface("app");
        ImageView image = bridgeDialog(bridge, true).findViewById(R.id.dark_transparent_image);
        Drawable first = image.getDrawable();
        // A second bonus while the first is shown goes to the same activity through newIntent.
        bridge.popBonus(server.baseUrl().replace("api/", "media/cover_rain.png"), "secondBonus()", "{\"login\":true}");
        AppHost.idleFor(0);
        jsDialog.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A changed drawable shows that the second image has loaded into the same view.
        AppHost.idleUntil(() -> image.getDrawable() != first);
        image.performClick();
        AppHost.idleFor(0);
        // The click runs the second call's callback, not the first one's.
        assertEquals("javascript:secondBonus()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void webDialogClosesOrOpensItsUrl() throws Exception {
        JsBridge bridge = (JsBridge) shadowOf(financePage()).getJavascriptInterface("app");
        Dialog dialog = bridgeDialog(bridge, false);
        // The close button finishes the dialog activity without starting anything.
        dialog.findViewById(R.id.dark_transparent_close).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(jsDialog.get().isFinishing());
        assertNull(shadowOf(jsDialog.get()).getNextStartedActivity());

        // In the web dialog, clicking the image opens WebViewActivity with the given URL, then
        // finishes.
        bridgeDialog(bridge, false).findViewById(R.id.dark_transparent_image).performClick();
        Intent opened = shadowOf(jsDialog.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.org/welfare", opened.getStringExtra("url"));
        assertTrue(jsDialog.get().isFinishing());
    }

    @Test
    public void webScreenLoadsItsUrlAndClosesWithResultOk() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "https://example.org/welfare")).setup().get();
        WebView page = activity.findViewById(R.id.web_view);
        assertEquals("https://example.org/welfare", shadowOf(page).getLastLoadedUrl());
        // This screen sets the device_info cookie for its own URL as well.
        assertTrue(CookieManager.getInstance().getCookie("https://example.org/welfare").contains("device_info="));
        MenuItem home = new RoboMenuItem(android.R.id.home);
        // The up button finishes the screen with RESULT_OK, the result that makes the finance page
        // reload.
        activity.onOptionsItemSelected(home);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void downloadsGoToTheDownloadManager() throws Exception {
        DownloadListener downloads = shadowOf(financePage()).getDownloadListener();
        // A valid APK URL enqueues one DownloadManager request and shows the start toast.
        downloads.onDownloadStart("https://example.org/files/app.apk", "", "", "application/vnd.android.package-archive", 10);
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        // An empty URL enqueues nothing, so the request count stays 1, and the invalid-address
        // toast is shown.
        downloads.onDownloadStart("", "", "", "", 0);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("非法下载地址", ShadowToast.getTextOfLatestToast());
    }
}
