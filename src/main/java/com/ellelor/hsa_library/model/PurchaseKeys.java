/*
 * Holds shared string constants for purchase records: source names, field and column names of the
 * PurchaseInfo class, the transaction name, and action and type labels. Some COLUMN_ constants
 * hold exactly the same strings as the matching PURCHASE_ constants, so either name can be used to
 * build or read the same record.
 */
package com.ellelor.hsa_library.model;

public class PurchaseKeys {
    public static final String PLAY_STORE_SOURCE = "PlayStore";
    public static final String FREE_ANDROID_SOURCE = "FreeAndroid";

    /**
     * Field names read from or written to a purchase record; PURCHASE_INFO_CLASS names the class
     * those records belong to.
     */
    public static final String PURCHASE_DATE_KEY = "purchaseDate";
    public static final String PURCHASE_DEVICE_ID_KEY = "android_deviceId";
    public static final String PURCHASE_PACKAGE_NAME_KEY = "packageName";
    public static final String PURCHASE_USER_KEY = "user";
    public static final String PURCHASE_EXPIRATION_TIME_KEY = "expirationTime";
    public static final String PURCHASE_ORDER_ID_KEY = "android_orderId";
    public static final String PURCHASE_PRODUCT_ID_KEY = "android_productId";
    public static final String PURCHASE_TOKEN_KEY = "android_purchaseToken";
    public static final String PURCHASE_TRAIL_ID_KEY = "trailID";
    public static final String PURCHASE_INFO_CLASS = "PurchaseInfo";

    /**
     * Standard object fields that every stored record carries alongside the purchase fields.
     */
    public static final String OBJECT_ID_KEY = "objectId";
    public static final String CREATED_AT_KEY = "createdAt";
    public static final String UPDATED_AT_KEY = "updatedAt";

    /**
     * Column names for the same fields, several of them identical to the PURCHASE_ keys above. If
     * one string changes and its twin does not, code using the two names would address different
     * columns.
     */
    public static final String COLUMN_DEVICE_ID_KEY = "android_deviceId";
    public static final String IOS_DEVICE_ID_KEY = "ios_deviceId";
    public static final String COLUMN_PACKAGE_NAME_KEY = "packageName";
    public static final String PURCHASE_TIME_KEY = "purchaseTime";
    public static final String COLUMN_USER_KEY = "user";
    public static final String COLUMN_EXPIRATION_TIME_KEY = "expirationTime";
    public static final String PURCHASE_METHOD_KEY = "purchaseMethod";
    public static final String COLUMN_ORDER_ID_KEY = "android_orderId";
    public static final String COLUMN_PRODUCT_ID_KEY = "android_productId";
    public static final String COLUMN_TOKEN_KEY = "android_purchaseToken";
    public static final String CANCELLED_KEY = "cancelled";
    public static final String COLUMN_TRAIL_ID_KEY = "trailID";

    /**
     * Name passed when asking for a purchase to be processed.
     */
    public static final String PROCESS_PURCHASE_TRANSACTION_NAME = "ProcessPurchaseTransaction";

    public static final String PASS_PHRASE_KEY = "passPhrase";
    public static final String PASS_PHRASE_VALUE = "YOUR_PASS_PHRASE";

    /**
     * Labels for the kind of record (device or transaction), the platform, and the insert, delete
     * or find action to apply to it.
     */
    public static final String DEVICE_TYPE = "device";
    public static final String ANDROID_PLATFORM = "android";
    public static final String TRANSACTION_TYPE = "transaction";
    public static final String INSERT_ACTION = "insert";
    public static final String DELETE_ACTION = "delete";
    public static final String FIND_ACTION = "find";

    /**
     * Holds the same string as PURCHASE_METHOD_KEY.
     */
    public static final String PURCHASE_METHOD_FIELD_KEY = "purchaseMethod";

}
