package ru.raldaro.jclazz.gui;

import javax.microedition.midlet.MIDlet;

import unnamed.CommandHandler;
import unnamed.DecompilerOptions;
import unnamed.DisplayManager;
import unnamed.FileChooser;
import unnamed.FileSelectionListener;
import unnamed.MenuCommand;
import unnamed.MenuList;
import unnamed.MidpPlatform;
import unnamed.Platform;

public final class Main extends MIDlet implements CommandHandler, FileSelectionListener {

	/**
	 * Some commands share a label and arguments, such as the two "Close" and two "Save" commands,
	 * but each is a distinct object, so onCommand sends each one to its own branch.
	 */
	private MenuCommand closeCommand = new MenuCommand("Close", 4, 1, 0);
	private MenuCommand saveCommand = new MenuCommand("Save", 3, 0, 0);
	private MenuCommand createJinfoCommand = new MenuCommand("Create jinfo", 3, 0, 1);
	private MenuCommand cancelCommand = new MenuCommand("Cancel", 4, 1, 0);
	private MenuCommand settingsSaveCommand = new MenuCommand("Save", 3, 0, 0);
	private MenuCommand processCommand = new MenuCommand("Process!", 3, 0, 0);
	private MenuCommand addTaskCommand = new MenuCommand("Add new task", 3, 1, 0);
	private MenuCommand backCommand = new MenuCommand("Back", 4, 1, 5);
	private MenuCommand stopCommand = new MenuCommand("Stop", 3, 1, 0);
	private MenuCommand closeProcessingCommand = new MenuCommand("Close", 4, 1, 0);
	private DisplayManager display;
	private MenuList mainMenu;
	private FileChooser fileChooser;
	private LogScreen logScreen;
	private SettingsForm settingsForm;
	private TaskListForm taskList;
	private ProcessingScreen processingScreen;

	public Main() {
		// These defaults hold only when no stored settings are found, because SettingsForm's
		// constructor overwrites both flags whenever it loads a saved configuration.
		DecompilerOptions.deobfuscate = false;
		DecompilerOptions.printBytecodeOnError = false;
		Platform.setImplementation(new MidpPlatform());
		display = DisplayManager.getInstance(this);
		
		mainMenu = new MenuList("jClazzME", 16, 0);
		mainMenu.setCommandHandler(this);
		mainMenu.addItem("Decompile class", null);
		mainMenu.addItem("Batch processing", null);
		mainMenu.addItem("Settings", null);
		mainMenu.addItem("Exit", null);
		mainMenu.setSelectedIndex(0);
		
		settingsForm = new SettingsForm();
		settingsForm.setCommandHandler(this);
		settingsForm.addCommand(cancelCommand);
		settingsForm.addCommand(settingsSaveCommand);
		
		logScreen = new LogScreen();
		logScreen.setCommandHandler(this);
		logScreen.addCommand(closeCommand);
		logScreen.applySettings();
		
		fileChooser = new FileChooser("Select class file", (byte) 0);
		fileChooser.setExtensions(new String[] {"class"});
		fileChooser.setSelectionListener(this);
		
		taskList = new TaskListForm();
		taskList.addCommand(processCommand);
		taskList.addCommand(backCommand);
		taskList.addCommand(addTaskCommand);
		taskList.setCommandHandler(this);
		
		display.show(mainMenu);
	}
	
	/**
	 * A null name means the chooser was left without a selection, so the user returns to the main
	 * menu; otherwise the file is processed on a new thread.
	 */
	public final void onFileSelected(String fileName) {
		if (fileName != null) {
			new DecompileThread(this, fileName).start();
		} else {
			display.show(mainMenu);
		}
	}

