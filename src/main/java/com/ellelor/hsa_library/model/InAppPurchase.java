/*
 * A Realm-persisted record of one in-app purchase offer or purchase, holding its identifiers,
 * price data, purchase token and selection and acknowledgement flags. Every Realm-backed field is
 * read and written only through the short-named interface methods at the end of the class, and the
 * public getters and setters just forward to them. Product ids are kept as one comma-joined
 * string. The list and array setters build that string, and getProductIdList splits it back. Both
 * constructors first reset the token, flags and product id string before any other value is set.
 */
package com.ellelor.hsa_library.model;

import io.realm.InAppPurchaseRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchase extends RealmObject implements InAppPurchaseRealmProxyInterface {

	@Ignore
	public final static String PRODUCT_ID = "productId";

	@Ignore
	public final static String PRICE = "price";

	@Ignore
	public final static String PRICE_AMOUNT_MICROS = "price_amount_micros";

	@Ignore
	public final static String TYPE = "type";

	@Ignore
	public final static String INAPP = "inapp";

	@Ignore
	public final static String PURCHASE_TOKEN = "purchaseToken";

	@Ignore
	public final static String SELECTION_ID = "selectionId";

	@Ignore
	public final static String IOS_ID = "iosId";

	@Ignore
	public static final String PURCHASE_BUNDLE = "purchaseBundle";


	/**
	 * Persisted fields start here. Each one is read and written through the overridden interface
	 * method that names it.
	 */
	private String selectionId;

	private String inappType;

	private String productId;

	private String price;

	private String type;

	private int priceAmountMicros;

	private String iosId;

	private String purchaseToken;

	private String purchaseBundle;

	private String sku;

	/**
	 * Set to false by both constructors and by nothing else until setInapp is called.
	 */
	private boolean inapp;

	private boolean selected;

	private boolean acknowledged;

	private String productIds; //list of productIds as comma delimited string

	/**
	 * These three fields are written directly by their setters rather than through an interface
	 * method.
	 */
	private String priceCurrencyCode;

	private String title;

	private String description;


	public InAppPurchase() {
		super();
		// managed proxies need their Realm context injected
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		// r(null) can only bind to the String overload, so it clears purchaseToken. r(false) below
		// binds to the boolean overload and clears selected.
		r(null);
		h(false);
		l(false);
		Qa(null);
		r(false);
	}


	public void setAcknowledged(boolean boo) {
		l(boo);
	}

	public String getSku() {
		return C();
	}

	public String getInappType() {
		return Sb();
	}

	public String getType() {
		return v();
	}

	public int getPriceAmountMicros() {
		return Z();
	}

	public String getIosTrailId() {
		return U();
	}

	public String getProductId() {
		return Y();
	}


	/**
	 * Returns null when no ids are stored. It also returns null when splitting leaves nothing,
	 * because String.split drops trailing empty strings. For example, "," gives an empty array,
	 * while "a,b" gives [a, b].
	 */
	public List<String> getProductIdList() {

		List<String> result = new ArrayList<>();

		String productIdCommaDelimitedString = getProductIds();

		if (productIdCommaDelimitedString != null) {
			String[] splitString = productIdCommaDelimitedString.split(",");

			// This length check is what turns an input of only commas, such as ",,", into a null
			// result.
			if (splitString != null && splitString.length > 0) {
				for (int p = 0; p < splitString.length; p++) {
					result.add(splitString[p]);
				}

				return result;
			}
		}
		return null;
	}

	public String getProductIds() {
		return tb();
	}

	public String getPurchaseToken() {
		return xb();
	}

	public String getSelectionId() {
		return l();
	}

	public String getPurchaseBundle() {
		return oc();
	}

	public String getPrice() {
		return ja();
	}

	public boolean isSelected() {
		return Pb();
	}

	public boolean isInapp() {
		return nb();
	}


	public boolean isAcknowledged() {
		return oa();
	}


	public void setSku(String sku) {
		n(sku);
	}


	public void setInappType(String inappType) {
		pa(inappType);
	}


	public void setType(String type) {
		ba(type);
	}

	public void setIosTrailId(String iosId) {
		Aa(iosId);
	}


	public void setProductId(String productId) {
		za(productId);
	}


	/**
	 * Joins the ids with commas in list order, so [a, b, c] is stored as "a,b,c". A null or empty
	 * list stores null, so getProductIdList then returns null as well.
	 */
	public void setProductIdList(List<String> productIds) {

		String productIdString = null; //DO NOT initialize to ""

		// Leaving the value null for an empty list matters. An empty string would split into one
		// empty element, so getProductIdList would return [""] instead of null.
		if (productIds != null && productIds.size() > 0) {
			productIdString = productIds.get(0);

			if (productIds.size() > 1) {
				for (int m = 1; m < productIds.size(); m++) {
					productIdString += ("," + productIds.get(m));
				}
			}
		}

		Qa(productIdString);
	}

	/**
	 * Stores the string as given, with no check on its format. It must use the same comma layout
	 * that getProductIdList splits on.
	 */
	public void setProductIdString(String productIds) {
		Qa(productIds);
	}

	public void setPurchaseToken(String purchaseToken) {
		r(purchaseToken);
	}

	public void setSelectionId(String selectionId) {
		j(selectionId);
	}

	public void setPurchaseBundle(String purchaseBundle) {
		qa(purchaseBundle);
	}

	public void setPrice(String price) {
		H(price);
	}

	public void setPriceAmountMicros(int priceAmountMicros) {
		i(priceAmountMicros);
	}

	public void setPriceCurrencyCode(String priceCurrencyCode) {
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSelected(boolean selected) {
		r(selected);
	}


	@Override
	public String toString() {
		// Shows only the selection id and the purchase token, read through the same interface
		// getters the public accessors use.
		return "selectionId: " + l() + ", purchaseToken: " + xb();
	}


	public void setInapp(boolean inapp) {
		h(inapp);
	}


	/**
	 * Runs the same reset steps as the no-argument constructor before storing the arguments. The
	 * reset runs first, so productIds and the flags always start out null or false. The bundle
	 * argument is stored as purchaseBundle.
	 */
	public InAppPurchase(String selectionId, String inappType, String productId, String price, String type,
						 int priceAmountMicros, String iosId, String bundle, String sku) {


		super();
		// managed proxies need their Realm context injected
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		r(null);
		h(false);
		l(false);
		Qa(null);
		r(false);


		j(selectionId);
		pa(inappType);

		za(productId);

		H(price);
		ba(type);
		i(priceAmountMicros);
		Aa(iosId);
		qa(bundle);
		n(sku);
	}


	/**
	 * Array form of setProductIdList with the same joining rule. For example, {"x"} is stored as
	 * "x", and null or an empty array stores null.
	 */
	public void setProductIdArray(String[] productIds) {

		String productIdString = null; //DO NOT initialize to ""

		if (productIds != null && productIds.length > 0) {
			productIdString = productIds[0];

			if (productIds.length > 1) {
				for (int m = 1; m < productIds.length; m++) {
					productIdString += ("," + productIds[m]);
				}
			}
		}

		Qa(productIdString);
	}


	/**
	 * Interface implementations follow. Each one reads or writes exactly one field, and Realm
	 * proxy subclasses override them to reach the stored row.
	 */
	@Override
	public void Aa(String iosId) {
		this.iosId = iosId;
	}

	@Override
	public String C() {
		return sku;
	}

	@Override
	public void H(String price) {
		this.price = price;
	}

	@Override
	public boolean Pb() {
		return selected;
	}

	@Override
	public void Qa(String productIdString) {
		this.productIds = productIdString;
	}

	@Override
	public String Sb() {
		return inappType;
	}

	@Override
	public String U() {
		return iosId;
	}

	@Override
	public String Y() {
		return productId;
	}

	@Override
	public int Z() {
		return priceAmountMicros;
	}

	@Override
	public void ba(String type) {
		this.type = type;
	}

	@Override
	public void h(boolean inapp) {
		this.inapp = inapp;
	}

	@Override
	public void i(int priceAmountMicros) {
		this.priceAmountMicros = priceAmountMicros;
	}

	@Override
	public void j(String selectionId) {
		this.selectionId = selectionId;
	}

	@Override
	public String ja() {
		return price;
	}

	@Override
	public String l() {
		return selectionId;
	}

	@Override
	public void l(boolean acknowledged) {
		this.acknowledged = acknowledged;
	}

	@Override
	public void n(String sku) {
		this.sku = sku;
	}

	@Override
	public boolean nb() {
		return inapp;
	}

	@Override
	public boolean oa() {
		return acknowledged;
	}

	@Override
	public String oc() {
		return purchaseBundle;
	}

	@Override
	public void pa(String inappType) {
		this.inappType = inappType;
	}

	@Override
	public void qa(String purchaseBundle) {
		this.purchaseBundle = purchaseBundle;
	}

	@Override
	public void r(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}

	@Override
	public void r(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String tb() {
		return productIds;
	}

	@Override
	public String v() {
		return type;
	}

	@Override
	public String xb() {
		return purchaseToken;
	}

	@Override
	public void za(String productId) {
		this.productId = productId;
	}
}
