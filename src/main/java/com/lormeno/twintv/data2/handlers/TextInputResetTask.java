package com.lormeno.twintv.data2.handlers;

/**
 * Resets the text input state of the SNMP handler after text was sent.
 *
 */
final class TextInputResetTask implements Runnable {

    /**
     * Objects that must be initialized before running.
     */
    final SnmpTextInputSender sender;

    /**
     * Constructs a new <code>TextInputResetTask</code> object.
     *
     * @param sender
     * the task that sent the text
     */
    TextInputResetTask(SnmpTextInputSender sender) {
      this.sender = sender;
    }
    
    @Override
    public final void run() {
      // This runs on the handler's scheduler 200 ms after a send. A newer send cancels it before
      // it runs.
      SnmpHandler.clearTextInputPending(sender.handler);
    }

}
