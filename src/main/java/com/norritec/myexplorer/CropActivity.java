/*
 * Does the whole crop in onCreate with no layout: reads the request extras, decodes the source
 * with sampling, turns it upright, cuts and scales it as asked, compresses it into the output Uri
 * and finishes. decode, orientation and rotate are helpers called in that order, and each opens
 * its own stream from the content resolver.
 */
package com.norritec.myexplorer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crop screen started by Crop: reads the source image, turns it upright by its EXIF orientation,
 * cuts the centred square when an aspect is given, scales it down to the maximum size when one is
 * given, and writes it to the output Uri (PNG when the image has transparency, JPEG otherwise).
 * Finishes with RESULT_OK and the output Uri, or RESULT_CANCELED when the image cannot be read or
 * written.
 */
public class CropActivity extends Activity {

    /**
     * Longest side decoded when no maximum size is given, to keep large photos within memory.
     */
    private static final int MAX_DECODE_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri source = intent.getData();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Any positive pair of aspect values means a square; the ratio itself is ignored.
        boolean square = intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0) > 0 && intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0) > 0;
        int maxX = intent.getIntExtra(Crop.EXTRA_MAX_X, 0);
        int maxY = intent.getIntExtra(Crop.EXTRA_MAX_Y, 0);

        try {
            // Each missing limit falls back to MAX_DECODE_SIDE, so withMaxSize(800, 0) decodes
            // against 800 by 2048.
            Bitmap bitmap = decode(source, maxX > 0 ? maxX : MAX_DECODE_SIDE, maxY > 0 ? maxY : MAX_DECODE_SIDE);
            // Rotating first means the square and the size limit apply to the upright image.
            bitmap = rotate(bitmap, orientation(source));

            if (square) {
                // E.g. 3000 by 2000 gives a side of 2000 and offsets of 500 and 0, so equal strips
                // come off both long ends.
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            }
            // Scaling needs both limits to be positive and only ever shrinks; an image that
            // already fits is kept as it is.
            if (maxX > 0 && maxY > 0 && (bitmap.getWidth() > maxX || bitmap.getHeight() > maxY)) {
                // The smaller ratio wins: 2000 by 1500 with a limit of 1000 by 1000 gives min(0.5,
                // 0.667) = 0.5, so the result is 1000 by 750.
                float scale = Math.min((float) maxX / bitmap.getWidth(), (float) maxY / bitmap.getHeight());
                // max(1, …) keeps a very thin side from rounding to zero pixels, which
                // createScaledBitmap rejects.
                bitmap = Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }

            OutputStream out = getContentResolver().openOutputStream(output);
            try {
                // PNG keeps the alpha channel that JPEG cannot store; PNG is lossless, so it
                // ignores the quality of 100.
                if (bitmap.hasAlpha()) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } finally {
                out.close();
            }

            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (IOException | RuntimeException e) {
            Log.e("Error cropping image: " + e.getMessage(), e);
            setResult(RESULT_CANCELED);
        }
        // finish runs on both paths, so the caller always gets a result code.
        finish();
    }

    /**
     * Decodes with the largest power-of-two sample size that still leaves both sides at least
     * maxX by maxY.
     */
    private Bitmap decode(Uri source, int maxX, int maxY) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(source);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }

        int sampleSize = 1;
        // E.g. 4000 by 3000 against 1000 by 1000: a size of 2 gives 2000 by 1500, while 4 would
        // make the short side 750, so the sample size stays 2.
        while (options.outWidth / (sampleSize * 2) >= maxX && options.outHeight / (sampleSize * 2) >= maxY) {
            sampleSize *= 2;
        }

        // Fresh options, so the bounds-only flag from the first pass does not carry into the real
        // decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = getContentResolver().openInputStream(source);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // decodeStream returns null for data it cannot decode; throwing IOException sends that
            // case to RESULT_CANCELED.
            if (bitmap == null) {
                throw new IOException("Cannot decode " + source);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    private int orientation(Uri source) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        try {
            return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } finally {
            in.close();
        }
    }

    /**
     * Only the three plain rotations turn the image; mirrored and all other orientation values
     * return it unchanged.
     */
    private static Bitmap rotate(Bitmap bitmap, int orientation) {
        int degrees;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        } else {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap with the matrix and filtering returns a new bitmap whose width and height
        // swap for 90 and 270 degrees.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
