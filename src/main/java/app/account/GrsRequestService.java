/*
 * Starts an asynchronous query by wrapping a GrsRequest and a ResultAdapter in a RequestWrapper
 * and handing it to the TaskScheduler singleton; the adapter turns the task's success string or
 * failure code into a GrsResult for the caller's callback.
 */
package app.account;

/**
 * 请求服务GrsQueryService接口类实现类
 */

public class GrsRequestService implements GrsQueryService{

	@Override
	public void query(RequestInfo params, GrsServerBean bean, GrsResultCallback<GrsResult> callback) {
		// A null callback is only logged; the request still runs and ResultAdapter drops its
		// outcome.
		if(callback == null){
			GrsLogger.logError("obtainGrsRooter requestCallback is null.", false);
		}
		GrsRequest request = new GrsRequest(params, bean);
        TaskScheduler.getInstance().execute(new RequestWrapper(request, new ResultAdapter(callback)));
	}

	static class ResultAdapter implements RequestResultCallback{
		
		private GrsResultCallback<GrsResult> callback;
		
		private ResultAdapter(GrsResultCallback<GrsResult> callback){
			this.callback = callback;
		}

		@Override
		public void onSuccess(String result) {
			GrsResult grsResult = new GrsResult(result);
            if (callback != null) {
                callback.onResult(grsResult);
            }
		}

		@Override
		public void onFailure(String exceptionCode) {
			// The failure code is paired with the fixed message "request Failed".
			GrsResult grsResult = new GrsResult(exceptionCode, "request Failed");
            if (callback != null) {
                callback.onResult(grsResult);
            }
		}
	}
}
