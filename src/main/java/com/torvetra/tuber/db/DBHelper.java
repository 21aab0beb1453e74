/*
 * Defines the SQLite file, the two tables and their indexes, and the column names and SQL keyword
 * strings the adapters share. getInstance hands out a single instance, and its database field is
 * where adapters keep the open database. On first open the tables and indexes are created. On a
 * version change both tables are dropped and recreated, so stored rows do not survive an upgrade.
 */
package com.torvetra.tuber.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// DB生成、更新
public class DBHelper extends SQLiteOpenHelper {
    // データベース名
    private static final String DB_NAME     = "tuber";

    //データベースバージョン   
    private static final int DB_VERSION     = 1;

    // 動画テーブル名
    protected static final String DB_TABLE_NAME_MOVIE  = "movie";
    // プレイリストのテーブル名
    protected static final String DB_TABLE_NAME_PLAYLIST  = "playlist";

    // 共通カラム名（ID）
    protected static final String COLUM_ID    = "id";
    // 共通カラム名（リスト番号）
    protected static final String COLUM_LIST_ID  = "list_id";
    // 共通カラム名（ソート順序）
    protected static final String COLUM_SORT  = "sort";
    // 共通カラム名（名前）
    protected static final String COLUM_NAME  = "name";
    // 共通カラム名（動画ID）
    protected static final String COLUM_VIDEO_ID  = "video_id";

    // プレイリストテーブル生成SQL文
    private static final String CREATE_TABLE_PLAYLIST_SQL =
           "create table " + DB_TABLE_NAME_PLAYLIST
           + "(id integer primary key, list_id integer, name text, sort integer)";
    // プレイリストテーブル削除SQL文
    private static final String DROP_TABLE_PLAYLIST_SQL =
            "drop table if exists " + DB_TABLE_NAME_PLAYLIST;

    // 動画テーブル生成SQL文
    private static final String CREATE_TABLE_MOVIE_SQL =
       "create table " + DB_TABLE_NAME_MOVIE
       + "(id integer primary key, list_id integer, video_id text, sort integer)";
    // 動画テーブル削除SQL文
    private static final String DROP_TABLE_MOVIE_SQL =
        "drop table if exists " + DB_TABLE_NAME_MOVIE;

    // プレイリストインデックス名
    private static final String INDEX_PLAYLIST  = "idx_playlist";
    // プレイリストインデックス生成SQL文
    private static final String CREATE_INDEX_PLAYLIST_SQL =
           "create index idx_playlist on playlist(list_id)";
    // プレイリストインデックス削除SQL文
    private static final String DROP_INDEX_PLAYLIST_SQL =
           "drop index if exists idx_playlist";

    // 動画インデックス名
    private static final String INDEX_MOVIE  = "idx_movie";
    // 動画インデックス生成SQL文
    private static final String CREATE_INDEX_MOVIE_SQL =
           "create index idx_movie on movie(list_id,video_id)";
    // 動画インデックス削除SQL文
    private static final String DROP_INDEX_MOVIE_SQL =
           "drop index if exists idx_movie";

    // SQL文 WHERE
    protected static final String SQL_WORD_WHERE = " where ";
    // SQL文 AND
    protected static final String SQL_WORD_AND = " and ";
    // SQL文 OR
    protected static final String SQL_WORD_OR = " or ";

    // DBHelperはシングルトンで呼び出し元に返す
    private static DBHelper dbHelper = null;

    Context context;

    // SQLite Database
    SQLiteDatabase database; 

    /**
     * synchronized so that concurrent first calls create only one helper. Later calls ignore their
     * context and return the first instance.
     */
    public static synchronized DBHelper getInstance(Context context) {
        // 未生成の場合のみNew処理
        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
        }

        return dbHelper;
    }

    private DBHelper(Context context) {
        // Passing DB_VERSION makes SQLiteOpenHelper call onCreate for a new file and onUpgrade
        // when the stored version is lower.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    // テーブル・インデックス作成
    @Override
    public void onCreate(SQLiteDatabase db) {
        // テーブル作成
    	db.execSQL(CREATE_TABLE_PLAYLIST_SQL); 
    	db.execSQL(CREATE_TABLE_MOVIE_SQL); 

        // インデックス作成
    	db.execSQL(CREATE_INDEX_PLAYLIST_SQL); 
    	db.execSQL(CREATE_INDEX_MOVIE_SQL); 

    	// Setting the field here gives the adapters the database as soon as it is created;
    	// loadDataBase and readDataBase later overwrite it.
    	database = db;
    }

    // アップグレード処理
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //テーブル再作成
    	db.execSQL(DROP_TABLE_PLAYLIST_SQL); 
    	// Dropping a table also drops its indexes, so the two index drops that follow find nothing
    	// and rely on if exists.
    	db.execSQL(DROP_TABLE_MOVIE_SQL); 
    	db.execSQL(DROP_INDEX_PLAYLIST_SQL);
    	db.execSQL(DROP_INDEX_MOVIE_SQL);
    	// Recreation follows the same order as onCreate: tables first, because each index needs
    	// its table.
    	db.execSQL(CREATE_TABLE_PLAYLIST_SQL); 
    	db.execSQL(CREATE_TABLE_MOVIE_SQL); 
    	db.execSQL(CREATE_INDEX_PLAYLIST_SQL); 
    	db.execSQL(CREATE_INDEX_MOVIE_SQL); 
    }
}
