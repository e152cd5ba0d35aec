/*
 * Reuses its parent's file handling but creates new index and data files with the four-argument
 * POSFile constructor instead of the six-argument one.
 */
package com.norvimex.liverpool.saf.impl;

import com.ibm.OS4690.FlexosException;
import com.ibm.OS4690.InvalidParameterException;
import com.ibm.OS4690.POSFile;

public class StoreAndForward4690Multi extends StoreAndForward4690 {

	public StoreAndForward4690Multi(String filesPath) throws Exception {
		super(filesPath);
	}


	protected POSFile createPOSFile(String file) throws FlexosException, InvalidParameterException{
		return (new POSFile(file, "rw", 0, 0));
	}

}
