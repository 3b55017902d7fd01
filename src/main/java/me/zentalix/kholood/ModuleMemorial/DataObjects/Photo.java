/*
 * Holds one photo's addresses at three sizes as plain strings with getters and setters, and is
 * Serializable so it can be written into a Bundle.
 */
package me.zentalix.kholood.ModuleMemorial.DataObjects;

import java.io.Serializable;

/**
 * A photo of a memorial, at its three sizes (urls).
 */
public class Photo implements Serializable {

    /**
     * Each size starts as an empty string, so its getter returns empty rather than null until its
     * setter is called.
     */
    String highres = "";
    String large = "";
    String thumbnail = "";

    public String getHighres() {
        return highres;
    }

    public void setHighres(String highres) {
        this.highres = highres;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
