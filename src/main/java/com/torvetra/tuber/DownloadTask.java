/*
 * Fetches one image over HTTP on a background thread and shows it in an ImageView, scaled by
 * Utils.resizeBitmap and made visible. The URL is kept twice: execute's first argument is the
 * address fetched, and the field is compared with the view's tag, so a recycled row that has since
 * asked for another image keeps the later one.
 */
package com.torvetra.tuber;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 画像をバックグラウンドで取得してImageViewに表示する
public class DownloadTask extends AsyncTask<String, Void, Bitmap> {
	private Context context;
	private ImageView imageView;
	private String url;

	public DownloadTask(Context context, ImageView imageView, String url) {
		this.context = context;
		this.imageView = imageView;
		this.url = url;
		// 行の再利用で別の画像を頼まれた場合に備えて、要求したURLを覚えておく
		imageView.setTag(url);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(params[0]).openConnection();
			InputStream in = con.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			// Any I/O failure yields null, which onPostExecute treats as nothing to show, so the
			// view keeps whatever it displayed and its visibility unchanged.
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// 取得失敗時、または別のURLに差し替わっている場合は何もしない
		if (bitmap == null || !url.equals(imageView.getTag())) {
			return;
		}
		imageView.setImageBitmap(Utils.resizeBitmap(context, bitmap));
		imageView.setVisibility(View.VISIBLE);
	}
}
