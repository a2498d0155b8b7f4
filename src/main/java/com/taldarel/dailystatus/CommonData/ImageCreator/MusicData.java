package com.taldarel.dailystatus.CommonData.ImageCreator;

/**
 * The preview's sound track.
 */
public class MusicData {
    /**
     * Path of the audio file; after a song is picked it equals AppController.audioPath.
     */
    public String track_data;
    public long track_duration;
    public String track_Title;
}
