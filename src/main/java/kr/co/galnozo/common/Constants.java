package kr.co.galnozo.common;

/**
 * 상수클래스
 *
 */
public class Constants {
	
	// 테마
	public static final int THEME_DARK 	= 0;
	public static final int THEME_LIGHT	= 1;
	
	// 비어있는값
	public static final String EMPTY_TEXT = "----------";

	/**
	 * Category id reserved for the recent-play list.
	 */
	public static final int CATEGORY_ID_RECENT_PLAY = 0x01;

	// 최대 최근재생기록 개수
	public static final int MAX_RECENT_AUDIO_CNT = 50;

	// 배속치 조절 제한값
	public static final float MAX_PLAYBACK_SPEED = 2.0f;
	/**
	 * Lower bound of the playback speed range, paired with MAX_PLAYBACK_SPEED (0.5x to 2.0x).
	 */
	public static final float MIN_PLAYBACK_SPEED = 0.5f;

	// 기본이동 값
	public static final int DEFAULT_MOVING_SEC = 5;

	// 에러 정보 ===============================================================
	// 파일선택 에러
	public static final int ERROR_NO_FILE = 101; //파일 선택오류
	/**
	 * File selection error codes share the 10x range: 101, 102, 103.
	 */
	public static final int ERROR_FILE_NOT_FOUND = 102; //존재하지 않는 파일
	public static final int ERROR_AUDIO_FILE = 103; //음성파일이 아닌 오류

	//가상 경로 =================================================================
	public static final String AUDIO_FAKE_PATH = "/Audio";

	/**
	 * List types are compared as strings, so the two values must stay distinct.
	 */
	public static final String LIST_TYPE_PLAY = "PLAY_LIST";
	public static final String LIST_TYPE_FILE = "FILE_LIST";

	// 재생모드 ==============================================================
	// 일반 (전체목록 한번만 재생)
	public static final int PLAY_MODE_NORM_ALL		= 0;
	// 일반 (해당 하나만 한번만 재생후 멈춤)
	public static final int PLAY_MODE_NORM_ONE		= 1;
	// 반복재생 (전체목록 반복)
	public static final int PLAY_MODE_REPEAT_ALL	= 2;
	// 반복재생 (해당 하나만 반복)
	public static final int PLAY_MODE_REPEAT_ONE	= 3;
	// 랜덤 (랜덤재생 사용)
	public static final int PLAY_MODE_RANDOM		= 4;
	// 셔플 (무작위 재생)
	public static final int PLAY_MODE_SHUFFLE 		= 5;

	// 앱 구글애드몹 ============================================================
	public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
	public static final String ADMOB_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";

	// 구글Analytics Tracker ===================================================
	public static final String ANALYTICS_TRACKER_PROPERTY_ID 	= "YOUR_ANALYTICS_PROPERTY_ID";

	// 전송 Action & Key =======================================================
	public static final String ACTION_REPEAT_PLAYER = "kr.co.galnozo.repeatPlayer.ACTION_REPEAT_PLAYER";

	// 서비스 동작상태 SubAction 정보
	public static final int SUB_ACTION_ERROR	= 99;
	/**
	 * Status codes sent with ACTION_REPEAT_PLAYER; each must be unique, and 99 sits apart from the
	 * 1 to 9 states.
	 */
	public static final int SUB_ACTION_PREPARED	= 1;
	public static final int SUB_ACTION_PLAYED	= 2;
	public static final int SUB_ACTION_PAUSED	= 3;
	public static final int SUB_ACTION_STOPPED	= 4;
	public static final int SUB_ACTION_SOUGHT	= 5;
	/**
	 * Codes 6 to 9 set or clear the begin and end points of the repeat section.
	 */
	public static final int SUB_ACTION_SET_BEGIN_SECTION   = 6;
	public static final int SUB_ACTION_SET_END_SECTION     = 7;
	public static final int SUB_ACTION_CLEAR_BEGIN_SECTION = 8;
	public static final int SUB_ACTION_CLEAR_END_SECTION   = 9;
}
