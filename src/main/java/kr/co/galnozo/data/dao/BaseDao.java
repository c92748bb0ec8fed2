/*
 * Swaps single quotes for a marker token before storage and back after reading; null passes
 * through unchanged.
 */
package kr.co.galnozo.data.dao;

public class BaseDao
{
    protected String renameForDb(String value)
    {
    	if(value==null)
    		return null;
    	
    	return value.replaceAll("'", "^^..^^");
    }
    
    protected String renameToOriginalName(String value)
    {
    	if(value==null)
    		return null;
    	
    	return value.replaceAll("\\^\\^\\.\\.\\^\\^", "'");
    }
}
