/*
 * Chooses the filename filter for the platform: the 4690 filter when OS4690Utils reports an
 * enhanced system, otherwise the Windows one, both built from the same settings.
 */
package com.norvimex.liverpool.files;

import com.norvimex.liverpool.files.os4690.ExtFilenameFilter4690;
import com.norvimex.liverpool.files.win.ExtFilenameFilterWin;
import com.norvimex.liverpool.saf.OS4690Utils;

public class FilenameFilterManager
{
	public static IFilenameFilter createFilenameFilter(boolean acceptAll, String startWith, String endWith,  String validExtension) 
	{
		if(OS4690Utils.isEnhanced()) 
		{
		    return new ExtFilenameFilter4690(acceptAll, startWith, endWith, validExtension);
		} 
		else
		{
		    return new ExtFilenameFilterWin(acceptAll, startWith, endWith, validExtension);
		}
	}
}
