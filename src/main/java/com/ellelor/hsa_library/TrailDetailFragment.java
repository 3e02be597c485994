/*
 * Shows the detail page for one waypoint, picked by its position in a list of waypoints. onCreate
 * reads that position from the arguments that newInstance stores. onStart opens two realms, loads
 * the list and the selected waypoint's fields, then fills the title, photo pager, icon rows,
 * description, links, comment panel, buttons and "next" rows, all inside rootView. onStop closes
 * the realms and onDestroy recycles the decoded photos. The show methods read fields that
 * loadTrail sets and views that onCreateView finds, so they depend on that order.
 */
package com.ellelor.hsa_library;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellelor.hsa_library.model.Waypoint;
import com.ellelor.hsa_library.model.WaypointComment;
import com.ellelor.hsa_library.utils.DataStore;
import com.ellelor.hsa_library.utils.RealmInstances;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TrailDetailFragment extends Fragment {

	/**
	 * Opened in onStart and closed and nulled in onStop; the show methods and loadTrailList use
	 * them only in between.
	 */
	private io.realm.Realm realm;
	private io.realm.Realm secondaryRealm;

	private String altId;

	private double currentMile;

	private String trailTitle;

	private GeoHelper dateFormatter = new GeoHelper();

	private AppDefaults photoRegistry = new AppDefaults();

	/**
	 * Comes from Globals when it holds a list, otherwise from the two waypoint queries in
	 * loadTrailList; position indexes into it.
	 */
	private List<Waypoint> trails;

	/**
	 * Index of the shown waypoint in trails, read from the "position" argument and 0 when there
	 * are no arguments.
	 */
	private int position;

	/**
	 * Static, so every instance of this fragment shares the waypoint most recently loaded.
	 */
	private static Waypoint selectedTrail;

	double longitude;

	double latitude;

	private double altitude;

	/**
	 * Icon names of the shown waypoint; showIcons turns each into a drawable named "mkr_" plus the
	 * name.
	 */
	private String[] markerNames;

	private LinearLayout photoScroller;

	/**
	 * Holds one ImageView per photo, tagged "image0", "image1" and so on, which releasePhotos
	 * finds by those tags.
	 */
	private LinearLayout photoContainer;

	PagedScrollView photoPager;

	EditText commentInput;

	private int nextPreviousIndex;

	Button previousButton;

	Button nextButton;

	Button addCommentButton;

	Button confirmButton;

	Button cancelButton;

	private TextView commentView;

	TrailPurchaseHelper trailFormatter;

	DataStore dataStore = new DataStore();

	int pendingCount = 0;

	String pendingUserName;

	String pendingCommentText;

	/** objectId and username of the signed-in user writing a comment; null without a user. */
	String writerId;

	String writerName;

	private Button mapButton;

	private Button profileButton;

	/**
	 * Shown one per paragraph by showLinks.
	 */
	private List<String> links;

	private String description;

	private String summary;

	String waypointId;

	private List<Bitmap> photoBitmaps;

	/**
	 * Number of matching .jpg entries in the photo archive, counted before decoding; more than one
	 * enables the page buttons.
	 */
	int photoCount;

	private String selectionId;

	private int trailId;

	private View rootView;

	private UnitPreferences units;

	private static String selectionKey = "USER_SELECTION";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both helpers need the activity, which is available by onCreate.
		units = new UnitPreferences(getActivity());
		trailFormatter = new TrailPurchaseHelper(getActivity());
		trailFormatter = new TrailPurchaseHelper(getActivity());

		// Without arguments the first waypoint of the list is shown.
		position = getArguments() != null ? getArguments().getInt(
				"position")
				: 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		int layout = AppResources.LayoutRes.detail_fragment_layout;
		rootView = inflater.inflate(layout, container, false);
		commentView = (TextView) rootView.findViewById(AppResources.IdRes.register_text);
		commentInput = (EditText) rootView.findViewById(AppResources.IdRes.register_edit);
		addCommentButton = (Button) rootView.findViewById(AppResources.IdRes.register_button_add);
		confirmButton = (Button) rootView.findViewById(AppResources.IdRes.register_button_confirm);
		cancelButton = (Button) rootView.findViewById(AppResources.IdRes.register_button_cancel);
		// The instance survives configuration changes, so onStart can run again on the same
		// object; the show methods therefore clear the containers they fill.
		setRetainInstance(true);
		if (savedInstanceState != null) {
			savedInstanceState.getInt(selectionKey);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		releasePhotos();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		RealmInstances instance = new RealmInstances();
		realm = instance.openWaypointsRealm(this.getActivity());
		secondaryRealm = instance.openTrailLineRealm(this.getActivity());
		loadTrail();
		// With an empty list nothing on the page is filled in.
		if (trails.size() > 0) {

			showTitle();
			setupPhotoNavigation();
			showIcons();
			showDescription();
			showDetailText();
			showLinks();
			setupActions();
			setupMapButton();

			// A negative trailId gets no profile button; setupMapButton hides it and turns the map
			// button into a "done" button instead.
			if (trailId >= 0) {
				setupProfileButton();

			}
			String[] next_previous = getActivity().getResources().getStringArray(AppResources.ArrayRes.next_previous);
			if (trailId != -1 && next_previous != null) {
				showNextPrevious();
			}
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Nulled after closing so that nothing keeps using a closed realm until the next onStart
		// reopens it.
		if (realm != null) {
			realm.close();
			realm = null;
		}
		if (secondaryRealm != null) {
			secondaryRealm.close();
			secondaryRealm = null;
		}

	}

	/**
	 * Joins the links with a blank line between them, so ["a", "b", "c"] becomes "a\n\nb\n\nc".
	 * Every URLSpan already in the displayed text then gets a LinkSpan over the same range.
	 */
	private void showLinks() {
		if (this.links != null && this.links.size() > 0) {
			TextView Header = (TextView) rootView
					.findViewById(AppResources.IdRes.links_title);
			Header.setVisibility(View.VISIBLE);
			TextView view = (TextView) rootView.findViewById(AppResources.IdRes.links);
			view.setVisibility(View.VISIBLE);
			String format = "";
			format = format + links.get(0);

			if (links.size() > 1) {
				for (int i = 1; i < links.size(); i++) {
					format = format + "\n\n" + links.get(i);
				}
			}

			view.setMovementMethod(LinkMovementMethod.getInstance());
			view.setText(format);
			// The text is read back from the view so that any URLSpans the view added are included
			// in the spans found below.
			CharSequence text = view.getText();
			SpannableStringBuilder ssBuilder = new SpannableStringBuilder(text);
			URLSpan[] urls = ssBuilder.getSpans(0, text.length(),
					URLSpan.class);
			for (URLSpan span : urls) {
				makeLinkClickable(ssBuilder, span);
			}
			view.setText(ssBuilder);
		}

	}

	/**
	 * Opens its URL with an ACTION_VIEW intent started from this fragment when the span is tapped.
	 */
	private class LinkSpan extends ClickableSpan {
		private String url;

		public LinkSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
					.parse(url));
			startActivity(intent);
		}

	}

	/**
	 * Lays a LinkSpan over the exact range of an existing URLSpan and leaves the URLSpan in place.
	 */
	protected void makeLinkClickable(SpannableStringBuilder strBuilder,
									 final URLSpan span) {
		int start = strBuilder.getSpanStart(span);
		int end = strBuilder.getSpanEnd(span);
		// Exclusive at the start and inclusive at the end, so text inserted right after the link
		// joins the span and text before it does not.
		int flags = Spanned.SPAN_EXCLUSIVE_INCLUSIVE;

		LinkSpan clickable = new LinkSpan(span.getURL());

		strBuilder.setSpan(clickable, start, end, flags);
	}

	private void setupMapButton() {
		if (trailId >= 0) {
			mapButton = (Button) rootView
					.findViewById(AppResources.IdRes.buttonMap);
			// The trail id rides on the button as its tag in both branches.
			mapButton.setTag(trailId);
			mapButton.setOnClickListener(new MapButtonClickListener(this));
		} else {
			profileButton = (Button) rootView
					.findViewById(AppResources.IdRes.buttonProfile);
			mapButton = (Button) rootView
					.findViewById(AppResources.IdRes.buttonMap);
			// The placeholder takes the space of the hidden profile button.
			View placeholder = (View) rootView.findViewById(AppResources.IdRes.view_placeholder);
			profileButton.setVisibility(View.GONE);
			placeholder.setVisibility(View.VISIBLE);
			mapButton.setTag(trailId);
			mapButton.setOnClickListener(new DoneClickListener(this));
		}
	}

	/**
	 * Builds the distance line, a newline, then location and elevation on separate lines, or just
	 * the elevation when there is no location. When the location equals the
	 * off_mile_x_of_the_trailname string, the distance line is dropped and elevation follows the
	 * location directly with no newline.
	 */
	private void showDescription() {
		String waypoint = trailFormatter.getWaypointDistanceText(secondaryRealm,realm,
				waypointId) + "\n";
		TextView description_widget = (TextView) rootView
				.findViewById(AppResources.IdRes.detail_description);
		String location = trailFormatter.getLocationMessage(waypointId);
		String elevation = trailFormatter.getElevationText(waypointId);
		if (location != null) {
			waypoint += location + "\n" + elevation;
		} else {
			waypoint += elevation;
		}
		if (location != null
				&& location.equals(getString(AppResources.StringRes.off_mile_x_of_the_trailname))) {
			waypoint = location + elevation;
		}

		description_widget.setText(waypoint);

	}

	/**
	 * Each entry of the next_previous array is a comma-separated icon list and yields one title
	 * row plus one text row when nextTrailSummary finds a match.
	 */
	private void showNextPrevious() {
		LinearLayout container = (LinearLayout) rootView
				.findViewById(AppResources.IdRes.next_previous_container);
		// The rows of an earlier start of this retained fragment are replaced, not added to.
		container.removeAllViews();

		String[] next_previous = getActivity().getResources().getStringArray(AppResources.ArrayRes.next_previous);
		for (int i = 0; i < next_previous.length; i++) {
			nextPreviousIndex = i;
			TextView titleNext = new TextView(getActivity());

			titleNext.setTypeface(null, Typeface.BOLD);
			titleNext.setTextSize(16);

			String next = next_previous[i];
			String[] icons = next.split(",");

			for (int j = 0; j < icons.length; j++) {
				try {
					String symbol = icons[j];
					// Looks up the "<icon>_title" string resource by reflection; a missing field
					// is printed and the title keeps whatever an earlier icon gave it.
					Field field = AppResources.StringRes.class
							.getField(symbol + "_title");
					int resource = field.getInt(null);
					String name = getActivity().getString(resource);

					// Water and shelter stop the scan of the entry's icons, so they win over icons
					// after them. For "spring,water" the title ends as the water title; otherwise
					// the last icon with a title is used.
					if (symbol.equals("water")) {
						field = AppResources.StringRes.class
								.getField("water_title");
						resource = field.getInt(null);
						name = getActivity().getString(resource);

						String text = getResources().getString(AppResources.StringRes.next);
						titleNext.setText(text + " " + name + ":");
						break;
					}
					if (symbol.equals("shelter")) {
						field = AppResources.StringRes.class
								.getField("shelter_title");
						resource = field.getInt(null);
						name = getActivity().getString(resource);

						String text = getResources().getString(AppResources.StringRes.next);
						titleNext.setText(text + " " + name + ":");
						break;
					}
					String text = getResources().getString(AppResources.StringRes.next);
					titleNext.setText(text + " " + name + ":");

				} catch (IllegalAccessException e) {

					e.printStackTrace();
				} catch (NoSuchFieldException e) {

					e.printStackTrace();
				}
			}
			LinearLayout scrollLayout = new LinearLayout(getActivity());
			scrollLayout.setOrientation(LinearLayout.HORIZONTAL);
			scrollLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView textNext = new TextView(getActivity());
			textNext.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			textNext.setTextSize(16);
			// The direction flag is passed along with the icon list, and the scan in
			// nextTrailSummary follows list order.
			boolean up = this.units.isDirectionDefault();

			String text = nextTrailSummary(icons, up);
			if (text == null) {
				// Hidden only while no earlier entry has added a row.
				if (container.getChildCount() == 0) container.setVisibility(View.GONE);
			} else {
				container.setVisibility(View.VISIBLE);
				textNext.setText(text);
				scrollLayout.addView(textNext);
				container.addView(titleNext);
				container.addView(scrollLayout);
			}

		}
	}

	/**
	 * The photo archive is read first, because the page buttons depend on how many photos it held.
	 */
	private void setupPhotoNavigation() {
		ZipFile zipFile = openPhotoZip(waypointId);
		if (zipFile != null) {
			readPhotosFromZip(zipFile, waypointId);
		}

		// Only the next button is made visible here; the previous button just gets its listener.
		if (photoCount > 1) {
			previousButton = (Button) rootView.findViewById(AppResources.IdRes.previous_button);
			previousButton.setOnClickListener(new PreviousPageClickListener(this));
			nextButton = (Button) rootView.findViewById(AppResources.IdRes.next_button);
			nextButton.setVisibility(View.VISIBLE);
			nextButton.setOnClickListener(new NextPageClickListener(this));
		}

	}

	private void setupProfileButton() {
		profileButton = (Button) rootView.findViewById(AppResources.IdRes.buttonProfile);
		profileButton.setTag(trailId);
		profileButton.setOnClickListener(new ProfileButtonClickListener(this));
	}

	private void showTitle() {
		TextView label = (TextView) rootView.findViewById(AppResources.IdRes.detail_title);
		label.setText(this.trailTitle);
		TextView alt = (TextView) rootView.findViewById(AppResources.IdRes.alt_id_detail);
		// The alternate id row is shown only for a non-null, non-empty id.
		if (altId != null && !altId.equals("")) {
			alt.setVisibility(View.VISIBLE);
			alt.setText(altId);
		} else {
			alt.setVisibility(View.GONE);
		}

	}

	private void setupActions() {

		if (rootView != null) {
			// Comments are loaded before the buttons are wired, so the panel has its text when the
			// user first sees it.
			loadComments();
			cancelButton.setOnClickListener(new HideCommentPanelListener(this));
			addCommentButton
					.setOnClickListener(new CommentClickListener(this));
			confirmButton
					.setOnClickListener(new CommentSubmitListener(this));
		}
	}

	/**
	 * Recycles bitmaps in the list, then clears and drops it so that readPhotosFromZip builds a
	 * fresh list.
	 */
	private void recyclePhotos() {
		if (photoBitmaps != null) {
			for (int j = 0; j < photoBitmaps.size(); j++) {
				if (photoBitmaps.get(j) != null) {
					photoBitmaps.get(j).recycle();
					photoBitmaps.remove(j);
				}

			}
			photoBitmaps.clear();
			photoBitmaps = null;
		}
	}

	/**
	 * Uses its own comments realm, opened and closed inside this call, separate from the two
	 * waypoint realms.
	 */
	final void loadComments() {
		RealmInstances instance = new RealmInstances();
		io.realm.Realm realm = instance.openCommentsRealm(getActivity());
		io.realm.RealmResults<WaypointComment> comments = realm
				.f(WaypointComment.class).d("waypointID", waypointId)
				.g();
		if (comments.size() > 0) {
			// Sorting by dateWritten DESCENDING puts the newest comment first.
			comments = comments.a("dateWritten", io.realm.Sort.DESCENDING);

			commentView.setText("");
			for (int i = 0; i < comments.size(); i++) {
				WaypointComment comment = comments.get(i);
				Date written = comment.getUpdatedAt();
				String date = dateFormatter.formatDate(written);
				try {
					String user = comment.getWriter();
					String text = comment.getCommentText();
					String commentText = String
							.format(getResources().getString(
									AppResources.StringRes.username_posted_on_date_colon_comment),
									user, date, text);
					// The first comment replaces the old text and later ones are appended, so
					// reloading does not duplicate comments.
					if (i == 0) {
						commentView.setText(commentText);
					} else {
						commentView.append(commentText);
					}
				} catch (IllegalStateException e) {
				}

			}
			if (commentView.getText().equals("")) {
				commentView.setText(AppResources.StringRes.no_comments);
			}
		} else {
			// With no comments for this waypoint the panel shows the no_comments string.
			int no_comments = AppResources.StringRes.no_comments;
			commentView.setText(no_comments);
		}
		realm.close();

	}

	private void loadTrail() {
		loadTrailList();
		// When position is past the end of the list, none of the fields below are set.
		if (position < trails.size()) {
			selectedTrail = trails.get(position);

			selectionId = AppDefaults.Constants.mapKey;
			trailId = selectedTrail.getIdValue();
			waypointId = selectedTrail.getWaypointIdValue();
			trailTitle = trailFormatter.getLocalizedName(selectedTrail);
			altId = selectedTrail.getAlternateIdValue();
			currentMile = selectedTrail.getTrailDistanceValue();
			latitude = selectedTrail.getLatitudeValue();
			longitude = selectedTrail.getLongitudeValue();
			altitude = selectedTrail.getElevationValue();
			markerNames = selectedTrail.getIconsRawParts();
			description = trailFormatter.getLocalizedLabel(selectedTrail);
			summary = selectedTrail.getExtraSpaceValue();
			links = selectedTrail.getLinkList();

		}

	}

	/**
	 * Recycles the bitmaps still shown in the ImageViews tagged "image" plus the index, then the
	 * list itself; it needs the tags that readPhotosFromZip gives those views.
	 */
	private void releasePhotos() {
		if (photoBitmaps != null && photoContainer != null) {

			for (int i = 0; i < photoBitmaps.size(); i++) {
				String tag = "image" + i;
				ImageView v = ((ImageView) photoContainer.findViewWithTag(tag));
				Drawable d = v.getDrawable();
				if (d instanceof BitmapDrawable) {
					Bitmap b = ((BitmapDrawable) d).getBitmap();
					if (b != null) {
						b.recycle();
					}

				}
			}
		}
		recyclePhotos();

	}

	private void loadTrailList() {

		trails = Globals.getInstance().getPoints();

		// A list already held by Globals is used as is and no query runs.
		if (trails != null) {
			return;
		} else {

			boolean up = new UnitPreferences(getActivity())
					.isDirectionDefault();
			String routeName = trailFormatter.getCurrentRouteTag();
			io.realm.RealmResults<Waypoint> rankedResults;
			// The three branches run the same query and differ only in the order applied
			// afterwards: trail_name then trail_distance both ASCENDING, trail_distance ASCENDING,
			// or trail_distance DESCENDING.
			if (!trailFormatter.isPrimaryAvailable()
					&& trailFormatter.isRouteSelected()) {

				rankedResults = realm.f(Waypoint.class)
						.d("selection_id", AppDefaults.Constants.mapKey)
						.d("route_name", routeName).d()
						.a("_id", 1).n()
						.a("_id", 0)
						.f().g();
				rankedResults = rankedResults.a("trail_name",
						io.realm.Sort.ASCENDING,
						"trail_distance",
						io.realm.Sort.ASCENDING);
			} else if (up || !routeName.equals(AppDefaults.Constants.mapKey)) {
				rankedResults = realm.f(
						Waypoint.class)
						.d("selection_id", AppDefaults.Constants.mapKey)
						.d("route_name", routeName).d()
						.a("_id", 1).n()
						.a("_id", 0)
						.f().g();

				rankedResults = rankedResults.a("trail_distance",
						io.realm.Sort.ASCENDING);
			} else {
				rankedResults = realm.f(
						Waypoint.class)
						.d("selection_id", AppDefaults.Constants.mapKey)
						.d("route_name", routeName).d()
						.a("_id", 1).n()
						.a("_id", 0)
						.f().g();
				rankedResults = rankedResults.a("trail_distance",
						io.realm.Sort.DESCENDING);

			}

			// This query passes "_id" with -1; its results are ordered by trail_name then
			// trail_distance and appended after the first list, so they come last.
			io.realm.RealmResults<Waypoint> unrankedResults = realm
					.f(Waypoint.class)
					.d("selection_id", AppDefaults.Constants.mapKey)
					.d("route_name", routeName)
					.a("_id", -1)
					.g();

			unrankedResults = unrankedResults.a("trail_name",
					io.realm.Sort.ASCENDING,
					"trail_distance",
					io.realm.Sort.ASCENDING);
			trails = realm.a(rankedResults);
			List<Waypoint> unranked = realm.a(unrankedResults);
			trails.addAll(unranked);

		}
	}

	/**
	 * Stores the position under "position", the key onCreate reads, and turns off hints in
	 * Globals.
	 */
	static TrailDetailFragment newInstance(int position) {
		TrailDetailFragment instance = new TrailDetailFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		instance.setArguments(args);
		Globals.getInstance().setShowHints(false);
		return instance;
	}

	private void showIcons() {
		LinearLayout container = (LinearLayout) rootView.findViewById(AppResources.IdRes.icon_set);
		LinearLayout container2 = (LinearLayout) rootView.findViewById(AppResources.IdRes.icon_set_2);
		LinearLayout container3 = (LinearLayout) rootView.findViewById(AppResources.IdRes.icon_set_3);
		container.removeAllViews();
		container2.removeAllViews();
		container3.removeAllViews();
		float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				55, getResources().getDisplayMetrics());
		float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				55, getResources().getDisplayMetrics());
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				2, getResources().getDisplayMetrics());
		// Icons per row is the screen width over the 55dp icon width. At 1080 px and density 3,
		// 55dp is 165 px and 1080 / 165 = 6.5, so 6 icons per row: indexes 0 to 5 go on row one, 6
		// to 11 on row two, and the rest on row three.
		int perLine = (int) (getResources().getDisplayMetrics().widthPixels / width);

		for (int i = 0; i < markerNames.length; i++) {
			// The second and third rows are made visible only once an icon index reaches them.
			if (i >= perLine) {
				container2.setVisibility(View.VISIBLE);
			}
			if (i >= (perLine * 2)) {
				container3.setVisibility(View.VISIBLE);
			}
			int id = 0;
			try {
				String markerName = markerNames[i];
				Field field = AppResources.DrawableRes.class.getField("mkr_"
						+ markerName);
				id = field.getInt(null);
			} catch (IllegalArgumentException e) {

				// An unknown icon name falls back to the mkr_town drawable; if that lookup also
				// fails, id stays 0.
				try {
					Field field = AppResources.DrawableRes.class.getField("mkr_town");
					id = field.getInt(null);
				} catch (IllegalAccessException e1) {

					e1.printStackTrace();
				} catch (NoSuchFieldException e1) {

					e1.printStackTrace();
				}
				e.printStackTrace();
			} catch (IllegalAccessException e) {

				try {
					Field field = AppResources.DrawableRes.class.getField("mkr_town");
					id = field.getInt(null);
				} catch (IllegalAccessException e1) {

					e1.printStackTrace();
				} catch (NoSuchFieldException e1) {

					e1.printStackTrace();
				}
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				try {
					Field field = AppResources.DrawableRes.class.getField("mkr_town");
					id = field.getInt(null);
				} catch (IllegalAccessException e1) {

					e1.printStackTrace();
				} catch (NoSuchFieldException e1) {

					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			ImageView icon = new ImageView(getActivity());
			icon.setLayoutParams(new android.view.ViewGroup.LayoutParams(
					(int) width, (int) height));
			icon.setPadding(padding, padding, padding, padding);
			icon.setClickable(false);
			icon.setImageResource(id);
			icon.setTag("icon" + i);
			if (i < perLine) {
				container.addView(icon);
			} else if (i < (perLine * 2)) {
				container2.addView(icon);
			} else {
				container3.addView(icon);
			}
		}
	}

	/**
	 * Keeps only entries under "<waypoint>/", with the prefix compared case-insensitively, that
	 * end in .jpg or .JPG. It decodes them into photoBitmaps and closes the archive when done, so
	 * the caller must not use it afterwards.
	 */
	@SuppressWarnings("unchecked")
	private void readPhotosFromZip(ZipFile zipFile, String waypoint) {

		ZipEntry entry = null;
		Bitmap img = null;
		InputStream ins = null;

		photoBitmaps = new LinkedList<Bitmap>();
		photoCount = 0;
		try {
			for (Enumeration entries = zipFile.entries(); entries
					.hasMoreElements();) {

				entry = ((ZipEntry) entries.nextElement());
				String name = entry.getName();
				String prefix = waypoint.toLowerCase() + "/";
				if (name.toLowerCase().startsWith(prefix)
						&& (name.endsWith(".jpg") || name
						.endsWith(".JPG"))) {

					// Counted before decoding, so photoCount includes entries whose decode fails.
					photoCount += 1;

					// First pass reads only the image bounds to choose a sample size
					int sampleSize = 1;
					try {
						ins = zipFile.getInputStream(entry);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(ins, null, options);
						Display display = getActivity().getWindowManager()
								.getDefaultDisplay();
						int width = display.getWidth(); // deprecated
						// Both operands are ints, so the ratio is whole. A 3000 px image on a 1080
						// px screen gives 2, so sample size 2. A 1500 px image gives 1, which is
						// raised to 2. An 800 px image gives 0, which BitmapFactory treats like 1.
						double ratio = (options.outWidth) / width;
						if (ratio >= 1 && ratio < 2) {
							sampleSize = 2;
						} else {
							// If the bounds pass throws, sampleSize stays 1 and the image is
							// decoded at full size.
							sampleSize = (int) ratio;
						}
					} catch (IOException e) {

						e.printStackTrace();
					} finally {
						try {
							if (ins != null) {
								ins.close();
								ins = null;
							}
						} catch (IOException e) {
						}
					}
					try {
						// The second pass needs a fresh stream because the bounds pass has used up
						// the first.
						ins = zipFile.getInputStream(entry);
						final BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = sampleSize;
						img = BitmapFactory.decodeStream(ins, null, options);
						photoBitmaps.add(img);
						ins.close();

					} catch (IOException e) {

						e.printStackTrace();
					} finally {
						try {
							if (ins != null) {
								ins.close();
							}
						} catch (IOException e) {

						}
					}

					img = null;
				}
			}
		} finally {
			try {
				zipFile.close();
			} catch (IOException e1) {

				e1.printStackTrace();
			}
		}

		photoScroller = (LinearLayout) rootView.findViewById(AppResources.IdRes.photo_scroller);

		if (photoBitmaps.size() > 0) {
			int height;
			int width;
			// Page height is the display height minus 150 in landscape, and three quarters of the
			// display width minus 3 otherwise; a 1080 px wide portrait screen gives 807. The page
			// width is always the full display width.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				height = getActivity().getWindowManager().getDefaultDisplay()
						.getHeight() - 150;
				width = (int) (height * 320 / 420);
			} else {
				height = getActivity().getWindowManager()
						.getDefaultDisplay().getWidth() * 3 / 4 - 3;

			}
			width = getActivity().getWindowManager().getDefaultDisplay()
					.getWidth();
			photoPager = new PagedScrollView(getActivity(), photoCount,
					width);
			photoPager.setTag("pager");

			photoScroller.setVisibility(View.VISIBLE);
			// The pager of an earlier start of this retained fragment is replaced, not added to.
			photoScroller.removeAllViews();
			photoScroller.addView(photoPager);
			photoContainer = new LinearLayout(getActivity());
			photoContainer.setTag("container");

			ImageView j = null;
			photoContainer.setLayoutParams(new ViewGroup.LayoutParams(width,
					height));

			// Each photo gets a page of the same width and height, tagged so that releasePhotos
			// can find it.
			for (int i = 0; i < photoBitmaps.size(); i++) {
				j = new ImageView(getActivity());

				j.setLayoutParams(new ViewGroup.LayoutParams(width, height));

				j.setPadding(0, 5, 0, 5);
				j.setClickable(false);

				j.setImageBitmap(photoBitmaps.get(i));

				j.setTag("image" + i);
				photoContainer.addView(j);
				j = null;
			}
			photoPager.addView(photoContainer);

		} else {
			// With no decoded photos the strip is hidden and there is no pager.
			photoScroller.setVisibility(View.GONE);
			photoPager = null;
		}
	}

	/**
	 * Puts the description under the description heading, making its URLs clickable the same way
	 * showLinks does.
	 */
	private void showDetailText() {
		TextView title = (TextView) rootView
				.findViewById(AppResources.IdRes.detail_title2);
		String selectionLabel = units.getCurrentSelectionLabel();
		int resource = AppResources.StringRes.description;
		title.setText(resource);
		TextView t = (TextView) rootView.findViewById(AppResources.IdRes.detail_description2);
		t.setMovementMethod(LinkMovementMethod.getInstance());
		t.setText(description);

		CharSequence text = t.getText();
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder(text);
		URLSpan[] urls = ssBuilder.getSpans(0, text.length(),
				URLSpan.class);
		for (URLSpan span : urls) {
			makeLinkClickable(ssBuilder, span);
		}
		t.setText(ssBuilder);
	}

	/**
	 * The scan starts at the entry after position and skips _id -1 entries. It stops at the first
	 * waypoint carrying any icon in next and returns null if none is found, which adds no row.
	 */
	private String nextTrailSummary(String[] next, boolean up) {
		int length = trails.size();
		Waypoint nextWaypoint = null;
		double dist = 0;
		String title = null;

		// A position of -1 yields an empty string, which still adds a row with no text.
		if (position == -1) {
			return "";
		}
		int i = position + 1;
		boolean found = false;
		while (!found && i < length) {

			// The check on each waypoint's id value skips the _id -1 entries that loadTrailList
			// appends at the end.
			if ((trails.get(i)).getIdValue() != -1) {
				Waypoint w = trails.get(i);
				String icons[] = w.getIconsRawParts();
				for (int j = 0; j < next.length; j++) {

					for (int k = 0; k < icons.length; k++) {

						if (icons[k].equals(next[j])) {
							nextWaypoint = w;
							found = true;
							dist = w.getTrailDistanceValue();
							title = trailFormatter.getLocalizedName(nextWaypoint);

						}
					}

					if (found) {
						break;
					}
				}
			}

			if (found) {
				break;
			}
			i++;
		}
		String text = null;
		if (found) {
			boolean route = trailFormatter.isRouteSelected();
			// The absolute difference makes the distance positive whichever way the list runs: at
			// mile 12.5 with a match at mile 15.0, 2.5 is converted to display units.
			double miles = units.convertToDisplayDistance(Math
					.abs(currentMile - dist));
			String milesText = units.getDistanceUnitWordPlural();
			String suffix = units.getDistanceSingularLabel();
			String format = getResources().getString(AppResources.StringRes.x_miles_to_thisplace_at_mile_y);
			double displayMile = units.getDistanceInUnits(dist, route);
			// The format receives the distance, the plural unit word, the place name, the singular
			// unit label and the match's mile in display units, in that order.
			text = String.format(format, miles, milesText, title, suffix,
					displayMile);

		}
		return text;

	}

	/**
	 * Looks for photos_1.zip up to photos_N.zip, where N is the archive count, under the
	 * PATH_TO_PHOTOS preference or the app's files directory. A count of 0 returns null.
	 */
	private ZipFile openPhotoZip(String waypointId) {
		String selectionName = AppDefaults.Constants.mapKey;
		int photoZipCount = photoRegistry.getPhotoArchiveCount(selectionName);
		ZipFile zipFile = null;
		SharedPreferences settings = null;
		String prefs = getActivity().getString(AppResources.StringRes.prefs);
		settings = getActivity().getSharedPreferences(prefs,
				Context.MODE_PRIVATE);
		String defaultPath = getActivity().getFilesDir()
				.toString()
				+ "/";
		String appHomePath = settings.getString("PATH_TO_PHOTOS", defaultPath);
		// A stored path without a trailing slash would run into the folder name, so one is added.
		if (!appHomePath.endsWith("/")) {
			appHomePath += "/";
		}
		for (int zipIndex = 1; zipIndex <= photoZipCount; zipIndex++) {
			try {
				String appName = new TrailPurchaseHelper(getActivity()).getAppSuffix() + "_photos";
				// An earlier archive without photos of this waypoint is closed before the next opens.
				if (zipFile != null) zipFile.close();
				zipFile = null;

				// A file that fails to open leaves zipFile null and the loop goes on to the next
				// index.
				zipFile = new ZipFile(appHomePath + appName + "/"
						+ AppDefaults.Constants.mapKey + "/photos_" + zipIndex + ".zip");
			} catch (IOException e) {

				e.printStackTrace();
			}
			// With several archives, return the first one holding photos of this waypoint
			if (zipFile != null && photoZipCount > 1) {
				@SuppressWarnings("unchecked")
				Enumeration<ZipEntry> e = (Enumeration<ZipEntry>) zipFile
						.entries();
				while (e.hasMoreElements()) {
					ZipEntry entry = e.nextElement();
					String name = entry.getName();
					if (name.toLowerCase().startsWith(
							waypointId.toLowerCase() + "/")) {
						return zipFile;
					}
				}
			}
		}
		// If no archive holds this waypoint, this returns the last archive, in which the caller
		// finds no matching entries and hides the photo strip, or null when that one fails to open.
		return zipFile;
	}

}
