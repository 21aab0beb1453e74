/*
 * Static helpers for an Android app: debug logging and short toasts, converting timestamps between
 * strings and epoch milliseconds, loading or hiding a thumbnail, scaling bitmaps by screen
 * density, and reading the app's own version name. The remaining methods each build an Intent, add
 * FLAG_ACTIVITY_NEW_TASK and start it from the given activity, returning whether it was started.
 * Share helpers take two forms: some open a web page with the percent-encoded title and URL in its
 * address, and others send a plain-text "title url" message to an installed app. No state is kept
 * between calls; sendMail reuses getAppVersion to put the version into the mail body.
 */
package com.torvetra.tuber;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds only static methods and constants, so it is used without creating an instance.
 */
public class Utils {
	private static final String APPTAG = "Tuber";
	/**
	 * Gates logD; because it is a compile-time constant, setting it to false turns every logD call
	 * into a no-op.
	 */
	private static final boolean DEBUG = true;
    /**
     * Charset name passed to URLEncoder.encode; the share methods catch the
     * UnsupportedEncodingException that an unknown name would raise and return false.
     */
    private static final String ENCODE_UTF8 = "UTF-8";
	
	public static void dispToastS(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public static void logD(String tag, String msg) {
		if (DEBUG) {
			// Every message is logged under the single app tag, with the caller's tag as a prefix,
			// e.g. logD("Main", "start") logs "Main : start" under "Tuber".
			Log.d(APPTAG, tag+" : "+ msg);
		}
	}
	
	/**
	 * 指定時刻のフォーマット
	 */
	public static String formatDateYMDHM(long milliseconds) {
	    // No time zone is set, so the device default zone applies; e.g. 0 ms in a UTC+9 zone gives
	    // "1970/01/01 09:00". A new formatter per call avoids sharing a SimpleDateFormat, which is
	    // not thread-safe.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);
	    return sdf.format(new Date(milliseconds));
	}
	
	/**
	 * Parses text such as "1970-01-01T00:01:00Z" into epoch milliseconds (60000 here). The 'Z' is
	 * a quoted literal rather than a zone field, so the UTC zone set below is what makes the
	 * fields read as UTC.
	 */
	public static long formatDateYMDHMSZ(String ymdhmsz) {
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.JAPAN);
	    // 末尾のZはUTCを表す
	    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    Date d = new Date();
	    try {
	    	d = sdf.parse(ymdhmsz);
	    } catch (ParseException e) {
	    	// Unparseable input yields 0, which callers cannot tell apart from the epoch itself.
	    	return 0L;
	    }
	    return d.getTime();
	}
	
    public static void setThumbnail(Context context, String url, ImageView imageView) {
    	// Null arguments return at once and leave the view's visibility as it was.
    	if (context == null || url == null || imageView == null) {
    		return;
    	}
    	// These placeholder values hide the view instead of fetching. The else branch never sets
    	// the view back to visible, so a view hidden earlier stays hidden unless the caller resets
    	// it.
    	if (url.equals("http://") || TextUtils.isEmpty(url) || url.equals("s")) {
    		imageView.setVisibility(View.GONE);
    	} else {
    		// The task gets the view and the URL and is started with the same URL as its
    		// parameter.
    		DownloadTask downloadTask = new DownloadTask(context, imageView, url);
            downloadTask.execute(url);
    	}
    }
    
    /**
     * Multiplies both sides by display density and truncates, e.g. 100x50 at density 2.0 becomes
     * 200x100, and 33 at 1.5 becomes 49. Context must be non-null because density is read before
     * the bitmap check; a null bitmap is returned as is.
     */
    public static Bitmap resizeBitmap(Context context, Bitmap bitmap) {
    	float density = context.getResources().getDisplayMetrics().density;

    	if (bitmap != null) {
    		bitmap = Bitmap.createScaledBitmap(
    				bitmap, (int) (bitmap.getWidth() * density), (int) (bitmap.getHeight() * density), true);
    	}
    	return bitmap;
    }
    
