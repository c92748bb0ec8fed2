package kr.co.galnozo.data.dto;

/**
 * One row of the CATEGORY table.
 */
public class CategoryDTO extends BaseDTO {
    private boolean removable;

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }
}
