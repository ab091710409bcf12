/*
 * Shows the user's active orders in a list, with a placeholder layout when there are none.
 * onCreateView binds OrderAdapter to the shared mData list and then starts the fetch. The fetch
 * runs on a worker thread, refills mData through a runnable posted to mHandler, and then sends
 * RESPONSE_SUCCESS. The handler for that message picks the list or the placeholder and refreshes
 * the adapter. A row's detail button copies that row into an OrderInfo and hands it to
 * HomeActivity.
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
import com.dranemex.motonet.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class ActiveOrderFragment extends BaseFragment {

	private View mView;

	private ListView mListView;

	private OrderAdapter mAdapter;

	/**
	 * Backing list held by reference by mAdapter; it is changed only inside a runnable posted to
	 * mHandler, so it is filled on the same thread that draws the list.
	 */
	private ArrayList<OrderDetailInfo> mData = new ArrayList<OrderDetailInfo>();

	/**
	 * Placeholder shown instead of mListView when a successful fetch returns no orders.
	 */
	private View mLayoutNoOrder;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter is created before init() runs, because the RESPONSE_SUCCESS handler calls
		// notifyDataSetChanged on it.
		mView = inflater.inflate(R.layout.fragment_order_history, container, false);
		mLayoutNoOrder = mView.findViewById(R.id.layout_no_order);
		mListView = (ListView)mView.findViewById(R.id.listview);
		mAdapter = new OrderAdapter(getActivity(), mData);
		mListView.setAdapter(mAdapter);
		init();
		return mView;
	}

	private void init(){
		getOrderHistory();
	}


	/**
	 * Runs the blocking fetch on a worker thread and reports back through mHandler. A null result
	 * sends RESPONSE_FAILED and leaves mData as it was. Any list, even an empty one, replaces
	 * mData's contents and sends RESPONSE_SUCCESS.
	 */
	private void getOrderHistory(){
		// The worker hides this indicator after sending either result, so it comes down on success
		// and on failure alike.
		showLoading(getString(R.string.msg_waiting));
		new Thread(){
			public void run(){
				// Blocking call, so it runs here rather than on the main thread; a null return is
				// the only failure case this code checks for.
				List<OrderDetailInfo> data = MyAPICommunicator.getInstance(getActivity()).getActiveOrders(mHandler);
				if(data == null)
				{
					mHandler.sendEmptyMessage(RESPONSE_FAILED);
				}
				else
				{
					// The list is refilled on the main thread, before RESPONSE_SUCCESS is handled
					// there.
					mHandler.post(new Runnable() {
						public void run() {
							mData.clear();
							for(int i = 0; i < data.size(); i++){
								mData.add(data.get(i));
							}
						}
					});
					mHandler.sendEmptyMessage(RESPONSE_SUCCESS);
				}
				// Reached on both branches, after the result message is queued.
				hideLoading();
			}
		}.start();
	}

	/**
	 * The -1 resource id is never inflated by ArrayAdapter, because getView below inflates its own
	 * row layout.
	 */
	public class OrderAdapter extends ArrayAdapter<OrderDetailInfo>{

		public OrderAdapter(Context context, List<OrderDetailInfo> objects) {
			super(context, -1, objects);
		}

		class ViewHolder
		{
			TextView txt_order_date;
			TextView txt_order_source_address;
			TextView txt_order_destination_address;
			TextView txt_order_number;
			View btn_detail;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder as its tag, set at the end of this
			// method, so the findViewById lookups run only for newly inflated rows.
			View v = convertView;
			ViewHolder holder = null;
			if(v == null)
			{
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.layout_order_history_item, null);
				holder = new ViewHolder();
				holder.txt_order_date = (TextView)v.findViewById(R.id.txt_order_date);
				holder.txt_order_source_address = (TextView)v.findViewById(R.id.txt_order_source_address);
				holder.txt_order_destination_address = (TextView)v.findViewById(R.id.txt_order_destination_address);
				holder.txt_order_number = (TextView)v.findViewById(R.id.txt_order_number);
				holder.btn_detail = v.findViewById(R.id.btn_detail);
			}
			else
			{
				holder=(ViewHolder)v.getTag();
			}

			final OrderDetailInfo item = getItem(position);

			// Each text is a fixed label prefix followed by the item's field; the date shown is
			// jDate.
			holder.txt_order_date.setText("تاریخ سفر: " + item.jDate);
			holder.txt_order_source_address.setText("مبدا: " + item.fromAddress);
			holder.txt_order_destination_address.setText("مقصد: " + item.toAddress);
			holder.txt_order_number.setText("کد سفر شما: " + item.orderNumber);

			// The listener is replaced on every bind, so a recycled row acts on the item it now
			// shows, captured as final, and not on the item it first showed.
			holder.btn_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the fields set below reach HomeActivity: order number, both coordinate
					// pairs, both addresses, kooche, pelak, vahed and finalPrice.
					OrderInfo info = new OrderInfo();
					info.orderNumber = item.orderNumber;
					info.lat1 = item.mylat1;
					info.long1 = item.mylong1;
					info.lat2 = item.mylat2;
					info.long2 = item.mylong2;
					info.fromAddress = item.fromAddress;
					info.toAddress = item.toAddress;
					info.kooche1 = item.kooche1;
					info.kooche2 = item.kooche2;
					info.pelak1 = item.pelak1;
					info.pelak2 = item.pelak2;
					info.vahed1 = item.vahed1;
					info.vahed2 = item.vahed2;
					info.finalPrice = item.finalPrice;
					((HomeActivity)getActivity()).onDriverAcceptOrder(info);
				}
			});

			// The holder is stored after binding, so the next reuse of v finds it through getTag.
			v.setTag(holder);
			return v;
		}
	}


	/**
	 * For SHOW_ERROR_MESSAGE, obj must hold a String, which is shown as a message. RESPONSE_FAILED
	 * follows a null result and changes nothing on screen.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SHOW_ERROR_MESSAGE)
			{
				showMessage(ActiveOrderFragment.this.getActivity(), (String) msg.obj);
			}
			else if(msg.what == RESPONSE_SUCCESS)
			{
				// The posted refill runs before this message, so mData already holds the new rows.
				// For example, an empty server list gives size 0, so the placeholder shows and the
				// list becomes INVISIBLE, which keeps its layout space instead of collapsing as
				// GONE would.
				if(mData.size() > 0) {
					mLayoutNoOrder.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				else
				{
					mLayoutNoOrder.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.INVISIBLE);
				}
				mAdapter.notifyDataSetChanged();
			}
			else if(msg.what == RESPONSE_FAILED)
			{

			}
		}
	};


}
