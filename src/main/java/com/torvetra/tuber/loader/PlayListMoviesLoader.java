/*
 * Builds the video rows of one playlist in two steps. First it reads the playlist's stored video
 * IDs from the local database, then it fetches their details in one request to movieUrl and copies
 * them onto the matching rows. Row order follows the database result, and a row whose ID gets no
 * matching item keeps only its videoId. The list is cached until the loader is reset.
 */
package com.torvetra.tuber.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.torvetra.tuber.DataMovie;
import com.torvetra.tuber.HttpUtils;
import com.torvetra.tuber.db.DBAMovie;
import com.torvetra.tuber.json.JsonMovie;

import java.net.URLEncoder;
import java.util.ArrayList;

/*
 * プレイリストから取得した動画情報の非同期読み込みクラス
 */
public class PlayListMoviesLoader extends AsyncTaskLoader<ArrayList<DataMovie>> {

	private Context context ;
	private ArrayList<DataMovie> list ;
	private int playlistId = 0;
	private String movieUrl;

	public PlayListMoviesLoader ( Context context, int playlistId, String movieUrl) {
		super( context ) ;
		this.context = context ;
		this.playlistId = playlistId;
		this.movieUrl = movieUrl;
	}

	// 読込開始 バックグラウンドで実行される
	@Override
	public ArrayList<DataMovie> loadInBackground () {

		ArrayList<DataMovie> tmplist = new ArrayList<DataMovie>();

		// データベースから曲情報を取得
		ArrayList<com.torvetra.tuber.db.DataMovie> playMovieList = new ArrayList<com.torvetra.tuber.db.DataMovie>();
		DBAMovie dba = new DBAMovie(context);

		try{
			dba.readDataBase();
			// A DataMovie with only playlistId set is passed to search as the query.
			com.torvetra.tuber.db.DataMovie targetMovie = new com.torvetra.tuber.db.DataMovie();
			targetMovie.playlistId = playlistId;
			playMovieList = dba.search(targetMovie);

		}catch(Exception e){
		}finally{
			// This runs whether or not reading succeeded. Any exception is swallowed and leaves
			// playMovieList empty, so no rows are built and no request is sent.
			dba.closeDataBase();
		}

		// The IDs are joined with a trailing comma, so videos a and b give "a,b,".
		String movieIds = "";
		for(com.torvetra.tuber.db.DataMovie data : playMovieList){
			DataMovie songLocal = new DataMovie();
			songLocal.videoId = data.videoId;
			tmplist.add(songLocal);
			movieIds = movieIds + data.videoId + "," ;
		}

		// movieIdが取得できたら動画情報取得
		if(playMovieList.size()>0){
			// This drops the trailing comma, turning "a,b," into "a,b". The size check above
			// ensures there is a character to remove.
			movieIds = movieIds.substring(0, movieIds.length()-1);
			// The joined IDs are URL-encoded, so the commas are sent as %2C inside a single id
			// parameter.
			String jsonData = HttpUtils.doGet(movieUrl + "&id="
					+ URLEncoder.encode(movieIds));
			JsonMovie jsonMovies = HttpUtils.parseJsonMovie(jsonData);

			if (jsonMovies != null) {
				// Each row is compared with every returned item, so a playlist that holds the same
				// ID twice gets both of its rows filled.
				for(DataMovie data : tmplist){
					for(JsonMovie.Item item : jsonMovies.items){
						if(item.id.equals(data.videoId)){
							data.channelName=item.snippet.channelTitle;
							data.duration=item.contentDetails.duration;
							data.thumnail=item.snippet.thumbnails.high.url;
							data.songTitle=item.snippet.title;
							data.likeCount=item.statistics.likeCount;
							data.dislikeCount=item.statistics.dislikeCount;
							data.viewCount=item.statistics.viewCount;
						}
					}
				}
			}
		}

		return tmplist ;
	}

	// 読み込み終了 メインスレッドで呼び出し、非同期の受け取りに渡す。
	@Override
	public void deliverResult ( ArrayList<DataMovie> _list ) {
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
	public void onCanceled ( ArrayList<DataMovie> _list ) {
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
