package com.torrolin.tattoomyphoto.scale;

import android.content.Context;
import android.util.AttributeSet;

/** The zoomable image view of the subsampling-scale-image-view library, under the app's name. */
public class SubsamplingScaleImageView extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView {
    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
