/*
 * Holds one video entry: name, thumbnail URL, videoUrl and webmUrl. Each getter returns exactly
 * what its setter stored; nothing is checked or defaulted, so any field never set reads as null.
 */
package com.taldarel.dailystatus.Model;

public class VideoDetails {
    private String name;
    private String thumbUrl;
    private String videoUrl;
    private String webmUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getWebmUrl() {
        return webmUrl;
    }

    public void setWebmUrl(String webmUrl) {
        this.webmUrl = webmUrl;
    }
}
