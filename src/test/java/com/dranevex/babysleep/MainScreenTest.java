/*
 * Tests the splash and main screens. It covers the splash delay and its back key, a single start
 * after recreation, and leaving before the server answers. It also covers tab selection by intent,
 * navigation and broadcast, the double back exit, the config that shows navigation and sets the
 * finance page, review mode, config failure, and the playing bar driven by playback broadcasts.
 * Most cases start the main screen through startMain, which waits for the config answer.
 */
package com.dranevex.babysleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dranevex.babysleep.activity.MainActivity;
import com.dranevex.babysleep.activity.PlayMusicActivity;
import com.dranevex.babysleep.activity.SplashActivity;
import com.dranevex.babysleep.util.AppUtils;
import com.dranevex.babysleep.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    @Test
    public void splashIgnoresBackThenOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // onKeyDown returning true shows that the back key is consumed, so the splash stays.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // At 100 ms before the delay ends, nothing has started. peek leaves the queue as it is, so
        // the same intent is read after the last 100 ms.
        AppHost.idleFor(SplashActivity.splashDelay - 100);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AppHost.idleFor(100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashRecreatedBeforeTheDelayOpensMainOnce() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.recreate();
        AppHost.idleFor(SplashActivity.splashDelay);
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
        // getNextStartedActivity removes what it returns, so a second null shows that recreating
        // before the delay still started MainActivity only once.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void leavingBeforeTheServerAnswersIsSafe() throws Exception {
        server.hold(true);
        // The activity is destroyed while its requests are held. The test has no assertion and
        // fails only if a callback throws once the answers arrive.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        server.hold(false);
        AppHost.idleUntilAnswered();
    }

    @Test
    public void tabsFollowNavigationStartIntentAndBroadcast() throws Exception {
        // tab_index 2 selects the third page, which carries the more tab's title.
        MainActivity main = startMain(new Intent().putExtra("tab_index", 2));
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(string(R.string.tab_more), main.getTitle().toString());

        main.findViewById(R.id.menu_btm_nav_finance).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(string(R.string.tab_finance), main.getTitle().toString());

        AppUtils.sendTabChangeBroadcast(0);
        AppHost.idleFor(0);
        // After idleFor(0) delivers the broadcast, another 500 ms of looper time passes before the
        // pager is checked.
        AppHost.idleFor(500);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(string(R.string.app_name), main.getTitle().toString());
        // A null event returning false shows that the pager ignores touches, so pages change only
        // through code.
        assertFalse("no swipe", pager.onTouchEvent(null));
    }

    @Test
    public void backTwiceWithinTwoSecondsGoesHome() throws Exception {
        MainActivity main = startMain(new Intent());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // No looper time passes between the two presses, so the second one falls within any exit
        // window the first one opened.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(string(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void configShowsNavigationAndLoadsWebUrl() throws Exception {
        MainActivity main = startMain(new Intent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_btm_nav).getVisibility());
        WebView web = main.findViewById(R.id.web_view);
        // The page URL is the server's base address with its api/ path replaced by
        // media/finance.html, which ties the config answer to this server.
        assertEquals(server.baseUrl().replace("api/", "media/finance.html"), shadowOf(web).getLastLoadedUrl());
        assertTrue(PreferenceUtils.getString("config", "").contains("finance.html"));
    }

    @Test
    public void emptyWebUrlLoadsFinanceUrl() throws Exception {
        serveCatalog("/empty-web-url-catalog.json");
        MainActivity main = startMain(new Intent());
        WebView web = main.findViewById(R.id.web_view);
        // This catalog leaves the web URL blank, so the finance_url resource is loaded instead.
        assertEquals(string(R.string.finance_url), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void reviewModeHidesNavigation() throws Exception {
        serveCatalog("/review-catalog.json");
        MainActivity main = startMain(new Intent());
        assertEquals(View.GONE, main.findViewById(R.id.main_btm_nav).getVisibility());
        assertTrue(PreferenceUtils.getBoolean("bottom_navigation_shown", false));
    }

    @Test
    public void configFailureToastsAndHidesNavigation() throws Exception {
        // The server is stopped before the activity starts, so the config request fails at once
        // without needing hold.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.main_btm_nav);
        AppHost.idleUntil(() -> nav.getVisibility() == View.GONE);
        assertEquals(View.GONE, nav.getVisibility());
        assertTrue(ShadowToast.showedToast(string(R.string.network_error)));
        assertEquals("", PreferenceUtils.getString("config", null));
    }

    @Test
    public void playingViewFollowsPlaybackAndOpensPlayer() throws Exception {
        MainActivity main = startMain(new Intent());
        View playing = main.findViewById(R.id.playing_view);
        assertEquals(View.INVISIBLE, playing.getVisibility());
        // START and STOP broadcasts show and hide the playing bar, which starts out hidden.
        broadcast("com.dranevex.babysleep.START");
        assertEquals(View.VISIBLE, playing.getVisibility());
        broadcast("com.dranevex.babysleep.STOP");
        assertEquals(View.INVISIBLE, playing.getVisibility());
        playing.performClick();
        assertEquals(PlayMusicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
