/*
 * SQLite helper, created once per process through getInstance, that owns the app database and the
 * two DAOs that DataManager works through. The database version handed to the superclass comes
 * from Utils.getCurrentVersion, so onUpgrade runs whenever that value grows. onCreate, onOpen and
 * onUpgrade each rebuild the DAOs on the database passed in. Because the constructor opens the
 * database, the DAO fields are set before any query method runs. Multi-step writes are grouped in
 * transactions on the same database.
 */
package kr.co.galnozo.data.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import kr.co.galnozo.RepeatPlayerApplication;
import kr.co.galnozo.common.Constants;
import kr.co.galnozo.data.dao.AudioDAO;
import kr.co.galnozo.data.dao.CategoryDAO;
import kr.co.galnozo.data.dto.AudioDTO;
import kr.co.galnozo.data.dto.CategoryDTO;
import kr.co.galnozo.subView.browser.playList.PlayItem;
import kr.co.galnozo.utils.Utils;

class RepeatPlayerDBHelper extends SQLiteOpenHelper{
	private SQLiteDatabase mDb;
	private CategoryDAO mCategoryDao;
	private AudioDAO mAudioDao;
	
	private static RepeatPlayerDBHelper instance;
	
	/**
	 * Lazily builds the single instance from the application object, which must already be set.
	 */
	static RepeatPlayerDBHelper getInstance(){
		if(instance == null){
			RepeatPlayerApplication application = RepeatPlayerApplication.application;
			int currentVersion = Utils.getCurrentVersion(application);
			instance = new RepeatPlayerDBHelper(application, currentVersion);
		}
		return instance;
	}

	private RepeatPlayerDBHelper(Context context, int currentAppVersion) {
		super(context, "RepeatPlayer.db", null, currentAppVersion);
		// Opening the database here triggers onCreate or onUpgrade and then onOpen, which assign
		// mCategoryDao and mAudioDao; without this call those fields would stay null.
		mDb = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		mCategoryDao = new CategoryDAO(db);
		mAudioDao = new AudioDAO(db);

		mCategoryDao.create();
		mAudioDao.create();
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		mCategoryDao = new CategoryDAO(db);
		mAudioDao = new AudioDAO(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		mCategoryDao = new CategoryDAO(db);
		mAudioDao = new AudioDAO(db);
		
		// The checks add up: an install older than the first number passes through both blocks,
		// while one between the two numbers only gets the second. Existing rows are lost in either
		// case.
		if(oldVersion < 110){
			mAudioDao.drop();
			mAudioDao.create();
		}
		if(oldVersion < 200){
			mCategoryDao.drop();
			mCategoryDao.create();
			
			mAudioDao.drop();
			mAudioDao.create();
		}
	}

	/**
	 * select methods
	 */
	List<AudioDTO> selectAudioList(int categoryId){
		return mAudioDao.selectAudioList(categoryId);
	}
	
	int selectAudioCnt(int categoryId, String filePath){
		return mAudioDao.selectAudioCnt(categoryId, filePath);
	}

	public AudioDTO selectAudio(int categoryId, int audioId) {
		return mAudioDao.selectAudio(categoryId, audioId);
	}
	
	CategoryDTO selectCategory(int categoryId){
		return mCategoryDao.selectCategory(categoryId);
	}
	
	List<CategoryDTO> selectCategoryList(){
		return mCategoryDao.selectCategoryList();
	}
	
	ArrayList<CategoryDTO> selectCategoryListExceptRecent(){
		return mCategoryDao.selectCategoryListExceptRecent();
	}

	/**
	 * insert methods
	 */
	int insertCategory(String name){
		// The id chosen by the DAO's max-id query is also returned, so callers can refer to the
		// new category.
		int categoryId = mCategoryDao.selectMaxIdOfCategory();
		mCategoryDao.insertCategory(categoryId, name);
		return categoryId;
	}
	
	int insertAudio(int categoryId, String name, String filePath){
		int audioId = mAudioDao.selectMaxIdOfAudioList();
		mAudioDao.insertAudio(categoryId, audioId, name, filePath);
		return audioId;
	}
	
	int insertRecentAudio(String name, String filePath){
		int audioId;
		
		// Within one transaction, a row with the same name and path keeps its id and only has its
		// creation time refreshed. Otherwise a new recent-play row is inserted, and any excess
		// over the maximum is deleted oldest first. For example, a count of 52 with a maximum of
		// 50 gives two deletions, while zero or a negative excess gives none.
		mDb.beginTransaction();
		
		AudioDTO dto = mAudioDao.selectAudioByNameAndPath(name, filePath);
		if(dto != null){
			audioId = dto.getId();

			mAudioDao.updateCreatedAtOfAudio(dto.getCategoryId(), dto.getId());
		} else{
			audioId = insertAudio(Constants.CATEGORY_ID_RECENT_PLAY, name, filePath);
			
			//50개를 초과하는 만큼 삭제하는 로직
			int totalCnt = mAudioDao.selectAudioListCnt();
			int deleteCnt = totalCnt - Constants.MAX_RECENT_AUDIO_CNT;
			
			//루프돌면서 한개씩 지운다
			for(int i=1;i<=deleteCnt;i++){
				mAudioDao.deleteOldAudio(Constants.CATEGORY_ID_RECENT_PLAY);// categoryId = 1 인 항목 중에서 삭제
			}
		}
		
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		
		return audioId;
	}

	/**
	 * update methods
	 */
	public void updateOrderSeqByList(List<PlayItem> list){
		mDb.beginTransaction();

		for (int i = 0; i < list.size(); i++) {
			PlayItem item = list.get(i);
			
			AudioDTO dto = item.getAudio();
			
			// Sequences are 1-based list positions; every item must carry its AudioDTO.
			mAudioDao.updateOrderSeq(dto.getCategoryId(), dto.getId(), i + 1);
		}
		
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}
	
	/**
	 * delete methods
	 */
	public void deleteAudio(int categoryId, int audioId){
		mAudioDao.deleteAudio(categoryId, audioId);
	}
	
	public void deleteCategory(int categoryId){
		// Audio rows are removed before the category inside one transaction, so both deletions are
		// committed together.
		mDb.beginTransaction();
		
		mAudioDao.deleteAudioByCategoryId(categoryId);
		mCategoryDao.deleteCategory(categoryId);
		
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}
}
