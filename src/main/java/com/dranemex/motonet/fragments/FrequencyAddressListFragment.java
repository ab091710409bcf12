/*
 * Lists the user's frequent addresses, loaded from the server when the view is built, as read-only
 * rows. onCreateView binds the ListView to an adapter over mData and starts init, which fetches on
 * a worker thread and reports through mHandler. The handler redraws the list and chooses between
 * the list and the empty layout. mData changes only inside a runnable posted to mHandler. Tapping
 * a row passes its AddressInfo to HomeActivity.onHome.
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
import com.dranemex.motonet.model.AddressInfo;

import java.util.ArrayList;
import java.util.List;

public class FrequencyAddressListFragment extends BaseFragment {
	/**
	 * The same list object the adapter reads. It is never reassigned, only cleared and refilled.
	 */
	private ArrayList<AddressInfo> mData = new ArrayList<AddressInfo>();
	private View mView;
	private AddressAdapter mAdapter;
	private ListView mListView;
	private View mLayoutEmpty;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_frequency_address_list, container, false);
		mListView = (ListView) mView.findViewById(R.id.listview);
		mAdapter = new AddressAdapter(getActivity(), mData);
		mListView.setAdapter(mAdapter);
		mLayoutEmpty = mView.findViewById(R.id.layout_empty);
		
		// The host must be a HomeActivity, or the cast throws ClassCastException. onHome receives
		// an AddressInfo here.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				((HomeActivity)getActivity()).onHome(mAdapter.getItem(i));
			}

		});
		// Each new view triggers a fresh load from the server.
		init();
		return mView;
	}
	
	/**
	 * Loads addresses on a worker thread. mHandler receives RESPONSE_SUCCESS after mData is
	 * refilled, or RESPONSE_FAILED when the call returned null, leaving mData as it was.
	 */
	private void init() {
		// The worker thread hides the loading indicator after the call, on both the null and the
		// non-null path.
		showLoading(getString(R.string.msg_waiting));
		new Thread() {

			@Override
			public void run() {
				// mHandler is passed into this blocking call, so it may receive messages from
				// there too.
				List<AddressInfo> data = MyAPICommunicator.getInstance(
						getActivity()).getFreqAddresses(mHandler);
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
	 * Shows one address per row using layout_address_item. The -1 resource id is never used for
	 * drawing, because getView inflates the row itself.
	 */
	public class AddressAdapter extends ArrayAdapter<AddressInfo> {
		public AddressAdapter(Context context, List<AddressInfo> objects) {
			super(context, -1, objects);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View v = convertView;
			ViewHolder holder;
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.layout_address_item, null);
				holder = new ViewHolder();
				holder.txt_address = (TextView) v
						.findViewById(R.id.txt_address);
				holder.btn_remove = (ImageView) v
						.findViewById(R.id.btn_remove);
				// The item layout has a remove button, but this list offers no removal. The button
				// is hidden once when the row is created, and recycled rows keep it hidden because
				// nothing here makes it visible again.
				holder.btn_remove.setVisibility(View.GONE);
			} else {
				// Recycled rows carry the ViewHolder set as their tag, so their child views are
				// not looked up again.
				holder = (ViewHolder) v.getTag();
			}
			final AddressInfo item = getItem(position);
			holder.txt_address.setText(item.address);
			v.setTag(holder);
			return v;
		}

		class ViewHolder {

			TextView txt_address;
			ImageView btn_remove;
		}
	}
	
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// For SHOW_ERROR_MESSAGE, msg.obj must be a String. No such message is sent in this
			// class, but mHandler is passed into getFreqAddresses.
			if (msg.what == SHOW_ERROR_MESSAGE) {
				showMessage(getActivity(), (String) msg.obj);
			} else if (msg.what == RESPONSE_SUCCESS) {
				mAdapter.notifyDataSetChanged();
				// Example: three addresses make the list visible; none show the empty layout and
				// hide the list. RESPONSE_FAILED leaves both views as they were.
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
