/*
 * Base class for the table adapters, wrapping one shared SQLiteDatabase kept in the singleton
 * DBHelper's database field. A caller opens it with loadDataBase or readDataBase, may bracket work
 * with the transaction methods, and closes it with closeDataBase. Because the field is shared,
 * every adapter sees whichever database was opened last. The transaction wrappers do nothing while
 * no database is set, but the delete methods use it directly.
 */
package com.torvetra.tuber.db;

import android.content.Context;

// DB操作
public class DBAdapter {
	Context context;
	DBHelper helper;

    public DBAdapter(Context context) {
    	this.context = context;
    	// Every adapter gets the same DBHelper, so helper.database is shared across adapters and
    	// tables.
    	helper = DBHelper.getInstance(context);
    }

    // 読み書き可能でDB読み込み
    public void loadDataBase() {
    	helper.database = helper.getWritableDatabase();
    	// 呼び出し元ごとに参照を取り、closeDataBaseで返す(共有DBを他の呼び出し元の下で閉じない)
    	helper.database.acquireReference();
    }

    // 読み込み可能でDB読み込み
    public void readDataBase() {
    	// Works like loadDataBase but asks for a readable database, which the helper may still
    	// open writable.
    	helper.database = helper.getReadableDatabase();
    	helper.database.acquireReference();
    }

    // DBを閉じる
    public void closeDataBase() {
        if (helper.database != null) {
        	// close releases one reference, so each call pairs with one loadDataBase or
        	// readDataBase.
        	helper.database.close();
        }
    }

    // トランザクションを開始する
    public void beginTransaction() {
        if (helper.database != null) {
        	helper.database.beginTransaction();
        }
    }

    // トランザクションを成功で終了する
    public void setTransactionSuccessful() {
        if (helper.database != null) {
        	helper.database.setTransactionSuccessful();
        }
    }

    //トランザクションを終了する
    public void endTransaction() {
        if (helper.database != null) {
        	helper.database.endTransaction();
        }
    }

    // 削除(IDが一致するデータを削除する)
    public long delete(String tableName, long _id) {
        // Example: tableName "playlist" and _id 5 give "id = 5". The return is the number of rows
        // deleted.
        String strWhere = DBHelper.COLUM_ID + " = " + _id;
        return helper.database.delete(tableName, strWhere, null);
    }

    // 削除(指定された列の値が一致するデータを削除する)
    public long delete(String tableName, String col1, String data1, String col2,
        String data2) {
        // The values go into the SQL text exactly as given. For example, ("movie", "list_id", "3",
        // "sort", "1") gives "list_id = 3 and sort = 1".
        String strWhere = col1 + " = " + data1 + " and " + col2 + " = " + data2;
        return helper.database.delete(tableName, strWhere, null);
    }

    // 削除(テーブルのデータを全て削除する)
    public void deleteAll(String tableName) {
        // Every row is removed but the table stays. No transaction is opened here.
        helper.database.execSQL("delete from " + tableName + ";");
    }
    
}
