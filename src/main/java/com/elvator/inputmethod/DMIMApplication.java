package com.elvator.inputmethod;

import android.app.Application;
import android.content.Context;

import app.core.Bootstrap;
import com.elvator.common.Speaker;

/**
 * The application. Its two context fields are read by the pinyin engine (IMEInterface, when its
 * class loads) and the Huawei recogniser, so they are set here, before any service or screen
 * runs. The settings store is opened and the usage statistics started here as well.
 */
public class DMIMApplication extends Application {
	public static Context a;
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		a = this;
		context = this;
		Bootstrap.init(this);
		Speaker.getInstance().init(this);
	}
}
