/*
 * Queue entry wrapping a BackgroundTask; equality and hash use only the task, so
 * TaskExecutor.remove can match a queued entry by building a new one for the same task.
 */
package com.lormeno.twintv.data2.async;

final class TaskEntry {

	BackgroundTask task;
	Object[] args;

	public TaskEntry(BackgroundTask task) {
		super();
		this.task = task;
		// Arguments always start null here and play no part in equals or hashCode.
		this.args = null;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((task == null) ? 0 : task.hashCode());

		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TaskEntry other = (TaskEntry) obj;
		if (task == null) {
			if (other.task != null)
				return false;
		} else if (!task.equals(other.task))
			return false;
		return true;
	}

}
