package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data.entities.Reminder;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.DeviceHandler;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J35: operator messages: fetch, unread badge count, mark read, delete. */
@RunWith(RobolectricTestRunner.class)
public class OperatorMessagesTest {

    @Test
    public void messagesAreFetchedOnlyWhenLicensedAndReadOrDeletedOnTheDevice() throws Exception {
        AppDriver app = new AppDriver();
        app.startUp();
        app.pump(3500);
        // no licensed-features file: fMessages is refused, the periodic fetch is never scheduled
        assertFalse(requested(app, "getMessagesOfSubscriber"));

        // the reload as its scheduled task runs it: the list's ids are read under a blank name, so
        // the id comes out null and the message file asked for is null.xml, which does not exist;
        // so for each message listed, the emergency one (which would lock navigation) included
        IViewHandler handler = (IViewHandler) HandlerRegistry.getInstance().getMessageInterfaces()[0];
        handler.loadMessages();
        assertTrue(requested(app, "getMessagesOfSubscriber"));
        assertEquals(2, app.server.getRequests().stream().filter(r -> r.contains("/messages/1/messages/null.xml")).count());
        assertEquals(0, handler.getItems(new ContentReference("zw:messages?state=unread")).size());

        // mark read and delete keep their state on the device
        Reminder message = new Reminder("MSG-1", "");
        message.setRead(true);
        handler.updateMessage(message);
        assertEquals("true", DeviceHandler.getInstance().get("messages", "messageCatalog.MSG-1.messageRead"));
        handler.deleteMessage(message);
        assertTrue(DeviceHandler.getInstance().get("messages", "messageCatalog.messagesDeleted").contains("MSG-1/%/"));
    }

    private static boolean requested(AppDriver app, String part) {
        List<String> requests = app.server.getRequests();
        return requests.stream().anyMatch(r -> r.contains(part));
    }
}
