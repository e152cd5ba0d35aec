/*
 * Decides which file names a directory listing accepts and hands out a java.io.FilenameFilter
 * wrapping that test as a plain Object. The constructor builds the filter at once, and the filter
 * reads the fields on every call.
 */
package com.norvimex.liverpool.files.win;

import com.norvimex.liverpool.files.IFilenameFilter;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.log4j.Logger;

public class ExtFilenameFilterWin implements IFilenameFilter {
	private static final Logger logger = Logger.getLogger(ExtFilenameFilterWin.class.getName());

	private FilenameFilter filenameFilter;


	private boolean acceptAll;
	private String startWith;
	private String endWith;
	private String validExtension;


	public ExtFilenameFilterWin(boolean acceptAll, String startWith, String endWith, String validExtension){
		this.acceptAll = acceptAll;
		this.startWith = startWith;
		this.endWith = endWith;
		this.validExtension = validExtension;
		this.initialize();
	}

	public void initialize () {
		filenameFilter = new FilenameFilter(){
			public boolean accept(File file, String name){
				logger.info("Listado de archivos: " + file.getAbsolutePath() + " - " + name);
				return validateName(name);
			}
		};
	}

	protected boolean validateName (String name) {

		// Unless acceptAll is set, a name must start with startWith and end with endWith, ignoring
		// case, where an empty string skips that check; startWith ab accepts ABC.12. acceptAll
		// skips only this test, not the extension test below.
		if(!acceptAll && ((startWith.length() != 0 && !name.toUpperCase().startsWith(startWith.toUpperCase())) || (endWith.length() != 0 && !name.toUpperCase().endsWith(endWith.toUpperCase()))))
			return false;

		// With NUMBER, everything after the first dot must parse as an Integer: a.12 passes, but
		// a.b.12, a. and names without a dot fail.
		if(validExtension != null && validExtension.equals("NUMBER")){
			int posi = name.indexOf(".");
			if(posi < 0)
				return false;

			try{
				String nameExt = name.substring(posi + 1);
				Integer.valueOf(nameExt);
			}catch(Exception e){
				return false;
			}
		}
		return true;

	}

	public Object getFilenameFilter() {
		return filenameFilter;
	}


}
