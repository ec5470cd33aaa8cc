package com.dalmevel.btree.exceptions;

/**
 * Thrown when a B+Tree operation fails
 */
public class BTreeException extends Exception {

	public BTreeException(String message) {
		super(message);
	}
}
