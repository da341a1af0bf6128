/*
 * Sends form, multipart and query-string requests to remote admin URLs with Apache HttpClient, and
 * turns the replies into JSONObject, byte-stream or DownloadFileResponse values. It also rewrites
 * admin URLs and checks JSON replies for reported errors. Each request method builds a fresh
 * client through getNewHttpClient and registers basic credentials for any scope when both username
 * and password are non-null. It sets a timeout parameter and, unless the caller supplies its own,
 * two headers set to AdminTokenUtil.ADMIN_REFERER, then executes and shuts the connection manager
 * down in finally. Header names, parameter keys and charsets come from decryptString, whose tables
 * the static initializer fills before any method runs.
 */
package com.esri.arcgis.discovery.admin.util;

import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.system.AsyncJobsManager;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.StreamUtil;
import com.esri.arcgis.discovery.util.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtil{
	/**
	 * Passed as the value of the timeout request parameter that every request method sets. It is
	 * public, so other classes may read it as well.
	 */
	public static final int CONNECTION_TIMEOUT = 5000;
	/**
	 * The static initializer sets this to null, and getNewHttpClient passes null trust managers to
	 * SSLContext.init directly rather than reading this field.
	 */
	private static TrustManager[] trustManagers = null;

	/**
	 * Uploads files as a multipart POST. Each value in postedFilesMap is a filesystem path,
	 * wrapped in a FileBody under its map key, and each props entry becomes a text part. The reply
	 * body must be JSON. The stop flag is read once here, and when it is nonzero only the first
	 * file and the first property are added.
	 */
	public static JSONObject postFilesToURL(String url,
			Map<String, String> postedFilesMap, Map<String, String> props,
			String username, String password) throws Exception {
		int stopFlag = AdminTokenUtil.getStopFlag();
		DefaultHttpClient httpclient = null;
		try {
			// A null props becomes a fresh map. A non-null caller map is modified in place by the
			// default entry added below, so the caller sees that entry after the call.
			if (props == null) {
				props = new HashMap<>();
			}
			if (!props.containsKey("")) {
				props.put("", decryptString(-27260,-9859));
			}
			// The client is created inside the try so that the finally block can shut it down even
			// when building the request fails later.
			httpclient = getNewHttpClient(url);
			if((null!=username) && (null!=password)) {
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
				httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY, creds);
			}
			HttpPost httppost = new HttpPost(url);
			httppost.getParams().setParameter(decryptString(-27224,29279), CONNECTION_TIMEOUT);

			MultipartEntity mpe = new MultipartEntity();

			if (null != postedFilesMap) {
				for (String name : postedFilesMap.keySet()) {
					String filePath = postedFilesMap.get(name);
					FileBody fbOriginal = new FileBody(new File(filePath));
					mpe.addPart(name, fbOriginal);

					if (stopFlag != 0) {
						break;
					}
				}
			}
			if (null != props) {
				for (String name : props.keySet()) {

					mpe.addPart(name, new StringBody(props.get(name)));

					if (stopFlag != 0) {
						break;
					}
				}
			}

			httppost.setEntity(mpe);
			httppost.setHeader(decryptString(-27262,-4560), AdminTokenUtil.ADMIN_REFERER);
			httppost.setHeader(decryptString(-27264,14718), AdminTokenUtil.ADMIN_REFERER);
			// BasicResponseHandler throws an HttpResponseException, which is an IOException, for
			// status codes of 300 and above. Such replies therefore reach the catch below. It
			// returns null when the reply has no entity, which is the case tested next.
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String result = httpclient.execute(httppost,
					responseHandler);
			if (result == null) {
				throw new Exception(AgsadminLogCode.REMOTE_ADMIN_UNRESPONSIVE.message());
			}
			return new JSONObject(result);
		} catch (IOException ex) {
			// handleConnectionIOException only builds the exception, so the throw here is
			// required. The message keeps the URL without its query part, followed by the original
			// exception message.
			throw handleConnectionIOException(url, ex);
		} finally {
			if (httpclient != null){
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Convenience overload that passes null headers, so the two default headers are set on the
	 * request.
	 */
	public static JSONObject postInputStreamToURL(String url,
			Map<String, InputStream> postedInputStreamsMap,
			Map<String, String> props, String username, String password)
			throws Exception {
		return postInputStreamToURL(url, postedInputStreamsMap, props, null,
				username, password);
	}

	/**
	 * Posts each InputStream as a multipart part, using its map key as both the part name and the
	 * file name, together with the string props. Unlike postFilesToURL, it accepts caller headers.
	 * The continue flag is read once, and when it is zero every loop stops after its first entry.
	 * The streams are only read while the request executes, and this method does not close them,
	 * so the caller must close them after the call.
	 */
	public static JSONObject postInputStreamToURL(String url,
			Map<String, InputStream> postedInputStreamsMap,
			Map<String, String> props, Map<String,String> headers, String username, String password)
			throws Exception {
		int continueFlag = AdminTokenUtil.getContinueFlag();
		DefaultHttpClient httpclient = null;
		try {
			// As in postFilesToURL, a caller's non-null props map gains the default entry in
			// place.
			if (props == null) {
				props = new HashMap<>();
			}
			if (!props.containsKey("")) {
				props.put("", decryptString(-27260,-9859));
			}
			httpclient = getNewHttpClient(url);
			if((null!=username) && (null!=password)) {
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
						username, password);
				httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY, creds);
			}
			HttpPost httppost = new HttpPost(url);
			httppost.getParams().setParameter(decryptString(-27224,29279), CONNECTION_TIMEOUT);

			MultipartEntity mpe = new MultipartEntity();
			if (null != postedInputStreamsMap) {
				for (String name : postedInputStreamsMap.keySet()) {
					InputStream postedStream = postedInputStreamsMap.get(name);
					InputStreamBody isp = new InputStreamBody(postedStream, name);
					mpe.addPart(name, isp);
					if (continueFlag == 0) {
						break;
					}
				}
			}
			if (null != props) {
				for (String name : props.keySet()) {
					String val = props.get(name);
					mpe.addPart(name, new StringBody(val));
					if (continueFlag == 0) {
						break;
					}
				}
			}

			// listPairs receives the same props as name/value pairs, but only the multipart entity
			// is attached to the request.
			List<NameValuePair> listPairs = new ArrayList<>();
			if (null != props) {
				for (String name : props.keySet()) {
					listPairs.add(new BasicNameValuePair(name, props
							.get(name)));
					if (continueFlag == 0) {
						break;
					}
				}
			}
			httppost.setEntity(mpe);

			// The default headers are applied only when the caller passes no header map at all. A
			// caller map that lacks them leaves them unset.
			if (headers == null) {
				httppost.setHeader(decryptString(-27262,-4560), AdminTokenUtil.ADMIN_REFERER);
				httppost.setHeader(decryptString(-27264,14718), AdminTokenUtil.ADMIN_REFERER);
			}
			// with a zero flag the header loop is entered even without headers
			if (headers != null || continueFlag == 0) {
				for (String name : headers.keySet()) {
					String val = headers.get(name);
					httppost.setHeader(name, val);

					if (continueFlag == 0) {
						break;
					}
				}
			}
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String result = httpclient.execute(httppost,responseHandler);
			if (result == null) {
				throw new Exception(AgsadminLogCode.REMOTE_ADMIN_UNRESPONSIVE.message());
			}
			return new JSONObject(result);
		} catch (IOException ex) {
			throw handleConnectionIOException(url, ex);
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Form-posts props with credentials through postToURL. Before the pairs are built, the default
	 * entry is added and, while AsyncJobsManager reports an async job, the job id is added under a
	 * key named by decryptString. Both changes are written into the caller's map when one is
	 * given. A nonzero stop flag limits the form to the first pair the key-set iteration yields.
	 */
	public static JSONObject postPropsToURL(String url, Map<String, String> props,
			String username, String password) throws Exception {
		int stopFlag = AdminTokenUtil.getStopFlag();

		if (props == null) {
			props = new HashMap<>();
		}

		if (!props.containsKey("")) {
			props.put("", decryptString(-27260,-9859));
		}

		if (AsyncJobsManager.isJobAsync()) {
			props.put(decryptString(-27246,1240), AsyncJobsManager.getAsyncJobId());
		}

		List<NameValuePair> listPairs = new ArrayList<>();
		if (null != props) {
			for (String name : props.keySet()) {
				listPairs.add(new BasicNameValuePair(name,
						props.get(name)));
				if (stopFlag != 0) {
					break;
				}
			}
		}

		return postToURL(url, listPairs, null, username, password);
	}

	/**
	 * Flattens a multi-valued map into repeated name/value pairs: a name with values a and b
	 * yields two pairs with the same name. Null value lists are skipped. With a nonzero stop flag,
	 * both the inner and outer loops break, so only the first value of the first name is sent.
	 */
	public static JSONObject postMultValPropsToURL(String url,
			Map<String, List<String>> props, String username, String password)
			throws Exception {
		int stopFlag = AdminTokenUtil.getStopFlag();
		List<NameValuePair> listPairs = new ArrayList<>();
		if (null != props) {
			for (String name : props.keySet()) {
				List<String> values = props.get(name);
				if(null != values){
					for (String val : values) {
						listPairs.add(new BasicNameValuePair(name, val));
						if (stopFlag != 0) {
							break;
						}
					}
				}
				if (stopFlag != 0) {
					break;
				}
			}
		}

		// This fixed pair is appended after the loop on every call, so it is sent even when props
		// is null or the stop flag cut the loop short.
		listPairs.add(new BasicNameValuePair("",	decryptString(-27243,17104)));

		return postToURL(url, listPairs, null, username, password);
	}

	/**
	 * Header-taking variant with no credentials: postToURL receives null username and password, so
	 * no credentials provider entry is set. It applies the same default and async-job entries as
	 * the credentialed overload, but it uses its own decryptString arguments for the job-id key.
	 */
	public static JSONObject postPropsToURL(String url, Map<String, String> props, Map<String, String> headers) throws Exception {
		int stopFlag = AdminTokenUtil.getStopFlag();

		if (props == null) {
			props = new HashMap<>();
		}

		if (!props.containsKey("")) {
			props.put("", decryptString(-27260,-9859));
		}

		if (AsyncJobsManager.isJobAsync()) {
			props.put(decryptString(-27239,-6694), AsyncJobsManager.getAsyncJobId());
		}
		List<NameValuePair> listPairs = new ArrayList<>();
		if (null != props) {
			for (String name : props.keySet()) {
				listPairs.add(new BasicNameValuePair(name,
						props.get(name)));
				if (stopFlag != 0) {
					break;
				}
			}
		}

		return postToURL(url, listPairs, headers, null, null);
	}

	/**
	 * Shared form POST used by both postPropsToURL overloads and by postMultValPropsToURL. The
	 * pairs are URL-encoded into the body with the charset named by decryptString. Caller headers
	 * are applied first, and with a zero continue flag only the first one is applied.
	 */
	public static JSONObject postToURL(String url,
			List<NameValuePair> listPairs,
			Map<String, String> headers, String username, String password)
			throws Exception {
		int continueFlag = AdminTokenUtil.getContinueFlag();
		DefaultHttpClient httpclient = null;
		try {
			httpclient = getNewHttpClient(url);
			if((null!=username) && (null!=password)) {
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
						username, password);
				httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY, creds);
			}

			HttpPost httppost = new HttpPost(url);
			httppost.getParams().setParameter(decryptString(-27224,29279), CONNECTION_TIMEOUT);
			httppost.setEntity(new UrlEncodedFormEntity(listPairs,decryptString(-27235,-20518)));
			if (null != headers) {
				for (String name : headers.keySet()) {
					String val = headers.get(name);

					httppost.setHeader(name, val);
					if (continueFlag == 0) {
						break;
					}

				}

			}
			// The two default headers are added only when the caller supplied neither of them. If
			// the caller gives just one, the other stays unset rather than defaulting.
			if (headers == null || !(headers.containsKey(decryptString(-27262,-4560)) || headers.containsKey(decryptString(-27264,14718)))){
				httppost.setHeader(decryptString(-27262,-4560), AdminTokenUtil.ADMIN_REFERER);
				httppost.setHeader(decryptString(-27264,14718), AdminTokenUtil.ADMIN_REFERER);
			}

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String result = httpclient.execute(httppost,responseHandler);
			if (result == null) {
				throw new Exception(
						AgsadminLogCode.REMOTE_ADMIN_UNRESPONSIVE.message());
			}
			return new JSONObject(result);
		} catch (IOException ex) {
			throw handleConnectionIOException(url, ex);
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Delegates to the five-argument getFromURL with null headers, so the request gets the two
	 * default headers.
	 */
	public static InputStream getFromURL(String url, Map<String, String> props,
			String username, String password) throws Exception {
		return getFromURL(url, props, username, password, null);
	}

	/**
	 * GET variant that appends pairs as query parameters through URIBuilder, which does the
	 * encoding, and parses the body as JSON. It sets no credentials and no default headers, and it
	 * does not check the status code, so an error page that is not JSON fails in the JSONObject
	 * constructor instead.
	 */
	public static JSONObject getFromURL(String urlStr, List<NameValuePair> pairs, Map<String,String> headers) throws Exception {
		int continueFlag = AdminTokenUtil.getContinueFlag();
		DefaultHttpClient httpclient = null;
		InputStream is = null;
		try {
			httpclient = getNewHttpClient(urlStr);
			URIBuilder uriBuilder = new URIBuilder(urlStr);
			if (pairs != null) {
				uriBuilder.addParameters(pairs);
			}
			HttpGet method = new HttpGet(uriBuilder.build());
			method.getParams().setParameter(decryptString(-27224,29279), CONNECTION_TIMEOUT);

			if (headers != null){
				for (String name : headers.keySet()) {
					String val = headers.get(name);
					method.setHeader(name, val);
					if (continueFlag == 0) {
						break;
					}
				}
			}
			HttpResponse response = httpclient.execute(method);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			byte[] responseBytes = StreamUtil.readBytesFromStream(is);

			// new String(byte[]) decodes with the platform default charset, not with the charset
			// the reply declares.
			return new JSONObject(new String(responseBytes));
		} catch (IOException ex) {
			// Unlike the other methods, this one reports only the host name. getHost returns null
			// for an unparsable URL, so the message then carries null.
			String serverName = getHost(urlStr);
			throw new IOException(
					AgsadminLogCode.AGS_CONNECTION_ERROR.params(serverName).message());
		} finally {
			// When the request fails before the entity is read, is is still null, and the
			// exception from close() is swallowed by the empty catch.
			try {
				is.close();
			} catch (Exception ignored) {
			}
			if (httpclient != null){
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * GET that builds the query string by hand and returns the whole body as a
	 * ByteArrayInputStream. Buffering the body lets the finally block close the entity stream and
	 * shut the client down before the caller reads. The status code is not checked, so error
	 * bodies are returned like any other.
	 */
	public static InputStream getFromURL(String urlStr,
			Map<String, String> pairs, String username, String password,
			Map<String, String> headers) throws Exception {
		int stopFlag = AdminTokenUtil.getStopFlag();
		DefaultHttpClient httpclient = null;
		InputStream is = null;
		try {
			// A caller's non-null pairs map gains the default entry in place, just as props does
			// in the POST methods.
			if (pairs == null) {
				pairs = new HashMap<>();
			}
			if (!pairs.containsKey("")) {
				pairs.put("", decryptString(-27260,-9859));
			}

			String reqData = "";

			if (null != pairs) {
				// Each name and value is URL-encoded with the charset named by decryptString and
				// appended to reqData. Pairs are not sorted, so the order follows the map's
				// iteration. With a nonzero stop flag only the first pair is appended.
				for (String name : pairs.keySet()) {
					reqData = reqData
							+ URLEncoder.encode(name,decryptString(-27235,-20518))
							+ ""
							+ URLEncoder.encode(pairs.get(name),decryptString(-27235,-20518))
							+ "";
					
					if (stopFlag != 0) {
						break;
					}
				}
			}

			// The query text is appended to urlStr itself, and that full string is then used for
			// both client creation and the GET.
			urlStr = urlStr + "" + reqData;

			httpclient = getNewHttpClient(urlStr);
			if((null!=username) && (null!=password)) {
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
				username, password);
				httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY, creds);
			}
			HttpGet method = new HttpGet(urlStr);
			method.getParams().setParameter(decryptString(-27224,29279), CONNECTION_TIMEOUT);

			if (null != headers) {
				for (String name : headers.keySet()) {
					String val = headers.get(name);

					method.setHeader(name, val);
					if (stopFlag != 0) {
						break;
					}
				}
			}
			if (headers == null || !(headers.containsKey(decryptString(-27262,-4560)) || headers
					.containsKey(decryptString(-27264,14718)))) {
				method.setHeader(decryptString(-27262,-4560),AdminTokenUtil.ADMIN_REFERER);
				method.setHeader(decryptString(-27264,14718),AdminTokenUtil.ADMIN_REFERER);
			}
			HttpResponse response = httpclient.execute(method);

			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			byte[] responseBytes = StreamUtil.readBytesFromStream(is);
			return new ByteArrayInputStream(responseBytes);
		} catch (IOException ex) {
			// urlStr already includes the query text here. handleConnectionIOException strips
			// query parameters, so those values do not reach the error message.
			throw handleConnectionIOException(urlStr, ex);
		} finally {
			try {
				is.close();
			} catch (Exception ignored) {
			}
			if (httpclient != null){
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Downloads a file with a GET and returns its name, length and bytes. It uses its own
	 * decryptString arguments for the timeout parameter, the header names and the encodings, which
	 * are separate from the ones the other methods use. The name encoding and value encoding also
	 * come from different arguments. Caller header maps are not accepted.
	 */
	public static DownloadFileResponse getDownloadFileResponseFromURL(
			String urlStr, Map<String, String> pairs, String username,
			String password) throws Exception {
		DefaultHttpClient httpclient = null;
		int continueFlag = AdminTokenUtil.getContinueFlag();
		InputStream is = null;
		try {
			if (pairs == null) {
				pairs = new HashMap<>();
			}
			String reqData = "";
			if (null != pairs) {
				for (String name : pairs.keySet()) {
					reqData = reqData + URLEncoder.encode(name,decryptString(-27221,24221))
									+ ""
									+ URLEncoder.encode(pairs.get(name),decryptString(-27235,-20518))
									+ "";
					if (continueFlag == 0) {
						break;
					}
				}
			}
			urlStr = urlStr + "" + reqData;
			httpclient = getNewHttpClient(urlStr);
			if((null!=username) && (null!=password)) {
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
				httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY, creds);
			}
			HttpGet method = new HttpGet(urlStr);
			method.getParams().setParameter(decryptString(-27257,-29779), CONNECTION_TIMEOUT);

			method.setHeader(decryptString(-27259,28516),AdminTokenUtil.ADMIN_REFERER);
			method.setHeader(decryptString(-27233,-11804),AdminTokenUtil.ADMIN_REFERER);
			HttpResponse response = httpclient.execute(method);
			DownloadFileResponse downloadResponse = new DownloadFileResponse();
			HttpEntity entity = response.getEntity();
			Header[] headers = response.getAllHeaders();
			String filename = "";
			// Looks for the response header whose name matches, ignoring case. With a nonzero
			// continue flag, the scan stops at the first matching header. With a zero flag, only
			// the first response header is examined at all.
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].getName().equalsIgnoreCase(decryptString(-27236,-6624))) {
					String fileVal = headers[i].getValue();
					if (fileVal == null) {
						break;
					}
					// The name is taken from 10 characters past the marker up to the
					// second-to-last character. For example, with the marker at index 12 in a
					// 30-character value, substring(22, 29) keeps characters 22 to 28 and drops
					// the last one. A marker at index 0 or one not found leaves filename empty.
					int index = fileVal.indexOf(decryptString(-27234,24864));
					if (index > 0) {
						filename = fileVal.substring(index + 10, fileVal.length() - 1);
					}
					if (continueFlag != 0) {
						break;
					}
				}
				if (continueFlag == 0) {
					break;
				}

			}

			downloadResponse.setFilename(filename);
		    is = entity.getContent();
	   		// The whole body is buffered. fileLength, data and instream all describe the same byte
	   		// array, so the instream stays readable after the client is shut down.
	   		byte[] data = IOUtils.toByteArray(is);
	   		downloadResponse.setFileLength(data.length);
	   		downloadResponse.setInstream(new ByteArrayInputStream(data));
	   		downloadResponse.setData(data);
	   		
			return downloadResponse;
		} catch (IOException ex) {
			throw handleConnectionIOException(urlStr, ex);
		} finally {
			try {
				is.close();
			} catch (Exception ignored) {
			}
			if (httpclient != null){
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
	
	// //////////////////////////Validations////////////////////////////////////////////////////
	
	protected static IOException handleConnectionIOException(String url, IOException ex) {
		// Returns the exception instead of throwing it, so that callers can write "throw
		// handleConnectionIOException(...)". The original exception is not set as the cause; only
		// its message is kept, appended after a separator.
		return new IOException(AgsadminLogCode.AGS_COMPONENT_CONNECTION_ERROR.params(
						URLUtil.getUrlWithoutQueryParameters(url)).message()
						+ decryptString(-27218,-26348) + ex.getMessage());
	}

	/**
	 * Raises an exception if a parsed JSON reply reports failure, checking three forms in order: a
	 * status field with a failure value, a boolean field set to false, and an error object. For
	 * the first two, the message defaults to a fixed text from decryptString, but a details array
	 * replaces it with its concatenated entries. With a zero continue flag only the first entry is
	 * used, and the boolean check runs even when a status field exists.
	 */
	public static void assertResponseSuccess(JSONObject restResponse, String url) throws Exception {
		int continueFlag = AdminTokenUtil.getContinueFlag();
		boolean hasStatus = restResponse.has(decryptString(-27258,-27371));
		if (hasStatus) {
			// Reading the status and the details uses different decryptString arguments from the
			// has() check above, so these lookups depend on those entries matching.
			String status = restResponse.getString(decryptString(-27223,9937));
			if (status.equalsIgnoreCase(decryptString(-27219,8282))) {
				StringBuilder errors = new StringBuilder();
				errors.append(decryptString(-27244,7557));
				JSONArray details = restResponse.optJSONArray(decryptString(-27253,29507));
				if (details != null) {
					errors = new StringBuilder();
					for (int i=0; i<details.length(); i++){
						errors.append(details.get(i));
						if (continueFlag == 0) {
							break;
						}
					}
				}

				throw new Exception(
						AgsadminLogCode.AGS_HOST_RETURNED_ERROR.params(url, errors).message());
			}
		}
		if ((!hasStatus || continueFlag == 0) && restResponse.has(decryptString(-27252,26333))) {
			if (!restResponse.getBoolean(decryptString(-27222,621))) {
				StringBuilder errors = new StringBuilder();
				errors.append(decryptString(-27263,9046));
				JSONArray details = restResponse.optJSONArray(decryptString(-27245,30523));
				if (details != null) {
					errors = new StringBuilder();
					for (int i=0; i<details.length(); i++){
						errors.append(details.get(i));
						if (continueFlag == 0) {
							break;
						}
					}
				}

				throw new Exception(
						AgsadminLogCode.AGS_HOST_RETURNED_ERROR.params(url,  errors).message());
			}
		}
		// An error object takes priority over nothing else: it is only reached when the earlier
		// checks did not throw. It becomes an HttpException carrying the reason text and the
		// numeric code. optInt yields a default rather than throwing when the code field is
		// missing.
		if (restResponse.has(decryptString(-27247,21672))) {
			JSONObject errorJson = restResponse.getJSONObject(decryptString(-27247,21672));
			int code = errorJson.optInt(decryptString(-27240,-28465));
			String reason = errorJson.optString(decryptString(-27232,-12290));
			if (reason == null)
				reason = decryptString(-27220,8826);
			throw new HttpException(
					AgsadminLogCode.AGS_HOST_RETURNED_ERROR.params(url, reason).message(),
					code);
		}
	}

	/**
	 * Returns true once a connection or request succeeds, whatever the HTTP status code, because
	 * the response is not examined. A null URL, a malformed URL or any thrown exception yields
	 * false. For the protocol that matches the decryptString value, it connects with java.net.URL
	 * directly and skips HttpClient.
	 */
	public static boolean isURLAlive(String requestUrl) {
		HttpGet httpget = null;
		DefaultHttpClient httpclient = null;
		try {
			if (requestUrl == null) {
				return false;
			}

			try {
				URL url = new URL(requestUrl);
				if (url.getProtocol().toLowerCase().equals(decryptString(-27250,13630))) {
					url.openConnection().connect();
					return true;
				}

				httpget = new HttpGet(requestUrl);
				httpclient = getNewHttpClient(requestUrl);
				httpclient.execute(httpget);
				return true;
			} catch (Exception ex) {
				if (httpget != null){
					// Aborting the GET releases any half-open connection before the finally block
					// shuts the manager down.
					httpget.abort();
				}
				return false;
			}
		} finally {
			if (httpclient != null){
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Returns the host part of the URL, or null when urlStr is null or java.net.URL rejects it.
	 * Both cases lead to the same null result.
	 */
	public static String getHost(String urlStr) {
		try {
			if (urlStr == null) {
				return null;
			}
			URL url = new URL(urlStr);
			return url.getHost();
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * If url already starts with the target prefix it is returned unchanged. Otherwise the other
	 * prefix and a second token are swapped. String.replace replaces every occurrence, not just
	 * one at the start, so a matching substring later in the URL is rewritten too.
	 */
	public static String getHttpsAdminUrl(String url) {
		if (url == null)
			return null;
		if (url.startsWith(decryptString(-27248,11928))) {
			return url;
		}
		url = url.replace(decryptString(-27256,-16103), decryptString(-27248,11928));
		url = url.replace(decryptString(-27249,6837), decryptString(-27217,28536));
		return url;
	}

	/**
	 * The mirror of getHttpsAdminUrl: it applies the same two replacements in the opposite
	 * direction, with the same every-occurrence behaviour.
	 */
	public static String getHttpAdminUrl(String url) {
		if (url == null) {
			return null;
		}
		if (url.startsWith(decryptString(-27256,-16103))) {
			return url;
		}
		url = url.replace(decryptString(-27248,11928), decryptString(-27256,-16103));
		url = url.replace(decryptString(-27217,28536), decryptString(-27249,6837));
		return url;
	}

	/**
	 * Swaps a URL to its counterpart form when it matches one of two prefix-and-token
	 * combinations, testing the first combination before the second. A URL matching neither is
	 * returned unchanged, and null returns null.
	 */
	public static String getAdminUrlComplement(String url) {
		if (url == null) {
			return null;
		}
		if ((url.startsWith(decryptString(-27251,1989))) && (url.contains(decryptString(-27255,-7374)))) {
			url = url.replace(decryptString(-27248,11928), decryptString(-27237,-13012));
			url = url.replace(decryptString(-27217,28536), decryptString(-27254,21861));
			return url;
		}
		if ((url.startsWith(decryptString(-27256,-16103))) && (url.contains(decryptString(-27249,6837)))) {
			url = url.replace(decryptString(-27256,-16103), decryptString(-27248,11928));
			url = url.replace(decryptString(-27249,6837), decryptString(-27217,28536));
			return url;
		}

		return url;
	}

	/**
	 * Builds a new client that callers must shut down through getConnectionManager().shutdown().
	 * The request methods in this class do so in finally. When the protocol matches the
	 * decryptString value, the client uses default settings. Otherwise the client gets an SSL
	 * scheme whose context is initialised with the default key and trust managers, plus a
	 * browser-compatible hostname check.
	 */
	public static DefaultHttpClient getNewHttpClient(String urlStr) throws Exception {
		Args.checkForNull(urlStr);
		URL url = new URL(urlStr);
		if (url.getProtocol().equalsIgnoreCase(decryptString(-27261,22325)))
			return new DefaultHttpClient();
		SSLContext sslContext = SSLContext.getInstance(decryptString(-27242,-24948));
		sslContext.init(null, null, new SecureRandom());
		SSLSocketFactory sf = new SSLSocketFactory(sslContext,
				SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		// An explicit port wins. Otherwise getDefaultPort gives the protocol's default, for
		// example 443 for https, so the registered scheme matches the URL being requested.
		int port = 0;
		if (url.getPort() != -1)
			port = url.getPort();
		else
			port = url.getDefaultPort();

		// Only this one scheme is registered in the new SchemeRegistry, so the client can only
		// reach URLs using the scheme name and port given here.
		Scheme httpsScheme = new Scheme(decryptString(-27241,-23803), port, sf);
		SchemeRegistry sr = new SchemeRegistry();
		sr.register(httpsScheme);

		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(sr);

		return new DefaultHttpClient(cm);
	}

	/**
	 * Copies request parameters into a new map. getParameter returns only the first value of a
	 * multi-valued parameter, so later values are dropped. With a nonzero stop flag only the first
	 * parameter is copied. A fixed entry is then added after the loop, overwriting any request
	 * parameter with the same key.
	 */
	public static Map<String, String> getParameterMapFromRequest(HttpServletRequest req){
		int stopFlag = AdminTokenUtil.getStopFlag();
		Enumeration<String> params = req.getParameterNames();
		Map<String, String> paramsMap = new HashMap<>();
		while (params.hasMoreElements()) {
			String paramName = params.nextElement();
			String val = req.getParameter(paramName);
			paramsMap.put(paramName, val);
			if (stopFlag != 0) {
				break;
			}
		}
		paramsMap.put("", decryptString(-27238,5347));
		return paramsMap;
	}


	/**
	 * Result holder for getDownloadFileResponseFromURL. There, data holds the body bytes, instream
	 * reads those same bytes, and fileLength is the array length. The three-argument constructor
	 * leaves data null.
	 */
	public static class DownloadFileResponse {
		int fileLength;
		String filename;
		InputStream instream;
		byte[] data;
		
		public DownloadFileResponse(){
			
		}
		
		public DownloadFileResponse(int fileLength, String filename,
				InputStream instream) {
			super();
			this.fileLength = fileLength;
			this.filename = filename;
			this.instream = instream;
		}

		public byte[] getData(){
			return data;
		}
		
		public void setData(byte[] data){
			this.data = data;
		}
		
		public int getFileLength() {
			return fileLength;
		}

		public void setFileLength(int fileLength) {
			this.fileLength = fileLength;
		}

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		public InputStream getInstream() {
			return instream;
		}

		public void setInstream(InputStream instream) {
			this.instream = instream;
		}

	}
	
	/**
	 * Returns the given exception as it is, without wrapping it or changing it.
	 */
	private static Exception passThroughException(Exception e) {
		return e;
	}
	
	/**
	 * Cache of results from decryptString, one slot per table entry, sized to 41 in the static
	 * initializer. A null slot means that entry has not been computed yet.
	 */
	private static final String[] decryptedStrings;

	// Decodes an entry of the string table once and caches the result
	private static String decryptString(int encodedIndex, int keyBits) {
		// The first argument is mapped to a table index by an XOR and a 16-bit mask. Callers must
		// pass values that land inside the 41-entry table, or the array access throws.
		encodedIndex = (encodedIndex ^ 0xFFFF9588) & 0xFFFF;
		if(decryptedStrings[encodedIndex] != null) return decryptedStrings[encodedIndex];
		char[] chars = encryptedStrings[encodedIndex].toCharArray();
		int seed;
		// The low byte of the entry's first character picks the seed from a fixed permutation.
		// Values the cases do not list take the default.
		switch (chars[0] & 0xFF) {
		case 0: seed = 77; break;
		case 1: seed = 59; break;
		case 2: seed = 248; break;
		case 3: seed = 115; break;
		case 4: seed = 130; break;
		case 5: seed = 28; break;
		case 6: seed = 235; break;
		case 7: seed = 80; break;
		case 8: seed = 133; break;
		case 9: seed = 49; break;
		case 10: seed = 163; break;
		case 11: seed = 88; break;
		case 12: seed = 127; break;
		case 13: seed = 55; break;
		case 14: seed = 13; break;
		case 15: seed = 78; break;
		case 16: seed = 230; break;
		case 17: seed = 251; break;
		case 18: seed = 170; break;
		case 19: seed = 51; break;
		case 20: seed = 183; break;
		case 21: seed = 47; break;
		case 22: seed = 192; break;
		case 23: seed = 93; break;
		case 24: seed = 54; break;
		case 25: seed = 142; break;
		case 26: seed = 253; break;
		case 27: seed = 146; break;
		case 28: seed = 105; break;
		case 29: seed = 140; break;
		case 30: seed = 6; break;
		case 31: seed = 83; break;
		case 32: seed = 243; break;
		case 33: seed = 176; break;
		case 34: seed = 152; break;
		case 35: seed = 186; break;
		case 36: seed = 103; break;
		case 37: seed = 67; break;
		case 38: seed = 198; break;
		case 39: seed = 199; break;
		case 40: seed = 70; break;
		case 41: seed = 21; break;
		case 42: seed = 141; break;
		case 43: seed = 214; break;
		case 44: seed = 162; break;
		case 45: seed = 117; break;
		case 46: seed = 97; break;
		case 47: seed = 149; break;
		case 48: seed = 76; break;
		case 49: seed = 202; break;
		case 50: seed = 187; break;
		case 51: seed = 216; break;
		case 52: seed = 171; break;
		case 53: seed = 98; break;
		case 54: seed = 153; break;
		case 55: seed = 58; break;
		case 56: seed = 132; break;
		case 57: seed = 15; break;
		case 58: seed = 36; break;
		case 59: seed = 125; break;
		case 60: seed = 118; break;
		case 61: seed = 82; break;
		case 62: seed = 111; break;
		case 63: seed = 128; break;
		case 64: seed = 144; break;
		case 65: seed = 181; break;
		case 66: seed = 89; break;
		case 67: seed = 53; break;
		case 68: seed = 250; break;
		case 69: seed = 87; break;
		case 70: seed = 220; break;
		case 71: seed = 227; break;
		case 72: seed = 236; break;
		case 73: seed = 156; break;
		case 74: seed = 61; break;
		case 75: seed = 177; break;
		case 76: seed = 158; break;
		case 77: seed = 85; break;
		case 78: seed = 86; break;
		case 79: seed = 222; break;
		case 80: seed = 92; break;
		case 81: seed = 23; break;
		case 82: seed = 239; break;
		case 83: seed = 0; break;
		case 84: seed = 150; break;
		case 85: seed = 123; break;
		case 86: seed = 135; break;
		case 87: seed = 91; break;
		case 88: seed = 209; break;
		case 89: seed = 131; break;
		case 90: seed = 56; break;
		case 91: seed = 203; break;
		case 92: seed = 26; break;
		case 93: seed = 161; break;
		case 94: seed = 73; break;
		case 95: seed = 112; break;
		case 96: seed = 107; break;
		case 97: seed = 234; break;
		case 98: seed = 32; break;
		case 99: seed = 27; break;
		case 100: seed = 20; break;
		case 101: seed = 101; break;
		case 102: seed = 104; break;
		case 103: seed = 100; break;
		case 104: seed = 113; break;
		case 105: seed = 5; break;
		case 106: seed = 60; break;
		case 107: seed = 24; break;
		case 108: seed = 246; break;
		case 109: seed = 189; break;
		case 110: seed = 168; break;
		case 111: seed = 232; break;
		case 112: seed = 148; break;
		case 113: seed = 207; break;
		case 114: seed = 79; break;
		case 115: seed = 155; break;
		case 116: seed = 63; break;
		case 117: seed = 66; break;
		case 118: seed = 188; break;
		case 119: seed = 90; break;
		case 120: seed = 215; break;
		case 121: seed = 8; break;
		case 122: seed = 242; break;
		case 123: seed = 151; break;
		case 124: seed = 22; break;
		case 125: seed = 14; break;
		case 126: seed = 40; break;
		case 127: seed = 211; break;
		case 128: seed = 218; break;
		case 129: seed = 33; break;
		case 130: seed = 249; break;
		case 131: seed = 180; break;
		case 132: seed = 121; break;
		case 133: seed = 167; break;
		case 134: seed = 99; break;
		case 135: seed = 95; break;
		case 136: seed = 45; break;
		case 137: seed = 178; break;
		case 138: seed = 226; break;
		case 139: seed = 184; break;
		case 140: seed = 173; break;
		case 141: seed = 3; break;
		case 142: seed = 52; break;
		case 143: seed = 205; break;
		case 144: seed = 174; break;
		case 145: seed = 110; break;
		case 146: seed = 68; break;
		case 147: seed = 30; break;
		case 148: seed = 201; break;
		case 149: seed = 139; break;
		case 150: seed = 75; break;
		case 151: seed = 212; break;
		case 152: seed = 35; break;
		case 153: seed = 1; break;
		case 154: seed = 11; break;
		case 155: seed = 109; break;
		case 156: seed = 252; break;
		case 157: seed = 208; break;
		case 158: seed = 120; break;
		case 159: seed = 194; break;
		case 160: seed = 64; break;
		case 161: seed = 7; break;
		case 162: seed = 195; break;
		case 163: seed = 179; break;
		case 164: seed = 37; break;
		case 165: seed = 136; break;
		case 166: seed = 228; break;
		case 167: seed = 160; break;
		case 168: seed = 206; break;
		case 169: seed = 116; break;
		case 170: seed = 16; break;
		case 171: seed = 124; break;
		case 172: seed = 108; break;
		case 173: seed = 119; break;
		case 174: seed = 48; break;
		case 175: seed = 231; break;
		case 176: seed = 50; break;
		case 177: seed = 197; break;
		case 178: seed = 143; break;
		case 179: seed = 19; break;
		case 180: seed = 213; break;
		case 181: seed = 138; break;
		case 182: seed = 244; break;
		case 183: seed = 238; break;
		case 184: seed = 94; break;
		case 185: seed = 157; break;
		case 186: seed = 41; break;
		case 187: seed = 166; break;
		case 188: seed = 43; break;
		case 189: seed = 164; break;
		case 190: seed = 175; break;
		case 191: seed = 237; break;
		case 192: seed = 200; break;
		case 193: seed = 233; break;
		case 194: seed = 44; break;
		case 195: seed = 196; break;
		case 196: seed = 245; break;
		case 197: seed = 169; break;
		case 198: seed = 134; break;
		case 199: seed = 74; break;
		case 200: seed = 255; break;
		case 201: seed = 25; break;
		case 202: seed = 182; break;
		case 203: seed = 137; break;
		case 204: seed = 84; break;
		case 205: seed = 65; break;
		case 206: seed = 219; break;
		case 207: seed = 241; break;
		case 208: seed = 4; break;
		case 209: seed = 193; break;
		case 210: seed = 254; break;
		case 211: seed = 204; break;
		case 212: seed = 190; break;
		case 213: seed = 240; break;
		case 214: seed = 145; break;
		case 215: seed = 165; break;
		case 216: seed = 17; break;
		case 217: seed = 114; break;
		case 218: seed = 185; break;
		case 219: seed = 29; break;
		case 220: seed = 31; break;
		case 221: seed = 12; break;
		case 222: seed = 129; break;
		case 223: seed = 42; break;
		case 224: seed = 159; break;
		case 225: seed = 191; break;
		case 226: seed = 102; break;
		case 227: seed = 69; break;
		case 228: seed = 72; break;
		case 229: seed = 10; break;
		case 230: seed = 210; break;
		case 231: seed = 38; break;
		case 232: seed = 46; break;
		case 233: seed = 225; break;
		case 234: seed = 122; break;
		case 235: seed = 217; break;
		case 236: seed = 221; break;
		case 237: seed = 71; break;
		case 238: seed = 18; break;
		case 239: seed = 2; break;
		case 240: seed = 81; break;
		case 241: seed = 39; break;
		case 242: seed = 62; break;
		case 243: seed = 9; break;
		case 244: seed = 172; break;
		case 245: seed = 229; break;
		case 246: seed = 126; break;
		case 247: seed = 224; break;
		case 248: seed = 34; break;
		case 249: seed = 106; break;
		case 250: seed = 154; break;
		case 251: seed = 57; break;
		case 252: seed = 223; break;
		case 253: seed = 147; break;
		case 254: seed = 247; break;
		default: seed = 96; break;
		}
		// Each key starts as one byte of keyBits minus the seed, wrapped into 0 to 255. For
		// example, a low byte of 10 with seed 77 gives -67, which becomes 189.
		int key1 = (keyBits & 0xFF) - seed;
		if(key1 < 0) key1 += 256;
		int key2 = ((keyBits & 0xFFFF) >>> 8) - seed;
		if(key2 < 0) key2 += 256;
		// Characters at even positions are XORed with key1 and those at odd positions with key2.
		// After each character, its key is rotated right by 3 within 8 bits and XORed with the
		// character just produced, so every output character depends on all earlier ones at the
		// same parity.
		for(int i = 0; i < chars.length; i++) {
			if(i%2==0) {
				chars[i] = (char) (chars[i] ^ key1);
				key1 = ((key1 >>> 3 | key1 << 5) ^ chars[i]) & 0xFF;
			} else {
				chars[i] = (char) (chars[i] ^ key2);
				key2 = ((key2 >>> 3 | key2 << 5) ^ chars[i]) & 0xFF;
			}
		}
		// The result is interned and stored, so later calls with the same index return the cached
		// string without recomputing it.
		decryptedStrings[encodedIndex] = new String(chars).intern();
		return decryptedStrings[encodedIndex];
	}
	
	/**
	 * Source entries that decryptString reads by index. The static initializer below assigns them
	 * once.
	 */
	private static final String[] encryptedStrings;
	
	// Unpacks the two length-prefixed parts of the string table
	static {
		// Parses two packed sources in sequence, the first with seed 51 and the second with seed
		// 52, into the 41-slot array. Within a source, the first chunk has length 5, and each
		// later chunk's length is the character that immediately follows the previous chunk. Every
		// character is XORed with the seed combined with a key that repeats every 7 positions.
		String[] strings = new String[41];
		int i = 0;
		String m = "";
		int n = m.length();
		char c = 5;
		int k = -1;
		int seed = 51;
		while (true) {
			k++;
			char[] chars = m.substring(k, k + c).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int key;
				switch (j % 7) {
				case 0:
					key = 86; break;
				case 1:
					key = 116; break;
				case 2:
					key = 27; break;
				case 3:
					key = 79; break;
				case 4:
					key = 93; break;
				case 5:
					key = 33; break;
				default:
					key = 43; break;
				}
				chars[j] = (char) (chars[j] ^ (seed ^ key));
			}
			strings[i++] = new String(chars).intern();
			k += c;
			// When more characters remain, the character at k is read as the next chunk's length,
			// and the loop's k++ then skips past it.
			if (k < n) {
				c = m.charAt(k);
				continue;
			}
			// The loop ends after the second source is used up. Reaching the end of the first
			// source switches to the second by resetting m, n, c and k and changing the seed to
			// 52.
			if (seed == 52) {
				break;
			}
			m = "";
			n = m.length();
			c = 5;
			k = -1;
			seed = 52;
		}
		encryptedStrings = strings;
		// The cache is given the same size as the table, so every index decryptString computes
		// refers to the same entry in both arrays.
		decryptedStrings = new String[41];
		trustManagers = null;
	}

}
