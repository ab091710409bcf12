/*
 * Hosts the signed-in screen: a header with title, back and menu buttons, a left drawer of menu
 * entries, and one content frame whose fragment is swapped for each page. Each page method follows
 * the same steps: ignore the request if that page is already shown, optionally push the current
 * page code onto mHistoryList, set mCurPage, the title and the header colours, create the fragment
 * on first use, then replace the frame's content with it. onBackPressed walks that history in
 * reverse. Before it does, it lets the overlays, the drawer and the current fragment consume the
 * press. At creation it also sends the push token if none is stored, and wires a press-and-hold
 * image that plays a looping sound.
 */
package com.dranemex.motonet.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dranemex.motonet.AppData;
import com.dranemex.motonet.BaseFragment;
import com.dranemex.motonet.BaseFragmentActivity;
import com.dranemex.motonet.R;
import com.dranemex.motonet.communicators.MyAPICommunicator;
import com.dranemex.motonet.fragments.AboutUsFragment;
import com.dranemex.motonet.fragments.AccountBalanceFragment;
import com.dranemex.motonet.fragments.ActiveOrderFragment;
import com.dranemex.motonet.fragments.DriverAcceptOrderFragment;
import com.dranemex.motonet.fragments.FavoriteAddressFragment;
import com.dranemex.motonet.fragments.FavoriteRouteFragment;
import com.dranemex.motonet.fragments.HireHourlyFragment;
import com.dranemex.motonet.fragments.HomeFragment;
import com.dranemex.motonet.fragments.MyProfileFragment;
import com.dranemex.motonet.fragments.OrderHistoryFragment;
import com.dranemex.motonet.fragments.PaymentFragment;
import com.dranemex.motonet.fragments.PaymentSuccessFragment;
import com.dranemex.motonet.fragments.RateDriverFragment;
import com.dranemex.motonet.fragments.ShareWithFriendsFragment;
import com.dranemex.motonet.fragments.SubmitOrderFragment;
import com.dranemex.motonet.fragments.SupportFragment;
import com.dranemex.motonet.model.AddressInfo;
import com.dranemex.motonet.model.OrderDetailInfo;
import com.dranemex.motonet.model.OrderInfo;
import com.dranemex.motonet.model.RouteInfo;
import com.dranemex.motonet.model.UserInfo;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

/**
 * Every header and drawer click comes through onClick. The public page methods can also be called
 * directly, and they share mCurPage and mHistoryList with onBackPressed, so a page opened either
 * way is recorded the same way for back navigation.
 */
