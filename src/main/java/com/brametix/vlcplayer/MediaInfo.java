/*
 * Declares an empty main method, so running this class does nothing.
 */
package com.brametix.vlcplayer;

public class MediaInfo {

	public static void main(String[] args) {
	}

}
