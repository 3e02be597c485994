package com.ellelor.hsa_library;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellelor.hsa_library.AppDefaults.Constants;
import com.ellelor.hsa_library.model.Waypoint;
import com.ellelor.hsa_library.utils.RealmInstances;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;

import java.util.List;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Pager over the waypoints of the current selection, opened at the waypoint given in the
 * "waypoint_id" extra.
 */
public class Details extends AppCompatActivity{

  ViewPager pager;
  TrailPagerAdapter pagerAdapter;
  String prefsName, waypointId;
  /**
   * Static so the static TrailPagerAdapter can return it as its page count; set before the adapter
   * is attached.
   */
  private static int photoCount;
  private List<Waypoint> trails;
  private static boolean sortDescending;

  /**
   * Shows the prompt only for status 1 or 2 while "show_photodownload_<mapKey>" is true (default
   * true); statuses 0 and 3 hide it. getPhotoStatus may run a Parse query when online.
   */
  private void refreshPhotoPrompt() {
    LinearLayout photoPrompt = (LinearLayout) findViewById(R.id.photo_download_container);

    Button cancelButton = (Button) findViewById(R.id.photo_cancel_button);
    Button photoButton = (Button) findViewById(R.id.photo_download_button);

    SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    boolean showPhotoPrompt = prefs.getBoolean("show_photodownload_" + Constants.mapKey, true);
    int status = new NetworkStatus().getPhotoStatus(getApplicationContext());
    
    // 1: outdated photos, 2: missing photos
    if (showPhotoPrompt && (status == 1 || status == 2)) {
      photoPrompt.setVisibility(View.VISIBLE);
      TextView head = (TextView) findViewById(R.id.photo_download_header);
      if (status == 1) {
        head.setText(R.string.photo_update_available_download);
      } else {
        head.setText(R.string.download_photos_question);
      }
      cancelButton.setOnClickListener(new PhotoNoticeHideListener(this, photoPrompt));
      photoButton.setOnClickListener(new DetailsPhotoClickListener(this));     
     } else {
      photoPrompt.setVisibility(View.GONE);
    }
 }
  
  @Override
  public void onBackPressed() {
    // make sure the global 'points' value is null
    Globals g = Globals.getInstance();
    // Clears the list set in onCreate before leaving; the Up button does the same.
    g.setPoints(null);
    finish();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    prefsName = getString(R.string.prefs);

    setContentView(R.layout.detail_pager);

    // Must follow setContentView, since it looks up views in that layout.
    refreshPhotoPrompt();
    
    ActionBar actionBar = getSupportActionBar();

    actionBar.setIcon(R.drawable.ic_title);
    actionBar.setDisplayHomeAsUpEnabled(true);
    TrailPurchaseHelper trailPurchaseHelper = new TrailPurchaseHelper(getApplicationContext());
    RealmInstances ri = new RealmInstances();
    Realm realm = ri.openWaypointsRealm(this);
    sortDescending=new UnitPreferences(getApplicationContext()).isDirectionDefault();
    String route=trailPurchaseHelper.getCurrentRouteTag();
    String tag=Constants.mapKey;
    // Falls back to the trail identity when no map key is set; the route then defaults to the tag.
    if( tag == null) tag = trailPurchaseHelper.getTrailIdentity();
    if( route == null) route = tag;
    
    final RealmResults<Waypoint> otherSegments, betweenSegments;
    // Three orderings: trail_name then trail_distance with several unfiltered trails; otherwise
    // trail_distance, DESCENDING only when sortDescending is false and the route is the tag
    // itself, ASCENDING in all other cases.
    if(!trailPurchaseHelper.isPrimaryAvailable() && trailPurchaseHelper.isRouteSelected()) {
      otherSegments = realm.f(Waypoint.class)
          .d("selection_id",tag)
          .d("route_name",route)
          .d().a("_id",1).n().a("_id",0).f().g()
          .a("trail_name", Sort.ASCENDING, "trail_distance", Sort.ASCENDING);
    } else if(!sortDescending && route.equals(tag)) {
      otherSegments = ((OrderedRealmCollection<Waypoint>) realm.f(Waypoint.class)
          .d("selection_id",tag)
          .d("route_name",route)
          .d().a("_id",1).n().a("_id",0).f().g()
          ).a("trail_distance",Sort.DESCENDING);
    } else {
      otherSegments = ((OrderedRealmCollection<Waypoint>) realm.f(Waypoint.class)
          .d("selection_id",tag)
          .d("route_name",route)
          .d().a("_id",1).n().a("_id",0).f().g()
          ).a("trail_distance",Sort.ASCENDING);
    }
    betweenSegments = realm.f(Waypoint.class)
        .d("selection_id",tag)
        .d("route_name",route)
        .a("_id", -1).g()
        .a("trail_name", Sort.ASCENDING, "trail_distance", Sort.ASCENDING);
    
    int i=0;
    if(otherSegments.size()!=0 || betweenSegments.size()!=0) {
      // betweenSegments go after otherSegments, so page indexes run through otherSegments first.
      trails = realm.a((Iterable<Waypoint>)otherSegments);
      trails.addAll(realm.a((Iterable<Waypoint>)betweenSegments));
      
      Globals g = Globals.getInstance();
      g.setPoints(trails);

      photoCount = trails.size();

      Bundle extras = getIntent().getExtras();
      waypointId = extras.getString("waypoint_id");
      // The first waypoint with a matching id picks the start page.
      for (i = 0; i < trails.size(); i++) {
        Waypoint trail = trails.get(i);
        if (waypointId.equals(trail.getWaypointId())) {
          break;
        }
      }
      // start at the first page when the waypoint is not found
      if (i >= trails.size()) i = 0;
      pagerAdapter = new TrailPagerAdapter(getFragmentManager());
      pager = (ViewPager) findViewById(R.id.pager);
      pager.setAdapter(pagerAdapter);
      pager.setCurrentItem(i);

      realm.close();
    } else {
      // no trails to show!
      realm.close();
      // Nothing to page through, so the screen closes without setting the global points.
      finish();
    }
  }
  

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case android.R.id.home:
      // make sure the global 'points' value is null
      Globals g = Globals.getInstance();
      g.setPoints(null);
      
      // This is called when the Home (Up) button is pressed
      // in the Action Bar.
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public static class TrailPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
    public TrailPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return TrailDetailFragment.newInstance(position);
    }

    @Override
    public int getCount() {
      return photoCount;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-checked on each resume so the prompt follows any change in photo status or the hide flag.
    refreshPhotoPrompt();
  }
}
