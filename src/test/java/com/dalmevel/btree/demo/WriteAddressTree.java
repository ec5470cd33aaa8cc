package com.dalmevel.btree.demo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

// WriteAddressTree writes the address tree that BTreeMEJSR75RO reads, in its format:
// keys 1111111 to 1121110, each with a made-up name and address.
// Run with the path of the file to write as its argument.

public class WriteAddressTree {
	// Most keys in a leaf and most children of an inner node
	static int ORDER = 10;
	static int FIRST_KEY = 1111111;
	static int KEY_COUNT = 10000;
	static String NAMES[] = { "Ann", "Bob", "Cara", "Dan", "Eve", "Finn", "Gail", "Hugh" };
	static String SURNAMES[] = { "Adams", "Brown", "Clark", "Dunn", "Ellis", "Ford", "Grant" };
	static String STREETS[] = { "High Street", "Mill Lane", "Church Road", "Park Avenue", "Station Road" };
	static String TOWNS[] = { "Ashford", "Bexley", "Crewe", "Dover", "Ely", "Frome" };

	/**
	 * The made-up name and address stored under key
	 */
	static String address(int key) {
		return NAMES[key % NAMES.length] + " " + SURNAMES[key % SURNAMES.length] + ", " + (key % 97 + 1) + " "
				+ STREETS[key % STREETS.length] + ", " + TOWNS[key / 7 % TOWNS.length];
	}

	public static void main(String[] args) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Room for the root position, set once the root is written
		out.writeInt(0);
		// Position and first key of each node of the level being written
		Vector positions = new Vector();
		Vector firstKeys = new Vector();
		for (int key = FIRST_KEY; key < FIRST_KEY + KEY_COUNT; key += ORDER) {
			positions.addElement(new Integer(out.size()));
			firstKeys.addElement("" + key);
			int n = Math.min(ORDER, FIRST_KEY + KEY_COUNT - key);
			out.writeBoolean(true);
			out.writeShort(n);
			for (int i = 0; i < n; i++) {
				out.writeUTF("" + (key + i));
			}
			for (int i = key; i < key + n; i++) {
				out.writeUTF(address(i));
			}
		}
		// Inner levels, up to the root
		while (positions.size() > 1) {
			Vector upperPositions = new Vector();
			Vector upperKeys = new Vector();
			for (int first = 0; first < positions.size(); first += ORDER) {
				int n = Math.min(ORDER, positions.size() - first);
				upperPositions.addElement(new Integer(out.size()));
				upperKeys.addElement(firstKeys.elementAt(first));
				out.writeBoolean(false);
				out.writeShort(n - 1);
				for (int i = first + 1; i < first + n; i++) {
					out.writeUTF((String) firstKeys.elementAt(i));
				}
				for (int i = first; i < first + n; i++) {
					out.writeInt(((Integer) positions.elementAt(i)).intValue());
				}
			}
			positions = upperPositions;
			firstKeys = upperKeys;
		}
		byte tree[] = bytes.toByteArray();
		int root = ((Integer) positions.elementAt(0)).intValue();
		for (int i = 0; i < 4; i++) {
			tree[i] = (byte) (root >> (24 - 8 * i));
		}
		FileOutputStream file = new FileOutputStream(args[0]);
		file.write(tree);
		file.close();
	}
}
