package com.pelmero.iptv;

import com.pelmero.iptv.model.Category;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a flat row list: a header row (the category name) for each category
 * followed by its items. Items whose category is missing from the categories
 * list go under the given "other" label at the end.
 */
public class SectionedRows {

    /**
     * Id of the pseudo-category meaning "all"; it never gets its own section.
     */
    public static final String ALL_ID = "-1";

    /**
     * Returns the category id of an item; ids are compared with equals, so a null id never matches
     * a category.
     */
    public interface CategoryResolver<T> {
        String categoryOf(T item);
    }

    /**
     * @param selectedCategoryId a category id, or {@link #ALL_ID} / null for every category
     */
    public static <T> List<Object> build(List<Category> categories,
                                         List<T> items,
                                         CategoryResolver<T> categoryOf,
                                         String selectedCategoryId,
                                         String otherLabel) {
        // Rows hold Strings for headers and T for items; callers tell them apart by type.
        List<Object> rows = new ArrayList<>();
        if (selectedCategoryId != null && !selectedCategoryId.equals(ALL_ID)) {
            // Single-category view: a header row, then just that category's items.
            for (Category c : categories) {
                // The header is added only when the id is in the categories list; if not, items
                // follow with no header.
                if (c.id.equals(selectedCategoryId)) { rows.add(c.name); break; }
            }
            for (T item : items) {
                if (selectedCategoryId.equals(categoryOf.categoryOf(item))) rows.add(item);
            }
            return rows;
        }
        // LinkedHashMap keeps the categories in list order for the section output.
        Map<String, List<T>> byCategory = new LinkedHashMap<>();
        for (Category c : categories) {
            if (!c.id.equals(ALL_ID)) byCategory.put(c.id, new ArrayList<>());
        }
        List<T> other = new ArrayList<>();
        for (T item : items) {
            List<T> bucket = byCategory.get(categoryOf.categoryOf(item));
            if (bucket != null) bucket.add(item);
            else other.add(item);
        }
        for (Category c : categories) {
            if (c.id.equals(ALL_ID)) continue;
            List<T> bucket = byCategory.get(c.id);
            // Categories with no items get no header.
            if (bucket.isEmpty()) continue;
            rows.add(c.name);
            rows.addAll(bucket);
        }
        // Items whose id is unknown or null go into one trailing section under otherLabel.
        if (!other.isEmpty()) {
            rows.add(otherLabel);
            rows.addAll(other);
        }
        return rows;
    }
}
