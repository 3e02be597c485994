// Sample data for the local backend, in the app's own formats (res/values/flavour.xml names the
// app group and default trail): users, a role, trails with their waypoints.json and tracks.ghon
// files, map/photo sizes and prices, filters, a comment and a coupon code. Runs once per database.
const fs = require('fs');
const s = require('./settings');
const base = `http://127.0.0.1:${s.port}/parse`;
const flavour = fs.readFileSync(`${__dirname}/../../src/main/res/values/flavour.xml`, 'utf8');
const value = (name) => flavour.match(new RegExp(`name="${name}">([^<]*)<`))[1];
const group = value('app_group');
// The S3 stand-in's store (stubs/s3/store): a set the store holds has the size of its files, as
// the app counts a set installed when its folder's bytes equal that size; others keep a sample size.
const store = `${__dirname}/../s3/store`;
function stored(dir, sample) {
  const path = `${store}/${dir}`;
  if (!fs.existsSync(path)) return sample;
  return fs.readdirSync(path, { recursive: true }).map((f) => fs.statSync(`${path}/${f}`))
    .filter((f) => f.isFile()).reduce((sum, f) => sum + f.size, 0);
}

async function call(method, path, body, type = 'application/json') {
  const res = await fetch(base + path, {
    method,
    headers: { 'X-Parse-Application-Id': s.appId, 'X-Parse-Master-Key': s.masterKey, 'Content-Type': type },
    body: type === 'application/json' ? JSON.stringify(body) : body,
  });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${path}: ${JSON.stringify(json)}`);
  return json;
}
const geo = (latitude, longitude) => ({ __type: 'GeoPoint', latitude, longitude });
const date = (iso) => ({ __type: 'Date', iso });
const user = (objectId) => ({ __type: 'Pointer', className: '_User', objectId });
const publicRead = { '*': { read: true } };

// Trail lines: [lat, lng, elevation] points → "distance,lat,lng,elevation;..." rows, metres.
function coordinates(points) {
  let d = 0;
  return points.map(([lat, lng, ele], i) => {
    if (i > 0) {
      const [la, lo] = points[i - 1], r = Math.PI / 180;
      const a = Math.sin((lat - la) * r / 2) ** 2
        + Math.cos(la * r) * Math.cos(lat * r) * Math.sin((lng - lo) * r / 2) ** 2;
      d += 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
    return [d.toFixed(1), lat, lng, ele].join(',');
  }).join(';');
}

function tracks(id, main, spur) {
  return {
    primary_trail: [`${id}-MAIN`], trail_length: 5230.5, notes: 'Sample data',
    primary_direction: 'NOBO', secondary_direction: 'SOBO',
    trail_objects: [
      { id: `${id}-MAIN`, name: 'Main Trail*1', color: 'FF0000FF', line_width: 5, coordinates: coordinates(main),
        junctions: [{ trailID: `${id}-SPUR`, thisTrailIndex: 2, thatTrailIndex: 0 }] },
      { id: `${id}-SPUR`, name: 'Summit Spur*2', color: 'FF00FF00', line_width: 3, coordinates: coordinates(spur),
        junctions: [{ trailID: `${id}-MAIN`, thisTrailIndex: 0, thatTrailIndex: 2 }] },
    ],
  };
}

function waypoints(points) {
  const out = {};
  points.forEach(([name, icons, lat, lng, ele, dist], i) => {
    out[`WP00${i + 1}`] = {
      latitude: lat, longitude: lng, elevation: ele, trail_distance: dist,
      waypoint_name: name, alternate_id: `W${i + 1}`, icon_set: icons,
      description: `${name} on the sample trail.`, search_column: `${name} ${icons.join(' ')}`.toLowerCase(),
      extra_space: { known_elevation: ele + 0.5, links: ['http://localhost/guide::Guide'] },
      waypoint_name_translations: { en: name }, description_translations: { en: `${name} on the sample trail.` },
    };
  });
  return out;
}

const trails = [
  { androidTrailId: value('default_trail'), trailID: 'NE01', displayName: 'Sample Ridge Trail', price: 0, order: 1,
    pin: [44.2705, -71.3035], sw: [44.2501, -71.3302], ne: [44.2903, -71.2801],
    lists: ['Campsites', 'Water Sources', 'Viewpoints'], filters: { Difficulty: ['Moderate'], Length: ['Day hike'] },
    main: [[44.2551, -71.3201, 610], [44.2652, -71.3102, 790], [44.2705, -71.3035, 905], [44.2851, -71.2902, 1120]],
    spur: [[44.2705, -71.3035, 905], [44.2752, -71.2951, 1010]],
    wps: [['Trailhead', ['parking'], 44.2551, -71.3201, 610, 0], ['Spring', ['water'], 44.2652, -71.3102, 790, 1405.2],
      ['Ridge Camp', ['camp', 'water'], 44.2851, -71.2902, 1120, 4380.7]] },
  { androidTrailId: 'NE02LakeLoop', trailID: 'NE02', displayName: 'Lake Loop', price: 2.99, order: 2,
    pin: [43.9105, -71.5105], sw: [43.9001, -71.5302], ne: [43.9203, -71.4901],
    lists: ['Water Sources', 'Viewpoints'], filters: { Difficulty: ['Easy'], Length: ['Short'] },
    main: [[43.9051, -71.5201, 420], [43.9105, -71.5105, 435], [43.9152, -71.5002, 450], [43.9051, -71.4951, 425]],
    spur: [[43.9105, -71.5105, 435], [43.9181, -71.5152, 510]],
    wps: [['Boat Launch', ['parking'], 43.9051, -71.5201, 420, 0], ['Lake View', ['view'], 43.9181, -71.5152, 510, 1202.4]] },
  { androidTrailId: 'NE03NotchBundle', trailID: 'NE03;bundle', displayName: 'Ridge and Lake Bundle', price: 3.99, order: 3,
    pin: [44.1, -71.4], empty: true, bundled: ['NE01', 'NE02'] },
  { androidTrailId: 'NE04Preview', trailID: 'NE04', displayName: 'Preview Trail', price: 1.99, order: 4, adminOnly: true,
    pin: [44.4105, -71.2105], sw: [44.4001, -71.2302], ne: [44.4203, -71.1901], lists: ['Campsites'],
    filters: { Difficulty: ['Strenuous'], Length: ['Multi-day'] },
    main: [[44.4051, -71.2201, 700], [44.4105, -71.2105, 820], [44.4152, -71.2002, 960]],
    spur: [[44.4105, -71.2105, 820], [44.4181, -71.2152, 1000]],
    wps: [['Preview Camp', ['camp'], 44.4152, -71.2002, 960, 1702.9]] },
];

async function file(name, json) {
  const f = await call('POST', `/files/${name}`, JSON.stringify(json), 'text/plain');
  return { __type: 'File', name: f.name, url: f.url };
}

async function main() {
  const seeded = await call('GET', `/classes/TrailObject?limit=1&where=${encodeURIComponent(JSON.stringify({ appGroup: group }))}`)
    .catch(() => ({ results: [] }));
  if (seeded.results.length) return;

  // Classes the app writes from the client: made here, as clients may not create classes.
  const open = { find: { '*': true }, get: { '*': true }, count: { '*': true }, create: { '*': true },
    update: { '*': true }, delete: { '*': true }, addField: { '*': true } };
  await call('POST', '/schemas/Route', { className: 'Route', classLevelPermissions: open });
  await call('POST', '/schemas/PurchaseInfo', { className: 'PurchaseInfo', classLevelPermissions: {
    find: {}, get: {}, count: {}, create: {}, update: {}, delete: {}, addField: {} } });

  const hiker = await call('POST', '/users', { username: 'hiker', password: 'hiker-pass', email: 'hiker@example.com' });
  const admin = await call('POST', '/users', { username: 'trailadmin', password: 'admin-pass', email: 'admin@example.com' });
  const previewer = await call('POST', '/users', { username: 'previewer', password: 'preview-pass' });
  // Each role lists its member in its users relation; only members may read a role.
  for (const [name, member] of [[`Admin-${group}`, admin], ['Owner-NE01', hiker], ['FreeAccessTrail-NE04', previewer]]) {
    await call('POST', '/roles', { name, ACL: { [`role:${name}`]: { read: true } },
      users: { __op: 'AddRelation', objects: [user(member.objectId)] } });
  }

  const updated = date('2024-05-01T12:00:00.000Z');
  for (const t of trails) {
    const row = { androidTrailId: t.androidTrailId, appGroup: group, trailID: t.trailID, displayName: t.displayName,
      trailDescription: `${t.displayName}: sample data for the local backend.`, pinLocation: geo(...t.pin),
      adminOnly: !!t.adminOnly, isEmpty: !!t.empty, defaultMetric: false,
      // The owner (write access in the ACL) is the sample user "hiker".
      ACL: { ...publicRead, [hiker.objectId]: { read: true, write: true } } };
    if (t.bundled) row.bundledTrails = t.bundled;
    if (!t.empty) {
      Object.assign(row, { swLatitude: t.sw[0], swLongitude: t.sw[1], neLatitude: t.ne[0], neLongitude: t.ne[1],
        waypointLists: t.lists, filters: JSON.stringify(t.filters), photo_size: stored(`${t.trailID}/AndroidPhotos`, 2097152),
        waypointsUpdate: updated, tracksUpdate: updated,
        waypoints: await file('waypoints.json', waypoints(t.wps)),
        tracksGHON: await file('tracks.ghon', tracks(t.trailID, t.main, t.spur)) });
    }
    await call('POST', '/classes/TrailObject', row);
    await call('POST', '/classes/MapAndPhotoSize', { androidTrailId: t.androidTrailId, appGroup: group,
      groupOrder: t.order, defaultPrice: t.price, ACL: publicRead,
      feetMapSize: stored(`hsa_library_maps/feet/${t.androidTrailId}`, 10485760),
      metersMapSize: stored(`hsa_library_maps/meters/${t.androidTrailId}`, 10485760),
      satelliteMapSize: stored(`hsa_library_maps/satellite/${t.androidTrailId}`, 31457280),
      openstreetmapMapSize: stored(`hsa_library_maps/openstreetmap/${t.androidTrailId}`, 8388608) });
  }

  await call('POST', '/classes/FilterHeader', { app_group: group, header: 'Difficulty', order: 1,
    selections: ['Easy', 'Moderate', 'Strenuous'], ACL: publicRead });
  await call('POST', '/classes/FilterHeader', { app_group: group, header: 'Length', order: 2,
    selections: ['Short', 'Day hike', 'Multi-day'], subheader: 'Shape',
    subselections: [['Short', 'Loop', 'Out and back'], ['Day hike', 'Loop'], ['Multi-day', 'Point to point']],
    ACL: publicRead });

  await call('POST', '/classes/WaypointComment', { commentText: 'Spring was flowing well.', waypointID: 'WP002',
    location: geo(44.2652, -71.3102), dateWritten: date('2024-06-01T09:30:00.000Z'), writer: hiker.objectId,
    writerID: hiker.objectId, writerName: 'hiker', deleted: false, flagged: false, isPrivate: false,
    ACL: { ...publicRead, 'role:admin': { read: true, write: true }, [hiker.objectId]: { read: true, write: true } } });

  // An eight-character code for the Lake Loop; the app marks it used when redeemed.
  await call('POST', '/classes/AndroidCodes', { redemption_code: 'LAKE2024', allowed_purchase: 'NE02LakeLoop',
    used: false, num_times_used: 0, ACL: { '*': { read: true, write: true } } });
  console.log(`seeded ${trails.length} trails`);
}

main().catch((e) => { console.error(e.message); process.exit(1); });
