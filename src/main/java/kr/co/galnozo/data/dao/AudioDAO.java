/*
 * Reads and writes the AUDIO table, where each row is a named file path filed under a category and
 * keyed by category and ID. Names and paths pass through BaseDao's quote escaping on every write
 * and lookup, and are turned back on every read. Stored text and query arguments must therefore
 * use the same encoding. ORDER_SEQ and CREATED_AT drive list order and decide which row
 * deleteOldAudio removes. Both insertAudio and updateCreatedAtOfAudio set ORDER_SEQ to 0 and stamp
 * the current time.
 */
package kr.co.galnozo.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import kr.co.galnozo.common.Constants;
import kr.co.galnozo.data.dto.AudioDTO;

public class AudioDAO extends BaseDao
{
    SQLiteDatabase mDb;

    public AudioDAO(SQLiteDatabase db)
    {
    	mDb = db;
    }
    
    // DROP
    public void drop()
    {
    	mDb.execSQL("DROP TABLE AUDIO");
    }
    
    // CREATE TABLE
    public void create()
    {
    	// ORDER_SEQ has no declared type, so SQLite keeps each value with whatever type it arrives
    	// as.
    	mDb.execSQL(""
    			+ "CREATE TABLE AUDIO("
    			+ "  CATEGORY_ID INTEGER"
    			+ ", ID INTEGER"
    			+ ", NAME TEXT"
    			+ ", PATH TEXT"
    			+ ", ORDER_SEQ"
    			+ ", CREATED_AT DATE"
    			+ ", PRIMARY KEY (CATEGORY_ID, ID)"
    			+ ")");
    }

	public int selectMaxIdOfAudioList() 
	{
		// MAX(ID) spans all categories, so the result is above every ID in the table. An empty
		// table gives 1, and IDs 3 and 7 give 8.
		Cursor cursor = mDb.rawQuery(""
				+ "SELECT CASE WHEN MAX(ID) IS NULL THEN 1"
				+ "             ELSE MAX(ID)+1"
				+ "        END"
				+ "   FROM AUDIO"
				+ "", null);
		
		cursor.moveToFirst();
		
		int result = cursor.getInt(0);
		
		cursor.close();
		
		return result;
	}

	public void insertAudio(int categoryId, int id, String name, String path) 
	{
		String _name = renameForDb(name);
		String _path = renameForDb(path);
		
		// Values are bound to placeholders. ORDER_SEQ starts at 0, and CREATED_AT is SQLite's
		// current UTC time from DATETIME('NOW').
		mDb.execSQL(""
				+ "INSERT INTO AUDIO("
				+ "  CATEGORY_ID, ID, NAME, PATH, ORDER_SEQ, CREATED_AT"
				+ ") VALUES ("
				+ "  ?, ?, ?, ?, 0, DATETIME('NOW')"
				+ ")"
				, new Object[]{ categoryId, id, _name, _path });		
	}
	
	public AudioDTO selectAudioByNameAndPath(String audioName, String audioPath)
	{
		String _name = renameForDb(audioName);
		String _path = renameForDb(audioPath);

		// The category is fixed to 1 here rather than taken from a parameter. Null is returned
		// when no row matches.
		Cursor cursor = mDb.rawQuery(""
				+ "SELECT CATEGORY_ID"
				+ "     , ID"
				+ "     , NAME"
				+ "     , PATH"
				+ "     , ORDER_SEQ"
				+ "     , CREATED_AT"
				+ "   FROM AUDIO"
				+ "  WHERE CATEGORY_ID = ?"
				+ "    AND NAME = ?"
				+ "    AND PATH = ?"
				+ "", new String[]{"1", _name, _path});
		
		AudioDTO pointer = null;
		if(cursor.moveToFirst())
		{
			pointer = new AudioDTO();
			
			pointer.setCategoryId(cursor.getInt(0));
			pointer.setId(cursor.getInt(1));
			pointer.setName(renameToOriginalName(cursor.getString(2)));
			pointer.setPath(renameToOriginalName(cursor.getString(3)));
			pointer.setOrderSeq(cursor.getInt(4));
			pointer.setCreated_at(cursor.getString(5));
		}
		
		cursor.close();
		
		return pointer;
	}
	
	public int selectAudioListCnt()
	{
		// Counts rows in category 1 only. COUNT always yields one row, so moveToFirst succeeds
		// even on an empty table.
		Cursor cursor = mDb.rawQuery(""
				+ "SELECT COUNT(ID)"
				+ "   FROM AUDIO"
				+ "  WHERE CATEGORY_ID = '1'"
				,null);
		
		cursor.moveToFirst();
		int result = cursor.getInt(0);
		
		cursor.close();
		
		return result;
	}

	public void updateCreatedAtOfAudio(int categoryId, int id) 
	{
		// Zeroing ORDER_SEQ and stamping now puts this row at the top of the recent-play order,
		// which sorts by ORDER_SEQ ascending and then CREATED_AT descending.
		mDb.execSQL(""
				+ "UPDATE AUDIO "
				+ "   SET CREATED_AT = DATETIME('NOW') "
				+ "     , ORDER_SEQ = 0"
				+ " WHERE CATEGORY_ID = ? "
				+ "   AND ID = ?", new Object[]{ categoryId, id});		
	}

