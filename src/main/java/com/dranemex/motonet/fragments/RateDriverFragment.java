/*
 * Shows a finished order with its driver and lets the user rate the driver and leave a comment. On
 * each resume, init fills the order fields and the user's earlier rating from the order set by
 * setOrderInfo. It then fetches the driver's details on a worker thread, and mHandler fills the
 * name, photo and plate fields when they arrive. The rating can only be submitted after those
 * details have loaded. A successful submit clears the map in HomeActivity and goes back.
 */
package com.dranemex.motonet.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dranemex.motonet.BaseFragment;
import com.dranemex.motonet.R;
import com.dranemex.motonet.activities.HomeActivity;
import com.dranemex.motonet.communicators.MyAPICommunicator;
import com.dranemex.motonet.model.DriverInfo;
import com.dranemex.motonet.model.OrderDetailInfo;
import com.loopj.android.image.SmartCircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RateDriverFragment extends BaseFragment implements View.OnClickListener {

    private View mView;

    private SmartCircleImageView mImgDriverPhoto;

    private TextView mTxtDriverName;

    private TextView mTxtMotorNumber1;
    private TextView mTxtMotorNumber2;

    private TextView mTxtOrderNumber;

    private TextView mTxtOrderSrcAddress;
    private TextView mTxtOrderDstAddress;

    private TextView mTxtOrderDate;

    private TextView mTxtOrderTime;

    private TextView mTxtOrderPaid;

    private TextView mTxtOrderCoupon;

    private RatingBar mRatingDriver;
    private EditText mEditComment;

    /**
     * The order being rated. init reads its fields without a check, so setOrderInfo has to be
     * called before the fragment resumes.
     */
    private OrderDetailInfo mOrderInfo;
    /**
     * Formats the order time as 24-hour hours and minutes in the device's default time zone. date
     * is reused across init calls, with only its time replaced.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    private Date date = new Date();

    /**
     * Set by the worker in onDriverInfo and null until a fetch succeeds. onRate does nothing while
     * it is null.
     */
    private DriverInfo mDriverInfo = null;

    /**
     * RESPONSE_SUCCESS is only posted after the worker thread has assigned mDriverInfo, so it is
     * non-null here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null)
                return;

            if (msg.what == SHOW_ERROR_MESSAGE) { // error message text
                showMessage(getActivity(), (String) msg.obj);
            } else if (msg.what == RESPONSE_SUCCESS) { // driver info loaded

                mTxtDriverName.setText(mDriverInfo.name);
                // Builds the avatar address by appending the driver's avatar name to a fixed base,
                // with default_avatar as the fallback image.
                mImgDriverPhoto.setImageUrl("https://www.rideapp.example/avatar/" + mDriverInfo.avatar,
                        R.drawable.default_avatar
                );
                if (!TextUtils.isEmpty(mDriverInfo.motorNumber)) {
                    // The plate is stored as parts joined by a colon. For example "12:345" fills
                    // the labels with 12 and 345, and a value with no colon fills only the first.
                    // An empty value leaves both labels as they were.
                    String[] nums = mDriverInfo.motorNumber.split(":");
                    if (nums.length > 0) {
                        mTxtMotorNumber1.setText(nums[0]);
                    } else {
                        mTxtMotorNumber1.setText("");
                    }
                    if (nums.length > 1) {
                        mTxtMotorNumber2.setText(nums[1]);
                    } else {
                        mTxtMotorNumber2.setText("");
                    }
                }

            } else if (msg.what == RESPONSE_FAILED) {

            } else if (msg.what == RESPONSE_SUBMIT_SUCCESS) { // succeed

                ((HomeActivity) getActivity()).clearMap();
                ((HomeActivity) getActivity()).onBackPressed();
            } else if (msg.what == RESPONSE_SUBMIT_FAILED) { // failed

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_rate_driver, container, false);
        mImgDriverPhoto = (SmartCircleImageView) mView.findViewById(R.id.img_photo);
        mTxtDriverName = (TextView) mView.findViewById(R.id.txt_driver_name);
        mRatingDriver = (RatingBar) mView.findViewById(R.id.rate_driver);
        mEditComment = (EditText) mView.findViewById(R.id.edit_driver_comment);
        mTxtMotorNumber1 = (TextView) mView.findViewById(R.id.txt_motor_number1);
        mTxtMotorNumber2 = (TextView) mView.findViewById(R.id.txt_motor_number2);
        mTxtOrderNumber = (TextView) mView.findViewById(R.id.txt_order_number);
        mTxtOrderSrcAddress = (TextView) mView.findViewById(R.id.txt_order_source_address);
        mTxtOrderDstAddress = (TextView) mView.findViewById(R.id.txt_order_destination_address);
        mTxtOrderDate = (TextView) mView.findViewById(R.id.txt_order_date);
        mTxtOrderTime = (TextView) mView.findViewById(R.id.txt_order_time);
        mTxtOrderPaid = (TextView) mView.findViewById(R.id.txt_order_paid);
        mTxtOrderCoupon = (TextView) mView.findViewById(R.id.txt_order_coupon);

        mView.findViewById(R.id.btn_submit_rate).setOnClickListener(this);
        return mView;
    }

    public void setOrderInfo(OrderDetailInfo orderInfo) {
        mOrderInfo = orderInfo;
    }

    @Override
    public void onResume() {
        super.onResume();
        // init runs on every resume, so returning to this screen refetches the driver. It also
        // resets the bar and comment to the order's stored values, dropping anything typed but not
        // submitted.
        init();
    }

    public void init() {
        Log.d("rate", "respond=" + mOrderInfo.id + ":" + mOrderInfo.userRate + ":" + mOrderInfo.userComment);
        mRatingDriver.setRating(mOrderInfo.userRate);
        mEditComment.setText(mOrderInfo.userComment);

        mTxtOrderNumber.setText(mOrderInfo.orderNumber);

        mTxtOrderSrcAddress.setText(mOrderInfo.fromAddress);
        mTxtOrderDstAddress.setText(mOrderInfo.toAddress);

        mTxtOrderDate.setText(mOrderInfo.jDate);

        // timeStamp is taken as milliseconds since the epoch, as Date.setTime expects.
        date.setTime(mOrderInfo.timeStamp);
        mTxtOrderTime.setText(format.format(date));

        // Online payment shows pay_method_state2; every other value shows pay_method_state1.
        mTxtOrderPaid.setText(mOrderInfo.paymentMethod == PAYMENT_METHOD_ONLINE ? R.string.pay_method_state2:R.string.pay_method_state1);

        // An order without a coupon still shows the label, with nothing after it.
        if (TextUtils.isEmpty(mOrderInfo.couponCode)) {
            mTxtOrderCoupon.setText("کد تخفیف:");
        } else {
            mTxtOrderCoupon.setText("کد تخفیف:" + mOrderInfo.couponCode);
        }

        onDriverInfo();
    }

    private void onDriverInfo() {
        if (mOrderInfo != null) {
            new Thread() {
                @Override
                public void run() {
                    // The blocking request runs off the main thread. Its result is handed over
                    // through mDriverInfo before the code is posted.
                    mDriverInfo = MyAPICommunicator.getInstance(getActivity()).driverInfo(mOrderInfo.driverID, mHandler);
                    if (mDriverInfo == null) {
                        mHandler.sendEmptyMessage(RESPONSE_FAILED);
                    } else {
                        mHandler.sendEmptyMessage(RESPONSE_SUCCESS);
                    }
                }
            }.start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit_rate:
                onRate();
                break;
        }
    }

    /**
     * Submitting needs both the order and the loaded driver details; a press before the fetch
     * succeeds does nothing.
     */
    public void onRate() {
        if (mOrderInfo != null && mDriverInfo != null) {
            // The bar's value is truncated to a whole number, so 3.5 stars is sent as 3.
            final int rating = (int) mRatingDriver.getRating();
            final String comment = mEditComment.getText().toString();
            showLoading(getString(R.string.msg_waiting));
            new Thread() {
                @Override
                public void run() {
                    boolean bRet = MyAPICommunicator.getInstance(getActivity()).submitRate(mOrderInfo.driverID, rating, comment, mOrderInfo.orderNumber, mHandler);
                    if (bRet) {
                        // Success clears the map and goes back. Failure leaves the screen as it
                        // is.
                        mHandler.sendEmptyMessage(RESPONSE_SUBMIT_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(RESPONSE_SUBMIT_FAILED);
                    }
                    // The dialog is closed after the result is posted, whichever result it was.
                    hideLoading();
                }
            }.start();
        }
    }

}
