/*
 * Reads and writes user settings in the app-private SharedPreferences file "pref", each under its
 * own key. Simple values use typed get calls with a default for a missing key. The recent play
 * item, sleep time and notice status are stored as JSON strings and parsed back through JsonUtils.
 * Every save takes a fresh editor and calls commit, which writes synchronously before returning.
 */
package kr.co.galnozo.data.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;

import kr.co.galnozo.RepeatPlayerApplication;
import kr.co.galnozo.common.Constants;
import kr.co.galnozo.common.JsonUtils;
import kr.co.galnozo.subView.browser.Item;

/**
 * 사용자 정보를 저장하고 읽어오는 매니저 클래스
 */
class UserDataHelper {

	/**
	 * Renaming any of these keys leaves values already saved under the old string unreadable.
	 */
	private static String KEY_RECENT_PLAY_ITEM_DATA = "recent_play_audio_data";
	private static String KEY_RECENT_DIRECTORY_PATH = "recent_directory_path";
	private static String KEY_RECENT_FAKE_DIRECTORY_PATH = "key_recent_fake_directory_path";
	private static String KEY_IS_SUMMARY_FILE_VIEW = "is_summary_file_view";
	private static String KEY_RECENT_PLAY_MODE = "recent_play_mode";
	private static String KEY_RECENT_PLAYBACK_SPEED = "key_recent_playback_speed";
	private static String KEY_REPEAT_INTERVAL = "key_repeat_interval";
	private static String KEY_SLEEP_TIME = "sleep_time";
	private static String KEY_THEME = "theme";
	private static String KEY_NOTICE_STATUS = "notice_status"; 
	
	private static String KEY_PREV_MOVING_SECONDS = "prev_moving_seconds";
	private static String KEY_NEXT_MOVING_SECONDS = "next_moving_seconds";

	private static SharedPreferences getPreferences(){
		return RepeatPlayerApplication.application.getSharedPreferences("pref", Context.MODE_PRIVATE);
	}
	
	static void saveNodeRecentPlayItem(JsonNode recentPlayItemData) {
		SharedPreferences.Editor edit = getPreferences().edit();
		edit.putString(KEY_RECENT_PLAY_ITEM_DATA, recentPlayItemData.toString());
		edit.commit();
	}
	
	public static JsonNode getNodeRecentPlayItem() {
		// A missing key gives an empty string, which is still handed to JsonUtils; DataManager
		// treats a null result as no record.
		String recentPlayAudioData = getPreferences().getString(KEY_RECENT_PLAY_ITEM_DATA, "");

		return JsonUtils.stringToJsonNode(recentPlayAudioData);
	}
	
	static int getRecentPlayCategoryId(){
		JsonNode node = getNodeRecentPlayItem();
		
		// Reads categoryId from the record written by DataManager.setRecentPlayItem, which writes
		// that field only for playlist items.
		return node.get("categoryId").asInt();
	}
	
	static void saveRecentDirectory(Item recentDirectoryItem) {
		SharedPreferences.Editor edit = getPreferences().edit();
		
		// The real path is optional when saving; without one the stored real path is removed.
		// getRecentDirectory returns null unless both paths are stored, and the fake file must be
		// non-null.
		if(recentDirectoryItem.getFile() != null){
			edit.putString(KEY_RECENT_DIRECTORY_PATH, recentDirectoryItem.getFile().getAbsolutePath());
		} else {
			edit.remove(KEY_RECENT_DIRECTORY_PATH);
		}
		
		edit.putString(KEY_RECENT_FAKE_DIRECTORY_PATH, recentDirectoryItem.getFakeFile().getAbsolutePath());
		
		edit.commit();
	}
	
	static Item getRecentDirectory() {
		// Null defaults mark a missing key, as distinct from any stored path.
		String recentDirPath = getPreferences().getString(KEY_RECENT_DIRECTORY_PATH, null);
		String recentFakeDirPath = getPreferences().getString(KEY_RECENT_FAKE_DIRECTORY_PATH, null);
		
		Item item = null;
		if(recentFakeDirPath != null && recentDirPath != null){
			File fakeFile = new File(recentFakeDirPath);
			File file = new File(recentDirPath);
			
			item = new Item();
			item.setFile(file, fakeFile);
		}
		
		return item;
	}
	
	static int getPrevMovingSeconds(){
		// The catch returns the default when the stored value cannot be read as an int, for
		// instance one saved with another type.
		try {
			return getPreferences().getInt(KEY_PREV_MOVING_SECONDS, Constants.DEFAULT_MOVING_SEC);
		} catch (Exception e) {
			return Constants.DEFAULT_MOVING_SEC;
		}
	}
	
