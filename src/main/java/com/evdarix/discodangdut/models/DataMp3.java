/*
 * Serializable holder for one audio item's data: id, title, name, link, path and download path,
 * format, size and length, a time string, an image link, an uploader, a play count, lyric text,
 * and three int markers. Every field is a String or an int, so Java serialization needs nothing
 * more, and a whole object can be put into an Intent or Bundle. Every field has a getter and a
 * setter, except format and mtime, which can only be set.
 */
package com.evdarix.discodangdut.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping a field changes it, and copies serialized before the change then fail to load.
 */
public class DataMp3 implements Serializable {
    /**
     * Defaults to 0 when never set, so here an unset id cannot be told apart from an id of 0.
     */
    private int id;
    private String title;
    private String name;
    private String link;
    private String path;
    private String downloadPath;
    private String format;
    private String size;
    /**
     * Size and length are stored as the text they were given; nothing here parses them, so callers
     * must convert them before any arithmetic.
     */
    private String length;
    private String mtime;
    private String imageLink;
    private String uploader;
    private String playBackCount;
    private String textLirik;
    /**
     * TagLirik, downloaded and bookmark are plain ints that start at 0; nothing in this class
     * limits them to 0 or 1 or gives their values a meaning.
     */
    private int tagLirik;
    private int downloaded;
    private int bookmark;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getUploader() {
        return uploader;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public String getPlayBackCount() {
        return playBackCount;
    }

    public void setPlayBackCount(String playBackCount) {
        this.playBackCount = playBackCount;
    }

    public String getTextLirik() {
        return textLirik;
    }

    public void setTextLirik(String textLirik) {
        this.textLirik = textLirik;
    }

    public int getTagLirik() {
        return tagLirik;
    }

    public void setTagLirik(int tagLirik) {
        this.tagLirik = tagLirik;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public int getBookmark() {
        return bookmark;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }
}
