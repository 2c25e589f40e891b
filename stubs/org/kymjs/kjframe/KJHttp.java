// Stand-in for KJFrame's KJHttp: GET and file download over HTTP (HttpURLConnection) on a
// background thread, with the callbacks on the main thread. GET replies are kept in memory for
// HttpConfig.cacheTime minutes.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class KJHttp {
	private final HttpConfig config;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, Object[]> cache = new HashMap<String, Object[]>(); // url -> {time, bytes}

	public KJHttp() {
		this(new HttpConfig());
	}

	public KJHttp(HttpConfig config) {
		this.config = config == null ? new HttpConfig() : config;
	}

	/**
	 * This stub never calls the callback's onPreStart, whereas KJFrame's KJHttp calls it before a
	 * request starts; get and download here go straight to a new worker thread, and their
	 * callbacks start only with onLoading, onSuccess or onFailure.
	 */
	public void get(final String url, final HttpCallBack callback) {
		new Thread("KJHttp-get") {
			@Override
			public void run() {
				byte[] cached = fromCache(url);
				if (cached != null) {
					success(callback, cached);
					return;
				}
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						failure(callback, code, "HTTP " + code);
						return;
					}
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					copy(conn.getInputStream(), buf, -1, null);
					byte[] body = buf.toByteArray();
					if (config.cacheTime > 0) {
						synchronized (cache) {
							cache.put(url, new Object[] { System.currentTimeMillis(), body });
						}
					}
					success(callback, body);
				} catch (IOException e) {
					failure(callback, -1, String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/** Writes url to savePath + ".tmp", then renames it to savePath. */
	public void download(final String savePath, final String url, final HttpCallBack callback) {
		new Thread("KJHttp-download") {
			@Override
			public void run() {
				File target = new File(savePath);
				File temp = new File(savePath + ".tmp");
				HttpURLConnection conn = null;
				try {
					if (target.getParentFile() != null) {
						target.getParentFile().mkdirs();
					}
					conn = open(url);
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						failure(callback, code, "HTTP " + code);
						return;
					}
					long count = conn.getContentLength();
					OutputStream out = new FileOutputStream(temp);
					try {
						copy(conn.getInputStream(), out, count, callback);
					} finally {
						out.close();
					}
					if (target.exists()) {
						target.delete();
					}
					if (!temp.renameTo(target)) {
						throw new IOException("cannot rename " + temp + " to " + target);
					}
					success(callback, null);
				} catch (IOException e) {
					temp.delete();
					failure(callback, -1, String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	private byte[] fromCache(String url) {
		synchronized (cache) {
			Object[] entry = cache.get(url);
			if (entry != null && System.currentTimeMillis() - (Long) entry[0] < config.cacheTime * 60000L) {
				return (byte[]) entry[1];
			}
			cache.remove(url);
			return null;
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(config.timeOut);
		conn.setReadTimeout(config.timeOut);
		conn.setInstanceFollowRedirects(true);
		return conn;
	}

	private void copy(InputStream in, OutputStream out, final long count, final HttpCallBack callback) throws IOException {
		try {
			byte[] b = new byte[8192];
			long current = 0;
			long lastReport = 0;
			int n;
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
				current += n;
				if (callback != null && (current - lastReport >= 64 * 1024 || current == count)) {
					lastReport = current;
					final long cur = current;
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onLoading(count, cur);
						}
					});
				}
			}
		} finally {
			in.close();
		}
	}

	private void success(final HttpCallBack callback, final byte[] body) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(body);
				callback.onFinish();
			}
		});
	}

	private void failure(final HttpCallBack callback, final int code, final String msg) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(code, msg);
				callback.onFinish();
			}
		});
	}
}
