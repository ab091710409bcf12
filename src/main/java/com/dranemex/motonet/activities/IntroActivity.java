/*
 * Shows a swipeable series of intro images, one page per image. onCreate inflates the layout, and
 * initViews then attaches a PagerAdapter to the ViewPager and opens it on the first page. The
 * adapter builds an IntroFragment for each drawable in a fixed array and flags only the last one.
 */
package com.dranemex.motonet.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.dranemex.motonet.BaseFragmentActivity;
import com.dranemex.motonet.R;
import com.dranemex.motonet.fragments.IntroFragment;

public class IntroActivity extends BaseFragmentActivity implements View.OnClickListener {

    ViewPager mViewPager;
    LinearLayout mLayoutBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        initViews();

        init();
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        // The adapter must be set before setCurrentItem, or the pager has no pages to select.
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
    }

    private void init() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

        }
    }

    public class PagerAdapter extends FragmentPagerAdapter {

        /**
         * The order of this array is the page order, and its length fixes both the page count and
         * which page is last.
         */
        private int[] mIntroData = {R.drawable.img_intro1, R.drawable.img_intro2, R.drawable.img_intro3, R.drawable.img_intro4, R.drawable.img_intro5, R.drawable.img_intro6,
                R.drawable.img_intro7};

        public PagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // The last position uses the two-argument factory with true and every other page uses
            // the one-argument form. With seven images, only position 6 gets the flag.
            return position == mIntroData.length-1 ? IntroFragment.newInstance(mIntroData[position], true)
                    : IntroFragment.newInstance(mIntroData[position]);
        }

        @Override
        public int getCount() {
            // Adding a drawable to the array adds a page and moves the flagged last page to the
            // new entry.
            return mIntroData.length;
        }
    }


}
