/*
 * Blends two ARGB colors channel by channel and rescales a color's alpha, packing every result
 * back into an int through android.graphics.Color.
 */
package com.norritec.mymaterial.util;

import android.graphics.Color;

public class ColorUtil {

  /**
   * Linear interpolation rounded to the nearest int, so start 0, end 255 and fraction 0.5 give
   * round(127.5) = 128.
   */
  private static int getMiddleValue(int startValue, int endValue, float fraction) {
    return Math.round(startValue + (endValue - startValue) * fraction);
  }

  /**
   * The shortcuts return an end color exactly, with no rounding, when both colors match or the
   * fraction is 0 or 1.
   */
  public static int getMiddleColor(int startColor, int endColor, float fraction) {
    if (startColor == endColor) {
      return endColor;
    }
    if (fraction == 0f) {
      return startColor;
    }
    if (fraction == 1f) {
      return endColor;
    }

    return Color.argb(getMiddleValue(Color.alpha(startColor), Color.alpha(endColor), fraction),
        getMiddleValue(Color.red(startColor), Color.red(endColor), fraction),
        getMiddleValue(Color.green(startColor), Color.green(endColor), fraction),
        getMiddleValue(Color.blue(startColor), Color.blue(endColor), fraction));
  }

  /**
   * The RGB bits are kept and the alpha byte is replaced by the rounded alpha times the factor, so
   * alpha 200 with factor 0.5 becomes 100.
   */
  public static int getColor(int color, float alphaFactor) {
    return (color & 0x00FFFFFF) | (Math.round(Color.alpha(color) * alphaFactor) << 24);
  }

}
