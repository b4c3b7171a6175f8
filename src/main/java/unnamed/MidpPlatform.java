/*
 * Platform on the JSR-75 file API: roots come from FileSystemRegistry, and each other call opens a
 * FileConnection and closes it in finally, also when the call fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class MidpPlatform extends Platform {

	public final Vector listRoots() {
		return toVector(FileSystemRegistry.listRoots());
	}

	public final Vector list(String folderUrl) throws IOException {
		FileConnection folder = (FileConnection) Connector.open(folderUrl, Connector.READ);
		try {
			return toVector(folder.list());
		} finally {
			folder.close();
		}
	}

	public final byte[] read(String fileUrl) throws IOException {
		FileConnection file = (FileConnection) Connector.open(fileUrl, Connector.READ);
		try {
			// Reads the whole file into one array sized by fileSize; readFully throws if fewer
			// bytes arrive.
			byte[] data = new byte[(int) file.fileSize()];
			DataInputStream input = file.openDataInputStream();
			input.readFully(data);
			input.close();
			return data;
		} finally {
			file.close();
		}
	}

	public final void write(String fileUrl, byte[] data) throws IOException {
		// Opened for reading and writing; an existing file is cut to zero length first, so shorter
		// content leaves no old tail behind.
		FileConnection file = (FileConnection) Connector.open(fileUrl);
		try {
			if (file.exists()) {
				file.truncate(0);
			} else {
				file.create();
			}
			OutputStream output = file.openOutputStream();
			output.write(data);
			output.close();
		} finally {
			file.close();
		}
	}

	/**
	 * Copies the names into a Vector in enumeration order.
	 */
	private static Vector toVector(Enumeration names) {
		Vector result = new Vector();
		while (names.hasMoreElements()) {
			result.addElement(names.nextElement());
		}
		return result;
	}
}
