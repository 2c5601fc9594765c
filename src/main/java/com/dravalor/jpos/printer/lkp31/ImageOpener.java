/*
 * Converts an image, loaded by ImageLoader from a file path or raw bytes, into a byte array with
 * MobileImageConverter and the loader's threshold, and keeps the result in image; the four size
 * getters delegate to the same converter.
 */
package com.dravalor.jpos.printer.lkp31;

import android.util.Log;

import com.dravalor.jpos.image.ImageLoader;
import com.dravalor.jpos.image.MobileImageConverter;

import java.io.IOException;

public class ImageOpener {
	private ImageLoader imageLoader = new ImageLoader();
	private MobileImageConverter converter = new MobileImageConverter();
	byte[]  image;

	protected int getDxH() {
		if (converter != null)
			return	converter.getxH(); 
		return 0;
	}
	protected int getDxL()  {
		if (converter != null)
			return	converter.getxL();  
		return 0;
	}
	protected int getDyH()  {
		if (converter != null)
			return	converter.getyH(); 
		return 0;
	}
	protected int getDyL()  {
		if (converter != null)
			return	converter.getyL(); 
		return 0;
	}
	protected byte[] load(String FileName) {
		// Cleared first, so a failed or empty load returns null instead of the previous image.
		image = null;
		try {
			int[][] temp= null;
			temp = imageLoader.imageLoad(FileName);

			if (temp != null) {
				// Read after imageLoad, from the same loader instance.
				int thresHold = imageLoader.getThresHoldValue();
				image = converter.convertBitImageReverse(temp,thresHold);
			}
		} catch (IOException ie) {
			Log.e("ImageOpener",ie.getMessage(),ie);
		}
		return image;
	}


	protected byte[] load(byte[] input) {
		image= null;

		try {
			int[][] temp= imageLoader.imageLoad(input);
			if (temp != null) {
				int thresHold = imageLoader.getThresHoldValue();
				image = converter.convertBitImageReverse(temp,thresHold);
			}
		} catch (Exception E) {
			Log.e("ImageOpener",E.getMessage(),E);
		}

		return image;
	}

	protected byte[] getImage() {
		return image;
	}


}
