/*
 * Holds one audio entry's name, thumbnail URL and MP3 URL; each getter returns what its setter
 * stored, and unset fields read as null.
 */
package com.taldarel.dailystatus.Model;

public class AudioDetails {
    private String name;
    private String thumbUrl;
    private String mp3Url;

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

    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }
}
