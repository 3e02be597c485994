// Cloud code of the local backend: the purchase log that utils/TrailPurchaseHelper calls
// (insertTransactionParams / deleteTransactionParams / findTrailParams). Rows live in the class
// PurchaseInfo (model/PurchaseKeys), which only the master key can read or write.
const FIELDS = ['trailID', 'purchaseMethod', 'packageName', 'device', 'android_deviceId',
  'android_orderId', 'android_productId', 'android_purchaseToken'];
const master = { useMasterKey: true };

Parse.Cloud.define('ProcessPurchaseTransaction', async ({ params }) => {
  const query = new Parse.Query('PurchaseInfo').notEqualTo('cancelled', true);
  switch (params.transaction) {
    case 'insert': {
      const row = new Parse.Object('PurchaseInfo', { cancelled: false });
      for (const key of FIELDS) if (params[key] != null) row.set(key, params[key]);
      if (params.purchaseDate != null) row.set('purchaseDate', new Date(Number(params.purchaseDate)));
      if (params.user) row.set('user', Parse.User.createWithoutData(params.user));
      row.setACL(new Parse.ACL());
      await row.save(null, master);
      return row;
    }
    case 'delete': {
      // A purchase the store no longer holds is marked cancelled, not erased.
      query.equalTo('packageName', params.packageName)
        .equalTo('android_purchaseToken', params.android_purchaseToken);
      const rows = await query.find(master);
      for (const row of rows) row.set('cancelled', true);
      await Parse.Object.saveAll(rows, master);
      return rows.length;
    }
    case 'find':
      // The app picks the row of its own package from this device's purchases of the trail.
      return query.equalTo('trailID', params.trailID)
        .equalTo('android_deviceId', params.android_deviceId).find(master);
    default:
      throw new Parse.Error(Parse.Error.INVALID_QUERY, `unknown transaction ${params.transaction}`);
  }
});
