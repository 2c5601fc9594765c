/*
 * Callback that receives a name and a number as two strings.
 */
package com.norritec.myexplorer;

public interface OnContactPick {
    void onSelected(String name, String number);
}
