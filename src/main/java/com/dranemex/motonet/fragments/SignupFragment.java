/*
 * Runs a two-step sign-up: a form collects name, mobile, email and referral code, and once the
 * server registers the member the view switches to passcode entry with a resend countdown. Each
 * server call runs on its own thread through MyAPICommunicator and reports back by posting a
 * message code to mHandler, which makes every view change on the UI thread. RESPONSE_TICK_DOWN
 * messages drive a 30-step countdown; when it ends, RESPONSE_INPUT_PASSCODE enables a single
 * resend, and the next such message replaces the resend button with the email and support options.
 * onCreateView must run first, since it binds all views through initViews.
 */
package com.dranemex.motonet.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dranemex.motonet.BaseView;
import com.dranemex.motonet.R;
import com.dranemex.motonet.activities.HomeActivity;
import com.dranemex.motonet.communicators.MyAPICommunicator;

/**
 * Sign-up view with passcode confirmation and resend options.
 */
public class SignupFragment extends BaseView implements View.OnClickListener {

    private View mView;
    /**
     * The four button views are looked up in the activity, not in mView, so showView and the
     * handler switch which one is visible.
     */
    private View mLayoutSignUp, mLayoutConfirmPasscode, mBtnContinue, mBtnSignup, mBtnLoginSignup, mBtnLogin;
    private TextView mTxtFullName, mTxtReferralCode, mTxtEmail, mTxtPasscode, mTxtMobile, mBtnSendPasscodeAgain;
    private TextView mTxtEnterPassword;
    private View mLayoutSendPasscodeEmail;

    /**
     * mTryCount counts RESPONSE_INPUT_PASSCODE messages and is only ever incremented; mTickCount
     * is the seconds left in the resend countdown.
     */
    private int mTryCount = 0, mTickCount = 30;
    /**
     * SHOW_ERROR_MESSAGE shows msg.obj as text; RESPONSE_INPUT_PASSCODE means the countdown ended
     * or a resend succeeded. The failure codes are received and ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == SHOW_ERROR_MESSAGE)
            {
                showMessage(getActivity(), (String) msg.obj);
            }

            else if(msg.what == RESPONSE_REGISTER_SUCCESS){
                // The hint embeds the mobile number as it reads in the form field when this
                // message is handled.
                mTxtEnterPassword.setHint("ارسال شد" + mTxtMobile.getText().toString() + "کد فعال سازی به");

                // Switches from the form to passcode entry, hides all activity buttons but
                // btn_login_signup, and greys out resend until the countdown ends.
                mLayoutSignUp.setVisibility(View.GONE);
                mLayoutConfirmPasscode.setVisibility(View.VISIBLE);

                mBtnSendPasscodeAgain.setText("30 ثانیه تا امکان ارسال مجدد کد");
                mBtnSendPasscodeAgain.setTextColor(getActivity().getResources().getColor(R.color.text_color14));
                mBtnSendPasscodeAgain.setEnabled(false);
                mBtnSendPasscodeAgain.setVisibility(View.VISIBLE);
                mLayoutSendPasscodeEmail.setVisibility(View.GONE);
                mBtnSignup.setVisibility(View.GONE);
                mBtnLoginSignup.setVisibility(View.VISIBLE);
                mBtnLogin.setVisibility(View.GONE);
                mBtnContinue.setVisibility(View.GONE);
                // Reset before the first tick so that every successful registration starts a full
                // 30-second countdown.
                mTickCount = 30;
                mHandler.sendEmptyMessage(RESPONSE_TICK_DOWN);

            }
            else if(msg.what == RESPONSE_TICK_DOWN){
                // Starting from 30, ticks show 30 down to 0 one second apart, 31 updates in all.
                // The tick that shows 0 drops the count to -1 and posts RESPONSE_INPUT_PASSCODE at
                // once, about 30 seconds after the first tick.
                mBtnSendPasscodeAgain.setText(mTickCount + " ثانیه تا امکان ارسال مجدد کد");
                mTickCount --;
                if(mTickCount < 0) {
                    mHandler.sendEmptyMessage(RESPONSE_INPUT_PASSCODE);
                }
                else{
                    mHandler.sendEmptyMessageDelayed(RESPONSE_TICK_DOWN, DELAY_SECOND);
                }
            }
            else if(msg.what == RESPONSE_REGISTER_FAILED){

            }
            else if(msg.what == RESPONSE_LOGIN_SUCCESS){
                showActivity(HomeActivity.class, ANIMATION_RIGHT_TO_LEFT);
                // Both removals run on the UI thread in the same callback, so no pending tick or
                // passcode message can update the views once login has moved on to HomeActivity.
                mHandler.removeMessages(RESPONSE_INPUT_PASSCODE);
                mHandler.removeMessages(RESPONSE_TICK_DOWN);
            }
            else if(msg.what == RESPONSE_LOGIN_FAILED){

            }
            else if(msg.what == RESPONSE_SEND_NEW_PASSCODE_AGAIN_SUCCESS) // ارسال مجدد رمز با موفقيت انجام شد
            {
                // Takes the same path as the end of the countdown and so increments mTryCount:
                // after the countdown gives 1 and this resend gives 2, the resend button is hidden
                // and the email layout is shown.
                mHandler.sendEmptyMessage(RESPONSE_INPUT_PASSCODE);
            }
            else if(msg.what == RESPONSE_SEND_NEW_PASSCODE_AGAIN_FAILED) // ارسال مجدد رمز با شکست مواجه شد
            {

            }
            else if(msg.what == RESPONSE_SEND_NEW_PASSCODE_EMAIL_SUCCESS){ // ارسال مجدد کد با ايميل با موفقيت انجام شد
                showMessage(getActivity(), R.string.msg_waiting);
            }
            else if(msg.what == RESPONSE_SEND_NEW_PASSCODE_EMAIL_FAILED) // ارسال مجدد کد با ايميل با شکست مواجه شد
            {

            }
            else if(msg.what == RESPONSE_INPUT_PASSCODE)
            {
                // Trace: the countdown ending makes mTryCount 1, which enables resend; a
                // successful resend makes it 2 or more, which takes the else branch for good.
                mTryCount ++;
                if(mTryCount == 1)
                {
                    mBtnSendPasscodeAgain.setEnabled(true);
                    mBtnSendPasscodeAgain.setText(R.string.send_passcode_again);
                    mBtnSendPasscodeAgain.setTextColor(getActivity().getResources().getColor(R.color.text_color1));
                }
                else {
                    mBtnSendPasscodeAgain.setVisibility(View.GONE);
                    mLayoutSendPasscodeEmail.setVisibility(View.VISIBLE);

                    // Longer hint that also embeds the mobile number and points the user to the
                    // other options now shown.
                    mTxtEnterPassword.setHint("ارسال شد. اگر همچنان کد را دریافت نکردید از روش های ذیل استفاده کنید." + mTxtMobile.getText().toString() + "کد فعالسازی به ");
                }
            }
        }
    };

    /**
     * Mandatory Constructor
     */
    public SignupFragment() {
        super();
    }

