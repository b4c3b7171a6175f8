package ru.raldaro.jclazz.gui;

import java.util.Vector;

import unnamed.FormScreen;

public final class TaskListForm extends FormScreen {

	public TaskListForm() {
		super("Batch processing");
		// MicroEmulator ignores setCurrentItem and never focuses a form first shown empty
		TaskItem task = new TaskItem();
		task.setTaskList(this);
		append(task);
		setItemCommand(TaskItem.itemCommand, task);
	}

	public final Vector getTasks() {
		Vector tasks = new Vector();
		for (int i = 0; i < size(); i++) {
			// Fields are taken as typed, empty ones included.
			tasks.addElement(((TaskItem) get(i)).getText());
		}
		return tasks;
	}
}
