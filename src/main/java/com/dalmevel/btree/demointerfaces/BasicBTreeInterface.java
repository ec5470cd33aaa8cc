package com.dalmevel.btree.demointerfaces;

import com.dalmevel.btree.exceptions.BTreeException;

/**
 * The calls that every B+Tree answers
 */
public interface BasicBTreeInterface {

	/**
	 * Returns the value stored under key, or null where the key is not in the tree
	 */
	String get(String key) throws BTreeException;

	/**
	 * Closes the file that holds the tree
	 */
	void closeBTree() throws BTreeException;
}
