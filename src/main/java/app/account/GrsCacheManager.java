/*
 * Resolves the URL map of one service for this instance's request parameters, trying stored
 * preferences first, then a server query, then locally bundled configuration. getUrls blocks a
 * worker thread on a latch while queryUrls runs on another thread and either answers from
 * unexpired stored JSON or starts a server query plus a delayed timeout message on a main-looper
 * handler. The server callback and the timeout share a TimeoutCache entry keyed by an event id,
 * and only the one that first swaps "-900" for "900" delivers a result. Server answers and local
 * configuration are written back under one parameter-derived key.
 */
package app.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public final class GrsCacheManager {
	private Context context;
	private RequestInfo grsParams;
	/**
	 * Per-query state: queryUrls overwrites serviceName and urlsCallback on each call and the
	 * stored and local lookups read them, so queries on one instance must not overlap.
	 */
	private String serviceName;
	/**
	 * Selects one URL within the service's JSON object for getUrlFromSp and getLocalServiceUrl;
	 * getLocalServiceUrl returns "" when it is empty.
	 */
	private String serviceNameKey;
	/**
	 * Supplies the query timeout in seconds; when null, queryUrls fails with 701 unless unexpired
	 * stored URLs exist.
	 */
	private GrsServerBean grsServerBean;
	private QueryResultCallback urlsCallback;
	private StringResultCallback grsInfoCallback;
	/**
	 * Bound to the main looper, so every timeout and result message, and the callbacks it
	 * triggers, runs on the main thread.
	 */
	private EventHandler handler = new EventHandler(Looper.getMainLooper());
	/**
	 * Result slot for getUrls: replaced only by a non-empty success map, so a failed call returns
	 * the map of the previous successful call on this instance, or an empty map if there was none.
	 */
	private Map<String, String> urlsMap = new HashMap<>();

	/**
	 * Dispatches handler messages: 700 and 706 are timeout checks carrying an event id, 2000 and
	 * 2002 carry a URL string or URL map to deliver, and 2001 reports failure code 705; other
	 * codes are ignored.
	 */
	private void dealWithMessage(Message message) {
		GrsLogger.logInfo("dealWithMesg.", false);
		if (message == null) {
			GrsLogger.logError("dealWithMesg msg is null.", false);
			return;
		}

		int what = message.what;
		GrsLogger.logInfo("dealWithMesg what--->" + what, false);
		if (700 == what) {
			String eventId = (String) message.obj;
			GrsLogger.logInfo("dealWithMesg mEventId -> " + eventId, false);
			String timeoutStatus = TimeoutCache.getInstance().getTimeout(
				eventId);
			GrsLogger.logInfo("dealWithMesg mtimeOutStatus ->" + timeoutStatus,
				false);
			// This branch reads without marking, so handleUrlTimeout itself writes "900" before
			// delivering.
			if ("-900".equals(timeoutStatus))
				handleUrlTimeout(eventId);
		}
		else if (706 == what) {
			String eventId = (String) message.obj;
			GrsLogger.logInfo("dealWithMesg mEventId -> " + eventId, false);
			// Atomic read-and-mark: if the server callback already took the event the status is
			// "900" and the timeout does nothing.
			String timeoutStatus = takeTimeoutStatus(eventId);
			GrsLogger.logInfo("dealWithMesg mtimeOutStatus ->" + timeoutStatus,
				false);
			if ("-900".equals(timeoutStatus))
				handleUrlsTimeout(eventId);
		}
		else if (2000 == what) {
			notifyQuerySuccess((String) message.obj);
		}
		else if (2002 == what) {
			notifyUrlsSuccess((Map) message.obj);
		}
		else if (2001 == what)
			notifyQueryFail(705);
	}

	/**
	 * Single-URL fallback: the stored value regardless of expiry, else the local configuration;
	 * either way the event is closed with "900" before the URL or 705 is delivered.
	 */
	private void handleUrlTimeout(String eventId) {
		String serviceUrl = getUrlFromSp(false);
		if (TextUtils.isEmpty(serviceUrl)) {
			GrsLogger.logDebug("dealWithMesg local sp get serviceUrl is null.",
				false);
			serviceUrl = getLocalServiceUrl();
		} else {
			GrsLogger.logInfo("dealWithMesg local sp get serviceUrl is not null.",
				false);
		}
		if (!TextUtils.isEmpty(serviceUrl)) {
			GrsLogger.logInfo("dealWithMesg local serviceUrl is not null.", false);
			TimeoutCache.getInstance().putTimeout(eventId, "900");
			notifyQuerySuccess(serviceUrl);
		} else {
			GrsLogger.logError("dealWithMesg local sp and config serviceUrl is null.",
				false);
			TimeoutCache.getInstance().putTimeout(eventId, "900");
			notifyQueryFail(705);
		}
	}

	private void handleUrlsTimeout(String eventId) {
		// Same fallback order for the whole map: stored JSON ignoring expiry, then the local
		// configuration.
		Map<String, String> localUrlsMap = getUrlsFromSp(false);
		if (GrsUtils.isMapNotEmpty(localUrlsMap)) {
			GrsLogger.logInfo("dealWithMesg local sp get serviceUrl is not null.", false);
		} else {
			GrsLogger.logDebug("dealWithMesg local sp get serviceUrl is null.", false);
			localUrlsMap = loadLocalUrls();
		}if (GrsUtils.isMapNotEmpty(localUrlsMap)) {
			GrsLogger.logInfo("dealWithMesg local serviceUrl is not null.", false);
			TimeoutCache.getInstance().putTimeout(eventId, "900");
			notifyUrlsSuccess(localUrlsMap);
		} else {
			GrsLogger.logError("dealWithMesg local sp and config serviceUrl is null.",
				false);
			TimeoutCache.getInstance().putTimeout(eventId, "900");
			notifyQueryFail(705);
		}
	}
	/**
	 * Reads the event's status and marks it "900" in one step, so of the server answer and the
	 * timeout only the first sees "-900" and delivers a result.
	 */
	private static String takeTimeoutStatus(String eventId) {
		synchronized (TimeoutCache.getInstance()) {
			String status = TimeoutCache.getInstance().getTimeout(eventId);
			TimeoutCache.getInstance().putTimeout(eventId, "900");
			return status;
		}
	}

	/**
	 * Result codes 0 and 1 count as success; any other code, or a null result, does not.
	 */
	private boolean isResponseSuccess(GrsResult result) {
		return (result != null) &&
			((1 == result.getResultCode()) || (0 == result.getResultCode()));
	}

	/**
	 * Only logs: code 1 is logged as success and code 0 as error, although both pass
	 * isResponseSuccess.
	 */
	private void reportServerQuery(boolean isSuccess, GrsResult result) {
		if (isSuccess) {
			if (1 == result.getResultCode())
				GrsLogger.logInfo("getGrsUrl reportServerQuerySuccess.", false);
			else
				GrsLogger.logInfo("getGrsUrl reportServerQueryError.", false);
		}
		else GrsLogger.logInfo("getGrsUrl isRespSuccess reportServerQueryError.",
			false);
	}

	/**
	 * Failures go through notifyQueryFail; with a null callback the method returns after logging
	 * and nothing is delivered.
	 */
	public void queryUrls(String serviceName, QueryResultCallback callback) {
		this.serviceName = serviceName;
		GrsLogger.logInfo("getGrsUrls serviceName-->" + serviceName, false);
		this.urlsCallback = callback;
		if (!isParameterOk(true)) {
			GrsLogger.logError("getGrsUrls Parameter error.", false);
			return;
		}

		// Stored JSON counts only while its expiry time is in the future; an expired or missing
		// entry forces a server query.
		Map<String, String> spMap = getUrlsFromSp(true);
		if (!GrsUtils.isMapNotEmpty(spMap)) {
			GrsLogger.logError("getGrsUrls sp query fail.", false);
			if (this.grsServerBean == null) {
				GrsLogger.logError("getGrsUrls grsServerBean is null.", false);
				notifyQueryFail(701);
				return;
			}
			// The start time doubles as the event id and as the base of the elapsed time saved by
			// saveCp.
			final long startTime = System.currentTimeMillis();
			final String eventId = String.valueOf(startTime);
			GrsLogger.logInfo("getGrsUrls start server query eventId ->" + eventId,
				false);
			// The event stays "-900" until either the server answers or the delayed 706 message falls back to cached/local URLs
			Message messageFailure = this.handler.obtainMessage();
			messageFailure.what = 706;
			messageFailure.obj = eventId;
			// Marked pending before the timeout is scheduled and the request started, so neither
			// competitor can find the entry missing.
			TimeoutCache.getInstance().putTimeout(eventId, "-900");
			// The timeout is in seconds: a query timeout of 10 delays the 706 message by 10000 ms.
			this.handler.sendMessageDelayed(messageFailure,
				this.grsServerBean.getQueryTimeout() * 1000L);
			new GrsRequestService().query(grsParams, this.grsServerBean,
				new GrsResultCallback<GrsResult>() {
					@Override
					public void onResult(GrsResult result) {
						GrsLogger.logInfo("getGrsUrls onRequestResponse.", false);
						boolean isSuccess = isResponseSuccess(result);
						if (isSuccess) {
							GrsLogger.logInfo(
								"getGrsUrls onRequestResponse isSuccess value--->" +
									result.getResultCode(), false);

							// Saved before the race is checked, so even an answer arriving after
							// the timeout refreshes the stored JSON and its expiry for later
							// queries.
							saveServerResponse(result);
						} else {
							GrsLogger.logDebug(
								"getGrsUrls onRequestResponse server query fail.",
								false);
						}

						String timeoutStatus = takeTimeoutStatus(eventId);
						GrsLogger.logInfo(
							"getGrsUrls onRequestResponse timeOutStatus ->" +
								timeoutStatus, false);
						if ("-900".equals(timeoutStatus)) {
							// This path won, so the pending 706 for this event is withdrawn; had
							// it already run, takeTimeoutStatus would have returned "900".
							handler.removeMessages(706, eventId);

							// Expiry is ignored so the just-saved answer is read back; after a
							// failed query an older stored value or the local configuration is
							// used instead.
							Map<String, String> spUrlsMap = getUrlsFromSp(false);
							if (!GrsUtils.isMapNotEmpty(spUrlsMap)) {
								GrsLogger.logInfo(
									"onRequestResponse sp get getGrsUrls is null.",
									false);
								spUrlsMap = loadLocalUrls();
							} else {
								GrsLogger.logDebug(
									"onRequestResponse sp get getGrsUrls success.",
									false);
							}

							// Posted rather than delivered directly, so the callback runs on the
							// main thread as on the timeout path.
							Message message = handler.obtainMessage();
							if (GrsUtils.isMapNotEmpty(spUrlsMap)) {
								GrsLogger.logDebug(
									"onRequestResponse get getGrsUrls success.",
									false);
								message.what = 2002;
								message.obj = spUrlsMap;
							} else {
								GrsLogger.logDebug(
									"onRequestResponse get getGrsUrls fail.", false);
								message.what = 2001;
							}
							handler.sendMessage(message);
							reportServerQuery(isSuccess, result);
							// Recorded as a timestamp, a bar and the elapsed milliseconds; a 350
							// ms round trip gives the timestamp followed by "|350".
							String responseCp = GrsUtils.getCurrentTimestamp() + "|" +
								(System.currentTimeMillis() - startTime);
							GrsLogger.logInfo(
								"getGrsUrls onRequestResponse cp." + responseCp, false);
							saveCp(responseCp);
						}
					}
				}
			);
		} else {
			GrsLogger.logInfo("getGrsUrls sp query success.", false);
			// Unexpired stored URLs are delivered on the calling thread, with no server query and
			// no timeout event.
			notifyUrlsSuccess(spMap);
		}
	}

	/**
	 * With isJudgeExpire true an expired or undated entry yields ""; with false the stored value
	 * is used whatever its expiry.
	 */
	private String getUrlFromSp(boolean isJudgeExpire) {
		GrsLogger.logInfo("getUrlFromSp isJudgeExpire ->" + isJudgeExpire, false);
		String spKey = GrsUtils.getGrsParamsKey(this.grsParams, false, true);
		String spValue = RouteSpStore.getInstance(this.context).getString(spKey, "");
		String spTimeKey = spKey + "time";
		String spTimeValue = RouteSpStore.getInstance(this.context).getString(
			spTimeKey, "");
		GrsLogger.logInfo("getUrlFromSp " +
			(TextUtils.isEmpty(spValue) ? "sp value is not exist."
				: "sp value is exist."), false);
		boolean isExpire = isSpExpire(spTimeValue);
		GrsLogger.logInfo("getUrlFromSp isExpire ->" + isExpire, false);
		String returnValue = "";
		if ((!isJudgeExpire) || (!isExpire)) {
			returnValue = getServiceNameUrl(spValue, this.serviceName,
				this.serviceNameKey);
		}
		if ((!isJudgeExpire) && (isExpire) && (!TextUtils.isEmpty(returnValue))) {
			GrsLogger.logInfo("getUrlFromSp isExpire ", false);
		}
		return returnValue;
	}

	/**
	 * Map form of getUrlFromSp: null when expiry is judged and the entry has expired, otherwise
	 * the service's URLs, which are empty when nothing is stored or the JSON lacks the service.
	 */
	private Map<String, String> getUrlsFromSp(boolean isJudgeExpire) {
		GrsLogger.logInfo("getUrlsFromSp isJudgeExpire ->" + isJudgeExpire,
			false);
		String spKey = GrsUtils.getGrsParamsKey(this.grsParams, false, true);
		String spValue = RouteSpStore.getInstance(this.context).getString(spKey, "");
		String spTimeKey = spKey + "time";
		String spTimeValue = RouteSpStore.getInstance(this.context).getString(
			spTimeKey, "");
		GrsLogger.logInfo("getUrlFromSp " +
			(TextUtils.isEmpty(spValue) ? "sp value is not exist."
				: "sp value is exist."), false);
		boolean isExpire = isSpExpire(spTimeValue);
		GrsLogger.logInfo("getUrlFromSp isExpire ->" + isExpire, false);
		Map<String, String> returnValue = null;
		if ((!isJudgeExpire) || (!isExpire)) {
			GrsLogger.logInfo("getServiceNameUrls", false);
			returnValue = getServiceNameUrls(spValue, this.serviceName);
		}
		if ((!isJudgeExpire) && (isExpire) && (returnValue != null) &&
			(returnValue.size() > 0)) {
			GrsLogger.logInfo("getUrlFromSp isExpire ", false);
		}
		return returnValue;
	}

	/**
	 * Looks up serviceNameKey in the local configuration's URL map; "" when the key is empty or
	 * not present.
	 */
	private String getLocalServiceUrl() {
		String serviceNameUrl = "";
		Map<String, String> serviceUrls = loadLocalUrls();
		if (!TextUtils.isEmpty(this.serviceNameKey)) {
			if ((GrsUtils.isMapNotEmpty(serviceUrls)) &&
				(serviceUrls.containsKey(this.serviceNameKey))) {
				serviceNameUrl = serviceUrls.get(this.serviceNameKey);
			}
		}
		GrsLogger.logInfo("onLocalQueryGrsSuccess parse json ok serviceNameUrl ->" +
			serviceNameUrl, true);
		return serviceNameUrl;
	}

	/**
	 * Runs a local query for the current request fields and returns what the callback has gathered
	 * by the time startLocalQuery returns.
	 */
	private Map<String, String> loadLocalUrls() {
		LocalQueryMgr localMgr = new LocalQueryMgr(this.grsParams.getAppName(),
			this.grsParams.getRegCountry(), this.grsParams.getSerCountry(),
			this.grsParams.getIssueCountry());
		Context appContext = GrsContextHolder.getInstance().getContext();
		ServiceUrlsCallback callback = new ServiceUrlsCallback(this.serviceName);
		localMgr.startLocalQuery(appContext, callback);

		return callback.getServiceUrls();
	}

	/**
	 * The callback must be checked first, because the later failures report 702, 703 or 704
	 * through it. The app name is the only request field required.
	 */
	private boolean isParameterOk(boolean isQueryUrls) {
		if (isQueryUrls) {
			if (this.urlsCallback == null) {
				GrsLogger.logError("isParameterOk iQueryUrlsCallBack is null.", false);
				return false;
			}
		}
		else if (this.grsInfoCallback == null) {
			GrsLogger.logError("isParameterOk iObtainGrsInfoCallBack is null.", false);
			return false;
		}

		if (this.context == null) {
			GrsLogger.logError("isParameterOk mContext is null.", false);
			notifyQueryFail(702);
			return false;
		}
		if (this.grsParams == null) {
			GrsLogger.logError("isParameterOk grsParams is null.", false);
			notifyQueryFail(703);
			return false;
		}
		if (TextUtils.isEmpty(this.grsParams.getAppName())) {
			GrsLogger.logError("isParameterOk grsParams appName is null.", false);
			notifyQueryFail(704);
			return false;
		}
		return true;
	}

	/**
	 * Values are absolute expiry times in epoch milliseconds. Empty or unparsable values count as
	 * expired; an expiry 1000 ms ahead gives a difference of 1000, not expired, while one 1 ms in
	 * the past gives -1, expired.
	 */
	private boolean isSpExpire(String spValue) {
		if (TextUtils.isEmpty(spValue)) {
			GrsLogger.logInfo("isSpExpire spValue is null.", false);
		} else {
			try {
				long timeout = Long.parseLong(spValue);
				long result = timeout - System.currentTimeMillis();
				if (result >= 0L) {
					GrsLogger.logInfo("isSpExpire false.", false);
					return false;
				}
				GrsLogger.logDebug("isSpExpire true.", false);
			} catch (NumberFormatException e) {
				GrsLogger.logInfo("isSpExpire spValue NumberFormatException.", false);
			}
		}return true;
	}

	/**
	 * Returns the string under serviceNameKey inside the object named serviceName; a missing
	 * object or key makes org.json throw JSONException, which is logged and yields "".
	 */
	private String getServiceNameUrl(String jsonValue, String serviceName,
		String serviceNameKey) {
		String serviceNameUrl = "";
		if (TextUtils.isEmpty(jsonValue))
			GrsLogger.logDebug("isSpExpire jsonValue is null.", false);
		else {
			GrsLogger.logInfo("getServiceNameUrl jsonResult is right.", false);
			try {
				JSONObject jsonObject = new JSONObject(jsonValue);
				JSONObject jsonServiceName = jsonObject.getJSONObject(serviceName);
				serviceNameUrl = jsonServiceName.getString(serviceNameKey);
			} catch (JSONException e) {
				GrsLogger.logErrorWithThrowable("getServiceNameUrl JSONException: ",
					e, false);
			}
		}return serviceNameUrl;
	}

	/**
	 * Copies every member of the service's object into a string map, converting non-string values
	 * with toString; a missing service throws from getJSONObject, so the result is then empty
	 * rather than null.
	 */
	private Map<String, String> getServiceNameUrls(String jsonValue,
		String serviceName) {
		Map<String, String> serviceNameUrls = new HashMap<>();
		if (TextUtils.isEmpty(jsonValue)) {
			GrsLogger.logDebug("isSpExpire jsonValue is null.", false);
		} else {
			GrsLogger.logInfo("getServiceNameUrl jsonResult is right.", false);
			try {
				JSONObject jsonObject = new JSONObject(jsonValue);
				JSONObject jsServiceName = jsonObject.getJSONObject(serviceName);
				if (jsServiceName == null) {
					GrsLogger.logInfo("getServiceNameUrls jsObject null.", false);
				} else {
					Iterator<String> keys = jsServiceName.keys();

					while (keys.hasNext()) {
						String key = keys.next();
						serviceNameUrls.put(key, jsServiceName.get(key).toString());
					}
				}
			} catch (JSONException e) {
				GrsLogger.logErrorWithThrowable("getServiceNameUrl JSONException: ",
					e, false);
			}
		}return serviceNameUrls;
	}

	/**
	 * Nothing is stored when the answer carries no JSON, so the previous entry and its expiry stay
	 * in place.
	 */
	private void saveServerResponse(GrsResult result) {
		String jsonResult = result.getJsonResult();
		String responseTime = result.getExpireTime();
		if (TextUtils.isEmpty(jsonResult)) {
			GrsLogger.logDebug(
				"getGrsUrl onRequestResponse server jsonResult is null.", false);
		} else {
			GrsLogger.logInfo(
				"getGrsUrl onRequestResponse server query success, save to sp.", 
				false);
			GrsLogger.logInfo("getGrsUrl onRequestResponse server jsonResult-> " +
				jsonResult, true);

			saveJsonToSp(jsonResult);
			// Stored under the JSON key plus "time", which isSpExpire later reads as the expiry.
			saveResponseTime(responseTime);
		}
	}

	private void saveJsonToSp(String jsonValue) {
		RouteSpStore.getInstance(GrsContextHolder.getInstance().getContext())
			.putString(GrsUtils.getGrsParamsKey(this.grsParams, false, true),
				jsonValue);
	}

	private void saveResponseTime(String responseTime) {
		String responseTimeKey = GrsUtils.getGrsParamsKey(this.grsParams, false,
			true) + "time";
		RouteSpStore.getInstance(GrsContextHolder.getInstance().getContext())
			.putString(responseTimeKey, responseTime);
	}

	/**
	 * Kept under the fixed key "cp", so each finished server query overwrites the previous value.
	 */
	private void saveCp(String value) {
		RouteSpStore.getInstance(GrsContextHolder.getInstance().getContext())
			.putString("cp", value);
	}

	/**
	 * An info callback takes precedence; otherwise the URL callback's onError receives the code.
	 */
	private void notifyQueryFail(int code) {
		GrsLogger.logInfo("notfiyQueryFailCall code ->" + code, false);
		if (this.grsInfoCallback != null)
			this.grsInfoCallback.onFailure(code);
		else if (this.urlsCallback != null)
			this.urlsCallback.onError(code);
		else
			GrsLogger.logDebug("notfiyQueryFailCall iQueryGrsInfoCallBack is null.",
				false);
	}

	/**
	 * Single-URL results go only to the info callback; with none set the URL is dropped after
	 * logging.
	 */
	private void notifyQuerySuccess(String url) {
		GrsLogger.logInfo("notifyQuerySuccessCall url ->" + url, true);
		if (this.grsInfoCallback != null)
			this.grsInfoCallback.onResult(url);
		else
			GrsLogger.logError("notifyQuerySuccessCall iQueryGrsInfoCallBack is null.",
				false);
	}

	private void notifyUrlsSuccess(Map<String, String> urls) {
		GrsLogger.logInfo("notifyQuerySuccessCall urls ", true);
		if (this.urlsCallback != null)
			this.urlsCallback.onSuccess(urls);
		else
			GrsLogger.logError("notifyQuerySuccessCall iQueryUrlsCallBack is null.",
				false);
	}

	/**
	 * Collects one service's URLs from a local query result; a parse error, an empty result or
	 * onError leaves the map empty.
	 */
	class ServiceUrlsCallback implements LocalQueryCallback {
		private Map<String, String> urlsMap = new HashMap<>();
		private String serviceName;

		public ServiceUrlsCallback(String serviceName) {
			this.serviceName = serviceName;
		}

		@Override
		public void onResult(String result) {
			GrsLogger.logInfo("onLocalQueryGrsSuccess.", false);
			if (!TextUtils.isEmpty(result)) {
				// The raw local JSON is written under the same key as server answers before
				// parsing, without touching the companion expiry time.
				GrsCacheManager.this.saveJsonToSp(result);
				try {
					JSONObject jsObject = new JSONObject(result);
					JSONObject serviceJSONObj = jsObject
						.getJSONObject(this.serviceName);
					if (serviceJSONObj == null)
						GrsLogger.logInfo("onLocalQueryGrsSuccess serviceJSONObj null.",
							false);
					else {
						Iterator<String> keys = serviceJSONObj.keys();

						while (keys.hasNext()) {
							String key = keys.next();
							String value = serviceJSONObj.get(key).toString();
							this.urlsMap.put(key, value);
						}

					}

				}
				catch (JSONException e) {
					GrsLogger.logErrorWithThrowable("onLocalQueryGrsSuccess JSONException: ",
						e, false);
					this.urlsMap.clear();
				}
			}
			else {
				GrsLogger.logDebug("onLocalQueryGrsSuccess result is null.", false);
				this.urlsMap.clear();
			}
		}

		@Override
		public void onError(int code) {
			this.urlsMap.clear();
			GrsLogger.logDebug("onLocalQueryGrsFail code ->" + code, false);
			if (-601 == code)
				GrsLogger.logDebug("onLocalQueryGrsFail LocalConcant.LOAD_DATA_CONFIG_FAIL",
					false);
			else if (-602 == code)
				GrsLogger.logDebug("onLocalQueryGrsFail LocalConcant.APP_SERVICE_NOT_EXIST" +
					code, false);
			else if (-603 == code)
				GrsLogger.logDebug("onLocalQueryGrsFail LocalConcant.NOT_SUPPORT",
					false);
		}

		public Map<String, String> getServiceUrls()
		{
			return this.urlsMap;
		}
	}

	/**
	 * Forwards every message to dealWithMessage on the looper it was built with.
	 */
	class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			GrsLogger.logInfo("handleMessage.", false);
			dealWithMessage(msg);
		}
	}

	/**
	 * Takes urlName from the map getUrls returns, or "" when that map is empty; a name absent from
	 * a non-empty map yields null.
	 */
	public String getUrl(String serviceName, String urlName)
	{
		Map<String, String> urls = getUrls(serviceName);

		GrsLogger.logInfo("HwGrsTest getUrl", false);
		return GrsUtils.isMapNotEmpty(urls) ? urls.get(urlName)
			: "";
	}

	/**
	 * Refused on the main thread: server and timeout results are posted to the main looper, so
	 * awaiting there would keep the latch closed forever. One call at a time per instance, as the
	 * query keeps its callback and service name in this instance's fields.
	 */
	public synchronized Map<String, String> getUrls(final String serviceName)
		throws IllegalThreadStateException
	{
		if (GrsUtils.isMainThread()) {
			GrsLogger.logError(
				"getUrls is not allow InMainThread, please use this in new thread!",
				false);
			throw new IllegalThreadStateException(
				"getUrls is not allow InMainThread, please use this in new thread!");
		}

		// Released by whichever of the two callbacks fires.
		final CountDownLatch latch = new CountDownLatch(1);

		// queryUrls runs on a fresh thread while this thread waits on the latch.
		new Thread(new Runnable() {
			@Override
			public void run() {
				queryUrls(serviceName, new QueryResultCallback() {

					@Override
					public void onSuccess(Map<String, String> result) {
						GrsLogger.logInfo("HwGrsTest onCallBackSuccess(String url).",
							false);
						if (!GrsUtils.isMapNotEmpty(result)) {
							GrsLogger.logInfo("getUrls is null.", false);
						} else {
							// Only a non-empty map replaces the field, so an empty success leaves
							// the earlier result.
							urlsMap = result;
							GrsLogger.logInfo("getUrls--->" + result.toString(),
								false);
						}
						latch.countDown();
					}

					@Override
					public void onError(int errorCode) {
						GrsLogger.logError("onCallBackFail(int code) code-->" + errorCode,
							false);
						latch.countDown();
					}
				});
			}
		}).start();
		try {
			// If interrupted, the wait ends early and the current field value is returned,
			// possibly before the query finishes.
			latch.await();
		} catch (InterruptedException e) {
			GrsLogger.logError("latch.await InterruptedException", false);
		}
		GrsLogger.logInfo("getUrla[0]--->" + urlsMap.toString(), false);
		return this.urlsMap;
	}

	/**
	 * With a null context nothing else is set, so the first query fails its parameter check with
	 * 702.
	 */
	public GrsCacheManager(Context context, RequestInfo grsParams)
	{
		if (context != null) {
			// The application context is kept rather than the caller's, and the shared holder
			// takes only its first non-null context.
			this.context = context.getApplicationContext();
			GrsContextHolder.getInstance().init(context);

			this.grsParams = grsParams;
			// Loaded per instance; a null result makes queryUrls fail with 701 when no unexpired
			// stored URLs exist.
			this.grsServerBean = ServerConfigLoader.loadServerConfig();
		} else {
			GrsLogger.logError("GrsSdkCacheManager mContext is null.", false);
		}
	}

	private GrsCacheManager()
	{
	}
}
