/*
 * Plain holder for share text, link and image source; isEmpty reports whether there is any text,
 * link or image URL to share.
 */
package com.meldalin.app.mvp.bean;

import android.text.TextUtils;

/**
 * 分享内容。localImageFile为true时分享BaseApplication.screenShotPath处的本地截图，否则分享imgUrl
 */
public class ShareInfoModel {

    private String title;
    private String content;
    private String url;
    private String imgUrl;
    /**
     * Defaults to false, so the remote imgUrl is used unless a caller opts in.
     */
    private boolean localImageFile;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isLocalImageFile() {
        return localImageFile;
    }

    public void setLocalImageFile(boolean localImageFile) {
        this.localImageFile = localImageFile;
    }

    /**
     * 标题、内容、链接和图片都为空时没有可分享的内容
     */
    public boolean isEmpty() {
        // localImageFile is not checked, so a model with only the local screenshot flag set still
        // counts as empty.
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && TextUtils.isEmpty(url) && TextUtils.isEmpty(imgUrl);
    }
}