	static int getNextMovingSeconds(){
		try {
			return getPreferences().getInt(KEY_NEXT_MOVING_SECONDS, Constants.DEFAULT_MOVING_SEC);
		} catch (Exception e) {
			return Constants.DEFAULT_MOVING_SEC;
		}
	}
	
	static void saveMovingSeconds(int prev, int next){
		SharedPreferences.Editor edit = getPreferences().edit();
		edit.putInt(KEY_PREV_MOVING_SECONDS, prev);
		edit.putInt(KEY_NEXT_MOVING_SECONDS, next);
		edit.commit();
	}

	static void saveRecentPlayMode(int type){
		SharedPreferences.Editor edit = getPreferences().edit();
		edit.putInt(KEY_RECENT_PLAY_MODE, type);
		edit.commit();
	}
	
	static int getRecentPlayMode(){
		// Returns 0 when no play mode has been saved.
		return getPreferences().getInt(KEY_RECENT_PLAY_MODE, 0);
	}
	
	static void saveRecentPlaybackSpeed(float speed){
		SharedPreferences.Editor edit = getPreferences().edit();
		edit.putFloat(KEY_RECENT_PLAYBACK_SPEED, speed);
		edit.commit();
	}
	
	static float getRecentPlaybackSpeed(){
		// Defaults to 1.0, normal speed, when nothing is saved.
		return getPreferences().getFloat(KEY_RECENT_PLAYBACK_SPEED, 1.0f);
	}
	
	static void saveRepeatInterval(int interval){
		SharedPreferences.Editor edit = getPreferences().edit();
		edit.putInt(KEY_REPEAT_INTERVAL, interval);
		edit.commit();
	}
	
	static int getRepeatInterval(){
		try {
			// Returns 0 when the interval is missing or unreadable as an int.
			return getPreferences().getInt(KEY_REPEAT_INTERVAL, 0);
		} catch (Exception e) {
			return 0;
		}
	}
	
	static void saveSleepTime(JsonNode node) {
		SharedPreferences.Editor edit = getPreferences().edit();
		edit.putString(KEY_SLEEP_TIME, node.toString());
		edit.commit();
	}
	
	static JsonNode getNodeSleepTime(){
		// Unlike the recent play item, a missing sleep time returns null before any parsing.
		String sleepTime = getPreferences().getString(KEY_SLEEP_TIME, null);
		if(sleepTime == null){
			return null;
		}

		return JsonUtils.stringToJsonNode(sleepTime);
	}

	static void saveTheme(int theme) {
		SharedPreferences.Editor edit = getPreferences().edit();
		edit.putInt(KEY_THEME, theme);
		edit.commit();
	}
	
	/**
	 * 0 : dark
	 * 1 : light
	 * default : dark
	 */
	static int getTheme() {
		try {
			// A read error also falls back to dark after printing the stack trace.
			return getPreferences().getInt(KEY_THEME, Constants.THEME_DARK);
		} catch (Exception e) {
			e.printStackTrace();
			return Constants.THEME_DARK;
		}
	}

	static void saveNoticeStatus(String lastLogVersion, boolean isChecked){
		ObjectMapper mapper = new ObjectMapper(); 
		// Saved as a JSON string; getNoticeStatus parses it back, and DataManager returns that
		// node unchanged.
		ObjectNode json = mapper.createObjectNode();
		
		json.put("lastLogVersion", lastLogVersion);
		json.put("isChecked", isChecked);
		SharedPreferences.Editor edit = getPreferences().edit();
		edit.putString(KEY_NOTICE_STATUS, json.toString());
		edit.commit();
	}
	
	/**
	 * 저장된 공지 상태를 JsonNode로 파싱해서 리턴한다. 저장된 값이 없으면 null
	 */
	static JsonNode getNoticeStatus(){
		String json = getPreferences().getString(KEY_NOTICE_STATUS, "");

		if("".equals(json)){
			return null;
		}
		
		return JsonUtils.stringToJsonNode(json);
	}
	
	static void saveSummaryFileView(boolean isSummary) {
		SharedPreferences.Editor edit = getPreferences().edit();
		edit.putBoolean(KEY_IS_SUMMARY_FILE_VIEW, isSummary);
		edit.commit();
	}
	
	static boolean isSummaryFileView(){
		// Defaults to the summary view when never saved.
		return getPreferences().getBoolean(KEY_IS_SUMMARY_FILE_VIEW, true);
	}
}
