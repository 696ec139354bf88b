/*
 * Checks a remote update server at most once a day, asks the user to confirm, downloads the new
 * package and verifies it before installing. scheduleCheck posts a delayed runnable on
 * updateHandler; that runnable calls checkNewVersion on a new thread, and a positive result starts
 * AutoUpdateConfirmActivity. The activity reads the static instance and calls startDownload on a
 * yes. startDownload hands the job to the market app's download service, or runs FileDownloader
 * itself, which reports back through updateHandler. Fields filled by checkNewVersion (apkId,
 * apkSize, apkMd5, updateIntroduction) are read later by the activity, startDownload and the
 * handler, so a check must succeed first.
 */
package com.elvator.inputmethod;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.elvator.common.CommonUtils;
import com.elvator.common.FileDownloader;
import com.elvator.common.Speaker;
import com.elvator.common.util.ApkFileInfo;
import com.elvator.common.util.Md5Util;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AutoUpdate {
	private Context context;
	private String packageName;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Stays -1 until scheduleCheck reads the installed version code; the comparison in
	 * checkNewVersion uses whatever value is here.
	 */
	private int currentVersionCode = -1;
	private int apkId;
	private String apkMd5;
	private long apkSize;
	private int remoteVersionCode;
	private String updateIntroduction;
	/**
	 * Set by the constructor to the most recently built object; AutoUpdateConfirmActivity reaches
	 * the updater only through this field.
	 */
	private static AutoUpdate instance;
	private String checkUpdateUrl = "http://updates.example/market/checkupdatev2.do";
	private Runnable checkUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			(new Thread () {
				@Override
				public void run() {
					// The network request runs on this worker thread rather than on the handler's
					// thread. A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to
					// start one.
					if (checkNewVersion()) {
						Intent intent = new Intent(context, AutoUpdateConfirmActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					// Runs after every check, whether or not an update was found.
					Speaker.getInstance().refresh(context);
				}
			}) .start();
		}
	};
	
	/**
	 * Returns -1 when the package lookup fails, so any remote version code of 0 or more then
	 * counts as newer.
	 */
	private int getVersionCode(Context context) {
		int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
	}
	
	/**
	 * Returns true only when the server answers 200 with success true and a version code above
	 * currentVersionCode. Any exception, non-200 status or success false returns false.
	 */
	private boolean checkNewVersion() {
        long currentTime = System.currentTimeMillis();
        String sLastCheckTime = prefs.getString(packageName + "LastCheck", null);
        // With no stored time the last check counts as 0, so the first call passes the time gate
        // as soon as the network is up.
        long nLastCheckTime = sLastCheckTime == null ? 0 : Long.valueOf(sLastCheckTime);
        // 86400 * 1000 = 86,400,000 ms, so at most one request goes out per 24 hours.
        if (CommonUtils.isNetworkAvailable(context) && (currentTime - nLastCheckTime) > 86400 * 1000) {
            DefaultHttpClient httpclient = new DefaultHttpClient();
        	try {
                HttpPost post = new HttpPost(checkUpdateUrl);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("name", packageName));
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse response = httpclient.execute(post);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String data = EntityUtils.toString(response.getEntity());
                    JSONObject resp = new JSONObject(data);
                    if (resp.getBoolean("success")) {
                    	JSONObject apk = resp.getJSONObject("apk");
                        apk.getString("versionname");
                        remoteVersionCode = apk.getInt("versioncode");
                        updateIntroduction=apk.getString("introduction");
                        apkId = apk.getInt("id");
                        apkSize = apk.getLong("size");
                        apkMd5 = apk.getString("fileMD5");
                        // The timestamp is saved only after a successful parse. A failed request
                        // leaves it unchanged, so the next scheduleCheck tries again.
                        prefsEditor.putString(packageName + "LastCheck", String.valueOf(currentTime));
                        prefsEditor.commit();
                        if (remoteVersionCode > currentVersionCode) {
                            return true;
                        }
                    }
                }
        	} catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the connection, with any reply left unread.
                httpclient.getConnectionManager().shutdown();
            }
        }
        return false;
	}

	/**
	 * Any exception, including the IllegalStateException thrown here on a null result, sends
	 * control to the direct download in the catch block.
	 */
	public void startDownload() {
        try {
            Intent intent = new Intent("com.elvator.providers.downloads.AddMessionService");
            intent.setClassName("com.elvator.market.tv", "com.elvator.providers.downloads.AddMessionService");
            intent.putExtra("package", packageName);
            // replace drops every ".apk" in the name, so "input.apk" gives the title "input".
            intent.putExtra("title", apkFileName.replace(".apk", ""));
            intent.putExtra("filename", apkFileName);
            // null: the market app is not installed, so the package is downloaded directly below.
            if (context.startService(intent) == null) {
                throw new IllegalStateException("no download service");
            }
        } catch (Exception e) {
            // fall back to downloading the package directly
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // This is the same folder that case 1 of updateHandler reads the finished file
                    // from. The two paths must stay in step.
                    String filepath = CommonUtils.getStorageDir(context).getAbsolutePath() + "/下载/";
                    String url = "http://updates.example/market/dmapkupgrade.do?id=" + apkId;
                    FileDownloader downloader = new FileDownloader(url, filepath, apkFileName, updateHandler);
                    Speaker.getInstance().speakNow("开始下载");
                    downloadPercent = 0;
                    // run is called directly, so the download blocks this worker thread rather
                    // than starting another one.
                    downloader.run();
                }
            })).start();
        }
	}

    /**
     * onResume opens the dialog each time the activity comes to the front. onResult finishes the
     * activity whatever the answer, and starts the download only on a yes.
     */
    public static class AutoUpdateConfirmActivity extends Activity implements FullScreenDialog.onResultListener {
        @Override
        public void onResult(boolean ok) {
            if (ok) {
                instance.startDownload();
            }
            finish();
        }

        @Override
        protected void onResume() {
            super.onResume();
            ConfirmDialog.open(this, "检测到星辰输入法有新版本，您确定要升级吗？\n升级日志："+instance.updateIntroduction,this);
        }
    }

	/**
	 * Re-reads the installed version each time, so a check after an upgrade compares against the
	 * new code. The check starts 2000 ms later.
	 */
	public void scheduleCheck() {
		currentVersionCode = getVersionCode(context);
		// One pending check at a time: the keyboard shows more than once as input starts.
		updateHandler.removeCallbacks(checkUpdateRunnable);
		updateHandler.postDelayed(checkUpdateRunnable, 2000);
	}
	
	public AutoUpdate(String apkFileName, String checkUpdateUrl, Context context) {
		this.packageName = context.getPackageName();
		this.apkFileName = apkFileName;
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.prefsEditor = prefs.edit();
		instance = this;
	}
	
	private String apkFileName = null;
	private int downloadPercent = 0;
	/**
	 * Limits progress announcements to one at a time: it is set when speech starts and cleared by
	 * the speech-completion callback. Progress messages that arrive in between only update
	 * downloadPercent.
	 */
	private boolean downloading = false;
	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // download finished
		        String filepath = CommonUtils.getStorageDir(context).getAbsolutePath() + "/下载/" + apkFileName;
		        ApkFileInfo apkInfo = ApkFileInfo.load(context, filepath);
		        String remotePackageName = apkInfo.getPackageName();
		        String remoteApkMd5 = Md5Util.fileMd5(filepath);
		        long remoteApkSize = apkInfo.getFileSize();
		        // All three checks must pass: the size is within 0.5 * 1024 = 512 bytes (1,000,000
		        // against 1,000,400 differs by 400 and passes), the file MD5 matches the server's
		        // fileMD5, and the package name matches this app's. Otherwise the file is deleted.
		        if (Math.abs(apkSize - remoteApkSize) < 0.5  * 1024 &&
		        		remoteApkMd5.equals(apkMd5) && 
		        		packageName.equals(remotePackageName)) {
		        	Speaker.getInstance().speakNow("下载成功,开始安装...");
		        	CommonUtils.installApk(context, apkFileName);
		        } else {
		        	Speaker.getInstance().speak("下载失败，文件校验失败，请稍候再试！");
		        	apkInfo.delete();
		        }
                break;
			case 3: // download failed
				String errorMessage = (String) msg.obj;
				Speaker.getInstance().speak("下载失败，请稍候再试！");
				Toast.makeText(context, "Fail:" + errorMessage, Toast.LENGTH_LONG).show();
				break;
			case 2: // download progress
				downloadPercent = msg.arg1;
				if (!downloading) {
					downloading = true;
					Speaker.getInstance().speak("已下载百分之" + downloadPercent, new Runnable() {
						@Override
						public void run() {
							downloading = false;
						}
					});
				}
			}
		}
	};
}
