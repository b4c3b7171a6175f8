package unnamed;

/** Options the engine reads at every decompile; SettingsForm edits and stores them. */
public final class DecompilerOptions {

	public static boolean deobfuscate;
	public static boolean printLineNumbers;
	public static boolean printBytecodeOnError;
	public static boolean suppressThis;
	/**
	 * Bits: 0x01 int, 0x02 long; with 0x10, instead 0x04 above and 0x08 below the thresholds.
	 */
	public static byte hexPolicy;
	public static long positiveHexThreshold = 0xFFFF;
	public static long negativeHexThreshold = -0xFFFF;
	public static String indent = "    ";
	/** New line before: 0x01 opening brace, 0x02 else, 0x04 while, 0x08 catch, 0x10 finally. */
	public static byte newLineFlags;
}
