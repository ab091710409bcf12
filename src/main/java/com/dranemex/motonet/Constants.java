/*
 * Gathers the app's shared fixed values in one interface: server base URLs and endpoint path
 * segments, request parameter names, timing and paging numbers, codes for payment methods,
 * animations, motor types and VIP flags, response codes, order statuses, font file names and
 * intent extra keys. Every field is implicitly public static final. Because they are compile-time
 * constants, Java copies the values into any class that reads them, so a changed value only takes
 * effect in classes recompiled against it. Several groups reuse the same small integers, so a
 * value means something only alongside the group it came from.
 */
package com.dranemex.motonet;

public interface Constants {

    // ****************************** Error & Application Info
    String APP_NAME = "Courier Service";
    String ERROR_MESSAGE = "errorMessageFa";

    // ****************************** APIs
    String API_COMMON_BASEPATH = "https://www.courier.example/api/general/";
    String API_BASEPATH = "https://www.courier.example/api/client/";
    String API_DRIVER_BASEPATH = "https://www.courier.example/api/driver/";

    /**
     * Each segment has no host and ends with a slash, so appending it to a base path gives a clean
     * URL: API_BASEPATH + API_NEW_ORDER yields .../api/client/newOrder/ with no doubled slash.
     */
    String API_REGISTER_MEMBER = "registerMember/";
    String API_LOGIN_MEMBER = "loginMember/";
    String API_SEND_NEW_PASSCODE = "sendNewPasscode/";
    String API_SEND_NEW_PASSCODE_BY_EMAIL = "sendNewPasscodeByEmail/";
    String API_GET_USER_BALANCE = "getUserBalance/";
    String API_GET_USER_REFF_CODE = "getUserReffCode/";
    String API_GET_FAV_ADDRESS = "getFavAddresses/";
    String API_REMOVE_ADDRESS_FROM_FAV = "removeAddressFromFav/";
    String API_ADD_ADDRESS_TO_FAV = "addAddressToFav/";
    String API_GET_FREQ_ADDRESS = "getFreqAddresses/";
    String API_GET_FAV_ROUTE = "getFavRoutes/";
    String API_REMOVE_ROUTE_FROM_FAV = "removeRouteFromFav/";
    String API_ADD_ROUTE_TO_FAV = "addRouteToFav/";
    String API_ADD_ADDRESS_TO_FREQ = "addAddressToFreq/";
    String API_GET_FREQ_ROUTE = "getFreqRoutes/";
    String API_ADD_ROUTE_TO_FREQ = "addRouteToFreq/";
    String API_NEW_ORDER = "newOrder/";
    String API_GET_ACTIVE_ORDERS = "getActiveOrders/";
    String API_GET_ALL_ORDER_HISTORY = "getAllOrderHistory/";
    String API_GET_ORDER_DETAILS = "getOrderDetails/";
    String API_GET_AVAILABLE_DRIVER = "getAvailableDrivers/";
    String API_GET_ORDER_STATUS = "getOrderStatus/";
    String API_CANCEL_ORDER = "cancelOrder/";
    String API_SUBMIT_COUPON = "submitCoupon/";
    String API_SUBMIT_RATE = "submitRate/";
    String API_REGISTER_DEVICE_TOKEN = "registerDeviceToken/";
    String API_UPDATE_PROFILE = "updateProfile/";

    String API_DRIVER_INFO = "driverInfo/";
    String API_UPDATE_ORDER = "updateOrder/";
    String API_SAVE_PAYMENT = "savePayment/";

    // ****************************** Params
    String PARAM_API_KEY = "apikey";

