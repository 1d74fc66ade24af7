/*
 * Carries a task and its arguments in a Message; TaskHandler reads args[0] as the result for code
 * 1.
 */
package com.lormeno.twintv.data2.async;

final class MessagePayload {

	final TaskBase executor;
	final Object[] args;

	MessagePayload(final TaskBase task, final Object... args) {
		this.executor = task;
		this.args = args;
	}

}
