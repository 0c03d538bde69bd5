package app.account;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;

public abstract class AccountOperationCallback implements AccountManagerCallback<Boolean> {
    protected Context appContext;

    public abstract void onFinished();

    public AccountOperationCallback(Context context) {
        // Keeping the application context means the callback does not hold an Activity.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void run(AccountManagerFuture<Boolean> accountManagerFuture) {
        // The future's Boolean result is never read. The account caches are reset before
        // onFinished(), and neither runs without a context.
        if (this.appContext != null) {
            HwIdAppInitializer.getInstance(this.appContext).onAccountChanged();
            onFinished();
        }
    }
}
