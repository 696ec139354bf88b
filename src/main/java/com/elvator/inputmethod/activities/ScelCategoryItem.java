/*
 * Holds one dictionary category taken from the fetched page: a name, used as both the shown and
 * spoken row text, and the link passed on to fetch that category.
 */
package com.elvator.inputmethod.activities;

import com.elvator.common.ListItem;

public class ScelCategoryItem extends ListItem {

    public String getUrl() {
        return url;
    }

    // 链接
    private String url;
    // 分类名称
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected String getItem() {
        return name;
    }

    @Override
    protected String getSpeakString() {
        return name;
    }
}
