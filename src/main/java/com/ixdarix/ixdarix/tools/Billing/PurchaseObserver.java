/*
 * Base class for an activity's billing listener. ResponseHandler calls post on it with each
 * answer; post runs the answer on the handler and drops it if the activity is finishing by then.
 */
package com.ixdarix.ixdarix.tools.Billing;

import android.app.Activity;
import android.os.Handler;

import com.ixdarix.ixdarix.BillingService;

/**
 * Receives the billing answers once registered with ResponseHandler. Every callback runs on the
 * thread of the handler given here (the main thread for a handler made there).
 */
public abstract class PurchaseObserver {
	/**
	 * Used only to check isFinishing; the observer holds it for as long as the observer is kept.
	 */
	private final Activity mActivity;
	private final Handler mHandler;

	/**
	 * @param activity the activity the purchases are made from
	 * @param handler the handler the callbacks are posted to
	 */
	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	/** Whether billing of the product type (e.g. "inapp") can be had. */
	public abstract void onBillingSupported(boolean supported, String type);

	/** An order changed its state, e.g. itemId was bought. */
	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	/** The market's answer to a purchase request. */
	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	/** The market's answer to a request to restore transactions. */
	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	// Answers for an activity that is already finishing are dropped.
	void post(final Runnable callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the callback runs, not when it is posted, so an activity that
				// starts finishing in between still drops it.
				if (!mActivity.isFinishing()) {
					callback.run();
				}
			}
		});
	}
}
