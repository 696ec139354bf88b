/*
 * Holds one downloadable dictionary entry. setTitle also fixes the local file path, and
 * isDownloaded checks that file on every call. Both the row text and the spoken text report the
 * download state.
 */
package com.elvator.inputmethod.activities;

import com.elvator.common.ListItem;

import java.io.File;

public class ScelDownloadItem extends ListItem {

    @Override
    protected String getDescription() {
        return description;
    }

    // 描述
    private String description;

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    protected String getItem() {
        return title + (isDownloaded() ? " [已下载]" : " [未下载]");
    }

    @Override
    protected String getSpeakString() {
        // Spoken form: the row text with its download tag, a comma, then the description.
        return getItem() + "," + getDescription();
    }

    /**
     * False until setTitle has set a path. The check runs on each call, so files saved later show
     * up the next time the row is drawn.
     */
    public boolean isDownloaded() {
        if (path == null) {
            return false;
        } else {
           return new File(path).exists();
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // 下载链接
    private String url;
    // 词库名称
    private String title;

    public String getPath() {
        return path;
    }

    // 本地保存地址
    private String path;


    public void setTitle(String title) {
        this.title = title;
        // Example: title "a/b" gives "<external storage>/sogou/scel/a_b.scel". A null title yields
        // "null.scel".
        path = android.os.Environment.getExternalStorageDirectory() + "/sogou/scel/" + toFileName(title) + ".scel";
    }

    /**
     * Replacing '/', '\' and NUL keeps the title within one file name, so it cannot add
     * subdirectories.
     */
    private static String toFileName(String name) {
        if (name == null) {
            return null;
        }
        return name.replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

}
