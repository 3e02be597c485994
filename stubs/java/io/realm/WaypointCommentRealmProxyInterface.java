// Stand-in for the Realm proxy interface generated for WaypointComment: the accessors it overrides.
package io.realm;

public interface WaypointCommentRealmProxyInterface {
    void C(String writerName);
    String Ga();
    boolean Ja();
    long n();
    void La(String commentText);
    String O();
    boolean Ta();
    String Za();
    double a();
    void a(double longitude);
    void a(long createdAt);
    void b(double latitude);
    void c(long dateWritten);
    void b(long updatedAt);
    void b(boolean deleted);
    void i(boolean flagged);
    void j(String note);
    String l();
    long m();
    long Jb();
    void n(boolean isPrivate);
    String na();
    void t(String waypointId);
    String gb();
    void ia(String writer);
    void v(String writerId);
    boolean za();
    double c();
}
