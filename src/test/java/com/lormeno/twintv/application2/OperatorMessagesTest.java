/*
 * Checks that, with the messages feature granted, login leads to a request for the household's
 * message list and then to a message request for each entry. The unread messages reference then
 * still gives no items.
 */
package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lormeno.twintv.AppDriver;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.reference.ContentReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Operator messages are fetched after login, as far as the message list names them. */
@RunWith(RobolectricTestRunner.class)
public class OperatorMessagesTest {

    @Test
    public void messagesAreFetchedButStopAtTheirBlankId() throws Exception {
        AppDriver app = new AppDriver();
        // Messages are fetched only when the server grants this feature to the household.
        app.server.grantFeature(FeatureName.fMessages.name());
        app.startUp();

        // the fetch the handler schedules after login asks for the household's message list; each
        // entry's id is read under a blank name (IViewHandler.java:4386), so the message file asked
        // for is null.xml, which does not exist, and no message (nor badge, read state, deletion or
        // emergency dialog) follows; so for each message listed, the emergency one included
        assertTrue(app.pumpUntil(() -> app.server.getRequests().stream()
                .filter(r -> r.contains("/messages/1/messages/null.xml")).count() == 2, 10000));
        assertTrue(app.server.getRequests().toString().contains("ACTION=getMessagesOfSubscriber"));
        ContentReference unread = new ContentReference("zw:messages?state=unread");
        // The first loader registered for the unread reference returns no items.
        assertEquals(0, HandlerRegistry.getInstance().getContentInterfaces(unread)[0].getItems(unread).size());
    }
}
