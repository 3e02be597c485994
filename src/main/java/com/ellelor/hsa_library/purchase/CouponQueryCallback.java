/*
 * Checks the Parse records that match an entered coupon against the product chosen in the entry
 * dialog. Matching records are updated and saved in the background, and the outcome is recorded in
 * the activity's couponAccepted flag. A result dialog then appears, and its Ok button unlocks the
 * product when that flag is set. Records are checked in order, and any record that sets a message
 * overwrites the message and title of an earlier one.
 */
package com.ellelor.hsa_library.purchase;

import android.app.AlertDialog;
import android.provider.Settings;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

class CouponQueryCallback implements FindCallback<ParseObject> {
	final CouponSubmitListener submission;
	CouponQueryCallback(CouponSubmitListener listener) {
		submission = listener;
	}
	@Override
	public void done(List<ParseObject> parseResults, ParseException e) {
		
		if (e != null) {
            Log.i("ALB Tag", "e is " + e.getCode() + " " + e.getMessage());
		}
		            
	    String msg = null;
	    String title = null;
	            
	    // Only a successful query with at least one match reaches the per-record checks; an empty
	    // result or an error falls to the else branch.
	    if (e == null && parseResults.size() > 0) {
	       ParseObject[] results = new ParseObject[parseResults.size()];
	                
	       for (int i = 0; i < parseResults.size(); i++) {
	    	   results[i] = parseResults.get(i);
	    	   String allowed = results[i].getString("allowed_purchase");
	    	   boolean used = results[i].getBoolean("used");
	    	   String deviceId = Settings.Secure.getString(submission.owner.listBuilder.host.activity.getContentResolver(), Settings.Secure.ANDROID_ID); 
	    	                
	    	   // First use: the record must name this product and be unused. It is marked used
	    	   // with a count of 1 and tagged with this device's ANDROID_ID when one is available.
	    	   if (allowed.equals(submission.productId) && !used) {
	    		   results[i].put("used", true);
	    		   results[i].put("num_times_used", 1);
	    		   if (deviceId != null) {
	    			   results[i].put("device_id", deviceId);
	    		   }
	    		   results[i].saveInBackground();
	    		   msg = submission.productTitle + " has been activated";
	    		   title = "Success";
	    		   submission.owner.listBuilder.host.activity.couponAccepted = true;
	    	   } else {
	    		   if (used) {
	    			   String deviceCompare = results[i].getString("device_id");
	   					int numTimesUsed = results[i].getInt("num_times_used");
	   					// A used coupon is accepted again while its count is below 5 and its
	   					// stored device id is present and passes the string checks. For example, a
	   					// count of 4 is saved as 5, and the next attempt is refused.
	   					if (deviceCompare != null && numTimesUsed < 5 && !deviceCompare.equals("9774d56d682e549c") 
	   							&& !deviceCompare.contains("1234567") && !deviceCompare.contains("abcdef") 
	   							&& !deviceCompare.contains("dead00")) {
		   					results[i].put("num_times_used", numTimesUsed + 1);
		   					results[i].saveInBackground();
		   					msg = submission.productTitle + " has been activated";
				    		title = "Success";
				    		submission.owner.listBuilder.host.activity.couponAccepted = true;
	   					} else {
		   					msg = "This coupon code has already been used";
		   					title = "Retired coupon";
		   					submission.owner.listBuilder.host.activity.couponAccepted = false;
	   					}
	    		   } else {
	    			   if (allowed.equals(submission.productId)) {
	    				   continue;
	    			   } else {
	    				   msg = "This coupon code may not be used with " + submission.productTitle;
			    		   title = "Incorrect coupon application";
			    		   submission.owner.listBuilder.host.activity.couponAccepted = false;
	    			   }
	    		   }
	    	   }
	       }         
	   } else {
	       // An empty result, or any error other than a failed connection or a cache miss, is
	       // reported as a missing coupon. Those two error codes give a retry message and leave
	       // couponAccepted at its previous value.
	       if (e == null || (e.getCode() != ParseException.CONNECTION_FAILED && e.getCode() != ParseException.CACHE_MISS)) {
	           msg = "The coupon code does not exist";
	           title = "No such coupon";
	           submission.owner.listBuilder.host.activity.couponAccepted = false;	
	       }
	       else {
	           msg = "The coupon server cannot be reached. Please try again later.";
	           title = "Coupon server down";
	       }
	   }
	
	   AlertDialog.Builder couponResult = new AlertDialog.Builder(submission.owner.listBuilder.host.activity);
	   couponResult.setTitle(title);
	   couponResult.setMessage(msg);
	   couponResult.setPositiveButton("Ok", new CouponResultOkListener(this));
		couponResult.setNegativeButton("Cancel", new CouponResultCancelListener(this));
		couponResult.show();
	}
}
