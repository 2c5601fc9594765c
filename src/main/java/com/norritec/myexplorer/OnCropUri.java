/*
 * Callback that ExplorerCrop calls with the Uri from a crop broadcast.
 */
package com.norritec.myexplorer;

import android.net.Uri;

public interface OnCropUri {
    void onComplete(Uri uri);
}
