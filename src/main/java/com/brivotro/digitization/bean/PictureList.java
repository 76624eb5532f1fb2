/*
 * Pairs a picture's file path, fixed at construction, with a selection flag that starts false and
 * is the only thing that changes.
 */
package com.brivotro.digitization.bean;

import java.io.Serializable;

/**
 * A picture of the device and whether it is selected.
 */
public class PictureList implements Serializable {
    private final String path;
    private boolean select;

    public PictureList(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
