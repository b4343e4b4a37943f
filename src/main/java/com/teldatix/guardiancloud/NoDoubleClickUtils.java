/*
 * Reports whether a call comes within 800 ms of the previous one, keeping each call's time in
 * static state that initLastClickTime resets.
 */
package com.teldatix.guardiancloud;

public class NoDoubleClickUtils {

	private static long lastClickTime;
	private static final int SPACE_TIME = 800;
	
	public static void initLastClickTime() {
		lastClickTime = 0;
	}

	public synchronized static boolean isDoubleClick() {
		long currentTime = System.currentTimeMillis();
		boolean isClick2;
		if (currentTime - lastClickTime > SPACE_TIME) {
			isClick2 = false;
		} else {
			isClick2 = true;
		}
		lastClickTime = currentTime;
		return isClick2;
	}
	
}
