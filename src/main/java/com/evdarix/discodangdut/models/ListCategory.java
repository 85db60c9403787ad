/*
 * A mutable title, path and image URL. Title and path can be read back, but urlImage has only a
 * setter.
 */
package com.evdarix.discodangdut.models;

public class ListCategory {
    private String title;
    private String path;
    private String urlImage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }
}
