/*
 * Shows one accepted order and follows its progress. Number, addresses and final price come from
 * the OrderInfo set before the view is built. On every resume a worker thread fetches the order's
 * details, and the assigned driver's details when there is one, and stores both in fields. A
 * RESPONSE_SUCCESS message then makes the handler fill in status and driver on the main thread.
 * Once the details show the order paid, or the payment page has marked it paid, the handler moves
 * the activity on to the success page.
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
import com.dranemex.motonet.activities.HomeActivity;
import com.dranemex.motonet.communicators.MyAPICommunicator;
import com.dranemex.motonet.model.DriverInfo;
import com.dranemex.motonet.model.OrderDetailInfo;
import com.dranemex.motonet.model.OrderInfo;

/**
 * The accepted order: number, addresses and price from the order it was given, then its status and
 * driver loaded from the server on every resume. Pay opens the payment page; once the order is
 * paid the success page opens instead.
 */
public class DriverAcceptOrderFragment extends BaseFragment {

    private View mView;

    private TextView mTxtOrderNumber, mTxtSrcAddress, mTxtDstAddress, mTxtPrice, mTxtStatus;
    private TextView mTxtDriverName, mTxtMotorNumber;

    private OrderInfo mOrderInfo;
    private OrderDetailInfo mOrderDetailInfo;
    private DriverInfo mDriverInfo;

    /** Set by PaymentFragment (through HomeActivity.onPaid) before it goes back to this page. */
    private boolean mIsPaid = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_driver_accept_order, container, false);
        mTxtOrderNumber = (TextView) mView.findViewById(R.id.txt_order_number);
        mTxtSrcAddress = (TextView) mView.findViewById(R.id.txt_source_address);
        mTxtDstAddress = (TextView) mView.findViewById(R.id.txt_dest_address);
        mTxtPrice = (TextView) mView.findViewById(R.id.txt_final_price);
        mTxtStatus = (TextView) mView.findViewById(R.id.txt_order_status);
        mTxtDriverName = (TextView) mView.findViewById(R.id.txt_driver_name);
        mTxtMotorNumber = (TextView) mView.findViewById(R.id.txt_motor_number);

        mView.findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until the details have loaded.
                if (mOrderDetailInfo != null)
                    ((HomeActivity) getActivity()).onPayment(mOrderDetailInfo);
            }
        });

        // setOrderInfo must run before the view is created, since mOrderInfo is read here without
        // a null check.
        mTxtOrderNumber.setText(getString(R.string.page_order_number, mOrderInfo.orderNumber));
        mTxtSrcAddress.setText(mOrderInfo.fromAddress);
        mTxtDstAddress.setText(mOrderInfo.toAddress);
        mTxtPrice.setText(getString(R.string.page_price, AppData.gDecimalFormat.format(mOrderInfo.finalPrice)));
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so returning from the payment page fetches the current status
        // and payment state.
        onOrderDetails();
    }

    private void onOrderDetails() {
        showLoading(getString(R.string.msg_waiting));
        new Thread() {
            @Override
            public void run() {
                OrderDetailInfo details = MyAPICommunicator.getInstance(getActivity()).getOrderDetails(mOrderInfo.orderNumber, mHandler);
                // When the detail call fails, its error is already posted and the driver call is
                // skipped. When only the driver call fails, success is still sent and the driver
                // fields keep their old text.
                if (details != null) {
                    mDriverInfo = details.driverID == 0 ? null // no driver has taken it yet
                            : MyAPICommunicator.getInstance(getActivity()).driverInfo(details.driverID, mHandler);
                    // Both fields are written before the message is sent, so the handler on the
                    // main thread finds them already set.
                    mOrderDetailInfo = details;
                    mHandler.sendEmptyMessage(RESPONSE_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(RESPONSE_FAILED);
                }
                hideLoading();
            }
        }.start();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops messages that arrive after the fragment has left its activity.
            if (getActivity() == null)
                return;

            if (msg.what == SHOW_ERROR_MESSAGE) {
                showMessage(getActivity(), (String) msg.obj);
            } else if (msg.what == RESPONSE_SUCCESS) {
                // orderStatus indexes the page_order_status array directly, so every status the
                // server sends must have an entry there.
                mTxtStatus.setText(getResources().getStringArray(R.array.page_order_status)[mOrderDetailInfo.orderStatus]);
                if (mDriverInfo != null) {
                    mTxtDriverName.setText(mDriverInfo.name);
                    mTxtMotorNumber.setText(mDriverInfo.motorNumber);
                }
                // A fresh paid state from the server or the flag set by the payment page is each
                // enough; because this runs on every successful load, a paid order goes straight
                // on to the success page.
                if (mIsPaid || mOrderDetailInfo.paymentStatus == 1)
                    ((HomeActivity) getActivity()).onPaymentSuccess(mOrderDetailInfo);
            } else if (msg.what == RESPONSE_FAILED) {

            }
        }
    };

    /** A new order starts unpaid. */
    public void setOrderInfo(OrderInfo orderInfo) {
        mOrderInfo = orderInfo;
        // Clearing the old details keeps the pay button inert until the new order's details load.
        mOrderDetailInfo = null;
        mIsPaid = false;
    }

    public void setPaymentStatus(boolean isPaid) {
        mIsPaid = isPaid;
    }
}
