/*
 * Holds the same four fields as DataMovie (row id, playlist number, video ID, sort position) with
 * the same constructor forms. The adapters here read and write DataMovie instead. Fields are
 * public and mutable, and the class is Serializable.
 */
package com.torvetra.tuber.db;

import java.io.Serializable;

// 動画のデータ
public class DataVideo implements Serializable {
	private static final long serialVersionUID = 8088645874483567674L;
	public long id;           // ID
	public int playlistId;        // プレイリストID
    public String videoId;  	  // 動画ID
    public int sort;              // ソート順

    public DataVideo() {
    }

    /**
     * id and sort stay 0 until set.
     */
    public DataVideo(int playlistId, String videoId) {
        this.playlistId = playlistId;
        this.videoId = videoId;
    }

    public DataVideo(int playlistId, String videoId, int sort) {
        this.playlistId = playlistId;
        this.videoId = videoId;
        this.sort = sort;
    }

    public DataVideo(long id, int playlistId, String videoId, int sort) {
        this.id = id;
        this.playlistId = playlistId;
        this.videoId = videoId;
        this.sort = sort;
    }

}
