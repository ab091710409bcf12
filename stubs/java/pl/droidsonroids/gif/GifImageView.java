/*
 * Stand-in for the android-gif-drawable GifImageView, whose native GIF decoder can't load on the
 * JVM: a plain ImageView that shows its images still.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
