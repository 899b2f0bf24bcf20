/*
 * Application subclass holding a per-instance out-call flag, two public static flags, and a static
 * name-to-Typeface map that addTypeface fills and getTypeface reads, shared by every instance.
 */
package com.zalroria.rsa.component;

import android.app.Application;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class RSApplication extends Application {
	private boolean isOutCall=false;
	public static boolean isPopuped;
	public static boolean isScheduled;
	
	private static Map<String , Typeface> sTypefaces;
	public void setIsoutCall(boolean outCall){
		isOutCall=outCall;
	}
	public boolean getIsoutCall(){
		return isOutCall;
	}
	
	public void addTypeface(String name , Typeface typeface) {
		// The map is created lazily, so getTypeface returns null until the first add.
		if(sTypefaces == null) {
			sTypefaces = new HashMap<String, Typeface>();
		}
		sTypefaces.put(name, typeface);
	}
	
	/**
     * To get specific Typeface.
     * @param name 
     * @return  Typeface
     */
	public Typeface getTypeface(String name) {
		if(sTypefaces == null || name == null) {
			return null;
		}
		return sTypefaces.get(name);
	}
}
