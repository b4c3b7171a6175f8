package ru.raldaro.jclazz.gui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.CheckBox;
import unnamed.DecompilerOptions;
import unnamed.FormItem;
import unnamed.FormScreen;
import unnamed.InputField;
import unnamed.ItemChangeListener;
import unnamed.PropertyMap;
import unnamed.RadioButton;
import unnamed.RadioGroup;
import unnamed.SpacerItem;
import unnamed.TextLabel;

public final class SettingsForm extends FormScreen implements ItemChangeListener {

	private Font headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private Font subHeaderFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private TextLabel engineGroup = new TextLabel("Engine", headerFont, (byte) 0);
	private CheckBox deobfuscateCheck = new CheckBox("Deobfuscate", textFont);
	private CheckBox printLineNumbersCheck = new CheckBox("Print line numbers", textFont);
	private CheckBox printBytecodeOnErrorCheck = new CheckBox("Print byte code on error", textFont);
	private CheckBox suppressThisCheck = new CheckBox("Suppress unnecessary \"this\"", textFont);
	
	private TextLabel convertToHexGroup = new TextLabel("Convert to hex", subHeaderFont, (byte) 0);
	/**
	 * The two radio buttons share a RadioGroup, so only one of them is checked; they choose
	 * between type-based and threshold-based hex conversion.
	 */
	private RadioButton followingTypesRadio = new RadioButton("1. Following types:", textFont);
	private CheckBox intCheck = new CheckBox("int", textFont);
	private CheckBox longCheck = new CheckBox("long", textFont);
	private RadioButton allIntegersRadio = new RadioButton("2. All integers:", textFont);
	private CheckBox greaterThanCheck = new CheckBox("Greater than", textFont);
	private InputField positiveThresholdField = new InputField();
	private CheckBox lessThanCheck = new CheckBox("Less than", textFont);
	private InputField negativeThresholdField = new InputField();
	private SpacerItem hexSpacer = new SpacerItem();
	
	private TextLabel formattingGroup = new TextLabel("Formatting", headerFont, (byte) 0);
	private TextLabel indentGroup = new TextLabel("Number of spaces per indent:", subHeaderFont, (byte) 0);
	private InputField indentField = new InputField();
	private TextLabel newLineGroup = new TextLabel("New line before:", subHeaderFont, (byte) 0);
	private CheckBox openingBraceCheck = new CheckBox("Opening brace", textFont);
	private CheckBox elseCheck = new CheckBox("\"else\"", textFont);
	private CheckBox whileCheck = new CheckBox("\"while\"", textFont);
	private CheckBox catchCheck = new CheckBox("\"catch\"", textFont);
	private CheckBox finallyCheck = new CheckBox("\"finally\"", textFont);
	private SpacerItem viewerSpacer = new SpacerItem();
	
	private TextLabel codeViewerGroup = new TextLabel("Code viewer", headerFont, (byte) 0);
	private CheckBox wordWrapCheck = new CheckBox("Word wrap", textFont);
	/**
	 * The starting colors are white and black, but refreshControls replaces them with the
	 * ViewerSettings values at the end of the constructor.
	 */
	private ColorItem backgroundColorItem = new ColorItem("Background color", textFont, 0x00FFFFFF);
	private ColorItem textColorItem = new ColorItem("Text color", textFont, 0x00000000);

