/*
 * Static entry point: init stores the context and parameters, and each getUrl builds a new
 * GrsCacheManager and blocks on its lookup.
 */
package app.account;

import android.content.Context;

public class GrsApi {
	private static Context context = null;

	private static RequestInfo grsParams = null;

	public static void init(Context ctx, RequestInfo params)
	{
		context = ctx;
		grsParams = params;
	}

	public static String getUrl(String serviceName, String key)
	{
		return new GrsCacheManager(context, grsParams).getUrl(serviceName, 
			key);
	}
}
