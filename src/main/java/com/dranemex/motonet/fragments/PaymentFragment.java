/*
 * Shows an order's addresses and prices for payment, lets the user check a coupon, save either
 * address as a favourite, and submit the payment with an online or offline method chosen by a
 * switch. The order is handed in through setOrderInfo, and init copies it into the views once the
 * view state is restored. Each network action calls MyAPICommunicator on a new thread while a
 * loading dialog is shown. It then posts a result code to mHandler, which updates the coupon icons
 * or goes back through HomeActivity. Each click action does nothing while no order is set.
 */
package com.dranemex.motonet.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dranemex.motonet.AppData;
import com.dranemex.motonet.BaseFragment;
import com.dranemex.motonet.R;
import com.dranemex.motonet.activities.HomeActivity;
import com.dranemex.motonet.communicators.MyAPICommunicator;
import com.dranemex.motonet.model.OrderDetailInfo;

public class PaymentFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; initViews and the click wiring look up children in it, so it
     * must be set before either runs.
     */
    private View mView;

    private TextView mTxtSrcAddress;
    private TextView mTxtDstAddress;
    private TextView mTxtPrice;

    private EditText mTxtCoupon;
    private TextView mTxtErrMsg;


    private TextView mTxtFinalPrice;

    private View mImgCouponOk;
    private View mImgCouponWrong;

    private SwitchCompat mSwitchPayMethod;

    /**
     * The order shown and paid for. It stays null until setOrderInfo, and while it is null init
     * and every click action are skipped.
     */
    private OrderDetailInfo mOrderDetailInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment system adds the returned
        // view itself.
        mView = inflater.inflate(R.layout.fragment_payment, container, false);
        // Views are looked up here so the fields are ready for init, which runs later in
        // onViewStateRestored.
        initViews();

        // Submit, the two favourite icons and the coupon icon share onClick, which tells them
        // apart by view id.
        mView.findViewById(R.id.btn_submit).setOnClickListener(this);

        mView.findViewById(R.id.img_add_source_address).setOnClickListener(this);
        mView.findViewById(R.id.img_add_dest_address).setOnClickListener(this);
        mView.findViewById(R.id.img_pay_coupon).setOnClickListener(this);

        return mView;
    }

    /** Fills the fields after the view state is restored, so an earlier order's state can't cover them. */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        init();
    }

    private void initViews() {
        mTxtSrcAddress = (TextView) mView.findViewById(R.id.txt_source_address);
        mTxtDstAddress = (TextView) mView.findViewById(R.id.txt_dest_address);
        mTxtPrice = (TextView) mView.findViewById(R.id.txt_order_price);
        mTxtCoupon = (EditText) mView.findViewById(R.id.txt_pay_coupon);
        mTxtErrMsg = (TextView) mView.findViewById(R.id.txt_coupon_invalid);
        mTxtFinalPrice = (TextView) mView.findViewById(R.id.txt_final_price);

        mImgCouponOk = mView.findViewById(R.id.img_pay_coupon_check);
        mImgCouponWrong = mView.findViewById(R.id.img_pay_coupon_remove);

        mSwitchPayMethod = (SwitchCompat) mView.findViewById(R.id.switch_pay_method);
    }

    /**
     * Copies the order into the views, formatting both prices through the shared
     * AppData.gDecimalFormat inside fixed labels. The coupon field starts with the order's stored
     * code, but both icons and the error text start hidden. A stored code therefore shows as
     * unchecked until the coupon button is pressed.
     */
    private void init() {
        if (mOrderDetailInfo!=null) {
            mTxtSrcAddress.setText(mOrderDetailInfo.fromAddress);
            mTxtDstAddress.setText(mOrderDetailInfo.toAddress);
            mTxtPrice.setText("مبلغ: "+ AppData.gDecimalFormat.format(mOrderDetailInfo.price) + " تومان");

            mTxtCoupon.setText(mOrderDetailInfo.couponCode);
            mTxtErrMsg.setVisibility(View.GONE);
            mTxtFinalPrice.setText("مبلغ قابل پرداخت: "+ AppData.gDecimalFormat.format(mOrderDetailInfo.finalPrice) + " تومان");
            // The switch is on only for the offline method. onSubmit maps it back: on sends
            // PAYMENT_METHOD_OFFLINE and off sends PAYMENT_METHOD_ONLINE.
            mSwitchPayMethod.setChecked(mOrderDetailInfo.paymentMethod == PAYMENT_METHOD_OFFLINE);

            mImgCouponOk.setVisibility(View.INVISIBLE);
            mImgCouponWrong.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Submit and the two favourite buttons need the order for their data, so they check it
        // here. The coupon button checks it inside onAddCoupon.
        switch (view.getId()) {
            case R.id.btn_submit:
                if (mOrderDetailInfo != null)
                    onSubmit();
                break;
            case R.id.img_add_source_address:
                if (mOrderDetailInfo != null)
                    onAddFavAddress(mOrderDetailInfo.fromAddress, mOrderDetailInfo.mylat1, mOrderDetailInfo.mylong1);
                break;
            case R.id.img_add_dest_address:
                if (mOrderDetailInfo != null)
                    onAddFavAddress(mOrderDetailInfo.toAddress, mOrderDetailInfo.mylat2, mOrderDetailInfo.mylong2);
                break;
            case R.id.img_pay_coupon:
                onAddCoupon();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void onSubmit() {
        // The coupon text is read on the main thread before the worker starts. The worker sends it
        // together with the order's price, final price, number and payer.
        final String coupon = mTxtCoupon.getText().toString();

        // The worker closes the loading dialog itself after deciding which result to post, on
        // every path.
        showLoading(getString(R.string.msg_waiting));

        new Thread() {
            @Override
            public void run() {
                int iRet = MyAPICommunicator.getInstance(getActivity()).savePayment(coupon, mOrderDetailInfo.price, mOrderDetailInfo.finalPrice,
                        mOrderDetailInfo.orderNumber,
                        mSwitchPayMethod.isChecked() ? PAYMENT_METHOD_OFFLINE : PAYMENT_METHOD_ONLINE, mOrderDetailInfo.whoPay, mHandler);
                // A result of 0 with the switch on sends RESPONSE_SAVE_PAYMENT_OFFLINE_SUCCESS,
                // which shows the saved message and goes back. With the switch off it sends
                // RESPONSE_SAVE_PAYMENT_FAILED, which the handler ignores. PAYMENT_METHOD_BALANCE_OK
                // sends RESPONSE_SAVE_PAYMENT_SUCCESS, which marks the order paid and goes back. Any
                // other result posts nothing, and only the loading dialog is closed.
                if (iRet == 0)
                {
                    if (mSwitchPayMethod.isChecked()) {
                        Message msg = new Message();
                        msg.what = RESPONSE_SAVE_PAYMENT_OFFLINE_SUCCESS;
                        msg.arg1 = iRet;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(RESPONSE_SAVE_PAYMENT_FAILED);
                    }
                } else if (iRet == PAYMENT_METHOD_BALANCE_OK) {
                    Message msg = new Message();
                    msg.what = RESPONSE_SAVE_PAYMENT_SUCCESS;
                    msg.arg1 = iRet;
                    mHandler.sendMessage(msg);
                }
                hideLoading();
            }
        }.start();
    }

    /**
     * Saves one of the order's two addresses with its coordinates. onClick picks the pair:
     * mylat1/mylong1 for the source and mylat2/mylong2 for the destination.
     */
    private void onAddFavAddress(final String address, final String lat, final String lng) {
        showLoading(getString(R.string.msg_waiting));
        new Thread() {
            @Override
            public void run() {
                boolean bRet = MyAPICommunicator.getInstance(getActivity()).addAddressToFav(address, lat, lng, mHandler);
                if (bRet) {
                    // The handler takes no action on either result, so the user gets no result beyond
                    // the loading dialog closing.
                    mHandler.sendEmptyMessage(RESPONSE_ADD_FAV_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(RESPONSE_ADD_FAV_FAILED);
                }
                hideLoading();
            }
        }.start();
    }

    /**
     * Checks the typed coupon with the server. An empty field only shows a message and makes no
     * request.
     */
    private void onAddCoupon() {
        if (mOrderDetailInfo != null) {
            // Read on the main thread and captured as final, so the worker never touches the
            // EditText.
            final String coupon = mTxtCoupon.getText().toString();
            if (TextUtils.isEmpty(coupon)) {
                showMessage(getActivity(), R.string.msg_empty_coupon);
            } else {
                showLoading(getString(R.string.msg_waiting));
                new Thread() {
                    @Override
                    public void run() {
                        // A return of -1 maps to RESPONSE_COUPON_ADD_FAILED. Any other value, 0
                        // included, maps to RESPONSE_COUPON_ADD_SUCCESS.
                        boolean bRet = MyAPICommunicator.getInstance(getActivity()).submitCoupon(coupon, mHandler)==-1?false:true;
                        if (bRet) {
                            mHandler.sendEmptyMessage(RESPONSE_COUPON_ADD_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(RESPONSE_COUPON_ADD_FAILED);
                        }
                        hideLoading();
                    }
                }.start();
            }
        }
    }

    /**
     * Receives every worker result on the looper of the thread that created the fragment, so the
     * view changes below happen there rather than on the workers. Codes whose branches are empty
     * are accepted and ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A result that arrives after the fragment is detached is dropped, since showMessage
            // and the HomeActivity casts need the activity.
            if (getActivity() == null)
                return;

            if (msg.what == SHOW_ERROR_MESSAGE) { // error message text
                // msg.obj carries the text to show, so this code must be posted with a String
                // object.
                showMessage(getActivity(), (String) msg.obj);
            } else if (msg.what == RESPONSE_SUCCESS) {

            } else if (msg.what == RESPONSE_FAILED) {

            } else if (msg.what == RESPONSE_ADD_FAV_SUCCESS) { // fav address succeed
                // nothing is needed here
            } else if (msg.what == RESPONSE_ADD_FAV_FAILED) { // fav address failed
                // nothing is needed here
            } else if (msg.what == RESPONSE_ADD_ROUTE_SUCCESS) {

            } else if (msg.what == RESPONSE_ADD_ROUTE_FAILED) {

            } else if (msg.what == RESPONSE_COUPON_ADD_SUCCESS) { // coupon accepted

                // An accepted coupon shows the check mark and hides the remove icon and error
                // text. RESPONSE_COUPON_ADD_FAILED does the reverse.
                mImgCouponOk.setVisibility(View.VISIBLE);
                mImgCouponWrong.setVisibility(View.GONE);
                mTxtErrMsg.setVisibility(View.GONE);
            } else if (msg.what == RESPONSE_COUPON_ADD_FAILED) { // coupon rejected

                mImgCouponOk.setVisibility(View.GONE);
                mImgCouponWrong.setVisibility(View.VISIBLE);
                mTxtErrMsg.setVisibility(View.VISIBLE);
            } else if (msg.what == RESPONSE_COUPON_REMOVE_SUCCESS) {

            } else if (msg.what == RESPONSE_COUPON_REMOVE_FAILED) {

            } else if (msg.what == RESPONSE_PAYMENT_METHOD_SUCCESS) {

                ((HomeActivity) getActivity()).onBackPressed();
            } else if (msg.what == RESPONSE_PAYMENT_METHOD_FAILED) {

            } else if (msg.what == RESPONSE_SAVE_PAYMENT_SUCCESS) {

                ((HomeActivity) getActivity()).onPaid(true);
                ((HomeActivity) getActivity()).onBackPressed();
            } else if (msg.what == RESPONSE_SAVE_PAYMENT_OFFLINE_SUCCESS) {

                // Offline saving shows a confirmation and goes back without calling onPaid. Only
                // RESPONSE_SAVE_PAYMENT_SUCCESS marks the order paid.
                showMessage(getActivity(), R.string.payment_setting_saved);
                ((HomeActivity) getActivity()).onBackPressed();
            } else if (msg.what == RESPONSE_SAVE_PAYMENT_FAILED) {

            }
        }
    };

    /**
     * Must be called before the view is created. init() reads the order only when the view state is
     * restored, so a later call does not refresh the labels.
     */
    public void setOrderInfo(OrderDetailInfo orderInfo) {
        mOrderDetailInfo = orderInfo;
    }
}
