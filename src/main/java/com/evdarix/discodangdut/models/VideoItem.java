/*
 * Five string fields, all set-only: id, category, duration, title and description can be stored,
 * but no method here returns them.
 */
package com.evdarix.discodangdut.models;

public class VideoItem {
    private String id;
    private String category;
    private String duration;
    private String title;
    private String description;

    public void setId(String id) {
        this.id = id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