	public SettingsForm() {
		super("Settings");
		
		// The form listens to its own items so that switching the hex radio buttons enables or
		// disables the dependent controls.
		setItemListener(this);
		
		RadioGroup hexButtonGroup = new RadioGroup();
		hexButtonGroup.add(followingTypesRadio);
		hexButtonGroup.add(allIntegersRadio);

		append(engineGroup);
		append(deobfuscateCheck);
		append(printLineNumbersCheck);
		append(printBytecodeOnErrorCheck);
		append(suppressThisCheck);

		append(convertToHexGroup);
		append(followingTypesRadio);
		append(intCheck);
		append(longCheck);
		append(allIntegersRadio);
		append(greaterThanCheck);
		append(positiveThresholdField);
		append(lessThanCheck);
		append(negativeThresholdField);
		append(hexSpacer);

		append(formattingGroup);
		append(indentGroup);
		append(indentField);
		append(newLineGroup);
		append(openingBraceCheck);
		append(elseCheck);
		append(whileCheck);
		append(catchCheck);
		append(finallyCheck);
		append(viewerSpacer);
		
		append(codeViewerGroup);
		append(wordWrapCheck);
		append(backgroundColorItem);
		append(textColorItem);
		
		PropertyMap config = null;
		// listRecordStores returns null when this MIDlet suite owns no record stores, so a first
		// run skips loading and config stays null.
		if (RecordStore.listRecordStores() != null) {
			RecordStore store = null;
			try {
				store = RecordStore.openRecordStore("jClazz settings", false);
				// Record 1 is the record that saveSettings creates with addRecord in an empty
				// store and later overwrites.
				byte[] configData = store.getRecord(1);
				InputStream input = new ByteArrayInputStream(configData);
				config = new PropertyMap();
				try {
					// A failed load leaves config non-null, so any keys parsed before the failure
					// still apply below.
					config.load(input);
				} catch (IOException e) {
				} finally {
					try {
						input.close();
					} catch (IOException ignored) {}
				}
			} catch (RecordStoreException e) {
			} finally {
				try {
					if (store != null) {
						store.closeRecordStore();
					}
				} catch (RecordStoreException ignored) {}
			}
		}
		if (config != null) {
			String property;
			// Boolean keys are read as true only for the exact text "true"; a missing key yields
			// false. Numeric keys change their option only when present.
			DecompilerOptions.deobfuscate = "true".equals(config.get("Deobfuscate"));
			DecompilerOptions.printLineNumbers = "true".equals(config.get("Print line numbers"));
			DecompilerOptions.printBytecodeOnError = "true".equals(config.get("Print bytecode on error"));
			DecompilerOptions.suppressThis = "true".equals(config.get("Suppress this"));
			if ((property = config.get("Hex converting policy")) != null) {
				DecompilerOptions.hexPolicy = Byte.parseByte(property);
			}
			if ((property = config.get("Pos hex converting threshold")) != null) {
				DecompilerOptions.positiveHexThreshold = Long.parseLong(property);
			}
			if ((property = config.get("Neg hex converting threshold")) != null) {
				DecompilerOptions.negativeHexThreshold = Long.parseLong(property);
			}
			if ((property = config.get("Number of spaces")) != null) {
				// The indent is stored as a count and rebuilt here as a string of that many
				// spaces.
				DecompilerOptions.indent = spaces(Integer.parseInt(property));
			}
			if ((property = config.get("New line flags")) != null) {
				DecompilerOptions.newLineFlags = Byte.parseByte(property);
			}
			if ((property = config.get("Text color")) != null) {
				ViewerSettings.textColor = Integer.parseInt(property);
			}
			if ((property = config.get("Background color")) != null) {
				ViewerSettings.backgroundColor = Integer.parseInt(property);
			}
			ViewerSettings.wordWrap = "true".equals(config.get("Word wrap"));
		}
		
		// Runs whether or not settings were loaded, so the controls always show the current static
		// values.
		refreshControls();
	}
	
