/*
 * Downloads filter definitions from Parse and stores them as FilterHeader rows in the filter
 * Realm. It also derives FilterKey rows (which trails each filter option matches) and FilterItem
 * rows (the displayed filter tree). fetchFilters runs a blocking query for the app's group and
 * passes the rows to saveFilters. saveFilters validates each row, packs its lists into delimited
 * strings, and rebuilds the keys only when the header set differs from what is stored. It then
 * tags keys with stored trail ids taken from each trail's filter JSON, strips ids of trails no
 * longer stored, and calls updateFilterLevels to rebuild the three-level item tree.
 */
package com.ellelor.hsa_library.model;

import android.content.Context;

import com.ellelor.hsa_library.AppResources;
import com.ellelor.hsa_library.Globals;
import com.ellelor.hsa_library.utils.RealmInstances;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.FilterHeaderRealmProxyInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterHeader extends RealmObject implements FilterHeaderRealmProxyInterface {

    /**
     * Column names in the Parse FilterHeader class; saveFilters reads each row by these keys,
     * toString uses them as labels, and updateFilterLevels passes ORDER as a field name.
     */
    public static final String HEADER = "header";
    public static final String SUBHEADER = "subheader";
    public static final String ORDER = "order";
    public static final String APP_GROUP = "app_group";
    public static final String SELECTIONS = "selections";
    public static final String SUBSELECTIONS = "subselections";

    private String header;

    private String subheader;

    /**
     * Set to -1 when the Parse row has no order.
     */
    private double order;

    private String appGroup;

    /**
     * Selections joined with "::", for example "Easy::Hard".
     */
    private String selections;

    /**
     * Each selection followed by its subselections with ",", groups joined with "::", for example
     * "Easy,Short,Long::Hard,Short"; null for a header without a subheader.
     */
    private String subselections;

    public FilterHeader() {

    }

    /**
     * Goes through the public setters, which write the fields through the interface methods
     * further down.
     */
    public FilterHeader(String header, String subheader, double order, String appGroup, String selections, String subselections) {
        setHeader(header);
        setSubheader(subheader);
        setOrder(order);
        setAppGroup(appGroup);
        setSelections(selections);
        setSubselections(subselections);
    }

    // builds "sel,sub1,sub2::sel2,sub1,..." from the selections and their subselection lists
    private static String encodeSubselections(List<String> selections, List<List<String>> subselections) {

        // error checks
        if (selections == null || selections.size() == 0 ||
                subselections == null || subselections.size() == 0) return null;

        // encode
        String encodedString = null;
        // Pairs the two lists by index, so subselections needs an entry for every selection. A
        // selection whose own list is null or empty is left out: [Easy, Hard] with [[Short, Long],
        // []] gives "Easy,Short,Long". If every pair is skipped, the result stays null.
        for (int i = 0; i < selections.size(); i++) {

            String sel = selections.get(i);
            List<String> subsel = subselections.get(i);

            if (sel != null && subsel != null && subsel.size() != 0) {

                // The first kept group starts the string, so it gets no leading "::".
                if (encodedString == null) {
                    encodedString = sel;
                    for (int j = 0; j < subsel.size(); j++) {
                        encodedString += "," + subsel.get(j);
                    }
                } else {
                    encodedString += "::" + sel;
                    for (int j = 0; j < subsel.size(); j++) {
                        encodedString += "," + subsel.get(j);
                    }
                }
            }
        }

        // return encoded string
        return encodedString;
    }

    /**
     * Joins with "::", so [Easy, Hard, Mixed] becomes "Easy::Hard::Mixed"; null or empty input
     * gives null, and a single item comes back alone.
     */
    private static String joinSelections(List<String> selections) {

        String joinedString;

        if (selections == null || selections.size() == 0) return null;
        joinedString = selections.get(0);
        if (selections.size() > 0) {
            for (int i = 1; i < selections.size(); i++) {
                joinedString += "::" + selections.get(i);
            }
        }

        return joinedString;
    }

    private static List<String> copyList(List<String> list) {
        List<String> copy = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            copy.add(list.get(i));
        }
        return copy;
    }

    public void setOrder(double v) {
        e(v);
    }

    public String getAppGroup() {
        return X();
    }

    public String getHeader() {
        return rb();
    }

    public String getSelections() {
        return Ha();
    }

    /**
     * Splits the stored selections on "::", the inverse of joinSelections, and returns null when
     * nothing is stored; String.split drops trailing empty parts, so "Easy::" gives [Easy].
     */
    public List<String> getSelectionList() {

        List<String> list = new ArrayList<String>();

        if (Ha() == null) return null;

        String[] parts = Ha().split("::");
        for (int i = 0; i < parts.length; i++)
            list.add(parts[i]);

        return list;
    }

    public String getSubheader() {
        return y();
    }

    public String getSubselections() {
        return aa();
    }

    public double getOrder() {
        return r();
    }

    /**
     * Splits the subheader on "::" the same way; saveFilters stores a single Parse string here, so
     * this yields one element unless that string itself holds "::".
     */
    public List<String> getSubheaderList() {

        List<String> list = new ArrayList<String>();

        if (y() == null) return null;

        String[] parts = y().split("::");
        for (int i = 0; i < parts.length; i++)
            list.add(parts[i]);

        return list;
    }

    /**
     * Inverts encodeSubselections: "Easy,Short,Long::Hard,Short" maps Easy to [Short, Long] and
     * Hard to [Short]. The first comma-separated element of each group is the key, a group with no
     * comma maps to an empty list, and a repeated key keeps the later group.
     */
    public Map<String, List<String>> getSubselectionMap() {

        Map<String, List<String>> subselLists = new HashMap<String, List<String>>();

        String subselStr = aa();
        if (subselStr == null) return null;

        String[] parts = subselStr.split("::");
        for (int i = 0; i < parts.length; i++) {

            String[] elements = parts[i].split(",");
            List<String> subselList = new ArrayList<>();
            String header = elements[0];
            for (int j = 1; j < elements.length; j++)
                subselList.add(elements[j]);

            subselLists.put(header, subselList);
        }

        return subselLists;
    }

    public void setAppGroup(String s) {
        Da(s);
    }

    public void setSelections(String s) {
        Ea(s);
    }

    public void setHeader(String s) {
        S(s);
    }

    public void setSubheader(String s) {
        o(s);
    }

    public void setSubselections(String s) {
        na(s);
    }

    /**
     * These interface methods read and write the fields directly; the public getters and setters
     * above all go through them.
     */
    @Override
    public void Da(String s) {
        appGroup = s;
    }

    @Override
    public void Ea(String s) {
        selections = s;
    }

    @Override
    public void S(String s) {
        header = s;
    }

    @Override
    public void o(String s) {
        subheader = s;
    }

    @Override
    public void e(double v) {
        order = v;
    }

    @Override
    public void na(String s) {
        subselections = s;
    }

    @Override
    public String X() {
        return appGroup;
    }

    @Override
    public String Ha() {
        return selections;
    }

    @Override
    public double r() {
        return order;
    }

    @Override
    public String aa() {
        return subselections;
    }

    @Override
    public String rb() {
        return header;
    }

    @Override
    public String y() {
        return subheader;
    }

    /**
     * Equal when header, subheader, order, selections and subselections agree; appGroup is not
     * compared. Subheader and subselections are compared null-safely, header and selections with
     * equals. headersMatch relies on this to detect a changed header set.
     */
    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof FilterHeader)) return false;
        if (obj == this) return true;

        final FilterHeader fh = (FilterHeader) obj;

        return (fh != null && rb().equals(fh.getHeader()) &&
                (y() == fh.getSubheader() || (y() != null && y().equals(fh.getSubheader()))) &&
                (r() == fh.getOrder() && Ha().equals(fh.getSelections())) &&
                (aa() == fh.getSubselections() || (aa() != null && aa().equals(fh.getSubselections()))));
    }

    /**
     * Labels each field with its Parse column name.
     */
    @Override
    public String toString() {
        return HEADER + ": " + rb() + ", " +
                SUBHEADER + ": " + y() + ", " +
                ORDER + ": " + r() + ", " +
                APP_GROUP + ": " + X() + ", " +
                SELECTIONS + ": " + Ha() + ", " +
                SUBSELECTIONS + ": " + aa();
    }

    /**
     * ParseQuery.find() blocks until the server answers, so this call waits on the network. Only a
     * non-empty result reaches saveFilters, so an empty or failed fetch leaves the stored filters
     * as they are.
     */
    public static void fetchFilters(Context context) {

        String appGroup = context.getString(AppResources.StringRes.app_group);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("FilterHeader")
                .whereEqualTo("app_group", appGroup);
        try {
            List<ParseObject> parseFilterList = query.find();
            if (parseFilterList != null && parseFilterList.size() > 0) {
                saveFilters(context, parseFilterList);
            }
        } catch (ParseException ex) {
            return;
        } finally {
            // Every way out, an early one too, frees the filter button.
            Globals.getInstance().setDownloadingMaps(false);
        }
    }

    private static void saveFilters(Context context, List<ParseObject> parseFilterList) {

        // initialize our realm instance
        RealmInstances realmInstances = new RealmInstances();
        // The filter Realm stays open for the whole method and is closed before each return.
        Realm FilterRealm = realmInstances.openFilterRealm(context);

        // get existing filters
        RealmResults<FilterHeader> headerList = FilterRealm.f(FilterHeader.class).g();

        // filters to save
        List<FilterHeader> filters = new ArrayList<>();

        // iterate through the filter list
        for (int i = 0; i < parseFilterList.size(); i++) {

            ParseObject pFilter = parseFilterList.get(i);

            String appGroup = pFilter.getString(APP_GROUP);
            String header = pFilter.getString(HEADER);
            // A blank header counts as missing, and such rows are skipped.
            if (header != null && header.equals("")) header = null;
            if (header == null) continue;

            Object orderInt;
            double order = -1;
            orderInt = pFilter.get(ORDER);
            // Any number from Parse (whole or fractional) is taken; a missing order becomes -1.
            if (orderInt != null)
                order = ((Number) orderInt).doubleValue();

            List<String> selections = pFilter.getList(SELECTIONS);
            if (selections == null) continue;
            // Rows with no selections are skipped, since every key and item hangs off a selection.
            if (selections != null && selections.size() == 0) continue;

            String subheader = pFilter.getString(SUBHEADER);
            List<List<String>> subselLists = pFilter.getList(SUBSELECTIONS);

            // Subheader and subselection list must come together: a subheader needs a non-empty
            // list, and a row without a subheader is skipped if it carries any list, even an empty
            // one.
            if (subheader != null && subheader.equals("")) subheader = null;
            if (subheader != null && (subselLists == null || subselLists.size() == 0)) continue;
            if (subheader == null && subselLists != null) continue;

            // For a header without a subheader the checks above leave subselLists null, so the
            // subselection string is null too.
            String sel = joinSelections(selections);
            String subsel = encodeSubselections(selections, subselLists);

            filters.add(new FilterHeader(header, subheader, order, appGroup, sel, subsel));
        }

        // look at the filter headers and see if they've been updated
        boolean hasFilterHeadersChanged = !headersMatch(filters, headerList);

        // had there been a change to the filter headers?
        if (hasFilterHeadersChanged) {

            // This branch runs only when the downloaded set differs from the stored one.
            // headersMatch also reports a difference when either side is empty, so with nothing
            // stored yet the code always gets here.
            if (headerList.size() > 0) {
                FilterRealm.t();
                headerList.g();
                FilterRealm.A();
            }

            FilterRealm.t();
            FilterRealm.b((Iterable<FilterHeader>) filters);
            FilterRealm.A();

            RealmResults<FilterItem> itemList = FilterRealm.f(FilterItem.class).g();
            if (itemList.size() > 0) {
                FilterRealm.t();
                itemList.g();
                FilterRealm.A();
            }

            // build the filter keys
            List<FilterKey> filterKeyList = new ArrayList<>();
            // Each selection yields a key "header:selection", and each of its subselections a key
            // "selection/subheader:subselection" without the header. For example, header
            // Difficulty, selection Easy, subheader Length and subselection Short give
            // "Difficulty:Easy" and "Easy/Length:Short". Keys start with no trail names; these are
            // added further down.
            for (int i = 0; i < filters.size(); i++) {

                FilterHeader fh = filters.get(i);

                List<String> selList = fh.getSelectionList();
                String header = fh.getHeader();
                String subheader = fh.getSubheader();
                Map<String, List<String>> subselList = fh.getSubselectionMap();

                if (selList == null) continue;

                for (int j = 0; j < selList.size(); j++) {

                    String selPart = selList.get(j);
                    String levelName = header + ":" + selPart;
                    FilterKey fk = new FilterKey(levelName);
                    filterKeyList.add(fk);

                    // Headers without a subheader or subselections get only selection-level keys.
                    if (subheader == null || subselList == null || subselList.size() <= 0)
                        continue;

                    List<String> subselPartList = subselList.get(selList.get(j));
                    if (subselPartList == null || subselPartList.size() <= 0)
                        continue;

                    for (int k = 0; k < subselPartList.size(); k++) {

                        String subselPart = subselPartList.get(k);
                        levelName = selList.get(j) + "/" + subheader + ":" + subselPart;
                        fk = new FilterKey(levelName);
                        filterKeyList.add(fk);
                    }
                }
            }

            // check if existing keys exist, then delete them
            RealmResults<FilterKey> existingKeyList = FilterRealm.f(FilterKey.class).g();
            if (existingKeyList.size() > 0) {
                FilterRealm.t();
                existingKeyList.g();
                FilterRealm.A();
            }

            // save the filter keys
            FilterRealm.t();
            FilterRealm.b((Iterable<FilterKey>) filterKeyList);
            FilterRealm.A();
        }

        // helper used to read each trail's filter json
        TrailPurchaseHelper trailPurchaseHelper = new TrailPurchaseHelper(context);

        // collect the ids of the stored trails
        Realm TrailRealm = realmInstances.openTrailObjectRealmFresh(context);
        // The trail Realm is read only to collect ids and is closed before the keys are updated.
        RealmResults<Trail2> trailList = TrailRealm.f(Trail2.class).g();
        // With no stored trails the method returns here, so neither the trail tagging nor
        // updateFilterLevels runs.
        if (trailList.size() == 0) {
            TrailRealm.close();
            FilterRealm.close();
            return;
        }

        List<String> trailList2 = new ArrayList<>();
        for (int i = 0; i < trailList.size(); i++)
            trailList2.add(trailList.get(i).getAndroidTrailId());

        TrailRealm.close();

        // add the trail id to the correct filter key
        for (int i = 0; i < trailList2.size(); i++) {

            String trailId = trailList2.get(i);
            // A null result means the trail has no filter data and is skipped.
            String filterJson = trailPurchaseHelper.getFilterName(trailId);
            if (filterJson == null) continue;

            org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
            org.json.simple.JSONObject json;

            try {

                // parse the trail's filter json and tag each matching filter key with the trail id
                json = (org.json.simple.JSONObject) parser.parse(filterJson);
                // Each JSON key plays the header and each array entry the selection, so
                // {"Difficulty":["Easy"]} tags the key "Difficulty:Easy". Only the first key with
                // that name gets the id, names without a key are ignored, and addName keeps each
                // id once.
                Set<String> filterJsonKeyArray = json.keySet();
                for (String key : filterJsonKeyArray) {
                    org.json.simple.JSONArray selList = (org.json.simple.JSONArray) json.get(key);
                    if (selList == null || selList.size() <= 0) continue;
                    for (int j = 0; j < selList.size(); j++) {
                        String selPart = (String) selList.get(j);
                        String levelName = key + ":" + selPart;
                        RealmResults<FilterKey> results = FilterRealm.f(FilterKey.class).d(FilterKey.FILTER_NAME, levelName).g();
                        if (results.size() == 0) continue;
                        FilterKey fk = results.get(0);
                        FilterRealm.t();
                        fk.addName(trailId);
                        FilterRealm.A();
                    }
                }

            } catch (org.json.simple.parser.ParseException parse) {
                // A trail whose JSON fails to parse is logged and skipped; the remaining trails
                // are still processed.
                parse.printStackTrace();
            }
        }

        // check to make sure each filter key has a valid trail selection
        RealmResults<FilterKey> filterKeyList_el = FilterRealm.f(FilterKey.class).g();
        int numFilterKeys = filterKeyList_el.size();
        // Strips ids of trails no longer stored: the key's names minus the current ids are the
        // ones removed. For example, names [t1, t2, t9] with stored [t1, t2] leaves [t9] to
        // remove. Keys without names are passed over.
        for (int i = 0; i < numFilterKeys; i++) {
            FilterKey fk = filterKeyList_el.get(i);
            List<String> trailIds = fk.getNames();
            if (trailIds == null || trailIds.size() <= 0) continue;
            FilterKey fkCopy = FilterRealm.b(fk);
            List<String> trailidList = new ArrayList<>(fkCopy.getNames());
            trailidList.removeAll(trailList2);
            if (trailidList.size() <= 0) continue;
            FilterRealm.t();
            fk.removeNames(trailidList);
            FilterRealm.A();
        }

        // update the filter levels to hide unused filters
        updateFilterLevels(FilterRealm);

        // close the filter realm
        FilterRealm.close();

        // clear the downloading-maps flag
        Globals.getInstance().setDownloadingMaps(false);
    }

    /**
     * Rebuilds the FilterItem tree from the stored headers and keys, working in the Realm it is
     * given and leaving that Realm open.
     */
    public static void updateFilterLevels(Realm realm) {

        // get existing header filters
        RealmResults<FilterHeader> headerList = realm.f(FilterHeader.class).g();
        headerList = headerList.a(ORDER, Sort.ASCENDING);

        RealmList<FilterItem> filterItems = new RealmList<>();

        // Builds level 1 items for headers, level 2 for selections with the header text as parent,
        // and level 3 for subselections with the selection text as parent. An item is kept only
        // when its key exists and holds a trail id, and a parent only when some child is kept, so
        // unused options vanish. Children are added to filterItems before their parents.
        for (int i = 0; i < headerList.size(); i++) {

            FilterHeader fh = headerList.get(i);
            String header = fh.getHeader();

            List<String> selList = fh.getSelectionList();
            String subheader = fh.getSubheader();
            Map<String, List<String>> subselList = fh.getSubselectionMap();

            if (selList == null || selList.size() == 0) continue;
            FilterItem fhItem = new FilterItem(1, header, subheader, null, 0);
            RealmList<FilterItem> fhItemSelectionList = new RealmList<>();
            for (int j = 0; j < selList.size(); j++) {
                String levelName;
                String selItemName = selList.get(j);
                levelName = fhItem.getText() + ":" + selItemName;
                RealmResults<FilterKey> results = realm.f(FilterKey.class).d(FilterKey.FILTER_NAME, levelName).g();
                if (results.size() == 0) continue;
                FilterKey fk = results.get(0);
                List<String> trailids = fk.getNames();
                if (trailids == null || trailids.size() == 0) continue;
                // Selection items carry the header's subheader, which the level 3 key lookup below
                // reads back.
                FilterItem selItem = new FilterItem(2, selItemName, subheader, fhItem.getText(), 0);
                // Without subheader data the selection is a leaf with zero children, kept on its
                // own key alone.
                if (subheader == null || subselList == null) {
                    filterItems.add(selItem);
                    fhItemSelectionList.add(selItem);
                    continue;
                }
                List<String> selSubList = subselList.get(selItemName);
                RealmList<FilterItem> selItemSubItemList = new RealmList<>();
                for (int k = 0; selSubList != null && k < selSubList.size(); k++) {
                    String subItemName = selSubList.get(k);
                    // Same key format as saveFilters builds, for example "Easy/Length:Short".
                    levelName = selItemName + "/" + selItem.getSubheader() + ":" + subItemName;
                    results = realm.f(FilterKey.class).d(FilterKey.FILTER_NAME, levelName).g();
                    if (results.size() == 0) continue;
                    fk = results.get(0);
                    trailids = fk.getNames();
                    if (trailids == null || trailids.size() == 0) continue;
                    FilterItem subitem = new FilterItem(3, subItemName, subheader, selItem.getText(), 0);
                    selItemSubItemList.add(subitem);
                    filterItems.add(subitem);
                }
                // With subselections, a selection is added to the items, and counted as a child of
                // its header, only when some subitem survives.
                if (selItemSubItemList.size() > 0) {
                    selItem.setNumChildren(selItemSubItemList.size());
                    filterItems.add(selItem);
                    fhItemSelectionList.add(selItem);
                }
            }
            if (fhItemSelectionList.size() > 0) {
                // For example, a header Difficulty with Easy and Hard kept gets numChildren 2; if
                // neither is kept, the header is left out.
                fhItem.setNumChildren(fhItemSelectionList.size());
                filterItems.add(fhItem);
            }

        }

        // copy over the checked, inQuery, and expanded values to the new items
        for (int i = 0; i < filterItems.size(); i++) {
            FilterItem fi = filterItems.get(i);
            // A match needs the same level and child count, plus case-insensitive text, subheader
            // and parent. An item whose number of children changed therefore starts unchecked, out
            // of the query and collapsed again, as the constructor leaves it.
            RealmResults<FilterItem> results = realm.f(FilterItem.class)
                    .a(FilterItem.LEVEL, fi.getLevel())
                    .d(FilterItem.TEXT, fi.getText(), Case.INSENSITIVE)
                    .d(FilterItem.SUBHEADER, fi.getSubheader(), Case.INSENSITIVE)
                    .d(FilterItem.PARENT, fi.getParent(), Case.INSENSITIVE)
                    .a(FilterItem.NUM_CHILDREN, fi.getNumChildren())
                    .g();
            if (results.size() > 0) {
                FilterItem existingFi = results.get(0);
                fi.setChecked(existingFi.isChecked());
                fi.setInQuery(existingFi.isInQuery());
                fi.setExpanded(existingFi.isExpanded());
            }
        }

        // reset existing FilterItems
        RealmResults<FilterItem> fil = realm.f(FilterItem.class).g();
        // This step comes after the flag copy above, because that copy reads the stored items.
        if (fil.size() > 0) {
            realm.t();
            fil.g();
            realm.A();
        }

        // save the FilterItems
        realm.t();
        realm.a(filterItems);
        realm.A();
    }

    /**
     * Compares like sets, in both directions: sizes must be equal and each header of one list must
     * be found in the other via equals. Duplicates are not counted, so [A, A, B] and [A, B, B]
     * match. An empty list on either side counts as a mismatch.
     */
    private static boolean headersMatch(List<FilterHeader> list1, RealmResults<FilterHeader> list2) {

        // check for valid values
        if (list1 == null || list2 == null || list1.size() == 0 || list2.size() == 0)
            return false;

        // check if the number of count is the same
        if (list1.size() != list2.size())
            return false;

        // see if any values are off
        for (int i = 0; i < list1.size(); i++) {
            boolean found = false;
            FilterHeader sse_1 = list1.get(i);
            for (int j = 0; j < list2.size(); j++) {
                FilterHeader sse_2 = list2.get(j);
                if (!sse_1.equals(sse_2)) continue;
                found = true;
                break;
            }

            if (!found) return false;
        }

        for (int i = 0; i < list2.size(); i++) {
            FilterHeader sse_1 = list2.get(i);
            boolean found = false;
            for (int j = 0; j < list1.size(); j++) {
                FilterHeader sse_2 = list1.get(j);
                if (!sse_1.equals(sse_2)) continue;
                found = true;
                break;
            }

            if (!found) return false;
        }

        return true;
    }

}
