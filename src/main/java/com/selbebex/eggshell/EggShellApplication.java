/*
 * Application start-up for each process. It keeps the application context in a static field and
 * reads the UMENG_CHANNEL manifest value into channelId. It then sets up the image loader, the
 * share SDK and the HTTP SSL setting. Last it sets up the messaging SDKs, skipping them in the
 * TCMS service process and running feedback only in the main process.
 */
package com.selbebex.eggshell;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.mobileim.FeedbackAPI;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.wxlib.util.SysUtil;
import com.selbebex.eggshell.utils.OKHttpUtils;
import com.selbebex.eggshell.utils.PersistenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class EggShellApplication extends Application

{
    /**
     * Set at the start of onCreate; getContext returns null before that.
     */
    private static Context context;
    /**
     * Stays null if the metadata bundle or the key is missing, since the lookup's exception is
     * swallowed.
     */
    public static String channelId;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        ApplicationInfo appInfo = null;
        try {
            appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            channelId = appInfo.metaData.get("UMENG_CHANNEL").toString();
        } catch (Exception e)
        {
        }

        // Handed to PersistenceUtils before any later setup step.
        PersistenceUtils.applicationContext = context;
        // These defaults apply to every display call that passes no options of its own, caching
        // images in memory and on disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions).build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

        ShareSDK.initSDK(this);

        try {
            // A failure here is only logged, so start-up goes on without it.
            OKHttpUtils.setSSL();
        }catch (Exception e)
        {
            Log.e("tag", "setSSL Exception");
        }

        SysUtil.setApplication(this);
        // The image loader, share SDK and SSL setup above still run in the service process; only
        // the messaging setup below is skipped.
        if (SysUtil.isTCMSServiceProcess(this)) {
            return;
        }
        YWAPI.init(this, "YOUR_BAICHUAN_APP_KEY");
       if(SysUtil.isMainProcess(this)){//只在主进程initFeedbackAPI
           FeedbackAPI.initFeedback(this, "YOUR_BAICHUAN_APP_KEY","用户反馈",null);
        }
    }

    public static Context getContext(){
        return context;
    }

}