	public final void saveSettings() {
		DecompilerOptions.deobfuscate = deobfuscateCheck.isChecked();
		DecompilerOptions.printLineNumbers = printLineNumbersCheck.isChecked();
		DecompilerOptions.printBytecodeOnError = printBytecodeOnErrorCheck.isChecked();
		DecompilerOptions.suppressThis = suppressThisCheck.isChecked();
		// hexPolicy bits: 0x01 int and 0x02 long under "Following types", or 0x10 for "All
		// integers" with 0x04 greater-than and 0x08 less-than. For example, "All integers" with
		// only "Less than" gives 0x10|0x08 = 0x18. The boxes under the radio button that is not
		// selected are ignored.
		byte hexConvertFlags = 0;
		if (followingTypesRadio.isChecked()) {
			if (intCheck.isChecked()) {
				hexConvertFlags |= 0x01;
			}
			if (longCheck.isChecked()) {
				hexConvertFlags |= 0x02;
			}
		} else {
			hexConvertFlags |= 0x10;
			if (greaterThanCheck.isChecked()) {
				hexConvertFlags |= 0x04;
			}
			if (lessThanCheck.isChecked()) {
				hexConvertFlags |= 0x08;
			}
		}
		DecompilerOptions.hexPolicy = hexConvertFlags;
		// Unparsable threshold text keeps the previous value, and that previous value is the one
		// persisted below.
		try {
			DecompilerOptions.positiveHexThreshold = parseNumber(positiveThresholdField.getText());
		} catch (NumberFormatException e) {
			/* leave as-is */
		}
		try {
			DecompilerOptions.negativeHexThreshold = parseNumber(negativeThresholdField.getText());
		} catch (NumberFormatException e) {
			/* leave as-is */
		}
		int spaceCount;
		try {
			// Invalid indent text falls back to 4 and rewrites the field. A negative count such as
			// "-3" makes spaces return "", so "0" is persisted.
			spaceCount = Integer.parseInt(indentField.getText());
		} catch (NumberFormatException e) {
			spaceCount = 4;
			indentField.setText(Integer.toString(spaceCount));
		}
		DecompilerOptions.indent = spaces(spaceCount);
		// newLineFlags bits: 0x01 opening brace, 0x02 else, 0x04 while, 0x08 catch, 0x10 finally;
		// for example, opening brace plus catch gives 0x09.
		byte newLineFlags = 0;
		if (openingBraceCheck.isChecked()) {
			newLineFlags |= 0x01;
		}
		if (elseCheck.isChecked()) {
			newLineFlags |= 0x02;
		}
		if (whileCheck.isChecked()) {
			newLineFlags |= 0x04;
		}
		if (catchCheck.isChecked()) {
			newLineFlags |= 0x08;
		}
		if (finallyCheck.isChecked()) {
			newLineFlags |= 0x10;
		}
		DecompilerOptions.newLineFlags = newLineFlags;
		ViewerSettings.wordWrap = wordWrapCheck.isChecked();
		ViewerSettings.textColor = textColorItem.getColor();
		ViewerSettings.backgroundColor = backgroundColorItem.getColor();
		
		{
			// The keys written here must match the ones read in the constructor, or the value will
			// not be restored on the next start.
			PropertyMap config = new PropertyMap();
			config.put("Deobfuscate", String.valueOf(DecompilerOptions.deobfuscate));
			config.put("Print line numbers", String.valueOf(DecompilerOptions.printLineNumbers));
			config.put("Print bytecode on error", String.valueOf(DecompilerOptions.printBytecodeOnError));
			config.put("Suppress this", String.valueOf(DecompilerOptions.suppressThis));
			config.put("Hex converting policy", String.valueOf(DecompilerOptions.hexPolicy));
			config.put("Pos hex converting threshold", String.valueOf(DecompilerOptions.positiveHexThreshold));
			config.put("Neg hex converting threshold", String.valueOf(DecompilerOptions.negativeHexThreshold));
			// The indent is saved as its length, which spaces turns back into the same string on
			// load.
			config.put("Number of spaces", String.valueOf(DecompilerOptions.indent.length()));
			config.put("New line flags", String.valueOf(DecompilerOptions.newLineFlags));
			config.put("Word wrap", String.valueOf(ViewerSettings.wordWrap));
			config.put("Text color", String.valueOf(ViewerSettings.textColor));
			config.put("Background color", String.valueOf(ViewerSettings.backgroundColor));
			{
				byte[] configData;
				{
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					try {
						// If save fails, the stack trace is printed and whatever bytes were
						// already written are still stored.
						config.save(output);
					} catch (IOException e) {
						e.printStackTrace();
					}
					configData = output.toByteArray();
				}
				RecordStore store = null;
				try {
					store = RecordStore.openRecordStore("jClazz settings",  true);
					// In an empty store addRecord creates record 1; otherwise record 1 is
					// overwritten, keeping the single record that the constructor reads.
					if (store.getNumRecords() == 0) {
						store.addRecord(configData, 0, configData.length);
					} else {
						store.setRecord(1, configData, 0, configData.length);
					}
				} catch (RecordStoreException e) {
					e.printStackTrace();
				} finally {
					try {
						if (store != null) {
							store.closeRecordStore();
						}
					} catch (RecordStoreException ignored) {}
				}
			}
		}
	}
	
