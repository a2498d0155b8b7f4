package com.taldarel.dailystatus.CommonData;

/**
 * The kind of template the status maker works on: set by the list screens, read by the preview.
 */
public enum VideoType {
    /**
     * Only these two kinds; the preview reads whichever a list screen set last.
     */
    SPECTRUM, PARTICLE_NEW
}
