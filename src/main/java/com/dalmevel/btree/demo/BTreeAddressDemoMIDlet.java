package com.dalmevel.btree.demo;

import com.dalmevel.btree.demointerfaces.BTreeROInterface;
import com.dalmevel.btree.demointerfaces.BasicBTreeInterface;
import com.dalmevel.btree.exceptions.BTreeException;
import com.dalmevel.btree.exceptions.BTreeFileException;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// BTreeAddressDemoMIDlet is the main class of this demo. It opens a file-backed B+Tree
// and manages the various sub-screens.

public class BTreeAddressDemoMIDlet extends MIDlet {
	// Maximum number of chars in number entered by user
	static int MAX_NUMBER_CHARS = 7;
	// Maximum number of chars in name/address fields
	static int MAX_DATA_CHARS = 200;
	// Options on the cache toggle screen
	static String CACHE_OPTIONS[] = { "Cache Off", "Cache On" };
	// Is the cache on or off?
	boolean cacheOn = false;
	// Path for file to be opened
	String filePath = "";

	/**
	 * Commands
	 */
	private static final Command BACK_COMMAND = new Command("Back", Command.BACK, 0);
	private static final Command ABOUT_COMMAND = new Command("About", Command.HELP, 1);
	private static final Command RUN_COMMAND = new Command("Run Test", Command.OK, 2);
	private static final Command SELECT_COMMAND = new Command("Select", Command.SCREEN, 3);
	private static final Command EXIT_COMMAND = new Command("Exit", Command.STOP, 4);
	private static final Command SHOW_COMMAND = new Command("Show", Command.OK, 5);
	/**
	 * Main display - allows user to see what's going on
	 */
	Display display;

	/**
	 * Forms and controls - allow the user to interact with the Btree
	 */
	private Form viewForm;
	Form resultsForm;
	private List menu;
	private TextBox lookupKeyBox;
	private TextField addressField;
    TextField resultsField;
	TextBox runNumberBox;
	private ChoiceGroup selectChoice;

	// what menu is currently being displayed
	String currentMenu = null;

	// Address data B+Tree
	BTreeROInterface addressBTree;

	/**
	 * Command listener manages user interaction
	 */
	private class BTreeDemoCommandListener implements CommandListener {

		public void commandAction(Command c, Displayable d) {
			String label = c.getLabel();
			// Dispatch is by label text, so changing the label passed to a Command constructor
			// silently disconnects its branch.
			if (label.equals("Main")) {
				mainMenu();
			} else if (label.equals("Back")) {
				mainMenu();
			} else if (label.equals("Show")) {
				// Show acts only while the lookup box is up, since currentMenu is set by
				// viewEntry.
				if (currentMenu.equals("ViewEntry")) {
					viewForm();
				}

			} else if (label.equals("Select")) {
				// Index 1 is "Cache On" in CACHE_OPTIONS.
				boolean cacheToGoOn = (selectChoice.getSelectedIndex() == 1);
				// The tree is closed and reopened only when the choice differs from the current
				// state.
				if (cacheToGoOn != cacheOn) {
					cacheOn = cacheToGoOn;
					try {
						// Reopen the B+Tree with or without cache
						if (addressBTree != null) {
							((BasicBTreeInterface)addressBTree).closeBTree();
						}
						openBTree(filePath);
					} catch (BTreeException e) {
						error("Error toggling cache " + e, 10000);
					}
				}
			} else if (label.equals("Run Test")) {
				// Run Test acts only while the number box from getTestNumberEntry is showing.
				if (currentMenu.equals("RunNumber")) {
					runTest();
				}
			} else if (label.equals("Exit")) {
				try {
					if (addressBTree != null) {
						((BasicBTreeInterface)addressBTree).closeBTree();
					}
				} catch (BTreeException be) {
					error("Error closing B+Tree " + be.toString(), 10000);
				}
				try {
					destroyApp(true);
				} catch (MIDletStateChangeException msce) {
					mainMenu();
				}
			} else if (label.equals("About")) {
				about();
			} else {
				// Any other label is the implicit List's own selection command; the cast holds
				// only while the main menu is the current screen.
				List shown = (List) display.getCurrent();
				if (currentMenu.equals("Main")) {
					// Indexes follow the order items are appended to menu in startApp, so both
					// places must change together.
					switch (shown.getSelectedIndex()) {
					case 0:
						viewEntry();
						break;
					case 1:
						getTestNumberEntry();
						break;
					case 2:
						toggleCache();
						break;
					}
				}
			}

		}
	}

