package com.ellelor.hsa_library;

/**
 * Keys and server credentials, kept scrambled (utils.StringScrambler). This build carries none:
 * every field is empty, and the values a run needs come from the backend config and settings.
 */
public class Credentials {
    /** Licence and billing public key. */
    public static String k = "";
    public static String key = "";
    public static String licenseKey = "";
    /** Password of the encrypted preferences. */
    public static String storeKey = "";
    /** Basic-auth user and password of the backend config server. */
    public static String API_USER = "";
    /**
     * User and password are sent together as one basic-auth header, so both must be set.
     */
    public static String API_PASSWORD = "";
    /** Parse server defaults. */
    public static String parseUrl = "";
    public static String parseAppId = "";
    public static String parseClientKey = "";
    /** Pass phrase of the purchase transactions. */
    public static String passPhrase = "";
    /** Photo set storage. */
    public static String encodedBucket = "";
    public static String encodedAccessKey = "";
    public static String encodedSecretKey = "";
    /**
     * The four storage fields form one set, stored encoded like the others.
     */
    public static String encodedEndpoint = "";
}
