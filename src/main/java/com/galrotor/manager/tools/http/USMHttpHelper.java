/*
 * Sends HTTPS GET, POST and DELETE requests with an optional bearer token and optional proxy
 * settings read from a Properties object, and turns each reply into parsed JSON or a
 * USMHttpException. Each public call builds its own client with a TLS socket factory, gets a
 * context from createHttpClientContext and a request from a create*Request helper, replaces that
 * request's config with createRequestConfig, then executes it and reads the result through
 * readResponseAsJSON and readResponse. The client is closed in a finally block, so the response is
 * fully parsed inside the try before that happens. The only shared state is the static timeout and
 * logger. Library exceptions are mapped to HTTP_ERROR_CODE values.
 */
package com.galrotor.manager.tools.http;

import com.galrotor.manager.tools.helper.JSONHelper;
import com.galrotor.manager.tools.helper.Utility;
import com.galrotor.manager.tools.http.USMHttpException.HTTP_ERROR_CODE;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.json.JSON;
import org.apache.commons.json.JSONArtifact;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.log4j.Logger;

/**
 * Holds only static methods and fields, so callers use it without an instance and every request
 * starts from a new client.
 */
public class USMHttpHelper {

    /**
     * These protocol names are passed together as the enabled-protocol list of each
     * SSLConnectionSocketFactory built below.
     */
    private static final String TLS_V1_2 = "TLSv1.2";
    private static final String TLS_V1_1 = "TLSv1.1";
    private static final String TLS_V1 = "TLSv1";


    /**
     * Used as socket, connect and connection-request timeout in every RequestConfig built here: 3
     * * 60 * 1000 = 180000 ms. It is static and not final, so a change applies to all later calls.
     */
    private static int timeoutInMilliseconds = 3 * 60 * 1000; // 3 minutes timeout
	private static Logger logger = Logger.getLogger(USMHttpHelper.class);

	/**
	 * Create Request Config with proxy - if any
	 * 
	 * @param serverDetails
	 * @return
	 */
	private static RequestConfig createRequestConfig(Properties serverDetails) {
		// The timeouts are always set. A proxy is added only when useProxy equals "yes" in any
		// letter case, such as "YES".
		RequestConfig.Builder builder = RequestConfig.custom()
				.setSocketTimeout(timeoutInMilliseconds)
				.setConnectTimeout(timeoutInMilliseconds)
				.setConnectionRequestTimeout(timeoutInMilliseconds);
		// The containsKey and get checks make sure getProperty does not return null before
		// equalsIgnoreCase is called on it.
		if ((serverDetails.containsKey("useProxy") && (serverDetails.get("useProxy") != null) && (serverDetails.getProperty("useProxy").equalsIgnoreCase("yes")))) {
	    	String proxyHost = serverDetails.getProperty("proxyHost");
			String proxyPort = serverDetails.getProperty("proxyPort");
			if (proxyHost != null) {
					// A missing or non-numeric proxyPort makes parseInt throw
					// NumberFormatException. That exception is unchecked, is not caught by the
					// public methods and passes through them unchanged.
					HttpHost proxy = new HttpHost(proxyHost, Integer.parseInt(proxyPort));
					builder.setProxy(proxy);
 			}
		}
		
		return builder.build();
	}

