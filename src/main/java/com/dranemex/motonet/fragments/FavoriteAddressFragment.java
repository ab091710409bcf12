/*
 * Hosts two address tabs above a ViewPager: page 0 is FavoriteAddressListFragment and page 1 is
 * FrequencyAddressListFragment. Tapping a tab header and swiping a page both end in onSelectTab.
 * That method marks one header and its text as selected and shows only that tab's arrow, so the
 * headers and the pager stay in step however the page changes.
 */
package com.dranemex.motonet.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranemex.motonet.BaseFragment;
import com.dranemex.motonet.R;

public class FavoriteAddressFragment extends BaseFragment {

	private View mView;

	private View mTabFavoriteAddress;

	private TextView mTxtFavoriteAddress;

	private ImageView mImgFavoriteArrow;

	private View mTabFrequencyAddress;

	private TextView mTxtFrequencyAddress;

	private ImageView mImgFrequencyArrow;

	private ViewPager mViewPager;

	private AddressPagerAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_favorite_address, container, false);

		mTabFavoriteAddress = mView.findViewById(R.id.tab_favorite_address);
		mTxtFavoriteAddress = (TextView)mView.findViewById(R.id.txt_favorite_address);
		mImgFavoriteArrow = (ImageView)mView.findViewById(R.id.img_arrow_favorite);

		mTabFrequencyAddress = mView.findViewById(R.id.tab_frequency_address);
		mTxtFrequencyAddress = (TextView)mView.findViewById(R.id.txt_frequency_address);
		mImgFrequencyArrow = (ImageView)mView.findViewById(R.id.img_arrow_frequency);

		mViewPager = (ViewPager)mView.findViewById(R.id.view_pager);
		// Uses the child fragment manager because the pages are fragments nested inside this one.
		mAdapter = new AddressPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);

		init();

		// The pager opens on page 0, so tab 0 is marked before the view is returned, since no
		// page-selected event has fired yet.
		onSelectTab(0);

		return mView;
	}

	private void init()
	{
		mTabFavoriteAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the tab that is already current does nothing. Otherwise setCurrentItem
				// also fires onPageSelected, which calls onSelectTab again with the same index and
				// sets the same state twice.
				if(mViewPager.getCurrentItem() != 0) {
					onSelectTab(0);
					mViewPager.setCurrentItem(0);
				}
			}
		});

		mTabFrequencyAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mViewPager.getCurrentItem() != 1) {
					onSelectTab(1);
					mViewPager.setCurrentItem(1);
				}
			}
		});

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the headers in step when the user swipes between pages instead of tapping
				// a header.
				onSelectTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Only 0 selects the favorite tab; any other value, such as 1 or an out-of-range index,
	 * selects the frequency tab, hiding the favorite arrow and showing the frequency arrow.
	 */
	private void onSelectTab(int curTab)
	{
		if(curTab == 0){
			mTabFavoriteAddress.setSelected(true);
			mTxtFavoriteAddress.setSelected(true);
			mImgFavoriteArrow.setVisibility(View.VISIBLE);
			mTabFrequencyAddress.setSelected(false);
			mTxtFrequencyAddress.setSelected(false);
			mImgFrequencyArrow.setVisibility(View.GONE);
		}
		else
		{
			mTabFavoriteAddress.setSelected(false);
			mTxtFavoriteAddress.setSelected(false);
			mImgFavoriteArrow.setVisibility(View.GONE);
			mTabFrequencyAddress.setSelected(true);
			mTxtFrequencyAddress.setSelected(true);
			mImgFrequencyArrow.setVisibility(View.VISIBLE);
		}
	}

	public class AddressPagerAdapter extends FragmentPagerAdapter {

		public AddressPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Two pages, matching the two tab headers and the indices 0 and 1 used above.
			return 2;
		}

		@Override
		public Fragment getItem(int i) {
			// Any index other than 0 yields the frequency list.
			if(i == 0)
				return new FavoriteAddressListFragment();
			return new FrequencyAddressListFragment();
		}
	}

}
