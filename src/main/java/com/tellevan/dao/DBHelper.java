/*
 * Singleton SQLiteOpenHelper over the local database: onCreate builds each table listed in TABLES,
 * and the object select and insertObject map rows to objects by reflection, matching column names
 * to public, non-static String or Integer fields. Other methods read one value, count rows, delete
 * or run raw statements. The Context comes from ShareApplication.share, so getDBHelper works only
 * after the Application's onCreate.
 */
package com.tellevan.dao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellevan.app.ShareApplication;

/**
 * The app's local tables. Objects are stored and read back by their public fields, one column each.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Each entry is the text after CREATE TABLE; a column fills an object field only when its name
	 * matches the field's name.
	 */
	private static final String[] TABLES = {
			"area (c_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, word TEXT, cityId TEXT, cityName TEXT)",
			"business (c_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, word TEXT, cityId TEXT, cityName TEXT, areaId TEXT, areaName TEXT, username TEXT, password TEXT, isOpenLunch TEXT)",
			"buildings (c_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, word TEXT, businessId TEXT, businessName TEXT)",
			"types (c_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, isclick TEXT)",
			"huodongmsg (type TEXT, title TEXT, id TEXT)",
			"shangjiabankcard (c_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, address TEXT, number TEXT, phone TEXT, isModify TEXT, other1 TEXT, other2 TEXT)",
			"listinfo (key TEXT, json TEXT, listtype TEXT)",
			"listitemfa (nid TEXT, title TEXT, des TEXT, icon TEXT, u_date TEXT, other TEXT, other1 TEXT, other2 TEXT, other3 TEXT, level TEXT, preferential TEXT, phone TEXT, address TEXT, sa TEXT, n_mark TEXT, list_type TEXT)",
			"part_list (part_name TEXT, part_sa TEXT)" };

	private static DBHelper dbHelper;

	private DBHelper() {
		// Version 1 of the file panzhongcan.db; onCreate runs only when the file does not yet
		// exist.
		super(ShareApplication.share, "panzhongcan.db", null, 1);
	}

	public static synchronized DBHelper getDBHelper() {
		if (dbHelper == null) {
			dbHelper = new DBHelper();
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE " + table);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static String where(String where) {
		// A null or empty condition becomes null, which the platform reads as no WHERE clause, so
		// every row matches.
		return where == null || where.length() == 0 ? null : where;
	}

	/**
	 * The first row's column, or null.
	 */
	public String select(String table, String column, String where, String[] args) {
		Cursor c = getReadableDatabase().query(table, new String[] { column }, where(where), args, null, null, null, "1");
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public <T> ArrayList<T> select(String table, Class<T> cls, String where, int offset, int count) throws Exception {
		return select(table, cls, where, null, offset, count);
	}

	public <T> ArrayList<T> select(String table, Class<T> cls, String where, String[] args, int offset, int count) throws Exception {
		ArrayList<T> list = new ArrayList<T>();
		// The limit "offset,count" tells SQLite to skip offset rows, then take count: offset 20
		// and count 10 give "20,10", rows 21 to 30.
		Cursor c = getReadableDatabase().query(table, null, where(where), args, null, null, null, offset + "," + count);
		try {
			while (c.moveToNext()) {
				// newInstance needs a public no-argument constructor.
				T item = cls.newInstance();
				for (Field f : fields(cls)) {
					int i = c.getColumnIndex(f.getName());
					// Missing columns (index -1) and NULL cells leave the field at its initial
					// value; Integer fields are read as int, all others as text.
					if (i >= 0 && !c.isNull(i)) {
						f.set(item, f.getType() == Integer.class ? Integer.valueOf(c.getInt(i)) : c.getString(i));
					}
				}
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public int counts(String table, String where) {
		Cursor c = getReadableDatabase().query(table, new String[] { "count(*)" }, where(where), null, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public void delete(String table, String where, String[] args) {
		getWritableDatabase().delete(table, where(where), args);
	}

	public void insertObject(Object entity, String table) throws Exception {
		ContentValues values = new ContentValues();
		for (Field f : fields(entity.getClass())) {
			Object value = f.get(entity);
			if (value != null) {
				// Each value is stored as its string form; null fields are left out, so their
				// columns stay NULL.
				values.put(f.getName(), String.valueOf(value));
			}
		}
		// insertOrThrow throws SQLException when the row cannot be inserted, whereas the insert
		// used below returns -1.
		getWritableDatabase().insertOrThrow(table, null, values);
	}

	/**
	 * Keeps a list's answer (json) under key, for the list type listtype.
	 */
	public void insert(String key, String json, String listtype) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("json", json);
		values.put("listtype", listtype);
		// listinfo has no unique column, so inserting the same key again adds another row.
		getWritableDatabase().insert("listinfo", null, values);
	}

	public void clearFeedTable(String table) {
		getWritableDatabase().delete(table, null, null);
	}

	public void delete_table_huodongmsg() {
		clearFeedTable("huodongmsg");
	}

	/**
	 * Runs each of the given SQL statements.
	 */
	public void deleteall(String[] sqls) {
		for (String sql : sqls) {
			getWritableDatabase().execSQL(sql);
		}
	}

	private static ArrayList<Field> fields(Class<?> cls) {
		ArrayList<Field> list = new ArrayList<Field>();
		// getFields returns public fields, inherited ones included.
		for (Field f : cls.getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && (f.getType() == String.class || f.getType() == Integer.class)) {
				list.add(f);
			}
		}
		return list;
	}
}
