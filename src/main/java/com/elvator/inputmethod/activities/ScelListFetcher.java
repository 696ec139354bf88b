/*
 * Downloads an HTML page with jsoup on a background thread, then parses it on the main thread into
 * either categories or one page of dictionary downloads, passed on through the callback. The two
 * factory methods set the mode before execute. A failed download or any parse error is announced
 * by voice, and the callback is not called.
 */
package com.elvator.inputmethod.activities;

import android.os.AsyncTask;

import com.elvator.common.CommonUtils;
import com.elvator.common.Speaker;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ScelListFetcher extends AsyncTask<String, Integer, Document> {

    // 回调
    public interface ScelListCallback {
        void onCategories(final List<ScelCategoryItem> scelCategoryItems);
        void onPage(final List<ScelDownloadItem> scelItems, final int page, boolean hasMore);
    }

    /**
     * Example: baseUrl "X" with page 2 requests "X/default/2". The page number is passed back
     * unchanged in onPage.
     */
    public static ScelListFetcher launch(final String baseUrl, ScelListCallback callback, final int page) {
        String url = baseUrl + "/default/" + page;
        ScelListFetcher task = new ScelListFetcher(url);
        task.callback = callback;
        task.categoryMode = false;
        task.page = page;
        task.execute();
        return task;
    }

    /**
     * Fetches the category list, the links at baseUrl whose address holds "cate"; each category's
     * url is a baseUrl for launch.
     */
    public static ScelListFetcher launchCategories(final String baseUrl, ScelListCallback callback) {
        ScelListFetcher task = new ScelListFetcher(baseUrl);
        task.callback = callback;
        task.categoryMode = true;
        task.execute();
        return task;
    }

    private final String url;
    private int page;
    private ScelListCallback callback;
    private boolean categoryMode;

    private ScelListFetcher(String url) {
        this.url = url;
    }

    @Override
    protected Document doInBackground(String... params) {
        Document doc = null;
        try {
            CommonUtils.log("Util_", "----------------url:" + url);
            doc = Jsoup.connect(url).timeout(15000).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return doc;
    }

    @Override
    protected void onPostExecute(Document doc) {
        // A null document means the download failed, so the callback is not called.
        if (doc == null) {
            Speaker.getInstance().speakNow("加载失败，请检查网络");
            return;
        }

        try {
            if (categoryMode) {
                List<ScelCategoryItem> result = new ArrayList<>();
                // 获取要选择的词库类别
                Elements links = doc.select("li > a");
                // 遍历一级元素
                for (int i = 0; i < links.size(); i++) {
                    Element link = links.get(i);

                    // absUrl resolves the href against the page address. Links without "cate" in
                    // the result are skipped.
                    String url = link.absUrl("href");
                    if (!url.contains("cate")) {
                        continue;
                    }

                    String title = link.text();

                    ScelCategoryItem item = new ScelCategoryItem();
                    item.setUrl(url);
                    item.setName(title);
                    result.add(item);
                }
                callback.onCategories(result);
            } else {
                List<ScelDownloadItem> result = new ArrayList<>();
                // In each block, the first child's first link text is the title. The second
                // child's full text is the description, and its last link is the download URL.
                Elements mainContent = doc.select("div.dict_detail_block");
                for (int i = 0; i < mainContent.size(); i++) {
                    Element detail = mainContent.get(i);

                    String title = detail.child(0).select("a").first().text();
                    Element info = detail.child(1);
                    String desc = info.text();
                    String urlString = info.select("a").last().absUrl("href");

                    ScelDownloadItem item = new ScelDownloadItem();
                    item.setTitle(title);
                    item.setDescription(desc);
                    item.setUrl(urlString);
                    result.add(item);
                }
                // 一页满 10 条时认为还有下一页
                callback.onPage(result, page, (result.size() == 10));
            }
        } catch (Exception ex) {
            // A block missing the expected children or links throws here, which drops the whole
            // page with the parse-failure message.
            ex.printStackTrace();
            Speaker.getInstance().speakNow("加载失败，数据解析失败");
        }
    }

}
