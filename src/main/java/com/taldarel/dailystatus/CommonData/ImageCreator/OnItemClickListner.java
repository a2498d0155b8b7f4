/*
 * Callback that receives the tapped view and the item it represents.
 */
package com.taldarel.dailystatus.CommonData.ImageCreator;

import android.view.View;

public interface OnItemClickListner<T> {
    public void onItemClick(View view, T data);
}
