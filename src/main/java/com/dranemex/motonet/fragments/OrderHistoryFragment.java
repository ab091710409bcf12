/*
 * Loads the user's past orders from the server and lists them, or shows a placeholder layout when
 * there are none. onCreateView binds an OrderAdapter to mData, the single list the adapter reads,
 * and then starts getOrderHistory. A worker thread fetches the orders. On success it posts a
 * refill of mData to the handler's thread, followed by RESPONSE_SUCCESS, which chooses between
 * list and placeholder by size and refreshes the adapter. Each row shows date, source, destination
 * and order number, and its detail button hands that order to HomeActivity.onRateDriver.
 */
package com.dranemex.motonet.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranemex.motonet.BaseFragment;
import com.dranemex.motonet.R;
import com.dranemex.motonet.activities.HomeActivity;
import com.dranemex.motonet.communicators.MyAPICommunicator;
import com.dranemex.motonet.model.OrderDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryFragment extends BaseFragment {
    private View mLayoutNoOrder;
    private ListView mListView;
    private View mView;
    private OrderAdapter mAdapter;
    /**
     * Backing list shared with the adapter. The code here changes it only inside a runnable posted
     * to mHandler, never on the worker thread.
     */
    private ArrayList<OrderDetailInfo> mData = new ArrayList<OrderDetailInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_order_history, container, false);

        mLayoutNoOrder = mView.findViewById(R.id.layout_no_order);
        mListView = (ListView) mView.findViewById(R.id.listview);

        // The adapter keeps this same list object, so later refills of mData appear once
        // notifyDataSetChanged is called.
        mAdapter = new OrderAdapter(getActivity(), mData);
        mListView.setAdapter(mAdapter);

        // The history is fetched on every view creation, so each new view reloads it from the
        // server.
        init();

        return mView;
    }

    private void init()
    {
        getOrderHistory();
    }

    private void getOrderHistory()
    {
        showLoading(getString(R.string.msg_waiting));

        Thread taskCheckShow = new Thread() {
            @Override
            public void run() {
                List<OrderDetailInfo> data = MyAPICommunicator.getInstance(getActivity()).getAllOrderHistory(mHandler);

                // Null means the request failed. RESPONSE_FAILED is sent and earlier rows stay as
                // they were. An empty list counts as success and leads to the placeholder.
                if(data==null) {
                    mHandler.sendEmptyMessage(RESPONSE_FAILED);
                } else {
                    // The list is refilled on the main thread, before RESPONSE_SUCCESS is handled
                    // there.
                    mHandler.post(new Runnable() {
                        public void run() {
                            // Clearing first keeps rows from an earlier load from piling up.
                            // Duplicates within the new result are kept as they come.
                            mData.clear();
                            for(int i=0; i<data.size(); i++)
                            {
                                mData.add(data.get(i));
                            }
                        }
                    });

                    mHandler.sendEmptyMessage(RESPONSE_SUCCESS);
                }

                hideLoading();
            }
        };

        taskCheckShow.start();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == SHOW_ERROR_MESSAGE)
            {
                showMessage(getActivity(), (String)msg.obj);
            }
            else if(msg.what == RESPONSE_SUCCESS)
            {
                // Example: a result of 0 orders shows the placeholder, and 3 orders show the list.
                // INVISIBLE hides the list but keeps its layout space.
                if(mData.size() > 0)
                {
                    mLayoutNoOrder.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    mLayoutNoOrder.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.INVISIBLE);
                }
                // Runs after the posted refill, because both went to the same queue in that order.
                mAdapter.notifyDataSetChanged();
            }
            else if(msg.what == RESPONSE_FAILED)
            {

            }
        }
    };

    public class OrderAdapter extends ArrayAdapter<OrderDetailInfo> {

        public OrderAdapter(Context context, List<OrderDetailInfo> objects) {
            // Passes -1 as the layout id because getView inflates its own row layout and never
            // uses the built-in one.
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled row reuses its view and holder. Only a fresh row pays for inflation and
            // the five lookups.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.layout_order_history_item, null);

                holder = new ViewHolder();

                holder.txt_order_date = (TextView) v
                        .findViewById(R.id.txt_order_date);
                holder.txt_order_source_address = (TextView) v
                        .findViewById(R.id.txt_order_source_address);
                holder.txt_order_destination_address = (TextView) v
                        .findViewById(R.id.txt_order_destination_address);
                holder.txt_order_number = (TextView) v
                        .findViewById(R.id.txt_order_number);

                holder.btn_detail = (TextView) v.findViewById(R.id.btn_detail);

            } else {
                holder = (ViewHolder) v.getTag();
            }

            final OrderDetailInfo item = getItem(position);

            holder.txt_order_date.setText("تاریخ سفر: "+item.jDate);
            holder.txt_order_source_address.setText("مبدا: "+item.fromAddress);
            holder.txt_order_destination_address.setText("مقصد: "+item.toAddress);
            holder.txt_order_number.setText("کد سفر شما: "+item.orderNumber);
            // A new listener is set on each bind, so a recycled button opens the current row's
            // order rather than the one it showed before.
            holder.btn_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomeActivity) getActivity()).onRateDriver(item);
                }
            });

            // The tag is set on every bind, fresh or reused, so a view coming back for recycling
            // always carries its holder.
            v.setTag(holder);

            return v;
        }

        /**
         * Caches each row's subviews, so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView txt_order_date, txt_order_source_address, txt_order_destination_address, txt_order_number;
            View btn_detail;
        }
    }
}
