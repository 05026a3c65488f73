/*
 * Room row for one bound device, keyed by MAC, so inserting the same device again replaces its row
 * under BleDao's REPLACE strategy. All fields are final and set only through the constructor,
 * which Room also uses to read rows back.
 */
package com.ixlevex.sinks.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class BleListItem {

    @PrimaryKey
    @NonNull
    private final String mac;
    /**
     * Both inserts, in BleActivity and in AppCase, store 1 here.
     */
    private final int kind;
    private final String color;
    private final String size;
    private final String location;
    /**
     * MyApplication writes 0 on connect and 1 on disconnect; new rows start at 1.
     */
    private final int bleStatus;

    public BleListItem(@NonNull String mac, int kind, String color, String size, String location, int bleStatus) {
        this.mac = mac;
        this.kind = kind;
        this.color = color;
        this.size = size;
        this.location = location;
        this.bleStatus = bleStatus;
    }

    @NonNull
    public String getMac() {
        return mac;
    }

    public int getKind() {
        return kind;
    }

    public String getColor() {
        return color;
    }

    public String getSize() {
        return size;
    }

    public String getLocation() {
        return location;
    }

    public int getBleStatus() {
        return bleStatus;
    }
}
