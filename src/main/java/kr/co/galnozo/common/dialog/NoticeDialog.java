/*
 * Shows release notes that the user has not yet acknowledged. check() reads the installed version
 * name and the stored notice status, and builds a dialog. It adds an entry for each listed notice
 * that Utils.checkVersion ranks after the last logged version, and shows the dialog only if at
 * least one was added. On OK, the current app version is stored when "do not show" is checked.
 * Otherwise the previous last version is written back unchanged. The back key closes the dialog
 * without storing anything.
 */
package kr.co.galnozo.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

import kr.co.galnozo.R;
import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.utils.Utils;

/**
 * 버전별 공지 다이얼로그
 */
public class NoticeDialog {
    private Dialog mDialog;
    private Context mContext;
    private OnDialogBtnClickListener mListener;

    private CheckBox chkDoNotShow;
    private ViewGroup layoutNotice;

    /**
     * check walks this list from the last entry back, so appending notices in ascending version
     * order shows the newest first.
     */
    private static ArrayList<Notice> notices = new ArrayList<>();
    static {
        notices.add(new Notice("2.3.0", R.string.v2_3_0));
    }

    public NoticeDialog(Context context) {
        mContext = context;

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_notification, null, false);
        chkDoNotShow = view.findViewById(R.id.chk_doNotShow);
        layoutNotice = view.findViewById(R.id.layout_notice);
        // Any children already in the inflated layout are cleared, so only entries from addNotice
        // appear.
        layoutNotice.removeAllViews();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mDialog.dismiss();
                if (mListener != null) mListener.onClick();
            }
        });
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses only when a listener is set. Unlike OK, it never calls the
                // listener, so no status is stored.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mListener != null)
                        dialog.dismiss();
                }
                return false;
            }
        });
    }

    public void setOnOkClickListener(OnDialogBtnClickListener listener) {
        mListener = listener;
    }

    /**
     * The dialog is shown only from check, and only after at least one notice was added.
     */
    private void show() {
        mDialog.show();
    }

    public boolean isChecked() {
        return chkDoNotShow.isChecked();
    }

    private void addNotice(String version, String notice) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.notice_list_item, null, false);
        TextView txtVersion = view.findViewById(R.id.txt_version);
        TextView txtNotice = view.findViewById(R.id.txt_notice);
        // The version is shown with a "v" prefix, for example "2.3.0" becomes "v2.3.0".
        txtVersion.setText("v" + version);
        // The notice text is parsed as HTML, so string resources can carry simple markup.
        txtNotice.setText(Html.fromHtml(notice));
        layoutNotice.addView(view);
    }

    /**
     * lastVersion is static and rewritten on each check. The OK callback reads it when clicked, so
     * it sees the value from the latest check.
     */
    private static String lastVersion;
    public static void check(Context context) {
        final String version;
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            // If the app's own package is not found, check stops by rethrowing the error as an
            // unchecked exception.
            version = pm.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            throw new RuntimeException(nnfe);
        }

        JsonNode status = DataManager.getNoticeStatus();

        // With no stored status, lastVersion is set to an empty string before the comparison
        // below.
        if (status == null) lastVersion = "";
        else lastVersion = status.get("lastLogVersion").asText();

        final NoticeDialog noticeDialog = new NoticeDialog(context);
        noticeDialog.setOnOkClickListener(new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                // Checked stores the installed version, so notices up to it count as seen.
                // Unchecked writes the old value back, so the same notices can qualify again.
                if (noticeDialog.isChecked()) {
                    DataManager.regNoticeStatus(version, true);
                } else {
                    DataManager.regNoticeStatus(lastVersion, false);
                }
            }
        });

        // 마지막으로 확인한 버전 이후의 공지만 추가
        int count = 0;
        for (int i = notices.size()-1; i >= 0; i--) {
            // Only a positive result selects a notice; zero or negative skips it.
            if (Utils.checkVersion(lastVersion, notices.get(i).version) > 0) {
                Notice dto = notices.get(i);
                String desc = context.getString(dto.resNotice);

                noticeDialog.addNotice(dto.version, desc);
                count++;
            }
        }

        // With no qualifying notice, no dialog appears and nothing is written, because the OK
        // callback never runs.
        if (count > 0) {
            noticeDialog.show();
        }
    }

    /**
     * Pairs a version name with the string resource that holds its notice text.
     */
    static class Notice {
        String version;
        int resNotice;

        public Notice(String version, int resId) {
            this.version = version;
            this.resNotice = resId;
        }
    }
}
