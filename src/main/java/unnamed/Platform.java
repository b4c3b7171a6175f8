package unnamed;

import java.io.IOException;
import java.util.Vector;

/** The phone's file system, named by file URLs; folder names end with '/'. */
public abstract class Platform {

	/**
	 * Null until setImplementation is called; every class shares this one.
	 */
	private static Platform implementation;

	public static void setImplementation(Platform platform) {
		implementation = platform;
	}

	public static Platform getImplementation() {
		return implementation;
	}

	public abstract Vector listRoots();

	public abstract Vector list(String folderUrl) throws IOException;

	public abstract byte[] read(String fileUrl) throws IOException;

	public abstract void write(String fileUrl, byte[] data) throws IOException;
}
