package com.solviza.packaging.platform.common;

/**
 * A singly linked node holding a type, a value and extra data.
 */

class ListNode {
	int type;
	Object value;
	Object data;
	ListNode next;
}
