/*
 * Groups loan and query records into one Serializable value; Java serialization of it succeeds
 * only if LoanRecord and QueryRecord are Serializable too, since both are fields.
 */
package com.ralbemex.data;

import java.io.Serializable;

/**
 * 征信报告：贷款信息和查询信息
 */
public class CreditInfoAccountData implements Serializable {
    private LoanRecord loanRecord;
    private QueryRecord queryRecord;

    public LoanRecord getLoanRecord() {
        return loanRecord;
    }

    public void setLoanRecord(LoanRecord loanRecord) {
        this.loanRecord = loanRecord;
    }

    public QueryRecord getQueryRecord() {
        return queryRecord;
    }

    public void setQueryRecord(QueryRecord queryRecord) {
        this.queryRecord = queryRecord;
    }
}
