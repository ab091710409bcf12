/*
 * Runs a two-stage sign-in by mobile number: the first stage asks the server to send a passcode,
 * and the second takes that passcode and logs in. The continue, login, resend and e-mail taps each
 * run one MyAPICommunicator call on a new worker thread. That thread turns the boolean result into
 * a message code for mHandler, and every screen change happens in that handler. A successful send
 * swaps the number layout for the confirm layout and starts a chain of RESPONSE_TICK_DOWN messages
 * that ends in RESPONSE_INPUT_PASSCODE, where mTryCount decides whether resend or the e-mail
 * option is offered. onCreateView must run first, because it fills every view field the other
 * methods use.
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
 * Extends BaseView rather than a framework fragment. Its views come from the parent view and
 * activity handed to onCreateView, and the continue, login and signup buttons live in the
 * activity, outside that parent view.
 */
public class LoginFragment extends BaseView implements View.OnClickListener {
    private TextView mBtnSendPasscodeAgain;
    private View mBtnContinue, mBtnLogin, mBtnLoginSignup, mBtnSignup;
    private TextView mTxtMobile, mTxtPasscode, mTxtEnterPassword;
    private View mLayoutInputNumber, mLayoutConfirmPasscode, mLayoutSendPasscodeEmail;
    private View mView;

    /**
     * Counts arrivals at RESPONSE_INPUT_PASSCODE. Nothing here resets it, so only the first
     * arrival re-enables resend, and every later one shows the e-mail option.
     */
    private int mTryCount = 0;
    /**
     * Seconds left before resend is allowed. It is set back to 30 on each successful first send
     * and lowered once per tick.
     */
    private int mTickCount = 30;

    public View onCreateView(View parentView, Activity activity) {
        mView = parentView;
        mActivity = activity;

        // initViews searches both mActivity and mView, so both must be assigned above it.
        initViews();

        // These two buttons are found in the activity, not in mView, so this fragment claims
        // activity-level controls as their listener.
        mActivity.findViewById(R.id.btn_continue).setOnClickListener(this);
        mActivity.findViewById(R.id.btn_login).setOnClickListener(this);
        mView.findViewById(R.id.btn_send_passcode_by_email).setOnClickListener(this);
        mView.findViewById(R.id.btn_contact_support_team).setOnClickListener(this);
        mView.findViewById(R.id.btn_send_passcode_again).setOnClickListener(this);

        // Starts at the number stage, with the number input shown, the confirm stage hidden, and
        // Continue offered instead of Login.
        mLayoutInputNumber.setVisibility(View.VISIBLE);
        mLayoutConfirmPasscode.setVisibility(View.GONE);

        mBtnContinue.setVisibility(View.VISIBLE);
        mBtnLogin.setVisibility(View.GONE);

        return mView;
    }

    /**
     * Re-shows the view and resets the shared activity buttons from whichever stage layout is
     * visible: Continue for the number stage, otherwise Login. The login-signup and signup buttons
     * are hidden in both cases.
     */
    public void showView() {
        mView.setVisibility(View.VISIBLE);

        if (mLayoutInputNumber.getVisibility() == View.VISIBLE) {
            mBtnContinue.setVisibility(View.VISIBLE);
            mBtnLogin.setVisibility(View.GONE);
            mBtnLoginSignup.setVisibility(View.GONE);
            mBtnSignup.setVisibility(View.GONE);
        } else {
            mBtnContinue.setVisibility(View.GONE);
            mBtnLogin.setVisibility(View.VISIBLE);
            mBtnLoginSignup.setVisibility(View.GONE);
            mBtnSignup.setVisibility(View.GONE);
        }
    }

    private void initViews()
    {
        // The four buttons are looked up in the activity because they sit outside the parent view.
        // All other lookups are scoped to mView.
        mBtnContinue = mActivity.findViewById(R.id.btn_continue);
        mBtnLogin = mActivity.findViewById(R.id.btn_login);
        mBtnLoginSignup = mActivity.findViewById(R.id.btn_login_signup);
        mBtnSignup = mActivity.findViewById(R.id.btn_signup);

        mLayoutInputNumber = mView.findViewById(R.id.layout_input_number);

        mTxtMobile = (TextView) mView.findViewById(R.id.txt_login_mobile);
        mTxtEnterPassword = (TextView) mView.findViewById(R.id.txt_enter_passcode);


        mLayoutConfirmPasscode = mView.findViewById(R.id.layout_confirm_passcode);
        mTxtPasscode = (TextView) mView.findViewById(R.id.txt_passcode);

        mBtnSendPasscodeAgain = (TextView) mView.findViewById(R.id.btn_send_passcode_again);
        mLayoutSendPasscodeEmail = mView.findViewById(R.id.layout_send_passcode_email);
    }