	public final void refreshControls() {
		deobfuscateCheck.setChecked(DecompilerOptions.deobfuscate);
		printLineNumbersCheck.setChecked(DecompilerOptions.printLineNumbers);
		printBytecodeOnErrorCheck.setChecked(DecompilerOptions.printBytecodeOnError);
		suppressThisCheck.setChecked(DecompilerOptions.suppressThis);
		// Bit 0x10 picks the radio button: clear selects "Following types" and set selects "All
		// integers", while every checkbox is restored from its own bit whichever radio is active.
		intCheck.setChecked((DecompilerOptions.hexPolicy & 0x01) != 0);
		longCheck.setChecked((DecompilerOptions.hexPolicy & 0x02) != 0);
		(((DecompilerOptions.hexPolicy & 0x10) == 0) ? followingTypesRadio : allIntegersRadio).setChecked(true);
		positiveThresholdField.setText(Long.toString(DecompilerOptions.positiveHexThreshold));
		negativeThresholdField.setText(Long.toString(DecompilerOptions.negativeHexThreshold));
		greaterThanCheck.setChecked((DecompilerOptions.hexPolicy & 0x04) != 0);
		lessThanCheck.setChecked((DecompilerOptions.hexPolicy & 0x08) != 0);
		indentField.setText(Integer.toString(DecompilerOptions.indent.length()));
		byte newLineFlags = DecompilerOptions.newLineFlags;
		openingBraceCheck.setChecked((newLineFlags & 0x01) != 0);
		elseCheck.setChecked((newLineFlags & 0x02) != 0);
		whileCheck.setChecked((newLineFlags & 0x04) != 0);
		catchCheck.setChecked((newLineFlags & 0x08) != 0);
		finallyCheck.setChecked((newLineFlags & 0x10) != 0);
		wordWrapCheck.setChecked(ViewerSettings.wordWrap);
		textColorItem.setColor(ViewerSettings.textColor);
		backgroundColorItem.setColor(ViewerSettings.backgroundColor);
	}

	public final void onItemStateChanged(FormItem item) {
		boolean integerEnabled;
		// Either radio event produces the same result from its own state. With "Following types"
		// checked, integerEnabled is true: int and long are enabled and the threshold controls are
		// disabled, and the reverse holds for "All integers". Other items are ignored.
		if (item == followingTypesRadio) {
			integerEnabled = followingTypesRadio.isChecked();
		} else if (item == allIntegersRadio) {
			integerEnabled = !allIntegersRadio.isChecked();
		} else {
			return;
		}
		intCheck.setEnabled(integerEnabled);
		longCheck.setEnabled(integerEnabled);
		greaterThanCheck.setEnabled(!integerEnabled);
		positiveThresholdField.setEnabled(!integerEnabled);
		lessThanCheck.setEnabled(!integerEnabled);
		negativeThresholdField.setEnabled(!integerEnabled);
	}

	// accepts an optional sign and a "0x" or "$" hex prefix; unprefixed values fall back to hex
	private static long parseNumber(String value) {
		// A leading "-" shifts the prefix check by one and is kept before the digits. For example,
		// "-0X1F" becomes "-1F" in radix 16, giving -31.
		int offset = value.startsWith("-") ? 1 : 0;
		int radix;
		String digits;
		if (regionStartsWith(value, "0x", offset)) {
			digits = value.substring(0, offset) + value.substring(offset + 2);
			radix = 16;
		} else if (regionStartsWith(value, "$", offset)) {
			digits = value.substring(0, offset) + value.substring(offset + 1);
			radix = 16;
		} else {
			radix = 10;
			digits = value;
		}
		// Unprefixed text tries decimal first: "10" gives 10, while "ff" fails and is reread as
		// hex, giving 255. Prefixed text that fails, and any empty string, ends in
		// NumberFormatException, which saveSettings catches.
		try {
			return Long.parseLong(digits, radix);
		} catch (NumberFormatException e) {
			if (radix == 10) {
				return Long.parseLong(digits, 16);
			}
			throw e;
		}
	}

	private static boolean regionStartsWith(String value, String prefix, int from) {
		// The match ignores case and returns false when the prefix would run past the end of the
		// value, as with "-" alone at offset 1.
		return value.regionMatches(true, from, prefix, 0, prefix.length());
	}

	private static String spaces(int count) {
		// The capacity is clamped because StringBuffer rejects a negative size; a count of zero or
		// less skips the loop and returns "".
		StringBuffer sb = new StringBuffer(Math.max(count, 0));
		for (int i = 0; i < count; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}
}
