/*
 * Callback that ExplorerImage calls only with a File that exists.
 */
package com.norritec.myexplorer;

import java.io.File;

public interface OnExploreComplete {
    void onSelected(File file);
}
