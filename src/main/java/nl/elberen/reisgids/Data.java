/*
 * Keeps the last known map position in a one-row SQLite table "params", which is created and
 * seeded with default coordinates when the database is first made. getLastPos reads that row back
 * into a Location and setLastPos overwrites it. The constructor opens the writable database at
 * once, and it stays open until close().
 */
package nl.elberen.reisgids;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

public class Data {
	private static final String DB_CREATE1 = "create table params( "
			+ "lastlon real not null, lastlat real not null);";

	private DBHelper mDbHelper;
	private SQLiteDatabase mDb;
	private Context mContext;

	public Data(Context context) {
		mContext = context;
		mDbHelper = new DBHelper(mContext, "ReisgidsDb", null, 1);
		mDb = mDbHelper.getWritableDatabase();
	}

	public void close() {
		mDb.close();
	}

	String Replq(String s) {
		return s.replace("'", "''");
	}

	public SQLiteDatabase db() {
		return mDb;
	}

	/**
	 * Takes columns 0 and 1 from the first row ordered by ROWID. It relies on the row that
	 * onCreate or onUpgrade inserted.
	 */
	Location getLastPos() {
		Location pos = new Location("");
		Cursor c = mDb.query("params", new String[] { "lastlon", "lastlat",
				"ROWID" }, null, null, null, null, "ROWID");
		c.moveToFirst();
		pos.setLongitude(c.getDouble(0));
		pos.setLatitude(c.getDouble(1));
		c.close();
		return pos;
	}

	/**
	 * The update has no where clause, so it rewrites every row. With the single seeded row, that
	 * row is the stored position.
	 */
	void setLastPos(Location pos) {
		mDb.execSQL("update params set lastlon="
				+ pos.getLongitude() + ",lastlat="
				+ pos.getLatitude());
	}

	/**
	 * onCreate runs when the database file does not exist yet. onUpgrade runs when the version
	 * passed in (1) is above the stored one. Both leave the table holding one row.
	 */
	private class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(DB_CREATE1);
			// standaardlocatie
			db.execSQL("insert into params(lastlon,lastlat) values(5.6, 52.5);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int nOudeVersie,
				int nNieuweVersie) {
			// An exception from the drop is swallowed, so a missing table does not stop the
			// rebuild below.
			try {
				db.execSQL("drop table params;");
			} catch (Exception e) {
			}

			db.execSQL(DB_CREATE1);
			// standaardlocatie
			db.execSQL("insert into params(lastlon,lastlat) values(5.6, 52.5);");
		}
	}
}
