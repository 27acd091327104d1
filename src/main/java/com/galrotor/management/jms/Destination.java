package com.galrotor.management.jms;

import java.io.Serializable;

/**
 * Destination storing the topic and the corresponding message type for reply messages.
 */
public interface Destination extends javax.jms.Destination, Serializable {
    /**
     * Returns the topic name to which an expected reply would be published.
     *
     * @return topic name.
     */
    String getTopicName();

    /**
     * Returns the message type expected for the topic reply.
     *
     * @return message type.
     */
    String getMessageType();
}
