/*
 * Stand-in for the IBM 4690 OS Java API, written from this project's calls; not IBM's code.
 */
package com.ibm.OS4690;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileInputStream4690 extends FileInputStream {

    public FileInputStream4690(File4690 file) throws FileNotFoundException {
        super(file);
    }
}
