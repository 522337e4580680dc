/*
 * Stand-in for the app store's in-app billing service (the market's billing host), which cannot
 * be had here. It answers every purchase request unpaid (the buyer cancels, nothing is bought),
 * unless a test has called setAnswerPurchased(true): then the product is bought and the answer is
 * a paid order. Nothing in the app or its start calls that setter.
 */
package com.android.vending.billing;

public final class MarketBillingService {
	/** Response codes of a request. */
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_DEVELOPER_ERROR = 5;

	/** Purchase states of an order. */
	public static final int PURCHASED = 0;
	public static final int CANCELED = 1;

	/** The only product type sold in-app here. */
	public static final String ITEM_TYPE_INAPP = "inapp";

	/** The host's answer to one purchase request. */
	public static final class PurchaseAnswer {
		public final int responseCode;
		public final int purchaseState;
		public final String productId;
		public final long purchaseTime;
		public final String developerPayload;

		PurchaseAnswer(int responseCode, int purchaseState, String productId, long purchaseTime,
				String developerPayload) {
			this.responseCode = responseCode;
			this.purchaseState = purchaseState;
			this.productId = productId;
			this.purchaseTime = purchaseTime;
			this.developerPayload = developerPayload;
		}
	}

	private static boolean answerPurchased = false;

	private MarketBillingService() {
	}

	/** For tests only: true makes every later purchase request come back paid. */
	public static synchronized void setAnswerPurchased(boolean purchased) {
		answerPurchased = purchased;
	}

	public static boolean isBillingSupported(String type) {
		// Any type but "inapp" is unsupported here; the market's billing service also answers for
		// subscriptions ("subs").
		return ITEM_TYPE_INAPP.equals(type);
	}

	/**
	 * Asks to buy productId for packageName. Without a package or product the request is the
	 * developer's error (BillingService asks isBillingSupported for the type first). Otherwise the buyer
	 * cancels (RESULT_USER_CANCELED, CANCELED), or, once a test has allowed it, pays (RESULT_OK,
	 * PURCHASED at the present time).
	 */
	public static synchronized PurchaseAnswer requestPurchase(String packageName, String productId,
			String type, String developerPayload) {
		// Answers at once with no checkout screen, whereas the market's service returns a pending
		// intent for its checkout and reports the order later in a broadcast.
		if (packageName == null || packageName.length() == 0 || productId == null || productId.length() == 0) {
			return new PurchaseAnswer(RESULT_DEVELOPER_ERROR, CANCELED, productId, 0, developerPayload);
		}
		if (!answerPurchased) {
			return new PurchaseAnswer(RESULT_USER_CANCELED, CANCELED, productId, 0, developerPayload);
		}
		return new PurchaseAnswer(RESULT_OK, PURCHASED, productId, System.currentTimeMillis(), developerPayload);
	}
}
