/*
 * Lists saved clipboard history from CommonphrasesProvider, newest first, followed by one command
 * item with id -1, and lets the user delete entries or pick one to paste. The editMode field
 * decides what a tap does. In edit mode a confirmation dialog comes before deleting one clip, or
 * before clearing them all for the -1 item. Otherwise the -1 item switches into edit mode, and a
 * tap on a clip closes the screen and commits the clip's text to the keyboard's current input
 * connection 500 ms later.
 */
package com.elvator.inputmethod.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;

import com.elvator.common.ClipboardUtil;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.InputController;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.session.InputSettings;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class ClipsSettings extends CommonListActivity {
	/**
	 * Starts true, so the screen opens in edit mode; fillListView and getPromptText both read it,
	 * so refreshListView must run after it changes.
	 */
	private boolean editMode = true;

	public static void start(Context context) {
		Intent intent = new Intent(context, ClipsSettings.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		enter(new CommonListFragment(this) {
			@Override
			public void fillListView(List<ListItem> itemList) {
				// Column 0 is the row id and column 1 the clip text, in the clips table's column
				// order; the id becomes cmdStrId so a delete can target that row.
				Cursor cursor = CommonphrasesProvider.queryClips();
				while (cursor.moveToNext()) {
					int id = cursor.getInt(0);
					String content = cursor.getString(1);
					itemList.add(new CommandItem(id, content));
				}
				cursor.close();

				// Added after the clips so clip positions start at 0, which lets index 0 identify
				// the newest clip in the delete branch.
				itemList.add(editMode ? new CommandItem(-1, "清空剪切板") : new CommandItem(-1, "编辑剪切板"));
			}

			@Override
			public String getPromptText() {
				return editMode ? "剪切板编辑界面" : "剪切板选择界面";
			}

			@Override
			public void onCmdItemClicked(final CommandItem item) {
				if (editMode) {
					final boolean clearAll = item.cmdStrId == -1;
					ConfirmDialog.open(mActivity, clearAll ? "确定要清空所有剪切板信息吗？" : "确定要删除该条剪切板信息吗？",
							new FullScreenDialog.onResultListener() {
								@Override
								public void onResult(boolean isOK) {
									if (isOK) {
										if (clearAll) {
											CommonphrasesProvider.clearClips();
											ClipboardUtil.setText("", mActivity);
											Speaker.getInstance().say("清空成功");
										} else {
											CommonphrasesProvider.deleteClip(item.cmdStrId);
											Speaker.getInstance().say("删除成功");

											List<ListItem> itemList = getListModel();
											// Ids sort descending, so index 0 is the newest clip;
											// deleting it also hands an empty string to
											// ClipboardUtil.setText.
											if (itemList.indexOf(item) == 0)
												ClipboardUtil.setText("", mActivity);

											itemList = getListModel();
											itemList.clear();
											fillListView(itemList);
											// More than one item means at least one clip remains
											// besides the -1 command; with only the command left,
											// control falls through to finish().
											if (itemList.size() > 1) {
												refreshModel();
												return;
											}
										}
										ClipsSettings.this.finish();
									}
								}
							});
				} else {
					if (item.cmdStrId == -1) {
						editMode = true;
						refreshListView();
						Speaker.getInstance().speak(getPromptText());
					} else {
						Speaker.getInstance().say("[p500]");
						ClipsSettings.this.finish();

						// Runs after finish() has been called; the full clip text is committed
						// with the cursor placed after it, then InputController.restoreState is
						// called.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Speaker.getInstance().speak("已粘贴");
								CharSequence toCommit = item.cmdStr;
								SoftKeyboard.commitWithAssociate(InputSettings.getInstance().getKeyboard().getCurrentInputConnection(),
										null, toCommit, toCommit.length());
								InputController.getInstance().restoreState();
							}
						}, 500);
					}
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause keeps the screen from lingering in the background; the next start
		// builds a fresh list in edit mode.
		finish();
	}
}
