package kr.co.galnozo.data.dao;

public class BaseDao
{
    /**
     * Single quotes are stored as a marker string, and renameToOriginalName maps it back. A null
     * value stays null.
     */
    protected String renameForDb(String value)
    {
    	if(value==null)
    		return null;
    	
    	String _value = value;
    	_value = _value.replaceAll("'", "^^..^^");
    	
    	return _value;
    }
    
    protected String renameToOriginalName(String value)
    {
    	if(value==null)
    		return null;
    	
    	String _renamed = value;
    	_renamed= _renamed.replaceAll("\\^\\^\\.\\.\\^\\^", "'");
    	
    	return _renamed;
    }
}
