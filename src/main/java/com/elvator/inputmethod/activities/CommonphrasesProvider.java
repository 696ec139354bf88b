/*
 * Keeps two SQLite databases. One holds editable common phrases, seeded with five defaults and
 * reachable both through content URIs and through static helpers. The other holds clipboard
 * history capped at 50 rows and is reachable only through static helpers. onCreate stores both
 * helpers in static fields and registers a clipboard listener that passes each non-empty primary
 * clip to saveClip, so the static methods work only after the provider has been created. Static
 * queries return rows newest first, with column 0 as the id and column 1 as the text.
 */
package com.elvator.inputmethod.activities;

import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.elvator.common.ClipboardUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CommonphrasesProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.elvator.inputmethod/commonphrases");

	private static final int COMMONPHRASES = 1;
	private static final int COMMONPHRASE_ID = 2;
	/**
	 * Maps the bare collection path to COMMONPHRASES and a numeric child path such as
	 * commonphrases/7 to COMMONPHRASE_ID.
	 */
	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.elvator.inputmethod", "commonphrases",
				COMMONPHRASES);
		uriMatcher.addURI("com.elvator.inputmethod", "commonphrases/#",
				COMMONPHRASE_ID);
	}

	private static CommonphrasesDbHelper commonDbHelper;
	private static ClipsDbHelper clipsDbHelper;

	private class CommonphrasesDbHelper extends SQLiteOpenHelper {
		private final static String DB_NAME = "db_commonphrases";
		private final static int VERSION = 1;
		private final static String TABLE_COMMONPHRASE = "commonphrases";
		private final static String KEY_ID = "id";
		private final static String KEY_CONTENT = "content";
		private final static String FORMAT = "create table {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT)";

		private CommonphrasesDbHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Produces "create table commonphrases (id INTEGER PRIMARY KEY AUTOINCREMENT, content
			// TEXT)".
			String CREATE_TABLE_COMMONPHRASE = MessageFormat.format(FORMAT,
					TABLE_COMMONPHRASE, KEY_ID, KEY_CONTENT);
			db.execSQL(CREATE_TABLE_COMMONPHRASE);

			String[] contents = {
					"我现在在忙，稍后联系你。",
					"手机没电了，我稍后联系你。",
					"稍等一下，我马上就到。",
					"事情已经办妥，请放心。",
					"好的，非常感谢您。",
			};
			ContentValues initialValues = new ContentValues();
			// Each default phrase becomes its own row with an increasing id, so under
			// id-descending order the last one listed appears first.
			for (String content : contents) {
				initialValues.clear();
				initialValues.put(KEY_CONTENT, content);
				db.insert(TABLE_COMMONPHRASE, null, initialValues);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private class ClipsDbHelper extends SQLiteOpenHelper {
		private final static String DB_NAME = "db_clips";
		private final static int VERSION = 1;
		private final static String TABLE_CLIPS = "clips";
		private final static String KEY_ID = "id";
		private final static String KEY_CONTENT = "content";
		private final static String FORMAT = "create table {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT)";

		private ClipsDbHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String CREATE_TABLE_CLIPS = MessageFormat.format(FORMAT, TABLE_CLIPS, KEY_ID, KEY_CONTENT);
			db.execSQL(CREATE_TABLE_CLIPS);
			// On the first creation of the clips database, the current clipboard text becomes the
			// first history row if it is non-empty; getContext() is the enclosing provider's
			// context.
			String text = ClipboardUtil.getText(getContext());
			if (!TextUtils.isEmpty(text)) {
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_CONTENT, text);
				db.insert(TABLE_CLIPS, null, initialValues);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Accumulates a WHERE clause and its positional arguments, keeping the arguments in the same
	 * order as the clauses that use them.
	 */
	private static class QueryBuilder {
		public QueryBuilder() {
			selection = new StringBuilder();
			selectionArgs = new ArrayList<String>();
		}

		public StringBuilder selection;
		public List<String> selectionArgs;

		/**
		 * Each non-empty clause is wrapped in parentheses and AND-joined, and its args are
		 * appended via toString(). Example: "content like ?" with "a%", then "id = ?" with "7",
		 * gives "(content like ?) AND (id = ?)" with args a%, 7. A null or empty clause drops its
		 * args too.
		 */
		public <T> void appendCondition(String where, T... args) {
			if (where == null || where.length() == 0)
				return;

			if (selection.length() != 0)
				selection.append(" AND ");
			selection.append("(").append(where).append(")");
			// A null array arrives here when the caller passed no selectionArgs.
			if (args == null) {
				return;
			}
			for (T arg : args) {
				selectionArgs.add(arg.toString());
			}
		}

		public String[] getSelectionArgs() {
			String[] args = new String[selectionArgs.size()];
			return selectionArgs.toArray(args);
		}

		public String getSelection() {
			return selection.toString();
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Both URI forms delete from the phrases table; for the id form the row id is ANDed onto
		// any caller selection, and observers of the URI are notified afterwards.
		SQLiteDatabase db = commonDbHelper.getWritableDatabase();

		int ret;
		int match = uriMatcher.match(uri);
		switch (match) {
		case COMMONPHRASES:
		case COMMONPHRASE_ID:
			QueryBuilder query = buildQuery(uri, selection, selectionArgs,
					match);
			ret = db.delete(CommonphrasesDbHelper.TABLE_COMMONPHRASE,
					query.getSelection(), query.getSelectionArgs());
			break;
		default:
			throw new UnsupportedOperationException("Cannot delete URI: " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return ret;
	}

	private String getIdFromUri(Uri uri) {
		// For commonphrases/7 the segments are "commonphrases" and "7", so index 1 is the id.
		return uri.getPathSegments().get(1);
	}

	private QueryBuilder buildQuery(Uri uri, String selection, String[] selectionArgs, int match) {
		QueryBuilder query = new QueryBuilder();
		// The cast passes the array as the varargs list itself rather than as a single element.
		query.appendCondition(selection, (Object[]) selectionArgs);
		if (match == COMMONPHRASE_ID) {
			String id = getIdFromUri(uri);
			query.appendCondition(CommonphrasesDbHelper.KEY_ID + " = ?", id);
		}
		return query;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes to the phrases table whatever the URI. It returns CONTENT_URI with the new id
		// appended, or null when SQLite reports -1, in which case no change is notified.
		SQLiteDatabase db = commonDbHelper.getReadableDatabase();
		long id;
		id = db.insert(CommonphrasesDbHelper.TABLE_COMMONPHRASE, null, values);
		if (id == -1)
			return null;
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
	}

	@Override
	public boolean onCreate() {
		commonDbHelper = new CommonphrasesDbHelper(getContext());
		clipsDbHelper = new ClipsDbHelper(getContext());

		final ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
			@Override
			public void onPrimaryClipChanged() {
				CharSequence text = clipboardManager.getText();
				// Empty clips are skipped, so only real text reaches the history.
				if (!TextUtils.isEmpty(text))
					saveClip(text.toString());
			}
		});

		return true;
	}

	/**
	 * Wraps a cursor but still exposes its CrossProcessCursor window methods, forwarding each to
	 * the wrapped cursor; the constructor cast relies on the SQLite query cursor implementing that
	 * interface.
	 */
	private class CrossProcessCursorWrapper extends CursorWrapper implements CrossProcessCursor {
		private CrossProcessCursor crossProcessCursor;

		public CrossProcessCursorWrapper(Cursor cursor) {
			super(cursor);
			crossProcessCursor = (CrossProcessCursor) cursor;
		}

		@Override
		public void fillWindow(int position, CursorWindow window) {
			crossProcessCursor.fillWindow(position, window);
		}

		@Override
		public CursorWindow getWindow() {
			return crossProcessCursor.getWindow();
		}

		@Override
		public boolean onMove(int oldPosition, int newPosition) {
			return crossProcessCursor.onMove(oldPosition, newPosition);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = commonDbHelper.getReadableDatabase();

		int match = uriMatcher.match(uri);
		// Unknown URIs fail here, before any query runs.
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		QueryBuilder query = buildQuery(uri, selection, selectionArgs, match);
		Cursor cursor = db.query(CommonphrasesDbHelper.TABLE_COMMONPHRASE,
				projection, query.getSelection(), query.getSelectionArgs(),
				null, null, sortOrder);

		if (cursor != null)  {
			cursor = new CrossProcessCursorWrapper(cursor);
			// Registering on the wrapper lets clients observing this URI see the notifyChange
			// calls that insert, update and delete make.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = commonDbHelper.getReadableDatabase();
		// Builds the clause the same way as delete and query, so an id URI limits the update to
		// that row.
		QueryBuilder query = buildQuery(uri, selection, selectionArgs, uriMatcher.match(uri));
		int count = db.update(CommonphrasesDbHelper.TABLE_COMMONPHRASE, values, query.getSelection(), query.getSelectionArgs());
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Returns the new row id, or -1 when the newest clip was extended in place instead.
	 */
	public static long saveClip(String text) {
		long ret = -1;
		SQLiteDatabase db = clipsDbHelper.getWritableDatabase();
		Cursor c = CommonphrasesProvider.queryClips();
		if (c.moveToNext()) {
			String lastClip = c.getString(1);
			// 新内容以最近一条开头时，更新该条记录
			if (text.startsWith(lastClip)) {
				// Example: the newest row holds "abc" and the new text is "abcdef", so that row
				// becomes "abcdef" and no row is added. Copying "abc" again also matches, so
				// repeats of the newest clip add nothing.
				long lastId = c.getLong(0);
				ContentValues values = new ContentValues();
				values.put(ClipsDbHelper.KEY_CONTENT, text);
				db.update(ClipsDbHelper.TABLE_CLIPS, values, ClipsDbHelper.KEY_ID + " = " + lastId, null);
				c.close();
				return ret;
			}
		}
		c.close();
		
		// 保存历史记录，并去重
		db.delete(ClipsDbHelper.TABLE_CLIPS, ClipsDbHelper.KEY_CONTENT + "=?", new String[]{text});
		// Because identical rows are deleted first, copying an older clip again moves it to the
		// newest id instead of duplicating it.
		ContentValues initialValues = new ContentValues();
		initialValues.put(ClipsDbHelper.KEY_CONTENT, text);
		ret = db.insert(ClipsDbHelper.TABLE_CLIPS, null, initialValues);
		// Keeps only the 50 highest ids; with 50 rows stored, inserting another removes the one
		// with the lowest id.
		db.execSQL("delete from " + ClipsDbHelper.TABLE_CLIPS + " where " + ClipsDbHelper.KEY_ID + " not in " +
			   "(select " + ClipsDbHelper.KEY_ID + " from " + ClipsDbHelper.TABLE_CLIPS + " order by " + ClipsDbHelper.KEY_ID + " desc" + " limit " +
			   50 + ")");
		return ret;
	}

	public static Cursor queryPhrases() {
		SQLiteDatabase db = commonDbHelper.getReadableDatabase();
		// Rows come back newest first; the caller owns the cursor and must close it.
		return db.query(CommonphrasesDbHelper.TABLE_COMMONPHRASE, null, null, null, null, null, CommonphrasesDbHelper.KEY_ID + " desc");
	}

	public static Cursor queryClips() {
		SQLiteDatabase db = clipsDbHelper.getReadableDatabase();
		return db.query(ClipsDbHelper.TABLE_CLIPS, null, null, null, null, null, ClipsDbHelper.KEY_ID + " desc");
	}

	public static boolean deletePhrase(int id) {
		SQLiteDatabase db = commonDbHelper.getWritableDatabase();
		// True only when exactly one row was removed, so an unknown id gives false.
		return db.delete(CommonphrasesDbHelper.TABLE_COMMONPHRASE, CommonphrasesDbHelper.KEY_ID + " = " + id, null) == 1;
	}

	public static boolean deleteClip(int id) {
		SQLiteDatabase db = clipsDbHelper.getWritableDatabase();
		return db.delete(ClipsDbHelper.TABLE_CLIPS, ClipsDbHelper.KEY_ID + " = " + id, null) == 1;
	}

	public static boolean clearClips() {
		SQLiteDatabase db = clipsDbHelper.getWritableDatabase();
		// "1=1" matches every row; the result is true only if at least one row existed.
		return db.delete(ClipsDbHelper.TABLE_CLIPS, "1=1", null) > 0;
	}

	public static long addPhrase(String content) {
		SQLiteDatabase db = commonDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CommonphrasesDbHelper.KEY_CONTENT, content);
		// Returns the new row id, or -1 if the insert failed.
		return db.insert(CommonphrasesDbHelper.TABLE_COMMONPHRASE, null, values);
	}

	public static boolean updatePhrase(int id, String content) {
		SQLiteDatabase db = commonDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CommonphrasesDbHelper.KEY_CONTENT, content);
		// True only when exactly one row changed.
		return db.update(CommonphrasesDbHelper.TABLE_COMMONPHRASE, values, CommonphrasesDbHelper.KEY_ID + " = " + id, null) == 1;
	}
}
