package com.solviza.packaging.platform.common;

/**
 * A singly linked node holding a key's hash, the key and its value.
 */

class ListNode {
	int hash;
	Object key;
	Object value;
	/**
	 * Following node in the chain.
	 */
	ListNode next;
}
