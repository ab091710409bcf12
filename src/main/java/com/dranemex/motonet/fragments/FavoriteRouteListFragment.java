/*
 * Shows the user's favorite routes in a list, loads them from the server when the view is built,
 * and lets each row be removed. onCreateView wires the ListView to an adapter over mData and calls
 * init. init and onRemove call MyAPICommunicator on worker threads and report back through
 * mHandler, which redraws the list and switches between the list and the empty layout. mData is
 * shared by the adapter and the handler and is changed only in runnables posted to mHandler.
 * Tapping a row hands its RouteInfo to HomeActivity.onHome.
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

public class FavoriteRouteListFragment extends BaseFragment {
	/**
	 * The adapter's backing list. It is never reassigned, only cleared, filled or shrunk, so the
	 * adapter shows each change once notifyDataSetChanged runs.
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

		mView = inflater.inflate(R.layout.fragment_favorite_route_list, container, false);
		mListView = (ListView) mView.findViewById(R.id.listview);
		mAdapter = new RouteAdapter(getActivity(), mData);
		mListView.setAdapter(mAdapter);
		
		mLayoutEmpty = mView.findViewById(R.id.layout_empty);
		
		// The host activity must be a HomeActivity, or the cast throws ClassCastException. The
		// position i indexes the adapter, which reads mData.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				((HomeActivity)getActivity()).onHome(mAdapter.getItem(i));
			}

		});
		
		// init runs on every view creation, so returning to this fragment reloads the favorites
		// from the server.
		init();
		return mView;
	}
	
	/**
	 * Loads favorites on a worker thread. mHandler receives RESPONSE_SUCCESS after mData is
	 * refilled, or RESPONSE_FAILED when the call returned null, in which case mData keeps its old
	 * contents.
	 */
	private void init() {
		// The worker thread hides this indicator once the call finishes, whether it returned data
		// or null.
		showLoading(getString(R.string.msg_waiting));
		new Thread() {

			@Override
			public void run() {
				// mHandler is passed into this blocking call, so it may receive messages from
				// there as well as from this thread.
				List<RouteInfo> data = MyAPICommunicator.getInstance(
						getActivity()).getFavRoutes(mHandler);
				if (data == null) {
					mHandler.sendEmptyMessage(RESPONSE_FAILED);
				} else {
					// mData is cleared and refilled rather than reassigned, because the adapter
					// holds this same list object. It is refilled on the main thread, before
					// RESPONSE_SUCCESS is handled there.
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
	 * Removes the route on the server by its fid. Only on success is it dropped from mData and
	 * RESPONSE_REMOVE_SUCCESS posted to redraw; otherwise RESPONSE_REMOVE_FAILED is posted and the
	 * row stays.
	 */
	private void onRemove(final RouteInfo item) {
		
		showLoading(getString(R.string.msg_waiting));
		new Thread() {

			@Override
			public void run() {
				// Blocking call keyed by item.fid. Its boolean result alone decides whether the
				// row is dropped locally.
				boolean bRet = MyAPICommunicator.getInstance(
						getActivity()).removeRouteFromFav(item.fid, mHandler);
				
				if (bRet) {
					mHandler.post(new Runnable() {
						public void run() {
							// Removes the first element equal to item, which is the object this
							// row was bound to in getView.
							mData.remove(item);
						}
					});
					mHandler.sendEmptyMessage(RESPONSE_REMOVE_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(RESPONSE_REMOVE_FAILED);
				}
				hideLoading();
			}
		}.start();
	}
	
	/**
	 * Draws each RouteInfo as a source and destination address with a remove button. The -1
	 * resource id goes to ArrayAdapter, but getView is overridden and inflates layout_route_item
	 * itself.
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
			// A null convertView means there is no recycled row, so a new row is inflated and its
			// child views are looked up once into a ViewHolder. Recycled rows carry that holder in
			// the tag set below.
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
				
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			final RouteInfo item = getItem(position);
			// The listener is set on every bind, not only at inflation, because a recycled row may
			// now show another route. The closure captures this position's item, so a click
			// removes the route that is shown.
			holder.btn_remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onRemove(item);
				}
			});
			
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
	
	/**
	 * Handles messages on the thread that created it, which also runs the posted mData changes, so
	 * each message sees the list already updated.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == SHOW_ERROR_MESSAGE) {
				showMessage(getActivity(), (String) msg.obj);
			} else if (msg.what == RESPONSE_SUCCESS) {
				// Example: the server returns no favorites, so size is 0, the empty layout shows
				// and the list is gone; with three routes the list shows and the empty layout is
				// gone.
				mAdapter.notifyDataSetChanged();
				if (mData.size() == 0) {
					mLayoutEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					mLayoutEmpty.setVisibility(View.GONE);
				}
			} else if (msg.what == RESPONSE_FAILED) {

			} else if (msg.what == RESPONSE_REMOVE_SUCCESS) {
				mAdapter.notifyDataSetChanged();
				// Only the empty case needs a switch here, since the list had to be visible for a
				// row to be removed. Example: one route is left and removed, size becomes 0, and
				// the empty layout replaces the list.
				if (mData.size() == 0) {
					mLayoutEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			} else if (msg.what == RESPONSE_REMOVE_FAILED) {
			}
		}
	};
}
