/*
 * load merges the read lines into the current map, keeping any earlier keys that are not in the
 * input; save writes the entries in hashtable order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/** String keys and values kept as UTF-8 "key=value" lines. */
public final class PropertyMap {

	private Hashtable map = new Hashtable();

	public final String get(String key) {
		return (String) map.get(key);
	}

	public final void put(String key, String value) {
		map.put(key, value);
	}

	public final void load(InputStream input) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		// Reads until read returns 0 or -1.
		for (int count; (count = input.read(buffer)) > 0;) {
			data.write(buffer, 0, count);
		}
		String text = new String(data.toByteArray(), "UTF-8");
		for (int start = 0, end; start < text.length(); start = end + 1) {
			end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			// Splits at the first '=', so a value may contain '=' but a key cannot; a line with no
			// '=' is skipped.
			int split = text.indexOf('=', start);
			if (split >= 0 && split < end) {
				map.put(text.substring(start, split), text.substring(split + 1, end));
			}
		}
	}

	public final void save(OutputStream output) throws IOException {
		for (Enumeration keys = map.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			output.write((key + '=' + map.get(key) + '\n').getBytes("UTF-8"));
		}
	}
}
