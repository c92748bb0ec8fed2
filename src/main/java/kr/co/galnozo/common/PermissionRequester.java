/*
 * Asks for external storage write access at runtime on Android M and later, and reports the
 * outcome as true or false to one stored listener. getStoragePermission answers at once when
 * access is already held or the device is older. Otherwise the answer comes only when the
 * activity's permission result is passed to onResult with the same request code.
 */
package kr.co.galnozo.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import kr.co.galnozo.R;
import kr.co.galnozo.base.BaseActivity;
import kr.co.galnozo.common.dialog.OnDialogBtnClickListener;

public class PermissionRequester {
	private BaseActivity mActivity;
	private DefaultEventListener<Boolean> mOnPermissionListener;
	
	private static int PERMISSIONS_REQUEST_CD_STORAGE = 2;
	
	public enum Result {
		GRANTED,
		ASKED
	}
	
	public PermissionRequester(BaseActivity activity) {
		mActivity = activity;
	}
	
	/**
	 * M버전 이상에서 권한을 요청함
	 */
	public Result ask(String[] permissions, int requestCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Only the first permission in the array is checked; the whole array is requested when
			// it is missing.
			if (ContextCompat.checkSelfPermission(mActivity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
				mActivity.requestPermissions(permissions, requestCode);
				return Result.ASKED;
			}
		}
		return Result.GRANTED;
	}
	
	/**
	 * 외부Storage 접근권한 요청
	 */
	public void getStoragePermission(DefaultEventListener<Boolean> onPermissionListener) {
		mOnPermissionListener = onPermissionListener;
		String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(ask(permissions, PERMISSIONS_REQUEST_CD_STORAGE) == Result.GRANTED) {
				mOnPermissionListener.onEvent(true);
			}
		} else {
			mOnPermissionListener.onEvent(true);
		}
	}
	
	/**
	 * 사용자가 허용/비허용 시 받는 콜백
	 */
	public void onResult(int requestCode, String[] permissions, int[] grantResults) {
		// 위에서 받은 요청인 경우 결과 구분처리
		if(requestCode == PERMISSIONS_REQUEST_CD_STORAGE) {
			// Any single DENIED entry makes the result false, e.g. {GRANTED, DENIED}; an empty
			// array leaves it true.
			boolean granted = true;
			for(int i=0; i< grantResults.length; i++) {
				if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
					granted = false;
				}
			}
			if(granted) {
				mOnPermissionListener.onEvent(true);
			} else if(!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
				int errMsgCode = -1;
				if(requestCode == PERMISSIONS_REQUEST_CD_STORAGE) {
					errMsgCode = R.string.message_073;
				}
				// When the system says no rationale should be shown, a message dialog comes first
				// and false is sent only after its button is pressed.
				mActivity.dialogs.showSimpleDialog(errMsgCode, new OnDialogBtnClickListener() {
					@Override
					public void onClick() {
						mOnPermissionListener.onEvent(false);
					}
				});
			} else {
				mOnPermissionListener.onEvent(false);
			}
		}
	}
}