    /**
     * Each value is the literal key string, not a display label. The numbered pairs below come in
     * matching sets, one per suffix 1 or 2.
     */
    String PARAM_FULL_NAME = "fullName";
    String PARAM_PASS_CODE = "passcode";
    String PARAM_MOBILE = "mobile";
    String PARAM_EMAIL = "email";
    String PARAM_REF_CODE = "refcode";
    String PARAM_ADDRESS1 = "address1";
    String PARAM_ADDRESS2 = "address2";
    String PARAM_KOOCHE1 = "kooche1";
    String PARAM_KOOCHE2 = "kooche2";
    String PARAM_PELAK1 = "pelak1";
    String PARAM_PELAK2 = "pelak2";
    String PARAM_VAHED1 = "vahed1";
    String PARAM_VAHED2 = "vahed2";
    String PARAM_LAT1 = "lat1";
    String PARAM_LONG1 = "long1";
    String PARAM_FID = "fid";
    String PARAM_LAT2 = "lat2";
    String PARAM_LONG2 = "long2";
    String PARAM_FROM_ADDRESS = "fromAddress";
    String PARAM_TO_ADDRESS = "toAddress";
    String PARAM_FINAL_PRICE = "finalPrice";
    String PARAM_DRIVER = "driver";
    String PARAM_SENDER_NAME = "senderName";
    String PARAM_SENDER_PHONE = "senderPhone";
    String PARAM_SENDER_DETAILS = "senderDetails";
    String PARAM_RECEIVER_NAME = "receiverName";
    String PARAM_RECEIVER_PHONE = "receiverPhone";
    String PARAM_RECEIVER_DETAILS = "receiverDetails";
    String PARAM_BOX_SIZE = "boxSize";
    String PARAM_RETURN_RACE = "returnRace";
    String PARAM_COUPON_CODE = "couponCode";
    String PARAM_PAYMENT_METHOD = "paymentMethod";
    String PARAM_ORDER_NUMBER = "orderNumber";
    String PARAM_RATE_NUMBER = "rateNumber";
    String PARAM_RATE_COMMENT = "rateComment";
    String PARAM_LAT = "lat";
    String PARAM_LONG = "long";
    /**
     * These two are snake_case while the names around them are camelCase, so don't rename them by
     * pattern; the exact string is the key.
     */
    String PARAM_DRIVER_DISTANCE = "driver_distance";
    String PARAM_DRIVER_TIME = "driver_time";
    String PARAM_DISTANCE = "distance";
    String PARAM_CANCELLED_BY = "cancelledBy";
    String PARAM_ORDER_STATUS = "orderStatus";
    String PARAM_PRICE = "price";
    String PARAM_TOKEN = "token";
    String PARAM_DID = "did";
    String PARAM_UID = "uid";
    String PARAM_MOTOR_TYPE = "motorType";
    String PARAM_WHOPAY = "whoPay";
    String PARAM_FINAL_AMOUNT = "finalAmount";
    String PARAM_TOTAL_AMOUNT = "totalAmount";
    String PARAM_IS_VIP = "isVIP";
    String PARAM_PAYMENT_AT_DESTINATION = "paymentAtDestination";
    String PARAM_BDYEAR = "bdYear";
    String PARAM_BDMONTH = "bdMonth";
    String PARAM_BDDAY = "bdDay";
    String PARAM_JDATE = "jDate";
    String PARAM_NAME = "name";
    String PARAM_PHONE = "phone";

    // ****************************** IMPORTANT Numbers & Vars
    int PAGE_ITEM_COUNT = 20;
    /**
     * ACTION_TIME and HIDE_ACTIVE_ORDER_EXPLAIN are separate constants that both hold 200;
     * changing one leaves the other alone.
     */
    int ACTION_TIME = 200;
    int HIDE_ACTIVE_ORDER_EXPLAIN = 200;

    /**
     * Payment method codes run 0 to 3, with 0 meaning none chosen.
     */
    int PAYMENT_METHOD_NONE = 0;
    int PAYMENT_METHOD_ONLINE = 1;
    int PAYMENT_METHOD_OFFLINE = 2;
    int PAYMENT_METHOD_OFFLINE_CHOOSE = 3;

    int ANIMATION_NONE = 0;
    int ANIMATION_RIGHT_TO_LEFT = 1;
    int ANIMATION_LEFT_TO_RIGHT = 2;
    int ANIMATION_BOTTOM_TO_UP = 3;
    int ANIMATION_UP_TO_BOTTOM = 4;

    int MOTOR_TYPE_WITH_BOX = 1;
    int MOTOR_TYPE_WITHOUT_BOX = 2;

    int NOTIFICATION_ID = 500;

    int ORDER_NOT_VIP = 0;
    int ORDER_VIP = 1;

    /**
     * With DELAY_SECOND at 1000 these longs read as milliseconds, so 30000 is thirty seconds and
     * 5000 is five.
     */
    long DELAY_SECOND = 1000;
    long DELAY_SECONDS = 30000;
    long DELAY_ACTIVE_ORDERS_SECONDS = 5000;

    /**
     * These reuse 1 and 2, the values of PAYMENT_METHOD_ONLINE and PAYMENT_METHOD_OFFLINE, so keep
     * a balance result and a method code in separate variables.
     */
    int PAYMENT_METHOD_BALANCE_OK = 1;
    int PAYMENT_METHOD_LOW_BALANCE = 2;

