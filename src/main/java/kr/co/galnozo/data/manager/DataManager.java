/*
 * Static entry point for persisted app state that turns Items and simple values into calls on
 * RepeatPlayerDBHelper (categories and audio rows in SQLite) and UserDataHelper (settings and
 * small JSON records in SharedPreferences). The most recent play item is saved as a JSON object
 * whose listType decides how it is rebuilt. A playlist entry is reloaded from the database by
 * category and audio id, and a file entry is rebuilt from its stored paths. Theme values are
 * translated both ways between style resources and stored constants, so getTheme returns only one
 * of two style resource ids.
 */
package kr.co.galnozo.data.manager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.galnozo.R;
import kr.co.galnozo.common.Constants;
import kr.co.galnozo.data.dto.AudioDTO;
import kr.co.galnozo.data.dto.CategoryDTO;
import kr.co.galnozo.subView.browser.Item;
import kr.co.galnozo.subView.browser.playList.PlayItem;
import kr.co.galnozo.utils.Utils;

public class DataManager {

	
	/**
	 * Builds the JSON record that getRecentPlayItem and getRecentPlayList read back. A null item
	 * is ignored, so the previous record stays. Playlist items also store categoryId and audioId
	 * so they can be looked up again. Both kinds store the real and fake absolute paths and the
	 * play position, so the item's file and fake file must be non-null.
	 */
	public static void setRecentPlayItem(Item item){
		if(item == null){
			return;
		}

		ObjectMapper mapper = new ObjectMapper();
		ObjectNode node = mapper.createObjectNode();
		
		if(item instanceof PlayItem){
			PlayItem playItem = (PlayItem)item;
			int categoryId = playItem.getCategoryId();
			int audioId = playItem.getId();
			
			node.put("categoryId", categoryId);
			node.put("audioId", audioId);
			node.put("listType", Constants.LIST_TYPE_PLAY);
		}else{
			node.put("listType", Constants.LIST_TYPE_FILE);
		}
		
		node.put("filePath", item.getFile().getAbsolutePath());
		node.put("fakeFilePath", item.getFakeFile().getAbsolutePath());
		node.put("playPosition", item.getPlayPosition());
		
		UserDataHelper.saveNodeRecentPlayItem(node);
	}
	
	/**
	 * Rebuilds the Item saved by setRecentPlayItem, or returns null when nothing is stored. For a
	 * playlist record the audio row is fetched fresh, so a row deleted since saving gives null
	 * rather than a stale item. For a file record the Item is built from the stored paths. The
	 * play position is restored last for either kind and becomes 0 when the key is absent.
	 */
	public static Item getRecentPlayItem(){
		JsonNode node = UserDataHelper.getNodeRecentPlayItem();
		if(node == null){
			return null;
		}
		
		Item item;
		
		String listType = node.get("listType").asText();
		
		if(Constants.LIST_TYPE_PLAY.equals(listType)){
			
			int categoryId = node.get("categoryId").asInt();
			int audioId = node.get("audioId").asInt();
			
			AudioDTO audio = RepeatPlayerDBHelper.getInstance().selectAudio(categoryId, audioId);
			
			if(audio == null){
				return null;
			}
			
			PlayItem playItem = new PlayItem();
			playItem.setDTO(audio);
			
			item = playItem;
		}else{
			String filePath = node.get("filePath").asText();
			// path() tolerates a record without fakeFilePath, where get() would return null.
			String fakeFilePath = node.path("fakeFilePath").asText();
			Item fileItem = new Item();
			fileItem.setFile(new File(filePath), new File(fakeFilePath));
			
			item = fileItem;
		}

		item.setPlayPosition(node.path("playPosition").asInt(0));
		
		return item;
	}
	
