package com.dalmevel.btree.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalmevel.btree.demointerfaces.BasicBTreeInterface;
import com.dalmevel.btree.demointerfaces.BTreeROInterface;

import java.io.File;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.cldc.file.FileSystem;

/**
 * One test a job of the demo, started and driven as MicroEmulator does; Exit runs last
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BTreeAddressDemoMIDletTest {
	static String MENU = "BTree Address Demo";
	static BTreeAddressDemoMIDlet midlet;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		// With no settings the emulator's file:///root1/ lies in ${user.home}
		System.setProperty("user.home", new File("phone").getAbsolutePath());
		Headless.main(new String[] { "--appclassloader", "system", "--impl", FileSystem.class.getName(),
				BTreeAddressDemoMIDlet.class.getName() });
		midlet = (BTreeAddressDemoMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	/**
	 * Waits for the screen with this title to be current and returns it
	 */
	static Displayable waitFor(String title) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Displayable shown = Display.getDisplay(midlet).getCurrent();
			if (shown != null && title.equals(shown.getTitle())) {
				return shown;
			}
			Thread.sleep(50);
		}
		fail("screen " + title + " never shown");
		return null;
	}

	/**
	 * Fires a command on the current screen as its key does
	 */
	static void press(String label) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(new Command(label, Command.SCREEN, 0),
				Display.getDisplay(midlet).getCurrent());
	}

	/**
	 * Picks an item of the main menu
	 */
	static void choose(int item) throws InterruptedException {
		((List) waitFor(MENU)).setSelectedIndex(item, true);
		press("");
	}

	/**
	 * Looks key up and returns the address shown, or null where the lookup box stays up
	 */
	static String search(String key) throws InterruptedException {
		choose(0);
		TextBox box = (TextBox) waitFor("Enter Number to look up:");
		box.setString(key);
		press("Show");
		String address = null;
		if (midlet.currentMenu.equals("ViewForm")) {
			address = ((TextField) ((Form) waitFor("View")).get(0)).getString();
		} else {
			assertSame(box, Display.getDisplay(midlet).getCurrent());
		}
		press("Back");
		return address;
	}

	/**
	 * Runs the Performance Test for count entries and returns its result line
	 */
	static String runTest(String count) throws InterruptedException {
		choose(1);
		((TextBox) waitFor("Number of entries to retrieve :")).setString(count);
		press("Run Test");
		String result = ((TextField) ((Form) waitFor("Performance Test")).get(0)).getString();
		press("Back");
		return result;
	}

	@Test
	public void test1StartShowsMenuOrMissingTreeAlert() throws Exception {
		List menu = (List) waitFor(MENU);
		assertEquals(3, menu.size());
		assertEquals("Toggle cache", menu.getString(2));

		BTreeMEJSR75ROTest.fileSystem(new File("target").getAbsolutePath());
		midlet.startApp();
		// The alert must stay up once the screens queued by startApp have been shown
		Thread.sleep(500);
		BTreeMEJSR75ROTest.fileSystem(BTreeMEJSR75ROTest.ROOT);
		Alert alert = (Alert) waitFor("Error");
		assertTrue(alert.getString().startsWith("Error Creating default Tree"));
		assertTrue(alert.getString().indexOf("BTreeFileException") > 0);
		press("OK");
		waitFor(MENU);
	}

	@Test
	public void test2SearchShowsAddressOrKeepsLookupBox() throws Exception {
		assertEquals(WriteAddressTree.address(1121110), search("1121110"));
		assertNull(search(""));
		assertNull(search("999"));
	}

	@Test
	public void test3PerformanceTestReportsEntriesRead() throws Exception {
		assertTrue(runTest("200").startsWith("200 Entries took "));
		// Resumed on a tree that holds none of the keys drawn, none is read
		WriteAddressTree.FIRST_KEY = 2111111;
		new File("target/otherkeys/root1").mkdirs();
		WriteAddressTree.main(new String[] { "target/otherkeys/root1/VMPHONETEST" });
		midlet.pauseApp();
		BTreeMEJSR75ROTest.fileSystem(new File("target/otherkeys").getAbsolutePath());
		midlet.startApp();
		assertTrue(runTest("200").startsWith("0 Entries took "));
		midlet.pauseApp();
		BTreeMEJSR75ROTest.fileSystem(BTreeMEJSR75ROTest.ROOT);
		midlet.startApp();
	}

	@Test
	public void test4ToggleCacheReopensTreeWithSameAnswers() throws Exception {
		String address = search("1111111");
		BTreeROInterface uncached = midlet.addressBTree;
		choose(2);
		((ChoiceGroup) ((Form) waitFor("Toggle Cache")).get(0)).setSelectedIndex(1, true);
		press("Select");
		assertTrue(midlet.cacheOn);
		assertNotSame(uncached, midlet.addressBTree);
		press("Back");
		assertEquals(address, search("1111111"));
	}

	@Test
	public void test5AboutShowsVersion() throws Exception {
		waitFor(MENU);
		press("About");
		Alert about = (Alert) waitFor("Virtual Machinery B+Tree");
		assertTrue(about.getString().startsWith("Version 6.1 Address Demo"));
		press("OK");
		waitFor(MENU);
	}

	@Test
	public void test6ExitClosesTreeAndDestroysMidlet() throws Exception {
		waitFor(MENU);
		press("Exit");
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		try {
			((BasicBTreeInterface) midlet.addressBTree).get("1111111");
			fail("tree still open");
		} catch (RuntimeException closed) {
		}
		// Started again with no tree file, Exit still destroys the MIDlet
		BTreeMEJSR75ROTest.fileSystem(new File("target").getAbsolutePath());
		Method common = Common.class.getDeclaredMethod("getInstance");
		common.setAccessible(true);
		((Common) common.invoke(null)).initMIDlet(true);
		midlet = (BTreeAddressDemoMIDlet) MIDletBridge.getCurrentMIDlet();
		waitFor("Error");
		press("OK");
		waitFor(MENU);
		press("Exit");
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
