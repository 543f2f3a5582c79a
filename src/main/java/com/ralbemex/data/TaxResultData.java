/*
 * Carries one calculation's amounts and their explanation texts to the result screen as a
 * Parcelable. type tells which fields are meaningful; the rest keep their defaults, 0.0 or null,
 * unless set. Nothing here derives sum from the amounts; whoever fills the object sets it.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The taxes and fees of one house purchase as TaxResultActivity shows them. Type 0 is an ordinary
 * house (增值税, 个人所得税, 工本费), type 1 an economy house (个人所得税, 综合地价款, 工本费), type 2 a new
 * house (房屋维修基金, 交易手续费, 产权登记费); 契税 and the sum belong to every type.
 */
public class TaxResultData implements Parcelable {
    /**
     * Stored as given; nothing here checks it against the three listed types.
     */
    private int type;
    /**
     * Amounts are plain doubles, kept unrounded here.
     */
    private double qiShui, zengZhiShui, geRenShui, zongHeDi, fangWuWeiXiu, jiaoYiFei, chanQuanFei, sum;
    /**
     * Explanation texts that go with the amounts; chanQuanFei and sum have none.
     */
    private String qiShuiDetail, zengZhiShuiDetail, geRenShuiDetail, zongHeDiDetail, fangWuWeiXiuDetail,
            jiaoYiFeiDetail;

    public TaxResultData() {
    }

    /**
     * Reads type, then the eight amounts, then the six detail strings, exactly as writeToParcel
     * writes them. Both sides must change together: if only the writer put a new double right
     * after type, qiShui would read that value, each later amount would take its predecessor's
     * value, sum would get chanQuanFei, and the strings would be misread.
     */
    protected TaxResultData(Parcel in) {
        type = in.readInt();
        qiShui = in.readDouble();
        zengZhiShui = in.readDouble();
        geRenShui = in.readDouble();
        zongHeDi = in.readDouble();
        fangWuWeiXiu = in.readDouble();
        jiaoYiFei = in.readDouble();
        chanQuanFei = in.readDouble();
        sum = in.readDouble();
        qiShuiDetail = in.readString();
        zengZhiShuiDetail = in.readString();
        geRenShuiDetail = in.readString();
        zongHeDiDetail = in.readString();
        fangWuWeiXiuDetail = in.readString();
        jiaoYiFeiDetail = in.readString();
    }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public double getQiShui() { return qiShui; }
    public void setQiShui(double qiShui) { this.qiShui = qiShui; }
    public double getZengZhiShui() { return zengZhiShui; }
    public void setZengZhiShui(double zengZhiShui) { this.zengZhiShui = zengZhiShui; }
    public double getGeRenShui() { return geRenShui; }
    public void setGeRenShui(double geRenShui) { this.geRenShui = geRenShui; }
    public double getZongHeDi() { return zongHeDi; }
    public void setZongHeDi(double zongHeDi) { this.zongHeDi = zongHeDi; }
    public double getFangWuWeiXiu() { return fangWuWeiXiu; }
    public void setFangWuWeiXiu(double fangWuWeiXiu) { this.fangWuWeiXiu = fangWuWeiXiu; }
    public double getJiaoYiFei() { return jiaoYiFei; }
    public void setJiaoYiFei(double jiaoYiFei) { this.jiaoYiFei = jiaoYiFei; }
    public double getChanQuanFei() { return chanQuanFei; }
    public void setChanQuanFei(double chanQuanFei) { this.chanQuanFei = chanQuanFei; }
    /**
     * sum is stored, not computed: changing an amount later leaves it unchanged until setSum is
     * called again.
     */
    public double getSum() { return sum; }
    public void setSum(double sum) { this.sum = sum; }

    public String getQiShuiDetail() { return qiShuiDetail; }
    public void setQiShuiDetail(String qiShuiDetail) { this.qiShuiDetail = qiShuiDetail; }
    public String getZengZhiShuiDetail() { return zengZhiShuiDetail; }
    public String getGeRenShuiDetail() { return geRenShuiDetail; }
    public String getZongHeDiDetail() { return zongHeDiDetail; }
    public String getFangWuWeiXiuDetail() { return fangWuWeiXiuDetail; }
    public String getJiaoYiFeiDetail() { return jiaoYiFeiDetail; }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeDouble(qiShui);
        dest.writeDouble(zengZhiShui);
        dest.writeDouble(geRenShui);
        dest.writeDouble(zongHeDi);
        dest.writeDouble(fangWuWeiXiu);
        dest.writeDouble(jiaoYiFei);
        dest.writeDouble(chanQuanFei);
        dest.writeDouble(sum);
        dest.writeString(qiShuiDetail);
        dest.writeString(zengZhiShuiDetail);
        dest.writeString(geRenShuiDetail);
        dest.writeString(zongHeDiDetail);
        dest.writeString(fangWuWeiXiuDetail);
        dest.writeString(jiaoYiFeiDetail);
    }

    /**
     * Android finds this field by name to rebuild the object from a Parcel, e.g. when an Intent
     * extra is read.
     */
    public static final Creator<TaxResultData> CREATOR = new Creator<TaxResultData>() {
        @Override
        public TaxResultData createFromParcel(Parcel in) {
            return new TaxResultData(in);
        }

        @Override
        public TaxResultData[] newArray(int size) {
            return new TaxResultData[size];
        }
    };
}
