/*
 * Keeps the app and its bundled HTML up to date from server endpoints. checkVersion posts the
 * installed version code on a background thread and, back on the UI thread, hands any newer
 * release to showUpdateDialog, whose button starts downloadApk; a finished download goes to
 * installApk. checkHtml runs separately, fetching a numbered zip, unpacking it and restarting the
 * app. The static alertDialog is shared between the dialog code and the download callbacks, which
 * dismiss it.
 */
package com.rennoren.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.Api;
import com.rennoren.framework.BaseApplication;
import com.rennoren.framework.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VersionUtil {

	/**
	 * Reused across update prompts while its owner is still the current activity; closed when a
	 * download finishes or is cancelled.
	 */
	private static AlertDialog alertDialog;

	/**
	 * Downloads and unpacks a new HTML bundle only when the server's zipname, read as an integer,
	 * exceeds the stored version, with a missing version counted as "0": stored "3" and zipname
	 * "5" fetch 5.zip into dirpath and unpack it into dirpath/current. A non-OK response does
	 * nothing; other failures, such as a non-numeric name, are printed and end the check.
	 */
	public static void checkHtml(final String dirpath) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String curhtmlver = CacheUtil.getHtmlVersion();
					if(curhtmlver==null){
						curhtmlver="0";
					}
					JSONObject param = new JSONObject();
					param.put("platform", "Android");
					JSONObject json = HttpUtil.post(Api.getJsonUrl(), param);
					if (json.getIntValue("errno") == 0) {
						JSONObject data = json.getJSONObject("data");
						String zipname = data.getString("zipname");
						if (Integer.parseInt(zipname) > Integer
								.parseInt(curhtmlver)) {
							String zipurl = data.getString("zipurl");

							URL url = new URL(zipurl);
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							conn.setReadTimeout(5000);
							conn.setConnectTimeout(5000);
							conn.setRequestProperty("Charset", "UTF-8");
							conn.setRequestMethod("GET");

							if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								InputStream inputStream = conn
										.getInputStream();
								FileOutputStream out = null;
								if (inputStream != null) {
									File file = new File(dirpath, zipname
											+ ".zip");
									out = new FileOutputStream(file);
									// Copies in 100 KB chunks until read returns -1.
									byte[] b = new byte[1024 * 100];
									int len = 0;
									while ((len = inputStream.read(b)) != -1) {
										out.write(b, 0, len);
									}
								}
								// 解压
								try {
									ZipUtils.unZipFolder(dirpath + "/" + zipname
											+ ".zip", dirpath + "/current");
									// The version is saved only after a successful unzip, so a
									// failed unzip keeps the old version and the bundle is fetched
									// again on the next check.
									CacheUtil.saveHtmlVersion(zipname);
									SystemUtil.restartApp( BaseApplication.currentActivity );
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (out != null) {
									out.flush();
									out.close();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Does nothing when no activity is current.
	 */
	public static void checkVersion(boolean showUpToDate) {
		Activity currentActivity = BaseApplication.currentActivity;

		if (currentActivity != null) {
			checkVersion(currentActivity, showUpToDate);
		}
	}

	public static void checkVersion(final Activity activity,
											final boolean uptodatetoast) {
		// Without a network only a toast is shown and no request is made.
		final boolean hasnet = NetUtil.isAvailable(activity);
		if (!hasnet) {
			MessageUtil.toast( "请检查网络连接" );
			return;
		}
		
		// Read before the thread starts; a failed lookup sends "0".
		final int versionCode = getVersionCode();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject param = new JSONObject();
				param.put("platform", "Android");
				param.put("app_version", versionCode + "");
				final JSONObject json = HttpUtil.post(BaseApplication.versionUrl, param);
				// A null reply or a nonzero errno ends the check silently; the result is handled
				// on the UI thread because dialogs must be shown from it.
				if (json != null && json.getIntValue("errno")==0) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSONObject data = json.getJSONObject("data");
							// A missing data object or version_name means no update; the
							// up-to-date toast appears only when requested.
							if (data==null || data.get("version_name") == null) {
								if (uptodatetoast) {
									MessageUtil.toast(activity, "当前已是最新版");
								}

							} else {
								String version_name = data
										.getString("version_name");
								String version_url = data.getString("url");
								String desc = data.getString("desc");
								String force = data.getString("force");
								// Only the exact string "yes" makes the update mandatory.
								boolean isforce = "yes".equals(force);
								showUpdateDialog(version_name, version_url, desc, isforce);
							}
						}
					});
				}
			}
		}).start();
	}
	
	public static void showUpdateDialog(String version,final String downUrl, String desc, boolean forceupdate) {
		// 弹窗提醒更新
		final Activity activity = BaseApplication.getCurrentActivity();
		// 上次的弹窗属于已关闭的页面时重新创建
		if (alertDialog == null || alertDialog.getOwnerActivity() != activity) {
			alertDialog = new AlertDialog.Builder(activity).create();
			alertDialog.setOwnerActivity(activity);
		}
		alertDialog.setTitle("检测到新版本【" + version + "】");
		alertDialog.setMessage(desc);
		
		// A forced prompt cannot be dismissed by back or an outside touch and offers only the
		// update button.
		if (forceupdate) {
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "立即更新",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadApk(activity, downUrl);
						}
					});
		} else {
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "暂不更新",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "立即更新",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadApk(activity, downUrl);
						}
					});
		}
		
		// 判断activity是否存在
		if (activity != null && !activity.isFinishing()) {
			alertDialog.show();
		}
	}

	/**
	 * Saves to the public Downloads directory under the URL's last path segment when the URL
	 * contains ".apk", else as newversion.apk, e.g. ".../files/app-2.apk" becomes app-2.apk.
	 */
	public static void downloadApk(final Context context, String downloadurl) {
		final ProgressDialog progressDialog = new ProgressDialog(context); // 进度条，在下载的时候实时更新进度
		progressDialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_backgroud));

		// 下载任务
		RequestParams params = new RequestParams(downloadurl);
		String apkname = "newversion.apk";
		int i = downloadurl.indexOf(".apk");
		if(i!=-1){
			apkname = downloadurl.substring(downloadurl.lastIndexOf("/") + 1);
		}
		params.setSaveFilePath(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				+ "/" + apkname);

		x.http().get(params, new Callback.ProgressCallback<File>() {
			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage("正在下载安装包,请稍候...");
				progressDialog.show();
				progressDialog.setMax(100);
				// Percent from bytes received, e.g. 512 of 2048 gives 25; show is called again on
				// every progress update.
				progressDialog.setProgress((int) ((current / (double) total) * 100));
			}

			@Override
			public void onSuccess(File file) {
				MessageUtil.toast( "下载完成");
				progressDialog.dismiss();
				// Hands the saved file to the system installer.
				installApk(context, file);
			}

			@Override
			public void onStarted() {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				MessageUtil.toast( "下载失败，请检查网络和SD卡");
				progressDialog.dismiss();
			}

			@Override
			public void onFinished() {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}

			@Override
			public void onWaiting() {
			}
		});
	}

	protected static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri apkUri = FileProvider.getUriForFile(context,
					BaseApplication.packageName + ".fileprovider",
					file);
			// NEW_TASK is set in both branches because the context need not be an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		context.startActivity(intent);
	}

	/**
	 * True only when the external storage state is MEDIA_MOUNTED.
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获取当前应用程序的版本号
	 */
	public static int getVersionCode() {
		Context context = BaseApplication.getContext();
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (Exception e) {
			/* 获取程序版本失败 */
			e.printStackTrace();
		}
		// Reached only when the lookup throws, so callers see 0 instead of an exception.
		return 0;
	}

	/**
	 * 获取当前应用程序的版本名称
	 */
	public static String getVersionName() {
		Context context = BaseApplication.getContext();
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (Exception e) {
			/* 获取程序版本失败 */
			e.printStackTrace();
		}
		// Null signals that the version name could not be read.
		return null;
	}
}
