// Stand-in for Google Mobile Ads' banner view, which no registry here serves: an empty view that
// takes a layout's place and accepts requests without reaching any ad server, so no banner shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
