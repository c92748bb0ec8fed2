/*
 * Builds a two-button confirm dialog whose body is a single TextView made in code. Pressing OK or
 * Cancel dismisses the dialog and then calls the matching optional OnDialogBtnClickListener. The
 * message is set only in show, so one instance can be shown again with new text.
 * Dialogs.showConfirmDialog makes a fresh instance per call and sets both listeners before showing
 * it.
 */
package kr.co.galnozo.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import kr.co.galnozo.R;
import kr.co.galnozo.utils.Utils;

/**
 * 확인 다이얼로그
 */
public class ConfirmDialog {
    private Dialog mDialog;
    private Context mContext;

    private TextView mTxtMessage;

    private OnDialogBtnClickListener mOnOkClickListener;
    private OnDialogBtnClickListener mOnCancelClickListener;

    public ConfirmDialog(Context context) {
        mContext = context;

        int padding = Utils.getPixelFromDp(mContext, 10);

        mTxtMessage = new TextView(mContext);
        // An ARGB literal: fully opaque, with equal red, green and blue components.
        mTxtMessage.setTextColor(0xFF666666);

        mTxtMessage.setPadding(padding, padding, padding, padding);
        // The size is given in dip units, so it follows screen density rather than the user's
        // font-scale setting.
        mTxtMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
        builder.setView(mTxtMessage);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mDialog.dismiss();
                if (mOnOkClickListener != null) mOnOkClickListener.onClick();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();
                if (mOnCancelClickListener != null) mOnCancelClickListener.onClick();
            }
        });
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses and fires cancel only when a cancel listener exists. Otherwise,
                // returning false leaves the key to the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mOnCancelClickListener != null) {
                        dialog.dismiss();
                        mOnCancelClickListener.onClick();
                    }
                }
                return false;
            }
        });
    }

    public void setOnOkClickListener(OnDialogBtnClickListener listener) {
        mOnOkClickListener = listener;
    }

    public void setOnCancelClickListener(OnDialogBtnClickListener listener) {
        mOnCancelClickListener = listener;
    }

    /**
     * This overload keeps whatever gravity an earlier show(message, center) call set on this
     * instance, or the TextView's default.
     */
    public void show(String message) {
        mTxtMessage.setText(message);
        mDialog.show();
    }

    public void show(String message, boolean center) {
        // false gives Gravity.LEFT, so the text is left-aligned instead of centred.
        mTxtMessage.setGravity(center ? Gravity.CENTER : Gravity.LEFT);
        mTxtMessage.setText(message);
        mDialog.show();
    }
}
