// Stand-in for Atlassian's repackaged json.org (not Atlassian code): hands on to org.json, wrapping nested values.
package com.atlassian.json.jsonorg;

import java.util.Iterator;

public class JSONArray implements Iterable<Object> {

    final org.json.JSONArray json;

    public JSONArray() {
        this(new org.json.JSONArray());
    }

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    public JSONArray put(Object value) {
        json.put(JSONObject.unwrap(value));
        return this;
    }

    public Object get(int index) {
        return JSONObject.wrap(json.get(index));
    }

    public String getString(int index) {
        return json.getString(index);
    }

    public int length() {
        return json.length();
    }

    @Override
    public Iterator<Object> iterator() {
        Iterator<Object> values = json.iterator();
        return new Iterator<>() {
            @Override
            public boolean hasNext() {
                return values.hasNext();
            }

            @Override
            public Object next() {
                return JSONObject.wrap(values.next());
            }
        };
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
