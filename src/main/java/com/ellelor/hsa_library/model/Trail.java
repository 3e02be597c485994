/*
 * A Realm-persisted trail stored under the table name ParseRoute. It holds position values,
 * descriptive text, dates, flags, and a packed string of trail segments. The public accessors
 * forward to short-named interface methods, which read and write the fields. iosGuideId, createdBy
 * and pins are the exception and are accessed directly. setTrailSegments and getTrailSegments
 * convert segment lists to and from one delimited string in the pinInfo column. Both sides must
 * use the same six-value field order.
 */
package com.ellelor.hsa_library.model;

import io.realm.TrailRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * The name attribute makes Realm store this class under ParseRoute rather than under the Java
 * class name.
 */
@RealmClass(name = "ParseRoute")
public class Trail extends RealmObject implements TrailRealmProxyInterface {

	@Ignore
	public final static String ROUTE_NAME = "route_name";

	@Ignore
	public final static String ANDROID_TRAIL_ID = "android_trail_id";


	private String androidTrailId;

	private String routeName;

	private String trailName;


	/**
	 * These three doubles are written by setLatitude, setLongitude and setAltitude and read back
	 * through p, Pa and cb.
	 */
	private double latitude;

	private double longitude;

	private double altitude;

	private String description;

	private String summary;

	private boolean downloaded;

	@Ignore
	private RealmList<TrailSegment> waypointList;

	/**
	 * The encoded segment string is stored in a column named pinInfo.
	 */
	@io.realm.annotations.RealmField(name = "pinInfo")
	private String waypointsEncoded;

	private boolean synced;

	private Date startDate;

	private Date endDate;

	private String imageUrl;

	private String iosGuideId;

	private String createdBy;

	private String pins;


	public Trail() {
		super();
		// managed proxies need their Realm context injected
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}


	public void setLatitude(double x) {
		c(x);
	}

	public void setLongitude(double x) {
		x(x);
	}

	public void setAltitude(double y) {
		q(y);
	}

	public String getTrailName() {
		return wa();
	}


	public Date getStartDate() {
		return m();
	}

	public String getImageUrl() {
		return Fb();
	}

	public String getDescription() {
		return da();
	}

	public double getLength() {
		return p();
	}

	public String getSummary() {
		return S();
	}


	/**
	 * Decodes the stored waypoints: segments are separated by "::", values within a segment by ",".
	 */
	public RealmList<TrailSegment> getTrailSegments() {

		// A new unmanaged list is built on every call, so changes to it are not written back until
		// setTrailSegments is called.
		RealmList<TrailSegment> result = new RealmList<>();

		// A missing encoding yields null rather than an empty list. setTrailSegments(null)
		// produces this same case.
		if (Ka() == null) {
			return null;
		}

		String result1 = Ka();       //encoded

		//parse string below

		String[] segmentArray = result1.split("::");

		TrailSegment thisSegment;

		// Each segment needs six comma-separated values, or parsing throws. For example,
		// "0.0,1.5,1,10.0,2.0,1.5::1.5,3.0,2,4.0,8.0,1.5" yields two segments.
		for (int k = 0; k < segmentArray.length; k++) {

			String[] values = segmentArray[k].split(",");

			// values[0] and values[1] are what setTrailSegments writes from getStartKm and
			// getEndKm. values[2] must be an integer text, because Integer.valueOf rejects a
			// decimal such as "1.0".
			double rangeUpper = Double.valueOf(values[0]);
			double rangeLower = Double.valueOf(values[1]);
			int order = Integer.valueOf(values[2]);
			double gain = Double.valueOf(values[3]);
			double loss = Double.valueOf(values[4]);
			double distance = Double.valueOf(values[5]);

			thisSegment = new TrailSegment(rangeUpper, rangeLower, order, gain, loss, distance);

			result.add(thisSegment);
		}

		return result;
	}

	public String getWaypointsEncoded() {
		return Ka();
	}

	public String getAndroidTrailId() {
		return wc();
	}

	public double getTotalAscent() {
		return Pa();
	}

	public double getTotalDescent() {
		return cb();
	}

	public Date getEndDate() {
		return n();
	}

	public boolean isDownloaded() {
		return nc();
	}

	public void setTrailName(String trailName) {
		ta(trailName);
	}

	public void setImageUrl(String imageUrl) {
		Ha(imageUrl);
	}

	public void setDescription(String description) {
		ga(description);
	}

	/**
	 * Stores raw encoded text with no validation. Later calls to getTrailSegments parse it and
	 * throw if it is malformed.
	 */
	public void setSegmentData(String waypointsEncoded) {
		Ga(waypointsEncoded);
	}

	public void setSummary(String summary) {
		Oa(summary);
	}


