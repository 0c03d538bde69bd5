package app.account;

import android.content.Context;

/**
 * Process-wide holder. The first non-null context wins and later init calls are ignored. The
 * application context is stored, so an Activity is not retained.
 */
public final class GrsContextHolder {
	private static volatile GrsContextHolder instance;
	private static final byte[] lock = new byte[0];
	private Context context = null;

	private GrsContextHolder() {
	}

	public static GrsContextHolder getInstance()
	{
		// Double-checked locking; volatile makes the published instance fully constructed for
		// other threads.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new GrsContextHolder();
				}
			}
		}

		return instance;
	}

	public void init(Context context) {
		// While the application is attached it has no application context yet: it is that context.
		if ((this.context == null) && (context != null))
			this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public Context getContext() {
		return this.context;
	}
}
