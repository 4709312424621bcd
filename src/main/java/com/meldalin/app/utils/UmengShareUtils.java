/*
 * Opens a social share board and, when the user taps a target, sends either a text-and-link card
 * or an image through the Umeng share library, then reports the outcome with toasts. A call to
 * share or sharePic(model) first copies the title, text, link and image address from the model
 * into instance fields. The board's click callback reads those fields later, so the latest call's
 * values are the ones sent. Some targets are first checked with isAppAvailable, and every send
 * reports success, failure or cancellation through one shared listener. The constructor also
 * replaces the library's global progress dialog.
 */
package com.meldalin.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.meldalin.app.BaseApplication;
import com.meldalin.app.mvp.bean.ShareInfoModel;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.util.List;

/**
 * Description:友盟的分享接口工具类
 */
public class UmengShareUtils {
    private static final String DEFAULT_URL = "http://www.baidu.com";
    /**
     * These defaults hold only until the first share or sharePic(model) call overwrites them;
     * sharePic() reads whichever title is current.
     */
    private String content = "\u6b22\u8fce\u4f7f\u7528\u9a91\u9047\u5b63\u5355\u8f66";
    private String imgUrl = "http://www.baidu.com";
    private String url = "";
    private String title = "\u9a91\u9047\u5b63\u5355\u8f66";
    /**
     * Hosts the board, builds every ShareAction and shows every toast.
     */
    private Activity mActivity;
    /**
     * Set by sharePic(model) before its board opens, and read in that board's callbacks.
     */
    private UMImage image;


    public UmengShareUtils(Activity mActivity) {
        this.mActivity = mActivity;
        // Config.dialog is a static field, so this replaces the loading dialog for every share in
        // the process and ties it to this activity; the last instance constructed wins. The dialog
        // is indeterminate and cannot be dismissed by the user.
        Config.dialog = new MaterialDialog.Builder(mActivity)
                .content("\u52a0\u8f7d\u4e2d...")
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .progressIndeterminateStyle(false)
                .build();       //自定义dialog,联网交互
    }

