/*
 * Stores and reads the movie rows that link a video ID to a playlist number and a sort position.
 * It works on the shared database that DBAdapter keeps in DBHelper. Each public method passes the
 * fixed table name to a protected worker that runs the SQL. The database must already be opened
 * through loadDataBase or readDataBase, because the workers use helper.database directly. The
 * single-row insert first finds and deletes rows with the same playlist and video ID inside one
 * transaction, so re-adding a video replaces it. Reads return an empty list on any failure, and
 * inserts return 0.
 */
package com.torvetra.tuber.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;

// DB movie テーブル操作
public class DBAMovie extends DBAdapter {
    private static final String TABLE_NAME = "movie";

    public DBAMovie(Context context) {
        super(context);
    }

    // 動画リスト(テーブル)に動画を1件挿入する
    public long insert(DataMovie data) {
        return insert(TABLE_NAME, data);
    }

    // 動画リスト(テーブル)に動画を配列分挿入する
    public long insert(ArrayList<DataMovie> listData) {
        return insert(TABLE_NAME, listData);
    }

    // 動画リスト(テーブル)から、1件の動画を削除する
    public long delete(DataMovie data) {
        return delete(TABLE_NAME, data);
    }

    // 動画リスト(テーブル)から、全ての動画を取得する
    public ArrayList<DataMovie> findAll() {
        return findAll(TABLE_NAME);
    }

    // 動画リスト（テーブル）から、全ての動画を削除する
    public void deleteAll() {
        super.deleteAll(TABLE_NAME);
    }

    // 動画リスト(テーブル)から、プレイリスト、動画IDで動画を検索する
    public ArrayList<DataMovie> search(DataMovie data) {
        return search(TABLE_NAME, data);
    }

    // 動画リスト(テーブル)に動画を1件挿入する(実処理)
    protected long insert(String tableName, DataMovie data) {
        // success stays false unless every step in the try finishes. After endTransaction it
        // forces the result to 0 on failure.
        boolean success = false;
        long rowID = 0;

        // 同じ情報がDBにあれば、削除してから登録
        beginTransaction();

        // search goes through the public overload, so it always reads the movie table whatever
        // tableName is. Because the deletes run under this transaction, they are rolled back
        // together with the insert if anything fails.
        try {
            ArrayList<DataMovie> listData = search(data);
            // When playlistId is 0 or less, search ignores it and matches on video ID alone, so
            // copies of that video in other playlists are removed too. Each delete uses the found
            // row's own playlist and video ID.
            if (listData.size() > 0) {
                for (DataMovie d: listData) {
                    delete(d);
                }
            }

            // 動画を挿入する 
            ContentValues values = new ContentValues();
            values.put(DBHelper.COLUM_LIST_ID, data.playlistId);
            values.put(DBHelper.COLUM_VIDEO_ID, data.videoId);
            values.put(DBHelper.COLUM_SORT, data.sort);
            // The id column is left out, so SQLite assigns the next rowid, and that rowid is
            // returned.
            rowID = helper.database.insert(tableName, null, values);
            setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            ;
        } finally {
            endTransaction();
        }

        // Example: an exception from the search leaves success false, endTransaction rolls
        // everything back, and 0 is returned.
        if (!success) {
            rowID = 0;
        }

        return rowID;
    }

