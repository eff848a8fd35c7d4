/*
 * Plain mutable holder pairing a width and height as public fields.
 */
package com.valteno.android.common.graphics;

public class WDTImageDimensions {

	public int width;
	public int height;
	
	public WDTImageDimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}

}
