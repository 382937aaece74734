package com.solviza.packaging.platform.common;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Chained hash table mapping non-null keys to non-null values; each bucket is a singly linked list
 * of ListNode. No method is synchronized.
 */
public class ObjectHashtable {
    /**
     * The hash table data.
     */
    private transient ListNode table[];

    /**
     * The total number of entries in the hash table.
     */
    private transient int count;

    /**
     * Rehashes the table when count exceeds this threshold.
     */
    private int threshold;

    /**
     * The load factor for the hashtable.
     */
    private static final int LOAD_FACTOR_PERCENT = 75;

    /**
     * Constructs a new, empty hashtable with the specified initial capacity.
     * @param  initialCapacity   the initial capacity of the hashtable.
     * @exception IllegalArgumentException if the initial capacity is less
     *              than zero.
     */
    public ObjectHashtable(int initialCapacity) {
	if (initialCapacity < 0)
	    throw new IllegalArgumentException();
	// A zero capacity becomes 1 so index arithmetic never takes a modulus by zero.
	if (initialCapacity==0)
	    initialCapacity = 1;

	table = new ListNode[initialCapacity];
	// Integer division: the default 11 buckets give threshold 8; capacity 1 gives 0, so the first
	// put already rehashes.
	threshold = (initialCapacity * LOAD_FACTOR_PERCENT) / 100;
    }

    /**
     * Constructs a new, empty hashtable with a default capacity and load
     * factor.
     */
    public ObjectHashtable() {
	this(11);
    }

    /**
     * Returns the number of keys in this hashtable.
     * @return  the number of keys in this hashtable.
     */
    public int getCount() {
	return count;
    }

    /**
     * Tests if this hashtable maps no keys to values.
     * @return  <code>true</code> if this hashtable maps no keys to values;
     *          <code>false</code> otherwise.
     */
    public boolean isEmpty() {
	return count == 0;
    }

    /**
     * Returns an enumeration of the keys in this hashtable.
     * @return  an enumeration of the keys in this hashtable.
     * @see     Enumeration
     * @see     #elements()
     */
    public Enumeration keys() {
	// The enumerator walks the array held at the time of this call, from the last bucket to the
	// first.
	return new HashEnumerator(table, true);
    }

    /**
     * Returns an enumeration of the values in this hashtable.
     * Use the Enumeration methods on the returned object to fetch the elements
     * sequentially.
     *
     * @return  an enumeration of the values in this hashtable.
     * @see     java.util.Enumeration
     * @see     #keys()
     */
    public Enumeration elements() {
	return new HashEnumerator(table, false);
    }

