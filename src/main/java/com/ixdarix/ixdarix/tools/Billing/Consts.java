/*
 * Maps the billing host's integer codes to enums by position.
 */
package com.ixdarix.ixdarix.tools.Billing;

/**
 * Codes of the market's billing host. The order of each enum is the host's numbering.
 */
public class Consts {

	/** The answer to a billing request. */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/** An unknown code counts as RESULT_ERROR. */
		public static ResponseCode fromCode(int code) {
			ResponseCode[] values = values();
			// For example, 2 gives RESULT_SERVICE_UNAVAILABLE, while -1 or 7 give RESULT_ERROR.
			// Adding or reordering constants would change every mapping.
			if (code < 0 || code >= values.length) {
				return RESULT_ERROR;
			}
			return values[code];
		}
	}

	/** The state of an order. */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED;

		/** An unknown state counts as CANCELED. */
		public static PurchaseState fromCode(int code) {
			PurchaseState[] values = values();
			// For example, 0 gives PURCHASED and 3 gives CANCELED.
			if (code < 0 || code >= values.length) {
				return CANCELED;
			}
			return values[code];
		}
	}
}
