/*
 * Case helpers for display text. They capitalize the first letter of each space-separated word,
 * with or without lowercasing the rest first, and changeStateString uppercases two-letter state
 * codes.
 */
package com.lanroren.rsa.common.infiniti.utils;

public class TextChangeUtil {
	/**
	 * Trims, then uppercases the ASCII letter at the start and every one after a space, keeping
	 * the rest as is: "new york" gives "New York". Null or "" gives "".
	 */
	public static String firstCapText(String content){
		String output = null;
		if(content != null && !content.equals("")){
			char[] chars = content.trim().toCharArray();
			for (int i = 0; i < chars.length; i++) {
				char tmpChar = chars[i];
				char beforCha = '0';
				if(i>1){
					 beforCha = chars[i-1];
				}
				
				if (i == 0 || beforCha == ' ') {
					if (tmpChar >= 'a' && tmpChar <= 'z') {
						// In ASCII a lowercase letter is 32 above its capital, so 'a' becomes 'A'.
						tmpChar = (char) (tmpChar - 32);
						chars[i] = tmpChar;
					}
				}
				
			}
			output = String.valueOf(chars);
		}
		if(output == null){
			output = "";
		}
		return output;
	}
	
	/**
	 * Lowercases the whole string first, so "NEW YORK" gives "New York". A two-character input is
	 * uppercased as a whole, untrimmed, before that step.
	 */
	public static String firstCapTextChange(String content){
		String ouputString = null;
		if(content != null && !content.equals("")){
			if(content.length()==2){
				return content.toUpperCase();
			}
			char[] chars = content.toLowerCase().trim().toCharArray();
			for (int i = 0; i < chars.length; i++) {
				char tmpChar = chars[i];
				char beforCha = '0';
				if(i>1){
					 beforCha = chars[i-1];
				}
				
				if (i == 0 || beforCha == ' ') {
					if (tmpChar >= 'a' && tmpChar <= 'z') {
						tmpChar = (char) (tmpChar - 32);
						chars[i] = tmpChar;
					}
				}
				
			}
			ouputString = String.valueOf(chars);
		}
		if(ouputString == null){
			ouputString = "";
		}
		return ouputString;
	}
	
	/**
	 * state must be non-null. If its trimmed length is 2, the whole untrimmed string is
	 * uppercased, so "ca" gives "CA". Otherwise the word-capitalizing conversion is used.
	 */
	public static String changeStateString(String state){
		if (state.trim().length() == 2) {
			return state.toUpperCase();
		}
		return firstCapTextChange(state);
	}
	
	
	public static String allCapLowerCaseTextChange(String content){
		String ouputString = null;
		if(content != null && !content.equals("")){
			char[] chars = content.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				char tmpChar = chars[i];
				if (tmpChar > 'A') {
				}
			}
			ouputString = String.valueOf(chars);
		}
		return ouputString;
	}
	
	public static String allCapUpperCaseTextChange(String content){
		String ouputString = null;
		if(content != null && !content.equals("")){
			char[] chars = content.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				char tmpChar = chars[i];
				if (tmpChar > 'a') {
				}
				
			}
			ouputString = String.valueOf(chars);
		}
		return ouputString;
	}
	
}