	/**
	 * Show about box
	 */
	private void about() {
		Alert alert = new Alert("Virtual Machinery B+Tree",
				"Version 6.1 Address Demo " + "Copyright Virtual Machinery 2014", null, null);
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert);
	}

	/**
	 * Enter number of runs to perform
	 */
	private void getTestNumberEntry() {
		runNumberBox.setString("");
		display.setCurrent(runNumberBox);
		currentMenu = "RunNumber";

	}

	/**
	 * Called when the MIDlet is destroyed
	 */
	public void destroyApp(boolean destroyCondition) throws MIDletStateChangeException {
		if (destroyCondition) {
			this.notifyDestroyed();
		}
		return;
	}

	/**
	 * Put up a modal error alert unless an alert is already being shown
	 * 
	 * @param error
	 * @param timeout
	 */
	private void error(String error, int timeout) {
		// Only one error alert is shown at a time; later errors are dropped while an Alert is
		// current.
		if (display.getCurrent() == null || !(display.getCurrent() instanceof Alert)) {
			Alert a = new Alert("Error", error, null, AlertType.ERROR);
			a.setTimeout(timeout);
			// After the timeout the display returns to whatever screen was current, or was
			// being made current, before the alert.
			display.setCurrent(a);
		}
	}

	/**
	 * Main menu is a simple list offering the user the choice between different
	 * operations:
	 */
	private void mainMenu() {
		display.setCurrent(menu);
		currentMenu = "Main";
	}

	/**
	 * Open the B+Tree with or without cache
	 * @param resource
	 */
	private void openBTree(String resource) {

		System.out.println("Opening tree with cache " + cacheOn);
		
		try {
			// Open the B+Tree with or without cache
			if (cacheOn) {
				addressBTree = BTreeMEJSR75RO.openExistingTree(resource, 3, 132);
			} else {
				addressBTree = BTreeMEJSR75RO.openExistingTree(resource);
			}

		} catch (BTreeFileException bfe) {
			error("Error Creating default Tree " + bfe, 10000);
		} catch (BTreeException e) {
			error("Error Creating default Tree " + e, 10000);
		}
	}

	/**
	 * Called when MIDlet is paused.
	 */

	public void pauseApp() {
		// Reset everything so that we can exit cleanly when the MIDlet asks
		// for permission
		if (addressBTree != null) {
			try {
				((BasicBTreeInterface)addressBTree).closeBTree();
			} catch (BTreeException be) {
				System.out.println(be.toString());
			}
		}
		addressBTree = null;
		// startApp rebuilds every field cleared here, so a resume starts again from the main menu.
		addressField = null;
		currentMenu = null;
		display = null;
		lookupKeyBox = null;
		menu = null;
		resultsField = null;
		resultsForm = null;
		runNumberBox = null;
		viewForm = null;

	}

	/**
	 * Called when the MIDlet is started. Sets up a basic menu and command
	 * listener.
	 */

	public void startApp() throws MIDletStateChangeException {


		display = Display.getDisplay(this);


        String path="file:///root1/";

        // The tree must already exist at this path, because openBTree only opens existing trees.
        filePath = path + "VMPHONETEST";
        



		/**
		 * Button/menu and text field formatting and listeners
		 */
		addressField = new TextField("Address:", "", MAX_DATA_CHARS, TextField.ANY);
		resultsField = new TextField("Test results:", "", MAX_DATA_CHARS, TextField.ANY);

		// Highest-level menu - select operation to perform
		menu = new List("BTree Address Demo", Choice.IMPLICIT);
		menu.append("Search for record", null);
		menu.append("Performance Test", null);
		menu.append("Toggle cache", null);
				menu.addCommand(EXIT_COMMAND);
				menu.addCommand(ABOUT_COMMAND);
				menu.setCommandListener(new BTreeDemoCommandListener());

				viewForm = new Form("View");
				viewForm.append(addressField);
				viewForm.addCommand(BACK_COMMAND);
				viewForm.setCommandListener(new BTreeDemoCommandListener());

		// Results of performance test
		resultsForm = new Form("Performance Test");
		resultsForm.append(resultsField);
		resultsForm.addCommand(BACK_COMMAND);
		resultsForm.setCommandListener(new BTreeDemoCommandListener());

		lookupKeyBox = new TextBox("Enter Number to look up:", "", MAX_NUMBER_CHARS, TextField.ANY);
		lookupKeyBox.addCommand(SHOW_COMMAND);
		lookupKeyBox.addCommand(BACK_COMMAND);
		lookupKeyBox.setCommandListener(new BTreeDemoCommandListener());

		runNumberBox = new TextBox("Number of entries to retrieve :", "", MAX_NUMBER_CHARS, TextField.ANY);
		runNumberBox.addCommand(RUN_COMMAND);
		runNumberBox.addCommand(BACK_COMMAND);
		runNumberBox.setCommandListener(new BTreeDemoCommandListener());

		mainMenu();
		// Open the B+Tree - must exist. After mainMenu, so that an error alert returns to the
		// menu rather than being replaced by it.
        openBTree(filePath);
	}

	/**
	 * View the address for a single BTree entry
	 */
	private void viewEntry() {
		lookupKeyBox.setString("");
		display.setCurrent(lookupKeyBox);
		currentMenu = "ViewEntry";
	}

	/**
	 * Looks up the entered key and shows its address if found
	 */
	private void viewForm() {
		// An empty key does nothing and leaves the lookup box showing.
		if (lookupKeyBox.getString().length() == 0) {
			// Catch empty lookup key
		} else if (addressBTree == null) {
			error("No B+Tree is open", 10000);
		} else {
			String key = lookupKeyBox.getString();
			if (key != null) {
				try {
					// Attempt to get the BTree details
					String result = ((BasicBTreeInterface)addressBTree).get(key);
					// A key that is not found also leaves the lookup box in place, with no
					// message.
					if (result != null) {
						// Show the results
						addressField.setString(result);
						display.setCurrent(viewForm);
						currentMenu = "ViewForm";
					}
				} catch (BTreeException be) {
					System.out.println(be.toString());
					error("Error reading B+Tree " + be, 10000);
				}
			}
		}
	}

	/**
	 * Toggle cache on BTree
	 */
	public void toggleCache() {

		display = Display.getDisplay(this);


		Form toggleForm = new Form("Toggle Cache");
		// A new ChoiceGroup is built on every visit, so the screen does not keep the previous
		// selection.
		selectChoice = new ChoiceGroup("Select One Choice", Choice.EXCLUSIVE, CACHE_OPTIONS, null);
		toggleForm.append(selectChoice);
		toggleForm.addCommand(SELECT_COMMAND);
		toggleForm.addCommand(BACK_COMMAND);
		toggleForm.setCommandListener(new BTreeDemoCommandListener());
		display.setCurrent(toggleForm);
		currentMenu = "ToggleCache";
	}

	/**
	 * Creates a new thread and runs the specified number of random reads on
	 * the tree. The actual read count may be less than the requested number
	 * if any of the generated numbers is not used as a tree key.
	 */
	public void runTest() {
		if (addressBTree == null) {
			error("No B+Tree is open", 10000);
			return;
		}
		// The reads run off the UI thread so commandAction returns and the display stays
		// responsive during a long test.
		Thread testThread = new Thread() {
			public void run() {
				int count = 0;
				int entries;
				try {
					entries = Integer.parseInt(runNumberBox.getString());
				} catch (NumberFormatException nfe) {
					error("Not a number of entries " + nfe, 10000);
					return;
				}
				System.out.println("Running test - " + entries + " entries");
				int start = 1111111;
				Random random = new Random();
				int max = 10000;
				int randNo = -1;
				long startTime = System.currentTimeMillis();
				BTreeException failure = null;
				try {
					for (int i = 0; i < entries; i++) {
						// Simple RNG code - start at 1,111,111 and add a random
						// number
						randNo = ((int) (random.nextFloat() * max)) + start;
						// Get the data for this key out of the tree - it may
						// not be there
						if (((BasicBTreeInterface)addressBTree).get(randNo + "") != null) {
							count++;
						}

					}
				} catch (BTreeException e) {
					e.printStackTrace();
					failure = e;
				} finally {

					String resultString = count + " Entries took " + (System.currentTimeMillis() - startTime) + " ms";
					System.out.println(resultString);
					resultsField.setString(resultString);
					display.setCurrent(resultsForm);
					currentMenu = "ResultsForm";
					if (failure != null) {
						error("Error running test " + failure, 10000);
					}

				}

			}

		};
		testThread.start();
	}
}
