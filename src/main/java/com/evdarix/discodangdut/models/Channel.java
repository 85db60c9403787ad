/*
 * A plain mutable holder for four strings: title, artist, lyric text and URL. Each field starts
 * null, and each setter stores its value as given, without any check.
 */
package com.evdarix.discodangdut.models;

public class Channel {
    private String title;
    private String artist;
    private String lirik;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getLirik() {
        return lirik;
    }

    public void setLirik(String lirik) {
        this.lirik = lirik;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
