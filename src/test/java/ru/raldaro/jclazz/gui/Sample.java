/*
 * Keeps a counter and a total that run sets through a loop and a branch, with reset called in
 * finally.
 */
package ru.raldaro.jclazz.gui;

/** Test data: a class that the tests decompile. */
public class Sample {

	private int count;
	private long total = 81985529216486895L;

	public Sample(int count) {
		this.count = count;
	}

	public int run(int n) {
		int i = 0;
		// The body runs at least once, so n = 0 still leaves i at 300.
		do {
			i += 300;
		} while (i < n);
		try {
			if (n > -300) {
				count = i;
			} else {
				total = -70000L;
			}
		} catch (RuntimeException e) {
			count = -1;
		} finally {
			reset();
		}
		return count;
	}

	void reset() {
		total++;
	}
}
