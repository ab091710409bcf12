/*
 * Lists the user's frequent routes, each as a source and destination address, loaded from the
 * server when the view is built. onCreateView binds the ListView to an adapter over mData and
 * starts init. The worker thread in init calls getFreqRoutes and reports through mHandler, which
 * redraws the list and picks between it and the empty layout. mData is changed only inside a
 * runnable posted to mHandler. Tapping a row hands its RouteInfo to HomeActivity.onHome, and these
 * rows offer no removal.
 */
package com.dranemex.motonet.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranemex.motonet.BaseFragment;
import com.dranemex.motonet.R;
import com.dranemex.motonet.activities.HomeActivity;
import com.dranemex.motonet.communicators.MyAPICommunicator;
import com.dranemex.motonet.model.RouteInfo;

import java.util.ArrayList;
import java.util.List;

public class FrequencyRouteListFragment extends BaseFragment {
	/**
	 * The adapter's backing list. It is never reassigned, so the clear and refill in init reach
	 * the adapter.
	 */
	private ArrayList<RouteInfo> mData = new ArrayList<RouteInfo>();
	private View mView;
	private RouteAdapter mAdapter;
	private ListView mListView;
	private View mLayoutEmpty;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_frequency_route_list, container, false);
		mListView = (ListView) mView.findViewById(R.id.listview);
		mAdapter = new RouteAdapter(getActivity(), mData);
		mListView.setAdapter(mAdapter);
		
		mLayoutEmpty = mView.findViewById(R.id.layout_empty);
		
		// The host must be a HomeActivity, or the cast throws ClassCastException.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				((HomeActivity)getActivity()).onHome(mAdapter.getItem(i));
			}

		});
		
		// Runs on every view creation, so the routes are fetched again each time the view is
		// rebuilt.
		init();
		return mView;
	}
	
	/**
	 * Loads routes on a worker thread. mHandler receives RESPONSE_SUCCESS after mData is refilled, or
	 * RESPONSE_FAILED when the call returned null, leaving mData unchanged.
	 */
	private void init() {
		// The worker thread hides this indicator after the call returns, whether or not it got
		// data.
		showLoading(getString(R.string.msg_waiting));
		new Thread() {

			@Override
			public void run() {
				// mHandler is passed into this blocking call, so it may also receive messages from
				// there.
				List<RouteInfo> data = MyAPICommunicator.getInstance(
						getActivity()).getFreqRoutes(mHandler);
				if (data == null) {
					mHandler.sendEmptyMessage(RESPONSE_FAILED);
				} else {
					// The list is refilled on the main thread, before RESPONSE_SUCCESS is handled
					// there.
					mHandler.post(new Runnable() {
						public void run() {
							mData.clear();
							for (int i = 0; i < data.size(); i++) {
								mData.add(data.get(i));
							}
						}
					});
					mHandler.sendEmptyMessage(RESPONSE_SUCCESS);
				}
				hideLoading();
			}
		}.start();
	}
	
	/**
	 * Shows each RouteInfo with layout_route_item. The -1 resource id passed to ArrayAdapter is
	 * never used for drawing, because getView inflates rows itself.
	 */
	public class RouteAdapter extends ArrayAdapter<RouteInfo> {
		public RouteAdapter(Context context, List<RouteInfo> objects) {
			super(context, -1, objects);
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {

			View v = convertView;
			ViewHolder holder;
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.layout_route_item, null);
				holder = new ViewHolder();
				holder.txt_source_address = (TextView) v
						.findViewById(R.id.txt_source_address);
				holder.txt_destination_address = (TextView) v
						.findViewById(R.id.txt_destination_address);
				holder.btn_remove = (ImageView) v
						.findViewById(R.id.btn_remove);
				// The shared route item layout includes a remove button. It is hidden once at
				// inflation, and recycled rows stay hidden because no code here shows it again.
				holder.btn_remove.setVisibility(View.GONE);
			} else {
				// A recycled row already holds its ViewHolder as its tag, so findViewById is
				// skipped.
				holder = (ViewHolder) v.getTag();
			}
			
			final RouteInfo item = getItem(position);
			
			holder.txt_source_address.setText(item.address1);
			holder.txt_destination_address.setText(item.address2);
			v.setTag(holder);
			return v;
		}

		class ViewHolder {
			TextView txt_source_address;
			TextView txt_destination_address;
			ImageView btn_remove;
		}
	}
	
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// For SHOW_ERROR_MESSAGE, msg.obj must be a String. This class never sends that
			// message, but mHandler is handed to getFreqRoutes.
			if (msg.what == SHOW_ERROR_MESSAGE) {
				showMessage(getActivity(), (String) msg.obj);
			} else if (msg.what == RESPONSE_SUCCESS) {
				mAdapter.notifyDataSetChanged();
				// Example: an empty server list gives size 0, so the empty layout shows; two
				// routes give size 2, so the list shows. RESPONSE_FAILED changes nothing.
				if (mData.size() == 0) {
					mLayoutEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					mLayoutEmpty.setVisibility(View.GONE);
				}
			} else if (msg.what == RESPONSE_FAILED) {
			}
		}
	};
}
