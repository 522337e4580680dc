/*
 * Keeps at most one PurchaseObserver in a static field and forwards each billing answer to it.
 * Register and unregister are synchronized with the read, so the service may call from any thread.
 * Every answer reaches the observer through its post.
 */
package com.ixdarix.ixdarix.tools.Billing;

import com.ixdarix.ixdarix.BillingService;

/**
 * Hands the billing answers to the one registered PurchaseObserver, on its handler. Answers that
 * come while none is registered are dropped.
 */
public class ResponseHandler {
	/**
	 * Static, so registering a new observer replaces the previous one.
	 */
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Clears the field only for the same observer, so a late unregister from an old activity
		// leaves a newer registration in place.
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	private static synchronized PurchaseObserver observer() {
		return sPurchaseObserver;
	}

	public static void checkBillingSupportedResponse(final boolean supported, final String type) {
		// Read once, so the same observer is both checked and called even if registration changes
		// before the post runs.
		final PurchaseObserver observer = observer();
		if (observer != null) {
			observer.post(new Runnable() {
				@Override
				public void run() {
					observer.onBillingSupported(supported, type);
				}
			});
		}
	}

	public static void responseCodeReceived(final BillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = observer();
		if (observer != null) {
			observer.post(new Runnable() {
				@Override
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	public static void purchaseResponse(final Consts.PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		final PurchaseObserver observer = observer();
		if (observer != null) {
			observer.post(new Runnable() {
				@Override
				public void run() {
					observer.onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime,
							developerPayload);
				}
			});
		}
	}
}
