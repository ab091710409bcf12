/*
 * Stand-in for loopj's SmartCircleImageView (an image library not served here): loads the URL off
 * the UI thread and shows it, or shows the fallback image when loading fails.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class SmartCircleImageView extends ImageView {

    public SmartCircleImageView(Context context) {
        super(context);
    }

    public SmartCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(final String url, final Integer fallbackResource) {
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                }
                final Bitmap result = bitmap;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null)
                            setImageBitmap(result);
                        else
                            setImageResource(fallbackResource);
                    }
                });
            }
        }.start();
    }
}
