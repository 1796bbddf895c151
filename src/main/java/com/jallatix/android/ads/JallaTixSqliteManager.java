/*
 * Keeps tracking URLs in the records table of jallatix_tracking.db: insert returns the new row id,
 * GetAllRecord lists every row by id, and delete removes one row by id.
 */
package com.jallatix.android.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tracking records not yet accepted by the server: an id and the tracking URL each.
 */
final class JallaTixSqliteManager extends SQLiteOpenHelper {

	JallaTixSqliteManager(Context context) {
		super(context, "jallatix_tracking.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps ids rising and never reuses a deleted one, so an id sent with a
		// tracking message can't later name a different record.
		db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	CopyOnWriteArrayList<Pair<Integer, String>> GetAllRecord() {
		CopyOnWriteArrayList<Pair<Integer, String>> records = new CopyOnWriteArrayList<Pair<Integer, String>>();
		// Ordered by id, so records come back in the order they were inserted.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT id, url FROM records ORDER BY id", null);
		while (cursor.moveToNext()) {
			records.add(new Pair<Integer, String>(cursor.getInt(0), cursor.getString(1)));
		}
		cursor.close();
		return records;
	}

	int insert(String url) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, narrowed here to int.
		return (int) getWritableDatabase().insert("records", null, values);
	}

	void delete(int id) {
		getWritableDatabase().delete("records", "id = ?", new String[] { String.valueOf(id) });
	}
}