    // 動画リスト(テーブル)に動画を配列分挿入する(実処理)
    protected long insert(String tableName, ArrayList<DataMovie> listData) {
        boolean success = false;
        long rowID = 0;

        // One transaction wraps the whole batch, so a failure on any row also discards every row
        // inserted before it.
        beginTransaction();

        try {
        	// The statement is compiled once and re-bound for each row. Its column list fixes the
        	// bind positions 1 to 3 used below.
        	SQLiteStatement stmt =
        		helper.database.compileStatement(
        		   "INSERT INTO " + tableName 
            		+ " (" + DBHelper.COLUM_LIST_ID + ", " + DBHelper.COLUM_VIDEO_ID + ", " + DBHelper.COLUM_SORT + ")"
            		+ " values " 
            		+ " (?, ?, ?);"
        		);

            // rowID ends as the rowid of the last row. With an empty list the loop never runs and
            // 0 is returned even though success becomes true.
            for (int i = 0; i < listData.size(); i++) {
                DataMovie data = listData.get(i);

                //@formatter:off
                stmt.bindLong(1, data.playlistId);
                // bindString throws on a null videoId, which sends the batch to the catch and
                // returns 0.
                stmt.bindString(2, data.videoId);
                stmt.bindLong(3, data.sort);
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

    // 動画リスト(テーブル)から、全ての動画を取得する(実処理)
    protected ArrayList<DataMovie> findAll(String tableName) {
        DataMovie data = null;

        ArrayList<DataMovie> listData = new ArrayList<DataMovie>();

        // Rows come back in id order, unlike search, which orders by sort.
        String strQuery = "select * from " + tableName;
        strQuery += " order by " 
            + DBHelper.COLUM_ID
	            + " ASC;";

        try {
            // The column indexes below assume select * returns the columns in table order: id,
            // list_id, video_id, sort, as created in DBHelper.
            Cursor cursor =
                helper.database.rawQuery(strQuery, null);

            // 動画の情報を設定 
            while (cursor.moveToNext()) {
                //@formatter:off
                data =
                    new DataMovie(
                    	cursor.getLong(0),       // id
                       	cursor.getInt(1),        // プレイリスト番号
                       	cursor.getString(2),     // 動画ID
                       	cursor.getInt(3)         // ソート順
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

    // 動画リスト(テーブル)から、プレイリスト、動画IDで動画を検索する(実処理)
    protected ArrayList<DataMovie> search(String tableName, DataMovie reqData) {
        DataMovie data = null;

        ArrayList<DataMovie> listData = new ArrayList<DataMovie>();

        String strQuery = "select * from " + tableName;
        // sqlWord starts as the where keyword and becomes and after the first condition, so the
        // video filter joins correctly whether or not the playlist filter was added.
        String sqlWord = DBHelper.SQL_WORD_WHERE;
        String[] args = null;

        // プレイリストID
        int intVal = reqData.playlistId;
        // Example: playlistId 2 and videoId "abc" build "select * from movie where list_id = '2'
        // and video_id = ? order by sort ASC;" with "abc" bound. playlistId 0 drops the list_id
        // part, and with both empty every row is returned.
        if (intVal > 0) {
            strQuery += sqlWord + DBHelper.COLUM_LIST_ID 
		            + " = '" + String.valueOf(intVal) + "'";
            sqlWord = DBHelper.SQL_WORD_AND;
        }

        // 動画ID
        String strVal = reqData.videoId;
        if (!TextUtils.isEmpty(strVal)) {
            strQuery += sqlWord + DBHelper.COLUM_VIDEO_ID 
		            + " = ?";
            // The video ID is passed as a bound argument, so args stays null when no placeholder
            // was added.
            args = new String[] { strVal };
        }

        strQuery += " order by " 
            + DBHelper.COLUM_SORT
	            + " ASC;";

        try {
            Cursor cursor = helper.database.rawQuery(strQuery, args);

            // 動画の情報を設定 
            while (cursor.moveToNext()) {
                //@formatter:off
                data = new DataMovie(
                   	cursor.getLong(0),       // id
                   	cursor.getInt(1),        // プレイリスト番号
                   	cursor.getString(2),     // 動画ID
                   	cursor.getInt(3)         // ソート順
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

    // 動画リスト(テーブル)から、プレイリスト、動画IDで動画を削除する(実処理)
    public long delete(String tableName, DataMovie data) {
        // The list_id condition is always present, even for playlistId 0. With an empty videoId
        // every movie in that playlist is deleted; for example, playlistId 3 gives "list_id =
        // '3'".
        String strWhere = DBHelper.COLUM_LIST_ID 
	            + " = '" + data.playlistId + "'";
        String[] whereArgs = null;
        if (!TextUtils.isEmpty(data.videoId)) {
            strWhere += DBHelper.SQL_WORD_AND + DBHelper.COLUM_VIDEO_ID 
		            + " = ?";
            whereArgs = new String[] { data.videoId };
        }

        // Returns the number of rows removed, 0 when nothing matched.
        return helper.database.delete(tableName, strWhere, whereArgs);
    }

}