    /**
     * Tests if some key maps into the specified value in this hashtable.
     *
     * @exception  NullPointerException  if the value is <code>null</code>
     * @param value a value to search for
     * @return     <code>true</code> if and only if some key maps to the 
     *             <code>value</code> argument in this hashtable as 
     *             determined by the <code>equals</code> method;
     *             <code>false</code> otherwise.
     */
    public boolean containsValue(Object value) {
	if (value == null) {
	    throw new NullPointerException();
	}

	ListNode tab[] = table;
	// Values are not indexed, so every bucket is scanned; a node's value is never null because put
	// rejects null.
	for (int i = tab.length ; i-- > 0 ;) {
	    for (ListNode l = tab[i] ; l != null ; l = l.next) {
		if (l.value.equals(value)) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * Tests if the specified object is a key in this hashtable.
     *
     * @param key key is to be searched in hashtable
     * @return     <code>true</code> if the specified object is a 
     *             key in this hashtable, as determined by the 
     *             <code>equals</code> method; <code>false</code> 
     *             otherwise.
     */
    public boolean containsKey(Object key) {
	ListNode tab[] = table;
	int hash = key.hashCode();
	// Masking the sign bit keeps the index non-negative for negative hash codes before the
	// modulus.
	int index = (hash & 0x7FFFFFFF) % tab.length;
	for (ListNode e = tab[index] ; e != null ; e = e.next) {
	    // Comparing stored hashes first skips most equals calls on colliding keys.
	    if ((e.hash == hash) && e.key.equals(key)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Returns the value to which the key is mapped in this hashtable.
     *
     * @param   key  a key in the hashtable.
     * @return  the value to which the key is mapped in this hashtable;
     *          <code>null</code> if the key is not mapped to any value in
     *          this hashtable.
     * @see     #put(Object, Object)
     */
    public Object get(Object key) {
	ListNode tab[] = table;
	int hash = key.hashCode();
	int index = (hash & 0x7FFFFFFF) % tab.length;
	for (ListNode e = tab[index] ; e != null ; e = e.next) {
	    if ((e.hash == hash) && e.key.equals(key)) {
		return e.value;
	    }
	}
	return null;
    }

    /**
     * Rehashes the content of the table into a bigger table.
     * This method is called automatically when the hash table's
     * size exceeds the threshold.
     */
    protected void rehash() {
	int oldCapacity = table.length;
	ListNode oldTable[] = table;

	// Capacity grows as 2n+1 and stays odd, e.g. 11, 23, 47.
	int newCapacity = oldCapacity * 2 + 1;
	ListNode newTable[] = new ListNode[newCapacity];

	threshold = (newCapacity * LOAD_FACTOR_PERCENT) / 100;
	table = newTable;

	for (int i = oldCapacity ; i-- > 0 ;) {
	    for (ListNode old = oldTable[i] ; old != null ; ) {
		ListNode e = old;
		old = old.next;

		// Nodes are relinked, not copied, and each index is recomputed for the new length; chain
		// order within a bucket may reverse.
		int index = (e.hash & 0x7FFFFFFF) % newCapacity;
		e.next = newTable[index];
		newTable[index] = e;
	    }
	}
    }

    /**
     * Maps the specified <code>key</code> to the specified 
     * <code>value</code> in this hashtable. Neither the key nor the 
     * the value can be <code>null</code>. <p>
     *
     * The value can be retrieved by calling the <code>get</code> method 
     * with a key that is equal to the original key.
     *
     * @param key     the hashtable key
     * @param value   the value
     * @return     the previous value of the specified key in this hashtable,
     *             or <code>null</code> if it did not have one.
     * @exception  NullPointerException  if the key or value is 
     *               <code>null</code>. 
     * @see     #get(Object)
     */
    public Object put(Object key, Object value) {
	// Make sure the value is not null
	if (value == null) {
	    throw new NullPointerException();
	}

	// Makes sure the key is not already in the hashtable.
	ListNode tab[] = table;
	// A null key fails here with NullPointerException from hashCode.
	int hash = key.hashCode();
	int index = (hash & 0x7FFFFFFF) % tab.length;
	for (ListNode e = tab[index] ; e != null ; e = e.next) {
	    if ((e.hash == hash) && e.key.equals(key)) {
		Object old = e.value;
		e.value = value;
		return old;
	    }
	}

	// Growth is checked before a new key is linked, so count never exceeds threshold.
	if (count >= threshold) {
	    // Rehash the table if threshold exceeded
	    rehash();
	    // tab and index still refer to the old array, so the insert is redone against the rehashed
	    // table.
	    return put(key, value);
	} else {
	    // Creates the new entry.
	    ListNode e = new ListNode();
	    e.hash = hash;
	    e.key = key;
	    e.value = value;
	    e.next = tab[index];
	    tab[index] = e;
	    count++;
	    return null;
	}
    }

    /**
     * Removes the key and its value from this hashtable.
     *
     * @param   key   the key that needs to be removed.
     * @return  the value to which the key had been mapped in this hashtable;
     *          <code>null</code> if the key did not have a mapping.
     */
    public Object remove(Object key) {
	ListNode tab[] = table;
	int hash = key.hashCode();
	int index = (hash & 0x7FFFFFFF) % tab.length;
	ListNode e = tab[index];
	for (ListNode prev = null ; e != null ; prev = e, e = e.next) {
	    if ((e.hash == hash) && e.key.equals(key)) {
		if (prev != null) {
		    prev.next = e.next;
		} else {
		    // Removing the head of a chain updates the bucket slot itself.
		    tab[index] = e.next;
		}
		count--;
		return e.value;
	    }
	}
	return null;
    }

    /**
     * Clears this hashtable so that it contains no keys.
     */
    public void clear() {
	ListNode tab[] = table;
	// Capacity and threshold are kept; only the buckets and count are reset.
	for (int index = tab.length; --index >= 0; )
	    tab[index] = null;
	count = 0;
    }

    
    /**
     * Returns a string representation of this hashtable
     * in the form of a set of entries, enclosed in braces and separated
     * by the ASCII characters ", " (comma and space).  Each entry is
     * rendered as the key, an equal sign <tt>=</tt>, and the associated
     * element, where the <tt>toString</tt> method is used to convert the
     * key and element to strings.
     *
     * @return     a string representation of this hashtable.
     */
    public String toString() {
        // Pairs line up only because keys() and elements() walk the same order; an empty table
        // prints {}.
        int max = getCount() - 1;
        StringBuffer buf = new StringBuffer();
        Enumeration k = keys();
        Enumeration e = elements();
        buf.append("{");

        for (int i = 0; i <= max; i++) {
            String s1 = k.nextElement().toString();
            String s2 = e.nextElement().toString();
            buf.append(s1 + "=" + s2);
            if (i < max)
                buf.append(", ");
        }
        buf.append("}");
        return buf.toString();
    }



    /**
     * A hashtable enumerator class.  This class should remain opaque 
     * to the client. It will use the Enumeration interface.
     */
    class HashEnumerator implements Enumeration {
	boolean keysMode;
	int index;
	ListNode table[];
	ListNode nextEntry;

	public boolean hasMoreElements() {
	    if (nextEntry != null) {
	        return true;
	    }
	    // Finds the next non-empty bucket and parks its head in nextEntry, so repeated calls do
	    // not skip entries.
	    while (index-- > 0) {
		if ((nextEntry = table[index]) != null) {
		    return true;
		}
	    }
	    return false;
	}

	public Object nextElement() {

	    // nextElement also works without a prior hasMoreElements call.
	    if (nextEntry == null) {
	        while ((index-- > 0) && ((nextEntry = table[index]) == null));
	    }

	    if (nextEntry != null) {
		ListNode e = nextEntry;
		nextEntry = e.next;
		return keysMode ? e.key : e.value;
	    }
	    throw new NoSuchElementException("HashtableEnumerator");
	}

	// constructor
	HashEnumerator(ListNode table[], boolean keys) {
	    this.table = table;
	    this.keysMode = keys;
	    this.index = table.length;
	}
    }
}
