/*
 * Caches the name, image and label views of one device row so BroadcastDeviceAdapter can reuse an
 * inflated row without looking them up again.
 */
package com.lenovo.homecloud;

import android.widget.ImageView;
import android.widget.TextView;

class BroadcastDeviceViewHolder {
    final BroadcastDeviceAdapter adapter;

    TextView nameView;
    
    ImageView imageView;
    
    ImageView labelView;
    
    BroadcastDeviceViewHolder(BroadcastDeviceAdapter adapter){
        super();
        this.adapter = adapter;
    }
}
