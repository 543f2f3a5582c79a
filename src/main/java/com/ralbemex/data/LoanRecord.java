/*
 * Holds the loan counts of a credit record and turns them into labelled rows for display. The
 * constructor reads two detail titles from string resources and seeds the detail list with them.
 * The five counts start at zero until their setters are called. Each call to getRecordDataList
 * rebuilds the row list from the current counts, so rows always reflect the latest setter values.
 */
package com.ralbemex.data;

import android.content.Context;
import android.content.res.Resources;

import com.gongju.dkjsq.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 贷款信息
 */

public class LoanRecord implements Serializable {
    private int accountNum;
    private int closeNum;
    private int  assuranceNum;
    private int overdueNum;
    private int seriousOverdueNum;

    /**
     * Built by the constructor with exactly two entries, in the order detail_loan_1 then
     * detail_loan_2, unless the setter replaces it.
     */
    private List<RecordDetail> recordDetailList;
    /**
     * Overwritten on every getRecordDataList call, so a list passed to setRecordDataList is
     * discarded the next time the getter runs.
     */
    private List<CommonRecordData> recordDataList;

    /**
     * The Context is used only to resolve the two titles; each RecordDetail gets just its title,
     * and nothing else is set on it here.
     */
    public LoanRecord(Context context) {
        Resources resources = context.getResources();
        recordDetailList = new ArrayList<>();
        RecordDetail detail = new RecordDetail();
        detail.setDetailTitle(resources.getString(R.string.detail_loan_1));
        RecordDetail detail2 = new RecordDetail();
        detail2.setDetailTitle(resources.getString(R.string.detail_loan_2));
        recordDetailList.add(detail);
        recordDetailList.add(detail2);
    }

    public int getAccountNum() {
        return accountNum;
    }
    public void setAccountNum(int accountNum) {
        this.accountNum = accountNum;
    }

    public int getCloseNum() {
        return closeNum;
    }
    public void setCloseNum(int closeNum) {
        this.closeNum = closeNum;
    }

    public int getAssuranceNum() {
        return assuranceNum;
    }
    public void setAssuranceNum(int assuranceNum) {
        this.assuranceNum = assuranceNum;
    }

    public int getOverdueNum() {
        return overdueNum;
    }

    public void setOverdueNum(int overdueNum) {
        this.overdueNum = overdueNum;
    }

    public int getSeriousOverdueNum() {
        return seriousOverdueNum;
    }

    public void setSeriousOverdueNum(int seriousOverdueNum) {
        this.seriousOverdueNum = seriousOverdueNum;
    }

    public List<RecordDetail> getRecordDetailList() {
        return recordDetailList;
    }

    public void setRecordDetailList(List<RecordDetail> recordDetailList) {
        this.recordDetailList = recordDetailList;
    }

    public List<CommonRecordData> getRecordDataList() {
        // A new list is built on each call in a fixed order of five rows; the third argument is
        // true only for the two overdue rows, so with overdueNum 2 the fourth row carries 2 and
        // true.
        recordDataList = new ArrayList<>();
        recordDataList.add(new CommonRecordData("账户数",accountNum,false));
        recordDataList.add(new CommonRecordData("未销户",closeNum,false));
        recordDataList.add(new CommonRecordData("担保数",assuranceNum,false));
        recordDataList.add(new CommonRecordData("逾期数",overdueNum,true));
        recordDataList.add(new CommonRecordData("严重逾期",seriousOverdueNum,true));
        return recordDataList;
    }

    public void setRecordDataList(List<CommonRecordData> recordDataList) {
        this.recordDataList = recordDataList;
    }



}
