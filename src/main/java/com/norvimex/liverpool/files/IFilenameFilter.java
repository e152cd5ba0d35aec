package com.norvimex.liverpool.files;

/**
 * The Interface IFilenameFilter.
 */
public interface IFilenameFilter {

    /**
     * Gets the filename filter.
     * 
     * @return the filename filter
     */
    public Object getFilenameFilter();

}
