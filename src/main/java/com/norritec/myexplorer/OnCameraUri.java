/*
 * Callback that TakeCamera calls with the Uri from a camera broadcast.
 */
package com.norritec.myexplorer;

import android.net.Uri;

public interface OnCameraUri {
    void onComplete(Uri uri);
}
