/*
 * Holds six fields that are set through setters. Of these, only liric can be read back, so the
 * others are write-only from outside. The ints default to 0 and the strings to null until set.
 */
package com.evdarix.discodangdut.models;

public class DataLiric {
    private int id;
    private String title;
    private String artis;
    private String liric;
    private int cord;
    private String link;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtis(String artis) {
        this.artis = artis;
    }

    public String getLiric() {
        return liric;
    }

    public void setLiric(String liric) {
        this.liric = liric;
    }

    public void setCord(int cord) {
        this.cord = cord;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