	public void updateOrderSeq(int categoryId, int id, int orderSeq) 
	{
		mDb.execSQL(""
				+ "UPDATE AUDIO "
				+ "   SET ORDER_SEQ = ? "
				+ " WHERE CATEGORY_ID = ? "
				+ "   AND ID = ?", new Object[]{ orderSeq, categoryId, id});		
		
	}	
	
	public void deleteOldAudio(int categoryId)
	{
		// Removes one row: the ID with the highest ORDER_SEQ, ties broken by oldest CREATED_AT.
		// Example: rows A (seq 0, older) and B (seq 0, newer) delete A, but if B had seq 2 then B
		// goes. The CATEGORY_ID subquery yields categoryId when the category has rows and NULL
		// otherwise, in which case nothing is deleted.
		mDb.execSQL(""
			+ "DELETE FROM AUDIO "
			+ " WHERE CATEGORY_ID = (SELECT CATEGORY_ID FROM AUDIO WHERE CATEGORY_ID = ? ORDER BY CREATED_AT LIMIT 1) "
			+ "   AND ID = (SELECT ID FROM AUDIO WHERE CATEGORY_ID = ? ORDER BY ORDER_SEQ DESC, CREATED_AT ASC LIMIT 1)"
			, new Object[]{ categoryId, categoryId});
	}
	
	public List<AudioDTO> selectAudioList(int categoryId) 
	{
		String sql = ""
		+ "SELECT CATEGORY_ID"
		+ "     , ID"
		+ "     , NAME"
		+ "     , PATH"
		+ "     , ORDER_SEQ"
		+ "     , CREATED_AT"
		+ "   FROM AUDIO"
		+ "  WHERE CATEGORY_ID = ?";
		
		// The recent-play list shows the newest first within equal ORDER_SEQ. Other categories
		// break ties by ID.
		if(categoryId==Constants.CATEGORY_ID_RECENT_PLAY)
		{
			sql += ""
			+ " ORDER BY ORDER_SEQ ASC, CREATED_AT DESC\n";
		}
		else
		{
			sql += ""
			+ " ORDER BY ORDER_SEQ ASC, ID ASC\n";
		}		
		
		// rawQuery binds strings, so the int is passed as text. CATEGORY_ID's integer affinity
		// makes SQLite compare it as a number.
		Cursor cursor = mDb.rawQuery(sql, new String[]{categoryId+""});
		
		List<AudioDTO> list = new ArrayList<AudioDTO>();
		
		while(cursor.moveToNext())
		{
			AudioDTO pointer = new AudioDTO();
			
			pointer.setCategoryId(cursor.getInt(0));
			pointer.setId(cursor.getInt(1));
			pointer.setName(renameToOriginalName(cursor.getString(2)));
			pointer.setPath(renameToOriginalName(cursor.getString(3)));
			pointer.setOrderSeq(cursor.getInt(4));
			pointer.setCreated_at(cursor.getString(5));
			
			list.add(pointer);
		}
		
		cursor.close();
		
		return list;
	}

	/**
	 * Counts rows with this exact escaped path in the category, so 0 means the path is not filed
	 * there.
	 */
	public int selectAudioCnt(int categoryId, String audioPath)
	{
		String _path = renameForDb(audioPath);

		Cursor cursor = mDb.rawQuery(""
		+ "SELECT COUNT(*)"
		+ "  FROM AUDIO "
		+ " WHERE CATEGORY_ID = ? "
		+ "  AND PATH = ?"
		+ "", new String[]{""+categoryId, _path});
		
		cursor.moveToFirst();
		
		int result = cursor.getInt(0);
		
		cursor.close();
		
		return result;
	}

	public AudioDTO selectAudio(int categoryId, int audioId) 
	{
		Cursor cursor = mDb.rawQuery(""
		+ "SELECT CATEGORY_ID"
		+ "     , ID"
		+ "     , NAME"
		+ "     , PATH"
		+ "     , ORDER_SEQ"
		+ "     , CREATED_AT"
		+ "   FROM AUDIO"
		+ "  WHERE CATEGORY_ID = ?"
		+ "    AND ID = ?"				
		, new String[]{ categoryId+"", audioId+"" });
		
		AudioDTO pointer = null;
		
		// The primary key allows at most one match, and the result stays null when there is none.
		while(cursor.moveToNext())
		{
			pointer = new AudioDTO();
			
			pointer.setCategoryId(cursor.getInt(0));
			pointer.setId(cursor.getInt(1));
			pointer.setName(renameToOriginalName(cursor.getString(2)));
			pointer.setPath(renameToOriginalName(cursor.getString(3)));
			pointer.setOrderSeq(cursor.getInt(4));
			pointer.setCreated_at(cursor.getString(5));
		}
		
		cursor.close();
		
		return pointer;
	}

	public void deleteAudio(int categoryId, int audioId) 
	{
		// Deletes only the single row with this category and ID.
		mDb.execSQL(""
			+ "DELETE FROM AUDIO "
			+ " WHERE CATEGORY_ID = ? "
			+ "   AND ID = ?"					
			, new String[] { categoryId+"", audioId+""} );
	}	

	public void deleteAudioByCategoryId(int categoryId)
	{
		mDb.execSQL(""
			+ "DELETE FROM AUDIO "
			+ " WHERE CATEGORY_ID = ?"
			, new Object[] {categoryId});
	}
}
