// Stand-in for Chris Banes' PhotoView (com.github.chrisbanes.photoview.PhotoView), which is not
// served here. It is a plain ImageView, without zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView usable from layouts, where the app shows attached photos. */
public class PhotoView extends ImageView {

    /**
     * A plain ImageView: no pinch-zoom, unlike the library's PhotoView.
     */
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
