/*
 * Reads the installed version code from the package manager and uses it to pick an update message
 * from a Korean or English table, chosen by the default locale.
 */
package kr.co.galnozo.version;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VersionManager {

	public static final int DATABASE_VERSION = 105;

	private static final String LOC_KOR = "kor";

	/**
	 * Keys are version codes, and both tables hold the same key.
	 */
	private static Map<Integer, String> versionInfoMap_KOR = new HashMap<Integer, String>(){{
		put(105, "1) 재생중 전화왔을때 음악재생이 계속되는현상 수정\n(Android 2.1에서는 동작하지 않음.)\n\n2) 이어젝 제거시 음악재생 중지되도록 수정");
	}};   
	private static Map<Integer, String> versionInfoMap_ENG = new HashMap<Integer, String>(){{
		put(105, "1) When phone is ring, not to stop audio is fixed to stop\n(But it can't act on Android 2.1)\n\n2) When removed ear jack, not to stop audio is fixed to stop");
	}};   

	public static int getCurrentVersion(Context context) {
		// Stays 0 if the package lookup fails, so callers get 0 rather than an exception.
		int currentVersion = 0;
		try {
			currentVersion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			Log.d(VersionManager.class.getName(), "" + currentVersion);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(VersionManager.class.getName(), e.toString());
		}

		return currentVersion;
	}

	private static String getUpdateInfo(Context context) {
		Map<Integer, String> versionInfoMap = versionInfoMap_ENG;
		// Only the exact three-letter code "kor" selects Korean; any other language falls back to
		// English.
		String language = Locale.getDefault().getISO3Language();
		if(language.equals(LOC_KOR)) {
			versionInfoMap = versionInfoMap_KOR;
		}
		
		int version = getCurrentVersion(context);
		// Returns null when the version code has no entry, including 0 after a failed lookup.
		return versionInfoMap.get(version);
	}

}
