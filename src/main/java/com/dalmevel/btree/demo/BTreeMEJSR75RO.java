package com.dalmevel.btree.demo;

import com.dalmevel.btree.demointerfaces.BTreeROInterface;
import com.dalmevel.btree.demointerfaces.BasicBTreeInterface;
import com.dalmevel.btree.exceptions.BTreeException;
import com.dalmevel.btree.exceptions.BTreeFileException;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

// BTreeMEJSR75RO is a read-only B+Tree held in a file that is read through JSR-75.
// The file starts with the position of the root node. A node is a boolean that is true
// for a leaf, the number n of its keys and the n keys in ascending order, then for a
// leaf the n values and for an inner node the positions of its n + 1 children, where
// child i holds the keys from key i - 1 up to but not including key i.

public class BTreeMEJSR75RO implements BTreeROInterface, BasicBTreeInterface {
	// Connection to the tree file
	private FileConnection file;
	// Position of the root node in the file
	private int rootPosition;
	// Nodes kept in memory by position, null when the cache is off
	private Hashtable cache;
	// Nodes fewer than cacheLevels levels below the root are cached, cacheNodes at most
	private int cacheLevels;
	private int cacheNodes;

	/**
	 * A node as read from the file: values for a leaf, children for an inner node
	 */
	private static class Node {
		String keys[];
		String values[];
		int children[];
	}

	/**
	 * Opens the tree file and reads the position of its root
	 */
	private BTreeMEJSR75RO(String url) throws BTreeException {
		try {
			file = (FileConnection) Connector.open(url, Connector.READ);
			DataInputStream in = file.openDataInputStream();
			rootPosition = in.readInt();
			in.close();
		} catch (IOException e) {
			throw new BTreeFileException("Cannot open tree file " + url + " " + e);
		}
	}

	/**
	 * Opens an existing tree without cache
	 */
	public static BTreeROInterface openExistingTree(String url) throws BTreeException {
		return new BTreeMEJSR75RO(url);
	}

	/**
	 * Opens an existing tree that keeps in memory up to cacheNodes of the nodes lying
	 * fewer than cacheLevels levels below the root
	 */
	public static BTreeROInterface openExistingTree(String url, int cacheLevels, int cacheNodes)
			throws BTreeException {
		BTreeMEJSR75RO tree = new BTreeMEJSR75RO(url);
		tree.cache = new Hashtable();
		tree.cacheLevels = cacheLevels;
		tree.cacheNodes = cacheNodes;
		return tree;
	}

	/**
	 * Walks from the root to the leaf that may hold key and returns its value, or null
	 */
	public synchronized String get(String key) throws BTreeException {
		Node node = readNode(rootPosition, 0);
		for (int level = 1; node.children != null; level++) {
			int child = 0;
			while (child < node.keys.length && key.compareTo(node.keys[child]) >= 0) {
				child++;
			}
			node = readNode(node.children[child], level);
		}
		for (int i = 0; i < node.keys.length; i++) {
			if (node.keys[i].equals(key)) {
				return node.values[i];
			}
		}
		return null;
	}

	/**
	 * Closes the tree file
	 */
	public synchronized void closeBTree() throws BTreeException {
		try {
			file.close();
		} catch (IOException e) {
			throw new BTreeException("Cannot close tree file " + e);
		}
	}

	/**
	 * Returns the node at position, from the cache or else from the file
	 */
	private Node readNode(int position, int level) throws BTreeException {
		Integer key = new Integer(position);
		Node node = (cache == null) ? null : (Node) cache.get(key);
		if (node != null) {
			return node;
		}
		node = new Node();
		try {
			DataInputStream in = file.openDataInputStream();
			try {
				if (in.skipBytes(position) != position) {
					throw new IOException("no node at " + position);
				}
				boolean leaf = in.readBoolean();
				node.keys = new String[in.readShort()];
				for (int i = 0; i < node.keys.length; i++) {
					node.keys[i] = in.readUTF();
				}
				if (leaf) {
					node.values = new String[node.keys.length];
					for (int i = 0; i < node.values.length; i++) {
						node.values[i] = in.readUTF();
					}
				} else {
					node.children = new int[node.keys.length + 1];
					for (int i = 0; i < node.children.length; i++) {
						node.children[i] = in.readInt();
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new BTreeException("Cannot read tree node " + e);
		}
		if (cache != null && level < cacheLevels && cache.size() < cacheNodes) {
			cache.put(key, node);
		}
		return node;
	}
}