    /**
     * Looks up the app's own package by its fixed name and returns its versionName, or "" when the
     * package is not found.
     */
    public static String getAppVersion(Context context) {
        String version = "";

        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
            		"com.torvetra.tuber", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return version;
        }
        version = packageInfo.versionName;
        return version;
    }
    
	/**
	 * Opens the store page through a market: URI; returns false when no installed app handles that
	 * scheme.
	 */
	public static boolean showGooglePlayPage(FragmentActivity activity) {
        boolean result = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.torvetra.tuber"));
            activity.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {}
        return result;
    }
	
	/**
	 * The URL is parsed as given without any encoding, so the caller must pass a well-formed
	 * address.
	 */
	public static boolean showBrowser(FragmentActivity activity, String url) {
        boolean result = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {}
        return result;
	}
	
	public static boolean showTwitter(FragmentActivity activity, String url) {
        boolean result = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {}
        return result;
	}
	
	/**
	 * Title and URL are encoded separately so spaces and '&' cannot break the query, e.g. "a b&c"
	 * becomes "a+b%26c". result starts true and is cleared only when an exception is caught.
	 */
	public static boolean shareTwitter(FragmentActivity activity, String title, String url) {
		boolean result = true;
        try {
            String str = String.format(
                    "http://twitter.com/intent/tweet?text=%s&url=%s",
                    URLEncoder.encode(title, ENCODE_UTF8), URLEncoder.encode(url, ENCODE_UTF8));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException
        		| UnsupportedEncodingException e) {
        	result = false;
        }
        return result;
	}
	
	/**
	 * Queries every activity that accepts a plain-text ACTION_SEND and launches the first one
	 * whose package name contains the given string, setting it as an explicit component so no
	 * other app receives the text. Returns false when none matches.
	 */
	public static boolean shareTwitterApp(FragmentActivity activity, String title, String url) {
        boolean result = false;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> list =
                    activity.getPackageManager().queryIntentActivities(intent, 0);
            for (final ResolveInfo app : list) {
                if ((app.activityInfo.packageName).contains("com.twitter.android")) {
                    final ActivityInfo activityInfo = app.activityInfo;
                    final ComponentName name = new ComponentName(
                            activityInfo.applicationInfo.packageName, activityInfo.name);
                    // The launcher category is added after the query, so it affects only the
                    // launch, not which activities are found.
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(name);
                    activity.startActivity(intent);
                    result = true;
                    break;
                }
            }
        } catch (ActivityNotFoundException e) {}
        return result;
    }
	
	public static boolean shareFacebook(FragmentActivity activity, String title, String url) {
		boolean result = true;
        try {
            String str = String.format(
                    "http://www.facebook.com/sharer.php?t=%s&u=%s",
                    URLEncoder.encode(title, ENCODE_UTF8), URLEncoder.encode(url, ENCODE_UTF8));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException
        		| UnsupportedEncodingException e) {
        	result = false;
        }
        return result;
	}
	
	/**
	 * Same lookup-and-launch pattern as shareTwitterApp, matching a different package-name
	 * substring; false when no installed activity matches.
	 */
	public static boolean shareFacebookApp(FragmentActivity activity, String title, String url) {
        boolean result = false;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> list =
                    activity.getPackageManager().queryIntentActivities(intent, 0);
            for (final ResolveInfo app : list) {
                if ((app.activityInfo.packageName).contains("com.facebook.katana")) {
                    final ActivityInfo activityInfo = app.activityInfo;
                    final ComponentName name = new ComponentName(
                            activityInfo.applicationInfo.packageName, activityInfo.name);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(name);
                    activity.startActivity(intent);
                    result = true;
                    break;
                }
            }
        } catch (ActivityNotFoundException e) {}
        return result;
    }
	
	public static boolean shareLine(FragmentActivity activity, String title, String url) {
		boolean result = true;
        try {
            // Title and URL are joined first and encoded as one string, so the separating space
            // becomes "+" and the whole text sits after "?" in the page address.
            String str = URLEncoder.encode(title + " " + url, ENCODE_UTF8);
            str = String.format("http://line.naver.jp/R/msg/text/?%s", str);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException
        		| UnsupportedEncodingException e) {
        	result = false;
        }
        return result;
	}
	
	/**
	 * Uses a custom URI scheme, so startActivity throws and the method returns false when no app
	 * registers that scheme.
	 */
	public static boolean shareLineApp(FragmentActivity activity, String title, String url) {
		boolean result = true;
        try {
            String str = URLEncoder.encode(title + " " + url, ENCODE_UTF8);
            str = String.format("line://msg/text/%s", str);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException
        		| UnsupportedEncodingException e) {
        	result = false;
        }
        return result;
	}
	
	public static boolean shareHatena(FragmentActivity activity, String title, String url) {
		boolean result = true;
        try {
            // mode=confirm is sent along with the encoded title and URL; the encoding works as in
            // shareTwitter.
            String str = String.format(
                    "http://b.hatena.ne.jp/add?mode=confirm&title=%s&url=%s",
                    URLEncoder.encode(title, ENCODE_UTF8), URLEncoder.encode(url, ENCODE_UTF8));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException
        		| UnsupportedEncodingException e) {
        	result = false;
        }
        return result;
	}
	
	public static boolean sharePocketApp(FragmentActivity activity, String title, String url) {
		boolean result = false;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Restricting the intent to one package means startActivity throws when that package
            // is not installed or does not accept the share, and the method returns false.
            intent.setPackage("com.ideashower.readitlater.pro");
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {
        	result = false;
        }
        return result;
	}
	
	/**
	 * The body is a string resource followed by the version name (empty if it cannot be read), and
	 * the recipient comes from another resource. ACTION_SENDTO with that URI is meant to reach
	 * only apps that handle it.
	 */
	public static boolean sendMail(FragmentActivity activity, String title) {
		boolean result = false;
        try {
            String text = activity.getString(R.string.appinfo_send_mail_text)
                    + getAppVersion(activity);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(activity.getString(R.string.appinfo_send_mailto)));
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {}
        return result;
	}
	
	/**
	 * No package or component is set, so the system decides which app that handles plain-text
	 * ACTION_SEND receives the resource message.
	 */
	public static boolean shareMyApp(FragmentActivity activity) {
        boolean result = false;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.appinfo_share_message));
            intent.setType("text/plain");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {}
        return result;
	}
}
