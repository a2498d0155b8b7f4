/*
 * Callback that receives a float progress value on each image frame update.
 */
package com.taldarel.dailystatus.CommonData.ImageCreator;

public interface OnProgressReceiver {
    public void onImageProgressFrameUpdate(float progress);
}
