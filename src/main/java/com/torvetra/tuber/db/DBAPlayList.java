/*
 * Stores and reads playlist rows (number, name, sort position) on the shared database held by
 * DBHelper. Public methods pass the fixed table name to protected workers, as in the movie
 * adapter. findAll joins in a per-playlist count of movie rows, so each result carries its movie
 * count, while search returns the same rows without the count. Deletion goes by row id through
 * DBAdapter, and the database must be opened first with loadDataBase or readDataBase.
 */
package com.torvetra.tuber.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

// DB playlist テーブル操作
public class DBAPlayList extends DBAdapter {
    private static final String TABLE_NAME = "playlist";

    public DBAPlayList(Context context) {
        super(context);
    }

    // プレイリスト（テーブル）に1件のプレイリストを挿入する
    public long insert(DataPlayList data) {
        return insert(TABLE_NAME, data);
    }

    // プレイリスト（テーブル）にプレイリストを配列分挿入する
    public long insert(ArrayList<DataPlayList> listData) {
        return insert(TABLE_NAME, listData);
    }

    // プレイリスト（テーブル）から、1件のプレイリストを削除する
    public long delete(DataPlayList data) {
        // Only data.id is read, so the row is matched by its primary key alone.
        return super.delete(TABLE_NAME, data.id);
    }

    // プレイリスト（テーブル）から、全てのプレイリストを取得する
    public ArrayList<DataPlayList> findAll() {
        return findAll(TABLE_NAME);
    }

    // プレイリスト（テーブル）から、全てのプレイリストを削除する
    public void deleteAll() {
        super.deleteAll(TABLE_NAME);
    }

    // プレイリスト（テーブル）から、プレイリストを取得する（検索条件は使用しない）
    public ArrayList<DataPlayList> search(DataPlayList data) {
        return search(TABLE_NAME, data);
    }

    // プレイリスト（テーブル）に1件のプレイリストを挿入する(実処理)
    protected long insert(String tableName, DataPlayList data) {
        boolean success = false;
        long rowID = 0;

        beginTransaction();

        try {
            // No id is put, so SQLite picks the rowid, and the method returns it.
            ContentValues values = new ContentValues();
            values.put(DBHelper.COLUM_LIST_ID, data.listId);
            values.put(DBHelper.COLUM_NAME, data.name);
            values.put(DBHelper.COLUM_SORT, data.sort);

            rowID = helper.database.insert(tableName, null, values);
            setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            ;
        } finally {
            endTransaction();
        }

        // On an exception the transaction rolls back and 0 is returned.
        if (!success) {
            rowID = 0;
        }

        return rowID;
    }

    // プレイリスト(テーブル)にプレイリストを配列分挿入する(実処理)
    protected long insert(String tableName, ArrayList<DataPlayList> listData) {
        boolean success = false;
        long rowID = 0;

        beginTransaction();

        try {
            // Without a column list, the four placeholders map to the table's columns in created
            // order: id, list_id, name, sort. The id is bound explicitly, so an id already present
            // makes executeInsert throw, and the whole batch rolls back and returns 0.
            SQLiteStatement stmt =
                helper.database.compileStatement(
                "INSERT INTO " + tableName 
                    + " values " 
                    + " (?, ?, ?, ?);"
                );

            // rowID keeps the last row's id. An empty list returns 0.
            for (int i = 0; i < listData.size(); i++) {
                DataPlayList data = listData.get(i);

                //@formatter:off
                stmt.bindLong(1, data.id);
                stmt.bindLong(2, data.listId);
                stmt.bindString(3, data.name);
                stmt.bindLong(4, data.sort);
                //@formatter:on
                rowID = stmt.executeInsert();
            }
            stmt.close();
            success = true;
            setTransactionSuccessful();
        } catch (Exception e) {
            ;
        } finally {
            endTransaction();
        }

        if (!success) {
            rowID = 0;
        }

        return rowID;
    }

    // プレイリスト（テーブル）から、全てのプレイリストを取得する(実処理)
    // プレイリスト内の動画数も取得するため結合する
    protected ArrayList<DataPlayList> findAll(String tableName) {
    	DataPlayList data = null;

        ArrayList<DataPlayList> listData = new ArrayList<DataPlayList>();

        // The table names come from DBHelper constants, so the tableName argument does not change
        // this query.
        String strQuery = "select p.id, p.list_id, p.name, p.sort, m.cnt from " + DBHelper.DB_TABLE_NAME_PLAYLIST + " as p";

        // 結合
        strQuery += " left join ( ";
        // The subquery counts movie rows per list_id. The left join keeps playlists that have no
        // movies, and for those cnt comes back null.
        strQuery += "     select list_id, count(*) as cnt from " + DBHelper.DB_TABLE_NAME_MOVIE;
        strQuery += "     group by " + DBHelper.COLUM_LIST_ID;
        strQuery += " ) m on p." + DBHelper.COLUM_LIST_ID + " = m." + DBHelper.COLUM_LIST_ID;
        // Results follow the sort column, not the id.
        strQuery += " order by p." + DBHelper.COLUM_SORT;

        try {
            Cursor cursor =
                helper.database.rawQuery(strQuery, null);

            // プレイリストの情報を設定 
            while (cursor.moveToNext()) {
                //@formatter:off
                data =
                    new DataPlayList(
                    	cursor.getInt(0),        // id
                       	cursor.getInt(1),        // プレイリスト番号
                       	cursor.getString(2),     // プレイリスト名
                       	cursor.getInt(3),        // ソート順
                       	cursor.getInt(4)         // プレイリスト内の動画数
                    );
                //@formatter:on

                listData.add(data);
            }

            cursor.close();
        } catch (Exception e) {
            // Any failure yields an empty list rather than partial results.
            listData.clear();
        }

        return listData;
    }

    // プレイリスト（テーブル）から、検索する(実処理)
    protected ArrayList<DataPlayList> search(String tableName, DataPlayList reqData) {
    	DataPlayList data = null;

        ArrayList<DataPlayList> listData = new ArrayList<DataPlayList>();

        // reqData is not read. Every playlist is returned ordered by sort, and movieNum stays 0
        // because the count is not selected.
        String strQuery = "select p.id, p.list_id, p.name, p.sort from " + tableName + " as p";
        strQuery += " order by " 
            + DBHelper.COLUM_SORT
	            + " ASC;";

        try {
        	 
            Cursor cursor =
                helper.database.rawQuery(strQuery, null);

            // プレイリストの情報を設定 
            while (cursor.moveToNext()) {
                //@formatter:off
                data = new DataPlayList(
                	cursor.getInt(0),     // id
                   	cursor.getInt(1),     // プレイリスト番号
                   	cursor.getString(2),  // プレイリスト名
                   	cursor.getInt(3)      // ソート順
                );
                //@formatter:on
                listData.add(data);
            }

            cursor.close();
        } catch (Exception e) {
            listData.clear();
        }

        return listData;
    }
}