    /**
     * Routes taps from the five buttons registered in onCreateView. Any other id falls through and
     * is ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id)
        {
            case R.id.btn_login:
                onLogin();
                break;
            case R.id.btn_continue:
                onContinue();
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
            default:
                break;

        }
    }

    /**
     * The number is read before the thread starts, because views may only be read on the main
     * thread. An empty number is not checked and goes to the communicator as it is.
     */
    private void onContinue()
    {
        final String mobile = mTxtMobile.getText().toString();
        showLoading(mActivity.getString(R.string.msg_waiting));

        Thread taskReset = new Thread(){
            @Override
            public void run() {
                // The handler is passed in so the communicator can post SHOW_ERROR_MESSAGE with
                // error text. The outcome itself arrives separately as a success or failure code.
                boolean bRet = MyAPICommunicator.getInstance(getActivity()).sendNewPasscode(mobile, mHandler);

                if(bRet) {
                    // Success switches to the confirm stage and starts the countdown. The failure
                    // branch in mHandler is empty, so the user sees only a SHOW_ERROR_MESSAGE
                    // posted by the communicator.
                    mHandler.sendEmptyMessage(RESPONSE_SEND_NEW_PASSCODE_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(RESPONSE_SEND_NEW_PASSCODE_FAILED);
                }

                hideLoading();
            }
        };
        taskReset.start();
    }

    /**
     * An empty passcode stops here with a message and sends no request. The mobile number is not
     * checked.
     */
    private void onLogin()
    {
        final String mobile = mTxtMobile.getText().toString();
        final String passcode = mTxtPasscode.getText().toString();

        if(TextUtils.isEmpty(passcode))
        {
            showMessage(getActivity(), R.string.msg_empty_passcode);

        } else {

            showLoading(mActivity.getString(R.string.msg_waiting));
            Thread taskLogin = new Thread(){
                @Override
                public void run() {
                    boolean bRet = MyAPICommunicator.getInstance(getActivity()).loginMember(mobile, passcode, mHandler);

                    if(bRet) {
                        // Success opens HomeActivity and cancels the countdown in mHandler.
                        mHandler.sendEmptyMessage(RESPONSE_LOGIN_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(RESPONSE_LOGIN_FAILED);
                    }

                    hideLoading();
                }
            };
            taskLogin.start();
        }
    }

    /**
     * Sends the same request as onContinue but answers with the _AGAIN_ codes, so the confirm stage
     * is not rebuilt and the countdown is not restarted.
     */
    private void onSendPasscodeAgain()
    {
        final String mobile = mTxtMobile.getText().toString();
        showLoading(getActivity().getString(R.string.msg_waiting));
        Thread taskReset = new Thread(){
            @Override
            public void run() {
                boolean bRet = MyAPICommunicator.getInstance(getActivity()).sendNewPasscode(mobile, mHandler);

                if(bRet) {
                    mHandler.sendEmptyMessage(RESPONSE_SEND_NEW_PASSCODE_AGAIN_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(RESPONSE_SEND_NEW_PASSCODE_AGAIN_FAILED);
                }

                hideLoading();
            }
        };
        taskReset.start();
    }

    private void onSendPasscodeEmail()
    {
        final String mobile = mTxtMobile.getText().toString();
        showLoading(mActivity.getString(R.string.msg_waiting));

        Thread taskReset = new Thread(){
            @Override
            public void run() {
                boolean bRet = MyAPICommunicator.getInstance(getActivity()).sendNewPasscodeByEmail(mobile, mHandler);

                if(bRet) {
                    mHandler.sendEmptyMessage(RESPONSE_SEND_NEW_PASSCODE_EMAIL_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(RESPONSE_SEND_NEW_PASSCODE_EMAIL_FAILED);
                }

                hideLoading();
            }
        };
        taskReset.start();
    }

    /**
     * Places the call only when CALL_PHONE is already granted. A tap that triggers the permission
     * request dials nothing, so the user must tap again after granting.
     */
    private void onContactSupportTeam()
    {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Runtime permission requests exist from API 23 onward. On older releases this
                // branch does nothing.
                getActivity().requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 123);
            }
        } else {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // ACTION_CALL dials directly, without a dialer confirmation, which is why the
            // CALL_PHONE check above is needed.
            callIntent.setData(Uri.parse("tel:+15550100000"));
            getActivity().startActivity(callIntent);
        }
    }

    /**
     * Bound to the looper of the thread that constructs this object. It is the only place where
     * results from the worker threads change the screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == SHOW_ERROR_MESSAGE)
            {
                showMessage(getActivity(), (String)msg.obj);
            }
            else if(msg.what == RESPONSE_LOGIN_SUCCESS)
            {
                showActivity(HomeActivity.class, ANIMATION_RIGHT_TO_LEFT);
                // Drops any pending tick or expiry, so the countdown stops rewriting the view once
                // HomeActivity is shown.
                mHandler.removeMessages(RESPONSE_INPUT_PASSCODE);
                mHandler.removeMessages(RESPONSE_TICK_DOWN);
            }
            else if(msg.what == RESPONSE_LOGIN_FAILED)
            {

            }
            else if(msg.what == RESPONSE_SEND_NEW_PASSCODE_SUCCESS) {
                mTxtEnterPassword.setHint("ارسال شد"+mTxtMobile.getText().toString()+"کد فعال سازی به");

                mLayoutInputNumber.setVisibility(View.GONE);
                mLayoutConfirmPasscode.setVisibility(View.VISIBLE);
                // The resend control starts disabled and greyed with the full 30 seconds. Only
                // RESPONSE_INPUT_PASSCODE re-enables it.
                mBtnSendPasscodeAgain.setText("30 ثانیه تا امکان ارسال مجدد کد");
                mBtnSendPasscodeAgain.setTextColor(getActivity().getResources().getColor(R.color.text_color14));
                mBtnSendPasscodeAgain.setEnabled(false);
                mBtnSendPasscodeAgain.setVisibility(View.VISIBLE);
                mLayoutSendPasscodeEmail.setVisibility(View.GONE);

                mBtnContinue.setVisibility(View.GONE);
                mBtnLogin.setVisibility(View.VISIBLE);

                mBtnLoginSignup.setVisibility(View.GONE);
                mBtnSignup.setVisibility(View.GONE);

                // Reset before the first tick. Starting at 30, ticks show 30 down to 0, one per
                // second. The tick that shows 0 leaves the count at -1 and posts
                // RESPONSE_INPUT_PASSCODE at once.
                mTickCount = 30;
                mHandler.sendEmptyMessage(RESPONSE_TICK_DOWN);
            }
            else if(msg.what == RESPONSE_TICK_DOWN)
            {
                mBtnSendPasscodeAgain.setText(mTickCount+" ثانیه تا امکان ارسال مجدد کد");

                mTickCount--;

                if(mTickCount<0)
                    mHandler.sendEmptyMessage(RESPONSE_INPUT_PASSCODE);
                else
                    mHandler.sendEmptyMessageDelayed(RESPONSE_TICK_DOWN, DELAY_SECOND);

            }
            else if(msg.what == RESPONSE_SEND_NEW_PASSCODE_FAILED) {

            } else if(msg.what == RESPONSE_SEND_NEW_PASSCODE_AGAIN_SUCCESS) {
                // A successful resend skips any new countdown and goes straight to
                // RESPONSE_INPUT_PASSCODE. Since that is the second expiry, the resend button is
                // swapped for the e-mail option.
                mHandler.sendEmptyMessage(RESPONSE_INPUT_PASSCODE);
            } else if(msg.what == RESPONSE_SEND_NEW_PASSCODE_AGAIN_FAILED) {

            } else if(msg.what == RESPONSE_INPUT_PASSCODE)
            {
                // Worked trace: the countdown ends and the count becomes 1, so resend is enabled
                // again. A resend then succeeds and the count becomes 2, so resend is hidden for
                // good and the e-mail layout is shown.
                mTryCount++;
                if(mTryCount == 1) {
                    mBtnSendPasscodeAgain.setEnabled(true);
                    mBtnSendPasscodeAgain.setText(R.string.send_passcode_again);
                    mBtnSendPasscodeAgain.setTextColor(getActivity().getResources().getColor(R.color.text_color1));
                } else {
                    mBtnSendPasscodeAgain.setVisibility(View.GONE);
                    mLayoutSendPasscodeEmail.setVisibility(View.VISIBLE);
                    mTxtEnterPassword.setHint("ارسال شد. اگر همچنان کد را دریافت نکردید از روش های ذیل استفاده کنید."+mTxtMobile.getText().toString()+"کد فعالسازی به ");
                }
            }
            else if(msg.what == RESPONSE_SEND_NEW_PASSCODE_EMAIL_SUCCESS) {
                // A successful e-mail send only shows the waiting message and leaves the layout
                // unchanged.
                showMessage(getActivity(), R.string.msg_waiting);
            } else if(msg.what == RESPONSE_SEND_NEW_PASSCODE_EMAIL_FAILED) {

            }
        }
    };
}
