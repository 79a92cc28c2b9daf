package com.yf.gattlib.db.daliy.modes;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A watch face: its download URLs, number, class and the local path of its file.
 */
public class DialModel {
    private String localPath;
    private String watchfaceBinURL;
    private String watchfaceImageURL;
    private String watchfaceUploadFileURL;
    private String watchNo;
    private String watchClass;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getWatchfaceBinURL() {
        return watchfaceBinURL;
    }

    public void setWatchfaceBinURL(String watchfaceBinURL) {
        this.watchfaceBinURL = watchfaceBinURL;
    }

    public String getWatchfaceImageURL() {
        return watchfaceImageURL;
    }

    public void setWatchfaceImageURL(String watchfaceImageURL) {
        this.watchfaceImageURL = watchfaceImageURL;
    }

    public String getWatchfaceUploadFileURL() {
        return watchfaceUploadFileURL;
    }

    public void setWatchfaceUploadFileURL(String watchfaceUploadFileURL) {
        this.watchfaceUploadFileURL = watchfaceUploadFileURL;
    }

    public String getWatchNo() {
        return watchNo;
    }

    public void setWatchNo(String watchNo) {
        this.watchNo = watchNo;
    }

    public String getWatchClass() {
        return watchClass;
    }

    public void setWatchClass(String watchClass) {
        this.watchClass = watchClass;
    }

    /**
     * Opens the watch face file at the path.
     */
    public InputStream getDialStream(String path) throws IOException {
        return new FileInputStream(path);
    }
}
