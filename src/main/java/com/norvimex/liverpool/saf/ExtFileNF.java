package com.norvimex.liverpool.saf;

import com.ibm.OS4690.File4690;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Archivo no fisico, envuelve una instancia de File o File4690.
 */
public class ExtFileNF {
	/**
	 * Each instance holds either a File4690 or a java.io.File in the untyped file field, and
	 * enhanced records which one, so every cast below must test enhanced first.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ExtFileNF.class.getName());
	private boolean enhanced = false;
	private Object file;
	
	/**
	 * Constructor, crea una instancia de File o File4690 dependiendo de 
	 * si el entorno es 4690 con modo enhanced o no.
	 * @param path
	 * @param name
	 */
	public ExtFileNF(String path, String name) {
		// checkEnhanced must run before the branch, because it alone sets enhanced, which starts
		// as false.
		checkEnhanced();
		if (enhanced) {
			this.file = new File4690(path, name);
		} else {
			this.file = new File(path, name);
		}
	}

	/**
	 * Constructor, crea una instancia de File o File4690 dependiendo de 
	 * si el entorno es 4690 con modo enhanced o no.
	 * @param path
	 */
	public ExtFileNF(String path) {
		checkEnhanced();
		if (enhanced) {
			this.file = new File4690(path);
		} else {
			this.file = new File(path);
		}
	}

	/**
	 *  Returns the absolute pathname string of this abstract pathname.
	 * @see File4690.getAbsolutePath
	 * @see File.getAbsolutePath
	 * @return
	 */
	public String getAbsolutePath() {
		// The cast matches the type chosen in the constructor.
		if (enhanced) {
			File4690 f = ((File4690)this.file);
			return f.getAbsolutePath();
		} else {
			File f = ((File)this.file);
			return f.getAbsolutePath();
		}
	}
	
	/**
	 * Tests whether the file or directory denoted by this abstract path name exists.
	 * @see File4690.exists
	 * @see File.exists
	 * @return
	 */
	public boolean exists() {
		if (enhanced) {
			File4690 f = ((File4690)this.file);
			return f.exists();
		} else {
			File f = ((File)this.file);
			return f.exists();
		}
	}

	/**
	 * Deletes the file or directory denoted by this abstract path name.
	 * @see File4690.delete
	 * @see File.delete
	 * @return
	 */
	public boolean delete() {
		if (enhanced) {
			File4690 f = ((File4690)this.file);
			return f.delete();
		} else {
			File f = ((File)this.file);
			return f.delete();
		}
	}

	/**
	 * Verifica que el entorno de ejecucion sea modo enhanced.
	 */
	void checkEnhanced() {
		// Only the presence of the File4690 class is tested, not the operating system; compare
		// OS4690Utils.isEnhanced, which also requires is4690. The check reruns on every
		// construction.
		try {
			Class.forName("com.ibm.OS4690.File4690");
			enhanced = true;
		} catch (ClassNotFoundException e) {
			logger.debug("checkEnhanced: No es modo enhanced.");
		}
	}
	
}
