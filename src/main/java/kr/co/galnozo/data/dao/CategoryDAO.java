/*
 * Manages the CATEGORY table of named, optionally removable categories. create makes the table and
 * seeds ID 1, a non-removable entry named from the recently_played string resource. Categories
 * added through insertCategory are removable and take their ID from the caller, typically from
 * selectMaxIdOfCategory. Lists place ID 1 first and the rest by name, and names go through
 * BaseDao's quote escaping both ways.
 */
package kr.co.galnozo.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import kr.co.galnozo.R;
import kr.co.galnozo.RepeatPlayerApplication;
import kr.co.galnozo.data.dto.CategoryDTO;

public class CategoryDAO extends BaseDao
{
    SQLiteDatabase mDb;
    
    public CategoryDAO(SQLiteDatabase db)
    {
    	mDb = db;
    }
    
    // DROP
    public void drop()
    {
    	mDb.execSQL("DROP TABLE CATEGORY");
    }
    
    // CREATE TABLE
    public void create()
    {
    	// ID INTEGER PRIMARY KEY makes ID the rowid, so inserting a duplicate ID fails.
    	mDb.execSQL(""
    	+ "CREATE TABLE CATEGORY("
    	+ "  ID INTEGER PRIMARY KEY"
    	+ ", NAME TEXT"
    	+ ", REMOVABLE INTEGER"
    	+ ", CREATED_AT DATE"
    	+ ")"
    	+ "");
    	
    	// The seed name is the resource string read when the table is created, stored as plain
    	// text and not escaped.
    	mDb.execSQL(""
        + "INSERT INTO CATEGORY("
        + "  ID, NAME, REMOVABLE, CREATED_AT"
        + ") VALUES("
        + "  1, ?, 0, DATETIME('NOW')"
        + ")"
        , new Object[] { RepeatPlayerApplication.application.getString(R.string.recently_played) });
    }

	public int selectMaxIdOfCategory() 
	{
    	// With the seed row present, the first user category gets 2; an empty table gives 1.
    	Cursor cursor = mDb.rawQuery(""
        + "SELECT CASE WHEN MAX(ID) IS NULL THEN 1"
        + "             ELSE MAX(ID)+1"
        + "        END"
        + "   FROM CATEGORY"
        + ""
        , null);
    	
    	cursor.moveToFirst();
    	
    	int result = cursor.getInt(0);
    	
    	cursor.close();
    	
		return result;
	}
	
    public void insertCategory(int categoryId, String categoryName) 
    {
    	String _categoryName = renameForDb(categoryName);

    	mDb.execSQL(""
        + "INSERT INTO CATEGORY("
        + "  ID, NAME, REMOVABLE, CREATED_AT"
        + ") VALUES("
        + "  ?, ?, 1, DATETIME('NOW')"
        + ")"
        , new Object[] { categoryId, _categoryName });		
	}
	
    /**
     * The query must return ID, NAME and REMOVABLE as its first three columns. REMOVABLE maps to
     * true for any nonzero value, and CREATED_AT is not read.
     */
    public ArrayList<CategoryDTO> selectCategoryList(String sql)
    {
        ArrayList<CategoryDTO> list = new ArrayList<CategoryDTO>();
    
        Cursor cursor = mDb.rawQuery(sql, null);
    
        while (cursor.moveToNext())
        {
            CategoryDTO pointer = new CategoryDTO();
    
            pointer.setId(cursor.getInt(0));
            pointer.setName(renameToOriginalName(cursor.getString(1)));
            pointer.setRemovable(cursor.getInt(2) != 0);
    
            list.add(pointer);
        }
        
        cursor.close();
    
        return list;
    }
    
    //카테고리 리스트 반환
    //순서를 recently_played 먼저 오게 고정 
    public List<CategoryDTO> selectCategoryList()
    {
    	// Fetches the ID 1 row on its own, then appends the rest, so sorting by NAME never moves
    	// it. If row 1 is missing, the list starts with the other categories.
    	List<CategoryDTO> result = selectCategoryList(""
        + "SELECT ID"
        + "     , NAME"
        + "     , REMOVABLE"
        + "     , CREATED_AT"
        + "   FROM CATEGORY"
        + " WHERE ID == 1"
        + "\n");
    	
    	result.addAll(selectCategoryListExceptRecent());
    	
    	return result;
    }

    //ID 1을 제외한 카테고리 리스트를 이름순으로 반환 
    public ArrayList<CategoryDTO> selectCategoryListExceptRecent()
    {
    	return selectCategoryList(""
        + "SELECT ID"
        + "     , NAME"
        + "     , REMOVABLE"
        + "     , CREATED_AT"
        + "   FROM CATEGORY "
        + " WHERE ID != 1 "
        + " ORDER BY NAME"
        + "\n");
    }
    
    public CategoryDTO selectCategory(int categoryId)
    {
        // When no row has this ID, the method returns an empty CategoryDTO rather than null, so a
        // null check cannot detect absence.
        Cursor cursor = mDb.rawQuery(""
        + "SELECT ID"
        + "     , NAME"
        + "     , REMOVABLE"
        + "     , CREATED_AT"
        + "   FROM CATEGORY "
        + " WHERE ID = ?"
        + " ORDER BY NAME"
        + "\n", new String[]{ "" + categoryId });
    
        CategoryDTO pointer = new CategoryDTO();
    
        if (cursor.moveToNext())
        {
            pointer.setId(cursor.getInt(0));
            pointer.setName(renameToOriginalName(cursor.getString(1)));
            pointer.setRemovable(cursor.getInt(2) != 0);
        }
        
        cursor.close();
        
        return pointer;
    }

    //카테고리 아이디를 이용해서 카테고리를 삭제
	public void deleteCategory(int categoryId) 
	{
    	// Removes only the CATEGORY row; this method does not touch the AUDIO table.
    	mDb.execSQL(""
	    	+ "DELETE FROM CATEGORY "
	    	+ " WHERE ID = ?"
	    	+ "\n", new String[]{categoryId+""});
	}	
}
