/*
 * Loader that reads every playlist from the database through DBAPlayList on a background thread.
 * It keeps the same cache, redelivery, cancel and reset handling as ApiKeyLoader.
 */
package com.torvetra.tuber.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.torvetra.tuber.db.DBAPlayList;
import com.torvetra.tuber.db.DataPlayList;

import java.util.ArrayList;

/*
 * プレイリスト一覧（リスト内の動画数つき）の非同期読み込みクラス
 */
public class PlayListLoader extends AsyncTaskLoader<ArrayList<DataPlayList>> {

	private Context context ;
	private ArrayList<DataPlayList> list ;

	public PlayListLoader ( Context context ) {
		super( context ) ;
		this.context = context ;
	}

	// 読込開始 バックグラウンドで実行される
	@Override
	public ArrayList<DataPlayList> loadInBackground () {

		ArrayList<DataPlayList> tmplist = new ArrayList<DataPlayList>();

		// データベースからプレイリストを取得
		DBAPlayList dba = new DBAPlayList(context);
		// Any exception while opening or reading is swallowed and the empty list is returned. The
		// finally block closes the database on both paths.
		try{
			dba.readDataBase();
			tmplist = dba.findAll();
		}catch(Exception e){
		}finally{
			dba.closeDataBase();
		}
		return tmplist ;
	}

	// 読み込み終了 メインスレッドで呼び出し、非同期の受け取りに渡す。
	@Override
	public void deliverResult ( ArrayList<DataPlayList> _list ) {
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
		// A cached list is redelivered directly, and only an empty cache triggers forceLoad.
		// Re-entering a screen therefore does not reread the database until onReset clears the
		// cache.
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
	public void onCanceled ( ArrayList<DataPlayList> _list ) {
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
