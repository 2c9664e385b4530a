/*
 * Converts a payment SDK's own result object into the shared PayResult form.
 */
package com.zalrotix.eshop.pay;

public interface IRawPayResult {
	PayResult toPayResult();
}
