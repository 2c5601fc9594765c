/*
 * Scales the bitmap to the requested size and encodes it into one byte array holding a complete
 * 1-bit BMP. It then writes that array to a file and always calls the callback. toMonochromeBmp
 * builds the headers and the pixel rows with the two little-endian helpers below it. Each pixel
 * becomes black or white by comparing its brightness, blended toward white by transparency, with
 * THRESHOLD.
 */
package com.peldetor.id.staf.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.norritec.myutils.AppDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns a bitmap into a monochrome (1 bit per pixel) BMP file for the receipt printer. The file is
 * written as fileName + ".bmp" in the app's "STAF" directory, and OnConvert.onFinish is called when
 * the conversion is over (also when writing failed; the caller checks that the file exists).
 */
public class BitmapConvertor {

    public interface OnConvert {
        void onFinish();
    }

    // Pixels darker than this grey level are printed black.
    private static final int THRESHOLD = 128;

    Context mContext;

    public BitmapConvertor(Context context) {
        mContext = context;
    }

    /**
     * Converts the bitmap at width x height pixels (it is scaled first when its own size differs)
     * and saves it as fileName + ".bmp".
     */
    public void convertBitmap(Bitmap inputBitmap, int width, int height, String fileName, OnConvert onConvert) {
        Bitmap bitmap = inputBitmap;
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            // Filtering is on, so scaling smooths the image before it is cut to two colours.
            bitmap = Bitmap.createScaledBitmap(inputBitmap, width, height, true);
        }

        AppDir appDir = new AppDir(mContext, "STAF");
        File file = new File(appDir.rootDir(), fileName + ".bmp");
        FileOutputStream out = null;
        try {
            // FileOutputStream replaces any file already at this name.
            out = new FileOutputStream(file);
            out.write(toMonochromeBmp(bitmap));
        } catch (IOException e) {
            Log.e("BitmapConvertor", "convertBitmap() " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }

        // onConvert may be null, and then nothing is called.
        if (onConvert != null) {
            onConvert.onFinish();
        }
    }

    /**
     * The bytes of a 1-bit BMP: file header, BITMAPINFOHEADER, a two-colour palette (0 black,
     * 1 white) and the rows bottom-up, each padded to a multiple of 4 bytes. Transparent pixels
     * count as white paper.
     */
    private byte[] toMonochromeBmp(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rows hold one bit per pixel and are rounded up to whole 32-bit words. For example, a
        // width of 384 gives 12 words, or 48 bytes, and a width of 10 still takes 4 bytes.
        int rowSize = ((width + 31) / 32) * 4;
        int imageSize = rowSize * height;
        // 14 bytes of file header, a 40-byte info header and 2 palette entries of 4 bytes, so
        // pixel data starts at byte 62.
        int dataOffset = 14 + 40 + 8;
        int fileSize = dataOffset + imageSize;

        // The array starts all zero, which makes palette entry 0 black and every pixel bit 0
        // (black). Only white pixels need their bit set below.
        byte[] bmp = new byte[fileSize];
        // BITMAPFILEHEADER
        bmp[0] = 'B';
        bmp[1] = 'M';
        putInt(bmp, 2, fileSize);
        putInt(bmp, 10, dataOffset);
        // BITMAPINFOHEADER
        putInt(bmp, 14, 40);
        putInt(bmp, 18, width);
        // A positive height marks the rows as stored bottom-up, which is why rows are placed in
        // reverse below.
        putInt(bmp, 22, height);
        putShort(bmp, 26, 1);       // planes
        putShort(bmp, 28, 1);       // bits per pixel
        putInt(bmp, 30, 0);         // no compression
        putInt(bmp, 34, imageSize);
        putInt(bmp, 38, 2835);      // 72 dpi
        putInt(bmp, 42, 2835);
        putInt(bmp, 46, 2);         // colours in the palette
        putInt(bmp, 50, 2);
        // palette: index 0 black, index 1 white (blue, green, red, reserved)
        bmp[58] = (byte) 0xFF;
        bmp[59] = (byte) 0xFF;
        bmp[60] = (byte) 0xFF;

        int[] pixels = new int[width];
        for (int y = 0; y < height; y++) {
            // Reading one row at a time keeps the buffer at width ints instead of the whole image.
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
            // Bottom-up order: y = 0, the top row, is written as the last row in the file.
            int rowStart = dataOffset + (height - 1 - y) * rowSize;
            for (int x = 0; x < width; x++) {
                int c = pixels[x];
                // Weighted brightness from 0 to 255. For example, pure red (255, 0, 0) gives 76,
                // which is below 128 and prints black.
                int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                // Blends the brightness toward white by how transparent the pixel is. Alpha 0
                // gives 255 (white). Black at alpha 128 gives 255 - 255 * 128 / 255 = 127, which
                // prints black.
                int grey = 255 - (255 - lum) * Color.alpha(c) / 255;
                if (grey >= THRESHOLD) {
                    // The leftmost pixel is the high bit of each byte. For example, x = 10 sets
                    // mask 0x20 in byte 1 of the row.
                    bmp[rowStart + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return bmp;
    }

    /**
     * Little-endian, lowest byte first; for example, 62 is written as 3E 00 00 00.
     */
    private static void putInt(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
        b[offset + 2] = (byte) (value >> 16);
        b[offset + 3] = (byte) (value >> 24);
    }

    private static void putShort(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
    }
}
