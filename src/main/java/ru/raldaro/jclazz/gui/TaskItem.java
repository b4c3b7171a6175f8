/*
 * One task URL field in the batch list, which carries its own Remove command.
 */
package ru.raldaro.jclazz.gui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import unnamed.InputField;
import unnamed.MenuCommand;

public final class TaskItem extends InputField implements ItemCommandListener {

	/**
	 * One command object is shared by every task item.
	 */
	public static final MenuCommand itemCommand = new MenuCommand("Remove task", 3, 1, 1);
	private TaskListForm taskList;

	public TaskItem() {
		setLabel("Class file or folder URL:");
		setItemCommandListener(this);
	}

	public final void setTaskList(TaskListForm taskList) {
		this.taskList = taskList;
	}

	/**
	 * Finds this item in the list by identity and deletes it; setTaskList must have run before.
	 */
	public final void commandAction(Command command, Item item) {
		for (int i = 0; i < taskList.size(); i++) {
			if (taskList.get(i) == this) {
				taskList.delete(i);
			}
		}
	}
}
