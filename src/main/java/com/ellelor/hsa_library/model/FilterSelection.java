/*
 * Holds a saved filter selection under a selection id: its header and subheader, display text,
 * chosen selections and subselections as strings, and an order. Unlike FilterHeader, selections
 * and text are split on "," here. The header and subheader setters store the AppDefaults defaults
 * in place of a null argument.
 */
package com.ellelor.hsa_library.model;

import com.ellelor.hsa_library.AppDefaults;

import io.realm.FilterSelectionRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.util.ArrayList;
import java.util.List;

public class FilterSelection extends RealmObject implements FilterSelectionRealmProxyInterface {

    @Ignore
    public static final String SELECTION_ID = "selection_id";

    private String selectionId;

    private String header;

    private String subheader;

    private String text;

    private String selections;

    private String subselections;

    /**
     * Boxed Double; the constructor boxes its double argument before storing it.
     */
    private Double order;

    public FilterSelection() {

    }

    public FilterSelection(String selectionId, String text, String selections, String header, String subheader, double order, String subselections) {
        setSelectionId(selectionId);
        setText(text);
        setSelections(selections);
        setHeader(header);
        setSubheader(subheader);
        setOrder(Double.valueOf(order));
        setSubselections(subselections);
    }


    /**
     * Splits selections on "," and returns null when nothing is stored. String.split drops
     * trailing empty parts, so "a,b," gives [a, b], while an empty string gives one empty element.
     */
    public List<String> getSelectionList() {
        if (ea() == null) return null;
        List<String> list = new ArrayList<>();
        String[] parts = ea().split(",");
        if (parts != null && parts.length > 0) {
            for (int i = 0; i < parts.length; i++)
                list.add(parts[i]);
            return list;
        } else {
            return null;
        }
    }

    /**
     * Same split as getSelectionList, returned as an array.
     */
    public String[] getSelectionArray() {
        if (ea() == null) return null;
        return ea().split(",");
    }

    public String getSubselections() {
        return ba();
    }

    public String getHeader() {
        return eb();
    }

    public String[] getTextArray() {
        if (bc() == null) return null;
        return bc().split(",");
    }

    /**
     * Text is split on "," the same way, so "Easy,Hard" gives [Easy, Hard].
     */
    public List<String> getTextList() {
        List<String> list = new ArrayList<>();
        if (bc() == null) return null;
        String[] parts = bc().split(",");
        for (int i = 0; i < parts.length; i++)
            list.add(parts[i]);
        return list;
    }

    public String getSubheader() {
        return Zb();
    }

    public String getSelectionId() {
        return b();
    }

    public Double getOrder() {
        return pc();
    }

    public void setOrder(Double d) {
        a(d);
    }

    public void setSubselections(String s) {
        wa(s);
    }

    public void setSelections(String s) {
        ma(s);
    }

    /**
     * A null header is stored as AppDefaults.Constants.defaultHeader.
     */
    public void setHeader(String s) {
        if (s == null)
            w(AppDefaults.Constants.defaultHeader);
        else
            w(s);
    }

    public void setText(String s) {
        U(s);
    }

    /**
     * A null subheader is stored as AppDefaults.Constants.defaultSubheader.
     */
    public void setSubheader(String s) {
        if (s == null)
            J(AppDefaults.Constants.defaultSubheader);
        else
            J(s);
    }

    public void setSelectionId(String s) {
        h(s);
    }

    @Override
    public void U(String s) {
        text = s;
    }

    @Override
    public void w(String s) {
        header = s;
    }

    @Override
    public void J(String s) {
        subheader = s;
    }

    @Override
    public void ma(String s) {
        selections = s;
    }

    @Override
    public void a(Double d) {
        order = d;
    }

    @Override
    public void wa(String s) {
        subselections = s;
    }

    @Override
    public String bc() {
        return text;
    }

    @Override
    public String eb() {
        return header;
    }

    @Override
    public String Zb() {
        return subheader;
    }

    @Override
    public String ea() {
        return selections;
    }

    @Override
    public Double pc() {
        return order;
    }

    @Override
    public String ba() {
        return subselections;
    }

    @Override
    public String b() {
        return selectionId;
    }

    @Override
    public void h(String s) {
        selectionId = s;
    }

}