	public final void onCommand(MenuCommand command) {
		if (command == MenuList.selectCommand) {
			// The indexes follow the order of the addItem calls in the constructor, so reordering
			// the menu items means renumbering these cases.
			switch (mainMenu.getSelectedIndex()) {
				case 0:
					fileChooser.reset();
					display.show(fileChooser);
					break;
				case 1:
					display.show(taskList);
					break;
				case 2:
					display.show(settingsForm);
					break;
				case 3:
					notifyDestroyed();
					break;
			}			
		} else if (command == closeCommand) {
			// go back to the file chooser and clear the log screen
			fileChooser.reset();
			display.show(fileChooser);
			logScreen.setText(null);
			logScreen.clear();
		} else if (command == saveCommand) {
			new SaveThread(this).start();
		} else if (command == createJinfoCommand) {
			new JinfoThread(this).start();
		} else if (command == cancelCommand) {
			// Refreshing from the current option values throws away any unsaved edits, so
			// reopening the form shows the last saved state.
			settingsForm.refreshControls();
			display.show(mainMenu);
		} else if (command == settingsSaveCommand) {
			settingsForm.saveSettings();
			logScreen.applySettings();
			display.show(mainMenu);
		} else if (command == addTaskCommand) {
			// The task is linked to the list before it is appended; the loop below then moves the
			// focus one step at a time until it reaches the last index, the new task.
			TaskItem task = new TaskItem();
			task.setTaskList(taskList);
			taskList.append(task);
			// move the focus down to the newly added task
			while (taskList.getFocusedIndex() < taskList.size() - 1) {
				taskList.focusNext();
			}
			taskList.setItemCommand(TaskItem.itemCommand, task);
		} else if (command == backCommand) {
			display.show(mainMenu);
		} else if (command == processCommand) {
			// Each run gets a fresh ProcessingScreen built from the current tasks; the stop and
			// finish paths use this field, and closing the run sets it back to null.
			processingScreen = new ProcessingScreen(taskList.getTasks(), this);
			processingScreen.setCommandHandler(this);
			processingScreen.addCommand(stopCommand);
			display.show(processingScreen);
			processingScreen.startProcessing();
		} else if (command == stopCommand) {
			processingScreen.stopProcessing();
		} else if (command == closeProcessingCommand) {
			display.show(mainMenu);
			processingScreen = null;
		}
	}
	
	/**
	 * The stop command is swapped for closeProcessingCommand, whose branch in onCommand returns to
	 * the main menu and drops the screen.
	 */
	public final void onProcessingFinished() {
		processingScreen.removeCommand(stopCommand);
		processingScreen.addCommand(closeProcessingCommand);
	}

	/**
	 * The lifecycle callbacks are empty; all setup is done once in the constructor.
	 */
	public final void startApp() {
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
	}
	
	static void decompileFile(Main midlet, String fileName) {
		LogScreen screen = midlet.logScreen;
		// Removing the commands from any earlier run first keeps them from showing while loading,
		// before the outcome is known.
		screen.removeCommand(midlet.saveCommand);
		screen.removeCommand(midlet.createJinfoCommand);
		screen.setText("Loading class file...");
		midlet.display.show(screen);
		// refresh followed by waitForRefresh lets the status text appear before the blocking load
		// begins.
		screen.refresh();
		screen.waitForRefresh();
		Throwable error = screen.loadClassFile(fileName);
		if (error == null) {
			screen.setText("Decompiling...");
			screen.refresh();
			screen.waitForRefresh();
			Throwable decompileError = screen.decompile();
			if (decompileError == null) {
				screen.addCommand(midlet.saveCommand);
			} else {
				screen.setText("Error while decompiling: " + decompileError);
			}
			// The jinfo command is offered whenever the class file loaded, even if processing
			// failed, while Save is offered only after success; a load failure offers neither.
			screen.addCommand(midlet.createJinfoCommand);
		} else {
			screen.setTitle("Error");
			screen.setText("Error while loading class file: " + error);
		}
		screen.refresh();
	}

	static LogScreen getLogScreen(Main main) {
		return main.logScreen;
	}
}
