/*
 * Product kinds stored in Product and replaced through its update method.
 */
package com.lormeno.twintv.data2.content;

public enum ProductType {
	transaction, free, subscription, unknown
}
