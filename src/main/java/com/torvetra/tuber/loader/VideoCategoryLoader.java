/*
 * Loads video categories from one of two fixed feed URLs, chosen by the hosting activity's
 * isJapanPref setting. It returns the feed's CategoryItem list, which is cached and re-delivered
 * on later starts until the loader is reset.
 */
package com.torvetra.tuber.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.torvetra.tuber.HttpUtils;
import com.torvetra.tuber.activity.YoutubeActivity;
import com.torvetra.tuber.json.JsonVideoCategory;

import java.util.ArrayList;

/*
 * VideoCategoryの非同期読み込みクラス
 */
public class VideoCategoryLoader extends AsyncTaskLoader<ArrayList<JsonVideoCategory.CategoryItem>> {

	private Context context ;
	private ArrayList<JsonVideoCategory.CategoryItem> list ;

	public VideoCategoryLoader ( Context context) {
		super( context ) ;
		this.context = context ;
	}

	// 読込開始 バックグラウンドで実行される
	@Override
	public ArrayList<JsonVideoCategory.CategoryItem> loadInBackground () {
		// 結果はdeliverResultで保持するので、ここではlistに書かない
		ArrayList<JsonVideoCategory.CategoryItem> tmplist = new ArrayList<JsonVideoCategory.CategoryItem>();

		String movieUrl = "";
		// The context must be a YoutubeActivity, because any other Context makes this cast throw a
		// ClassCastException.
		if(((YoutubeActivity)context).isJapanPref()){
			movieUrl = "http://feed-cache.example/sphone/artisten/feed_cache/artisten_no20.json" ;
		}else{
			movieUrl = "http://feed-cache.example/sphone/artisten/feed_cache/artisten_no22.json" ;
		}
		String jsonData = HttpUtils.doGet(movieUrl);
		JsonVideoCategory jsonVideos = HttpUtils.parseJsonVideoCategory(jsonData);
		// On a failed parse, the empty list created above is returned. Otherwise the parsed list
		// itself is returned, not a copy.
		if (jsonVideos != null) {
			tmplist = jsonVideos.value.items;
		}

		return tmplist ;
	}

	// 読み込み終了 メインスレッドで呼び出し、非同期の受け取りに渡す。
	@Override
	public void deliverResult ( ArrayList<JsonVideoCategory.CategoryItem> _list ) {
		if ( isReset() ) {
			return ;
		}
		list = _list ;
		if ( isStarted() ) {
			super.deliverResult( _list ) ;
		}
	}

	@Override
	protected void onStartLoading () {
		// Starting again with a cached list skips the network, and a reset clears list so the feed
		// is fetched anew.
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
	public void onCanceled ( ArrayList<JsonVideoCategory.CategoryItem> _list ) {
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
