/*
 * A small stand-in for the GestureImageView library (com.polites.android), written from this
 * app's calls: the app only creates it and uses it as a plain ImageView.
 */
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
