/*
 * Starts ExplorerActivity in plain image mode and hands the picked image as a File to an
 * OnExploreComplete callback. open writes "crop" plus the code into the static
 * BROADCAST_ACTION_IMAGE, re-registers its single receiver and starts the activity, which
 * broadcasts the path under that value.
 */
package com.norritec.myexplorer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.io.File;

public class ExplorerImage {
    public static String BROADCAST_ACTION_IMAGE = "com.norritec.myexplorer.image";
    Context mContext;
    OnExploreComplete exploreComplete;

    public ExplorerImage(Context context) {
        this.mContext = context;
    }

    private final ExplorerImageReceiver explorerImageReceiver = new ExplorerImageReceiver() {
        @Override
        public void onResult(String path) {
            File file = new File(path);
            // Only a path naming an existing regular file reaches the callback; otherwise the
            // receiver still unregisters and the request ends silently.
            if (file.isFile()) {
                exploreComplete.onSelected(file);
            }
            try {
                mContext.unregisterReceiver(explorerImageReceiver);
            } catch (IllegalArgumentException e){

            }
        }
    };

    public void open(String code, OnExploreComplete onExploreComplete) {
        // Code "7" gives "crop7"; set first because the filter and ExplorerActivity both read it.
        BROADCAST_ACTION_IMAGE = "crop" + code;
        try {
            mContext.unregisterReceiver(explorerImageReceiver);
        } catch (IllegalArgumentException e){

        }
        exploreComplete = onExploreComplete;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_IMAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(explorerImageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(explorerImageReceiver, filter);
        }
        Intent i = new Intent(mContext, ExplorerActivity.class);
        i.putExtra("type", "image");
        mContext.startActivity(i);
    }

}
