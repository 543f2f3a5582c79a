/*
 * Holds the two query counts of a credit record, by organisations and by the person, and exposes
 * them as labelled rows. The constructor seeds the detail list with two entries whose titles come
 * from string resources. getRecordDataList rebuilds its rows from the current counts on every
 * call.
 */
package com.ralbemex.data;

import android.content.Context;
import android.content.res.Resources;

import com.gongju.dkjsq.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询信息
 */

public class QueryRecord implements Serializable {
    private int organizationNum;
    private int personalNum;
    private List<RecordDetail> recordDetailList;
    /**
     * Replaced by each getRecordDataList call, so any list given to setRecordDataList only lasts
     * until that getter runs.
     */
    private List<CommonRecordData> recordDataList;

    /**
     * Only the titles are set on the two details, detail_query_1 first; both counts stay zero
     * until set.
     */
    public QueryRecord(Context context) {
        Resources resources = context.getResources();
        recordDetailList = new ArrayList<>();
        RecordDetail detail = new RecordDetail();
        detail.setDetailTitle(resources.getString(R.string.detail_query_1));
        RecordDetail detail2 = new RecordDetail();
        detail2.setDetailTitle(resources.getString(R.string.detail_query_2));
        recordDetailList.add(detail);
        recordDetailList.add(detail2);
    }

    public int getOrganizationNum() {
        return organizationNum;
    }

    public void setOrganizationNum(int organizationNum) {
        this.organizationNum = organizationNum;
    }

    public int getPersonalNum() {
        return personalNum;
    }

    public void setPersonalNum(int personalNum) {
        this.personalNum = personalNum;
    }

    public List<RecordDetail> getRecordDetailList() {
        return recordDetailList;
    }

    public void setRecordDetailList(List<RecordDetail> recordDetailList) {
        this.recordDetailList = recordDetailList;
    }

    public List<CommonRecordData> getRecordDataList() {
        // Always two rows, organisation count first and personal count second, both with the flag
        // false, so neither row is marked the way the loan overdue rows are.
        recordDataList = new ArrayList<>();
        recordDataList.add(new CommonRecordData("机构查询",organizationNum,false));
        recordDataList.add(new CommonRecordData("个人查询",personalNum,false));
        return recordDataList;
    }

    public void setRecordDataList(List<CommonRecordData> recordDataList) {
        this.recordDataList = recordDataList;
    }



}
