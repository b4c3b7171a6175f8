/*
 * A log screen that works through the batch task list on its own thread, logging the URL of each
 * written .java file or each error. stopProcessing sets a flag that the task loop and every folder
 * walk check between items, so a stop takes effect after the current class file. When the loop
 * ends, either way, it logs Done. or Stopped. and tells Main.
 */
package ru.raldaro.jclazz.gui;

import java.util.Vector;

import unnamed.Platform;

public final class ProcessingScreen extends LogScreen implements Runnable {

	private Vector tasks;
	private Main main;
	/**
	 * Volatile, so a stop set on the UI thread is seen by the worker thread.
	 */
	private volatile boolean stopped;

	public ProcessingScreen(Vector tasks, Main main) {
		this.tasks = tasks;
		this.main = main;
		setTitle("Processing");
		applySettings();
	}

	public final void startProcessing() {
		new Thread(this).start();
	}

	public final void stopProcessing() {
		stopped = true;
	}

	public final void run() {
		for (int i = 0; i < tasks.size() && !stopped; i++) {
			process((String) tasks.elementAt(i));
		}
		log(stopped ? "Stopped." : "Done.");
		main.onProcessingFinished();
	}

	// a path that does not end with ".class" is taken as a folder, and its subfolders too
	private void process(String url) {
		try {
			if (url.endsWith(".class")) {
				log(write(url, ".java", javaSource(load(Platform.getImplementation().read(url)))));
				return;
			}
			String folder = url.endsWith("/") ? url : url + "/";
			Vector names = Platform.getImplementation().list(folder);
			for (int i = 0; i < names.size() && !stopped; i++) {
				String name = (String) names.elementAt(i);
				if (name.endsWith("/") || name.endsWith(".class")) {
					process(folder + name);
				}
			}
		} catch (Throwable e) {
			// Each failure is logged for its own task or file, and the walk goes on with the next
			// name.
			log("Error in " + url + ": " + e);
		}
	}
}
