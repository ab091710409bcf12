/*
 * Lets the user set up a delivery order (with or without a box, package size, VIP, return trip,
 * payment method and who pays), submits it, and then polls its status until a driver is chosen or
 * the order ends. Click handlers write the view state into the shared mOrderInfo, and a worker
 * thread sends it to the server. The result goes to mHandler, whose RESPONSE_SUCCESS case calls
 * onWaiting to start or continue polling. Each poll thread posts a status code that mHandler turns
 * into changes to the waiting layout borrowed from HomeActivity, or into calls back to
 * HomeActivity. mIsUpdateRunning and mPollRound gate polling across pause, resume and back
 * presses, and onResume reads mOrderInfo, so an order is expected to be set through setOrderInfo
 * first.
 */
package com.dranemex.motonet.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlera.launcher.preference.dialog.MaterialDialogBuilder;
import com.dranemex.motonet.BaseFragment;
import com.dranemex.motonet.R;
import com.dranemex.motonet.activities.HomeActivity;
import com.dranemex.motonet.communicators.MyAPICommunicator;
import com.dranemex.motonet.model.OrderInfo;

/**
 * Handles its own clicks in onClick. The order's settings stay in the views and are copied into
 * mOrderInfo only when a submit happens, except for box size, which is stored at once.
 */
