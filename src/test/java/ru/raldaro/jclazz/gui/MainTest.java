/*
 * Starts the app once, with its file system kept under target/home, and shares that single
 * instance across all tests. Root c holds Sample.class, two copies in a batch folder tree, a text
 * file named Bad.class and a note.txt. Tests call Main's commands and listeners directly and reach
 * private fields by reflection; work done on background threads is awaited by polling the current
 * screen or the log text. Static options persist between tests, so an @After method resets the
 * ones the tests change.
 */
package ru.raldaro.jclazz.gui;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.TreeSet;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.CheckBox;
import unnamed.DecompilerOptions;
import unnamed.InputField;
import unnamed.MenuCommand;
import unnamed.MenuList;
import unnamed.PropertyMap;

/** Drives the MIDlet in MicroEmulator's headless emulator, as its screens do. */
public class MainTest {

	/**
	 * The running app, shared by every test.
	 */
	static Main main;
	static File c = new File("target/home/.microemulator/filesystem/c");
	/**
	 * Bytes of the compiled Sample test class, written to several places and also passed straight
	 * to load.
	 */
	static byte[] sample;

	@BeforeClass
	public static void start() throws Exception {
		// The emulator keeps its file system below user.home, so this points it into target.
		System.setProperty("user.home", new File("target/home").getAbsolutePath());
		new File(c, "batch/sub").mkdirs();
		sample = Files.readAllBytes(new File("target/test-classes/ru/raldaro/jclazz/gui/Sample.class").toPath());
		for (String name : new String[] {"Sample.class", "batch/A.class", "batch/sub/B.class"}) {
			Files.write(new File(c, name).toPath(), sample);
		}
		// A text file named .class drives the load error path; note.txt checks that the chooser
		// hides other extensions.
		Files.write(new File(c, "Bad.class").toPath(), "text".getBytes());
		Files.write(new File(c, "note.txt").toPath(), "text".getBytes());
		// Uses the system class loader so that the running instance can be cast to this code's
		// Main; record stores are kept in memory.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--impl",
				"org.microemu.cldc.file.FileSystem", "ru.raldaro.jclazz.gui.Main"});
		main = (Main) MIDletBridge.getCurrentMIDlet();
	}

	@After
	public void defaults() {
		// Thresholds are not reset here; the tests that depend on them set them themselves.
		DecompilerOptions.hexPolicy = DecompilerOptions.newLineFlags = 0;
		DecompilerOptions.suppressThis = DecompilerOptions.deobfuscate = DecompilerOptions.printLineNumbers = false;
		DecompilerOptions.indent = "    ";
	}

	/**
	 * Searches the class and then its superclasses, so fields of LogScreen are found on a
	 * ProcessingScreen; a name found nowhere ends in a NullPointerException once the search passes
	 * Object.
	 */
	static Object get(Object object, String name) throws Exception {
		for (Class type = object.getClass();; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
			}
		}
	}

	static void command(String name) throws Exception {
		// Sends one of Main's command fields to Main as if it had been picked from a menu.
		main.onCommand((MenuCommand) get(main, name));
	}

	static void assertShown(Object screen) throws Exception {
		// Waits up to 100 × 50 ms = 5 s for the screen to become current, then asserts it.
		for (int i = 0; i < 100 && Display.getDisplay(main).getCurrent() != screen; i++) {
			Thread.sleep(50);
		}
		assertSame(screen, Display.getDisplay(main).getCurrent());
	}

	static String waitFor(Object screen, String part) throws Exception {
		String text = null;
		// Polls the text field for up to 300 × 50 ms = 15 s until part appears; "\0" as the absent
		// text makes assertHas check only for part.
		for (int i = 0; i < 300 && (text == null || text.indexOf(part) < 0); i++) {
			Thread.sleep(50);
			text = (String) get(screen, "text");
		}
		assertHas(text, part, "\0");
		return text;
	}

	static void assertHas(String text, String expected, String absent) {
		// Fails with the whole text as its message unless expected occurs and absent does not.
		assertTrue(text, text.indexOf(expected) >= 0 && text.indexOf(absent) < 0);
	}

	static String read(String name) throws Exception {
		// Reads a file below root c as UTF-8.
		return new String(Files.readAllBytes(new File(c, name).toPath()), "UTF-8");
	}

	// selects the item and picks it, or with null picks Back
	static String select(MenuList list, String item) throws Exception {
		// Names are collected sorted, so the returned string does not depend on listing order.
		TreeSet names = new TreeSet();
		for (int i = 0; i < list.size(); i++) {
			names.add(list.getString(i));
			if (list.getString(i).equals(item)) {
				list.setSelectedIndex(i, true);
			}
		}
		// Back comes from the private backCommand field, so null works only on a FileChooser.
		list.commandAction(item == null ? (MenuCommand) get(list, "backCommand") : MenuList.selectCommand, list);
		return names.toString();
	}

	@Test
	public void startShowsMenuAndChooserBrowses() throws Exception {
		MenuList menu = (MenuList) get(main, "mainMenu");
		assertShown(menu);
		assertEquals("Decompile class", menu.getString(0));
		assertEquals("[Batch processing, Decompile class, Exit, Settings]", select(menu, "Decompile class"));
		MenuList chooser = (MenuList) get(main, "fileChooser");
		assertShown(chooser);
		assertEquals("[c/]", select(chooser, "c/"));
		assertEquals("[Bad.class, Sample.class, batch/]", select(chooser, "batch/"));
		assertEquals("[A.class, sub/]", select(chooser, null));
		// Back from batch/ lists c/ again, with its three entries.
		assertEquals(3, chooser.size());
		select(chooser, null);
		assertEquals("[c/]", select(chooser, null));
		assertShown(menu);
	}

	@Test
	public void decompileSaveAndJinfo() throws Exception {
		LogScreen screen = Main.getLogScreen(main);
		main.onFileSelected("file:///c/Bad.class");
		waitFor(screen, "Error while loading class file: ");
		assertEquals("Error", screen.getTitle());
		main.onFileSelected("file:///c/Sample.class");
		waitFor(screen, "public class Sample");
		assertEquals("Sample", screen.getTitle());
		command("saveCommand");
		waitFor(screen, "Saved to file:///c/Sample.java");
		// The file must not contain "Saved", so what was written is the source and not the log.
		assertHas(read("Sample.java"), "public int run(final int n)", "Saved");
		command("createJinfoCommand");
		waitFor(screen, "Saved to file:///c/Sample.jinfo");
		assertHas(read("Sample.jinfo"), "Code:", "Saved");
		command("closeCommand");
		assertShown(get(main, "fileChooser"));
	}

	// as the user toggles a box
	static void click(SettingsForm form, String name) throws Exception {
		// Flips the box and notifies the form as a user toggle does, so that a disabled box gets
		// its old state back.
		CheckBox box = (CheckBox) get(form, name);
		box.setSelectedIndex(0, !box.isChecked());
		form.itemStateChanged(box);
	}

	@Test
	public void settingsSaveReloadAndCancel() throws Exception {
		SettingsForm form = (SettingsForm) get(main, "settingsForm");
		InputField positive = (InputField) get(form, "positiveThresholdField");
		InputField indent = (InputField) get(form, "indentField");
		click(form, "allIntegersRadio");
		click(form, "intCheck");
		click(form, "greaterThanCheck");
		indent.setText("abc");
		// All three spellings of hex 1F are accepted and stored as 31.
		for (String typed : new String[] {"0x1F", "$1F", "1F"}) {
			positive.setText(typed);
			command("settingsSaveCommand");
			assertEquals(31, DecompilerOptions.positiveHexThreshold);
		}
		// 0x14 is the threshold mode 0x10 plus the greater-than bit 0x04.
		assertEquals(0x14, DecompilerOptions.hexPolicy);
		assertEquals("4", indent.getText());
		DecompilerOptions.hexPolicy = 0;
		DecompilerOptions.positiveHexThreshold = 0;
		// A new form loads the stored values back into the static options.
		new SettingsForm();
		assertEquals(0x14, DecompilerOptions.hexPolicy);
		assertEquals(31, DecompilerOptions.positiveHexThreshold);
		positive.setText("99");
		click(form, "followingTypesRadio");
		// Cancel discards the typed 99 and the radio change.
		command("cancelCommand");
		assertEquals("31", positive.getText());
		assertTrue(((CheckBox) get(form, "allIntegersRadio")).isChecked());
		click(form, "followingTypesRadio");
		// A second click on the checked radio leaves it checked; with following types chosen, only
		// the int bit ends up in the policy.
		click(form, "followingTypesRadio");
		click(form, "intCheck");
		click(form, "lessThanCheck");
		form.saveSettings();
		assertEquals(0x01, DecompilerOptions.hexPolicy);
	}

	@Test
	public void propertyMapRoundTrip() throws Exception {
		PropertyMap map = new PropertyMap();
		map.put("Key one", "a=b \u00FC");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		map.save(out);
		map = new PropertyMap();
		map.load(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("a=b \u00FC", map.get("Key one"));
		assertNull(map.get("Key"));
	}

	@Test
	public void batchProcessesTasksAndStops() throws Exception {
		TaskListForm tasks = (TaskListForm) get(main, "taskList");
		String[] paths = {"file:///c/batch/", "removed", "file:///c/Sample.class", "file:///c/missing/", ""};
		for (int i = 0; i < paths.length; i++) {
			// The form starts with one task, so every further path needs Add first.
			if (i > 0) {
				command("addTaskCommand");
			}
			((TaskItem) tasks.get(i)).setText(paths[i]);
		}
		// Focus follows the last task added, index 4.
		assertEquals(4, tasks.getFocusedIndex());
		TaskItem removed = (TaskItem) tasks.get(1);
		removed.commandAction(TaskItem.itemCommand, removed);
		assertEquals("[file:///c/batch/, file:///c/Sample.class, file:///c/missing/, ]", tasks.getTasks().toString());
		// Deleting B.java first shows that the walk reaches the nested sub folder.
		new File(c, "batch/sub/B.java").delete();
		command("processCommand");
		String log = waitFor(get(main, "processingScreen"), "Done.");
		assertTrue(new File(c, "batch/sub/B.java").exists());
		assertHas(log, "\nfile:///c/batch/A.java\n", "Error in file:///c/batch");
		assertHas(log, "\nfile:///c/Sample.java\nError in file:///c/missing/: ", "Stopped");
		// The empty URL logs an error of its own, while Sample.class logs none.
		assertHas(log, "\nError in : ", "Error in file:///c/Sample");
		command("closeProcessingCommand");
		assertShown(get(main, "mainMenu"));
		command("processCommand");
		command("stopCommand");
		// The stop lands before Sample.class is reached, so Sample.java is not in the log.
		assertHas(waitFor(get(main, "processingScreen"), "Stopped."), "Stopped.", "Sample.java");
	}

	/**
	 * Sets both options and turns the sample bytes into source directly, without the screens.
	 */
	static String decompile(int hexPolicy, int newLineFlags) {
		DecompilerOptions.hexPolicy = (byte) hexPolicy;
		DecompilerOptions.newLineFlags = (byte) newLineFlags;
		return LogScreen.javaSource(LogScreen.load(sample));
	}

	@Test
	public void hexPolicyModesAndThresholds() {
		// Bit 0x01 alone converts ints, so 300 becomes 0x12C while the long stays decimal.
		assertHas(decompile(0x01, 0), "i += 0x12C;", "0x1234");
		assertHas(decompile(0x02, 0), "= 0x123456789ABCDEFL;", "0x12C");
		assertHas(decompile(0x02, 0), "= 0xFFFFFFFFFFFEEE90L;", "-70000L");
		// With these thresholds, 300 is above 299, but -300 is not below -300.
		DecompilerOptions.positiveHexThreshold = 299;
		DecompilerOptions.negativeHexThreshold = -300;
		assertHas(decompile(0x14, 0), "i += 0x12C;", "0xFFFFFED4");
		assertHas(decompile(0x18, 0), "= 0xFFFFFFFFFFFEEE90L;", "0x12C");
		assertHas(decompile(0x18, 0), "n > -300", "0x1234");
		// Threshold mode with neither side bit set converts nothing.
		assertHas(decompile(0x10, 0), "i += 300;", "0x");
	}

	@Test
	public void newLineIndentAndLineNumbers() {
		// Flags 0 keep all five constructs joined to the brace; 0x1F splits every one of them,
		// with a tab indent and line number comments.
		String source = decompile(0, 0);
		for (String joined : new String[] {"} else {", "} while (", "} catch (", "} finally {", "run(final int n) {"}) {
			assertHas(source, joined, "/*SL:");
		}
		DecompilerOptions.indent = "\t";
		DecompilerOptions.printLineNumbers = true;
		source = decompile(0, 0x1F);
		for (String split : new String[] {"}\n\t\t\telse\n", "}\n\t\twhile (", "}\n\t\tcatch (", "}\n\t\tfinally\n", "run(final int n)\n\t{"}) {
			assertHas(source, split, "    ");
		}
		assertHas(source, "/*SL:", "} else");
	}

	@Test
	public void suppressThisAndDeobfuscate() throws Exception {
		DecompilerOptions.suppressThis = true;
		// count keeps its this because a parameter has the same name; total loses it.
		assertHas(decompile(0, 0), "this.count = count;", "this.total");
		assertHas(decompile(0, 0), "reset();", "this.reset()");
		DecompilerOptions.suppressThis = false;
		// Swaps count for the five-letter keyword while in the class bytes; ISO-8859-1 maps each
		// byte to one char and back, and both words have the same length, so nothing else shifts.
		byte[] patched = new String(sample, "ISO-8859-1").replace("count", "while").getBytes("ISO-8859-1");
		assertHas(LogScreen.javaSource(LogScreen.load(patched)), "this.while = while;", "_while");
		DecompilerOptions.deobfuscate = true;
		// The keyword name becomes _while in both the field and the parameter.
		assertHas(LogScreen.javaSource(LogScreen.load(patched)), "this._while = _while;", " while;");
	}
}
