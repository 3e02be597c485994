/*
 * A Realm-stored comment attached to a waypoint, built from Parse-style values. The public setters
 * and getters translate between app types and the stored primitives: dates become epoch
 * milliseconds with 0 meaning none. An invalid or absent location is stored as 200 in place of the
 * coordinates, and getLocation turns that back into null. Every public accessor goes through the
 * short proxy methods at the bottom, which alone read or write the fields. The key constants are
 * marked @Ignore, keeping them out of the stored schema.
 */
package com.ellelor.hsa_library.model;

import com.parse.ParseGeoPoint;

import io.realm.WaypointCommentRealmProxyInterface;
import io.realm.annotations.Ignore;
import io.realm.RealmObject;

import java.util.Date;

public class WaypointComment extends RealmObject implements WaypointCommentRealmProxyInterface {
    // Keys of the comment fields.
    @Ignore public static final String DATE_WRITTEN_KEY = "dateWritten";
    @Ignore public static final String IS_PRIVATE_KEY = "isPrivate";
    @Ignore public static final String WAYPOINT_ID_KEY = "waypointID";
    @Ignore public static final String WRITER_ID_KEY = "writerID";
    @Ignore public static final String WRITER_NAME_KEY = "writerName";
    @Ignore public static final String WRITER_KEY = "writer";
    @Ignore public static final String CREATED_AT_KEY = "createdAt";
    @Ignore public static final String UPDATED_AT_KEY = "updatedAt";
    @Ignore public static final String DELETED_KEY = "deleted";
    @Ignore public static final String FLAGGED_KEY = "flagged";
    @Ignore public static final String COMMENT_TEXT_KEY = "commentText";
    @Ignore public static final String LOCATION_KEY = "location";

    private String commentText;
    private long createdAt;
    private long dateWritten;
    private boolean deleted;
    private boolean flagged;
    private double latitude;
    private double longitude;
    private String note;

    private boolean privateFlag;

    private long updatedAt;
    private String waypointId;
    private String writer;
    private String writerId;
    private String writerName;

    public void setCommentText(String comment) {
        La(comment);
    }

    /**
     * A null date is stored as 0, which getCreatedAt turns back into null.
     */
    public void setCreatedAt(Date today) {
        if (today != null)
            a(today.getTime());
        else
            a(0L);
    }

    public void setDateWritten(Date dateWritten) {
        if (dateWritten != null)
            c(dateWritten.getTime());
        else
            c(0L);
    }

    public void setDeleted(boolean deleted) {
        b(deleted);
    }

    public void setFlagged(boolean flagged) {
        i((flagged));
    }

    public void setLatitude(double newLatitude) {
        // Exclusive bounds, so a pole at exactly 90 or any NaN is stored as the 200 sentinel as
        // well.
        if (newLatitude > -90 && newLatitude < 90)
            b(newLatitude);
        else
            b(200.0);
    }

    public void setLongitude(double newLongitude) {
        if (newLongitude > -180 && newLongitude < 180)
            a(newLongitude);
        else
            a(200.0);
    }

    /**
     * Each coordinate is checked on its own, so one valid and one invalid value store one real
     * number and one 200; getLocation then returns null while getLatitude or getLongitude still
     * returns the valid number.
     */
    public void setLocation(ParseGeoPoint newLocation) {
        if (newLocation != null) {
            setLatitude(newLocation.getLatitude());
            setLongitude(newLocation.getLongitude());
        } else {
            b(200.0);
            a(200.0);
        }
    }

    public void setPrivate(boolean priv) {
        n(priv);
    }

    public void setUpdatedAt(Date today) {
        if (today != null)
            b(today.getTime());
        else
            b(0L);
    }

    public void setWaypointId(String waypointId) {
        t(waypointId);
    }

    public void setWriterId(String writerId) {
        v(writerId);
    }

    public void setWriterName(String writerName) {
        C(writerName);
    }

    public void setWriter(String writer) {
        ia(writer);
    }

