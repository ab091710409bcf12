/*
 * Loads and shows the member's balance. Each new view starts a worker thread that fetches the
 * balance and then posts the result to a handler on the main thread, which fills in the text. A
 * failed fetch shows its error through the SHOW_ERROR_MESSAGE message that the API client posts
 * itself.
 */
package com.dranemex.motonet.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranemex.motonet.AppData;
import com.dranemex.motonet.BaseFragment;
import com.dranemex.motonet.R;
import com.dranemex.motonet.communicators.MyAPICommunicator;

/**
 * Shows the member's balance, loaded from the server each time the page opens.
 */
public class AccountBalanceFragment extends BaseFragment {

    private View mView;

    private TextView mTxtBalance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_account_balance, container, false);
        mTxtBalance = (TextView) mView.findViewById(R.id.txt_balance);
        init();
        return mView;
    }

    private void init() {
        showLoading(getString(R.string.msg_waiting));
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread because the call blocks; the handler passed in also
                // receives any error text.
                int balance = MyAPICommunicator.getInstance(getActivity()).getUserBalance(mHandler);
                // A balance of 0 counts as success; only -1 marks a failed request.
                if (balance >= 0) {
                    Message msg = new Message();
                    msg.what = RESPONSE_SUCCESS;
                    msg.arg1 = balance;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(RESPONSE_FAILED);
                }
                hideLoading();
            }
        }.start();
    }

    /**
     * RESPONSE_SUCCESS carries the balance in arg1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The thread may finish after the fragment has left its activity, so late messages are
            // dropped rather than touching detached views.
            if (getActivity() == null)
                return;

            if (msg.what == SHOW_ERROR_MESSAGE) {
                showMessage(getActivity(), (String) msg.obj);
            } else if (msg.what == RESPONSE_SUCCESS) {
                // The amount is formatted with the app's shared decimal format and placed into the
                // page_toman string.
                mTxtBalance.setText(getString(R.string.page_toman, AppData.gDecimalFormat.format(msg.arg1)));
            } else if (msg.what == RESPONSE_FAILED) {

            }
        }
    };
}
