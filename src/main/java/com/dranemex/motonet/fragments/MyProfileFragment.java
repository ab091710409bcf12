/*
 * Shows the signed-in user's profile and sends edits back to the server. onCreateView binds seven
 * text fields, fills name, mobile and e-mail from AppData.gUserInfo, and wires the submit button.
 * The phone and birthday fields start with whatever the layout holds. Submitting reads every field
 * on the main thread, calls updateProfile on a worker thread and reports the boolean result to
 * mHandler, which shows a success message.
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

public class MyProfileFragment extends BaseFragment {
    private View mView;
    private TextView mTxtFullName, mTxtMobileNumber, mTxtPhoneNumber, mTxtEmail, mTxtBDYear, mTxtBDMonth, mTxtBDDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_my_profile, container, false);

        mTxtFullName = (TextView) mView.findViewById(R.id.txt_fullname);
        mTxtMobileNumber = (TextView) mView.findViewById(R.id.txt_mobile_number);
        mTxtPhoneNumber = (TextView) mView.findViewById(R.id.txt_phone_number);
        mTxtEmail = (TextView) mView.findViewById(R.id.txt_email);

        mTxtBDYear = (TextView) mView.findViewById(R.id.txt_birthday_year);
        mTxtBDMonth = (TextView) mView.findViewById(R.id.txt_birthday_month);
        mTxtBDDay = (TextView) mView.findViewById(R.id.txt_birthday_day);

        mView.findViewById(R.id.btn_submit_changes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitChanges();
            }
        });

        init();

        return mView;
    }

    private void init()
    {
        // Only three of the seven fields are prefilled. AppData.gUserInfo must already be set when
        // this view is created.
        mTxtFullName.setText(AppData.gUserInfo.name);
        mTxtMobileNumber.setText(AppData.gUserInfo.mobile);
        mTxtEmail.setText(AppData.gUserInfo.email);
    }

    private void onSubmitChanges()
    {
        // Values are read here, before the thread starts, because views may only be read on the
        // main thread. No field is validated, so empty text is submitted as it is.
        final String fullName = mTxtFullName.getText().toString();
        final String mobileNumber = mTxtMobileNumber.getText().toString();
        final String phoneNumber = mTxtPhoneNumber.getText().toString();
        final String email = mTxtEmail.getText().toString();
        final String bdYear = mTxtBDYear.getText().toString();
        final String bdMonth = mTxtBDMonth.getText().toString();
        final String bdDay = mTxtBDDay.getText().toString();

        showLoading(getString(R.string.msg_waiting));

        Thread taskCheckShow = new Thread() {

            @Override
            public void run() {
                // The birthday arguments go in day, month, year order, the reverse of the order
                // they were read above.
                boolean bRet = MyAPICommunicator.getInstance(getActivity()).updateProfile(fullName, mobileNumber, phoneNumber, email, bdDay, bdMonth, bdYear, mHandler);

                if(bRet) {
                    mHandler.sendEmptyMessage(RESPONSE_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(RESPONSE_FAILED);
                }

                // Runs after the result message is queued, still on this worker thread.
                hideLoading();
            }
        };

        taskCheckShow.start();
    }

    /**
     * Bound to the looper of the thread that constructs this object, so the results posted by the
     * worker thread are shown on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Failure shows nothing in this handler. Any error text arrives through
            // SHOW_ERROR_MESSAGE, posted by the communicator.
            if(msg.what == SHOW_ERROR_MESSAGE)
            {
                showMessage(getActivity(), (String)msg.obj);
            }
            else if(msg.what == RESPONSE_SUCCESS)
            {
                showMessage(getActivity(), R.string.msg_success);
            }
            else if(msg.what == RESPONSE_FAILED)
            {

            }
        }
    };
}
