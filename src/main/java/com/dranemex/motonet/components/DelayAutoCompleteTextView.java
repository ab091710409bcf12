/*
 * Autocomplete text field that loads the app's regular font from assets in every constructor. When
 * a suggestion is picked, it fills the box with that item's "description" entry rather than the
 * item's toString.
 */
package com.dranemex.motonet.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.dranemex.motonet.Constants;

import java.util.HashMap;

public class DelayAutoCompleteTextView extends AutoCompleteTextView implements Constants {

    public DelayAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A new Typeface is created from assets each time a view is constructed.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), FONT_REGULAR);
        setTypeface(tf);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // Every adapter item must be a HashMap, or the cast throws ClassCastException. A map
        // without a "description" key yields null text.
        return (CharSequence) ((HashMap)selectedItem).get("description");
    }
}
