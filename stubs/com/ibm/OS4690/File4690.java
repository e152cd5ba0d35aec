/*
 * Stand-in for the IBM 4690 OS Java API, written from this project's calls; not IBM's code.
 * A 4690 file name over java.io.File.
 */
package com.ibm.OS4690;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class File4690 extends File {

    private static final long serialVersionUID = 1L;

    public File4690(String pathname) {
        super(pathname);
    }

    public File4690(String parent, String child) {
        super(parent, child);
    }

    public File4690[] listFiles() {
        return listFiles((FilenameFilter4690) null);
    }

    public File4690[] listFiles(FilenameFilter4690 filter) {
        String[] names = list();
        if (names == null) {
            return null;
        }
        List files = new ArrayList();
        for (int i = 0; i < names.length; i++) {
            if (filter == null || filter.accept(this, names[i])) {
                files.add(new File4690(getPath(), names[i]));
            }
        }
        return (File4690[]) files.toArray(new File4690[files.size()]);
    }
}
