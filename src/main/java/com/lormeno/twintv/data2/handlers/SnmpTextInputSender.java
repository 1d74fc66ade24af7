package com.lormeno.twintv.data2.handlers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.async.SnmpOids;

/**
 * Task that sends typed text to a remote device over SNMP.
 *
 */
final class SnmpTextInputSender implements Runnable {

    /**
     * Objects that must be initialized before running.
     */
    final SnmpHandler handler;
    /**
     * Objects that must be initialized before running.
     */
    final RemoteDevice target;
    /**
     * Objects that must be initialized before running.
     */
    final String text;

    /**
     * Constructs a new <code>SnmpTextInputSender</code> object.
     *
     * @param handler
     * the SNMP handler used to send the request
     * @param target
     * the device that receives the text
     * @param text
     * the text to send
     */
    SnmpTextInputSender(SnmpHandler handler, RemoteDevice target, String text) {
        this.handler = handler;
        this.target = target;
        this.text = text;
    }
    
    @Override
    public final void run() {
        try {
            // Port 161 is the standard SNMP agent port. The shared community target is re-pointed
            // at this device on every send, so it always holds the address of the last device
            // written to.
            handler.communityTarget.setAddress(new UdpAddress(target.getIpAddress(), 161));
            PDU debPdu = new PDU();
            // The text travels as an XML fragment inside one string value. Escaping stops quotes
            // and angle brackets in the typed text from ending the attribute early; for example,
            // a'b is sent as a&apos;b.
            debPdu.add(new VariableBinding(SnmpOids.errorOid,
                    new OctetString("<textinput value='" + escapeXml(text) + "' />")));
                         
            // -93 is the SET request type
            debPdu.setType(-93);

            ResponseEvent responseEvent = handler.snmp.send(debPdu, handler.communityTarget);
            if (responseEvent != null) {
                new StringBuilder().append("SnmpHandler.sendTextInput: response is ")
                                   .append(responseEvent.getResponse());
            }

            // Only one reset is pending at a time. Each send cancels the previous reset without
            // interrupting it, so the reset runs 200 ms after the last text sent.
            if (handler.checkFuture != null) {
                handler.checkFuture.cancel(false);
            }
           handler.checkFuture = handler.scheduler.schedule(new TextInputResetTask(this), 200, TimeUnit.MILLISECONDS);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Escapes the characters that would break the XML attribute value.
     *
     * @param value
     * the raw text, may be null
     * @return the escaped text
     */
    private static String escapeXml(String value) {
        // A null value stays null, and the string concatenation in run() then sends the four
        // letters "null" as the value.
        if (value == null) {
            return null;
        }
        // The ampersand must be replaced first. Done later, it would turn the "&lt;" produced for
        // "<" into "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }

}
