/*
 * Builds a dialog that shows the stored previous/next seek seconds and repeat interval in three
 * text fields, and on OK parses them and writes them back. The repeat interval goes to the static
 * MainActivity player, and the seek seconds go through DataManager. The constructor builds the
 * dialog once. The setters only replace the callbacks, which are read when a button or key is
 * pressed. Callers call show() to display it.
 */
package kr.co.galnozo.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import kr.co.galnozo.MainActivity;
import kr.co.galnozo.R;
import kr.co.galnozo.common.DefaultEventListener;
import kr.co.galnozo.data.manager.DataManager;

/**
 * 재생간격/버튼 설정 다이얼로그
 */
public class ButtonSettingDialog {
    private Dialog mDialog;

    private DefaultEventListener<Void> mOnOkClickListener;
    private DefaultEventListener<Void> mOnCancelClickListener;

    public ButtonSettingDialog(Context context) {

        final View entryView = LayoutInflater.from(context).inflate(R.layout.button_setting_dialog_entry, null);
        final EditText editPrevSec = entryView.findViewById(R.id.edit_prevSec);
        final EditText editNextSec = entryView.findViewById(R.id.edit_nextSec);
        final EditText editRepeatInterval = entryView.findViewById(R.id.edit_repeatInterval);

        // Appending "" turns each stored number into field text, for example 5 becomes "5".
        editPrevSec.setText(DataManager.getPrevMovingSeconds() + "");
        editNextSec.setText(DataManager.getNextMovingSeconds() + "");
        editRepeatInterval.setText(DataManager.getRepeatInterval() + "");

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setView(entryView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                int secPrev, secNext, interval;
                // All three fields are parsed before anything is saved. A single blank or
                // non-numeric field (for example "" or "3.5") makes the handler return with
                // nothing stored and no OK callback.
                try {
                    secPrev = Integer.parseInt(editPrevSec.getText().toString());
                    secNext = Integer.parseInt(editNextSec.getText().toString());
                    interval = Integer.parseInt(editRepeatInterval.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // The values are applied only after all three parsed, so a save is never partial.
                MainActivity.player.setRepeatInterval(interval);
                DataManager.regMovingSeconds(secPrev, secNext);
                mDialog.dismiss();
                if (mOnOkClickListener != null) mOnOkClickListener.onEvent(null);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();
                if (mOnCancelClickListener != null) mOnCancelClickListener.onEvent(null);
            }
        });
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses and reports cancel only when a cancel listener is set. Returning
                // false leaves the key to the dialog's normal handling either way.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mOnCancelClickListener != null) {
                        dialog.dismiss();
                        mOnCancelClickListener.onEvent(null);
                    }
                }
                return false;
            }
        });
    }

    /**
     * A null listener means OK still saves and closes but notifies no one.
     */
    public void setOnOkClickListener(DefaultEventListener<Void> l) {
        mOnOkClickListener = l;
    }

    public void setOnCancelClickListener(DefaultEventListener<Void> l) {
        mOnCancelClickListener = l;
    }

    public void show() {
        mDialog.show();
    }

}
