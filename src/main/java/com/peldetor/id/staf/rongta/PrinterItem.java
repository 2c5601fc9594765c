/*
 * Holds the name and MAC address of one Bluetooth printer, set through plain setters.
 */
package com.peldetor.id.staf.rongta;

/**
 * A Bluetooth printer found while scanning or already paired: its device name and MAC address.
 */
public class PrinterItem {

    /**
     * Both fields start empty, so the getters return "" until a setter gives them a value.
     */
    private String name = "";
    private String address = "";

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
