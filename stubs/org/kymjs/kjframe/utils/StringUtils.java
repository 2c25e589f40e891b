// Stand-in for KJFrame's StringUtils: the string helpers the app calls.
package org.kymjs.kjframe.utils;

public class StringUtils {

	/** True for null, "" and text of blanks only. */
	public static boolean isEmpty(CharSequence input) {
		if (input == null) {
			return true;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/** The number in obj's text, or 0 when it is not a whole number. */
	public static long toLong(String obj) {
		try {
			return Long.parseLong(obj.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
