/*
 * Loader that downloads a JSON array of API key strings on a background thread and delivers them
 * as a list. The list is empty when the request fails, the body is not valid JSON or the array is
 * null. The loaded list is cached in list: starting again redelivers it without a new request,
 * stopping cancels a load in flight, and a reset clears the cache so the next start fetches again.
 */
package com.torvetra.tuber.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torvetra.tuber.HttpUtils;

import java.util.ArrayList;
import java.util.Arrays;

/*
 * YouTube APIキー一覧取得の非同期読み込みクラス（取得できない場合は空のリスト）
 */
public class ApiKeyLoader extends AsyncTaskLoader<ArrayList<String>> {

	private static final String KEY_URL = "http://feed.example/sphone/apikey/apikey.json";

	private Context context ;
	private ArrayList<String> list ;

	public ApiKeyLoader ( Context context ) {
		super( context ) ;
		this.context = context ;
	}

	// 読込開始 バックグラウンドで実行される
	@Override
	public ArrayList<String> loadInBackground () {

		ArrayList<String> tmplist = new ArrayList<String>();

		String result = HttpUtils.doGet(KEY_URL);
		if (result != null) {
			try {
				// A body that is, for example, a JSON object rather than an array throws
				// JsonParseException here. It is swallowed, so the result stays an empty list.
				String[] keys = new Gson().fromJson(result, String[].class);
				if (keys != null) {
					tmplist.addAll(Arrays.asList(keys));
				}
			} catch (JsonParseException e) {
			}
		}
		return tmplist ;
	}

	// 読み込み終了 メインスレッドで呼び出し、非同期の受け取りに渡す。
	@Override
	public void deliverResult ( ArrayList<String> _list ) {
		// A result arriving after a reset is dropped. While the loader is stopped, a result is
		// only cached, to be handed out by the next onStartLoading.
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
	public void onCanceled ( ArrayList<String> _list ) {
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
