/*
 * Stores favorite app package names in a single SQLite table, favor_table in apps.db, with one row
 * per slot index. Callers share one instance from getInstance. The open-helper hooks do nothing,
 * so addFavor creates the table on demand before each insert. Reading turns each row back into a
 * MenuItem with the package's icon and label from AppHelper; deleting removes a slot by its index.
 */
package com.android.touch.favor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.android.touch.model.MenuItem;
import com.android.touch.util.AppHelper;

import java.util.ArrayList;

public class FavorDbHelper extends SQLiteOpenHelper {

	private Context context;
	private static FavorDbHelper instance;

	/**
	 * The open helper gets the application context, but the context passed in is what AppHelper
	 * later uses for icon and label lookups.
	 */
	private FavorDbHelper(Context context) {
		super(context.getApplicationContext(), "apps.db", null, 1);
		this.context = context;
	}

	/**
	 * Synchronized so concurrent first calls create one instance; after that, the context argument
	 * is ignored.
	 */
	public synchronized static FavorDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new FavorDbHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void createTable() {
		SQLiteDatabase db = getWritableDatabase();
		StringBuffer buffer = new StringBuffer();
		// IF NOT EXISTS lets every addFavor call run this again harmlessly; since favor_index is
		// the primary key, each slot holds one package.
		buffer.append("CREATE TABLE IF NOT EXISTS ");
		buffer.append("favor_table");
		buffer.append(" (");
		buffer.append("favor_index INTEGER NOT NULL, ");
		buffer.append("pkg TEXT NOT NULL, ");
		buffer.append("PRIMARY KEY (favor_index) ");
		buffer.append(");");
		db.execSQL(buffer.toString());
	}

	/**
	 * Deletes by item.type alone; errors are logged, not thrown.
	 */
	public void deleteFavor(MenuItem item) {
		// 删除一条数据
		final String deleteString = "delete from favor_table "
				+ " where favor_index = " 
				+ item.type;
		try {
			SQLiteDatabase db = getWritableDatabase();
			SQLiteStatement stm = db.compileStatement(deleteString);
			stm.execute();
		} catch (Exception e) {
			Log.e("FavorDBHelper", "deleteItemFromFavor Error tableName=" + "favor_table" + "-index=" + item.type
					+ ",pkg=" + item.subtitle);
		}
	}

	/**
	 * Returns false when the insert throws, for example a duplicate slot: adding type 3 twice
	 * makes the second call return false.
	 */
	public boolean addFavor(MenuItem item) {
		boolean flag = true;
		createTable();
		try {
			SQLiteStatement stmInsert;
			SQLiteDatabase db = getWritableDatabase();
			stmInsert = db
					.compileStatement("insert into favor_table(favor_index,pkg)values(?,?)");
			stmInsert.bindLong(1, item.type);
			stmInsert.bindString(2, item.subtitle);
			stmInsert.execute();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
			Log.e("FavorDBHelper", "addItemToFavor Error tableName=" + "favor_table" + "-index=" + item.type
					+ ",pkg=" + item.subtitle);
		}
		return flag;
	}

	/**
	 * Rows come back in index order, and empty packages are skipped. If the table doesn't exist
	 * yet, the query throws, the exception is caught, and the list is empty.
	 */
	public ArrayList<MenuItem> getFavorites() {
		ArrayList<MenuItem> list = new ArrayList<MenuItem>();
		try {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select favor_index,pkg from favor_table order by favor_index",
							null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int index = cursor.getInt(0);
					String pkg = cursor.getString(1);
					if (!TextUtils.isEmpty(pkg)) {
						MenuItem item = new MenuItem(index, pkg,
								AppHelper.getAppIcon(context, pkg),
								AppHelper.getAppLabel(context, pkg));
						list.add(item);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
