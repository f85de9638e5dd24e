/*
 * Turns one JSON object into a category, where absent keys give an empty id or name and a parent
 * id of 0.
 */
package com.pelmero.iptv.model;

import org.json.JSONObject;

public class Category {
    public String id;
    public String name;
    public int parentId;

    public static Category fromJson(JSONObject o) {
        Category c = new Category();
        c.id       = o.optString("category_id", "");
        c.name     = o.optString("category_name", "");
        c.parentId = o.optInt("parent_id", 0);
        return c;
    }
}
