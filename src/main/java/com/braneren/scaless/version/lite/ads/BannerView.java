package com.braneren.scaless.version.lite.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Banner of the custom ad: shows the downloaded ad image, keeping its aspect ratio.
 */
public class BannerView extends ImageView {

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
    }
}
