package com.lormeno.twintv.data2.api;

import java.util.List;

/**
 * Receives a batch of log lines; LogFlushRunnable calls it, then clears that same list.
 */
public interface LogBatchWriter {

	public void startLogging(final List<String> logs);

}
