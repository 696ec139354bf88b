/*
 * Manages common phrases through a two-level list. The top level shows an add item with id -1
 * followed by the stored phrases, newest first. Picking the add item opens CommonphrasesInput with
 * request code 3. Picking a phrase records it in selectedItem and opens a second level that offers
 * update (request 1, prefilled with the phrase's text) and delete (request 2, via a DialogActivity
 * confirmation). onActivityResult applies the change through CommonphrasesProvider against
 * selectedItem and rebuilds the list.
 */
package com.elvator.inputmethod.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.CommandItem;
import com.elvator.common.DialogActivity;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.tv.R;

public class CommonphrasesSettings extends ListTouchFormActivity {
	public static void start(Context context) {
		Intent intent = new Intent(context, CommonphrasesSettings.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled edit or a declined confirmation,
		// change nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				CommonphrasesProvider.deletePhrase(selectedItem.cmdStrId);
				Speaker.getInstance().say("删除成功");
			} else if (requestCode == 1) {
				String text = data.getStringExtra("result_value");
				CommonphrasesProvider.updatePhrase(selectedItem.cmdStrId, text);
				Speaker.getInstance().say("修改成功");
			} else if (requestCode == 3) {
				CommonphrasesProvider.addPhrase(data.getStringExtra("result_value"));
				Speaker.getInstance().say("添加成功");
			}
			// secondLevelClickListener goes back to the top level right after launching, so the
			// rebuilt phrase list is the one on screen.
			itemListUpdater.doSomethingWithItemList();
			mListAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onBackPressed() {
		// At the top level back leaves the activity; at a deeper level it returns one level.
		if (mCurrentLevel <= 1) {
			super.onBackPressed();
		} else {
			notifyBackToPreviousLevel(this);
		}
	}

	/**
	 * Set by a top-level tap and read by the update branch and later by onActivityResult, so it
	 * must survive the round trip to the child activity.
	 */
	private CommandItem selectedItem = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LevelItems levelItems = new LevelItems(null,
				topLevelClickListener, itemListUpdater,
				itemListUpdater);
		levelItems.setStrings(this.getString(R.string.commonphrases_v), this.getString(R.string.commonphrases_v)
				+ "，选择已存在的常用短语可以进行修改和删除，选择添加常用短语进行添加！");
		notifyNewLevelEnter(this, levelItems);
	}

	ItemListHandler itemListUpdater = new ItemListHandler() {
		@Override
		public void doSomethingWithItemList() {
			mItemList.clear();
			// The add item goes first, so position 0 is always the add command and phrases start
			// at position 1.
			mItemList.add(new CommandItem(-1, "添加常用短语"));
			Cursor c = CommonphrasesProvider.queryPhrases();
			while (c.moveToNext()) {
				int id = c.getInt(0);
				String content = c.getString(1);
				mItemList.add(new CommandItem(id, content));
			}
			c.close();
		}
	};

	AdapterView.OnItemClickListener topLevelClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectedItem = (CommandItem) mItemList.get(position);
			if (selectedItem.cmdStrId == -1) {
				CommonphrasesInput.start(CommonphrasesSettings.this, null, 3);
			} else {
				int[] cmdStrIds = new int[] { R.string.update, R.string.delete };
				LevelItems levelItems = new LevelItems(cmdStrIds,
						secondLevelClickListener, null, null);
				levelItems.setStrings(CommonphrasesSettings.this.getString(R.string.commonphrases_o),
						CommonphrasesSettings.this.getString(R.string.commonphrases_o) + "，选择修改或删除操作！");
				notifyNewLevelEnter(CommonphrasesSettings.this, levelItems);
			}
		}
	};
	
	AdapterView.OnItemClickListener secondLevelClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			CommandItem command = (CommandItem) mItemList.get(position);
			// Second-level items carry the string resource ids as cmdStrId, which is what these
			// cases match.
			switch (command.cmdStrId) {
			case R.string.delete:
				Intent intent = new Intent(CommonphrasesSettings.this, DialogActivity.class);
				intent.putExtra("PromptString", "确定要删除该常用短语吗？");
				startActivityForResult(intent, 2);
				break;
			case R.string.update:
				CommonphrasesInput.start(CommonphrasesSettings.this, selectedItem.cmdStr, 1);
				break;
			}
			// Going back a level right away means the launched screen's result is handled while
			// the phrase list is showing.
			notifyBackToPreviousLevel(CommonphrasesSettings.this);
		}
	};
}
