/*
 * Starts the app process by keeping a static handle to itself and fixing the screenshot file path.
 * It then loads cached config and user data before setting up networking and the Bluetooth
 * adapter. It also holds one WeChat pay listener slot that pages set and read while they wait for
 * a payment result.
 */
package com.meldalin.app;

import android.app.Application;

import com.meldalin.app.bluetooth.BeaconManager;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.network.RetrofitApiManager;
import com.meldalin.app.wxapi.WeChatPayListener;

import java.io.File;

/**
 * 应用入口：加载缓存、初始化网络请求与蓝牙，并保存微信支付结果的监听。
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    /**
     * 分享用截图的保存路径（AppUtils.screenshot写入，分享时读取）
     */
    public static String screenShotPath;

    /**
     * 当前等待微信支付结果的页面
     */
    private WeChatPayListener weChatPayListener;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // getExternalCacheDir returns null when external storage is not available, so the internal
        // cache dir is the fallback.
        File shotDir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        screenShotPath = new File(shotDir, "screen_shot.png").getAbsolutePath();
        // 请求头要用到缓存的token，所以先加载缓存再初始化网络
        CacheManager.getInstance().loadContext(this).loadConfigData().loadUserInfo();
        RetrofitApiManager.getInstance().init();
        BeaconManager.getInstance().initAdapter(this);
    }

    public WeChatPayListener getWeChatPayListener() {
        return weChatPayListener;
    }

    public void setWeChatPayListener(WeChatPayListener weChatPayListener) {
        // Only one listener is kept, and setting a new one replaces the earlier page's listener.
        this.weChatPayListener = weChatPayListener;
    }
}
