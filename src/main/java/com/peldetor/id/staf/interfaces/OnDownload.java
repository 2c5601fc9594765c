/*
 * Callback pair telling a caller whether a download succeeded or failed.
 */
package com.peldetor.id.staf.interfaces;

public interface OnDownload {
    public void onSuccess();
    public void onFailed();
}
