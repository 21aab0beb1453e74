/*
 * Fetches a song list off the main thread and caches it. loadInBackground downloads url and copies
 * value.items into a fresh list. deliverResult stores that list, and onStartLoading re-delivers
 * the stored list or starts a new load. onReset drops the cache, so the next start fetches again.
 */
package com.torvetra.tuber.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.torvetra.tuber.HttpUtils;
import com.torvetra.tuber.json.JsonSong;

import java.util.ArrayList;

/*
 * 曲一覧取得の非同期読み込みクラス
 */
public class SongLoader extends AsyncTaskLoader<ArrayList<JsonSong.Item>> {

	private Context context ;
	private ArrayList<JsonSong.Item> list ;

	private String url = "" ;

	public SongLoader ( Context context, String url ) {
		super( context ) ;
		this.context = context ;
		this.url = url ;
	}

	// 読込開始 バックグラウンドで実行される
	@Override
	public ArrayList<JsonSong.Item> loadInBackground () {

		ArrayList<JsonSong.Item> tmplist = new ArrayList<JsonSong.Item>();

		String result = HttpUtils.doGet(url);
		JsonSong json = HttpUtils.parseJsonSong(result);

		// A failed parse or a missing value returns an empty list, never null.
		if (json != null) {
			if(json.value!=null){
				for(JsonSong.Item data : json.value.items){
					tmplist.add(data);
				}
			}
		}
		return tmplist ;
	}

	// 読み込み終了 メインスレッドで呼び出し、非同期の受け取りに渡す。
	@Override
	public void deliverResult ( ArrayList<JsonSong.Item> _list ) {
		if ( isReset() ) {
			return ;
		}
		// The list is stored even while stopped, so the next start delivers it without a fetch.
		list = _list ;
		if ( isStarted() ) {
			super.deliverResult( _list ) ;
		}
	}

	@Override
	protected void onStartLoading () {
		if ( list != null ) {
			deliverResult( list ) ;
		} else {
			forceLoad() ;
		}
	}

	@Override
	protected void onStopLoading () {
		cancelLoad() ;
	}

	@Override
	public void onCanceled ( ArrayList<JsonSong.Item> _list ) {
		super.onCanceled( _list ) ;
	}

	@Override
	protected void onReset () {
		super.onReset() ;
		// This cancels any load that is still running before the cache is cleared.
		onStopLoading () ;
		if ( list != null ) {
			list = null ;
		}
	}

}
