/*
 * Serializable holder for one video's display fields, all kept as strings, including the duration
 * in ISO 8601 form and the search result's next-page token used to ask for the following page.
 */
package com.torvetra.tuber;

import java.io.Serializable;

// 表示用の動画データ
public class DataMovie implements Serializable {
	private static final long serialVersionUID = 1L;

	public String videoId;             // 動画ID
	public String songTitle;           // タイトル
	public String channelName;         // チャンネル名
	public String duration;            // 再生時間（ISO 8601）
	public String thumnail;            // サムネイルURL
	public String likeCount;           // 高評価数
	public String dislikeCount;        // 低評価数
	public String viewCount;           // 再生回数
	public String description;         // 説明
	public String nextPageTokenSearch; // 検索結果の次ページトークン
}
