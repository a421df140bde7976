/*
 * Static link handling behind SoloRequest. It keeps the list of promoted items and a built-in
 * fallback list, and prepares each item's app_link ahead of a click: Play web links become market
 * links directly, and other http links load in a hidden WebView with ChangeWebViewClient. On a
 * click it opens the prepared link in the Play Store, records the click through ADInstallDao and
 * reports clicks and impressions through SoloRequest's queue. All state is static and shared,
 * timeoutHandler posts delayed messages for the asynchronous steps, and most paths call back into
 * SoloRequest.mSoloRequest, so it must exist.
 */
package home.solo.launcher.free.sdk.network.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import home.solo.launcher.free.sdk.network.SoloRequest;
import home.solo.launcher.free.sdk.network.db.ADInstallDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class NetworkUtils {

	public static final String URL_SOLO_APPS = "http://api.promo-host.example:17209/apps";

	public static final String URL_SOLO_AD_INSTALL="http://api.promo-host.example:17209/ad_install";

	public static final String URL_SOLO_AD_CLICK = "http://api.promo-host.example:17209/ad_click";
	public static final String URL_SOLO_AD_IMPRESSION = "http://api.promo-host.example:17209/ad_impression";

    /**
     * Synchronized list of SoloPicksItem objects, walked round-robin by loadNextAppLink through
     * mChangeLinkPosition.
     */
    public static List mShuffleList = Collections.synchronizedList(new ArrayList());
	/**
	 * The item captured at the last click; openAppLink called with isClick false reuses it.
	 */
	static SoloPicksItem currentItem;
    public static int mShufflePosition;
	public static int mSoloPlayBannerPosition = 0;
    public static int mPreSetLinkPosition;
	public static WebView marketWebView;
	/**
	 * Set while an http link is loading in marketWebView; a click with it set destroys that
	 * WebView first.
	 */
	public static boolean isIterativeUrl = true;
	/**
	 * Set by exit() and cleared by the SoloRequest constructor; while it is true, openAppLink and
	 * startStoreIntent do nothing.
	 */
	public static boolean exit = false;
	/**
	 * When set, the next non-click openAppLink is swallowed once.
	 */
	static boolean skipNextOpen = false;

	public static SoloPicksItem changePickItem;
	public static WebView changeWebView;
	public static int mChangeLinkPosition = 0;
	public static String preSetLink;
	public static WebView preSeteWebView;
	/**
	 * Set once changePickItem holds a market link; loadNextAppLink without force advances only
	 * when this is true.
	 */
	static boolean pendingMarketLink = false;

	/**
	 * Fallback maps filled by initNativeLink, each with title, package_name, icon_link and
	 * google_link keys; openAppStore reads google_link by index.
	 */
	public static List mNativeList = new ArrayList();

	/**
	 * Carries delayed messages 1, posted by changeAppLink after 15 s with the context, and 2,
	 * posted by openAppLink after 8 s; each is removed once a market link is reached.
	 */
	static Handler timeoutHandler = new AppLinkTimeoutHandler(
			Looper.myLooper());

	/**
	 * True for an http(s) Play details page or any market: scheme URL; other web pages return
	 * false.
	 */
	static boolean isMarketLink(String url) {
		return (isHttpUrl(url) && url
				.contains("https://play.google.com/store/apps/details?id="))
				|| Pattern.compile("^market://.*").matcher(url).matches();
	}

	private static boolean isHttpUrl(String url) {
		return Pattern.compile("^(https?|http)://.*").matcher(url).matches();
	}
	/**
	 * 改变下一个app链接，并进行相应处理
	 */
	public static void changeAppLink(Context context) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = context;
		// The 15 s message is posted before the link is inspected and removed only on the market
		// branch, so an http link keeps it pending.
		timeoutHandler.sendMessageDelayed(msg, 15000);

		// A Play web link has its prefix swapped for the market details prefix, keeping the rest,
		// including any referrer; a link already in market form is kept unchanged.
		if (isMarketLink(changePickItem.getApp_link())) {
			timeoutHandler.removeMessages(1);
			changePickItem
					.setApp_link(changePickItem.getApp_link().contains(
							"https://play.google.com/store/apps/details?id=") ? changePickItem
							.getApp_link().replace(
									"https://play.google.com/store/apps/details?id=",
									"market://details?id=") : changePickItem
							.getApp_link());
			pendingMarketLink = true;
		} else if (isHttpUrl(changePickItem.getApp_link())) {
			// A single WebView built on the application context is reused across changes.
			if (changeWebView == null) {
				changeWebView = new WebView(context.getApplicationContext());
				changeWebView.setWebViewClient(new ChangeWebViewClient(context));
			}
			changeWebView.loadUrl(changePickItem
					.getApp_link());
		}

	}

	/**
	 * 改变预先设定的链接，并进行相应处理
	 */
    public static void changePreSetLink(Context context) {
        // Walks CommonMarks.RECOMMEND_APP_URLS from mPreSetLinkPosition, converting entries in
        // place; a start index out of range just returns.
        try {
            preSetLink = CommonMarks.RECOMMEND_APP_URLS[mPreSetLinkPosition];
        } catch (IndexOutOfBoundsException e) {
            return;
        }

        // Play web links are rewritten to market form in the array, and the method recurses to the
        // next entry, so consecutive convertible entries are handled in one call chain.
        if (Pattern.compile("^(https?|http)://.*").matcher(preSetLink)
                .matches() && preSetLink
                .contains("https://play.google.com/store/apps/details?id=")) {
            String marketLink = preSetLink.replace(
                    "https://play.google.com/store/apps/details?id=",
                    "market://details?id=");
            CommonMarks.RECOMMEND_APP_URLS[mPreSetLinkPosition] = marketLink;

            if (++mPreSetLinkPosition < CommonMarks.RECOMMEND_APP_URLS.length) {
                changePreSetLink(context);
            } else {
                // After the last entry the position wraps to 0 and the preset WebView is released.
                mPreSetLinkPosition = 0;
                if (preSeteWebView != null) {
                    try {
                        preSeteWebView.clearCache(true);
                    } catch (SQLiteDiskIOException e) {
                    }
                    preSeteWebView.destroy();
                    preSeteWebView = null;
                }
            }
        } else if (Pattern.compile("^market://.*").matcher(preSetLink).matches()) {
            // Entries already in market form are stored back unchanged and skipped.
            CommonMarks.RECOMMEND_APP_URLS[mPreSetLinkPosition] = preSetLink;

            if (++mPreSetLinkPosition < CommonMarks.RECOMMEND_APP_URLS.length) {
                changePreSetLink(context);
            } else {
                mPreSetLinkPosition = 0;
                if (preSeteWebView != null) {
                    try {
                        preSeteWebView.clearCache(true);
                    } catch (SQLiteDiskIOException e) {
                    }
                    preSeteWebView.destroy();
                    preSeteWebView = null;
                }
            }
        } else if (Pattern.compile("^http.*\\.apk$").matcher(preSetLink)
                .matches()) {
            // Direct apk links are skipped without loading.
            if (++mPreSetLinkPosition < CommonMarks.RECOMMEND_APP_URLS.length) {
                changePreSetLink(context);
            } else {
                mPreSetLinkPosition = 0;
                if (preSeteWebView != null) {
                    try {
                        preSeteWebView.clearCache(true);
                    } catch (SQLiteDiskIOException e) {
                    }
                    preSeteWebView.destroy();
                    preSeteWebView = null;
                }
            }
        } else if (Pattern.compile("^(https?|http)://.*").matcher(preSetLink)
                .matches()) {
            // Any other http link ends the recursion here: it loads in a WebView with
            // PresetWebViewClient and the position is not advanced. An entry that matches none of
            // the patterns also ends the walk.
            if (preSeteWebView == null) {
                preSeteWebView = new WebView(context);
                preSeteWebView.setWebViewClient(new PresetWebViewClient(context));
            }
            preSeteWebView.loadUrl(preSetLink);

        }
    }

	public static void deatroyMarketWeb() {
		if (marketWebView != null) {
			try {
				// A disk I/O error from clearCache is ignored so that destroy still runs.
				marketWebView.clearCache(true);
			} catch (SQLiteDiskIOException e) {
			}

			marketWebView.destroy();
			marketWebView = null;
		}
	}

	/**
	 * Sets the stop flag and halts the market and change WebViews without destroying them.
	 */
	public static void exit() {
		exit = true;
		if (marketWebView != null) {
			marketWebView.stopLoading();
		}
		if (changeWebView != null) {
			changeWebView.stopLoading();
		}
	}

	public static String getMarketUrl(String name) {
		return "market://details?id=" + name;
	}

	/**
	 * 静态加入一些推荐链接，暂时传入感兴趣的包名
	 * 进行判断
	 */
	public static void initNativeLink(Context context) {
		// Each candidate is added only if its package is not installed, so openAppStore's indexes
		// depend on what the device has.
		if (!DeviceUtils.isApkInstalled(context, "com.mx.browser")) {
			Map mxMap = new HashMap();
			mxMap.put("title", "Maxthon Browser");
			mxMap.put("package_name", "com.mx.browser");
			mxMap.put("icon_link",
					"https://lh3.ggpht.com/hxphAhhQ85WWiccTEhw3KdwzjrTvcHh0h9WRV6fiMDlaBGJaiWu5IS7n3u7iKFXwwdE=w148");
			mxMap.put(
					"google_link",
					"https://play.google.com/store/apps/details?id=com.mx.browser&referrer=utm_source%3Dsololauncher%26utm_medium%3Ddesktop%26utm_campaign%3D6201210000");
			mNativeList.add(mxMap);
		}
		if (!DeviceUtils.isApkInstalled(context, "home.solo.launcher.free")) {
			Map launcherMap = new HashMap();
			launcherMap.put("title", "Solo Launcher");
			launcherMap.put("package_name", "home.solo.launcher.free");
			launcherMap.put("icon_link",
					"https://lh4.ggpht.com/TI78UO-6Bl7Ic2WsgN68qGdpEq4kHnymKorVzRo1xcWAk4LNAhbtiwML-JqBhY4yh1ZU=w148");

			launcherMap
					.put("google_link",
							"market://details?id=home.solo.launcher.free&referrer=utm_source%3Dssp_sdk%26utm_medium%3Dcpc%26utm_campaign%3Dscreen");
			mNativeList.add(launcherMap);
		}
		if (!DeviceUtils.isApkInstalled(context, "com.mico")) {
			Map micoMap = new HashMap();
			micoMap.put("title", "com.mico");
			micoMap.put("package_name", "com.mico");
			micoMap.put("icon_link",
					"https://lh3.ggpht.com/Rlwg6zvKMC_4mmWTe73SY28UKwuluA2L3XozFu7i69eFPQQ5jZd0gje1Ov_ovxwwUFNV=w148");
			micoMap.put("google_link",
					"market://details?id=com.mico&referrer=utm_source%3Dsolo%26utm_medium%3Dcpc%26utm_campaign%3Dscreen");
			mNativeList.add(micoMap);
		}
		if (!DeviceUtils.isApkInstalled(context, "com.pengpeng.coolsymbols")) {
			Map symbolMap = new HashMap();
			symbolMap.put("title", "Cool Symbols");
			symbolMap.put("package_name", "com.pengpeng.coolsymbols");
			symbolMap.put("icon_link",
					"https://lh4.ggpht.com/uanwlhvkoPTnGOXsdCUzbuF9wvDF1_mXpYimWoWLrC0x9tD7Q0oabN3AlsVI1cCLF9td=w148");
			symbolMap.put("google_link",
					"market://details?id=com.pengpeng.coolsymbols&referrer=utm_source%3DSoloLauncher%26utm_medium%3Dcpc");
			mNativeList.add(symbolMap);
		}

	}

    /**
	 * 按序加载下一个制定链接
	 *
	 * @param force
	 *            为true时，不论上一条链接是否已转换都加载下一条
	 */
	public static void loadNextAppLink(Context context, boolean force) {
		// Without force, this advances only after the current item has become a market link.
		if (force || pendingMarketLink) {
			if (changeWebView != null) {
				changeWebView.stopLoading();
			}
			  try {
		            // On an empty list get throws, the method returns and changePickItem keeps its
		            // old value.
		            changePickItem = (SoloPicksItem) mShuffleList.get(mChangeLinkPosition);
		        } catch (IndexOutOfBoundsException e) {
		            return;
		        }
			// With 3 items the position goes 0, 1, 2, 0.
			if (++mChangeLinkPosition > (mShuffleList.size() - 1)) {
				mChangeLinkPosition = 0;
			}
			 changeAppLink(context);
		}
	}
	public static void openAppLink(Context context, boolean isClick) {
		if (!exit) {
		LogUtils.i("", "====openAppLink===");
		// The 8 s message 2 is removed only when a market link is opened.
		timeoutHandler.sendEmptyMessageDelayed(2, 8000);

		// No item has been prepared yet, so report an error and stop.
		if(changePickItem == null) {
			LogUtils.i("", "====1===");
			SoloRequest.mSoloRequest.onError();
			return;
		}
				
		// A click copies changePickItem into currentItem, so later background changes do not alter
		// what this open uses.
		if (isClick) {
			currentItem = changePickItem;
			// 点击时销毁之前加载的市场WebView
			if (isIterativeUrl) {
				isIterativeUrl = false;
				if (marketWebView != null) {
					try {
						marketWebView.clearCache(true);
					} catch (SQLiteDiskIOException e) {
					}
					marketWebView.destroy();
					marketWebView = null;
				}
			}
		} else {
			if (skipNextOpen) {
				skipNextOpen = false;
				return;
			}
		}
		
		// Market links open the store at once, then the click is recorded and reported; any other
		// http link loads into marketWebView instead.
		if (isMarketLink(currentItem.getApp_link())) {
			timeoutHandler.removeMessages(2);
			startStoreIntent(context, currentItem.getApp_link());
			isIterativeUrl = false;

			// Click time in epoch milliseconds, stored as a string.
			String clickTime=""+System.currentTimeMillis();


			Cursor cursor = null;
			try {
				ContentValues values = null;
				ADInstallDao adInstallDao=ADInstallDao.getInstance(context);
				cursor =adInstallDao.query(currentItem.getPackageName());
				// An existing row for the package is updated by the id in its first column instead
				// of adding another; otherwise a new row is inserted.
				if(cursor.moveToNext()){
					values =new ContentValues();
					int id = cursor.getInt(0);
					values.put("clickTime",clickTime);
					values.put("postUrl", currentItem.getConversion_track_url());
					values.put("company", currentItem.getCompany_name());
					adInstallDao.update(values, id);
				}else {
					values = new ContentValues();
					values.put("appPackage", currentItem.getPackageName());
					values.put("clickTime",clickTime);
					values.put("postUrl", currentItem.getConversion_track_url());
					values.put("company", currentItem.getCompany_name());
					adInstallDao.insert(values);
				}
			} catch (SQLiteDiskIOException e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}


			// 上报点击信息
			postTrackLink(context, currentItem.getPackageName(), currentItem.getClick_record_url(),currentItem.getCompany_name(), NetworkUtils.URL_SOLO_AD_CLICK);

		} else {
			// Non-market link: the listener hears onLoading, but only if loadingPending is armed.
			SoloRequest.mSoloRequest.onLoading();
			if (isHttpUrl(currentItem.getApp_link())) {
				if (!isIterativeUrl) {
					isIterativeUrl = true;
				}
				if (marketWebView == null) {
					marketWebView = new WebView(context.getApplicationContext());
					marketWebView
							.setWebViewClient(new MarketWebViewClient(context));
				}
				LogUtils.i("", "====loadurl===" + currentItem.getApp_link());
				marketWebView.loadUrl(currentItem.getApp_link());
			} else {
				LogUtils.i("", "====3===");
				SoloRequest.mSoloRequest.onError();
			}

		}
		}
	}

	/**
	 * 根据现有列表打开链接
	 */
	public static void openAppStore(Context context, int position) {

		// An index past the end, including any index on an empty list, reports an error instead of
		// opening.
		if (mNativeList != null && mNativeList.size() > position) {
				Map map = (Map) mNativeList.get(position);
				String googleLink = (String) map.get("google_link");
				startStoreIntent(context, googleLink);
		} else {
			LogUtils.i("", "====6===");
			SoloRequest.mSoloRequest.onError();
		}

	}

	private static void startStoreIntent(Context context, String url) {
		if (!exit) {
			// onSuccess fires before startActivity, so it signals the attempt; without the Play
			// Store app only an error is reported.
			if (SoloRequest.IS_GOOGLE_PLAT_INSTALL) {
				SoloRequest.mSoloRequest.onSuccess();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Targets the Play Store activity by explicit class name; FLAG_ACTIVITY_NEW_TASK
				// is needed when context is not an Activity.
				intent.setClassName("com.android.vending",
						"com.android.vending.AssetBrowserActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				LogUtils.i("", "====4===");
				SoloRequest.mSoloRequest.onError();
			}
		}
	}

	public static void parseJsonToItem(Context context, JSONObject jsonObject,
                                       ArrayList pickItems, ArrayList installedItems) {
		// Missing fields leave their setters uncalled, and ratings default to 4.5. An item without
		// app_link is discarded, and an exception thrown before the add drops the item after
		// printing the stack trace.
		SoloPicksItem item = new SoloPicksItem();
		try {
			if (jsonObject.has("title"))
				item.setTitle(jsonObject.getString("title"));
			if (jsonObject.has("description"))
				item.setDescription(jsonObject.getString("description"));
			if (jsonObject.has("ratings"))
				item.setRatings(jsonObject.getDouble("ratings"));
			else
				item.setRatings(4.5);

			if (jsonObject.has("app_link")) {
				item.setApp_link(jsonObject.getString("app_link"));

				if (jsonObject.has("banner_link"))
					item.setBanner_link(jsonObject.getString("banner_link"));
				if (jsonObject.has("preview_link"))
					item.setPreview_link(jsonObject.getString("preview_link"));
				if (jsonObject.has("company"))
					item.setCompany_name(jsonObject.getString("company"));
				if (jsonObject.has("icon_link"))
					item.setIcon_link(jsonObject.getString("icon_link"));
				if (jsonObject.has("packageName"))
					item.setPackageName(jsonObject.getString("packageName"));
				if (jsonObject.has("click_record_url")) {
					item.setClick_record_url(jsonObject
							.getString("click_record_url"));
				}
				if (jsonObject.has("conversion_track_url")) {
					item.setConversion_track_url(jsonObject
							.getString("conversion_track_url"));
				}
				if (jsonObject.has("impression_track_url")) {
					item.setImpression_track_url(jsonObject
							.getString("impression_track_url"));
				}

				// Installed apps go to installedItems and the rest to pickItems; either way an
				// impression is posted at parse time.
				if (!DeviceUtils.isApkInstalled(context,
						item.getPackageName())) {
					pickItems.add(item);
				} else {
					installedItems.add(item);
				}
				postImpression(context, item.getImpression_track_url());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上报展示信息，并监听是否展示成功
	 */
	public static void postImpression(Context context, String url) {
		// POSTs to the item's impression URL through the shared queue, so exit cancels it if it is
		// still pending.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new ImpressionResponseListener(),
				new ImpressionErrorListener());
		SoloRequest.mSoloRequest.addToRequestQueue(stringRequest);

	}

	/**
	 * 上报点击信息，并监听是否展示成功
	 */
	public static void postTrackLink(Context context, String packageName,
                                     String conversionTrackUrl, String companyName, String url) {

		// The click path passes the item's click_record_url in the conversionTrackUrl slot; the
		// request is posted to the url argument through the shared queue.
		TrackLinkRequest trackLinkRequest = new TrackLinkRequest(Request.Method.POST,
				url, new TrackResponseListener(), new TrackErrorListener(),
				packageName, conversionTrackUrl, context, companyName);
		SoloRequest.mSoloRequest.addToRequestQueue(trackLinkRequest);

	}

    
}
