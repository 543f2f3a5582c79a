/*
 * Bundles one loan's inputs so one screen can hand them to another as a Parcelable; the five
 * values travel in the fixed order sdValue, sdLilv, gjjValue, stage, prePay.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One loan to calculate: the commercial part (SDVlaue at the per-period rate SDLilv), the housing-fund
 * part (GJJValue), the number of periods and the down payment, all amounts in yuan.
 */
public class HouseLoanData implements Parcelable {
    private double sdValue;
    private double sdLilv;
    private double gjjValue;
    private int stage;
    private double prePay;

    /**
     * The empty constructor leaves every value at 0 until the setters fill it.
     */
    public HouseLoanData() {
    }

    /**
     * Must read in the same order writeToParcel writes. If one side were reordered, values would
     * land in the wrong fields; e.g. gjjValue would be read into sdLilv if the writer wrote it
     * second.
     */
    protected HouseLoanData(Parcel in) {
        sdValue = in.readDouble();
        sdLilv = in.readDouble();
        gjjValue = in.readDouble();
        stage = in.readInt();
        prePay = in.readDouble();
    }

    public double getSDVlaue() { return sdValue; }
    public void setSDVlaue(double sdValue) { this.sdValue = sdValue; }
    public double getSDLilv() { return sdLilv; }
    public void setSDLilv(double sdLilv) { this.sdLilv = sdLilv; }
    public double getGJJValue() { return gjjValue; }
    public int getStage() { return stage; }
    public void setStage(int stage) { this.stage = stage; }
    public double getPrePay() { return prePay; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(sdValue);
        dest.writeDouble(sdLilv);
        dest.writeDouble(gjjValue);
        dest.writeInt(stage);
        dest.writeDouble(prePay);
    }

    public static final Creator<HouseLoanData> CREATOR = new Creator<HouseLoanData>() {
        @Override
        public HouseLoanData createFromParcel(Parcel in) {
            return new HouseLoanData(in);
        }

        @Override
        public HouseLoanData[] newArray(int size) {
            return new HouseLoanData[size];
        }
    };
}
