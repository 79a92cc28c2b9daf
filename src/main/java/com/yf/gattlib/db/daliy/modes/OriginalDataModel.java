package com.yf.gattlib.db.daliy.modes;

/**
 * A record of original device data, as stored by OriginalDataBaseUtil.
 */
public class OriginalDataModel {
    private int id;
    private String content;
    private int initDataType;
    private String happenDate;
    private int isSubmit;
    private String mid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getInitDataType() {
        return initDataType;
    }

    public void setInitDataType(int initDataType) {
        this.initDataType = initDataType;
    }

    public String getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(String happenDate) {
        this.happenDate = happenDate;
    }

    public void setIsSubmit(int isSubmit) {
        this.isSubmit = isSubmit;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
