/*
 * Fetches an artist list off the main thread and caches it. loadInBackground downloads url and
 * copies value.items into a fresh list. deliverResult stores that list, and onStartLoading
 * re-delivers the stored list or starts a new load. onReset drops the cache, so the next start
 * fetches again.
 */
package com.torvetra.tuber.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.torvetra.tuber.HttpUtils;
import com.torvetra.tuber.json.JsonArtist;

import java.util.ArrayList;

/*
 * 登録アーティスト一覧取得の非同期読み込みクラス
 */
public class ArtistLoader extends AsyncTaskLoader<ArrayList<JsonArtist.Item>> {

	private Context context ;
	private ArrayList<JsonArtist.Item> list ;

	private String url ;

	public ArtistLoader ( Context context, String url ) {
		super( context ) ;
		this.context = context ;
		this.url = url ;
	}

	// 読込開始 バックグラウンドで実行される
	@Override
	public ArrayList<JsonArtist.Item> loadInBackground () {

		ArrayList<JsonArtist.Item> tmplist = new ArrayList<JsonArtist.Item>();

		String result = HttpUtils.doGet(url);
		JsonArtist json = HttpUtils.parseJsonArtist(result);

		// A failed parse or a missing value yields an empty list rather than null.
		if (json != null) {
			if(json.value!=null){
				for(JsonArtist.Item data : json.value.items){
					tmplist.add(data);
				}

			}
		}
		return tmplist ;
	}

	// 読み込み終了 メインスレッドで呼び出し、非同期の受け取りに渡す。
	@Override
	public void deliverResult ( ArrayList<JsonArtist.Item> _list ) {
		// Results that arrive after a reset are dropped and are not cached.
		if ( isReset() ) {
			return ;
		}
		// The list is stored even while stopped, so the next start can hand it over without a
		// fetch.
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
	public void onCanceled ( ArrayList<JsonArtist.Item> _list ) {
		super.onCanceled( _list ) ;
	}

	@Override
	protected void onReset () {
		super.onReset() ;
		onStopLoading () ;
		if ( list != null ) {
			list = null ;
		}
	}

}
