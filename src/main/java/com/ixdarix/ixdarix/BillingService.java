/*
 * Sends one in-app purchase request through the market's billing host and relays the answer to the
 * registered PurchaseObserver through ResponseHandler. setContext must come before
 * requestPurchase, and unbind clears it again. The call runs in full on the caller's thread; only
 * the observer's callbacks are posted to its handler. The response code goes out before the
 * purchase state, and both are posted to the same handler, so the observer hears them in that
 * order.
 */
package com.ixdarix.ixdarix;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;
import com.ixdarix.ixdarix.tools.Billing.Consts;
import com.ixdarix.ixdarix.tools.Billing.ResponseHandler;

/**
 * In-app billing through the market's billing host. The answers go to the PurchaseObserver
 * registered with ResponseHandler.
 */
public class BillingService {
	/**
	 * Set by setContext and cleared by unbind; requestPurchase reads only the package name from it
	 * and refuses while it is null.
	 */
	private Context mContext;

	/** A purchase request sent to the market. */
	public static class RequestPurchase {
		public final String mProductId;
		public final String mProductType;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String productType, String developerPayload) {
			mProductId = productId;
			mProductType = productType;
			mDeveloperPayload = developerPayload;
		}
	}

	/** A request to restore the transactions of earlier purchases. */
	public static class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Asks the market to buy productId. Returns false where billing can't be had (no context, or
	 * the market does not bill this type; the observer then hears onBillingSupported(false)).
	 * Otherwise the observer hears the response code, and, when the product was bought, a
	 * PURCHASED state change for it.
	 */
	public boolean requestPurchase(String productId, String type, String developerPayload) {
		if (mContext == null) {
			return false;
		}
		if (!MarketBillingService.isBillingSupported(type)) {
			// The false answer is posted to the observer before the method returns false, so the
			// observer learns why nothing was bought.
			ResponseHandler.checkBillingSupportedResponse(false, type);
			return false;
		}
		// Handed back with the response code so the observer can match the answer to its product
		// and payload.
		RequestPurchase request = new RequestPurchase(productId, type, developerPayload);
		MarketBillingService.PurchaseAnswer answer = MarketBillingService.requestPurchase(
				mContext.getPackageName(), productId, type, developerPayload);
		// A code the enum does not know is reported as RESULT_ERROR.
		ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.fromCode(answer.responseCode));
		// Only RESULT_OK leads to a state change, and the quantity is always 1.
		if (answer.responseCode == MarketBillingService.RESULT_OK) {
			ResponseHandler.purchaseResponse(Consts.PurchaseState.fromCode(answer.purchaseState),
					answer.productId, 1, answer.purchaseTime, answer.developerPayload);
		}
		// True only means the request was made; whether the product was bought comes through the
		// observer.
		return true;
	}

	/** Lets go of the context; later requests return false. */
	public void unbind() {
		mContext = null;
	}
}
