package com.dalmevel.btree.exceptions;

/**
 * Thrown when the file that holds a B+Tree cannot be opened
 */
public class BTreeFileException extends BTreeException {

	public BTreeFileException(String message) {
		super(message);
	}
}
