/*
 * Stand-in for the IBM 4690 OS Java API, written from this project's calls; not IBM's code.
 */
package com.ibm.OS4690;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FileOutputStream4690 extends FileOutputStream {

    public FileOutputStream4690(File4690 file) throws FileNotFoundException {
        super(file);
    }

    public FileOutputStream4690(File4690 file, boolean append) throws FileNotFoundException {
        super(file, append);
    }
}
