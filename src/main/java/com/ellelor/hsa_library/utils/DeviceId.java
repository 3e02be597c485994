package com.ellelor.hsa_library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * <p>Helper class for retrieving device ID.</p>
 * 
 */
public final class DeviceId {
    /** ANDROID_ID value that is not accepted as a device ID. */
    private static final String ANDROID_2_2_BROKEN_DEVICE_ID = "9774d56d682e549c";

	/** Shared preferences file name to store the device ID. */
	protected static final String PREFS_FILE_NAME = "device_id.xml";
	
	/** Shared preferences key to store the device ID. */
	protected static final String PREF_KEY_DEVICE_ID = "device_id";
	
	/** Cached device ID. */
	protected static volatile UUID cachedId;
	
	/** 
	 * <p>Returns a device ID derived from ANDROID_ID when it is available and
	 * valid. Otherwise a UUID stored in shared preferences is used; if none is
	 * stored, a random UUID is generated and saved. The result is cached.</p>
	 * 
	 * @param context Android context.
	 * @return Device ID as UUID.
	 */
	public static UUID getDeviceUuid(Context context) {
		// Double-checked locking. cachedId is volatile, so a thread that reads a non-null value
		// sees the fully built UUID.
		if(cachedId==null) {
			synchronized (DeviceId.class) {
				try {
					String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					// ANDROID_ID is rejected when it is null or equal to the constant. In that
					// case an id saved earlier in device_id.xml is used instead.
					if (androidId!=null && !ANDROID_2_2_BROKEN_DEVICE_ID.equals(androidId)) {
						byte[] bytes = androidId.getBytes("utf8");
						// The name-based UUID is derived from ANDROID_ID, so it is the same every
						// time for that id.
						cachedId=UUID.nameUUIDFromBytes(bytes);
					}
					else {
						SharedPreferences preferences=context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
						String androidDeviceId=preferences.getString(PREF_KEY_DEVICE_ID, null);
						if(androidDeviceId!=null) {
							cachedId=UUID.fromString(androidDeviceId);
						}
					}
				} catch(Exception nsaException) {
					// no-op
				}
				// This is reached when there is no usable ANDROID_ID and no saved id, or when
				// parsing failed. The new random id is saved so that later runs get the same
				// value.
				if(cachedId==null) {
					cachedId=UUID.randomUUID();
					context
						.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
						.edit()
						.putString(PREF_KEY_DEVICE_ID, cachedId.toString())
						.commit();
				}
			}
		}
		return cachedId;	
	}
	
	/**
	 * <p>Converts the UUID value to URL-safe string representation.</p>
	 * 
	 * @param uuid UUID to convert.
	 * @return UUID as URL-safe text.
	 */
	public static String toCompactString(UUID uuid) {
		// This removes the dashes, which gives 32 hex characters.
		return uuid.toString().replace("-", "");
	}
}
