/*
 * Holds one option's number and text and parcels them, so questions can be passed between screens
 * along with their options.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a question; num is 1-based and is what gets submitted as the answer.
 */
public class AuthenticationOptionsData implements Parcelable {
    private int num;
    private String option;

    public AuthenticationOptionsData() {
    }

    /**
     * Reads num then option, the order writeToParcel writes them; a Parcel is read by position, so
     * both sides must change together.
     */
    protected AuthenticationOptionsData(Parcel in) {
        num = in.readInt();
        option = in.readString();
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(num);
        dest.writeString(option);
    }

    /**
     * Android finds this field by name to rebuild the type; AuthenticationQuestionData passes it
     * to readTypedList for its options.
     */
    public static final Creator<AuthenticationOptionsData> CREATOR = new Creator<AuthenticationOptionsData>() {
        @Override
        public AuthenticationOptionsData createFromParcel(Parcel in) {
            return new AuthenticationOptionsData(in);
        }

        @Override
        public AuthenticationOptionsData[] newArray(int size) {
            return new AuthenticationOptionsData[size];
        }
    };
}