	/**
	 * Set the android id for this trail
	 *
	 * @param androidTrailId The trail id for android
	 */

	public void setAndroidTrailId(String androidTrailId) {
		xa(androidTrailId);
	}


	/**
	 * Set the route name
	 *
	 * @param routeName The route name
	 */

	public void setRouteName(String routeName) {
		i(routeName);
	}

	/**
	 * Set the trail's start date
	 *
	 * @param startDate The trail's start date
	 */

	public void setStartDate(Date startDate) {
		b(startDate);
	}

	/**
	 * Encodes segments in the format getTrailSegments reads; value must hold at least one segment,
	 * because the first one is read without a size check.
	 */
	public void setTrailSegments(RealmList<TrailSegment> value) {

		//convert to string
		String valueConverted = null;

		// Null clears the stored encoding, so getTrailSegments then returns null.
		if (value == null) {
			Ga(null);
			return;
		}


		TrailSegment thisSegment = value.get(0);

		double rangeUpper = thisSegment.getStartKm();
		double rangeLower = thisSegment.getEndKm();

		// Field order must stay the same as in getTrailSegments; doubles are written with
		// Double.toString, so they parse back with Double.valueOf.
		valueConverted = "" + rangeUpper + "," + rangeLower + "," + thisSegment.getOrder() + "," + thisSegment.getAscent() + "," + thisSegment.getDescent() + "," + thisSegment.getLength();


		//main
		if (value.size() > 1) {
			// The loop starts at 1 because the first segment was written above without a leading
			// separator. Each later segment is prefixed with "::".
			for (int m = 1; m < value.size(); m++) {
				thisSegment = value.get(m);

				rangeUpper = thisSegment.getStartKm();
				rangeLower = thisSegment.getEndKm();

				valueConverted += "::" + rangeUpper + "," + rangeLower + "," + thisSegment.getOrder() + "," + thisSegment.getAscent() + "," + thisSegment.getDescent() + "," + thisSegment.getLength();
			}
		}

		// This overwrites the previous encoding entirely, so passing a shorter list removes the
		// dropped segments.
		Ga(valueConverted);

		return;
	}

	public void setDownloaded(boolean value) {
		u(value);
	}

	public void setEndDate(Date value) {
		a(value);
	}


	/**
	 * Interface implementations follow. Each one reads or writes a single field, and Realm proxy
	 * subclasses override them for managed objects.
	 */
	@Override
	public String Fb() {
		return imageUrl;
	}

	@Override
	public void Ga(String waypointsEncoded) {
		this.waypointsEncoded = waypointsEncoded;
	}

	@Override
	public void Ha(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public String Ka() {
		return waypointsEncoded;
	}

	@Override
	public void Oa(String summary) {
		this.summary = summary;
	}

	@Override
	public double Pa() {
		return longitude;
	}

	@Override
	public String S() {
		return summary;
	}

	@Override
	public void a(Date value) {
		endDate = value;
	}

	/**
	 * This method and zc are the only code that touches synced; no public accessor is shown for
	 * it.
	 */
	@Override
	public void a(boolean synced) {
		this.synced = synced;
	}

	@Override
	public void b(Date value) {
		startDate = value;
	}

	@Override
	public void c(double x) {
		latitude = x;
	}

	@Override
	public double cb() {
		return altitude;
	}

	@Override
	public String da() {
		return description;
	}

	@Override
	public void ga(String description) {
		this.description = description;
	}

	@Override
	public void i(String routeName) {
		this.routeName = routeName;
	}

	@Override
	public Date m() {
		return startDate;
	}

	@Override
	public Date n() {
		return endDate;
	}

	@Override
	public boolean nc() {
		return downloaded;
	}

	@Override
	public String o() {
		return routeName;
	}

	@Override
	public double p() {
		return latitude;
	}

	@Override
	public void q(double y) {
		altitude = y;
	}

	@Override
	public void ta(String trailName) {
		this.trailName = trailName;
	}

	@Override
	public void u(boolean value) {
		downloaded = value;
	}

	@Override
	public String wa() {
		return trailName;
	}

	@Override
	public String wc() {
		return androidTrailId;
	}

	@Override
	public void x(double x) {
		longitude = x;
	}

	@Override
	public void xa(String androidTrailId) {
		this.androidTrailId = androidTrailId;
	}

	@Override
	public boolean zc() {
		return synced;
	}

	public String getRouteName() {
		return o();
	}

	/**
	 * These last three properties bypass the interface methods and read or write their fields
	 * directly.
	 */
	public String getIosGuideId() {
		return iosGuideId;
	}

	public void setIosGuideId(String iosGuideId) {
		this.iosGuideId = iosGuideId;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getPins() {
		return pins;
	}

	public void setPins(String pins) {
		this.pins = pins;
	}
}
