/*
 * Holds one stored audio entry: the id and name from BaseDTO plus the owning category, the file
 * path, its place in the list and its creation time kept as a string.
 */
package kr.co.galnozo.data.dto;

/**
 * One row of the AUDIO table: an audio file stored in a category.
 */
public class AudioDTO extends BaseDTO {
    /**
     * Id of the CATEGORY row this entry belongs to.
     */
    private int categoryId;
    private String path;
    /**
     * Place within its category; lists are read back in this order.
     */
    private int orderSeq;
    private String created_at;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getOrderSeq() {
        return orderSeq;
    }

    public void setOrderSeq(int orderSeq) {
        this.orderSeq = orderSeq;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
