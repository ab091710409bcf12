/*
 * Shows one intro image per page and, on the last page only, a button that opens LoginActivity.
 * The factory methods store the image id and the last-page flag in the fragment's arguments.
 * onCreate reads them back into fields, and onCreateView applies them to the views.
 */
package com.dranemex.motonet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dranemex.motonet.BaseFragment;
import com.dranemex.motonet.R;
import com.dranemex.motonet.activities.LoginActivity;

public class IntroFragment extends BaseFragment {
	
	private int 			mIntroImgId;
	private boolean			mIsLast = false;
	
	private View 			mView;
	private ImageView 		mImgIntro;
	private View			mBtnStartApp;
	
	/**
	 * Builds a page that is not the last one, so its start button stays hidden.
	 */
	public static IntroFragment newInstance(int introImgId) {
		return newInstance(introImgId, false);
	}
	
	public static IntroFragment newInstance(int introImgId, boolean isLast) {
		
		// The values go into the arguments Bundle rather than into fields, so they are restored
		// when the platform recreates the fragment.
		Bundle args = new Bundle();
		args.putInt(INTENT_INTRO_IMAGE_ID, introImgId);
		args.putBoolean(INTENT_INTRO_LAST_FLAG, isLast);
		IntroFragment fragment = new IntroFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		// Absent keys, or no arguments at all, leave the defaults: image id 0 and mIsLast false.
		if (bundle != null) {
			if (bundle.containsKey(INTENT_INTRO_IMAGE_ID)) {
				mIntroImgId = bundle.getInt(INTENT_INTRO_IMAGE_ID);
			}

			if (bundle.containsKey(INTENT_INTRO_LAST_FLAG)) {
				mIsLast = bundle.getBoolean(INTENT_INTRO_LAST_FLAG);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView  = inflater.inflate(R.layout.fragment_intro, container, false);
		mImgIntro = (ImageView) mView.findViewById(R.id.img_intro);
		mBtnStartApp = mView.findViewById(R.id.btn_start_app);
		mImgIntro.setImageResource(mIntroImgId);
		// Only a page built with isLast true shows the start button. Every other page hides it
		// with GONE, so it takes no space.
		if (mIsLast) {
			mBtnStartApp.setVisibility(View.VISIBLE);
		} else {
			mBtnStartApp.setVisibility(View.GONE);
		}
		
		mBtnStartApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens the login screen with the right-to-left animation constant inherited
				// through BaseFragment.
				showActivity(LoginActivity.class, ANIMATION_RIGHT_TO_LEFT);
			}
		});
		return mView;
	}		
}