public class SubmitOrderFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mBtnSubmitNoBox;
    private ImageView mBtnSubmitWithBox;
    private ImageView mImgBoxSize;
    private SwitchCompat mSwitchVip;
    private SwitchCompat mSwitchRace;
    private SwitchCompat mSwitchPayMethod;
    private SwitchCompat mSwitchWhoPay;
    private View mLayoutBottom;
    /**
     * Its measured height sets the size of mBtnSubmitOrder in init.
     */
    private ImageView mImgSubmitBg;
    private ImageView mBtnSubmitOrder;
    
    /**
     * Taken from HomeActivity rather than this fragment's layout; onResume reads its visibility to
     * tell whether an order is still pending.
     */
    private View mLayoutOrderWaiting;

    /**
     * Shown when a poll reports that no driver was found; a back press hides it first.
     */
    private View mLayoutNoDriverAvailable;

    private View mView;

    /**
     * Holds the order being edited, and later the server's copy returned by newOrder; both worker
     * threads and the UI thread read it.
     */
    private OrderInfo mOrderInfo = null;

    /**
     * When false, onWaiting starts no poll. A submit click and onResume set it; onPause and a back
     * press that leaves the screen clear it.
     */
    private boolean mIsUpdateRunning = false;

    /** Counts pauses: a poll started before the latest one posts no further round. */
    private volatile int mPollRound = 0;

    /**
     * Cancel confirmation dialog; its button listeners dismiss it through this field.
     */
    private Dialog mDialog;

    /**
     * True once onResume has loaded mOrderInfo's motor type and box size into the views.
     * setOrderInfo clears it, so a new order is shown on the next resume.
     */
    private boolean isInit = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_submit_order, container, false);

        // initViews must run before init, because init and setMotorType use the views it looks up.
        initViews();

        mView.findViewById(R.id.btn_submit).setOnClickListener(this);
        mView.findViewById(R.id.btn_submit_no_box).setOnClickListener(this);
        mView.findViewById(R.id.btn_submit_with_box).setOnClickListener(this);

        mView.findViewById(R.id.btn_package_small).setOnClickListener(this);
        mView.findViewById(R.id.btn_package_medium).setOnClickListener(this);
        mView.findViewById(R.id.btn_package_large).setOnClickListener(this);

        mView.findViewById(R.id.btn_request_again).setOnClickListener(this);

        init();

        return mView;
    }

    private void initViews() {
        mBtnSubmitNoBox = (ImageView) mView.findViewById(R.id.btn_submit_no_box);
        mBtnSubmitWithBox = (ImageView) mView.findViewById(R.id.btn_submit_with_box);
        mImgBoxSize = (ImageView) mView.findViewById(R.id.bg_box_size);

        mSwitchVip = (SwitchCompat) mView.findViewById(R.id.switch_vip);
        mSwitchRace = (SwitchCompat) mView.findViewById(R.id.switch_race);
        mSwitchPayMethod = (SwitchCompat) mView.findViewById(R.id.switch_pay_method);
        mSwitchWhoPay = (SwitchCompat) mView.findViewById(R.id.switch_who_pay);

        mLayoutBottom = mView.findViewById(R.id.layout_submit_bottom);
        mImgSubmitBg = (ImageView) mView.findViewById(R.id.img_submit_bottom);
        mBtnSubmitOrder = (ImageView) mView.findViewById(R.id.btn_submit);

        // Choosing online payment disables the who-pays switch, but onSubmit still reads its
        // checked state.
        mSwitchPayMethod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mSwitchWhoPay.setEnabled(!b);
            }
        });

        // The cancel button sits in the activity's waiting layout, so each newly created view
        // binds it to this fragment's onCancelOrder.
        mLayoutOrderWaiting = ((HomeActivity) getActivity()).mLayoutWaiting;
        mLayoutOrderWaiting.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelOrder();
            }
        });

        mLayoutNoDriverAvailable = mView.findViewById(R.id.layout_no_driver_available);
    }

    private void init() {
        // A fresh view starts with the with-box option selected; onResume may switch it to the
        // order's motor type.
        setMotorType(true);


        // The button size depends on the background's height, which is known only after layout;
        // the listener removes itself so it runs once.
        mLayoutBottom.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mLayoutBottom.removeOnLayoutChangeListener(this);

                // Scales the button to a 352/427 ratio of the background: 427 px gives 352 px, and
                // 600 px gives 600*352/427 = 494 px.
                int size = mImgSubmitBg.getHeight() * 352 / 427;

                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mBtnSubmitOrder.getLayoutParams();
                p.width = size;
                p.height = size;
                // Keeps the top margin at 16/352 of the size: 16 px at 352, and 494*16/352 = 22 px
                // at 494.
                p.topMargin = size * 16 / 352;
                mBtnSubmitOrder.setLayoutParams(p);
            }
        });
    }

    /**
     * The two images act as a radio pair through their selected state; onSubmit reads
     * mBtnSubmitWithBox to pick the motor type.
     */
    private void setMotorType(boolean withBox) {
        if (withBox) {
            mBtnSubmitNoBox.setSelected(false);
            mBtnSubmitWithBox.setSelected(true);
        } else {
            mBtnSubmitNoBox.setSelected(true);
            mBtnSubmitWithBox.setSelected(false);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_submit: {
                // The flag is set before submitting so that the poll started by a successful
                // response is not skipped; the request-again case leaves the flag as it is.
                mIsUpdateRunning = true;
                onSubmit();
                break;
            }

            case R.id.btn_submit_with_box: {
                setMotorType(true);
                break;
            }

            case R.id.btn_submit_no_box: {
                setMotorType(false);
                break;
            }

            case R.id.btn_package_large: {
                mImgBoxSize.setImageResource(R.drawable.box_size3);
                // Box size goes into the order right away; the other fields are read from the
                // views only in onSubmit.
                mOrderInfo.boxSize = 3;
                break;
            }

            case R.id.btn_package_medium: {
                mImgBoxSize.setImageResource(R.drawable.box_size2);
                mOrderInfo.boxSize = 2;
                break;
            }

            case R.id.btn_package_small: {
                mImgBoxSize.setImageResource(R.drawable.box_size1);
                mOrderInfo.boxSize = 1;
                break;
            }

            case R.id.btn_request_again: {
                onSubmit();
                break;
            }
        }
    }

    /**
     * Does nothing when no order is set. Copies the view state into mOrderInfo on the UI thread,
     * then sends the order on a worker thread.
     */
    private void onSubmit() {
        if (mOrderInfo != null) {
            // whoPay is 2 when checked and 1 otherwise.
            mOrderInfo.motorType = mBtnSubmitWithBox.isSelected() ? MOTOR_TYPE_WITH_BOX : MOTOR_TYPE_WITHOUT_BOX;
            mOrderInfo.isVIP = mSwitchVip.isChecked() ? ORDER_VIP : ORDER_NOT_VIP;
            mOrderInfo.returnRace = mSwitchRace.isChecked() ? 1 : 0;
            mOrderInfo.paymentMethod = mSwitchPayMethod.isChecked() ? PAYMENT_METHOD_ONLINE : PAYMENT_METHOD_OFFLINE;
            mOrderInfo.whoPay = mSwitchWhoPay.isChecked() ? 2 : 1;

            // The base price is the final price unless a return trip is chosen.
            mOrderInfo.finalPrice = mOrderInfo.price;

            // Return trip adds 70% and rounds down to a multiple of 100
            if(mOrderInfo.returnRace == 1){
                // Example: a price of 1250 gives 1250 + 875 = 2125, which rounds down to 2100.
                mOrderInfo.finalPrice += mOrderInfo.price * 7 / 10;
                mOrderInfo.finalPrice = (mOrderInfo.finalPrice / 100) * 100;
            }

            // The worker hides the loading indicator after the request, whatever the outcome.
            showLoading(getString(R.string.msg_waiting));

            new Thread() {
                @Override
                public void run() {
                    // newOrder runs off the UI thread. The returned object replaces mOrderInfo, so
                    // polling and cancelling use the order number it carries. RESPONSE_SUCCESS
                    // starts polling and RESPONSE_FAILED does nothing.
                    OrderInfo orderInfo = MyAPICommunicator.getInstance(getActivity()).newOrder(mOrderInfo, mHandler);
                    if (orderInfo != null) {
                        mOrderInfo = orderInfo;
                        mHandler.sendEmptyMessage(RESPONSE_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(RESPONSE_FAILED);
                    }

                    hideLoading();
                }
            }.start();
        }
    }

    /**
     * Returns false without showing anything when there is no order; otherwise it shows a yes/no
     * dialog and returns true before the user answers.
     */
    public boolean onCancelOrder() {
        if(mOrderInfo == null)
            return false;

        MaterialDialogBuilder b = new MaterialDialogBuilder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_cancel_order, null);

        view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();

                // mOrderInfo is read again when Yes is tapped, not when the dialog opened.
                if (mOrderInfo != null) {
                    showLoading(getString(R.string.msg_waiting));

                    new Thread() {
                        @Override
                        public void run() {
                            // A successful cancel sends RESPONSE_SUCCESS, which polls again, so the
                            // screen reacts to the cancelled state reported by getOrderStatus.
                            boolean isDone = MyAPICommunicator.getInstance(getActivity()).cancelOrder(mOrderInfo.orderNumber, mHandler);
                            if (isDone) {
                                mHandler.sendEmptyMessage(RESPONSE_SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(RESPONSE_FAILED);
                            }

                            hideLoading();
                        }
                    }.start();
                }
            }
        });

        b.setView(view);
        // mDialog is assigned here, before either button can be tapped, so the listeners above
        // find it set.
        mDialog = b.show();
        // Tapping outside closes the dialog the same way as No, with no cancel request.
        mDialog.setCanceledOnTouchOutside(true);

        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes the no-driver panel and consumes the press.
        if (mLayoutNoDriverAvailable.getVisibility() == View.VISIBLE) {
            mLayoutNoDriverAvailable.setVisibility(View.INVISIBLE);
            return true;
        } else
            mIsUpdateRunning = false;

        // Returning false lets the host handle the press; the cleared flag keeps the next
        // onWaiting call from polling.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume allows polling again, undoing onPause.
        mIsUpdateRunning = true;

        mLayoutOrderWaiting = ((HomeActivity) getActivity()).mLayoutWaiting;
        // A visible waiting layout means an order is pending, so polling restarts in a new round
        // after the pause.
        if (mLayoutOrderWaiting.getVisibility() == View.VISIBLE) {
            onWaiting();
        } else if (!isInit) {
            if (mBtnSubmitNoBox != null) {
                setMotorType(mOrderInfo.motorType == MOTOR_TYPE_WITH_BOX);
            }

            if (mImgBoxSize != null) {
                // A box size other than 1, 2 or 3 leaves the image unchanged.
                if(mOrderInfo.boxSize == 1)
                    mImgBoxSize.setImageResource(R.drawable.box_size1);
                else if(mOrderInfo.boxSize == 2)
                    mImgBoxSize.setImageResource(R.drawable.box_size2);
                else if(mOrderInfo.boxSize == 3)
                    mImgBoxSize.setImageResource(R.drawable.box_size3);
            }

            if (mSwitchVip != null)
                mSwitchVip.setChecked(false);
            if (mSwitchRace != null)
                mSwitchRace.setChecked(false);
            if (mSwitchPayMethod != null)
                mSwitchPayMethod.setChecked(false);
            if (mSwitchWhoPay != null)
                mSwitchWhoPay.setChecked(false);

            isInit = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops further polling rounds, also those of a poll already in flight or asleep; such a
        // poll still posts a final result. onResume starts polling anew.
        mIsUpdateRunning = false;
        mPollRound++;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, and all view changes for
     * status results happen here. SHOW_ERROR_MESSAGE is not sent from this class; the communicator
     * calls receive mHandler and may post it, with msg.obj holding the error text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Messages that arrive after the fragment is detached are dropped, and any
                // exception thrown while handling one is ignored.
                if (getActivity() != null) {
                    if (msg.what == SHOW_ERROR_MESSAGE) {
                        String err = (String) (msg.obj);
                        showMessage(getActivity(), err);
                    } else if (msg.what == RESPONSE_SUCCESS) {// Checking Order
                        // Both a successful submit and a successful cancel land here, which starts
                        // or continues the status poll.
                        onWaiting();
                    } else if (msg.what == RESPONSE_FAILED) {// Request Failed
                        // Do Nothing
                    } else if (msg.what == RESPONSE_CANCEL_SUCCESS) {// Client Cancelled Order
                        showMessage(getActivity(), R.string.msg_client_cancelled);
                        // On the cancelled states, the shared waiting layout is hidden before the
                        // screen is left through the activity's back handling.
                        mLayoutOrderWaiting.setVisibility(View.GONE);
                        ((HomeActivity) getActivity()).onBackPressed();
                    } else if (msg.what == RESPONSE_CANCEL_FAILED) {
                        // A failed cancel only hides the waiting layout; no new poll is started
                        // from here.
                        mLayoutOrderWaiting.setVisibility(View.GONE);
                    } else if (msg.what == RESPONSE_DRIVER_SELECTED) {// Accepting Order
                        ((HomeActivity) getActivity()).clearMap();
                        // When a driver is selected, the map is cleared and mOrderInfo is handed
                        // to the activity.
                        mLayoutOrderWaiting.setVisibility(View.GONE);
                        ((HomeActivity) getActivity()).onDriverAcceptOrder(mOrderInfo, false);
                    } else if (msg.what == RESPONSE_DRIVER_CANCELLED) {// Driver Cancelled Order
                        showMessage(getActivity(), R.string.msg_driver_cancelled);
                        mLayoutOrderWaiting.setVisibility(View.GONE);
                        ((HomeActivity) getActivity()).onBackPressed();
                    } else if (msg.what == RESPONSE_ADMIN_CANCELLED) {// Admin Cancelled Order
                        showMessage(getActivity(), R.string.msg_admin_cancelled);
                        mLayoutOrderWaiting.setVisibility(View.GONE);
                        ((HomeActivity) getActivity()).onBackPressed();
                    } else if (msg.what == RESPONSE_NO_DRIVER_FOUND) {// Driver not Available
                        showMessage(getActivity(), R.string.msg_no_driver_found);
                        mLayoutOrderWaiting.setVisibility(View.GONE);
                        // The order screen stays, showing the no-driver panel until a back press
                        // or another request.
                        mLayoutNoDriverAvailable.setVisibility(View.VISIBLE);
                    } else if (msg.what == RESPONSE_UPDATE_SUCCESS) {
                        ((HomeActivity) getActivity()).onHome(false);
                    } else if (msg.what == RESPONSE_UPDATE_FAILED) {
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Each call makes one status request. While the order is looking for a driver it sleeps 15
     * seconds and posts RESPONSE_SUCCESS, which calls this again, so polling repeats roughly every
     * 15 seconds plus request time until the flag is cleared, the fragment pauses or a final state
     * arrives.
     */
    private void onWaiting() {
        if (mIsUpdateRunning) {
            mLayoutOrderWaiting.setVisibility(View.VISIBLE);
            // Captures the round so that a pause during the request or the sleep suppresses only
            // the follow-up poll, not a final-state message.
            final int round = mPollRound;

            new Thread() {
                @Override
                public void run() {
                    // This call blocks the worker thread, and only the looking-for-driver state
                    // leads to another round.
                    int state = MyAPICommunicator.getInstance(getActivity()).getOrderStatus(mOrderInfo.orderNumber, mHandler);
                    if (state == ORDER_STATUS_LOOKING_FOR_DRIVER) {// Checking Order
                        try {
                            sleep(15000);
                        } catch (Exception e) {
                        }

                        if (round == mPollRound)
                            mHandler.sendEmptyMessage(RESPONSE_SUCCESS);
                    } else if (state == ORDER_STATUS_DRIVER_SELECTED) {// Accepting Order
                        mHandler.sendEmptyMessage(RESPONSE_DRIVER_SELECTED);
                    } else if (state == ORDER_STATUS_CLIENT_CANCELLED) {// Client Cancelled Order
                        mHandler.sendEmptyMessage(RESPONSE_CANCEL_SUCCESS);
                    } else if (state == ORDER_STATUS_DRIVER_CANCELLED) {// Driver Cancelled Order
                        mHandler.sendEmptyMessage(RESPONSE_DRIVER_CANCELLED);
                    } else if (state == ORDER_STATUS_NO_DRIVER_FOUND) {// Driver not Available
                        mHandler.sendEmptyMessage(RESPONSE_NO_DRIVER_FOUND);
                    } else if (state == ORDER_STATUS_ADMIN_CANCELLED) {// Admin Cancelled Order
                        mHandler.sendEmptyMessage(RESPONSE_ADMIN_CANCELLED);
                    } else {
                        // Any state not listed above, including unknown codes, is handled as a
                        // selected driver.
                        mHandler.sendEmptyMessage(RESPONSE_DRIVER_SELECTED);
                    }
                }
            }.start();
        }
    }

    /**
     * Stores the order to show; clearing isInit makes the next onResume load its motor type and
     * box size into the views.
     */
    public void setOrderInfo(OrderInfo orderInfo) {
        mOrderInfo = orderInfo;
        isInit = false;
    }
}
