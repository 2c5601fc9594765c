/*
 * Single-method callback that receives a File through onFile.
 */
package com.norritec.myexplorer;

import java.io.File;

public interface OnCropFile {
    void onFile(File file);
}
