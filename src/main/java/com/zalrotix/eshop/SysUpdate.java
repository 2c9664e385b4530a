/*
 * Checks a remote endpoint for a newer build of the app and, if the user accepts, downloads the
 * APK and opens the system installer. start() runs CheckVersionThread, which fetches the JSON
 * reply and posts showUpdate to the handler. The accept button builds progressDialog before
 * downFile starts DownloadThread, so the dialog exists before any progress message arrives.
 * Background threads reach the UI only through UpgradeHandler. silentMode hides the "latest
 * version" and "check failed" toasts but not download failures.
 */
package com.zalrotix.eshop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zalrotix.eshop.log.Configuration;
import com.zalrotix.eshop.log.Logger;
import com.zalrotix.eshop.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class SysUpdate {

	private static Logger logger = Logger.getLogger(SysUpdate.class);
	
	private static final int MSG_BASE = 0x8000;
	/**
	 * Progress message: arg1 carries a percent, or a running counter when the size is unknown, and
	 * obj carries the text for the dialog.
	 */
	private static final int MSG_PROGRESS_STEP = MSG_BASE + 0x64;
	
	/**
	 * Configuration key for the base check URL; getCheckUrl falls back to a localhost address when
	 * it is unset.
	 */
	public static final String upgradeBase = "eshop.upgradeUrl.0";
	
	public static final int MSG_APP_UPDATE_AVAILABLE = MSG_BASE +1;
	public static final int MSG_NO_UPGRADE_AVAILABLE = MSG_BASE +2;
	public static final int MSG_DOWNLOAD_FAILED = MSG_BASE +3;
	public static final int MSG_CHECK_FAILED = MSG_BASE +4;
	
	public static final String KEY_NEW_VERSION = "newVersion";
	public static final String KEY_UPGRADE_URL = "upgradeUrl";
	
	public Context c;
	private String appName;
	private boolean silentMode;
	private String baseVersion; 
	
	private ProgressDialog progressDialog = null;
	private DownloadThread downloadThread = null;
	
	Handler handler;
	
	/**
	 * The Handler is bound to the Looper of the thread running this constructor, so build
	 * SysUpdate on the UI thread.
	 */
	public SysUpdate(Context c, String appName,String baseVersion, boolean silence) {
		this.c = c;
		this.appName = appName;
		this.baseVersion = baseVersion;
		this.silentMode = silence;
		handler = new UpgradeHandler(this);
	}
	
	public void start() {
		new CheckVersionThread().start();
	}
	
	public String getCheckUrl(String appId, String version) {
		String base = Configuration.get(upgradeBase, "http://localhost/checkVersion");
		try {
			base = base + "?app=" + URLEncoder.encode(appId, "UTF8") + "&version=" + URLEncoder.encode(version, "UTF8");
		} catch (UnsupportedEncodingException e) {
			logger.w("GetCheckUrl Failed:", e);
			return "http://sample.com/sample";
		}
		return base;
	}
	
	/**
	 * Only upgradeUrl reaches the download; the title and message shown are fixed text.
	 */
	private void showUpdate(String baseVersion, String newVersion, final String upgradeUrl) {
		new AlertDialog.Builder(c)
		.setTitle("系统更新")
		.setMessage("发现新版本，请更新！")  
		.setPositiveButton("升级",new DialogInterface.OnClickListener() {
			 
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The dialog is built here but shown by downFile; cancelling it calls
				// downloadThread.cancel(), which works because downFile assigns the thread before
				// showing the dialog.
				progressDialog = new ProgressDialog(c);
				progressDialog.setTitle("正在下载");
				progressDialog.setMessage("请稍候...");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface eDialog) {
						downloadThread.cancel();
					}
				});
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMax(100);			
				downFile(upgradeUrl);
			}  
		})   
		.setNegativeButton("取消",
			new DialogInterface.OnClickListener() {  
			    
			   @Override
			   public void onClick(DialogInterface dialog, int whichButton) {   
				   //暂时什么都不做  
			   }   
	    }).show();  
	} 
	
	/**
	 * Order matters: downloadThread must be set before the cancelable dialog appears.
	 */
	private void downFile(final String url) {
		downloadThread = new DownloadThread(url);
		downloadThread.start();
		progressDialog.show();
	}
	
	/**
	 * Removes earlier downloads; getTempApkFile names files with the "DLD" prefix and ".apk"
	 * suffix, so they match this filter.
	 */
	private void cleanTempApkFiles() {
		File cacheDir = c.getExternalCacheDir();
		FilenameFilter filter = new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith("DLD") && filename.endsWith(".apk");
			}
		};
		for (File fileToDel : cacheDir.listFiles(filter)) {
			fileToDel.delete();
		}
	}
	
	private File getTempApkFile() throws IOException {
		return File.createTempFile("DLD", ".apk", c.getExternalCacheDir());
	}
	
	/**
	 * Posted so that dismissing the dialog and starting the installer run on the handler's thread,
	 * not the download thread.
	 */
	private void downedFinished(final File apkFile) {
		handler.post(new Runnable() {
            public void run() {
                progressDialog.dismiss();
                install(apkFile);
            }
        });
	}
	
	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"); 
		c.startActivity(intent);
	}
	
	private class CheckVersionThread extends Thread {
		@Override
		public void run() {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(getCheckUrl(appName, baseVersion));
			logger.i("CheckVersion:" + get.getURI());
			try {
				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					entity.writeTo(baos);
					String resp = new String(baos.toByteArray(), "UTF-8");
					logger.i("ResponseReceived:" + resp);
					JSONObject json = new JSONObject(resp);
					// The reply must hold isNewVersion, and version and downUrl when it is true; a
					// missing key or bad JSON throws and is reported as a failed check. A false
					// flag or an empty entity falls through to the "no upgrade" message.
					if (json.getBoolean("isNewVersion")) {
						final String latestVersion = json.getString("version");
						final String downloadUrl = json.getString("downUrl");
						handler.post(new Runnable() {
				            public void run() {
				    			showUpdate(baseVersion, latestVersion, downloadUrl);
				            }
				        });
						// an update was offered: no "latest version" toast
						return;
					}
				}
			} catch (Exception e) {
				logger.w("Exception Raised In Check Version: ", e);
				if (!silentMode) {
					handler.sendEmptyMessage(MSG_CHECK_FAILED);
				}
				return;
			}
			
			if (!silentMode) {
				handler.sendEmptyMessage(MSG_NO_UPGRADE_AVAILABLE);
			}
		}
	}
	
	private class DownloadThread extends Thread {
		private String url;
		/**
		 * Volatile because the UI thread sets it while the download loop reads it.
		 */
		private volatile boolean cancelRequested = false;
		
		DownloadThread(String url) {
			super();
			this.url = url;
		}
		
		public void cancel() {
			this.cancelRequested = true;
			this.interrupt();
		}

		public void run() {
			 HttpClient client = new DefaultHttpClient();
			 HttpGet get = new HttpGet(url);
			 HttpResponse response;
	         FileOutputStream fileOutputStream = null;
	         InputStream is = null;
			 try {
				cleanTempApkFiles();
				final File apkFile = getTempApkFile();
				response = client.execute(get);
				HttpEntity entity = response.getEntity();
				// A cancel during the request exits quietly; the finally block still runs.
				if (cancelRequested) return;
				
			    long length = -1;
			    Header[] lengthHeaders = response.getHeaders("Content-Length");
			    if (lengthHeaders != null && lengthHeaders.length > 0) {
			    	// The size comes from the first Content-Length header; when it is absent or
			    	// not positive, length stays at or below 0 and the dialog turns indeterminate
			    	// with no number or percent text.
			    	length = Integer.parseInt(lengthHeaders[0].getValue());
			    }
			    if (length <= 0) {
			    	handler.post(new Runnable() {
			    		public void run() {
			    			progressDialog.setIndeterminate(true);
			    			progressDialog.setProgressNumberFormat(null);
			    			progressDialog.setProgressPercentFormat(null);
			    		}
			    	});
			    }
			    int bytesReceived = 0;
			    is = entity.getContent();
	            if (is != null) {
	                fileOutputStream = new FileOutputStream(apkFile);
	                byte[] buf = new byte[1024 * 100];
	                int ch = -1;
	                int infiniteNumber = 0;
	                while (!cancelRequested && (ch = is.read(buf)) != -1) {
	                    fileOutputStream.write(buf, 0, ch);
	                    bytesReceived += ch;
	                    if (length > 0) {
	                    	//如果知道包的长度信息
	                    	int percent = (int) (bytesReceived * 100L / length);
	                        // Multiplying by 100L keeps the product in long range; e.g. 512000 of
	                        // 2048000 bytes gives 25 and "512KB/2048KB".
	                        handler.sendMessage(handler.obtainMessage(MSG_PROGRESS_STEP, percent, 0, bytesReceived/1000 + "KB" + "/" + length/1000 + "KB"));
	                    } else {
	                    	// With no known size, arg1 is just a counter that goes up by one for
	                    	// each buffer read.
	                    	handler.sendMessage(handler.obtainMessage(MSG_PROGRESS_STEP, ++infiniteNumber, 0, bytesReceived/1000 + "KB"));
	                    }
	                }
	            }
	            // without content there is no stream to close, which ends up reported as a failed download
	            fileOutputStream.close();
	            // A cancelled download leaves a partial file that is not installed;
	            // cleanTempApkFiles deletes it before the next download.
	            if (!cancelRequested) {
	               downedFinished(apkFile);
	            }
			 } catch (Exception e) {
				 logger.w("Error Raised in apk download: ", e);
				 // Failures are reported whatever silentMode is.
				 handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
			 } finally {
				IoUtils.close(fileOutputStream);
				IoUtils.close(is);
			}
		}
	}
	
	/**
	 * Static, and holding SysUpdate only through a WeakReference, so queued messages do not keep
	 * it alive.
	 */
	private static class UpgradeHandler extends Handler {
		
		WeakReference<SysUpdate> context;
		
		public UpgradeHandler(SysUpdate context) {
			super();
			this.context = new WeakReference<SysUpdate>(context);
		}
		
		@Override
		public void dispatchMessage(Message msg) {
			SysUpdate contextRef = context.get();
	        if (contextRef != null) {
	        	switch (msg.what) {
				   case MSG_NO_UPGRADE_AVAILABLE:
					   Toast.makeText(contextRef.c, "您的应用是最新版本！", Toast.LENGTH_LONG).show();
					   break;
				   case MSG_PROGRESS_STEP:
					   contextRef.progressDialog.setProgress(msg.arg1);
					   contextRef.progressDialog.setMessage(msg.obj != null ? (String)msg.obj : "In downloading");
					   break;
				   case MSG_DOWNLOAD_FAILED:
					   Toast.makeText(contextRef.c, "下载安装升级应用失败！", Toast.LENGTH_LONG).show();
					   break;
				   case MSG_CHECK_FAILED:
					   Toast.makeText(contextRef.c, "检查更新失败！", Toast.LENGTH_LONG).show();
					   break;
				   default:
					   super.dispatchMessage(msg);
		       }
	        }
		}
	}

}
