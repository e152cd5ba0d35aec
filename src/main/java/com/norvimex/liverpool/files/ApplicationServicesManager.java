/*
 * Returns the store and controller identifiers from Utils, turning a null result into an empty
 * string so callers never receive null.
 */
package com.norvimex.liverpool.files;

import com.norvimex.liverpool.util.Utils;

public class ApplicationServicesManager {
	
	
	public static String getStoreID() {
		String result = Utils.storeID("");
    	if (result==null) {
    		result = "";
    	}
    	return result;
	}
	
	public static String getControllerId() {
		String result = Utils.controllerId();
    	if (result==null) {
    		result = "";
    	}
    	return result;
	}

}
