package stubdevices;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stands in for a set-top box on the local network, on 127.0.0.1 only: it announces itself with
 * "ZWRC-NOTIFY" datagrams to the app's port 1911, answers the SNMP GET of its status (the device
 * description, with what it plays) on port 161 and records every SNMP SET the app sends (keys,
 * text input, play requests, which change what it plays).
 */
public final class StubSetTopBox implements CommandResponder {

    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static final Pattern PLAY = Pattern.compile("<play value='(.*)' />");

    /** The values of the SETs received, in order, e.g. {@code <key value='d1' />}. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final String name;
    /** What the box plays: its description reports it, a play request changes it. */
    private volatile String playing = "zw:channels/ch1";
    private final Snmp snmp;
    private final Thread announcer;
    private volatile boolean running = true;

    private StubSetTopBox(String name) throws IOException {
        this.name = name;
        snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(LOOPBACK, 161)));
        snmp.addCommandResponder(this);
        snmp.listen();
        announcer = new Thread(this::announce, "StubSetTopBox-notify");
        announcer.setDaemon(true);
        announcer.start();
    }

    /** Starts a box with the given friendly name. */
    public static StubSetTopBox start(String name) throws IOException {
        return new StubSetTopBox(name);
    }

    /** Stops announcing and answering. */
    public void stop() throws IOException {
        running = false;
        announcer.interrupt();
        snmp.close();
    }

    private void announce() {
        try (DatagramSocket socket = new DatagramSocket(0, LOOPBACK)) {
            byte[] data = "ZWRC-NOTIFY".getBytes("UTF-8");
            while (running) {
                socket.send(new DatagramPacket(data, data.length, LOOPBACK, 1911));
                Thread.sleep(500);
            }
        } catch (IOException | InterruptedException e) {
            // stopped
        }
    }

    @Override
    public void processPdu(CommandResponderEvent event) {
        PDU request = event.getPDU();
        if (request == null) {
            return;
        }
        PDU response = new PDU();
        response.setType(PDU.RESPONSE);
        response.setRequestID(request.getRequestID());
        for (VariableBinding vb : request.getVariableBindings()) {
            if (request.getType() == PDU.SET) {
                received.add(vb.getVariable().toString());
                Matcher play = PLAY.matcher(vb.getVariable().toString());
                if (play.matches()) {
                    playing = play.group(1);
                }
                response.add(vb);
            } else {
                response.add(new VariableBinding(vb.getOid(), new OctetString("<device xmlns='urn:zw:remotecontrol'><info type='HDPVRSTB' name='"
                        + name + "' state='on'/><play value='" + playing + "'/>"
                        + "<textinput mode='text' label='Search' masked='false' length='20'/></device>")));
            }
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
        } catch (Exception e) {
            e.printStackTrace();
        }
        event.setProcessed(true);
    }
}
