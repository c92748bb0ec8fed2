/*
 * Callback base class with empty onClick overloads that callers override as needed. It can also
 * carry a resource id, read back through getResId, which is -1 by default.
 */
package kr.co.galnozo.common.dialog;

/**
 * 다이얼로그 버튼 클릭 리스너
 */
public class OnDialogBtnClickListener<T> {
    private int mResId = -1;

    public OnDialogBtnClickListener() {
    }
    public OnDialogBtnClickListener(int resId) {
        mResId = resId;
    }

    public int getResId() {
        return mResId;
    }

    public void onClick() {}
    public void onClick(T data) {}
}
