/*
 * Runs HTTP GET and POST requests on one background thread and hands results to listeners only
 * when update() is called. execute() builds a Connection, whose constructor queues an
 * AsyncHttpConnection on a single-thread executor, so requests run one at a time in submission
 * order. The worker moves the Connection's synchronized state from NONE to WORKING and then to
 * SUCCEEDED, FAILED or TIME_OUT. update() walks the shared list, calls the listener method
 * matching each finished state and removes that entry. Listener callbacks therefore run on
 * whatever thread calls update(), while it holds the list lock.
 */
package com.veldevo.kiracle;

import com.veldevo.BsSDK.BsLog;
import com.veldevo.BsSDK.BsTableGamesAuth3;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpConnection {
	/**
	 * The name string is passed to setRequestMethod and is also compared in post() to decide
	 * whether a request body is written.
	 */
	public enum ConnectionProtocol {
		POST("POST"),
		GET("GET");

		public final String name;

		ConnectionProtocol(final String name) {
			this.name = name;
		}
	}

	public enum ConnectionState {
		CONNECTION_NONE,
		CONNECTION_WORKING,
		CONNECTION_SUCCEEDED,
		CONNECTION_FAILED,
		CONNECTION_TIME_OUT,
	}

	/**
	 * Wraps the body bytes so that post() can return null to mean the connection state was already
	 * set to failed or timed out.
	 */
	private static class ConnectionResult {
		private byte[] receivedByte;

		ConnectionResult(final byte[] result) {
			this.receivedByte = result;
		}

		byte[] GetByteResult() {
			return this.receivedByte;
		}
	}

	/**
	 * The worker writes these fields and update() reads them on another thread. byteReceived is
	 * set inside the same synchronized method that sets SUCCEEDED, and update() reads the state
	 * through the synchronized getter first, so it sees the body.
	 */
	private static class Connection {
		private final OnConnectionFinishedListener connectionListener;
		private final String url;

		private int responseCode;

		private final int connectionId;
		private byte[] byteReceived = null;

		private ConnectionState connectionState = ConnectionState.CONNECTION_NONE;

		private synchronized ConnectionState getConnectionState() {
			return this.connectionState;
		}

		synchronized void onStart() {
			this.byteReceived = null;
			this.connectionState = ConnectionState.CONNECTION_WORKING;
		}

		synchronized void onSucceeded(final byte[] receivedByteData) {
			this.byteReceived = receivedByteData;
			this.connectionState = ConnectionState.CONNECTION_SUCCEEDED;
		}

		synchronized void onFailed() {
			this.connectionState = ConnectionState.CONNECTION_FAILED;
		}

		synchronized void onTimeout() {
			this.connectionState = ConnectionState.CONNECTION_TIME_OUT;
		}

		Connection(
			final int connectionHandle,
			final String url,
			final String data,
			final ConnectionProtocol protocol,
			final OnConnectionFinishedListener connectionListener,
			final ExecutorService executor)
		{
			this.url = url;
			this.connectionId = connectionHandle;
			this.connectionListener = connectionListener;

			// The constructor queues the work itself, so the request can start, and even finish,
			// before execute() adds this Connection to the list. update() still reports it,
			// because it only looks at the state once it reaches the entry.
			executor.execute(new AsyncHttpConnection(this, data, protocol.name));
		}
	}

	private static class AsyncHttpConnection implements Runnable {
		private final Connection connection;
		private final String data;
		private final String protocol;

		AsyncHttpConnection(final Connection connection, String data, String protocol) {
			this.connection = connection;
			this.data = data;
			this.protocol = protocol;
		}

		@Override
		public void run() {
			// doInBackground returns null whenever post() has already set FAILED or TIME_OUT, so
			// onPostExecute only has to record success.
			this.onPostExecute(this.doInBackground());
		}

		private ConnectionResult doInBackground() {
			if (BsLog.isEnable()) {
				BsLog.info("info", "AsyncHttpConnection.doInBackground start connectionHandle = "
						+ this.connection.connectionId);
			}

			connection.onStart();
			return post();
		}

		private void onPostExecute(final ConnectionResult result) {
			if (BsLog.isEnable()) {
				BsLog.info("info", "AsyncHttpConnection.onPostExecute start connectionHandle = "
						+ connection.connectionId);
			}

			if (result != null) {
				this.connection.onSucceeded(result.GetByteResult());
			}
		}

		/**
		 * Returns a ConnectionResult only for HTTP 200. Every other path sets the failed or
		 * timeout state and returns null.
		 */
		private ConnectionResult post() {
			final String urlString = this.connection.url;
			if (BsLog.isEnable()) {
				BsLog.info("info", "AsyncHttpConnection.post start connectionHandle = "
						+ this.connection.connectionId);
			}

			// A null or empty URL fails at once without opening a connection.
			if (urlString == null || urlString.length() < 1) {
				if (BsLog.isEnable()) {
					BsLog.error("error", "AsyncHttpConnection invalid URL length : "
							+ urlString);
				}

				this.connection.onFailed();
				return null;
			}

			final URL url;
			try {
				url = new URL(urlString);
			} catch (final MalformedURLException e) {
				if (BsLog.isEnable()) {
					BsLog.error("error", "AsyncHttpConnection invalid URL : "
							+ urlString + ", error =" + e);
				}

				this.connection.onFailed();
				return null;
			}

			HttpURLConnection urlConnection = null;
			try {
				// POSTまたはGET通信（GETは本文を送らない）
				urlConnection = (HttpURLConnection) url.openConnection();
				// secTimeOut of 30 gives 30000 ms, applied separately to connecting and to each
				// read.
				urlConnection.setConnectTimeout(secTimeOut * 1000);
				urlConnection.setReadTimeout(secTimeOut * 1000);
				urlConnection.setRequestMethod(this.protocol);
				urlConnection.setRequestProperty(
					"Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
				urlConnection.setRequestProperty(
					"X-OTHETEBU-CARRIER-ID",
					"" + BsTableGamesAuth3.get().getCarrierID());
				// Only POST sends a body. data is written unchanged, so callers pass a string
				// already in the form-encoded shape that the Content-Type header announces.
				if (ConnectionProtocol.POST.name.equals(this.protocol)) {
					urlConnection.setDoOutput(true);

					OutputStreamWriter os = new OutputStreamWriter(urlConnection.getOutputStream());
					os.write(this.data);
					os.flush();
					os.close();
				}

				// For GET this call is what actually sends the request.
				this.connection.responseCode = urlConnection.getResponseCode();

				switch (this.connection.responseCode) {
				case HttpURLConnection.HTTP_OK:
					if (BsLog.isEnable()) {
						BsLog.info("info", "AsyncHttpConnection succeeded connectionId = "
								+ this.connection.connectionId
								+ " responseCode="
								+ this.connection.responseCode);
					}

					byte[] connectionData = readByteData(urlConnection);
					if (BsLog.isEnable()) {
						BsLog.info("info", "AsyncHttpConnection succeeded urlConnection data = "
								+ connectionData);
					}

					return new ConnectionResult(connectionData);

				// 408 and 504 are reported as a timeout. The break falls through to the final
				// return null.
				case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
				case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
					connection.onTimeout();
					break;

				// Any other code, including other 2xx codes such as 204, counts as a failure.
				default:
					if (BsLog.isEnable()) {
						BsLog.info("info", "AsyncHttpConnection failed Response Code = "
								+ this.connection.responseCode);
					}

					this.connection.onFailed();
					return null;
				}
			} catch (SocketTimeoutException e) {
				if (BsLog.isEnable()) {
					BsLog.error("error", "AsynchHttpConnection.checkConnection timeout" + e);
				}

				e.printStackTrace();
				this.connection.onTimeout();
			} catch (IOException e) {
				// Reads the response code only for the log. That call can itself throw, for
				// example a NullPointerException when openConnection failed and urlConnection is
				// still null, so the inner catch keeps the failure path going.
				try {
					this.connection.responseCode = urlConnection.getResponseCode();
					if (BsLog.isEnable()) {
						BsLog.error("error", "AsyncHttpConnection IOException occurred error" +
								" responseCode" + connection.responseCode + ", error = " + e);
					}
				} catch (final Exception e2) {
					if (BsLog.isEnable()) {
						BsLog.error("error", "AsyncHttpConnection new Exception occurred error = "
								+ e2);
					}
				}

				e.printStackTrace();
				this.connection.onFailed();
				return null;
			} finally {
				// Runs on every path. For a 200 the body has already been read into the result
				// before disconnect.
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			return null;
		}

		/**
		 * With a known Content-Length it reads exactly that many bytes, looping because one read
		 * may return only part. For example, 3000 bytes arriving as 1460, 1460 and 80 take n to
		 * 1460, 2920 and 3000. A stream that ends early throws EOFException, which post() catches
		 * as IOException and reports as a failure.
		 */
		private byte[] readByteData(HttpURLConnection connection) throws IOException {
			InputStream is = new BufferedInputStream(connection.getInputStream());

			int size = connection.getContentLength();
			if(BsLog.isEnable()) {
				BsLog.info(this.getClass().getSimpleName(), "readByteData size=" + size);
			}

			byte[] buff;
			// getContentLength returns -1 when the length is unknown, so the body is collected in
			// 1024-byte pieces until end of stream. This branch returns early, so the finished log
			// line only appears for bodies of known length.
			if (size <= 0) { // chunkedの場合

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				buff = new byte[1024];
				int readLen;
				while ((readLen = is.read(buff)) != -1) {

					if(readLen > 0) {
						os.write(buff, 0, readLen);
					}
				}

				buff = os.toByteArray();
				return buff;
			} else {
				buff = new byte[size];

				for (int n = 0; n != buff.length;) {
					int readLen = is.read(buff, n, (buff.length-n)); // 分割で来る場合を考慮
					if (readLen == -1) {
						throw new EOFException("stream ended at " + n + " of " + size + " bytes");
					}
					n += readLen;
				}
			}

			if(BsLog.isEnable()) {
				BsLog.info(this.getClass().getSimpleName(), "readByteData finished size=" + size);
			}

			return buff;
		}

		private static final byte[] resourceData = new byte[1024 * 512];
	}

	/**
	 * connectionHandle is passed back to the listener to identify the request. Uniqueness is not
	 * checked.
	 */
	public void execute(
		final String url,
		final String data,
		final int connectionHandle,
		final ConnectionProtocol connectionProtocol,
		final OnConnectionFinishedListener connectionListener)
	{
		synchronized (this.connectionLines) {

			this.connectionLines.add(
				new Connection(
					connectionHandle,
					url,
					data,
					connectionProtocol,
					connectionListener,
					this.executor));
		}
	}

	/**
	 * Meant to be called repeatedly. Each finished Connection is reported once and removed, while
	 * NONE and WORKING entries stay for a later call.
	 */
	public void update() {
		synchronized (this.connectionLines) {

			Iterator<Connection> it = this.connectionLines.iterator();

			while (it.hasNext()) {
				final Connection connection = it.next();
				switch (connection.getConnectionState()) {
				case CONNECTION_SUCCEEDED:
					connection.connectionListener.onSucceeded(
						connection.connectionId,
						connection.byteReceived);

					it.remove();
					break;

				case CONNECTION_FAILED:
					connection.connectionListener.onFailed(connection.connectionId);
					it.remove();
					break;

				case CONNECTION_TIME_OUT:
					connection.connectionListener.onTimeOut(connection.connectionId);
					it.remove();
					break;
				}
			}
		}
	}

	/**
	 * The single-thread executor is what serializes all requests made through one instance.
	 */
	HttpConnection() {
		this.connectionLines = Collections.synchronizedList(new LinkedList<Connection>());
		this.executor = Executors.newSingleThreadExecutor();
	}

	private List<Connection> connectionLines;

	private ExecutorService executor;

	/**
	 * Timeout in seconds, shared by every instance.
	 */
	private static int secTimeOut = 30;
}