	/**
	 * 가장 최근에 재생한 Item이 속한 목록을 가져온다
	 * 파일 목록이면 그 파일이 있는 디렉토리의 AudioFile 목록을, 플레이리스트이면 해당 CategoryId의 Audio 목록을 리턴한다
	 * 저장된 정보가 없으면 최근에 열어본 디렉토리의 AudioFile 목록을 리턴한다
	 */
	public static List<Item> getRecentPlayList(){
		JsonNode node = UserDataHelper.getNodeRecentPlayItem();
		if(node == null){
			// With no saved record this falls back to the recently opened directory, which is null
			// unless both directory paths were stored, and passes it to Utils unchanged.
			Item recentDirectory = getRecentDirectory();
			
			return Utils.getRecentAudioFileList(recentDirectory);
		}
		
		String listType = node.get("listType").asText();
		
		if(listType.equals(Constants.LIST_TYPE_FILE)){
			String filePath = node.get("filePath").asText();
			String fakeFilePath = node.path("fakeFilePath").asText();
			File file = new File(filePath);
			File fakeFile = new File(fakeFilePath);
			
			// The list for a file record is the folder holding the last file, so the parents of
			// both paths are wrapped in an Item for Utils to list; for example /music/a.mp3 gives
			// /music.
			File dir = file.getParentFile();
			File fakeDir = fakeFile.getParentFile();
			
			Item item = new Item();
			item.setFile(dir, fakeDir);
			
			return Utils.getRecentAudioFileList(item);
		}
		
		// For a playlist record every audio row of the stored category becomes a PlayItem, in the
		// order the DAO returns them; the stored audioId plays no part here.
		if(listType.equals(Constants.LIST_TYPE_PLAY)){
			List<Item> list = new ArrayList<Item>();
			
			int categoryId = node.get("categoryId").asInt();
			List<AudioDTO> audioList = RepeatPlayerDBHelper.getInstance().selectAudioList(categoryId);
			
			for (int i = 0; i < audioList.size(); i++) {
				AudioDTO audio = audioList.get(i);

				PlayItem playItem = new PlayItem();
				playItem.setDTO(audio);

				list.add(playItem);
			}
			
			return list;
		}
		
		// Any other listType gives null, so callers must handle a null list.
		return null;
	}
	
	/**
	 * 최근에 열어본 디렉토리를 지정한다
	 */
	public static void regRecentDirectory(Item item){
		UserDataHelper.saveRecentDirectory(item);
	}
	
	/**
	 * 가장 최근에 열어본 디렉토리 Item을 가져온다
	 */
	public static Item getRecentDirectory(){
		return UserDataHelper.getRecentDirectory();
	}
	
	/**
	 * FileList를 보여줄때 요약형태로 보여줄건지 상세형태로 보여줄건지를 입력받아 Preference에 저장한다
	 */
	public static void regSummaryFileView(boolean summaryFileView){
		UserDataHelper.saveSummaryFileView(summaryFileView);
	}
	
	/**
	 * FileList를 보여줄때 요약형태로 보여줄건지 상세형태로 보여줄건지를 나타내는 정보를 Preference에서 읽어온다
	 * @return 요약형태이면 true, 상세형태이면 false
	 */
	public static boolean isSummaryFileView(){
		return UserDataHelper.isSummaryFileView();
	}
	
	public static List<CategoryDTO> getCategoryList(){
		return RepeatPlayerDBHelper.getInstance().selectCategoryList();
	}
	
	public static ArrayList<CategoryDTO> getCategoryListExceptRecent(){
		return RepeatPlayerDBHelper.getInstance().selectCategoryListExceptRecent();
	}
	
	public static List<AudioDTO> getAudioList(int categoryId){
		return RepeatPlayerDBHelper.getInstance().selectAudioList(categoryId);
	}
	
	/**
	 * Matches by category and absolute path, so the same file can sit in several categories;
	 * regAudio itself does no such check.
	 */
	public static boolean hasAudioFile(int categoryId, File file){
		int cnt = RepeatPlayerDBHelper.getInstance().selectAudioCnt(categoryId, file.getAbsolutePath());
		return cnt > 0;
	}
	
	public static void regAudio(int categoryId, Item item){
		// Only the real file's name and absolute path are stored, not the fake file; the new audio
		// id comes from the helper's max-id query.
		RepeatPlayerDBHelper.getInstance().insertAudio(categoryId, item.getFile().getName(), item.getFile().getAbsolutePath());
	}
	
	public static int regCategory(String name){
		return RepeatPlayerDBHelper.getInstance().insertCategory(name);
	}
	
