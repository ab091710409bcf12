/*
 * Renders the confirmation view for a paid order from the OrderDetailInfo passed to setOrderInfo.
 * setOrderInfo must run before the fragment builds its view, because onCreateView reads
 * mOrderInfo's fields directly and a null value would throw.
 */
package com.dranemex.motonet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranemex.motonet.AppData;
import com.dranemex.motonet.BaseFragment;
import com.dranemex.motonet.R;
import com.dranemex.motonet.model.OrderDetailInfo;

/**
 * Shows the paid order: its number, addresses and the price paid.
 */
public class PaymentSuccessFragment extends BaseFragment {

    private View mView;

    /**
     * Set only by setOrderInfo and read only in onCreateView, which fills every text view from it.
     */
    private OrderDetailInfo mOrderInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_payment_success, container, false);
        ((TextView) mView.findViewById(R.id.txt_order_number)).setText(getString(R.string.page_order_number, mOrderInfo.orderNumber));
        ((TextView) mView.findViewById(R.id.txt_source_address)).setText(mOrderInfo.fromAddress);
        ((TextView) mView.findViewById(R.id.txt_dest_address)).setText(mOrderInfo.toAddress);
        ((TextView) mView.findViewById(R.id.txt_paid_price)).setText(getString(R.string.page_paid_price, AppData.gDecimalFormat.format(mOrderInfo.finalPrice)));
        return mView;
    }

    public void setOrderInfo(OrderDetailInfo orderInfo) {
        mOrderInfo = orderInfo;
    }
}
