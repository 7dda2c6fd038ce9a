package net.obdefen.myojiOmikuji;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper kept as a single instance, like MyojiData. It holds the button link taps that could
 * not be sent to the server.
 */
public class SqliteData extends SQLiteOpenHelper {

	private static SqliteData instance;

	//コンストラクタ
	private SqliteData(Context context) {
		super(context, "sqliteData.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//テーブル作成
		db.execSQL("CREATE TABLE BUTTONLINKACCESSTEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, BUTTONNAME TEXT, ACCESSYEAR INTEGER, ACCESSMONTH INTEGER, ACCESSDAY INTEGER); ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//バージョンがあがったときに動作
	}

	//SqliteDataをシングルトンで返してくれます
	public static synchronized SqliteData getInstance(Context context, AssetManager as) {
		if (instance == null) {
			instance = new SqliteData(context);
		}
		return instance;
	}

	/**
	 * ボタンリンクアクセスをTempテーブルに保存する
	 */
	public synchronized void insertButtonLinkAccessTemp(String buttonName, int year, int month, int day) {
		ContentValues values = new ContentValues();
		values.put("BUTTONNAME", buttonName);
		values.put("ACCESSYEAR", year);
		values.put("ACCESSMONTH", month);
		values.put("ACCESSDAY", day);
		getWritableDatabase().insert("BUTTONLINKACCESSTEMP", null, values);
	}
}
