/*
 * Holds one movie row: row id, playlist number, video ID and sort position. Its constructors cover
 * partial fields and the full row as read back by the movie adapter. Fields are public and
 * mutable, and the class is Serializable.
 */
package com.torvetra.tuber.db;

import java.io.Serializable;

// 動画のデータ
public class DataMovie implements Serializable {
	private static final long serialVersionUID = 996752663016246450L;

	public long id;           // ID
	public int playlistId;        // プレイリストID
    public String videoId;  	  // 動画ID
    public int sort;              // ソート順

    public DataMovie() {
    }

    /**
     * id and sort stay 0. This form is enough for search and delete, which read only playlistId
     * and videoId.
     */
    public DataMovie(int playlistId, String videoId) {
        this.playlistId = playlistId;
        this.videoId = videoId;
    }

    public DataMovie(int playlistId, String videoId, int sort) {
        this.playlistId = playlistId;
        this.videoId = videoId;
        this.sort = sort;
    }

    public DataMovie(long id, int playlistId, String videoId, int sort) {
        this.id = id;
        this.playlistId = playlistId;
        this.videoId = videoId;
        this.sort = sort;
    }

}
