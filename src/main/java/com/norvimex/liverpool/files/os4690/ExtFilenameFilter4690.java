/*
 * Adapts the inherited name checks for use by File4690.listFiles: initialize() builds an anonymous
 * FilenameFilter4690 that logs each directory and name at info level and accepts a name when
 * validateName does.
 */
package com.norvimex.liverpool.files.os4690;

import com.ibm.OS4690.File4690;
import com.ibm.OS4690.FilenameFilter4690;
import com.norvimex.liverpool.files.win.ExtFilenameFilterWin;

import org.apache.log4j.Logger;

public class ExtFilenameFilter4690 extends ExtFilenameFilterWin {

    private static final Logger logger = Logger.getLogger(ExtFilenameFilter4690.class.getName());

    /**
     * Null until initialize() runs, so getFilenameFilter returns null before then.
     */
    private FilenameFilter4690  filenameFilter;

    public ExtFilenameFilter4690(boolean acceptAll, String startWith, String endWith, String validExtension) {
        super(acceptAll, startWith, endWith, validExtension);
    }

    public void initialize() {

        filenameFilter = new FilenameFilter4690() {
            public boolean accept(File4690 file, String name) {
                logger.info("Listado de archivos: " + file.getAbsolutePath() + " - " + name);
                return validateName(name);
            }
        };
    }

    public Object getFilenameFilter() {
        return filenameFilter;
    }
}
