/*
 * Runs a search, then enriches the hits. A request to searchUrl yields one DataMovie per result,
 * holding its ID, title, high thumbnail and page token. A second request to movieUrl covers all
 * those IDs and, where an item's id matches, overwrites the title and thumbnail and adds the
 * channel, duration and counts. Hits without a match keep their search values.
 */
package com.torvetra.tuber.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.torvetra.tuber.DataMovie;
import com.torvetra.tuber.HttpUtils;
import com.torvetra.tuber.json.JsonMovie;
import com.torvetra.tuber.json.JsonSearch;

import java.net.URLEncoder;
import java.util.ArrayList;

/*
 * 検索結果の非同期読み込みクラス
 */
public class SearchLoader extends AsyncTaskLoader<ArrayList<DataMovie>> {

	private Context context ;
	private ArrayList<DataMovie> list ;

	private String searchUrl = "" ;
	private String movieUrl = "";

	public SearchLoader ( Context context, String searchUrl, String movieUrl ) {
		super( context ) ;
		this.context = context ;
		this.searchUrl = searchUrl;
		this.movieUrl = movieUrl;
	}

	// 追加読込開始 バックグラウンドで実行される
	@Override
	public ArrayList<DataMovie> loadInBackground () {

		ArrayList<DataMovie> tmplist = new ArrayList<DataMovie>();

		String result = HttpUtils.doGet(searchUrl);
		JsonSearch json = HttpUtils.parseJsonSearch(result);

		if (json != null) {
			if(json.items!=null){

				// 基本情報の設定
				for(JsonSearch.Item dataSearch : json.items){
					DataMovie data = new DataMovie();
					data.videoId = dataSearch.id.videoId;
					// Every row from one response gets the same nextPageToken.
					data.nextPageTokenSearch = json.nextPageToken;
					data.songTitle = dataSearch.snippet.title;
					data.thumnail = dataSearch.snippet.thumbnails.high.url;
					tmplist.add(data);
				}

				// 動画IDを連結して動画情報取得
				String movieIds = "";
				for(JsonSearch.Item dataSearch : json.items){
					// IDs a and b give "a,b,", and the next step trims the trailing comma.
					movieIds = movieIds + dataSearch.id.videoId + ",";
				}

				// The string is empty only when json.items is empty, and then no details request
				// is made.
				if(!movieIds.isEmpty()){
					movieIds = movieIds.substring(0, movieIds.length() - 1);
					String jsonData = HttpUtils.doGet(movieUrl + "&id="
							+ URLEncoder.encode(movieIds));
					JsonMovie jsonMovies = HttpUtils.parseJsonMovie(jsonData);
					if (jsonMovies != null) {
						for(DataMovie data : tmplist){
							for(JsonMovie.Item item : jsonMovies.items){
								if(item.id.equals(data.videoId)){
									data.channelName=item.snippet.channelTitle;
									data.duration=item.contentDetails.duration;
									// This overwrites the thumbnail and title taken from the
									// search result.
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
			}
		}
		// The list is empty if the search response fails to parse or has no items. If only the
		// details fail to parse, the rows keep their search values.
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
