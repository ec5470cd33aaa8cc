package com.dalmevel.btree.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalmevel.btree.demointerfaces.BasicBTreeInterface;
import com.dalmevel.btree.exceptions.BTreeException;
import com.dalmevel.btree.exceptions.BTreeFileException;

import java.io.File;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.file.FileSystem;

/**
 * The rules of the shipped tree, read through BTreeMEJSR75RO and the emulator's JSR-75
 */
public class BTreeMEJSR75ROTest {
	static String TREE = "file:///root1/VMPHONETEST";
	static String ROOT = new File("phone/.microemulator/filesystem").getAbsolutePath();

	/**
	 * Points the emulator's file:///root1/ at the folder root1 in root
	 */
	static void fileSystem(String root) {
		Hashtable settings = new Hashtable();
		settings.put("fsRoot", root);
		new FileSystem().registerImplementation(settings);
	}

	@BeforeClass
	public static void shippedTree() {
		fileSystem(ROOT);
	}

	static BasicBTreeInterface open() throws BTreeException {
		return (BasicBTreeInterface) BTreeMEJSR75RO.openExistingTree(TREE);
	}

	@Test
	public void firstLastAndKeysBesideLeafAndInnerNodeBoundaries() throws BTreeException {
		BasicBTreeInterface tree = open();
		// Leaves hold 10 keys and inner nodes 10 children: 1111120|1111121 split two leaves,
		// 1111210|1111211 two nodes above them and 1112110|1112111 two children of the root
		int keys[] = { 1111111, 1111120, 1111121, 1111210, 1111211, 1112110, 1112111, 1121110 };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(WriteAddressTree.address(keys[i]), tree.get("" + keys[i]));
		}
		tree.closeBTree();
	}

	@Test
	public void absentKeysBelowAboveAndBetweenGiveNull() throws BTreeException {
		BasicBTreeInterface tree = open();
		assertNull(tree.get("1111110"));
		assertNull(tree.get("1121111"));
		assertNull(tree.get("11111205"));
		tree.closeBTree();
	}

	@Test
	public void cachedTreeAnswersAsUncached() throws BTreeException {
		BasicBTreeInterface tree = open();
		// Two levels would keep the root and its 10 children: at most 5 nodes drops some
		BasicBTreeInterface cached = (BasicBTreeInterface) BTreeMEJSR75RO.openExistingTree(TREE, 2, 5);
		for (int key = 1111105; key < 1121117; key += 7) {
			assertEquals(tree.get("" + key), cached.get("" + key));
		}
		tree.closeBTree();
		cached.closeBTree();
	}

	@Test(expected = BTreeFileException.class)
	public void missingFileGivesBTreeFileException() throws BTreeException {
		BTreeMEJSR75RO.openExistingTree("file:///root1/NOTREE");
	}
}
