package com.allemex.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.allemex.data.resource.Resource;
import com.allemex.domain.Advertisement;
import com.allemex.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.me.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;

public class Connector {

	/**
	 * None of these seven static strings is read or written by any method in this class.
	 */
	public static String ADVERTISEMENT_URL;
	public static String DEFAULT_AD;
	public static String PROVISIONING_URL;
	public static String STREAMING_URL;

	public static String THEMESLIST_VERSION;
	public static String STATIONSLIST_VERSION;
	public static String APP_VERSION;

	/**
	 * Shared scratch buffer for bodies of unknown length. requestServerImageBytes resets it to
	 * null first, the byte-by-byte loops allocate and grow it, and
	 * getResponseString(HttpURLConnection) clears it in its finally block.
	 */
	public static byte[] NETWORK_BUFFER;

	/**
	 * Returns null for a null URL, an unreachable URL or a 404. Any other non-200 code raises
	 * IOException. The stream and connection are closed before returning in every case.
	 */
	public static Bitmap requestServerImage(String imgUrl) throws IOException {

		if (imgUrl == null)
			return null;

		HttpURLConnection conn = null;
		InputStream is = null;
		Bitmap bm = null;
		try {

			// Any 301/302 redirects are followed here, so the status code read below is from the
			// final hop.
			conn = Connector.getRedirectUrl(imgUrl);

			if (conn == null) {
				return null;
			}

			final int serverCode = conn.getResponseCode();
			if (serverCode == HttpURLConnection.HTTP_OK) {
				// Get the ContentType
				final String contenttype = conn.getContentType();
				if (contenttype != null
						&& contenttype.startsWith("image")) {
					is = new FlushedInputStream(conn.getInputStream());
				}

			} else if (serverCode == HttpURLConnection.HTTP_NOT_FOUND) {
				return null;

			} else {
				throw new IOException("HTTP response code: " + serverCode);
			}

			try {
				bm = BitmapFactory.decodeStream(is);
			} catch (IllegalArgumentException e) {
				System.out
				.println("Did not get the image file content type:");
			}

		} catch (IllegalArgumentException e) {
			System.out
			.println("Did not get the image file content type:");
		} catch (IOException e) {
			throw e;
		} finally {
			if (is != null) {
				is.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bm;
	}

	/**
	 * Same redirect and status handling as requestServerImage, but returns the undecoded body. A
	 * non-image content type yields null without raising anything.
	 */
	public static byte[] requestServerImageBytes(String imgUrl)
	throws IOException {
		if (imgUrl == null)
			return null;

		HttpURLConnection conn = null;
		InputStream is = null;
		byte[] bytes = null;
		NETWORK_BUFFER = null;
		try {

			conn = Connector.getRedirectUrl(imgUrl);

			if (conn == null) {
				return null;
			}

			final int serverCode = conn.getResponseCode();
			if (serverCode == HttpURLConnection.HTTP_OK) {
				// Get the ContentType
				final String contenttype = conn.getContentType();
				if (contenttype != null && contenttype.startsWith("image")) {

					is = conn.getInputStream();

					final int contentLength = conn.getContentLength();
					// With a declared length, exactly that many bytes are requested, or fewer if
					// the stream ends first. Otherwise the body is read until end of stream.
					if (contentLength > 0) {
						bytes = readBytes(is, contentLength);
					} else {
						int ch;
						int bytesread = 0;
						int offset = 0;
						byte b[] = new byte[1];
						NETWORK_BUFFER = new byte[102400];
						// Each byte is appended at index bytesread, since offset stays 0. For
						// example, the 102401st byte needs capacity 102401, so the 102400-byte
						// buffer doubles to 204800 before the copy.
						while ((ch = is.read()) != -1) {
							b[0] = (byte) ch;
							NETWORK_BUFFER = ensureCapacity(NETWORK_BUFFER,
									offset + bytesread + b.length);
							System.arraycopy(b, offset, NETWORK_BUFFER,
									(offset + bytesread), b.length);
							bytesread += 1;
						}

						// NETWORK_BUFFER is oversized; only the bytesread bytes received are
						// returned.
						bytes = Arrays.copyOf(NETWORK_BUFFER, bytesread);
					}
				}
			} else if (serverCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP response code: " + serverCode);
			}

		} catch (IllegalArgumentException e) {
			System.out
			.println("Did not get the image file content type:");
			return null;
		} catch (IOException e) {
			throw e;
		} finally {
			if (is != null) {
				is.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return bytes;
	}

	/**
	 * Synchronized on the Connector class, like the other openers. Returns null when
	 * openHttpGetConnection gives no stream, which happens after three non-200 responses. The
	 * stream is closed whether parsing succeeds or fails.
	 */
	synchronized public static Document connectionRequest(String url)
	throws Exception {

		Log.d("Connector", "connectionRequest url: " + url);
		InputStream is = null;
		Document doc = null;
		try {
			is = openHttpGetConnection(url);
			if (is != null) {
				doc = getDocument(is);
			}

		} catch (IOException e) {
			Logger.log("connectionRequest      Exception  " + e.toString());
			Logger.logException(e);

			throw e;
		} catch (Exception e) {
			Logger.log("connectionRequest      Exception  " + e.toString());
			Logger.logException(e);

			throw e;
		} finally {
			// cleanup
			if (is != null) {
				is.close();
			}
		}

		return doc;
	}

	private static Document getDocument(InputStream inputStream)
	throws Exception {

		// We get the DOM factory that will generate a DocumentBuilder

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Coalescing merges CDATA into adjacent text, so callers read each element's text as a
		// single node.
		factory.setCoalescing(true); // Convert CDATA to Text nodes
		factory.setExpandEntityReferences(true); // entity reference nodes
		// removed
		factory.setIgnoringComments(true); // Ignore XML comments
		try {
			// Turns off external entity resolution where the parser supports it. A parser that
			// rejects these features still parses with its defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}

		DocumentBuilder builder = factory.newDocumentBuilder();

		Document doc = null;

		try {
			doc = builder.parse(inputStream);
		} catch (SAXParseException sxe) {
			Logger.log("*APP* getHttpDocument SAXParseException"
					+ sxe.getMessage());

			// On a parse error, the same stream is parsed once more. If that also fails, the first
			// exception is the one rethrown.
			try {
				doc = builder.parse(inputStream);
				return doc;
			} catch (SAXParseException e) {
				// Error generated during parsing)
				System.err.println("*APP* getHttpDocument SAXParseException"
						+ sxe.getMessage());

			} catch (Exception e) {
			}

			throw sxe;
		} catch (Exception ex) {
			throw ex;
		}

		return doc;
	}

	/**
	 * Returns null if reading fails, since errors are only printed. The bytes are decoded with the
	 * platform default charset.
	 */
	private static String getResponseString(InputStream is) {
		String respStr = null;

		try {
			// available() only tells how many bytes can be read without blocking, not the body
			// size, so the body is read until end of stream either way.
			int length = is.available();
			if (length > 0) {
				byte[] bytes = readBytes(is, Integer.MAX_VALUE);
				respStr = new String(bytes);
			} else {
				int ch;
				int bytesread = 0;
				int offset = 0;
				byte b[] = new byte[1];
				// Unlike the HttpURLConnection overload, this method leaves NETWORK_BUFFER holding
				// the received body after it returns.
				NETWORK_BUFFER = new byte[102400];
				while ((ch = is.read()) != -1) {
					b[0] = (byte) ch;
					NETWORK_BUFFER = ensureCapacity(NETWORK_BUFFER,
							offset + bytesread + b.length);
					System.arraycopy(b, offset, NETWORK_BUFFER,
							(offset + bytesread), b.length);
					bytesread += 1;
				}

				respStr = new String(NETWORK_BUFFER, offset, bytesread);
			}

		} catch (java.io.IOException ioe) {
			System.err
			.println("** getResponseString IOException during read: "
					+ ioe.toString());
		} catch (Exception ex) {
			System.err
			.println("** getResponseString Exception during read: "
					+ ex.toString() + "   message ==" + ex.getMessage());
		}

		return respStr;
	}

	/**
	 * Owns the connection: it closes the stream and disconnects in every path, so callers must not
	 * read from conn afterwards. A failure to open the stream returns null silently.
	 */
	private static String getResponseString(HttpURLConnection conn) {
		String respStr = null;

		if (conn == null) {
			return null;
		}

		InputStream is = null;

		try {

			is = conn.getInputStream();

		} catch (java.io.IOException ioe) {
		} catch (Exception ex) {
		}

		if (is == null) {
			conn.disconnect();
			return null;
		}

		try {

			// A positive Content-Length bounds the read. A length of -1, meaning unknown, falls
			// through to the read-until-end loop below.
			int length = conn.getContentLength();
			if (length > 0) {
				byte[] bytes = readBytes(is, length);
				respStr = new String(bytes);
			} else {
				int ch;
				int bytesread = 0;
				int offset = 0;
				byte b[] = new byte[1];
				NETWORK_BUFFER = new byte[102400];
				while ((ch = is.read()) != -1) {
					b[0] = (byte) ch;
					NETWORK_BUFFER = ensureCapacity(NETWORK_BUFFER,
							offset + bytesread + b.length);
					System.arraycopy(b, offset, NETWORK_BUFFER,
							(offset + bytesread), b.length);
					bytesread += 1;
				}

				respStr = new String(NETWORK_BUFFER, offset, bytesread);
			}

		} catch (java.io.IOException ioe) {
			System.err
			.println("** getResponseString IOException during read: "
					+ ioe.toString());
		} catch (Exception ex) {
			System.err
			.println("** getResponseString Exception during read: "
					+ ex.toString() + "   message ==" + ex.getMessage());
		} finally {
			try {
				if (is != null) {
					is.close();
				}

				if (conn != null) {
					conn.disconnect();
				}
			} catch (java.io.IOException ex) {
			}
			NETWORK_BUFFER = null;
		}

		return respStr;
	}

	/**
	 * Plain GET with no extra headers.
	 */
	synchronized public static HttpURLConnection openHttpConnection(
			String request) throws IOException {

		return openHttpConnection(request, false, false);

	}

	/**
	 * isStreaming adds the app User-Agent, and isShoutCastRequest asks the server to interleave
	 * stream metadata. connect() is attempted up to three times on IOException. A malformed URL
	 * stops at once and returns null.
	 */
	synchronized public static HttpURLConnection openHttpConnection(
			String request, boolean isShoutCastRequest, boolean isStreaming)
	throws IOException {

		if (request == null) {
			return null;
		}

		if (!request.startsWith("http://") && !request.startsWith("https://")) {
			request = "http://" + request;
		}

		HttpURLConnection httpConnection = null;

		int count = 0;
		while (count < 3) {
			try {

				URL serverUrl = new URL(request);
				URLConnection connection = serverUrl.openConnection();
				httpConnection = (HttpURLConnection) connection;

				httpConnection.setRequestMethod("GET");
				httpConnection.setDoInput(true);

				if (isStreaming) {
					httpConnection.setRequestProperty("User-Agent",
							Resource.USER_AGENT);
				}

				if (isShoutCastRequest) {
					httpConnection.setRequestProperty("Icy-MetaData", "1");
				}

				httpConnection.connect();

				break;
			} catch (MalformedURLException e) {
				break;
			} catch (IOException ioe) {
				Logger.log("IO Exception   message==" + ioe.getMessage());
				count++;
				continue;

			}

		}

		return httpConnection;
	}

	synchronized public static InputStream openHttpGetConnection(String request)
	throws IOException {
		return openHttpGetConnection(request, false, false);
	}

	/**
	 * Returns the body stream of the first 200 response. Three non-200 responses return null, and
	 * each of those attempts shuts down its client first. An IOException on the third attempt is
	 * rethrown, and earlier ones trigger a retry. The caller must close the returned stream.
	 */
	synchronized public static InputStream openHttpGetConnection(
			String request, boolean isShoutCastRequest, boolean isStreaming)
	throws IOException {

		if (request == null) {
			return null;
		}

		if (!request.startsWith("http://") && !request.startsWith("https://")) {
			request = "http://" + request;
		}

		InputStream inputStream = null;
		int count = 0;
		while (count < 3) {
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGetRequest = new HttpGet(request);

				if (isStreaming) {
					httpGetRequest.setHeader("User-Agent", Resource.USER_AGENT);
				}

				if (isShoutCastRequest) {
					httpGetRequest.setHeader("Icy-MetaData", "1");
				}

				HttpResponse response = httpClient.execute(httpGetRequest);
				final int statuscode = response.getStatusLine()
				.getStatusCode();
				if (statuscode != HttpURLConnection.HTTP_OK) {
					count++;
					httpClient.getConnectionManager().shutdown();
				} else {
					HttpEntity entity = response.getEntity();
					inputStream = entity.getContent();

					break;
				}
			} catch (MalformedURLException e) {
				break;
			} catch (IOException ioe) {
				Logger.log("IO Exception   message==" + ioe.getMessage());
				count++;
				if (count >= 3) {
					throw ioe;
				}
				continue;

			}

		}

		return inputStream;
	}

	/**
	 * Unlike openHttpGetConnection, this always sends the User-Agent and keeps the response open
	 * for the caller. After three non-200 replies it returns the last of those responses, so
	 * callers must check its status.
	 */
	synchronized public static HttpResponse openStreamingConnection(
			String request, boolean isShoutCastRequest) throws IOException {

		if (request == null) {
			return null;
		}

		if (!request.startsWith("http://") && !request.startsWith("https://")) {
			request = "http://" + request;
		}

		HttpResponse response = null;

		int count = 0;
		while (count < 3) {
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGetRequest = new HttpGet(request);

				httpGetRequest.setHeader("User-Agent", Resource.USER_AGENT);

				if (isShoutCastRequest) {
					httpGetRequest.setHeader("Icy-MetaData", "1");
				}

				response = httpClient.execute(httpGetRequest);
				final int statuscode = response.getStatusLine()
				.getStatusCode();
				if (statuscode != HttpURLConnection.HTTP_OK) {
					count++;
				} else {
					break;
				}
			} catch (MalformedURLException e) {
				break;
			} catch (IOException ioe) {
				Logger.log("IO Exception   message==" + ioe.getMessage());
				count++;
				continue;

			}

		}

		return response;
	}

	//////////////////////////////////////////
	// Returns the final URL of an HTTP page that has content

	public static String getHttpPage(String url) throws Exception {

		// Returns the URL reached after redirects, but only when the final reply is 200 with a
		// non-empty body. Otherwise it returns null.
		if (url == null) {
			return null;
		}

		HttpURLConnection conn = null;
		String redirectUrl = null;
		try {
			conn = Connector.getRedirectUrl(url);

			if (conn == null) {
				return null;
			}

			final int serverCode = conn.getResponseCode();
			if (serverCode == HttpURLConnection.HTTP_OK) {
				// Reading the body closes and disconnects conn. Only getURL() is used on it
				// afterwards.
				final String respstr = getResponseString(conn);
				if (respstr != null && respstr.length() > 0) {

					redirectUrl = conn.getURL().toString();

				}
			}

			return redirectUrl;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Returns the connection for the last hop. Exceptions are printed and turned into null,
	 * including the NullPointerException raised when openHttpConnection returns null.
	 */
	public static HttpURLConnection getRedirectUrl(String srcurl)
	throws IOException {
		HttpURLConnection conn = null;
		try {
			conn = Connector.openHttpConnection(srcurl);
			int code = conn.getResponseCode();
			// Example: a 302 with a Location header disconnects the old connection and opens the
			// target. A 301/302 with no Location header is returned as it is.
			while (code == HttpURLConnection.HTTP_MOVED_TEMP
					|| code == HttpURLConnection.HTTP_MOVED_PERM) {
				String location = conn.getHeaderField("Location");
				if (location == null) {
					break;
				}

				conn.disconnect();
				conn = Connector.openHttpConnection(location);
				code = conn.getResponseCode();
			}

			return conn;
		} catch (Exception ex) {
			System.out.println("*getRedirectUrl*  Exception:"
					+ ex.toString() + "failed to obtain redirected url for:"
					+ srcurl);
		}

		return null;
	}

	/**
	 * Never returns null. A failed download or parse gives an empty or partial vector, because all
	 * exceptions are swallowed.
	 */
	public static Vector<String> getRadioStationPls(String callSign) {
		String stationUrl = Resource.PLAYER_SERVICES_URL
			+ callSign + ".pls";

		Vector<String> ret = new Vector<String>();

		InputStream inputStream = null;
		try {

			inputStream = openHttpGetConnection(stationUrl);

			if (inputStream != null) {

				// A .pls file is key=value lines, so Properties can parse it. Properties
				// enumerates keys in hash order, so entries are not sorted by their number.
				Properties p = new Properties();
				p.load(inputStream);

				Enumeration<String> e = (Enumeration<String>) p.propertyNames();
				while (e.hasMoreElements()) {
					String key = e.nextElement();
					// Matches keys such as "File1" or "file2", case-sensitively on the first
					// letter, and keeps their values in the result.
					if (key != null
							&& (key.indexOf("File") >= 0 || key
									.indexOf("file") >= 0)) {
						String ref = p.getProperty(key);
						ret.add(ref);
					}

				}

			}
		} catch (IOException e2) {

		} catch (Exception e) {

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {

				}
			}
		}

		return ret;
	}

	/**
	 * Any failure is logged and rethrown, including a missing key, since getString throws when the
	 * key is absent. Fields not found inside the nested values stay unset on the returned
	 * Advertisement.
	 */
	public static Advertisement getJsonAdvertisement(String url) throws Exception {

		InputStream inputStream = null;
		String jasoncontent = null;
		Advertisement advertisement = new  Advertisement();
		try {
			inputStream = openHttpGetConnection(url);
			if (inputStream == null) {
				throw new IOException("Unable to get document from : " + url);
			}
			jasoncontent = getResponseString(inputStream);
			JSONObject jso = new JSONObject(jasoncontent);
			final String clickstext = jso.getString("clicks");
			// The "clicks" value is itself JSON text. A test such as indexOf > 0 passes for
			// {"clickTAG":"x"}, where the key starts at index 2. A bare string starting with
			// clickTAG fails it.
			if (clickstext != null && clickstext.indexOf("clickTAG") > 0) {
				JSONObject jso2 = new JSONObject(clickstext);
				String adlink = jso2.getString("clickTAG");
				if (adlink != null) {
					advertisement.setAdLink(Resource.ADGEAR_AD_CLICK_URL + adlink);
				}
			}

			final String filestext = jso.getString("files");
			// Same nested-JSON handling for "files"/"image". The relative image path is appended
			// to the media URL constant from Resource.
			if (filestext != null && filestext.indexOf("image") > 0) {
				JSONObject jso3 = new JSONObject(filestext);
				String adimageurl = jso3.getString("image");
				if (adimageurl != null) {
					advertisement.setImageLink(Resource.ADGEAR_MEDIA_URL + adimageurl);
				}
			}
		} catch (Exception e) {
			Logger.log("getJsonAdvertisement      Exception  " + e.toString());
			Logger.logException(e);

			throw e;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {

				}
			}
		}

		return advertisement;
	}

	/**
	 * Reads in chunks of up to 4096 bytes until length bytes have arrived or the stream ends, so
	 * the result may be shorter than length. Example: a length of 10000 reads 4096, 4096 and then
	 * 1808 bytes.
	 */
	private static byte[] readBytes(InputStream is, int length)
	throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int remaining = length;
		int n;
		while (remaining > 0
				&& (n = is.read(chunk, 0, Math.min(chunk.length, remaining))) != -1) {
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Returns the same array when it is big enough. Otherwise it grows to at least double the old
	 * size, and the old contents are copied over.
	 */
	private static byte[] ensureCapacity(byte[] buffer, int required) {
		if (required <= buffer.length) {
			return buffer;
		}
		int newLength = Math.max(required, buffer.length << 1);
		// Doubling a very large length overflows to a negative number. In that case the exact
		// required size is used instead.
		if (newLength < 0) {
			newLength = required;
		}
		byte[] grown = new byte[newLength];
		System.arraycopy(buffer, 0, grown, 0, buffer.length);
		return grown;
	}

	/**
	 * Makes skip return n unless the stream actually ends.
	 */
	private static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				// A zero from the underlying skip does not mean end of stream. Reading one byte
				// tells the two apart: -1 means end of stream, and anything else counts as one
				// byte skipped.
				if (bytesSkipped == 0L) {
					int bytes = this.read();
					if (bytes < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
