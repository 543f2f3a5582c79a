/*
 * A mutable holder whose four fields start null. pic is an image address for ArticleListAdapter
 * but a decimal drawable id for HouseQuickAdapter, and target is read as a URL, a type id or a
 * tool id by the adapter that opens it.
 */
package com.ralbemex.data;

/**
 * One entry of a list or grid: title, subtitle, picture (url or drawable id) and the target it opens.
 */
public class QuickItemData {
    private String title;
    private String subTitle;
    private String pic;
    private String target;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
