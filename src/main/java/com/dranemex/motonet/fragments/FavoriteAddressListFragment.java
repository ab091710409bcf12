/*
 * Lists the user's favorite addresses and lets each one be picked or removed. init loads the list
 * on a worker thread, and onRemove deletes one entry on the server when its row's remove button is
 * tapped. Both change mData only in runnables posted to mHandler, then send a result message. The
 * handler for that message refreshes the adapter and switches between the list and the empty
 * layout. Tapping a row passes its AddressInfo to HomeActivity.onHome.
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

public class FavoriteAddressListFragment extends BaseFragment {


	private View mView;

	private ListView mListView;

	private View mLayoutEmpty;

	private AddressAdapter mAdapter;

	/**
	 * Shared by reference with mAdapter; a load replaces its contents and a removal shrinks it by
	 * one entry.
	 */
	private ArrayList<AddressInfo> mData = new ArrayList<AddressInfo>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_favorite_address_list, container, false);
		mListView = (ListView)mView.findViewById(R.id.listview);
		mAdapter = new AddressAdapter(getActivity(), mData);
		mListView.setAdapter(mAdapter);
		// Looked up before init starts, because the success handlers toggle its visibility.
		mLayoutEmpty = mView.findViewById(R.id.layout_empty);
		// The row position indexes mData through the adapter, so the exact AddressInfo object
		// shown in that row goes to HomeActivity.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				((HomeActivity)getActivity()).onHome(mAdapter.getItem(i));
			}
		});

		init();

		return mView;
	}

	/**
	 * Loads on a worker thread. A null result sends RESPONSE_FAILED and leaves the list untouched.
	 * Any list, even an empty one, replaces mData's contents and sends RESPONSE_SUCCESS.
	 */
	private void init(){
		showLoading(getString(R.string.msg_waiting));
		new Thread(){
			public void run(){
				// Blocking call kept off the main thread; a null return means the load failed.
				List<AddressInfo> data = MyAPICommunicator.getInstance(getActivity()).getFavAddresses(mHandler);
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
				// Reached after either outcome, once the result message is queued.
				hideLoading();
			}
		}.start();
	}

	public class AddressAdapter extends ArrayAdapter<AddressInfo>{

		public AddressAdapter(Context context, List<AddressInfo> objects) {
			super(context, -1, objects);
		}

		class ViewHolder
		{
			TextView txt_address;
			ImageView btn_remove;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder = null;
			// Only newly inflated rows run the findViewById lookups; a recycled row gets its
			// holder back from the tag set at the end of this method.
			if(v == null)
			{
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.layout_address_item, null);
				holder = new ViewHolder();
				holder.txt_address = (TextView)v.findViewById(R.id.txt_address);
				holder.btn_remove = (ImageView)v.findViewById(R.id.btn_remove);
			}
			else
			{
				holder=(ViewHolder)v.getTag();
			}

			final AddressInfo item = getItem(position);

			// The listener is rebound on every bind, so a recycled row removes the item it now
			// shows and not the one it was first built for.
			holder.btn_remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRemove(item);
				}
			});

			holder.txt_address.setText(item.address);

			// The holder is stored after binding, so the next reuse of v finds it through getTag.
			v.setTag(holder);
			return v;
		}
	}


	/**
	 * For SHOW_ERROR_MESSAGE, obj must hold a String. A load or a removal both refresh the list
	 * and switch to the empty layout once nothing is left. Their failures change nothing.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SHOW_ERROR_MESSAGE)
			{
				showMessage(FavoriteAddressListFragment.this.getActivity(), (String) msg.obj);
			}
			else if(msg.what == RESPONSE_SUCCESS)
			{
				// The refresh and the empty-layout check are the same as for a removal. For
				// example, one saved address removed leaves size 0, so the empty layout shows and
				// the list is set GONE.
				mAdapter.notifyDataSetChanged();

				if(mData.size() == 0) {
					mLayoutEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				else
				{
					mListView.setVisibility(View.VISIBLE);
					mLayoutEmpty.setVisibility(View.GONE);
				}
			}
			else if(msg.what == RESPONSE_FAILED)
			{

			}
			else if(msg.what == RESPONSE_REMOVE_SUCCESS)
			{
				// Runs after the posted remove, so mData.size() already reflects the deleted
				// entry.
				mAdapter.notifyDataSetChanged();

				if(mData.size() == 0) {
					mLayoutEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				else
				{
					mListView.setVisibility(View.VISIBLE);
					mLayoutEmpty.setVisibility(View.GONE);
				}

			}
			else if(msg.what == RESPONSE_REMOVE_FAILED)
			{

			}
		}
	};

	/**
	 * The entry leaves mData only after the server call returns true, so a failed removal
	 * keeps the row. Because item is the object taken from mData, remove finds it.
	 */
	private void onRemove(final AddressInfo item){
		showLoading(getString(R.string.msg_waiting));
		new Thread(){
			public void run(){
				// The server call blocks, so it runs on this worker thread; its boolean alone
				// decides whether the row is dropped locally.
				boolean bRet = MyAPICommunicator.getInstance(getActivity()).removeAddressFromFav(item.fid, mHandler);
				if(bRet)
				{
					// Posted before the success message on the same handler, so the entry is
					// already gone when the handler reads mData.size().
					mHandler.post(new Runnable() {
						public void run() {
							mData.remove(item);
						}
					});
					mHandler.sendEmptyMessage(RESPONSE_REMOVE_SUCCESS);
				}
				else
				{
					mHandler.sendEmptyMessage(RESPONSE_REMOVE_FAILED);
				}
				// Runs whether or not the removal succeeded.
				hideLoading();
			}
		}.start();
	}

}
