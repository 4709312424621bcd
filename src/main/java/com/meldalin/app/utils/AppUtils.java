/*
 * Static helpers used across screens: common request parameters, location, status bar height, url
 * host extraction, phone number checks, Glide image loading with an optional rounded-corner
 * transform, screenshots, text colouring and hiding the keyboard. The methods keep no shared state
 * apart from the compiled phone pattern. screenshot writes to BaseApplication.screenShotPath and
 * announces completion through ObservableManager.
 */
package com.meldalin.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.meldalin.app.BaseApplication;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.events.ObservableManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Description:APP通用工具类
 */
public class AppUtils {

    /**
     * 大陆手机号：11位，1开头，第二位3-9
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 每个请求都带的公共参数：token、appVersion、platform、timestamp
     */
    public static HashMap<String, String> getHeaderMap() {
        // Built fresh on each call, so the timestamp reflects the moment of the call and a missing
        // token goes out as an empty string.
        HashMap<String, String> headerMap = new HashMap<>();
        String token = CacheManager.getInstance().getUserToken();
        headerMap.put("token", token == null ? "" : token);
        headerMap.put("appVersion", getVersionName());
        headerMap.put("platform", "android");
        headerMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return headerMap;
    }

    private static String getVersionName() {
        Context context = BaseApplication.getInstance();
        // Returns "" instead of failing when the application instance is not set yet.
        if (context == null) {
            return "";
        }
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 获取最近一次的位置，先GPS后网络定位；没有位置或没有定位权限时返回null
     */
    public static Location getLocation(Context context) {
        if (context == null) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location location = null;
        try {
            // If the location permission is missing, the SecurityException leaves location null
            // without trying the other provider.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * 状态栏高度：窗口可见区域的顶部
     */
    public static int getStatusHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * 取url的 scheme://host[:port]/ 部分，例如 http://127.0.0.1:8090/app/new.apk -> http://127.0.0.1:8090/
     */
    public static String getUrlHostName(String url) {
        URI uri = URI.create(url);
        StringBuilder host = new StringBuilder();
        host.append(uri.getScheme()).append("://").append(uri.getHost());
        if (uri.getPort() != -1) {
            host.append(":").append(uri.getPort());
        }
        host.append("/");
        return host.toString();
    }

    /**
     * 是否是有效的手机号
     */
    public static boolean isValidPhoneCode(String phoneCode) {
        // For example, 13812345678 passes, while 12812345678 (second digit 2) and 1381234567 (ten
        // digits) fail.
        return !TextUtils.isEmpty(phoneCode) && PHONE_PATTERN.matcher(phoneCode).matches();
    }

    /**
     * 加载网络图片
     */
    public static void loadPic(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 加载网络图片，带占位图和错误图
     */
    public static void loadPic(Context context, String url, ImageView imageView, int placeholderId, int errorId) {
        Glide.with(context).load(url).placeholder(placeholderId).error(errorId).into(imageView);
    }

    /**
     * 加载圆角图片
     *
     * @param radius 圆角半径（dp）
     */
    public static void loadCirclePic(Context context, String url, ImageView imageView, int placeholderId, int errorId, int radius) {
        Glide.with(context).load(url).placeholder(placeholderId).error(errorId)
                .transform(new CenterCrop(context), new RoundTransform(context, radius)).into(imageView);
    }

    /**
     * 截取当前界面保存到BaseApplication.screenShotPath（PNG），完成后通知"finish_screen_shot"
     */
    public static void screenshot(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Skips when the view has not been laid out yet (zero size) or no target path is set; in
        // that case no notification is sent.
        if (decorView.getWidth() <= 0 || decorView.getHeight() <= 0 || TextUtils.isEmpty(BaseApplication.screenShotPath)) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decorView.draw(canvas);
        File file = new File(BaseApplication.screenShotPath);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // This return still runs the finally block, which closes the stream and recycles the
            // bitmap, but it skips the notification, so "finish_screen_shot" signals only a
            // successful write.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The bitmap is recycled on both paths, after compress has finished with it.
            bitmap.recycle();
        }
        ObservableManager.getInstance().notify("finish_screen_shot");
    }

    /**
     * 将文字[start, end)部分设为指定颜色
     */
    public static SpannableStringBuilder setTextViewContextColor(String text, int start, int end, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncoloured. start and end must
        // lie within 0..text.length() with start <= end; e.g. ("Total 45", 6, 8, color) colours
        // "45".
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 关闭软键盘
     */
    public static void closeKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's window token still identifies the window to
            // hide the keyboard from.
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Glide圆角变换
     */
    private static class RoundTransform extends BitmapTransformation {

        private final float radius;

        RoundTransform(Context context, int radiusDp) {
            super(context);
            // Converts dp to pixels once, e.g. 8 dp at density 3.0 gives 24 px.
            this.radius = context.getResources().getDisplayMetrics().density * radiusDp;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            if (toTransform == null) {
                return null;
            }
            // The output keeps the source size and ignores outWidth and outHeight; a pooled bitmap
            // is reused when Glide has one of that size.
            Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The shader paints the source bitmap inside the rounded rectangle, so pixels outside
            // the corners are not drawn.
            paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, toTransform.getWidth(), toTransform.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide uses this id as part of the cache key, so including the rounded radius keeps
            // results with different radii apart.
            return getClass().getName() + Math.round(radius);
        }
    }
}
