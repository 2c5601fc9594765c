/*
 * Single-method callback that receives a File through onComplete.
 */
package com.norritec.myexplorer;

import java.io.File;

public interface OnCameraFile {
    void onComplete(File file);
}
