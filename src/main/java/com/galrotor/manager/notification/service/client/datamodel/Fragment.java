package com.galrotor.manager.notification.service.client.datamodel;

/**
 * A piece of notification message content, e.g. a Link or PlainText.
 */
public interface Fragment {
}
