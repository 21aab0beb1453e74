/*
 * Holds one playlist row plus movieNum, the number of movie rows in that playlist, which only the
 * joined findAll query fills in. The four-argument constructor leaves movieNum at 0, as search
 * relies on.
 */
package com.torvetra.tuber.db;

import java.io.Serializable;

// プレイリストのデータ
public class DataPlayList implements Serializable {

	private static final long serialVersionUID = 7149694307897730523L;
	public int id;           // ID
    public int listId;        // プレイリストID
    public String name;       // プレイリスト名
    public int sort;          // ソート順
    public int movieNum;      // リスト内の動画数(初期値は0)

    public DataPlayList() {
    }

    // id、プレイリストID、プレイリスト名、ソート順を指定可能なインスタンス生成（プレイリスト内動画数は未設定）
    public DataPlayList(int id, int listId, String name, int sort) {
        this.id = id;
        this.listId = listId;
        this.name = name;
        this.sort = sort;
    }

    // id、プレイリストID、プレイリスト名、ソート順、プレイリスト内動画数を指定可能なインスタンス生成
    public DataPlayList(int id, int listId, String name, int sort, int movieNum) {
        this.id = id;
        this.listId = listId;
        this.name = name;
        this.sort = sort;
        this.movieNum = movieNum;
    }

}
