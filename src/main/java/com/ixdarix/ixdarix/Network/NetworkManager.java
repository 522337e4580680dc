/*
 * Sends one HTTP request per NetworkJob and reads the reply into the job or a file. addJob queues
 * jobs on one worker thread and posts the outcome to the main thread. runJob does the work
 * synchronously, and can also be called straight from other background threads. Progress for file
 * downloads is posted separately, only when the whole percent changes.
 */
package com.ixdarix.ixdarix.Network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;

/**
 * Runs NetworkJobs one after another on a single background thread, in the order they were added,
 * and tells each job's networkInterface the outcome on the main thread.
 */
public class NetworkManager {

	/**
	 * Created lazily under the class lock, so every caller shares one queue.
	 */
	private static NetworkManager instance;

	/**
	 * One thread, so a long download holds back every job queued after it.
	 */
	private final ExecutorService queue = Executors.newSingleThreadExecutor();
	/**
	 * In milliseconds: 15 s to connect, 30 s without data while reading.
	 */
	private final RequestConfig config = RequestConfig.custom()
			.setConnectTimeout(15000).setSocketTimeout(30000).build();

	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	/**
	 * networkJob.networkInterface must be set before this call; the posted callback calls it
	 * without a null check.
	 */
	public void addJob(final NetworkJob networkJob) {
		queue.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					ok = runJob(networkJob);
				} catch (Throwable e) {
					e.printStackTrace();
					ok = false;
				}
				final boolean success = ok;
				// A new Handler on the main looper is made per job; the callback runs there after
				// runJob has fully finished.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							networkJob.networkInterface.didCompleteNetworkJob(networkJob);
						} else {
							networkJob.networkInterface.didFailNetworkJob(networkJob);
						}
					}
				});
			}
		});
	}

	/**
	 * Runs the job on the calling thread. Returns true for a 200 reply whose body was read (or
	 * saved) in full.
	 */
	public boolean runJob(NetworkJob networkJob) throws Exception {
		HttpRequestBase request;
		// Any value other than 1 is treated as GET.
		if (networkJob.requestMethod == 1) {
			HttpPost post = new HttpPost(networkJob.url);
			// A null value (the device id on some devices) is sent as an empty one
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (networkJob.postParams != null) {
				for (NameValuePair pair : networkJob.postParams) {
					params.add(new BasicNameValuePair(pair.getName(), pair.getValue() == null ? "" : pair.getValue()));
				}
			}
			// Fields are form-encoded as UTF-8.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			request = post;
		} else {
			request = new HttpGet(networkJob.url);
		}
		request.setConfig(config);

		// Plain http only, as the content server's addresses are: the client's own https factory
		// cannot start beside the older org.apache.http.conn.ssl classes the platform carries.
		CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
		// A fresh client per call shares no connections, so runJob may run on several threads at
		// once, as ImageLoader does.
		try {
			CloseableHttpResponse response = client.execute(request);
			try {
				HttpEntity entity = response.getEntity();
				// Returning here still passes through both finally blocks, closing the response
				// and the client.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
					return false;
				}
				InputStream in = entity.getContent();
				// -1 when the server sends no length; then no progress is reported.
				long length = entity.getContentLength();
				OutputStream out = networkJob.isSaveFile ? new FileOutputStream(networkJob.saveFile) : new ByteArrayOutputStream();
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					int count, percent = 0;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						done += count;
						// Posts only when the whole percent changes. With a length of 200000, the
						// first 8192 bytes give 819200 / 200000 = 4, so 4 is reported. Later
						// chunks that stay at 4 are skipped, and 0 is never reported.
						if (networkJob.isSaveFile && length > 0 && done * 100 / length != percent) {
							percent = (int) (done * 100 / length);
							reportProgress(networkJob, percent);
						}
					}
				} finally {
					// Both streams are closed even when a read or write throws.
					out.close();
					in.close();
				}
				// Set only on success, so after a failure receiveData keeps whatever it held
				// before.
				networkJob.receiveData = networkJob.isSaveFile ? new byte[0] : ((ByteArrayOutputStream) out).toByteArray();
				return true;
			} finally {
				response.close();
			}
		} finally {
			client.close();
		}
	}

	/** Hands the percent to a NetworkAdvInferface on the main thread. */
	private void reportProgress(final NetworkJob networkJob, final int percent) {
		if (networkJob.networkInterface instanceof NetworkAdvInferface) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Written on the main thread just before the callback, so the callback reads
					// the percent of this post.
					networkJob.progress = percent;
					((NetworkAdvInferface) networkJob.networkInterface).didProgressNetworkJob(networkJob);
				}
			});
		}
	}
}
