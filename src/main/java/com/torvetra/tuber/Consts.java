package com.torvetra.tuber;

// 定数
public class Consts {
	// YouTube Data APIキー（ApiKeyLoaderで取得できない場合に使用）
	public static final String[] YOUTUBE_DEV_KEY = {
		"YOUR_YOUTUBE_DEV_KEY_1",
		"YOUR_YOUTUBE_DEV_KEY_2",
	};

	// カテゴリ一覧のアイコン
	public static final int[] SONG1_ICONS = {
		R.drawable.song1_icon_1,
		R.drawable.song1_icon_2,
		R.drawable.song1_icon_3,
	};

	// プレイリスト一覧のアイコン
	public static final int[] SONG2_ICONS = {
		R.drawable.song2_icon_1,
		R.drawable.song2_icon_2,
		R.drawable.song2_icon_3,
	};
}
