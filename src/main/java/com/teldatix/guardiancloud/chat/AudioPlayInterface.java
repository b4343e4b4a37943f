/*
 * Declares a single callback that plays audio named by a path string.
 */
package com.teldatix.guardiancloud.chat;

public interface AudioPlayInterface {
	
	public void playAudio(String audioPath);

}
