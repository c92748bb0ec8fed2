/*
 * Shows a text-entry dialog for a category name and, on OK, saves the typed text through
 * DataManager.regCategory and then notifies the listener. The dialog is built once in the
 * constructor, so the same instance can be shown again and again. CategorySelectDialog uses it
 * this way to reload its list after each registration.
 */
package kr.co.galnozo.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import kr.co.galnozo.R;
import kr.co.galnozo.common.DefaultEventListener;
import kr.co.galnozo.data.manager.DataManager;

/**
 * 카테고리 등록 다이얼로그
 */
public class CategoryInputDialog {
    private Dialog mDialog;
    private Context mContext;
    private DefaultEventListener<Void> mListener;

    public CategoryInputDialog(Context context) {
        mContext = context;
        final View textEntryView = View.inflate(mContext, R.layout.input_dialog_entry, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
        builder.setView(textEntryView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();
                // The name is saved only when a listener is set. Without one, OK just closes the
                // dialog and the typed text is dropped. The field is read at click time, so
                // whatever it holds then, empty or not, is passed on.
                if (mListener != null) {
                    EditText editText = textEntryView.findViewById(R.id.edit_categoryName);
                    DataManager.regCategory(editText.getText().toString());
                    mListener.onEvent(null);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();
            }
        });
        mDialog = builder.create();
        // Asks for the soft keyboard to be shown with the dialog window, so the name can be typed
        // at once.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
    }

    public void setOnOkClickListener(DefaultEventListener<Void> listener) {
        mListener = listener;
    }

    /**
     * Any exception from showing is swallowed, so a failed show gives the caller no sign.
     */
    public void show() {
        try {
            mDialog.show();
        } catch (Exception e) {
        }
    }
}
