// Stand-in for com.dravalor.jpos.image.MobileImageConverter of the printer SDK (not served by any
// registry). Turns a grey-level matrix int[height][width] into raster bit image data as sent with
// GS v 0: one bit per dot, 8 dots a byte, leftmost dot in the high bit, a set bit (printed dot)
// for a pixel darker than the threshold. The size of the last image is kept as xL xH (bytes a row)
// and yL yH (rows), the parameters of the raster command.
package com.dravalor.jpos.image;

public class MobileImageConverter {

    private int xL, xH, yL, yH;

    public int getxL() {
        return xL;
    }

    public int getxH() {
        return xH;
    }

    public int getyL() {
        return yL;
    }

    public int getyH() {
        return yH;
    }

    public byte[] convertBitImageReverse(int[][] image, int thresHold) {
        int height = image.length;
        int width = height > 0 ? image[0].length : 0;
        int bytesPerRow = (width + 7) / 8;
        xL = bytesPerRow & 0xFF;
        xH = (bytesPerRow >> 8) & 0xFF;
        yL = height & 0xFF;
        yH = (height >> 8) & 0xFF;

        byte[] data = new byte[bytesPerRow * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (image[y][x] < thresHold) {
                    data[y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
