/*
 * A Serializable holder for one detail title, null until setDetailTitle is called.
 */
package com.ralbemex.data;

import java.io.Serializable;

public class RecordDetail implements Serializable {
    private String detailTitle;

    public String getDetailTitle() {
        return detailTitle;
    }

    public void setDetailTitle(String detailTitle) {
        this.detailTitle = detailTitle;
    }
}
