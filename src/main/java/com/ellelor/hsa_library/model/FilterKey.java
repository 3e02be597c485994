/*
 * Links a filter option name such as "Difficulty:Easy" to the ids of the trails that match it. The
 * ids live in joinedNames as one "::"-joined string. getNames splits that string, and addName,
 * removeNames and setNames rebuild it whole, so every change ends in setNames.
 */
package com.ellelor.hsa_library.model;

import io.realm.FilterKeyRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.util.ArrayList;
import java.util.List;

public class FilterKey extends RealmObject implements FilterKeyRealmProxyInterface {

    @Ignore
    public static final String FILTER_NAME = "filterName";

    private String filterName;

    @Ignore
    private List<String> names;

    private String joinedNames;

    public FilterKey() {

    }

    public FilterKey(String header) {
        setFilterName(header);
    }

    public FilterKey(String header, List<String> subheaders) {
        setFilterName(header);
        setNames(subheaders);
    }

    public String getFilterName() {
        return mc();
    }

    public String getJoinedNames() {
        return Mb();
    }

    public List<String> getNames() {
        List<String> list = new ArrayList<>();
        // Returns null when nothing is stored (no filter); an empty string is an empty result.
        if (Mb() == null) return null;
        if (Mb().isEmpty()) return list;
        String[] parts = Mb().split("::");
        for (int i = 0; i < parts.length; i++)
            list.add(parts[i]);

        return list;
    }

    /**
     * For example, with "t1::t2" stored, addName("t3") stores "t1::t2::t3" and addName("t1")
     * changes nothing; on a key with nothing stored it starts a new list.
     */
    public void addName(String s) {

        List<String> tempNames = getNames();
        if (tempNames == null) tempNames = new ArrayList<>();

        // don't save non-unique names
        if (tempNames.contains(s)) return;

        // add new item and store
        tempNames.add(s);
        setNames(tempNames);
    }

    @Override
    public void I(String s) {
        filterName = s;
    }

    @Override
    public String mc() {
        return filterName;
    }

    @Override
    public void ya(String s) {
        joinedNames = s;
    }

    @Override
    public String Mb() {
        return joinedNames;
    }

    /**
     * Removing every id stores an empty string, so getNames then gives an empty list, not null.
     */
    public void removeNames(List<String> trailidList) {
        List<String> tempNames = getNames();
        // With no names stored there is nothing to remove.
        if (tempNames == null) return;
        tempNames.removeAll(trailidList);
        setNames(tempNames);
    }

    /**
     * Names must not contain "::", or getNames would split them apart.
     */
    public void setNames(List<String> names) {

        String joinedString = null;

        // No list stores null (no filter); an empty list stores an empty string.
        if (names == null || names.size() <= 0) {
            ya(names == null ? null : "");
            return;
        }

        joinedString = names.get(0);
        if (names.size() > 1) {
            for (int i = 1; i < names.size(); i++)
                joinedString += "::" + names.get(i);
        }

        ya(joinedString);
    }

    public void setFilterName(String s) {
        I(s);
    }
}