    // ****************************** Response Codes General
    int SHOW_ERROR_MESSAGE = 100;
    int RESPONSE_GET_DRIVER_SUCCESS = 30;
    int RESPONSE_GET_DRIVER_FAILED = 31;
    int RESPONSE_CANCEL_SUCCESS = 40;
    int RESPONSE_CANCEL_FAILED = 41;
    int RESPONSE_DRIVER_SELECTED = 42;
    int RESPONSE_ADMIN_CANCELLED = 44;
    int RESPONSE_DRIVER_CANCELLED = 43;
    int RESPONSE_UPDATE_SUCCESS = 50;
    int RESPONSE_UPDATE_FAILED = 51;
    int RESPONSE_DRIVER_PICKED_UP_PACKAGE = 46;
    int RESPONSE_DRIVER_DELIVERED_PACKAGE = 47;
    int RESPONSE_DRIVER_ARRIVED_AT_SOURCE = 48;
    int RESPONSE_DRIVER_ARRIVE_DESTINATION = 49;
    int RESPONSE_NO_DRIVER_FOUND = 45;
    int RESPONSE_LOGIN_SUCCESS = 4;
    int RESPONSE_LOGIN_FAILED = 5;
    int RESPONSE_REGISTER_SUCCESS = 2;
    int RESPONSE_SUCCESS = 0;
    int RESPONSE_FAILED = 1;
    int RESPONSE_REGISTER_FAILED = 3;
    int RESPONSE_SEND_NEW_PASSCODE_FAILED = 7;
    int RESPONSE_SEND_NEW_PASSCODE_EMAIL_SUCCESS = 8;
    int RESPONSE_SEND_NEW_PASSCODE_EMAIL_FAILED = 9;
    int RESPONSE_SEND_NEW_PASSCODE_SUCCESS = 6;
    int RESPONSE_SEND_NEW_PASSCODE_AGAIN_SUCCESS = 11;
    int RESPONSE_INPUT_PASSCODE = 10;
    int RESPONSE_TICK_DOWN = 14;
    int RESPONSE_SEND_NEW_PASSCODE_AGAIN_FAILED = 12;
    int RESPONSE_ADD_SUCCESS = 20;
    int RESPONSE_ADD_FAILED = 21;
    int RESPONSE_REMOVE_SUCCESS = 22;
    int RESPONSE_REMOVE_FAILED = 23;
    int RESPONSE_ADD_FAV_SUCCESS = 60;
    int RESPONSE_ADD_FAV_FAILED = 61;
    int RESPONSE_ADD_ROUTE_SUCCESS = 62;
    int RESPONSE_ADD_ROUTE_FAILED = 63;
    int RESPONSE_COUPON_ADD_SUCCESS = 64;
    int RESPONSE_COUPON_ADD_FAILED = 65;
    int RESPONSE_COUPON_REMOVE_SUCCESS = 66;
    int RESPONSE_COUPON_REMOVE_FAILED = 67;
    int RESPONSE_PAYMENT_METHOD_SUCCESS = 68;
    int RESPONSE_PAYMENT_METHOD_FAILED = 69;
    int RESPONSE_SUBMIT_SUCCESS = 70;
    int RESPONSE_SUBMIT_FAILED = 71;
    /**
     * This trio breaks the success n, failed n+1 pattern: success is 72, offline success 73 and
     * failed 74.
     */
    int RESPONSE_SAVE_PAYMENT_SUCCESS = 72;
    int RESPONSE_SAVE_PAYMENT_FAILED = 74;
    int RESPONSE_SAVE_PAYMENT_OFFLINE_SUCCESS = 73;

    // ****************************** Response Order History
    int RESPONSE_ORDER_DETAIL_SUCCESS = 80;
    int RESPONSE_ORDER_DETAIL_FAILED = 81;
    int RESPONSE_CALC_TIME_REMAINING = 82;
    int RESPONSE_IMG_MARKER = 90;

    /**
     * 990 lies far outside every other range, so it cannot clash with a future code in the lower
     * ranges.
     */
    int RESPONSE_LOCATION_REFRESH = 990;

    // ****************************** Order Status
    int ORDER_STATUS_LOOKING_FOR_DRIVER = 0;
    int ORDER_STATUS_DRIVER_SELECTED = 1;
    int ORDER_STATUS_CLIENT_CANCELLED = 2;
    int ORDER_STATUS_DRIVER_CANCELLED = 3;
    int ORDER_STATUS_NO_DRIVER_FOUND = 4;
    int ORDER_STATUS_ADMIN_CANCELLED = 5;
    int ORDER_STATUS_DRIVER_ARRIVED_AT_SOURCE = 6;
    int ORDER_STATUS_DRIVER_PICKED_UP_PACKAGE = 7;
    int ORDER_STATUS_ARRIVE_DESTINATION = 8;
    int ORDER_STATUS_DRIVER_PACKAGE_DELIVERED = 9;


    // ****************************** FONTS
    String FONT_REGULAR = "Yekan.ttf";
    String FONT_LIGHT = "Yekan.ttf";
    String FONT_BOLD = "Yekan.ttf";
    String FONT_EXTRA_BOLD = "Yekan.ttf";
    String FONT_MONT_REGULAR = "Yekan.ttf";
    String FONT_MONT_BOLD = "Yekan.ttf";


    /**
     * Each key's value is the lowercase form of its constant name.
     */
    String INTENT_INTRO_IMAGE_ID = "intent_intro_image_id";
    String INTENT_INTRO_LAST_FLAG = "intent_intro_last_flag";
}
