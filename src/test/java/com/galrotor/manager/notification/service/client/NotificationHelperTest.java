/*
 * Builds notification messages from header and body texts with {n} places and formats them as
 * plain text. The test checks which places are filled and which stay as literal text.
 */
package com.galrotor.manager.notification.service.client;

import static org.junit.Assert.assertEquals;

import com.galrotor.manager.notification.service.client.datamodel.Argument;
import com.galrotor.manager.notification.service.client.datamodel.MessageContent;
import com.galrotor.manager.notification.service.client.datamodel.PlainText;
import com.galrotor.manager.notification.service.server.web.PlainTextMessageContentFormatter;

import org.junit.Test;

/**
 * A notification message from resource bundle text: its {n} places take the arguments; other
 * braces, and places without an argument, stay as text.
 */
public class NotificationHelperTest {

    @Test
    public void argumentsFillTheirPlaces() throws Exception {
        // The third argument is null, so {2} has a null to fill it.
        Argument[] arguments = { new PlainText("Nightly"), new PlainText("failed"), null };
        MessageContent message = NotificationHelper.getInstance().createMessage(
                "Task {0} {1}", arguments, "{1}: {name} of {0}, {2} and {5}.", arguments);
        PlainTextMessageContentFormatter formatter = new PlainTextMessageContentFormatter();
        assertEquals("Task Nightly failed", formatter.formatHeader(message));
        // {1} becomes failed and {0} becomes Nightly. {name} is not numeric and stays, {2} prints
        // null, and {5} is past the array's end and stays.
        assertEquals("failed: {name} of Nightly, null and {5}.", formatter.formatBody(message));

        // With null arguments the header is left unfilled, and a null body formats as an empty
        // string.
        message = NotificationHelper.getInstance().createMessage("Task {0}", null, null, null);
        assertEquals("Task {0}", formatter.formatHeader(message));
        assertEquals("", formatter.formatBody(message));
    }
}
