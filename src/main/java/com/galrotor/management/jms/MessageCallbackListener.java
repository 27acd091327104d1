package com.galrotor.management.jms;

import java.util.Map;

import javax.jms.JMSException;

/**
 * Interface listener implemented by users who want to receive alerts when a message is received.
 */
public interface MessageCallbackListener {
    /**
     * Receives a message.
     *
     * @param clientID        the ID of the client on which the message was published, where the ID was specified when
     *                        the {@link com.galrotor.management.jms.JMSManager.Connection Connection} was created.
     * @param senderID        the ID of the sender, unique among other
     *                        {@link com.galrotor.management.jms.JMSManager.Publisher#asyncSend Publisher.asyncSend} senders
     *                        on the same client.
     * @param messageID       the messageID for the message, unique for the same senderID and clientID.
     * @param timestamp       the time at which the message was sent, in
     *                        {@link System#currentTimeMillis() elapsed milis}.
     * @param messageType     the message type being received.
     * @param messageVersion  the version of the message that was sent.
     * @param extraProperties extra properties that were in the message in addition to the reserved properties.
     * @param replyTo         the destination of the reply when processing this message.  May be <code>null</code>.
     * @throws JMSException on any JMS errors from sending an indicated reply.
     */
    void receive(String clientID, long senderID, long messageID, long timestamp, String messageType, int messageVersion, Map extraProperties, Destination replyTo) throws JMSException;
}
