/*
 * Six string fields, each with a setter. All but duration have getters, so a duration stored here
 * cannot be read back through this class.
 */
package com.evdarix.discodangdut.models;

public class TrackSoundCloud {
    private String name;
    private String duration;
    private String tumbnail;
    private String uploader;
    /**
     * Kept as a String, so the count must be parsed before any numeric comparison or sum;
     * comparing the strings directly would rank "9" above "10".
     */
    private String playbackCount;
    private String streamingUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTumbnail() {
        return tumbnail;
    }

    public void setTumbnail(String tumbnail) {
        this.tumbnail = tumbnail;
    }

    public String getUploader() {
        return uploader;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public String getPlaybackCount() {
        return playbackCount;
    }

    public void setPlaybackCount(String playbackCount) {
        this.playbackCount = playbackCount;
    }

    public String getStreamingUrl() {
        return streamingUrl;
    }

    public void setStreamingUrl(String streamingUrl) {
        this.streamingUrl = streamingUrl;
    }
}
