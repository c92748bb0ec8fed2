/*
 * Turns a string resource id or plain text into a ConfirmDialog or SimpleDialog on the held
 * activity. Each overload fills in defaults (no cancel listener, left alignment) and passes on
 * until it reaches one of the two full methods at the end of each group. Each of those creates a
 * new dialog instance per call rather than reusing one.
 */
package kr.co.galnozo.common.dialog;

import kr.co.galnozo.base.BaseActivity;

/**
 * 다이얼로그 호출 루틴
 */
public class Dialogs {
    private BaseActivity mActivity;

    public static String TAG_DIALOG = "dialog";

    public Dialogs(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * A null cancel listener means Cancel only closes the dialog, and the back key skips
     * ConfirmDialog's own dismiss-and-notify path.
     */
    public void showConfirmDialog(int msgResId, OnDialogBtnClickListener listener) {
        showConfirmDialog(msgResId, listener, null, false);
    }

    public void showConfirmDialog(int msgResId, OnDialogBtnClickListener listener, boolean center) {
        showConfirmDialog(msgResId, listener, null, center);
    }

    public void showConfirmDialog(int msgResId, OnDialogBtnClickListener okListener, OnDialogBtnClickListener cancelListener) {
        // The resource id is turned into a string with the activity's resources here, so an
        // unknown id throws Resources.NotFoundException before any dialog is created.
        showConfirmDialog(mActivity.getResources().getString(msgResId), okListener, cancelListener, false);
    }

    public void showConfirmDialog(int msgResId, OnDialogBtnClickListener okListener, OnDialogBtnClickListener cancelListener, boolean center) {
        showConfirmDialog(mActivity.getResources().getString(msgResId), okListener, cancelListener, center);
    }


    public void showConfirmDialog(String msg, OnDialogBtnClickListener listener) {
        showConfirmDialog(msg, listener, null, false);
    }

    public void showConfirmDialog(String msg, OnDialogBtnClickListener listener, boolean center) {
        showConfirmDialog(msg, listener, null, center);
    }

    public void showConfirmDialog(String msg, OnDialogBtnClickListener okListener, OnDialogBtnClickListener cancelListener) {
        showConfirmDialog(msg, okListener, cancelListener, false);
    }

    public void showConfirmDialog(String msg, OnDialogBtnClickListener okListener, OnDialogBtnClickListener cancelListener, boolean center) {
        // Listeners are set before show. ConfirmDialog reads them only when a button or key is
        // pressed.
        ConfirmDialog dlg = new ConfirmDialog(mActivity);
        dlg.setOnOkClickListener(okListener);
        dlg.setOnCancelClickListener(cancelListener);
        dlg.show(msg, center);
    }

    public void showSimpleDialog(String comment) {
        showSimpleDialog(comment, false, null);
    }
    public void showSimpleDialog(int msgResId) {
        // Int overloads resolve the string first, then share the String path below.
        showSimpleDialog(mActivity.getResources().getString(msgResId), false, null);
    }
    public void showSimpleDialog(int msgResId, boolean center) {
        showSimpleDialog(mActivity.getResources().getString(msgResId), center, null);
    }
    public void showSimpleDialog(int msgResId, OnDialogBtnClickListener listener) {
        showSimpleDialog(mActivity.getResources().getString(msgResId), false, listener);
    }
    public void showSimpleDialog(int msgResId, boolean center, OnDialogBtnClickListener listener) {
        showSimpleDialog(mActivity.getResources().getString(msgResId), center, listener);
    }

    public void showSimpleDialog(String msg, OnDialogBtnClickListener listener) {
        showSimpleDialog(msg, false, listener);
    }
    public void showSimpleDialog(String msg, boolean center, OnDialogBtnClickListener listener) {
        // SimpleDialog is created per call like ConfirmDialog, and only its OK listener is set
        // here.
        SimpleDialog dlg = new SimpleDialog(mActivity);
        dlg.setOnOkClickListener(listener);
        dlg.show(msg, center);
    }
}