	/**
	 * Swallows the IOException from close, so a failed close never replaces the value or exception
	 * already leaving the caller's try block.
	 */
	private static void closeClient(CloseableHttpClient httpClient) {
		try {
			httpClient.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Sends data.toString() as the body with Content-Type application/json. Returns the parsed
	 * reply or throws USMHttpException.
	 */
	public static JSONArtifact postHttpRequest(Properties serverDetails, String urlString,  String bearerToken,JSONObject data) throws USMHttpException {
		SSLContext ctx = SSLContexts.createSystemDefault();
		SSLConnectionSocketFactory fac = new SSLConnectionSocketFactory(ctx, new String[]{TLS_V1,TLS_V1_1,TLS_V1_2},null,SSLConnectionSocketFactory.getDefaultHostnameVerifier());
		CloseableHttpClient httpClient = HttpClientBuilder.create().setSSLSocketFactory(fac).build();
		HttpClientContext context = createHttpClientContext(serverDetails);

		HttpPost request = createHttpPostRequest(urlString, "application/json", bearerToken);
		try {
			// Replaces the config set in createHttpPostRequest, so the proxy chosen by
			// createRequestConfig is the one the request uses.
			request.setConfig(createRequestConfig(serverDetails));
			// The StringEntity(String) constructor declares UnsupportedEncodingException, which
			// the first catch block maps to ERROR_SENDING_REQUEST.
			request.setEntity(new StringEntity(data.toString()));
			if (context != null) {
				return readResponseAsJSON(httpClient.execute(request, context));
			} else {
				return readResponseAsJSON(httpClient.execute(request));
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new USMHttpException(HTTP_ERROR_CODE.ERROR_SENDING_REQUEST,
					e.getMessage());
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			throw new USMHttpException(HTTP_ERROR_CODE.TIMEOUT, e.getMessage());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new USMHttpException(HTTP_ERROR_CODE.ERROR_SENDING_REQUEST,
					e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new USMHttpException(HTTP_ERROR_CODE.ERROR_SENDING_REQUEST,
					e.getMessage());
		} finally {
			closeClient(httpClient);
		}
	}

	/**
	 * Sends the raw bytes as a ByteArrayEntity with no Content-Type header, because null is passed
	 * as the content type.
	 */
	public static JSONArtifact postHttpRequest(Properties serverDetails, String urlString,  String bearerToken,byte[] data) throws USMHttpException {
		SSLContext ctx = SSLContexts.createSystemDefault();
		SSLConnectionSocketFactory fac = new SSLConnectionSocketFactory(ctx, new String[]{TLS_V1,TLS_V1_1,TLS_V1_2},null,SSLConnectionSocketFactory.getDefaultHostnameVerifier());
		CloseableHttpClient httpClient = HttpClientBuilder.create().setSSLSocketFactory(fac).build();
		HttpClientContext context = createHttpClientContext(serverDetails);

		HttpPost request = createHttpPostRequest(urlString, null, bearerToken);
		try {
			request.setConfig(createRequestConfig(serverDetails));
			request.setEntity(new ByteArrayEntity(data));
			if (context != null) {
				return readResponseAsJSON(httpClient.execute(request, context));
			} else {
				return readResponseAsJSON(httpClient.execute(request));
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new USMHttpException(HTTP_ERROR_CODE.ERROR_SENDING_REQUEST,
					e.getMessage());
		}  catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new USMHttpException(HTTP_ERROR_CODE.ERROR_SENDING_REQUEST,
					e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new USMHttpException(HTTP_ERROR_CODE.ERROR_SENDING_REQUEST,
					e.getMessage());
		} finally {
			closeClient(httpClient);
		}
	}

	/**
	 * Always returns a non-null context carrying the shared timeouts. When useProxy is "yes", it
	 * also registers a BasicScheme in an auth cache for the proxy host and port, plus credentials
	 * when a proxy user is given.
	 */
	private static HttpClientContext createHttpClientContext(
			Properties serverDetails) {
		if ((serverDetails.containsKey("useProxy") && (serverDetails.get("useProxy") != null) && (serverDetails.getProperty("useProxy").equalsIgnoreCase("yes")))) {
			String proxyHost = serverDetails.getProperty("proxyHost");
			String proxyPort = serverDetails.getProperty("proxyPort");
			String proxyUser = serverDetails.getProperty("proxyUser");
			String proxyPass = serverDetails.getProperty("proxyPassword");
			// Built from the proxy settings with the "https" scheme; proxyPort must parse as an
			// int or NumberFormatException is thrown here, before any try block.
			HttpHost targetHost = new HttpHost(proxyHost, Integer.parseInt(proxyPort),
					"https");

			AuthCache authCache = new BasicAuthCache();
			BasicScheme basicAuth = new BasicScheme();
			authCache.put(targetHost, basicAuth);

			// Add AuthCache to the execution context
			HttpClientContext context = HttpClientContext.create();

			// Credentials are attached only when proxyUser is non-blank. A blank or missing
			// password becomes "", so a user with no password still gets a credentials entry.
			if(StringUtils.isNotBlank(proxyUser)){
                CredentialsProvider credsProvider = new BasicCredentialsProvider();
                if(StringUtils.isBlank(proxyPass)){
                    proxyPass = "";
                }
                // The AuthScope is limited to the proxy host and port, so these credentials are
                // offered only for that endpoint.
                credsProvider.setCredentials(new AuthScope(targetHost.getHostName(),targetHost.getPort()), new UsernamePasswordCredentials(proxyUser, proxyPass));
                context.setCredentialsProvider(credsProvider);
			}
			 RequestConfig config = RequestConfig.copy(RequestConfig.DEFAULT)
		                .setSocketTimeout(timeoutInMilliseconds)
		                .setConnectTimeout(timeoutInMilliseconds)
		                .setConnectionRequestTimeout(timeoutInMilliseconds)
		                .build();

		        // In HttpClient 4.x a config set on the request itself takes precedence over this
		        // context attribute, so the per-request config from createRequestConfig is the one
		        // applied.
		        context.setAttribute(HttpClientContext.REQUEST_CONFIG, config);
			context.setAuthCache(authCache);
			return context;
		}

		// Without a proxy, the context carries only the timeout config and has no credentials or
		// auth cache.
		HttpClientContext context = HttpClientContext.create();
		 RequestConfig config = RequestConfig.copy(RequestConfig.DEFAULT)
	                .setSocketTimeout(timeoutInMilliseconds)
	                .setConnectTimeout(timeoutInMilliseconds)
	                .setConnectionRequestTimeout(timeoutInMilliseconds)
	                .build();

	        context.setAttribute(HttpClientContext.REQUEST_CONFIG, config);



		return context;
	}

	/**
	 * Sends a GET with a Content-Type of application/json even though there is no body, and
	 * returns the parsed JSON reply.
	 */
	public static JSONArtifact getHttpRequestAsJSON(Properties serverDetails,
			String urlString, String bearerToken) throws USMHttpException {

		SSLContext ctx = SSLContexts.createSystemDefault();
		SSLConnectionSocketFactory fac = new SSLConnectionSocketFactory(ctx, new String[]{TLS_V1,TLS_V1_1,TLS_V1_2},null,SSLConnectionSocketFactory.getDefaultHostnameVerifier());
		CloseableHttpClient httpClient = HttpClientBuilder.create().setSSLSocketFactory(fac).build();
		HttpClientContext context = createHttpClientContext(serverDetails);
		HttpGet request = createHttpGetRequest(urlString, "application/json",
				bearerToken);
		try {
			request.setConfig(createRequestConfig(serverDetails));
			if (context != null) {
				return readResponseAsJSON(httpClient.execute(request, context));
			} else {
				return readResponseAsJSON(httpClient.execute(request));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new USMHttpException(HTTP_ERROR_CODE.ERROR_SENDING_REQUEST,
					e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new USMHttpException(HTTP_ERROR_CODE.ERROR_SENDING_REQUEST,
					e.getMessage());
		} finally {
			closeClient(httpClient);
		}
	}

	/**
	 * Adds "Authorization: Bearer <token>" only for a non-null token; an empty token still
	 * produces the header "Bearer ". The config set here is overwritten by the public callers.
	 */
	private static HttpPost createHttpPostRequest(String url,
			String contentType, String bearerToken) {
		HttpPost request = new HttpPost(url);
		if (bearerToken != null) {
			request.setHeader("Authorization", "Bearer " + bearerToken);
		}
		if (contentType != null) {
			request.setHeader("Content-Type", contentType);
		}

		 RequestConfig config = RequestConfig.copy(RequestConfig.DEFAULT)
	                .setSocketTimeout(timeoutInMilliseconds)
	                .setConnectTimeout(timeoutInMilliseconds)
	                .setConnectionRequestTimeout(timeoutInMilliseconds)
	                .build();

		request.setConfig(config);



		return request;
	}

	/**
	 *
	 * @param serverDetails	- proxy information (if any)
	 * @throws USMHttpException
	 */
	public static void deleteHttpRequestAsJSON(Properties serverDetails, String urlString,
			String bearerToken) throws USMHttpException {
		SSLContext ctx = SSLContexts.createSystemDefault();
		SSLConnectionSocketFactory fac = new SSLConnectionSocketFactory(ctx, new String[]{TLS_V1,TLS_V1_1,TLS_V1_2},null,SSLConnectionSocketFactory.getDefaultHostnameVerifier());
		CloseableHttpClient httpClient = HttpClientBuilder.create().setSSLSocketFactory(fac).build();
		HttpClientContext context = createHttpClientContext(serverDetails);

		HttpDelete request = createHttpDeleteRequest(urlString,
				"application/json", bearerToken);
		try {
			request.setConfig(createRequestConfig(serverDetails));
			HttpResponse response = null;
			if (context != null) {
				response = httpClient.execute(request, context);
			} else {
				 response = httpClient.execute(request);
			}
			int status = response.getStatusLine().getStatusCode();
			// For example, 204 and 410 return normally, while 404 throws with
			// getHttpErrorCode(404) and the reason phrase.
			if (status != 410 && (status < 200 || status > 299)) {
				//we expect response-410-gone; any other status but a success is an error
				throw new USMHttpException(HTTP_ERROR_CODE.getHttpErrorCode(status),
						response.getStatusLine().getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new USMHttpException(HTTP_ERROR_CODE.ERROR_SENDING_REQUEST,
					e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new USMHttpException(HTTP_ERROR_CODE.ERROR_SENDING_REQUEST,
					e.getMessage());
		} finally {
			closeClient(httpClient);
		}
	}

	/**
	 * Builds the same headers and timeout config as createHttpPostRequest, but for a DELETE.
	 */
	private static HttpDelete createHttpDeleteRequest(String url,
			String contentType, String bearerToken) {
		HttpDelete request = new HttpDelete(url);
		if (bearerToken != null) {
			request.setHeader("Authorization", "Bearer " + bearerToken);
		}
		if (contentType != null) {
			request.setHeader("Content-Type", contentType);
		}
		 RequestConfig config = RequestConfig.copy(RequestConfig.DEFAULT)
	                .setSocketTimeout(timeoutInMilliseconds)
	                .setConnectTimeout(timeoutInMilliseconds)
	                .setConnectionRequestTimeout(timeoutInMilliseconds)
	                .build();

	        request.setConfig(config);
		return request;
	}

	/**
	 * Builds the same headers and timeout config as the POST helper, but for a GET.
	 */
	private static HttpGet createHttpGetRequest(String url, String contentType,
			String bearerToken) {
		HttpGet request = new HttpGet(url);
		if (bearerToken != null) {
			request.setHeader("Authorization", "Bearer " + bearerToken);
		}
		if (contentType != null) {
			request.setHeader("Content-Type", contentType);
		}
		 RequestConfig config = RequestConfig.copy(RequestConfig.DEFAULT)
	                .setSocketTimeout(timeoutInMilliseconds)
	                .setConnectTimeout(timeoutInMilliseconds)
	                .setConnectionRequestTimeout(timeoutInMilliseconds)
	                .build();

	    request.setConfig(config);
		return request;
	}

	/**
	 * Only 200, 401 and 429 let the body through. Any other status, including 201 or 204, is
	 * logged and thrown as the error code mapped from that status.
	 */
	private static InputStream readResponse(HttpResponse response)
			throws USMHttpException {
		if (response.getStatusLine().getStatusCode() != 200) {
			// For 401 and 429 the body is still returned, so readResponseAsJSON can inspect its
			// "key" field, for example to detect an expired token.
			if (response.getStatusLine().getStatusCode() == 429
					|| response.getStatusLine().getStatusCode() == 401) {
				// 401 is authentication failed and 429 Too Many Requests
			} else {
				logger.error("Http Status code : "
						+ response.getStatusLine().getStatusCode() + ", error :"
						+ response.getStatusLine().getReasonPhrase());
				throw new USMHttpException(HTTP_ERROR_CODE
						.getHttpErrorCode((response.getStatusLine()
								.getStatusCode())), response.getStatusLine()
						.getReasonPhrase());
			}

		}
		try {
			// Returns the entity's live stream. The caller must consume and close it before the
			// client is closed in the public method's finally block.
			return response.getEntity().getContent();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new USMHttpException(
					HTTP_ERROR_CODE.ERROR_READING_RESPONSE, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new USMHttpException(
					HTTP_ERROR_CODE.ERROR_READING_RESPONSE, e.getMessage());
		}

	}

	/**
	 * Reads the whole body into a String through Utility.readFromStream, and always tries to close
	 * the stream afterwards, logging a failure to close.
	 */
	private static String readResponseAsString(HttpResponse response)
			throws USMHttpException {
		InputStream stream = null;
		stream = readResponse(response);
		try {
			return Utility.readFromStream(stream);
		} catch (IOException e) {
			e.printStackTrace();
			throw new USMHttpException(
					HTTP_ERROR_CODE.ERROR_READING_RESPONSE, e.getMessage());
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Parses the body into a JSONObject or array. An object with a "key" field is checked for a
	 * token-expiry code, and otherwise only its "message" is logged. In both non-expiry cases the
	 * parsed artifact is returned unchanged, so a 401 or 429 body without that key reaches the
	 * caller as normal JSON.
	 */
	private static JSONArtifact readResponseAsJSON(HttpResponse response)
			throws USMHttpException {
		InputStream stream = null;
		stream = readResponse(response);
		try {
			JSONArtifact ja = JSON.parse(stream);
			if ((ja instanceof JSONObject)
					&& ((JSONObject) ja).containsKey("key")) {
				String key = JSONHelper.getString(((JSONObject) ja), "key",
						null);
				// The comparison ignores case, so "GLSERR.USERTOKENEXPIRED" also raises
				// SESSION_EXPIRED, with a localized message taken from the count resource bundle.
				if ((key != null)
						&& (key.equalsIgnoreCase("glsErr.userTokenExpired"))) {
					throw new USMHttpException(
							HTTP_ERROR_CODE.SESSION_EXPIRED,
							I18nUtility
									.createMsg(
											"count.error.unauthorized",
											null,
											"resourcebundles/com/galrotor/manager/tools/count/count"));
				}
				String message = JSONHelper.getString(((JSONObject) ja),
						"message", null);
				logger.warn(message);
			}
			return ja;
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new USMHttpException(
					HTTP_ERROR_CODE.ERROR_READING_RESPONSE, e.getMessage());

		} catch (JSONException e) {
			e.printStackTrace();
			throw new USMHttpException(
					HTTP_ERROR_CODE.ERROR_READING_RESPONSE, e.getMessage());
		}

	}

	/**
	 * Opens an HttpsURLConnection with redirects disabled and caching off, and does not connect.
	 * An http URL makes the cast throw ClassCastException, and a malformed URL throws
	 * MalformedURLException, which is an IOException.
	 */
	private static HttpURLConnection establishHttpConnection(String urlString,
			String method) throws IOException {
		URL url = new URL(urlString);
		HttpsURLConnection connection = (HttpsURLConnection) url
				.openConnection();
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod(method);
		connection.setRequestProperty("charset", "utf-8");
		connection.setUseCaches(false);
		return connection;

	}

}
