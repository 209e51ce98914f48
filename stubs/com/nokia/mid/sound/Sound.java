/*
 * Stand-in for Nokia's UI API Sound, the phone's tone player, which no machine here has. It keeps
 * the data and format it is given, and play writes one line naming the format and the byte count.
 */
package com.nokia.mid.sound;

public class Sound {

	private byte[] data;
	private int format;

	public Sound(byte[] data, int format) {
		this.data = data;
		this.format = format;
	}

	public void play(int loop) {
		System.out.println("Sound: format " + format + ", " + data.length + " bytes");
	}
}
