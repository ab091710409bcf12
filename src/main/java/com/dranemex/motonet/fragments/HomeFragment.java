package com.dranemex.motonet.fragments;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dranemex.motonet.BaseFragment;
import com.dranemex.motonet.R;
import com.dranemex.motonet.activities.HomeActivity;
import com.dranemex.motonet.model.AddressInfo;
import com.dranemex.motonet.model.OrderInfo;
import com.dranemex.motonet.model.RouteInfo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

/**
 * The order map. The pin at the centre marks the camera target; the select button takes it as the
 * next point, the source first and then the destination. With both points set the activity's
 * details overlay opens, and its continue button (HomeActivity.mBtnSubmit) sends the order to the
 * submit page. The points outlive the view, so points given while the page is away show once the
 * map is ready.
 */
public class HomeFragment extends BaseFragment implements OnMapReadyCallback {
    // Tariff in Toman: the base fare plus a rate per km; the price is rounded to a multiple of 100.
    private static final int PRICE_BASE_FARE = 5000;
    private static final int PRICE_PER_KM = 2000;

    private static final float MAP_ZOOM = 15;
    private static final LatLng MAP_DEFAULT_CENTER = new LatLng(35.6997, 51.3380);

    private View mView;
    private MapView mMapView;
    private GoogleMap mMap;
    private TextView mTxtSrcAddress, mTxtDstAddress, mBtnSelectPoint;

    private LatLng mSrcLatLng, mDstLatLng, mNextLatLng;
    private String mSrcAddress, mDstAddress, mNextAddress;

    /** Set when a point completes the pair; the overlay opens once the map shows the points. */
    private boolean mIsShowSubAddress = false;
    private boolean mIsSatellite = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        mMapView = (MapView) mView.findViewById(R.id.map_view);
        mTxtSrcAddress = (TextView) mView.findViewById(R.id.txt_source_address);
        mTxtDstAddress = (TextView) mView.findViewById(R.id.txt_dest_address);
        mBtnSelectPoint = (TextView) mView.findViewById(R.id.btn_select_point);

        mBtnSelectPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectPoint();
            }
        });
        ((HomeActivity) getActivity()).mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmit();
            }
        });

        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
        return mView;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        if (mIsSatellite)
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        LatLng center = mDstLatLng != null ? mDstLatLng : mSrcLatLng != null ? mSrcLatLng : MAP_DEFAULT_CENTER;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, MAP_ZOOM));
        showPoints();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        mMapView.onDestroy();
        mMap = null;
        super.onDestroyView();
    }

    /**
     * Looks the centre's address line up on a worker thread (the geocoder blocks); message 0 adds
     * the point.
     */
    private void onSelectPoint() {
        if (mMap == null)
            return;
        final LatLng latLng = mMap.getCameraPosition().target;
        showLoading(getString(R.string.msg_waiting));
        new Thread() {
            @Override
            public void run() {
                String address = null;
                try {
                    List<Address> list = new Geocoder(getActivity()).getFromLocation(latLng.latitude, latLng.longitude, 1);
                    if (list != null && list.size() > 0)
                        address = list.get(0).getAddressLine(0);
                } catch (Exception e) {
                }
                if (address == null)
                    address = String.format(Locale.US, "%.5f, %.5f", latLng.latitude, latLng.longitude);
                mNextLatLng = latLng;
                mNextAddress = address;
                mHandler.sendEmptyMessage(0);
                hideLoading();
            }
        }.start();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) // address found
                addPoint(mNextLatLng, mNextAddress);
        }
    };

    /**
     * Source first, then destination; a point after a full pair starts a new one.
     */
    private void addPoint(LatLng latLng, String address) {
        if (mSrcLatLng == null || mDstLatLng != null) {
            mSrcLatLng = latLng;
            mSrcAddress = address;
            mDstLatLng = null;
            mDstAddress = null;
        } else {
            mDstLatLng = latLng;
            mDstAddress = address;
        }
        mIsShowSubAddress = mDstLatLng != null;
        showPoints();
    }

    /**
     * Draws the points while the map is ready; otherwise onMapReady draws them later.
     */
    private void showPoints() {
        if (mMap == null || getActivity() == null)
            return;
        mMap.clear();
        if (mSrcLatLng != null)
            mMap.addMarker(new MarkerOptions().position(mSrcLatLng).title(mSrcAddress));
        if (mDstLatLng != null)
            mMap.addMarker(new MarkerOptions().position(mDstLatLng).title(mDstAddress));
        mTxtSrcAddress.setText(mSrcAddress);
        mTxtDstAddress.setText(mDstAddress);
        mBtnSelectPoint.setText(mSrcLatLng == null || mDstLatLng != null ? R.string.page_home_set_source : R.string.page_home_set_dest);
        if (mIsShowSubAddress) {
            mIsShowSubAddress = false;
            ((HomeActivity) getActivity()).onShowSubAddress();
        }
    }

    private void onSubmit() {
        if (mSrcLatLng == null || mDstLatLng == null)
            return;
        View layout = ((HomeActivity) getActivity()).mLayoutSubAddress;
        OrderInfo info = new OrderInfo();
        info.fromAddress = mSrcAddress;
        info.toAddress = mDstAddress;
        info.lat1 = String.valueOf(mSrcLatLng.latitude);
        info.long1 = String.valueOf(mSrcLatLng.longitude);
        info.lat2 = String.valueOf(mDstLatLng.latitude);
        info.long2 = String.valueOf(mDstLatLng.longitude);
        info.kooche1 = getText(layout, R.id.edit_kooche1);
        info.pelak1 = getText(layout, R.id.edit_pelak1);
        info.vahed1 = getText(layout, R.id.edit_vahed1);
        info.senderName = getText(layout, R.id.edit_sender_name);
        info.senderPhone = getText(layout, R.id.edit_sender_phone);
        info.senderDetails = getText(layout, R.id.edit_sender_details);
        info.kooche2 = getText(layout, R.id.edit_kooche2);
        info.pelak2 = getText(layout, R.id.edit_pelak2);
        info.vahed2 = getText(layout, R.id.edit_vahed2);
        info.receiverName = getText(layout, R.id.edit_receiver_name);
        info.receiverPhone = getText(layout, R.id.edit_receiver_phone);
        info.receiverDetails = getText(layout, R.id.edit_receiver_details);

        float[] results = new float[1];
        Location.distanceBetween(mSrcLatLng.latitude, mSrcLatLng.longitude, mDstLatLng.latitude, mDstLatLng.longitude, results);
        info.distance = (int) results[0];
        // For example 3456 m: 5000 + 6912 = 11912, rounded to 11900.
        info.price = (PRICE_BASE_FARE + info.distance * PRICE_PER_KM / 1000 + 50) / 100 * 100;
        info.finalPrice = info.price;

        ((HomeActivity) getActivity()).onHideSubAddress();
        ((HomeActivity) getActivity()).onSubmitOrder(info);
    }

    private static String getText(View layout, int id) {
        return ((EditText) layout.findViewById(id)).getText().toString();
    }

    /** The next point, e.g. a favourite address. */
    public void addAddressInfo(AddressInfo info) {
        addPoint(new LatLng(Double.parseDouble(info.lat), Double.parseDouble(info.lng)), info.address);
    }

    /** Both points of a route, replacing the current ones. */
    public void addRouteInfo(RouteInfo info) {
        mSrcLatLng = null;
        addPoint(new LatLng(Double.parseDouble(info.lat1), Double.parseDouble(info.lng1)), info.address1);
        addPoint(new LatLng(Double.parseDouble(info.lat2), Double.parseDouble(info.lng2)), info.address2);
    }

    /** Clears the points and their markers. */
    public void onNewOrder() {
        mSrcLatLng = null;
        mDstLatLng = null;
        mSrcAddress = null;
        mDstAddress = null;
        mIsShowSubAddress = false;
        showPoints();
    }

    public void onMapSatellite() {
        mIsSatellite = true;
        if (mMap != null)
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    }
}
