// Stand-in for com.dravalor.jpos.image.ImageLoader of the printer SDK (not served by any
// registry). Decodes an image (file or bytes) with BitmapFactory into a grey-level matrix
// int[height][width] (0 = black .. 255 = white) and gives the threshold below which a pixel is
// printed as black.
package com.dravalor.jpos.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {

    private int thresHoldValue = 128;

    public int getThresHoldValue() {
        return thresHoldValue;
    }

    /** Reads and decodes the file; null when it is not an image. */
    public int[][] imageLoad(String fileName) throws IOException {
        InputStream in = new FileInputStream(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return imageLoad(out.toByteArray());
        } finally {
            in.close();
        }
    }

    /** Decodes the encoded image bytes; null when they are not an image. */
    public int[][] imageLoad(byte[] input) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(input, 0, input.length);
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[][] grey = new int[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = bitmap.getPixel(x, y);
                int alpha = Color.alpha(c);
                int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                // transparent pixels count as white paper
                grey[y][x] = 255 - (255 - lum) * alpha / 255;
            }
        }
        return grey;
    }
}