    /**
     * Every argument passes through its public setter, so null dates and locations get the same
     * defaults as later updates; the three booleans are taken in the order deleted, flagged,
     * private.
     */
    public WaypointComment(Date createdAt, String commentText, Date dateWritten,
                           boolean isDeleted, boolean isFlagged, boolean isPrivate, ParseGeoPoint location,
                           Date updatedAt, String waypointId, String writerId, String writerName, String writer) {
        setCreatedAt(createdAt);
        setCommentText(commentText);
        setDateWritten(dateWritten);
        setDeleted(isDeleted);
        setFlagged(isFlagged);
        setPrivate(isPrivate);
        setLocation(location);
        setUpdatedAt(updatedAt);
        setWaypointId(waypointId);
        setWriterId(writerId);
        setWriterName(writerName);
        setWriter(writer);
    }

    public String getCommentText() {
        return Ga();
    }

    public boolean isDeleted() {
        return za();
    }

    public boolean isFlagged() {
        return Ta();
    }

    public double getLatitude() {
        return a();
    }

    public double getLongitude() {
        return c();
    }

    public ParseGeoPoint getLocation() {
        // Either coordinate at 200 yields null; otherwise a new point is built from the stored
        // latitude and longitude.
        if (c() != 200 && a() != 200)
            return new ParseGeoPoint(a(), c());
        else
            return null;
    }

    public boolean isPrivate() {
        return Ja();
    }

    public Date getDateWritten() {
        // A stored 0 reads back as null, so a date at exactly the epoch also comes back as null.
        return ((Jb() != 0) ? new Date(Jb()) : null);
    }

    public Date getCreatedAt() {
        return ((m()) != 0 ? new Date(m()) : null);
    }

    public Date getUpdatedAt() {
        return (n() != 0 ? new Date(n()) : null);
    }

    public String getWaypointId() {
        return Za();
    }

    public String getWriterId() {
        return na();
    }

    public String getWriterName() {
        return O();
    }

    public String getWriter() {
        return gb();
    }

    /**
     * Leaves dates at 0 and both coordinates at 0, not the 200 sentinel, so getLocation on such an
     * object returns a point at 0, 0.
     */
    public WaypointComment() {
    }

    // These methods are used by Realm

    @Override
    public void C(String writerName) {
        this.writerName = writerName;
    }

    @Override
    public String Ga() {
        return commentText;
    }

    @Override
    public boolean Ja() {
        return privateFlag;
    }

    @Override
    public long n() {
        // Returns updatedAt, while n(boolean) below writes privateFlag; the two share a name only.
        return updatedAt;
    }

    @Override
    public void La(String commentText) {
        this.commentText = commentText;
    }

    @Override
    public String O() {
        return writerName;
    }

    @Override
    public boolean Ta() {
        return flagged;
    }

    @Override
    public String Za() {
        return waypointId;
    }

    @Override
    public double a() {
        return latitude;
    }

    /**
     * Overloads of a and b are picked by argument type: a double writes a coordinate and a long
     * writes a timestamp. Literals must keep their 200.0 or 0L form, because an int literal such
     * as 200 would pick the long overload and set createdAt.
     */
    @Override
    public void a(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void a(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void b(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void c(long dateWritten) {
        this.dateWritten = dateWritten;
    }

    /**
     * Writes updatedAt, unlike b(double), which writes latitude, and b(boolean), which writes
     * deleted.
     */
    @Override
    public void b(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void b(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public void i(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public void j(String note) {
        this.note = note;
    }

    @Override
    public String l() {
        return note;
    }

    @Override
    public long m() {
        return createdAt;
    }

    @Override
    public long Jb() {
        return dateWritten;
    }

    @Override
    public void n(boolean isPrivate) {
        this.privateFlag = isPrivate;
    }

    @Override
    public String na() {
        return writerId;
    }

    @Override
    public void t(String waypointId) {
        this.waypointId = waypointId;
    }

    @Override
    public String gb() {
        return writer;
    }

    @Override
    public void ia(String writer) {
        this.writer = writer;
    }

    @Override
    public void v(String writerId) {
        this.writerId = writerId;
    }

    @Override
    public boolean za() {
        return deleted;
    }

    @Override
    public double c() {
        return longitude;
    }
}
