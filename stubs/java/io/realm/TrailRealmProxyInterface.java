// Stand-in for the Realm proxy interface generated for Trail: the accessors it overrides.
package io.realm;

import java.util.Date;

public interface TrailRealmProxyInterface {
    String Fb();
    void Ga(String waypointsEncoded);
    void Ha(String imageUrl);
    String Ka();
    void Oa(String summary);
    double Pa();
    String S();
    void a(Date value);
    void a(boolean synced);
    void b(Date value);
    void c(double x);
    double cb();
    String da();
    void ga(String description);
    void i(String routeName);
    Date m();
    Date n();
    boolean nc();
    String o();
    double p();
    void q(double y);
    void ta(String trailName);
    void u(boolean value);
    String wa();
    String wc();
    void x(double x);
    void xa(String androidTrailId);
    boolean zc();
}
