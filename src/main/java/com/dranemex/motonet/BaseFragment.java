package com.dranemex.motonet;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base for the pages shown as fragments. Loading, messages and navigation go through a BaseView
 * bound to the hosting activity.
 */
public class BaseFragment extends Fragment implements Constants {
    private final BaseView mBaseView = new BaseView();

    private BaseView getBaseView() {
        mBaseView.mActivity = getActivity();
        return mBaseView;
    }

    public void showLoading(String message) {
        getBaseView().showLoading(message);
    }

    /**
     * May be called from a worker thread: the dialog dismisses itself on its own thread.
     */
    public void hideLoading() {
        mBaseView.hideLoading();
    }

    public void showMessage(Context context, String msg) {
        mBaseView.showMessage(context, msg);
    }

    public void showMessage(Context context, int iRsdMsg) {
        mBaseView.showMessage(context, iRsdMsg);
    }

    public void showActivity(Class activity, int iAnimType) {
        getBaseView().showActivity(activity, iAnimType);
    }

    /**
     * Returns true when the page consumed the back press.
     */
    public boolean onBackPressed() {
        return false;
    }
}