public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Codes 0 to 16 and 100 identify pages in mCurPage and mHistoryList. PAGE_NONE is mCurPage
     * before anything is shown. The first page opened pushes it, so it sits at the bottom of the
     * history, and popping it hands the press to the default back behaviour, which leaves the
     * activity.
     */
    private final static int PAGE_NONE = -1;
    private final static int PAGE_LOGOUT = 0;
    private final static int PAGE_ACCOUNT_BALANCE = 1;
    private final static int PAGE_ORDER_HISTORY = 2;
    private final static int PAGE_MY_PROFILE = 3;
    private final static int PAGE_FAVORITE_ADDRESS = 4;
    private final static int PAGE_FAVORITE_ROUTE = 5;
    private final static int PAGE_SUPPORT = 6;
    private final static int PAGE_SHARE = 7;
    private final static int PAGE_ABOUTUS = 8;
    private final static int PAGE_RATE_DRIVER = 9;
    private final static int PAGE_SUBMIT_ORDER = 10;
    private final static int PAGE_PAYMENT = 11;
    private final static int PAGE_DRIVER_ACCEPT_ORDER = 12;
    private final static int PAGE_PAYMENT_SUCCESS = 13;
    private final static int PAGE_NEW_ORDER = 14;
    private final static int PAGE_ACTIVE_ORDER = 15;
    private final static int PAGE_HIRE_HOURLY = 16;
    private final static int PAGE_HOME = 100;

    /**
     * Header views recoloured by setHeaderMode and retitled by each page method.
     */
    View mLayoutHeader;
    DrawerLayout mDrawerLayout;
    ImageView mBtnSidebar, mBtnBack;
    View mBtnSidebarClose;
    ImageView mImgSidebarLogo;
    ScrollView mScrollSidebar;
    /**
     * Drawer entries. Their clicks are registered in onCreate and handled in onClick.
     */
    View mBtnLogout, mBtnAccountBalance, mBtnOrderHistory, mBtnMyProfile, mBtnFavoriteAddresses,
            mBtnFavoriteRoutes, mBtnSupport, mBtnShare, mBtnAbout;

    /**
     * Each fragment is created on the first visit to its page and then kept here. A later visit
     * reuses the same object, so values set on it, such as order info, stay until overwritten.
     */
    HomeFragment mHomeFragment;
    AccountBalanceFragment mAccountBalanceFragment;
    OrderHistoryFragment mOrderHistoryFragment;
    MyProfileFragment mMyProfileFragment;
    FavoriteAddressFragment mFavoriteAddressFragment;
    FavoriteRouteFragment mFavoriteRouteFragment;
    SupportFragment mSupportFragment;
    ShareWithFriendsFragment mShareWithFriendsFragment;
    AboutUsFragment mAboutUsFragment;
    RateDriverFragment mRateDriverFragment;
    SubmitOrderFragment mSubmitOrderFragment;
    PaymentFragment mPaymentFragment;
    DriverAcceptOrderFragment mDriverAcceptOrderFragment;
    PaymentSuccessFragment mPaymentSuccessFragment;
    ActiveOrderFragment mActiveOrderFragment;
    HireHourlyFragment mHireHourlyFragment;
    TextView mTxtTitle;

    /**
     * mLayoutWaiting and mLayoutSubAddress are checked first by onBackPressed, because their
     * visibility decides what the back press does. mBtnSubmit is resized in onResume from
     * mImgSubAddressBottom's width.
     */
    public View mLayoutSubAddress, mBtnSubmit, mLayoutWaiting, mImgSubAddressBottom;

    /**
     * Code of the page now in the content frame. Each page method compares against it and ignores
     * a request for the page already shown, which also stops a duplicate history entry.
     */
    int mCurPage = PAGE_NONE;
    /**
     * Stack of page codes, newest last. A page method called with isAddHistory true pushes the
     * page being left. onBackPressed and onRemoveHistory pop from the end. A page restored by back
     * navigation is opened with false so it is not pushed again.
     */
    ArrayList<Integer> mHistoryList = new ArrayList<>();
    /**
     * Created while the activity is constructed, so it uses that thread's looper and the delayed
     * drawer actions posted to it run on the UI thread. It is also passed to registerDeviceToken.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){

            }
        }
    };

    private GifImageView gifView;
    /**
     * Holds only the player for the current press. A new one is created on each touch-down and
     * released on the matching touch-up or cancel.
     */
    private MediaPlayer mHornPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Must run before init, because the page methods write to mTxtTitle and setHeaderMode uses
        // the header views assigned here.
        initViews();
        clickGif();
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_sidebar).setOnClickListener(this);
        findViewById(R.id.btn_sidebar_new_order).setOnClickListener(this);
        findViewById(R.id.btn_sidebar_active_orders).setOnClickListener(this);
        findViewById(R.id.btn_sidebar_hire_hourly).setOnClickListener(this);
        findViewById(R.id.btn_sidebar_logout).setOnClickListener(this);
        findViewById(R.id.btn_sidebar_account_balance).setOnClickListener(this);
        findViewById(R.id.btn_sidebar_order_history).setOnClickListener(this);
        findViewById(R.id.btn_sidebar_my_profile).setOnClickListener(this);
        findViewById(R.id.btn_sidebar_favorite_addresses).setOnClickListener(this);
        findViewById(R.id.btn_sidebar_favorite_routes).setOnClickListener(this);
        findViewById(R.id.btn_sidebar_support).setOnClickListener(this);
        findViewById(R.id.btn_sidebar_share).setOnClickListener(this);
        findViewById(R.id.btn_sidebar_about_us).setOnClickListener(this);

        init();

        // The token is saved only after a successful registration. An empty token or a failed call
        // therefore leaves the stored ID empty, and the send is tried again the next time this
        // activity is created.
        String pushId = AppData.getPushID(this);
        if(TextUtils.isEmpty(pushId))
            sendToken();
    }

    private void sendToken(){
        // registerDeviceToken returns its result directly to this code, so the whole exchange runs
        // on its own thread instead of the UI thread. Any exception ends the attempt without
        // saving anything.
        new Thread(){
            @Override
            public void run() {
                try{
                    String token = FirebaseInstanceId.getInstance().getToken();
                    if(!TextUtils.isEmpty(token)){
                        boolean bRet = MyAPICommunicator.getInstance(HomeActivity.this).registerDeviceToken(token, mHandler);
                        if(bRet){
                            AppData.setPushID(HomeActivity.this, token);
                        }
                    }
                }catch (Exception e){

                }
            }
        }.start();
    }

    /**
     * Binds the header, drawer and menu views. mImgSubAddressBottom and mBtnSubmit are looked up
     * inside the sub-address overlay, not in the whole layout.
     */
    private void initViews(){
        mLayoutHeader = findViewById(R.id.layout_header);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mBtnSidebar = (ImageView)findViewById(R.id.btn_sidebar);
        mBtnBack = (ImageView)findViewById(R.id.btn_back);
        mTxtTitle = (TextView)findViewById(R.id.txt_title);
        mBtnSidebarClose = findViewById(R.id.btn_sidebar_close);
        mImgSidebarLogo = (ImageView) findViewById(R.id.img_sidebar_logo);
        mScrollSidebar = (ScrollView) findViewById(R.id.scroll_sidebar);
        mBtnLogout = findViewById(R.id.btn_sidebar_logout);
        mBtnAccountBalance = findViewById(R.id.btn_sidebar_account_balance);
        mBtnOrderHistory = findViewById(R.id.btn_sidebar_order_history);
        mBtnMyProfile = findViewById(R.id.btn_sidebar_my_profile);
        mBtnFavoriteAddresses = findViewById(R.id.btn_sidebar_favorite_addresses);
        mBtnFavoriteRoutes = findViewById(R.id.btn_sidebar_favorite_routes);
        mBtnSupport = findViewById(R.id.btn_sidebar_support);
        mBtnShare = findViewById(R.id.btn_sidebar_share);
        mBtnAbout = findViewById(R.id.btn_sidebar_about_us);

        mLayoutSubAddress = findViewById(R.id.layout_sub_address);
        setupUI(mLayoutSubAddress);
        // Tapping the overlay itself or its own back button hides it, the same result as
        // onHideSubAddress.
        mLayoutSubAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutSubAddress.setVisibility(View.GONE);
            }
        });
        mLayoutSubAddress.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutSubAddress.setVisibility(View.GONE);
            }
        });
        mImgSubAddressBottom = mLayoutSubAddress.findViewById(R.id.img_sub_address_bottom);
        mBtnSubmit = mLayoutSubAddress.findViewById(R.id.btn_continue);
        mLayoutWaiting = findViewById(R.id.layout_order_waiting);
    }

    /**
     * Opens the page named by mCurPage. Each branch first resets mCurPage to PAGE_NONE, so the
     * page method sees a change instead of returning early, and PAGE_NONE is what gets pushed to
     * history. Example from onCreate: mCurPage is still PAGE_NONE, so onHome runs, the history
     * becomes [PAGE_NONE] and mCurPage becomes PAGE_HOME. The PAGE_PAYMENT branch calls
     * onPayment(), which pushes nothing.
     */
    private void init(){
        switch (mCurPage){
            case PAGE_NONE:
            case PAGE_HOME:
                mCurPage = PAGE_NONE;
                onHome();
                break;
            case PAGE_LOGOUT:
                mCurPage = PAGE_NONE;
                onSidebarLogout();
                break;
            case PAGE_ACCOUNT_BALANCE:
                mCurPage = PAGE_NONE;
                onSidebarAccountBalance();
                break;
            case PAGE_ORDER_HISTORY:
                mCurPage = PAGE_NONE;
                onSidebarOrderHistory();
                break;
            case PAGE_MY_PROFILE:
                mCurPage = PAGE_NONE;
                onSidebarMyProfile();
                break;
            case PAGE_FAVORITE_ADDRESS:
                mCurPage = PAGE_NONE;
                onSidebarFavoriteAddress();
                break;
            case PAGE_FAVORITE_ROUTE:
                mCurPage = PAGE_NONE;
                onSidebarFavoriteRoute();
                break;
            case PAGE_SUPPORT:
                mCurPage = PAGE_NONE;
                onSidebarSupport();
                break;
            case PAGE_SHARE:
                mCurPage = PAGE_NONE;
                onSidebarShare();
                break;
            case PAGE_ABOUTUS:
                mCurPage = PAGE_NONE;
                onSidebarAboutUs();
                break;
            case PAGE_RATE_DRIVER:
                mCurPage = PAGE_NONE;
                // A null order leaves whatever order the rate-driver fragment already holds.
                onRateDriver(null);
                break;
            case PAGE_SUBMIT_ORDER:
                mCurPage = PAGE_NONE;
                // Unlike onRateDriver, onSubmitOrder passes its argument to the fragment even when
                // it is null.
                onSubmitOrder(null);
                break;
            case PAGE_PAYMENT:
                mCurPage = PAGE_NONE;
                onPayment();
                break;
            case PAGE_NEW_ORDER:
                mCurPage = PAGE_NONE;
                onSidebarNewOrder();
                break;
            case PAGE_ACTIVE_ORDER:
                mCurPage = PAGE_NONE;
                onSidebarActiveOrder();
                break;
            case PAGE_HIRE_HOURLY:
                mCurPage = PAGE_NONE;
                onSidebarHireHourly();
                break;
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // A listener is added on every resume. It removes itself on its first layout pass, so the
        // sizing runs once per resume, after the views have real widths instead of 0.
        mLayoutSubAddress.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mLayoutSubAddress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Size the submit button relative to the bottom image width
                int bgwidth = mImgSubAddressBottom.getWidth();
                // Scales against a 1242-wide reference: side = width*352/1242 and top margin =
                // width*20/1242. Multiplying before dividing keeps integer division to one
                // truncation. For example, a width of 1080 gives 380160/1242 = 306 px and
                // 21600/1242 = 17 px.
                int size = bgwidth * 352 / 1242;
                int margin = bgwidth * 20 / 1242;
                // The cast requires mBtnSubmit's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnSubmit.getLayoutParams();
                params.width = size;
                params.height = size;
                params.topMargin = margin;
                mBtnSubmit.setLayoutParams(params);

                // Only when home is the current page and its fragment exists does the map get
                // onMapSatellite after layout.
                if(mCurPage == PAGE_HOME && mHomeFragment != null){
                    mHomeFragment.onMapSatellite();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Header buttons act at once. Each drawer entry first starts closing the drawer, then posts
     * its page switch to mHandler ACTION_TIME milliseconds later, so the fragment replacement
     * happens after the close has begun and not in the same frame.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_sidebar:
                onSidebar();
                break;
            case R.id.btn_back:
                // The header back button takes the same path as the system back key, including the
                // overlay and history handling.
                onBackPressed();
                break;
            case R.id.btn_sidebar_new_order:
                onSidebarClose();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSidebarNewOrder();
                    }
                }, ACTION_TIME);

                break;
            case R.id.btn_sidebar_active_orders:
                onSidebarClose();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSidebarActiveOrder();
                    }
                }, ACTION_TIME);
                break;
            case R.id.btn_sidebar_account_balance:
                onSidebarClose();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSidebarAccountBalance();
                    }
                }, ACTION_TIME);
                break;
            case R.id.btn_sidebar_my_profile:
                onSidebarClose();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSidebarMyProfile();
                    }
                }, ACTION_TIME);
                break;
            case R.id.btn_sidebar_order_history:
                onSidebarClose();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSidebarOrderHistory();
                    }
                }, ACTION_TIME);
                break;
            case R.id.btn_sidebar_favorite_addresses:
                onSidebarClose();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSidebarFavoriteAddress();
                    }
                }, ACTION_TIME);
                break;
            case R.id.btn_sidebar_favorite_routes:
                onSidebarClose();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSidebarFavoriteRoute();
                    }
                }, ACTION_TIME);
                break;
            case R.id.btn_sidebar_share:
                onSidebarClose();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSidebarShare();
                    }
                }, ACTION_TIME);
                break;
            case R.id.btn_sidebar_support:
                onSidebarClose();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSidebarSupport();
                    }
                }, ACTION_TIME);
                break;
            case R.id.btn_sidebar_hire_hourly:
                onSidebarClose();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSidebarHireHourly();
                    }
                }, ACTION_TIME);
                break;
            case R.id.btn_sidebar_about_us:
                onSidebarClose();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSidebarAboutUs();
                    }
                }, ACTION_TIME);
                break;
            case R.id.btn_sidebar_logout:
                onSidebarClose();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSidebarLogout();
                    }
                }, ACTION_TIME);
                break;
        }
    }

    /**
     * Toggles only the drawer on the start edge. onBackPressed uses the same edge to decide
     * whether back closes it.
     */
    private void onSidebar(){
        if(mDrawerLayout.isDrawerOpen(Gravity.START))
            mDrawerLayout.closeDrawer(Gravity.START);
        else
            mDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * closeDrawers closes every open drawer, not only the start one.
     */
    public void onSidebarClose(){
        mDrawerLayout.closeDrawers();
    }

    public void onHome() {
        onHome(true);
    }

    /**
     * Shared by the drawer, init and back navigation. When home is already shown nothing happens,
     * not even a history push. Home uses header mode 0 and an empty title.
     */
    public void onHome(boolean isAddHistory) {
        if (mCurPage != PAGE_HOME) {
            if(isAddHistory)
                mHistoryList.add(mCurPage);
            mCurPage = PAGE_HOME;
            mTxtTitle.setText("");
            setHeaderMode(0);
            if (mHomeFragment == null)
                mHomeFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mHomeFragment, "Home").commit();
        }
    }

    /**
     * Opens home and hands the fragment a favourite address. This pushes no history, and the
     * address is delivered only if the page actually changes; if home is already shown, info is
     * not passed on.
     */
    public void onHome(AddressInfo info){
        if(mCurPage != PAGE_HOME){
            mCurPage = PAGE_HOME;
            mTxtTitle.setText("");
            setHeaderMode(0);
            if (mHomeFragment == null)
                mHomeFragment = new HomeFragment();
            mHomeFragment.addAddressInfo(info);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mHomeFragment, "Home").commit();
        }
    }

    /**
     * Same as the address form, for a favourite route passed to addRouteInfo: no history push, and
     * the route is ignored when home is already shown.
     */
    public void onHome(RouteInfo info){
        if(mCurPage != PAGE_HOME){
            mCurPage = PAGE_HOME;
            mTxtTitle.setText("");
            setHeaderMode(0);
            if (mHomeFragment == null)
                mHomeFragment = new HomeFragment();
            mHomeFragment.addRouteInfo(info);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mHomeFragment, "Home").commit();
        }
    }

    public void onSidebarNewOrder(){
        onSidebarNewOrder(true);
    }

    /**
     * onNewOrder runs even when home was already shown. Example: on the account balance page with
     * history [NONE, HOME], onHome pushes ACCOUNT_BALANCE to give [NONE, HOME, ACCOUNT_BALANCE],
     * and the loop then strips HOME to leave [NONE, ACCOUNT_BALANCE]. Back from the fresh home
     * then returns to account balance, not to an older home.
     */
    public void onSidebarNewOrder(boolean isAddHistory){
        onHome(isAddHistory);
        mHomeFragment.onNewOrder();
        // Walks from the end so removing an index does not shift entries still to be checked.
        // get(i) == PAGE_HOME unboxes the Integer and compares values. remove(i) with an int
        // argument removes by index, not by value.
        for(int i = mHistoryList.size() - 1; i >= 0; i--){
            if(mHistoryList.get(i) == PAGE_HOME)
                mHistoryList.remove(i);
        }
    }

    public void onSidebarActiveOrder(){
        onSidebarActiveOrder(true);
    }

    /**
     * The active-orders page follows the standard page steps with header mode 1. Its fragment is
     * not listed in onBackPressed, so back from here goes straight to history.
     */
    public void onSidebarActiveOrder(boolean isAddHistory){
        if(mCurPage != PAGE_ACTIVE_ORDER){
            if(isAddHistory)
                mHistoryList.add(mCurPage);
            mCurPage = PAGE_ACTIVE_ORDER;
            mTxtTitle.setText(R.string.sidebar_active_orders);
            setHeaderMode(1);
            if (mActiveOrderFragment == null)
                mActiveOrderFragment = new ActiveOrderFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mActiveOrderFragment, "Active Order").commit();
        }
    }

    public void onSidebarHireHourly(){
        onSidebarHireHourly(true);
    }

    /**
     * Same steps for the hourly-hire page, header mode 1. Like active orders, it has no fragment
     * hook in onBackPressed.
     */
    public void onSidebarHireHourly(boolean isAddHistory){
        if(mCurPage != PAGE_HIRE_HOURLY){
            if(isAddHistory)
                mHistoryList.add(mCurPage);
            mCurPage = PAGE_HIRE_HOURLY;
            mTxtTitle.setText(R.string.sidebar_hire_hourly);
            setHeaderMode(1);
            if (mHireHourlyFragment == null)
                mHireHourlyFragment = new HireHourlyFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mHireHourlyFragment, "Hire Hourly").commit();
        }
    }

    public void onSidebarLogout(){
        // The user is cleared both in memory and in the stored user info entry before
        // the login screen is shown.
        AppData.gUserInfo = new UserInfo();
        AppData.setGSONData(this, AppData.PREFERENCE_USER_INFO, "");
        // Changes neither mCurPage nor the history. Only the in-memory and stored user are reset
        // before switching activity.
        showActivity(LoginActivity.class, ANIMATION_RIGHT_TO_LEFT);
    }

    public void onSidebarAccountBalance(){
        onSidebarAccountBalance(true);
    }

    /**
     * Account balance page, header mode 1. Its fragment gets the first chance at back presses
     * while shown.
     */
    public void onSidebarAccountBalance(boolean isAddHistory){
        if(mCurPage != PAGE_ACCOUNT_BALANCE){
            if(isAddHistory)
                mHistoryList.add(mCurPage);
            mCurPage = PAGE_ACCOUNT_BALANCE;
            mTxtTitle.setText(R.string.account_balance);
            setHeaderMode(1);
            if (mAccountBalanceFragment == null)
                mAccountBalanceFragment = new AccountBalanceFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mAccountBalanceFragment, "Account Balance").commit();
        }
    }

    public void onSidebarOrderHistory(){
        onSidebarOrderHistory(true);
    }

    /**
     * Order history page, header mode 1, reusing the cached fragment on repeat visits.
     */
    public void onSidebarOrderHistory(boolean isAddHistory){
        if(mCurPage != PAGE_ORDER_HISTORY){
            if(isAddHistory)
                mHistoryList.add(mCurPage);
            mCurPage = PAGE_ORDER_HISTORY;
            mTxtTitle.setText(R.string.order_history);
            setHeaderMode(1);
            if (mOrderHistoryFragment == null)
                mOrderHistoryFragment = new OrderHistoryFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mOrderHistoryFragment, "Order History").commit();
        }
    }

    public void onSidebarMyProfile(){
        onSidebarMyProfile(true);
    }

    /**
     * Profile page, header mode 1.
     */
    public void onSidebarMyProfile(boolean isAddHistory){
        if(mCurPage != PAGE_MY_PROFILE){
            if(isAddHistory)
                mHistoryList.add(mCurPage);
            mCurPage = PAGE_MY_PROFILE;
            mTxtTitle.setText(R.string.profile_title);
            setHeaderMode(1);
            if (mMyProfileFragment == null)
                mMyProfileFragment = new MyProfileFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mMyProfileFragment, "My Profile").commit();
        }
    }

    public void onSidebarFavoriteAddress(){
        onSidebarFavoriteAddress(true);
    }

    /**
     * Favourite addresses page uses header mode 0, the same colour set as home.
     */
    public void onSidebarFavoriteAddress(boolean isAddHistory){
        if(mCurPage != PAGE_FAVORITE_ADDRESS){
            if(isAddHistory)
                mHistoryList.add(mCurPage);
            mCurPage = PAGE_FAVORITE_ADDRESS;
            mTxtTitle.setText(R.string.favorite_address_title);
            setHeaderMode(0);
            if (mFavoriteAddressFragment == null)
                mFavoriteAddressFragment = new FavoriteAddressFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mFavoriteAddressFragment, "Favorite Address").commit();
        }
    }

    public void onSidebarFavoriteRoute(){
        onSidebarFavoriteRoute(true);
    }

    /**
     * Favourite routes page, header mode 0.
     */
    public void onSidebarFavoriteRoute(boolean isAddHistory){
        if(mCurPage != PAGE_FAVORITE_ROUTE){
            if(isAddHistory)
                mHistoryList.add(mCurPage);
            mCurPage = PAGE_FAVORITE_ROUTE;
            mTxtTitle.setText(R.string.favorite_route_title);
            setHeaderMode(0);
            if (mFavoriteRouteFragment == null)
                mFavoriteRouteFragment = new FavoriteRouteFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mFavoriteRouteFragment, "Favorite Route").commit();
        }
    }

    public void onSidebarSupport(){
        onSidebarSupport(true);
    }

    /**
     * Support page, header mode 1.
     */
    public void onSidebarSupport(boolean isAddHistory){
        if(mCurPage != PAGE_SUPPORT){
            if(isAddHistory)
                mHistoryList.add(mCurPage);
            mCurPage = PAGE_SUPPORT;
            mTxtTitle.setText(R.string.support_title);
            setHeaderMode(1);
            if (mSupportFragment == null)
                mSupportFragment = new SupportFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mSupportFragment, "Support").commit();
        }
    }

    public void onSidebarShare(){
        onSidebarShare(true);
    }

    /**
     * Share page, header mode 1.
     */
    public void onSidebarShare(boolean isAddHistory){
        if(mCurPage != PAGE_SHARE){
            if(isAddHistory)
                mHistoryList.add(mCurPage);
            mCurPage = PAGE_SHARE;
            mTxtTitle.setText(R.string.share_with_friends);
            setHeaderMode(1);
            if (mShareWithFriendsFragment == null)
                mShareWithFriendsFragment = new ShareWithFriendsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mShareWithFriendsFragment, "Share with friends").commit();
        }
    }

    public void onSidebarAboutUs(){
        onSidebarAboutUs(true);
    }

    /**
     * About page, header mode 0.
     */
    public void onSidebarAboutUs(boolean isAddHistory){
        if(mCurPage != PAGE_ABOUTUS){
            if(isAddHistory)
                mHistoryList.add(mCurPage);
            mCurPage = PAGE_ABOUTUS;
            mTxtTitle.setText(R.string.about_us_title);
            setHeaderMode(0);
            if (mAboutUsFragment == null)
                mAboutUsFragment = new AboutUsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mAboutUsFragment, "About Us").commit();
        }
    }

    public void onRateDriver(OrderDetailInfo info){
        onRateDriver(info, true);
    }

    /**
     * Pushes history like the sidebar pages. A null info, which back navigation passes, keeps the
     * order set on an earlier visit.
     */
    public void onRateDriver(OrderDetailInfo info, boolean isAddHistory){
        if(mCurPage != PAGE_RATE_DRIVER){
            if(isAddHistory)
                mHistoryList.add(mCurPage);
            mCurPage = PAGE_RATE_DRIVER;
            mTxtTitle.setText(R.string.rate_driver_title);
            setHeaderMode(1);
            if (mRateDriverFragment == null)
                mRateDriverFragment = new RateDriverFragment();
            if(info != null)
                mRateDriverFragment.setOrderInfo(info);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mRateDriverFragment, "Rate Driver").commit();
        }
    }

    public void onSubmitOrder(OrderInfo orderInfo){
        onSubmitOrder(orderInfo, true);
    }

    /**
     * setOrderInfo is called even with null, which is what back navigation passes. Title is empty
     * and header mode is 0.
     */
    public void onSubmitOrder(OrderInfo orderInfo, boolean isAddHistory){
        if(mCurPage != PAGE_SUBMIT_ORDER){
            if(isAddHistory)
                mHistoryList.add(mCurPage);
            mCurPage = PAGE_SUBMIT_ORDER;
            mTxtTitle.setText("");
            setHeaderMode(0);
            if (mSubmitOrderFragment == null)
                mSubmitOrderFragment = new SubmitOrderFragment();
            mSubmitOrderFragment.setOrderInfo(orderInfo);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mSubmitOrderFragment, "Submit Order").commit();
        }
    }

    /**
     * The no-argument form pushes no history and is used by init. The boolean form is used by back
     * navigation. The OrderDetailInfo form pushes history.
     */
    public void onPayment(){
        onPayment(null, false);
    }

    public void onPayment(boolean isAddHistory){
        onPayment(null, isAddHistory);
    }

    public void onPayment(OrderDetailInfo info){
        onPayment(info, true);
    }

    /**
     * A null info keeps the order the payment fragment already holds.
     */
    public void onPayment(OrderDetailInfo info, boolean isAddHistory){
        if(mCurPage != PAGE_PAYMENT){
            if(isAddHistory)
                mHistoryList.add(mCurPage);
            mCurPage = PAGE_PAYMENT;
            mTxtTitle.setText(R.string.pay_title);
            setHeaderMode(1);
            if (mPaymentFragment == null)
                mPaymentFragment = new PaymentFragment();
            if(info != null)
                mPaymentFragment.setOrderInfo(info);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mPaymentFragment, "Payment").commit();
        }
    }

    public void onDriverAcceptOrder(OrderInfo orderInfo){
        onDriverAcceptOrder(orderInfo, true);
    }

    /**
     * Empty title, header mode 0. A null orderInfo, passed on back navigation, keeps the
     * fragment's existing order.
     */
    public void onDriverAcceptOrder(OrderInfo orderInfo, boolean isAddHistory){
        if(mCurPage != PAGE_DRIVER_ACCEPT_ORDER){
            if(isAddHistory)
                mHistoryList.add(mCurPage);
            mCurPage = PAGE_DRIVER_ACCEPT_ORDER;
            mTxtTitle.setText("");
            setHeaderMode(0);
            if (mDriverAcceptOrderFragment == null)
                mDriverAcceptOrderFragment = new DriverAcceptOrderFragment();
            if(orderInfo != null)
                mDriverAcceptOrderFragment.setOrderInfo(orderInfo);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mDriverAcceptOrderFragment, "Driver Accept Order").commit();
        }
    }

    /**
     * Forwards the payment result only if the driver-accept fragment has been created. Otherwise
     * the value is dropped, and nothing else here records it.
     */
    public void onPaid(boolean isPaid){
        if(mDriverAcceptOrderFragment != null)
            mDriverAcceptOrderFragment.setPaymentStatus(isPaid);
    }

    /**
     * Never pushes history, so back from here returns to whatever page is on top of the stack. A
     * null orderInfo, as passed on back navigation, keeps the order the fragment already holds.
     */
    public void onPaymentSuccess(OrderDetailInfo orderInfo){
        if(mCurPage != PAGE_PAYMENT_SUCCESS){
            mCurPage = PAGE_PAYMENT_SUCCESS;
            mTxtTitle.setText(R.string.payment_title);
            setHeaderMode(1);
            if (mPaymentSuccessFragment == null)
                mPaymentSuccessFragment = new PaymentSuccessFragment();
            if(orderInfo != null)
                mPaymentSuccessFragment.setOrderInfo(orderInfo);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mPaymentSuccessFragment, "Payment Success").commit();
        }
    }

    /**
     * Drops the newest history entry without changing page, so the next back press skips the page
     * that entry named. Does nothing on an empty list.
     */
    public void onRemoveHistory(){
        if(mHistoryList.size() > 0)
            mHistoryList.remove(mHistoryList.size() - 1);
    }

    /**
     * Mode 0 uses header_background1, color_header_text1 and the dark icons. Any other value uses
     * the second colour pair and the white icons.
     */
    public void setHeaderMode(int mode){
        if(mode == 0){
            mLayoutHeader.setBackgroundColor(getResources().getColor(R.color.header_background1));
            mTxtTitle.setTextColor(getResources().getColor(R.color.color_header_text1));
            mBtnSidebar.setImageResource(R.drawable.ic_sidebar_menu);
            mBtnBack.setImageResource(R.drawable.ic_back);
        }else{
            mLayoutHeader.setBackgroundColor(getResources().getColor(R.color.header_background2));
            mTxtTitle.setTextColor(getResources().getColor(R.color.color_header_text2));
            mBtnSidebar.setImageResource(R.drawable.ic_sidebar_menu_white);
            mBtnBack.setImageResource(R.drawable.ic_back_white);
        }
    }

    public void onShowSubAddress(){
        mLayoutSubAddress.setVisibility(View.VISIBLE);
    }

    public void onHideSubAddress(){
        mLayoutSubAddress.setVisibility(View.GONE);
    }

    /**
     * Resets the home fragment through onNewOrder if it exists, without switching page or touching
     * history. Any exception from that call is swallowed.
     */
    public void clearMap(){
        try{
            if(mHomeFragment != null)
                mHomeFragment.onNewOrder();
        }catch (Exception e){

        }
    }

    /**
     * Precedence: the waiting layout, then the sub-address overlay, then an open drawer, then the
     * current fragment, then the history stack. Each earlier stage that applies ends the handling.
     */
    @Override
    public void onBackPressed() {
        if(mLayoutWaiting.getVisibility() == View.VISIBLE){
            // While the waiting layout shows, the press goes only to the submit-order fragment and
            // its return value is not used. This branch needs that fragment to have been created.
            mSubmitOrderFragment.onBackPressed();
        }else if(mLayoutSubAddress.getVisibility() == View.VISIBLE){
            mLayoutSubAddress.setVisibility(View.GONE);
        }else if(mDrawerLayout.isDrawerOpen(Gravity.START)){
            mDrawerLayout.closeDrawer(Gravity.START);
        }else{
            // The current page's fragment may consume the press by returning true. Pages with no
            // case here, such as active orders, hourly hire and payment success, leave
            // baseFragment null and fall through to history.
            BaseFragment baseFragment = null;
            switch (mCurPage){
                case PAGE_HOME:
                    baseFragment = mHomeFragment;
                    break;
                case PAGE_ACCOUNT_BALANCE:
                    baseFragment = mAccountBalanceFragment;
                    break;
                case PAGE_ORDER_HISTORY:
                    baseFragment = mOrderHistoryFragment;
                    break;
                case PAGE_MY_PROFILE:
                    baseFragment = mMyProfileFragment;
                    break;
                case PAGE_FAVORITE_ADDRESS:
                    baseFragment = mFavoriteAddressFragment;
                    break;
                case PAGE_FAVORITE_ROUTE:
                    baseFragment = mFavoriteRouteFragment;
                    break;
                case PAGE_SUPPORT:
                    baseFragment = mSupportFragment;
                    break;
                case PAGE_SHARE:
                    baseFragment = mShareWithFriendsFragment;
                    break;
                case PAGE_ABOUTUS:
                    baseFragment = mAboutUsFragment;
                    break;
                case PAGE_SUBMIT_ORDER:
                    baseFragment = mSubmitOrderFragment;
                    break;
                case PAGE_PAYMENT:
                    baseFragment = mPaymentFragment;
                    break;
                case PAGE_RATE_DRIVER:
                    baseFragment = mRateDriverFragment;
                    break;
                case PAGE_DRIVER_ACCEPT_ORDER:
                    baseFragment = mDriverAcceptOrderFragment;
                    break;
            }
            if(baseFragment == null || !baseFragment.onBackPressed()){
                if(mHistoryList.size() > 0){
                    int page = mHistoryList.remove(mHistoryList.size() - 1);
                    // The submit-order page is skipped when going back
                    if(page == PAGE_SUBMIT_ORDER){
                        if(mHistoryList.size() > 0)
                            page = mHistoryList.remove(mHistoryList.size() - 1);
                        else
                            page = PAGE_HOME;
                    }
                    // Restored pages are opened without pushing history; onPaymentSuccess never
                    // pushes. PAGE_NONE falls to the default behaviour, which leaves the activity.
                    // A code with no case here leaves the screen unchanged, although it has
                    // already been popped.
                    switch (page){
                        case PAGE_NONE:
                            super.onBackPressed();
                            break;
                        case PAGE_HOME:
                            onHome(false);
                            break;
                        case PAGE_SUBMIT_ORDER:
                            onSubmitOrder(null, false);
                            break;
                        case PAGE_RATE_DRIVER:
                            onRateDriver(null, false);
                            break;
                        case PAGE_PAYMENT:
                            onPayment(false);
                            break;
                        case PAGE_DRIVER_ACCEPT_ORDER:
                            onDriverAcceptOrder(null, false);
                            break;
                        case PAGE_PAYMENT_SUCCESS:
                            onPaymentSuccess(null);
                            break;
                        case PAGE_NEW_ORDER:
                            onSidebarNewOrder(false);
                            break;
                        case PAGE_ACTIVE_ORDER:
                            onSidebarActiveOrder(false);
                            break;
                        case PAGE_HIRE_HOURLY:
                            onSidebarHireHourly(false);
                            break;
                        case PAGE_ACCOUNT_BALANCE:
                            onSidebarAccountBalance(false);
                            break;
                        case PAGE_ORDER_HISTORY:
                            onSidebarOrderHistory(false);
                            break;
                        case PAGE_MY_PROFILE:
                            onSidebarMyProfile(false);
                            break;
                        case PAGE_FAVORITE_ADDRESS:
                            onSidebarFavoriteAddress(false);
                            break;
                        case PAGE_FAVORITE_ROUTE:
                            onSidebarFavoriteRoute(false);
                            break;
                        case PAGE_SUPPORT:
                            onSidebarSupport(false);
                            break;
                        case PAGE_SHARE:
                            onSidebarShare(false);
                            break;
                        case PAGE_ABOUTUS:
                            onSidebarAboutUs(false);
                            break;
                    }
                }else{
                    // An empty history means the default back behaviour runs, which leaves the
                    // activity.
                    super.onBackPressed();
                }
            }
        }
    }

    private void clickGif() {
        gifView= (GifImageView)findViewById(R.id.gif_View);
        // Press and hold: down swaps to the turn-on image and starts a new looping MediaPlayer for
        // alarm_motor; up, or a touch the parent cancels, swaps back, stops that player and
        // releases it. Returning true consumes the whole gesture, so the view receives the up event.
        gifView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:                            //Turn On
                        gifView.setImageResource(R.drawable.loading_day_turn_on);
                        mHornPlayer= MediaPlayer.create(HomeActivity.this, R.raw.alarm_motor);
                        mHornPlayer.setLooping(true);
                        mHornPlayer.start();
                        break;
                    case MotionEvent.ACTION_UP:                              //Turn Off
                    case MotionEvent.ACTION_CANCEL:
                        gifView.setImageResource(R.drawable.loading_day_turn_off);
                        // This uses the player created by the touch-down of the same gesture.
                        // After release it must not be reused, which is why each touch-down
                        // creates a new one.
                        mHornPlayer.setLooping(false);
                        mHornPlayer.stop();
                        mHornPlayer.release();
                        break;
                }

                return true;
            }
        });
    }

}
