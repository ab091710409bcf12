/*
 * Base for the activities that host fragments. It keeps one BaseView, bound to itself when
 * constructed, and sends navigation through it. It can also wire a view tree so that touches
 * outside text fields hide the soft keyboard.
 */
package com.dranemex.motonet;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class BaseFragmentActivity extends FragmentActivity implements Constants {
    private final BaseView mBaseView = new BaseView();

    public BaseFragmentActivity() {
        mBaseView.mActivity = this;
    }

    /**
     * Touching any view of the tree but an EditText hides the soft keyboard.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            // Returning false leaves the touch unconsumed, so the view's own clicks and scrolls
            // still work.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    BaseView.hideKeyboard(BaseFragmentActivity.this);
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            // Recurses into every child, so one call on the content root covers the whole layout.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                setupUI(((ViewGroup) view).getChildAt(i));
        }
    }

    public void showActivity(Class activity, int iAnimType) {
        mBaseView.showActivity(activity, iAnimType);
    }
}
