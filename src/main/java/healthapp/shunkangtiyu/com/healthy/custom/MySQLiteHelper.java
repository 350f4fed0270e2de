/*
 * Opens a SQLite database whose single user table keeps one row per unique username with an access
 * token, an integer expiry and a JSON text column.
 */
package healthapp.shunkangtiyu.com.healthy.custom;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

	public MySQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table user (id integer primary key autoincrement, username text not null unique,access_token text,expiry_date integer,json text)";
		db.execSQL(sql);
	}

	/**
	 * Raising the version passes through here with no schema change, so the user table keeps its
	 * original columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
