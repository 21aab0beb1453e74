/*
 * Fetches details for the single video now playing from the YouTube Data API videos endpoint and
 * returns them as a DataMovie that includes its description. The API key comes from the hosting
 * YoutubeActivity, so context must be that activity.
 */
package com.torvetra.tuber.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.torvetra.tuber.DataMovie;
import com.torvetra.tuber.HttpUtils;
import com.torvetra.tuber.activity.YoutubeActivity;
import com.torvetra.tuber.json.JsonMovie;

import java.net.URLEncoder;
import java.util.ArrayList;

/*
 * 再生中の動画情報取得の非同期読み込みクラス
 */
public class VideoInfoLoader extends AsyncTaskLoader<ArrayList<DataMovie>> {

	private Context context ;
	private ArrayList<DataMovie> list ;

	private String videoId = "" ;

	public VideoInfoLoader( Context context, String videoId ) {
		super( context ) ;
		this.context = context ;
		this.videoId = videoId;
	}

	// 追加読込開始 バックグラウンドで実行される
	@Override
	public ArrayList<DataMovie> loadInBackground () {

		ArrayList<DataMovie> tmplist = new ArrayList<DataMovie>();

		String movieUrl = "https://www.googleapis.com/youtube/v3/videos?part=" ;
		// The part list is URL-encoded, so its commas are sent as %2C.
		movieUrl += URLEncoder.encode("id,snippet,player,contentDetails,statistics");
		String apikey = ((YoutubeActivity)context).getApiKeys();
		movieUrl += "&key=" + apikey;

		String jsonData = HttpUtils.doGet(movieUrl + "&id="
				+ URLEncoder.encode(videoId));
		JsonMovie jsonMovies = HttpUtils.parseJsonMovie(jsonData);
		if (jsonMovies != null) {
			// A row is added only when a returned item's id equals videoId. The list is therefore
			// empty if the request or parse fails or if no item matches.
			DataMovie data = new DataMovie();
			data.videoId = this.videoId;
			if (jsonMovies.items != null) {
				for (JsonMovie.Item item : jsonMovies.items) {
					if (item.id.equals(data.videoId)) {
						data.channelName = item.snippet.channelTitle;
						data.duration = item.contentDetails.duration;
						data.thumnail = item.snippet.thumbnails.high.url;
						data.songTitle = item.snippet.title;
						data.likeCount = item.statistics.likeCount;
						data.dislikeCount = item.statistics.dislikeCount;
						data.viewCount = item.statistics.viewCount;
						// Unlike the list loaders, this one also copies the description.
						data.description = item.snippet.description;
						tmplist.add(data);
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
		// The list is stored even while stopped, so a later start re-delivers it instead of
		// querying the API again.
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
		// This stops a running request when the loader is stopped, and onReset calls it as well.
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