	/**
	 * Wraps the category row in a PlayItem, so categories and audio entries share one list item
	 * type.
	 */
	public static PlayItem getCategory(int categoryId){
		CategoryDTO dto = RepeatPlayerDBHelper.getInstance().selectCategory(categoryId);
		PlayItem item = new PlayItem();
		item.setDTO(dto);
		
		return item;
	}
	
	/**
	 * Records playback in the recent-play category; the helper reuses a row with the same name and
	 * path, or inserts one and trims old entries.
	 */
	public static void regRecentAudio(Item item){
		if(item == null){
			return;
		}
		String name = item.getFile().getName();
		String path = item.getFile().getAbsolutePath();
		RepeatPlayerDBHelper.getInstance().insertRecentAudio(name, path);
	}
	
	/**
	 * The list order becomes the stored order: index 0 gets sequence 1.
	 */
	public static void modifyOrderSeqByList(List<PlayItem> list){
		RepeatPlayerDBHelper.getInstance().updateOrderSeqByList(list);
	}
	
	public static void deleteAudio(PlayItem item){
		RepeatPlayerDBHelper.getInstance().deleteAudio(item.getCategoryId(), item.getId());
	}
	
	/**
	 * Removes the item's category together with all of its audio rows.
	 */
	public static void deleteCategory(PlayItem item){
		RepeatPlayerDBHelper.getInstance().deleteCategory(item.getCategoryId());
	}
	
	public static void regRecentPlayMode(int playMode){
		UserDataHelper.saveRecentPlayMode(playMode);
	}
	
	public static int getRecentPlayMode(){
		return UserDataHelper.getRecentPlayMode();
	}
	
	public static int getPrevMovingSeconds(){
		return UserDataHelper.getPrevMovingSeconds();
	}
	
	public static int getNextMovingSeconds(){
		return UserDataHelper.getNextMovingSeconds();
	}
	
	public static void regMovingSeconds(int prev, int next){
		UserDataHelper.saveMovingSeconds(prev, next);
	}
	
	public static void regRecentPlaybackSpeed(float speed){
		UserDataHelper.saveRecentPlaybackSpeed(speed);
	}
	
	public static float getRecentPlaybackSpeed(){
		return UserDataHelper.getRecentPlaybackSpeed();
	}
	
	public static void regRepeatInterval(int interval){
		UserDataHelper.saveRepeatInterval(interval);
	}
	
	public static int getRepeatInterval(){
		return UserDataHelper.getRepeatInterval();
	}
	
	/**
	 * Hours and minutes are saved as one JSON object so they are always written together.
	 */
	public static void modifySleepTime(int hours, int minutes){
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode node = mapper.createObjectNode();
		node.put("hours", hours);
		node.put("minutes", minutes);
		
		UserDataHelper.saveSleepTime(node);
	}
	
	/**
	 * Returns 0 when no sleep time was ever saved; getSleepMinutes follows the same rule.
	 */
	public static int getSleepHours(){
		JsonNode node = UserDataHelper.getNodeSleepTime();
		if(node == null){
			return 0;
		}
		return node.get("hours").asInt();
	}
	
	public static int getSleepMinutes(){
		JsonNode node = UserDataHelper.getNodeSleepTime();
		if(node == null){
			return 0;
		}
		return node.get("minutes").asInt();
	}
	
	/**
	 * Any style other than the dark one is stored as light.
	 */
	public static void regTheme(int theme){
		int saveTheme = 0;
		if(theme == R.style.AppTheme_Dark){
			saveTheme = Constants.THEME_DARK;
		}else{
			saveTheme = Constants.THEME_LIGHT;
		}
		
		UserDataHelper.saveTheme(saveTheme);
	}
	
	/**
	 * Inverse of regTheme: every stored value other than THEME_DARK maps to the light style.
	 */
	public static int getTheme(){
		int saveTheme = UserDataHelper.getTheme();
		
		int theme = 0;
		if(saveTheme == Constants.THEME_DARK){
			theme = R.style.AppTheme_Dark;
		}else {
			theme = R.style.AppTheme_Light;
		}
		
		return theme;
	}
	
	public static void regNoticeStatus(String lastLogVersion, boolean isChecked){
		UserDataHelper.saveNoticeStatus(lastLogVersion, isChecked);
	}
	
	public static JsonNode getNoticeStatus(){
		return UserDataHelper.getNoticeStatus();
	}
}
