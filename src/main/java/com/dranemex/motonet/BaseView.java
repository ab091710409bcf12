/*
 * Shared base for screen helpers that act on a host Activity held in mActivity: it shows and hides
 * a waiting dialog, shows long toasts, hides the soft keyboard and starts other activities with
 * optional slide or push transitions. mActivity must be assigned before the dialog and activity
 * helpers run, since they go through it. The toast and activity helpers catch and drop every
 * exception, so a failure there shows nothing to the user or the log.
 */
package com.dranemex.motonet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dranemex.motonet.dialog.WaitingDialog;

public class BaseView implements Constants {
    public Activity mActivity;
    public View mParentView;
    public WaitingDialog mWaitingDialog;

    public Handler mFragmentHandler = null;
    public boolean isRun = false;
    public void setFragmentHandler(Handler handler) {
        mFragmentHandler = handler;
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * ctx must be an Activity because it is cast to one; with no focused view there is no window
     * token, and the method returns without hiding anything.
     */
    public static void hideKeyboard(final Context ctx) {
        InputMethodManager inputManager = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = ((Activity) ctx).getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void showLoading(String message) {
        // Each call builds a new dialog and overwrites the field, so hideLoading dismisses only
        // the latest one.
        mWaitingDialog = new WaitingDialog(getActivity(), message);
        mWaitingDialog.show();
    }

    public void hideLoading() {
        if (mWaitingDialog != null)
            mWaitingDialog.dismiss();
        // Clearing the field makes a second hideLoading call do nothing.
        mWaitingDialog = null;
    }

    public void showMessage(android.content.Context context, String msg) {
        try {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {

        }
    }

    public void showMessage(android.content.Context context, int iRsdMsg) {
        try {
            Toast toast = Toast.makeText(context, iRsdMsg, Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {

        }
    }

    public void showActivity(android.content.Intent intent, int iAnimType) {
        // By default the current activity is finished after the new one starts.
        showActivity(intent, iAnimType, true);
    }

    /**
     * iAnimType is one of the ANIMATION_ values; other values keep the default transition.
     * overridePendingTransition must come right after startActivity to apply.
     */
    public void showActivity(android.content.Intent intent, int iAnimType, boolean isFinish) {
        try {
            // If startActivity throws, the catch skips both the transition and finish, so the
            // current activity stays open.
            mActivity.startActivity(intent);
            switch (iAnimType) {
                case ANIMATION_RIGHT_TO_LEFT:
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case ANIMATION_LEFT_TO_RIGHT:
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    break;
                case ANIMATION_BOTTOM_TO_UP:
                    getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    break;
                case ANIMATION_UP_TO_BOTTOM:
                    getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                    break;
                default:
                    break;
            }
            if (isFinish)
                getActivity().finish();
        } catch (Exception e) {

        }
    }

    /**
     * Starts the class with the platform's default transition and always finishes the current
     * activity once the start succeeds.
     */
    public void showActivity(Class activity) {
        try {
            Intent intent = new Intent(getActivity(), activity);
            mActivity.startActivity(intent);
            getActivity().finish();
        } catch (Exception e) {

        }
    }

    public void showActivity(Class activity, int iAnimType) {
        showActivity(activity, iAnimType, true);
    }

    /**
     * Same flow as the Intent version, but it first builds an explicit Intent for the class; for
     * example, ANIMATION_BOTTOM_TO_UP with isFinish true pushes the new screen up and closes this
     * one.
     */
    public void showActivity(Class activity, int iAnimType, boolean isFinish) {
        try {
            Intent intent = new Intent(getActivity(), activity);
            mActivity.startActivity(intent);
            switch (iAnimType) {
                case ANIMATION_RIGHT_TO_LEFT:
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case ANIMATION_LEFT_TO_RIGHT:
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    break;
                case ANIMATION_BOTTOM_TO_UP:
                    getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    break;
                case ANIMATION_UP_TO_BOTTOM:
                    getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                    break;
                default:
                    break;
            }
            if (isFinish)
                getActivity().finish();
        } catch (Exception e) {

        }
    }
}
