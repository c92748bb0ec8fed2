/*
 * Builds and shows a text-entry dialog whose OK button passes the typed text to a caller's
 * callback, while Cancel only dismisses. The layout is inflated anew on each call. The OK listener
 * reads the EditText from that same view when clicked, so it gets the text as it stands at that
 * moment.
 */
package kr.co.galnozo.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import kr.co.galnozo.R;

public class DialogHelper {

	public interface OnInputDialogBtnClickListener {
		void onClick(int which, String inputText);
	}

	// 내용없는 가벼운 리스너 정의
	private static DialogInterface.OnClickListener doNothingListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss();
		}
	};

	/**
	 * 필요 변수 및 리스너 등록
	 */
	public static void showInputDialog(Context context, final OnInputDialogBtnClickListener inputDialogBtnOkClickListener) {
		// 다이얼로그 View inflate
		final View textEntryView = LayoutInflater.from(context).inflate(R.layout.input_dialog_entry, null);
		// Dialog 생성
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // view 객체 세팅
        builder.setView(textEntryView);
        // title 세팅
        builder.setTitle(context.getString(R.string.category));
        
        // ok 버튼 이벤트 처리
        DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		// With no callback the click is ignored; otherwise the text goes out unchecked, so
        		// an empty string can reach the caller.
        		if (inputDialogBtnOkClickListener == null) return;
        		// inputText 값 가져오기
        		String inputText = ((EditText) textEntryView.findViewById(R.id.edit_categoryName)).getText().toString();
        		inputDialogBtnOkClickListener.onClick(whichButton, inputText);
        	}
        };
        // cancel 버튼 이벤트
        DialogInterface.OnClickListener cancelClickListener = doNothingListener;
        
        // set positiveButton
        builder.setPositiveButton(R.string.ok, okClickListener);
        // set negativeButton
        builder.setNegativeButton(R.string.cancel, cancelClickListener);

        // Dlg 객체 생성
        AlertDialog dialog = builder.create();
        // 키보드 보이게설정
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        		| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // dialog 보이기
        dialog.show();
	}
}
