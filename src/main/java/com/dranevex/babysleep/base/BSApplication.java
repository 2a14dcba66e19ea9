/*
 * Sets up process-wide services once when the app starts. It records itself as the singleton,
 * makes sure a guid exists, configures the image loader, and starts Umeng and Analytics with
 * channel and guid parameters. It then initialises the feedback and Baidu player SDKs and finally
 * binds MediaPlayService. The binder arrives later through serviceConnection, so playService and
 * getPlayService return null until that callback has run.
 */
package com.dranevex.babysleep.base;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;

import butterknife.ButterKnife;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.baidu.cloud.media.player.BDCloudMediaPlayer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.MobclickAgent;
import com.dranevex.analytics.Analytics;
import com.dranevex.babysleep.R;
import com.dranevex.babysleep.util.ChannelUtils;
import com.dranevex.babysleep.util.GuidUtils;
import com.dranevex.babysleep.util.LogUtils;
import com.dranevex.babysleep.service.MediaPlayService;

import java.util.Map;

public class BSApplication extends Application{

    /**
     * Assigned in onCreate.
     */
    private static BSApplication instance;

    public MediaPlayService.PlayerBinder playService;

    public static BSApplication getInstance() {
        return instance;
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast throws ClassCastException unless the service returns a PlayerBinder.
            playService = (MediaPlayService.PlayerBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Reads the field through the application context, so any Context of this app works; the
     * result is null until the connection callback has fired.
     */
    public static MediaPlayService.PlayerBinder getPlayService(Context context){
        return ((BSApplication)context.getApplicationContext()).playService;
    }

    private void bindPlayService(){
        Intent intent = new Intent(this, MediaPlayService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, so binding is enough to start
        // it.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        ButterKnife.setDebug(false);
        instance = this;
        // Runs before the analytics block, which later reads the guid back with readGuid.
        GuidUtils.getGuid(this);

        L.writeDebugLogs(false);

        // RGB_565 uses two bytes per pixel instead of four, and EXACTLY scales each image down to
        // the target size, which keeps decoded bitmaps small.
        DisplayImageOptions options=new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_round_place_holder)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        // Five loader threads, a memory cache capped at 20 percent of the available app memory,
        // and MD5-hashed disk cache file names.
        ImageLoaderConfiguration configuration=new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .threadPoolSize(5)
                .memoryCacheSizePercentage(20)
                .diskCacheSize(317035200)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();
        ImageLoader.getInstance().init(configuration);

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this,"YOUR_UMENG_APP_KEY",ChannelUtils.getChannel(this)));
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.enableEncrypt(false);

        // Any exception during analytics setup is only logged, so it cannot stop the rest of
        // startup.
        try {
            if (getApplicationContext()!=null){
                String channel = ChannelUtils.getChannel(getApplicationContext());
                Analytics.init(getApplicationContext(), "babysleep", channel);
                Map<String, String> map = Analytics.getCommonParams();
                map.putAll(ChannelUtils.getChannelMap(getApplicationContext()));
                map.put("guid", GuidUtils.readGuid(this));
                Analytics.setCommonParams(map);
                Analytics.setUserAgent(" Android BS/1.2.2");
                Analytics.setDebug(false);
            }
        }catch (Exception e){
            LogUtils.logDebug(e.toString());
        }

        FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET");
        FeedbackAPI.setLogEnabled(false);
        FeedbackAPI.setTranslucent(true);

        BDCloudMediaPlayer.setAK("YOUR_BAIDU_CLOUD_AK");

        bindPlayService();
    }

}
