package com.elvator.common;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file into a folder, on the thread that calls run(). It tells the handler: what 2
 * with arg1 the percent done (each time it changes, when the size is known), what 1 when the file
 * is in place, what 3 with obj an error message when it failed.
 */
public class FileDownloader implements Runnable {
    private final String url;
    private final String dir;
    private final String fileName;
    private final Handler handler;

    public FileDownloader(String url, String dir, String fileName, Handler handler) {
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        this.handler = handler;
    }

    @Override
    public void run() {
        File folder = new File(dir);
        File target = new File(folder, fileName);
        File partial = new File(folder, fileName + ".part");
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                sendError("HTTP " + response.code());
                return;
            }
            if (!folder.isDirectory() && !folder.mkdirs()) {
                sendError("cannot create " + folder);
                return;
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            handler.sendMessage(Message.obtain(handler, 2, percent, 0));
                        }
                    }
                }
            }
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!partial.renameTo(target)) {
                throw new IOException("cannot move " + partial + " to " + target);
            }
            handler.sendEmptyMessage(1);
        } catch (IOException | RuntimeException e) {
            partial.delete();
            sendError(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    private void sendError(String message) {
        handler.sendMessage(Message.obtain(handler, 3, message));
    }
}
