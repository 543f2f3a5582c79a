/*
 * Describes one sub-category with both of its logo ids; selected starts false and is the only
 * field that changes after construction.
 */
package com.ralbemex.data;

/**
 * A decoration sub-category with its logo for the selected and the unselected state.
 */
public class DecorationSubCategoryData {
    private int categoryId;
    private int subCategoryId;
    private boolean selected;
    private int selectedLogoId;
    private int unselectedLogoId;

    public DecorationSubCategoryData(int categoryId, int subCategoryId, int selectedLogoId, int unselectedLogoId) {
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
        this.selectedLogoId = selectedLogoId;
        this.unselectedLogoId = unselectedLogoId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Takes the state as an argument instead of reading selected, so a caller can fetch either
     * logo, e.g. getLogoId(isSelected()) for the current one.
     */
    public int getLogoId(boolean selected) {
        return selected ? selectedLogoId : unselectedLogoId;
    }
}