    /**
     * Not a framework callback: the caller passes in an already inflated view and the host
     * activity. mActivity must be set before initViews, which uses it to find the activity's
     * buttons. Clicks on btn_signup and btn_login_signup in the activity are routed to this
     * class's onClick. The view starts on the sign-up form with only the sign-up button visible.
     */
    public View onCreateView(View parentView, Activity activity) {
        mView = parentView;
        mActivity = activity;

        initViews();
        mActivity.findViewById(R.id.btn_signup).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_login_signup).setOnClickListener(this);

        mView.findViewById(R.id.btn_send_passcode_by_email).setOnClickListener(this);
        mView.findViewById(R.id.btn_contact_support_team).setOnClickListener(this);
        mView.findViewById(R.id.btn_send_passcode_again).setOnClickListener(this);

        mLayoutSignUp.setVisibility(View.VISIBLE);
        mLayoutConfirmPasscode.setVisibility(View.GONE);
        mBtnSignup.setVisibility(View.VISIBLE);
        mBtnLoginSignup.setVisibility(View.GONE);

        return mView;
    }

    /**
     * Because the buttons live in the activity, their visibility is reset each time this view is
     * shown: the sign-up form shows only btn_signup, and passcode entry shows only
     * btn_login_signup.
     */
    public void showView(){
        mView.setVisibility(View.VISIBLE);
        if(mLayoutSignUp.getVisibility() == View.VISIBLE)
        {
            mBtnSignup.setVisibility(View.VISIBLE);
            mBtnLoginSignup.setVisibility(View.GONE);
            mBtnLogin.setVisibility(View.GONE);
            mBtnContinue.setVisibility(View.GONE);;
        }
        else{
            mBtnSignup.setVisibility(View.GONE);
            mBtnLoginSignup.setVisibility(View.VISIBLE);
            mBtnLogin.setVisibility(View.GONE);
            mBtnContinue.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        mBtnSignup = mActivity.findViewById(R.id.btn_signup);
        mBtnLoginSignup = mActivity.findViewById(R.id.btn_login_signup);
        mBtnLogin = mActivity.findViewById(R.id.btn_login);
        mBtnContinue = mActivity.findViewById(R.id.btn_continue);

        mLayoutSignUp = mView.findViewById(R.id.layout_signup);
        mTxtFullName = (TextView) mView.findViewById(R.id.txt_fullname);
        mTxtMobile = (TextView) mView.findViewById(R.id.txt_mobile);
        mTxtEmail = (TextView) mView.findViewById(R.id.txt_email);
        mTxtReferralCode = (TextView) mView.findViewById(R.id.txt_referral_code);

        mTxtEnterPassword = (TextView) mView.findViewById(R.id.txt_enter_passcode);
        mLayoutConfirmPasscode = mView.findViewById(R.id.layout_confirm_passcode);
        // Looked up inside the confirm layout rather than in mView.
        mTxtPasscode = (TextView) mLayoutConfirmPasscode.findViewById(R.id.txt_passcode);
        mBtnSendPasscodeAgain = (TextView) mView.findViewById(R.id.btn_send_passcode_again);
        mLayoutSendPasscodeEmail = mView.findViewById(R.id.layout_send_passcode_email);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id)
        {
            case R.id.btn_signup:
                onSignup();
                break;
            case R.id.btn_login_signup:
                onLogin();
                break;
            case R.id.btn_send_passcode_again:
                onSendPasscodeAgain();
                break;
            case R.id.btn_send_passcode_by_email:
                onSendPasscodeEmail();
                break;
            case R.id.btn_contact_support_team:
                onContactSupportTeam();
                break;
        }
    }

    /**
     * Checks full name, then mobile, and shows the first message that applies; email and referral
     * code may be empty. All fields are read into finals on the UI thread so the worker uses only
     * those copies and the handler.
     */
    private void onSignup() {
        final String fullName = mTxtFullName.getText().toString();
        final String mobile = mTxtMobile.getText().toString();
        final String email = mTxtEmail.getText().toString();
        final String referralCode = mTxtReferralCode.getText().toString();

        if(TextUtils.isEmpty(fullName))
        {
            showMessage(getActivity(), R.string.msg_empty_fullname);
        }
        else if(TextUtils.isEmpty(mobile))
        {
            showMessage(getActivity(), R.string.msg_empty_phone);
        }
        else
        {
            showLoading(getActivity().getString(R.string.msg_waiting));
            Thread thread = new Thread()
            {
                @Override
                public void run() {
                    //send a request to server . . .
                    boolean bRet = MyAPICommunicator.getInstance(getActivity()).registerMember(fullName, mobile, referralCode, email, mHandler);
                    // Either result code is posted, and hideLoading follows in both cases.
                    if(bRet)
                        mHandler.sendEmptyMessage(RESPONSE_REGISTER_SUCCESS);
                    else
                        mHandler.sendEmptyMessage(RESPONSE_REGISTER_FAILED);
                    hideLoading();
                }
            };
            thread.start();
        }
    }

    /**
     * Only the passcode is checked; the mobile comes from the sign-up form field, which is hidden
     * but keeps its text.
     */
    private void onLogin() {
        final String mobile = mTxtMobile.getText().toString();
        final String passcode = mTxtPasscode.getText().toString();
        if(TextUtils.isEmpty(passcode))
        {
            showMessage(getActivity(), R.string.msg_empty_passcode);
        }
        else {
            showLoading(getActivity().getString(R.string.msg_waiting));
            Thread thread = new Thread()
            {
                @Override
                public void run() {
                    //send a request to server . . .
                    boolean bRet = MyAPICommunicator.getInstance(getActivity()).loginMember(mobile, passcode, mHandler);
                    if(bRet)
                        mHandler.sendEmptyMessage(RESPONSE_LOGIN_SUCCESS);
                    else
                        mHandler.sendEmptyMessage(RESPONSE_LOGIN_FAILED);
                    hideLoading();
                }
            };
            thread.start();
        }

    }

    /**
     * The resend button is hidden before registration and disabled during the countdown, so this
     * runs only after RESPONSE_INPUT_PASSCODE has enabled it.
     */
    private void onSendPasscodeAgain()
    {
        final String mobile = mTxtMobile.getText().toString();
        showLoading(getActivity().getString(R.string.msg_waiting));
        Thread thread = new Thread()
        {
            @Override
            public void run() {
                //send a request to server . . .
                boolean bRet = MyAPICommunicator.getInstance(getActivity()).sendNewPasscode(mobile, mHandler);
                if(bRet)
                    mHandler.sendEmptyMessage(RESPONSE_SEND_NEW_PASSCODE_AGAIN_SUCCESS);
                else
                    mHandler.sendEmptyMessage(RESPONSE_SEND_NEW_PASSCODE_AGAIN_FAILED);
                hideLoading();
            }
        };
        thread.start();
    }

    /**
     * On success the handler only shows the waiting message; the countdown and mTryCount are left
     * unchanged.
     */
    private void onSendPasscodeEmail()
    {
        final String mobile = mTxtMobile.getText().toString();
        showLoading(getActivity().getString(R.string.msg_waiting));
        Thread thread = new Thread()
        {
            @Override
            public void run() {
                //send a request to server . . .
                boolean bRet = MyAPICommunicator.getInstance(getActivity()).sendNewPasscodeByEmail(mobile, mHandler);
                if(bRet)
                    mHandler.sendEmptyMessage(RESPONSE_SEND_NEW_PASSCODE_EMAIL_SUCCESS);
                else
                    mHandler.sendEmptyMessage(RESPONSE_SEND_NEW_PASSCODE_EMAIL_FAILED);
                hideLoading();
            }
        };
        thread.start();
    }

    /**
     * Without CALL_PHONE, this asks for it on API 23 and above and returns without calling, so the
     * user has to tap again after granting; on older versions nothing happens. With the
     * permission, ACTION_CALL places the call at once instead of opening the dialer.
     */
    private void onContactSupportTeam()
    {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // Runtime permission requests are only available from API 23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getActivity().requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 123);
            }

        } else {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:+15555550123"));
            getActivity().startActivity(callIntent);
        }
    }

}