    public void share(ShareInfoModel shareInfoModel) {
        // A null or empty model shows a message and opens no board, and the fields keep their
        // previous values.
        if (shareInfoModel == null || shareInfoModel.isEmpty()) {
            ToastUtils.show(mActivity, "\u5206\u4eab\u4fe1\u606f\u4e3a\u7a7a\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
            return;
        }
        // The values are stored in fields rather than captured, so the click handler sends
        // whatever the fields hold at tap time.
        this.title = shareInfoModel.getTitle();
        this.content = shareInfoModel.getContent();
        this.url = shareInfoModel.getUrl();
        this.imgUrl = shareInfoModel.getImgUrl();
        // Five targets are listed. Each branch builds a fresh ShareAction with the stored title,
        // text, an image loaded from imgUrl and the stored link.
        new ShareAction(mActivity).setDisplayList(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // QQ and Sina are sent without an install check, while QZONE and both
                        // WeChat targets need their client installed first.
                        if (share_media == SHARE_MEDIA.QQ) {
                            try {
                                // Exceptions thrown while building or starting the share are
                                // toasted with their message; results reported later go to
                                // umShareListener.
                                new ShareAction(mActivity)
                                        .withTitle(title)
                                        .withText(content)             //QQ分享content其实是summary
                                        .withText(content + "")             //QQ分享content其实是summary
                                        .withMedia(new UMImage(mActivity, imgUrl))
                                        .withTargetUrl(url)
                                        .setPlatform(share_media)
                                        .setCallback(umShareListener)
                                        .share();
                            } catch (Exception e) {
                                Toast.makeText(mActivity, "\u5206\u4eab\u5931\u8d25\uff1a" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else if (share_media == SHARE_MEDIA.QZONE) {
                            // Sharing to QZONE is gated on the QQ client package.
                            boolean isInstallQQ = isAppAvailable(mActivity, "com.tencent.mobileqq");
                            if (!isInstallQQ) {
                                Toast.makeText(mActivity, "\u8bf7\u5148\u5b89\u88c5QQ\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    new ShareAction(mActivity)
                                            .withTitle(title)
                                            .withText(content)             //QQ分享content其实是summary
                                            .withText(content + "")             //QQ分享content其实是summary
                                            .withMedia(new UMImage(mActivity, imgUrl))
                                            .withTargetUrl(url)
                                            .setPlatform(share_media)
                                            .setCallback(umShareListener)
                                            .share();
                                } catch (Exception e) {
                                    Toast.makeText(mActivity, "\u5206\u4eab\u5931\u8d25\uff1a" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (share_media == SHARE_MEDIA.WEIXIN) {
                            // Both WeChat targets check the same WeChat package.
                            boolean isInstallWechat = isAppAvailable(mActivity, "com.tencent.mm");
                            if (!isInstallWechat) {
                                Toast.makeText(mActivity, "\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    new ShareAction(mActivity)
                                            .withTitle(title)
                                            .withText(content)
                                            .withText(content + "")
                                            .withMedia(new UMImage(mActivity, imgUrl))
                                            .withTargetUrl(url)
                                            .setPlatform(share_media)
                                            .setCallback(umShareListener)
                                            .share();
                                } catch (Exception e) {
                                    Toast.makeText(mActivity, "\u5206\u4eab\u5931\u8d25\uff1a" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                            boolean isInstallWechat = isAppAvailable(mActivity, "com.tencent.mm");
                            if (!isInstallWechat) {
                                Toast.makeText(mActivity, "\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    new ShareAction(mActivity)
                                            .withTitle(title)
                                            .withText(content)
                                            .withText(content + "")
                                            .withMedia(new UMImage(mActivity, imgUrl))
                                            .withTargetUrl(url)
                                            .setPlatform(share_media)
                                            .setCallback(umShareListener)
                                            .share();
                                } catch (Exception e) {
                                    Toast.makeText(mActivity, "\u5206\u4eab\u5931\u8d25\uff1a" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (share_media == SHARE_MEDIA.SINA) {
                            try {
                                new ShareAction(mActivity)
                                        .withTitle(title)
                                        .withText(content)
                                        .withText(content + "")
                                        .withMedia(new UMImage(mActivity, imgUrl))
                                        .withTargetUrl(url)
                                        .setPlatform(share_media)
                                        .setCallback(umShareListener)
                                        .share();
                            } catch (Exception e) {
                                Toast.makeText(mActivity, "\u5206\u4eab\u5931\u8d25\uff1a" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).open();
    }

    public void sharePic(ShareInfoModel shareInfoModel) {
        // Same guard as in share: the fields and image stay untouched when it fails.
        if (shareInfoModel == null || shareInfoModel.isEmpty()) {
            ToastUtils.show(mActivity, "\u5206\u4eab\u4fe1\u606f\u4e3a\u7a7a\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
            return;
        }
        this.title = shareInfoModel.getTitle();
        this.content = shareInfoModel.getContent();
        this.url = shareInfoModel.getUrl();
        this.imgUrl = shareInfoModel.getImgUrl();
        // A local-file model shares the screenshot at BaseApplication.screenShotPath and ignores
        // imgUrl; otherwise the image loads from imgUrl.
        if (shareInfoModel.isLocalImageFile())
            image = new UMImage(mActivity, new File(BaseApplication.screenShotPath));
        else
            image = new UMImage(mActivity, imgUrl);
        // The board offers three targets, and the QQ and WeChat branches send only the image,
        // without the stored title, text or link.
        new ShareAction(mActivity).setDisplayList(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        if (share_media == SHARE_MEDIA.QQ) {
                            try {
                                // QQ receives the image with no install check, unlike the WeChat
                                // branches.
                                new ShareAction(mActivity)
                                        .withMedia(image)
                                        .setPlatform(share_media)
                                        .setCallback(umShareListener)
                                        .share();
                            } catch (Exception e) {
                                Toast.makeText(mActivity, "\u5206\u4eab\u5931\u8d25\uff1a" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else if (share_media == SHARE_MEDIA.QZONE) {
                            boolean isInstallQQ = isAppAvailable(mActivity, "com.tencent.mobileqq");
                            if (!isInstallQQ) {
                                Toast.makeText(mActivity, "\u8bf7\u5148\u5b89\u88c5QQ\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    new ShareAction(mActivity)
                                            .setPlatform(SHARE_MEDIA.QZONE)
                                            .setCallback(umShareListener)
                                            .withText("test")
                                            .withTitle(title)
                                            .withMedia(image)
                                            .share();
                                } catch (Exception e) {
                                    Toast.makeText(mActivity, "\u5206\u4eab\u5931\u8d25\uff1a" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (share_media == SHARE_MEDIA.WEIXIN) {
                            boolean isInstallWechat = isAppAvailable(mActivity, "com.tencent.mm");
                            if (!isInstallWechat) {
                                Toast.makeText(mActivity, "\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    // The install check runs first, so a missing client shows a
                                    // prompt instead of a failed share.
                                    new ShareAction(mActivity)
                                            .withMedia(image)
                                            .setPlatform(share_media)
                                            .setCallback(umShareListener)
                                            .share();
                                } catch (Exception e) {
                                    Toast.makeText(mActivity, "\u5206\u4eab\u5931\u8d25\uff1a" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                            boolean isInstallWechat = isAppAvailable(mActivity, "com.tencent.mm");
                            if (!isInstallWechat) {
                                Toast.makeText(mActivity, "\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    new ShareAction(mActivity)
                                            .withMedia(image)
                                            .setPlatform(share_media)
                                            .setCallback(umShareListener)
                                            .share();
                                } catch (Exception e) {
                                    Toast.makeText(mActivity, "\u5206\u4eab\u5931\u8d25\uff1a" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (share_media == SHARE_MEDIA.SINA) {
                            try {
                                new ShareAction(mActivity)
                                        .withMedia(image)
                                        .setPlatform(share_media)
                                        .setCallback(umShareListener)
                                        .share();
                            } catch (Exception e) {
                                Toast.makeText(mActivity, "\u5206\u4eab\u5931\u8d25\uff1a" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).open();
    }

    public void sharePic() {
        // Offers QZONE alone and sends whatever title share or sharePic(model) last stored, or the
        // default.
        new ShareAction(mActivity).setDisplayList(SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The board lists only QZONE, so the QQ check runs on every tap.
                        boolean isInstallQQ = isAppAvailable(mActivity, "com.tencent.mobileqq");
                        if (!isInstallQQ) {
                            Toast.makeText(mActivity, "\u8bf7\u5148\u5b89\u88c5QQ\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                new ShareAction(mActivity)
                                        .setPlatform(SHARE_MEDIA.QZONE)
                                        .setCallback(umShareListener)
                                        .withTitle(title)
                                        .withMedia(new UMImage(mActivity, "http://img3.cache.netease.com/photo/0005/2013-03-07/8PBKS8G400BV0005.jpg"))
                                        .share();
                            } catch (Exception e) {
                                Toast.makeText(mActivity, "\u5206\u4eab\u5931\u8d25\uff1a" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).open();
    }


    /**
     * 分享到各社交平台后的回调
     */
    private UMShareListener umShareListener = new UMShareListener() {
        /**
         * 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The platform goes to the library's debug log before the toast.
            Log.d("plat", "platform" + platform);
            // Compares by enum name: WEIXIN_FAVORITE gets its own message and every other platform
            // gets the generic success one.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity, "\u6536\u85cf\u6210\u529f", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, "\u5206\u4eab\u6210\u529f", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The failure toast shows even when t is null; only the log line needs t.
            Toast.makeText(mActivity, "\u5206\u4eab\u5931\u8d25", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        /**
         * 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Every cancelled share gets the same toast, whatever the platform.
            Toast.makeText(mActivity, "\u5206\u4eab\u53d6\u6d88", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 检查某应用是否已安装
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAppAvailable(Context context, String packageName) {
        // Static, so callers can check for a client without an instance.
        PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Flag 0 asks only for basic package info, and the scan below walks every installed
        // package in turn.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                // Exact, case-sensitive match; the first hit returns true.
                if (pn.equals(packageName)) {
                    return true;
                }
            }
        }
        // A null list and a list with no match both give false.
        return false;
    }
}
