/*
 * Pairs a name with a list of tags; the setter keeps the given list reference itself and the
 * getter returns that same list.
 */
package com.ellelor.hsa_library.model;

import java.util.List;

public class TaggedName {
    private String name;
    private List<String> tags;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
