/*
 * Holds one day's per-minute pedometer bytes together with a user id, a happen date and a source
 * type (0 for phone, 1 for pedometer). It implements Parcelable so it can travel through Android
 * Parcels. writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them
 * back in that same order.
 */
package com.yf.gattlib.db.daliy.modes;

import android.os.Parcel;
import android.os.Parcelable;

public class PedometerDataModel implements Parcelable {
    /**
     * 计步器类型
     */
    public final static int PEDOMETER_TYPE = 1;
    /**
     * 手机类型
     */
    public final static int PHONE_TYPE = 0;

    // 详细总数据(两个字节*1440(24小时每分钟数据))
    public final static int DATA_LENGTH_IN_BYTES = 2880;

    private String mid;// 心率服务UUID:ee695000-bf14-4ba6-abf5-31fe937a23fd
    private String happenDate;// yyyyMMdd_HHmmss
    private int dataType;// 0手机类型或1计步器类型
    private byte[] pedometerData;// 每分钟数据

    public String getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(String happenDate) {
        this.happenDate = happenDate;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * Returns the stored array itself and not a copy, so changes a caller makes to it also change
     * this model.
     */
    public byte[] getPedometerData() {
        return pedometerData;
    }

    /**
     * Keeps a reference to the caller's array; nothing checks its length against
     * DATA_LENGTH_IN_BYTES.
     */
    public void setPedometerData(byte[] pedometerData) {
        this.pedometerData = pedometerData;
    }

    public PedometerDataModel() {
    }

    /**
     * The reads must follow writeToParcel's order of string, string, int, byte array; if one field
     * is added or moved in only one of the two methods, every field after it is read wrongly.
     */
    public PedometerDataModel(Parcel parcel) {
        mid = parcel.readString();
        happenDate = parcel.readString();
        dataType = parcel.readInt();
        // Normally DATA_LENGTH_IN_BYTES (2 bytes x 1440 minutes = 2880).
        // Parcel.createByteArray reads back whatever was written, including null or other sizes.
        pedometerData = parcel.createByteArray();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order means changing the Parcel constructor to match.
        dest.writeString(mid);
        dest.writeString(happenDate);
        dest.writeInt(dataType);

        // pedometerData is normally DATA_LENGTH_IN_BYTES long; the reading constructor accepts
        // any length or null.
        dest.writeByteArray(pedometerData);
    }

    /**
     * Android's parceling code looks up this public static CREATOR field by name to rebuild the
     * model, and each createFromParcel goes through the Parcel constructor.
     */
    public static final Parcelable.Creator<PedometerDataModel> CREATOR = new Parcelable.Creator<PedometerDataModel>() {

        @Override
        public PedometerDataModel createFromParcel(Parcel parcel) {
            return new PedometerDataModel(parcel);
        }

        @Override
        public PedometerDataModel[] newArray(int size) {
            return new PedometerDataModel[size];
        }
    };
}
