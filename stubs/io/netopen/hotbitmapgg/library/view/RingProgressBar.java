/*
 * Stand-in for the RingProgressBar library view (io.netopen.hotbitmapgg), which is not served
 * here: a determinate progress bar on the framework's ProgressBar, with its setMax and setProgress.
 */
package io.netopen.hotbitmapgg.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class RingProgressBar extends ProgressBar {

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
