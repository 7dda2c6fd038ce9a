/*
 * Manages the surname database as a single shared SQLiteOpenHelper. When the database file is
 * first created, it fills table MYOJIOMIKUJI from the MYOJI.csv asset inside one transaction.
 */
package net.obdefen.myojiOmikuji;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MyojiData extends SQLiteOpenHelper{

	private static MyojiData instance;
	/**
	 * Asset source for the CSV, taken from the first getInstance call and used only in onCreate.
	 */
	AssetManager as;
	
	//コンストラクタ
	private MyojiData(Context context, AssetManager as){
		//テーブルの作成バージョンが変更になったら、第四引数の数値を変えてください
		super(context, "myojiOmikuji.db", null, 1);
		this.as = as;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//テーブル作成
		db.execSQL("CREATE TABLE MYOJIOMIKUJI (_id INTEGER PRIMARY KEY , MYOJIKANJI TEXT ); ");
		
		BufferedReader br = null;
		InputStream is = null;
		String str;
		String[] strAry;
        
		//一括処理をするようにする
        // All rows are inserted in one transaction, which is much faster than one commit per
        // insert.
        db.beginTransaction();
		try {
			is = as.open("MYOJI.csv");
            br = new BufferedReader(new InputStreamReader(is));
            
            while ((str = br.readLine()) != null) {
            	// Each line is split on commas into _id and MYOJIKANJI; for example, "7,X" inserts
            	// row 7 with the text "X". A line with fewer than two fields throws and aborts the
            	// whole load.
            	strAry = str.split(",");
            	ContentValues values = new ContentValues();
            	values.put("_id", strAry[0]);
            	values.put("MYOJIKANJI", strAry[1]);
            	// insert returns -1 instead of throwing when an _id is repeated, so a duplicate
            	// line is skipped and the load continues.
            	db.insert("MYOJIOMIKUJI", null, values);
            }
            // Marks the transaction as committed only after every line has been read; if an
            // exception is thrown first, endTransaction rolls all the inserts back.
            db.setTransactionSuccessful();
            
		} catch (Exception e) {
            // 読み込みに失敗した場合は作成を取り消し、次に開くときに作り直す
            throw new RuntimeException(e);
    	} finally {
            db.endTransaction();
            // ストリームを閉じる
            if (br != null) {
                    // The reader is closed only when it was created; the stream is closed first.
                    try { is.close(); br.close(); } catch (IOException e) { }
            }
        }
	}

	/**
	 * Empty, so raising the version passed to the constructor changes no existing data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//バージョンがあがったときに動作
	}

	//MyojiDataをシングルトンで返してくれます
	public static synchronized MyojiData getInstance(Context context, AssetManager as){
		// Synchronized so that only one helper is ever created; later calls ignore their context
		// and asset arguments.
		if(instance == null){
			instance = new MyojiData(context, as);
		}
		
		return instance;
	}
	
}
