/*
 * Tests the more tab's rows and the device GUID. It checks the version row, the feedback toast and
 * the welfare page. It then checks that the stored GUID travels in the device_info parameter of
 * the album list call, and how GuidUtils builds a GUID from a phone device ID or at random.
 */
package com.dranevex.babysleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.dranevex.babysleep.AppHost.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dranevex.babysleep.activity.MainActivity;
import com.dranevex.babysleep.activity.WebViewActivity;
import com.dranevex.babysleep.util.GuidUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MoreAndIdentityTest extends AppTest {

    @Test
    public void moreRowsShowVersionFeedbackAndWelfare() throws Exception {
        MainActivity main = startMain(new Intent().putExtra("tab_index", 2));
        assertEquals(string(R.string.tab_more), main.getTitle().toString());
        View version = main.findViewById(R.id.more_version);
        assertEquals(string(R.string.more_info_version), text(version, R.id.row_info_title));
        // The version row shows the app version, the same value that is sent as app_version below.
        assertEquals("1.2.2", text(version, R.id.row_info_msg));

        main.findViewById(R.id.more_feedback).performClick();
        assertEquals("意见反馈暂不可用!", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.more_welfare).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(string(R.string.welfare_url), web.getStringExtra("url"));
    }

    @Test
    public void guidIsStoredAndSentWithEveryCall() throws Exception {
        // readGuid yields a 32-character GUID before any screen starts, and the same value later
        // appears in the request.
        String guid = GuidUtils.readGuid(RuntimeEnvironment.getApplication());
        assertEquals(32, guid.length());
        startMain(new Intent());
        // lastParams returns what the server last received for album/list. The wait ends once that
        // call has carried device_info.
        AppHost.idleUntil(() -> server.lastParams("album/list").containsKey("device_info"));
        JsonObject info = new JsonParser().parse(server.lastParams("album/list").get("device_info")).getAsJsonObject();
        assertEquals(guid, info.get("device_guid").getAsString());
        assertEquals("1.2.2", info.get("app_version").getAsString());
        assertEquals("dranevex", info.get("channel").getAsString());
        assertEquals("Android", info.get("os").getAsString());
    }

    @Test
    public void guidStartsWithAValidImeiElseIsRandom() {
        Application app = RuntimeEnvironment.getApplication();
        // With READ_PHONE_STATE granted, the shadow telephony manager returns the device ID set
        // next.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("861234567890123");
        String guid = GuidUtils.getGuid(app);
        // A 15-digit ID is kept as the GUID's prefix and the rest is filled up to 32 characters.
        // readGuid afterwards returns that same GUID.
        assertTrue(guid.startsWith("861234567890123"));
        assertEquals(32, guid.length());
        assertEquals(guid, GuidUtils.readGuid(app));

        // An ID containing non-digit characters is not used as the prefix, and each getGuid call
        // then yields a new random value.
        shadowOf(telephony).setDeviceId("86123456789****");
        String random = GuidUtils.getGuid(app);
        assertFalse(random.startsWith("861"));
        assertNotEquals(random, GuidUtils.getGuid(app));
    }
}
