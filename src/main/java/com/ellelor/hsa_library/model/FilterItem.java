/*
 * Stores one node of the filter tree that updateFilterLevels builds: level 1 for a header, 2 for a
 * selection, 3 for a subselection. parent holds the text of the node above and numChildren the
 * count of kept children. The checked, inQuery and expanded flags carry view state; both
 * constructors start them false, and updateFilterLevels copies them from a matching stored item.
 * The public accessors route through the interface methods at the bottom, and the string constants
 * name fields for queries.
 */
package com.ellelor.hsa_library.model;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.FilterItemRealmProxyInterface;

public class FilterItem extends RealmObject implements FilterItemRealmProxyInterface {

    @Ignore
    public static final String LEVEL = "level";

    @Ignore
    public static final String TEXT = "text";

    @Ignore
    public static final String PARENT = "parent";

    @Ignore
    public static final String CHECKED = "checked";

    @Ignore
    public static final String IN_QUERY = "inQuery";

    @Ignore
    public static final String SUBHEADER = "subheader";

    @Ignore
    public static final String NUM_CHILDREN = "numChildren";

    /**
     * 1 for a header, 2 for a selection, 3 for a subselection, as updateFilterLevels sets them.
     */
    private int level;

    private String text;

    /**
     * Text of the node above; updateFilterLevels leaves it null at level 1.
     */
    private String parent;

    private boolean checked;

    private boolean inQuery;

    /**
     * Copied from the owning header onto its selection and subselection items.
     */
    private String subheader;

    private boolean expanded;

    private int numChildren;

    public FilterItem() {
        q(false);
        w(false);
        f(false);
    }

    public FilterItem(int level, String text, String subheader, String parent, int numChildren) {
        q(false);
        w(false);
        f(false);
        h(level);
        R(text);
        o(subheader);
        Ra(parent);
        j(numChildren);
    }

    public int getLevel() {
        return vb();
    }

    public String getText() {
        return fa();
    }

    public String getParent() {
        return Wb();
    }

    public String getSubheader() {
        return y();
    }

    public boolean isInQuery() {
        return pb();
    }

    public boolean isChecked() {
        return Qa();
    }

    public boolean isExpanded() {
        return mb();
    }

    public int getNumChildren() {
        return T();
    }

    /**
     * True only when numChildren is above zero, so leaf selections and every level 3 item report
     * false.
     */
    public boolean hasChildren() {
        return T() > 0;
    }

    public void setText(String s) {
        R(s);
    }

    public void setParent(String s) {
        Ra(s);
    }

    public void setSubheader(String s) {
        o(s);
    }

    public void setLevel(int i) {
        h(i);
    }

    public void setChecked(boolean b) {
        q(b);
    }

    public void setInQuery(boolean b) {
        w(b);
    }

    public void setExpanded(boolean b) {
        f(b);
    }

    public void setNumChildren(int i) {
        j(i);
    }

    @Override
    public int vb() {
        return level;
    }

    @Override
    public String fa() {
        return text;
    }

    @Override
    public boolean Qa() {
        return checked;
    }

    @Override
    public boolean pb() {
        return inQuery;
    }

    @Override
    public String Wb() {
        return parent;
    }

    @Override
    public boolean mb() {
        return expanded;
    }

    @Override
    public String y() {
        return subheader;
    }

    @Override
    public int T() {
        return numChildren;
    }

    @Override
    public void h(int i) {
        level = i;
    }

    @Override
    public void R(String s) {
        text = s;
    }

    @Override
    public void q(boolean b) {
        checked = b;
    }

    @Override
    public void w(boolean b) {
        inQuery = b;
    }

    @Override
    public void o(String s) {
        subheader = s;
    }

    @Override
    public void f(boolean b) {
        expanded = b;
    }

    @Override
    public void Ra(String s) {
        parent = s;
    }

    @Override
    public void j(int i) {
        numChildren = i;
    }

    @Override
    public String toString() {
        return TEXT + ": " + fa();
    }

    // compares case-insensitively; on a match, takes over the other item's casing
    public boolean matches(FilterItem fi) {

        // Uses the same fields as the query in updateFilterLevels. For example, "easy" matches
        // "Easy" at the same level, parent, subheader and child count, and this item's text then
        // becomes "Easy".
        boolean exactMatch = (vb() == fi.getLevel() &&
                fa().equalsIgnoreCase(fi.getText()) &&
                y().equalsIgnoreCase(fi.getSubheader()) &&
                Wb().equalsIgnoreCase(fi.getParent()) &&
                (T() == fi.getNumChildren()));

        if (exactMatch) {
            if (!fa().equals(fi.getText())) setText(fi.getText());
            if (!y().equals(fi.getSubheader())) setSubheader(fi.getSubheader());
            if (!Wb().equals(fi.getParent())) setParent(fi.getParent());
        }

        return exactMatch;
    }

}
