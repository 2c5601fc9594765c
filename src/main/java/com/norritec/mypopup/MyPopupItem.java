/*
 * Holder for one popup row: an action id, a value string and a title. All three are set once in
 * the constructor and only read back through the getters.
 */
package com.norritec.mypopup;

/**
 * One row of a MyPopup: the action id passed back to the listener, the value callers match on and
 * the title shown.
 */
public class MyPopupItem {

    private int actionId;
    private String value;
    private String title;

    public MyPopupItem(int actionId, String value, String title) {
        this.actionId = actionId;
        this.value = value;
        this.title = title;
    }

    public int getActionId() {
        return actionId;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }
}
