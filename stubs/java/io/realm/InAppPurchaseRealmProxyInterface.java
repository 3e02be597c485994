// Stand-in for the Realm proxy interface generated for InAppPurchase: the accessors it overrides.
package io.realm;

public interface InAppPurchaseRealmProxyInterface {
    void Aa(String iosId);
    String C();
    void H(String price);
    boolean Pb();
    void Qa(String productIdString);
    String Sb();
    String U();
    String Y();
    int Z();
    void ba(String type);
    void h(boolean inapp);
    void i(int priceAmountMicros);
    void j(String selectionId);
    String ja();
    String l();
    void l(boolean acknowledged);
    void n(String sku);
    boolean nb();
    boolean oa();
    String oc();
    void pa(String inappType);
    void qa(String purchaseBundle);
    void r(String purchaseToken);
    void r(boolean selected);
    String tb();
    String v();
    String xb();
    void za(String productId);
}
