package com.taldarel.dailystatus.CommonData.ImageCreator;

/**
 * One of the device's images; imageCount counts how often it is picked (0: not picked).
 */
public class ImageData {
    /**
     * File path of the image, as the media store's DATA column lists it.
     */
    public String imagePath;
    public int imageCount = 0;
}
