/*
 * Shows two route tabs over a ViewPager: page 0 holds FavoriteRouteListFragment and page 1 holds
 * FrequencyRouteListFragment. Header taps move the pager, and page swipes update the headers. Both
 * paths call onSelectTab, which marks one header and its text as selected and leaves only that
 * tab's arrow visible.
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

public class FavoriteRouteFragment extends BaseFragment {

	private View mView;

	private View mTabFavoriteRoute;

	private TextView mTxtFavoriteRoute;

	private ImageView mImgFavoriteArrow;

	private View mTabFrequencyRoute;

	private TextView mTxtFrequencyRoute;

	private ImageView mImgFrequencyArrow;

	private ViewPager mViewPager;

	private RoutePagerAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_favorite_route, container, false);

		mTabFavoriteRoute = mView.findViewById(R.id.tab_favorite_route);
		mTxtFavoriteRoute = (TextView)mView.findViewById(R.id.txt_favorite_route);
		mImgFavoriteArrow = (ImageView)mView.findViewById(R.id.img_arrow_favorite);

		mTabFrequencyRoute = mView.findViewById(R.id.tab_frequency_route);
		mTxtFrequencyRoute = (TextView)mView.findViewById(R.id.txt_frequency_route);
		mImgFrequencyArrow = (ImageView)mView.findViewById(R.id.img_arrow_frequency);

		mViewPager = (ViewPager)mView.findViewById(R.id.view_pager);
		// The child fragment manager is used because the two pages are fragments nested in this
		// fragment.
		mAdapter = new RoutePagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);

		init();

		// The pager starts on page 0 and no page-selected event has fired yet, so the first tab is
		// marked here by hand.
		onSelectTab(0);

		return mView;
	}

	private void init()
	{
		mTabFavoriteRoute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap on the current tab is ignored. For another tab, setCurrentItem triggers
				// onPageSelected, which repeats this onSelectTab call with the same index.
				if(mViewPager.getCurrentItem() != 0) {
					onSelectTab(0);
					mViewPager.setCurrentItem(0);
				}
			}
		});

		mTabFrequencyRoute.setOnClickListener(new View.OnClickListener() {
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
				// Covers swipes, where no header was tapped, so the arrow and the selected state
				// follow the visible page.
				onSelectTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Only 0 marks the favorite tab; 1, or any other number, marks the frequency tab and hides the
	 * favorite arrow.
	 */
	private void onSelectTab(int curTab)
	{
		if(curTab == 0){
			mTabFavoriteRoute.setSelected(true);
			mTxtFavoriteRoute.setSelected(true);
			mImgFavoriteArrow.setVisibility(View.VISIBLE);
			mTabFrequencyRoute.setSelected(false);
			mTxtFrequencyRoute.setSelected(false);
			mImgFrequencyArrow.setVisibility(View.GONE);
		}
		else
		{
			mTabFavoriteRoute.setSelected(false);
			mTxtFavoriteRoute.setSelected(false);
			mImgFavoriteArrow.setVisibility(View.GONE);
			mTabFrequencyRoute.setSelected(true);
			mTxtFrequencyRoute.setSelected(true);
			mImgFrequencyArrow.setVisibility(View.VISIBLE);
		}
	}

	public class RoutePagerAdapter extends FragmentPagerAdapter {

		public RoutePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Two pages, one for each tab header and for the indices 0 and 1 handled above.
			return 2;
		}

		@Override
		public Fragment getItem(int i) {
			// Every index except 0 returns the frequency route list.
			if(i == 0)
				return new FavoriteRouteListFragment();
			return new FrequencyRouteListFragment();
		}
	}

}
