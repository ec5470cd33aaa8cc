package com.dalmevel.btree.demointerfaces;

/**
 * A B+Tree that is opened for reading only
 */
public interface BTreeROInterface {
}
