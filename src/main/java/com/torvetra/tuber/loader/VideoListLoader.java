/*
 * Fetches a video list from url and returns only the items that have contentDetails. The list is
 * cached across starts and dropped on reset.
 */
package com.torvetra.tuber.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.torvetra.tuber.HttpUtils;
import com.torvetra.tuber.json.JsonVideo;

import java.util.ArrayList;

/*
 * VideoListの非同期読み込みクラス
 */
public class VideoListLoader extends AsyncTaskLoader<ArrayList<JsonVideo.Item>> {

	private Context context ;
	private ArrayList<JsonVideo.Item> list ;

	private String url ;

	public VideoListLoader ( Context context, String url ) {
		super( context ) ;
		this.context = context ;
		this.url = url ;
	}

	// 読込開始 バックグラウンドで実行される
	@Override
	public ArrayList<JsonVideo.Item> loadInBackground () {
		// 結果はdeliverResultで保持するので、ここではlistに書かない
		ArrayList<JsonVideo.Item> tmplist = new ArrayList<JsonVideo.Item>();

		String jsonData = HttpUtils.doGet(url);
		JsonVideo jsonVideos = HttpUtils.parseJsonVideo(jsonData);
		// A failed parse leaves the returned list empty.
		if (jsonVideos != null) {
			for (JsonVideo.Item item : jsonVideos.items) {
				// Items without contentDetails are skipped, so of three items where one lacks it,
				// two are returned.
				if(item.contentDetails!=null){
					tmplist.add(item);
				}
			}
		}

		return tmplist ;
	}

	// 読み込み終了 メインスレッドで呼び出し、非同期の受け取りに渡す。
	@Override
	public void deliverResult ( ArrayList<JsonVideo.Item> _list ) {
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
	public void onCanceled ( ArrayList<JsonVideo.Item> _list ) {
		super.onCanceled( _list ) ;
	}

	@Override
	protected void onReset () {
		super.onReset() ;
		// This cancels any running load before the cached list is cleared.
		onStopLoading () ;
		if ( list != null ) {
			list = null ;
		}
	}

}
