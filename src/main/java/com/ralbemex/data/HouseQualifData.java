/*
 * Mirrors one city's entry in the qualification data: its policy texts and a flat list of path
 * steps. The steps are not nested; each names in choosepath the answer that reaches it, so a path
 * is followed by finding the step whose choosepath equals the city, then the chosen prefix-index.
 * Only ChoosePathDataBean is Parcelable, so single steps, not whole cities, can be passed between
 * screens.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One city of the house-qualification data (houseabilitydata.json, mapped by Gson) and its question
 * paths. check is only the list's selection.
 */
public class HouseQualifData {
    private String city;
    private String newpolicyurl;
    private String nativepolicy;
    private String notnativepolicy;
    /**
     * Has a getter but no setter; Gson fills it through the field by reflection, and it is null
     * when the city has no such key.
     */
    private List<ChoosePathDataBean> choosePathData;
    private boolean check;

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getNewpolicyurl() { return newpolicyurl; }
    public void setNewpolicyurl(String newpolicyurl) { this.newpolicyurl = newpolicyurl; }
    public String getNativepolicy() { return nativepolicy; }
    public void setNativepolicy(String nativepolicy) { this.nativepolicy = nativepolicy; }
    public String getNotnativepolicy() { return notnativepolicy; }
    public void setNotnativepolicy(String notnativepolicy) { this.notnativepolicy = notnativepolicy; }
    public List<ChoosePathDataBean> getChoosePathData() { return choosePathData; }
    public boolean isCheck() { return check; }
    public void setCheck(boolean check) { this.check = check; }

    /**
     * One step of a path. choosepath is the city for the first question, then the answer that leads
     * here ("prefix-index"). A step that is not over asks nextIitle
     * ("prefix-question#A-choice|B-choice"); a step that is over gives its conclusion, with Note and
     * housesNumber (how many homes may still be bought).
     */
    public static class ChoosePathDataBean implements Parcelable {
        private String choosepath;
        /**
         * Gson maps by field name, so the JSON key is isOver even though the accessors are
         * isIsOver and setIsOver.
         */
        private boolean isOver;
        /**
         * The field name must match the JSON key exactly; renaming it leaves it null after Gson
         * mapping.
         */
        private String nextIitle;
        private String conclusion;
        /**
         * Capitalised like its key; renaming it likewise breaks the Gson mapping.
         */
        private String Note;
        /**
         * Stays 0 when the key is absent from the JSON.
         */
        private int housesNumber;
        private String temp;

        public ChoosePathDataBean() {
        }

        /**
         * Reads fields in the order writeToParcel writes them. isOver travels as one byte, 1 for
         * true and 0 for false, and any non-zero byte reads back as true.
         */
        protected ChoosePathDataBean(Parcel in) {
            choosepath = in.readString();
            isOver = in.readByte() != 0;
            nextIitle = in.readString();
            conclusion = in.readString();
            Note = in.readString();
            housesNumber = in.readInt();
            temp = in.readString();
        }

        public String getChoosepath() { return choosepath; }
        public void setChoosepath(String choosepath) { this.choosepath = choosepath; }
        public boolean isIsOver() { return isOver; }
        public void setIsOver(boolean isOver) { this.isOver = isOver; }
        public String getNextIitle() { return nextIitle; }
        public void setNextIitle(String nextIitle) { this.nextIitle = nextIitle; }
        public String getConclusion() { return conclusion; }
        public void setConclusion(String conclusion) { this.conclusion = conclusion; }
        public String getNote() { return Note; }
        public void setNote(String note) { Note = note; }
        public int getHousesNumber() { return housesNumber; }
        public void setHousesNumber(int housesNumber) { this.housesNumber = housesNumber; }
        public String getTemp() { return temp; }
        public void setTemp(String temp) { this.temp = temp; }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(choosepath);
            dest.writeByte((byte) (isOver ? 1 : 0));
            dest.writeString(nextIitle);
            dest.writeString(conclusion);
            dest.writeString(Note);
            dest.writeInt(housesNumber);
            dest.writeString(temp);
        }

        public static final Creator<ChoosePathDataBean> CREATOR = new Creator<ChoosePathDataBean>() {
            @Override
            public ChoosePathDataBean createFromParcel(Parcel in) {
                return new ChoosePathDataBean(in);
            }

            @Override
            public ChoosePathDataBean[] newArray(int size) {
                return new ChoosePathDataBean[size];
            }
        };

        /**
         * String concatenation prints a null field as null instead of throwing, so a partly filled
         * step can still be logged.
         */
        @Override
        public String toString() {
            return "ChoosePathDataBean{choosepath=" + choosepath + ", isOver=" + isOver + ", nextIitle=" + nextIitle
                    + ", conclusion=" + conclusion + ", Note=" + Note + ", housesNumber=" + housesNumber
                    + ", temp=" + temp + "}";
        }
    }
}
