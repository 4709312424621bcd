/*
 * Holds a download's total and received byte counts and turns them into a whole-number percentage.
 */
package com.meldalin.app.rxdownload;

/**
 * Description:下载进度状态
 */
public class DownloadStatus {

    private long totalSize;

    private long downloadSize;

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    /**
     * 下载百分比文本，如"45%"；总大小未知时为"0%"
     */
    public String getPercent() {
        if (totalSize <= 0) {
            return "0%";
        }
        // Multiplying before dividing keeps integer precision, and the result truncates: 4567 of
        // 10000 bytes gives 456700 / 10000 = 45, so "45%". An unknown or zero total, such as -1,
        // takes the branch above.
        return (int) (downloadSize * 100 / totalSize) + "%";
    }
}
