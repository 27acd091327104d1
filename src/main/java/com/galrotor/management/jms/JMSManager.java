package com.galrotor.management.jms;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.apache.log4j.Logger;

/**
 * Provides an interface and framework to allow for the exchange of JMS messages between multiple senders and receivers
 * on multiple topics.
 */
public class JMSManager {
    private static final Logger logger = Logger.getLogger(JMSManager.class);

    /**
     * Reserved names for message properties.
     */
    public static final String MESSAGE_VERSION = "messageVersion";
    public static final String MESSAGE_TYPE = "messageType";
    public static final String TIMESTAMP = "timestamp";
    public static final String MESSAGE_ID = "messageID";
    public static final String SENDER_ID = "senderID";
    public static final String CLIENT_ID = "clientID";

    /**
     * Identifies a sender on a client.
     * <p>
     * Each sender is issued its own SenderKey.  Messages with the same clientID, senderID, and messageID
     * (not just messageID) are considered duplicate instances of the same message.
     */
    public static class SenderKey {
        private final String clientID;
        private final long id;
        /**
         * Message ids start at 0 and only increase for this key, so clientID, senderID and
         * messageID together identify one message.
         */
        private long nextMessageID = 0;
        private final Object nextMessageIDLock;

        /**
         * Constructs a new instance.
         *
         * @param clientID the ID of the client with the publisher to be issued this key.
         * @param id       the id to use.
         */
        private SenderKey(String clientID, long id) {
            logger.trace("Entering JMSManager.SenderKey(" + clientID + ", " + id + ")...");

            nextMessageIDLock = new Object();

            this.clientID = clientID;
            this.id = id;
        }

        /**
         * Reserves the next message id for this sender key.
         *
         * @return a long that is NOT available to any other method call using the same SenderKey.
         */
        public long getNextMessageID() {
            // The increment is done under a lock because several threads may publish with the same
            // key, and each call must get a different id.
            synchronized (nextMessageIDLock) {
                logger.trace("Entering JMSManager.getNextMessageID()...");
                return nextMessageID++;
            }
        }

        /**
         * Returns the ID of the associated client.
         *
         * @return the client ID.
         */
        public String getClientID() {
            logger.trace("Entering JMSManager.getClientID()...");
            return clientID;
        }

        /**
         * Returns the ID of the sender.
         *
         * @return the sender ID.
         */
        public long getID() {
            logger.trace("Entering JMSManager.getID()...");
            return id;
        }

        public String toString() {
            return "SenderKey[" + clientID + ":" + id + "]";
        }
    }

    /**
     * An instance of this class exists for each subscribed topic. It receives every message on the topic and uses
     * the message type property to deliver the extra properties to the listeners registered for the type.
     */
    private static class Subscriber implements MessageListener {
        /**
         * The map goes from message type to a LinkedHashSet of listeners. The insertion-ordered
         * set means listeners are called in the order they were added and a listener is never
         * added twice for the same type.
         */
        private final HashMap /*<String, LinkedHashSet <MessageCallbackListener>>*/ listeners;

        /**
         * Constructs a new instance.
         *
         * @param subscriber the TopicSubscriber to receive the messages from the JMS provider.
         * @throws JMSException when there is a problem registering the subscriber.
         */
        private Subscriber(TopicSubscriber subscriber) throws JMSException {
            logger.trace("Entering JMSManager.Subscriber(" + subscriber + ")...");

            this.listeners = new HashMap();

            // From this point the provider may call onMessage, so the listener map must already
            // exist, which is why it is set up first.
            subscriber.setMessageListener(this);
        }

        /**
         * Adds a listener to handle messages of a specific type.
         *
         * @param messageType the message type to be handled.
         * @param listener    the listener.
         * @return true if the listener did not already exist in the list of listeners of the specified type,
         * false otherwise.
         */
        public boolean addListener(String messageType, MessageCallbackListener listener) {
            synchronized (listeners) {
                logger.trace("Entering JMSManager.Subscriber.addListener(" + messageType + ", listener)...");
                LinkedHashSet typeListeners = (LinkedHashSet) listeners.get(messageType);
                if (typeListeners == null) {
                    typeListeners = new LinkedHashSet();
                    listeners.put(messageType, typeListeners);
                }
                return typeListeners.add(listener);
            }
        }

        /**
         * Removes a listener from the list of listeners for the given message type.
         *
         * @param messageType the type of message that the listener may currently be listening for.
         * @param listener    the listener that may be removed.
         * @return true if the listener existed in the list and was removed, false otherwise.
         */
        public boolean removeListener(String messageType, MessageCallbackListener listener) {
            synchronized (listeners) {
                logger.trace("Entering JMSManager.Subscriber.removeListener(" + messageType + ", listener)...");
                LinkedHashSet typeListeners = (LinkedHashSet) listeners.get(messageType);
                if (typeListeners == null) {
                    return false;
                }
                return typeListeners.remove(listener);
            }
        }

        /**
         * Handles a JMS message.  Sends the message to all registered listeners for the given message type.
         *
         * @param message the received JMS message.
         */
        public void onMessage(Message message) {
            try {
                logger.trace("Entering JMSManager.Subscriber.onMessage(" + message + ")...");

                Map extraProperties = new LinkedHashMap();
                for (Enumeration i = message.getPropertyNames(); i.hasMoreElements();) {
                    String name = (String) i.nextElement();
                    extraProperties.put(name, message.getObjectProperty(name));
                }

                // Removing the reserved properties leaves only the sender's extra properties in
                // the map handed to listeners. A message without SENDER_ID, MESSAGE_ID, TIMESTAMP
                // or MESSAGE_VERSION throws NullPointerException here and is dropped by the outer
                // catch.
                String connectionID = (String) extraProperties.remove(CLIENT_ID);
                long id = ((Number) extraProperties.remove(SENDER_ID)).longValue();
                long messageID = ((Number) extraProperties.remove(MESSAGE_ID)).longValue();
                long timestamp = ((Number) extraProperties.remove(TIMESTAMP)).longValue();
                String messageType = (String) extraProperties.remove(MESSAGE_TYPE);
                int messageVersion = ((Number) extraProperties.remove(MESSAGE_VERSION)).intValue();
                // A reply-to that is not this package's Destination causes a ClassCastException
                // and the message is dropped.
                Destination replyTo = (Destination) message.getJMSReplyTo();

                MessageCallbackListener[] listenersToCallback = null;
                // The listeners are copied under the lock and called outside it, so a callback can
                // add or remove listeners without a ConcurrentModificationException or deadlock.
                synchronized (listeners) {
                    LinkedHashSet typeListeners = (LinkedHashSet) listeners.get(messageType);
                    if (typeListeners != null) {
                        listenersToCallback = (MessageCallbackListener[]) typeListeners.toArray(new MessageCallbackListener[typeListeners.size()]);
                    }
                }

                for (int i = 0; listenersToCallback != null && i < listenersToCallback.length; i++) {
                    // Each listener is isolated: a failure in one is printed and the remaining
                    // listeners still receive the message.
                    try {
                        listenersToCallback[i].receive(connectionID, id, messageID, timestamp, messageType, messageVersion, extraProperties, replyTo);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Helper class used to provide a more efficient interface to JMS session objects. This allows for the centralized
     * management of Publishers and Receivers.
     */
    public static class Connection {
        private final String connectionID;
        private final TopicConnection connection;
        private final long readyTime;

        private long nextSenderKeyID;
        private final Object nextSenderKeyIDLock;

        private TopicSession listenerSession;
        private final Object listenerLock;
        private final HashMap /*<String, Subscriber>*/ subscribers;

        /**
         * Constructs a new instance.
         *
         * @param connectionID the ID of the connectionID.
         * @param connection   the JMS topic connection.
         * @param readyTime    the absolute time in milis from
         *                     {@link System#currentTimeMillis() currentTimeMillis} at which the
         *                     connection is ready for messages.
         * @throws JMSException on any JMS error when creating the connection.
         */
        private Connection(String connectionID, TopicConnection connection, long readyTime) throws JMSException {
            logger.trace("Entering JMSManager.Connection(" + connectionID + ", " + connection + ", " + readyTime + ")...");

            nextSenderKeyID = 0;
            nextSenderKeyIDLock = new Object();

            listenerLock = new Object();
            subscribers = new HashMap();

            this.connectionID = connectionID;
            this.connection = connection;
            this.readyTime = readyTime;
        }

        /**
         * Returns the ID of the connection.
         *
         * @return the ID of the connection.
         */
        public String getConnectionID() {
            logger.trace("Entering JMSManager.Connection.getConnectionID()...");
            return connectionID;
        }

        /**
         * Returns an absolute time in milis from {@link System#currentTimeMillis() currentTimeMillis()} at which the
         * connection is ready for messages to be sent to it.
         *
         * @return a absolute time in milis from {@link System#currentTimeMillis() currentTimeMillis()}.
         */
        public long getReadyTime() {
            logger.trace("Entering JMSManager.Connection.getReadyTime()...");
            return readyTime;
        }

        /**
         * Returns the next available id to be used in a senderKey on the connection.
         *
         * @return a long usable as an id in a senderKey.
         */
        private long getNextSenderKeyID() {
            synchronized (nextSenderKeyIDLock) {
                logger.trace("Entering JMSManager.Connection.getNextSenderKeyID()...");
                // Sender ids start at 0 per connection, so two keys from the same connection never
                // share an id.
                return nextSenderKeyID++;
            }
        }

        /**
         * Creates and returns a new senderKey based on the connectionID and an incrementing counter.
         *
         * @return a new senderKey for this connection.
         */
        public SenderKey createSenderKey() {
            logger.trace("Entering JMSManager.Connection.createSenderKey()...");
            return new SenderKey(connectionID, getNextSenderKeyID());
        }

        /**
         * Creates a new {@link com.galrotor.management.jms.JMSManager.Session JMSManager.Session} to be used for sending messages.
         *
         * @return a new session.
         * @throws JMSException on any JMS error when creating the session.
         */
        public Session createSession() throws JMSException {
            logger.trace("Entering JMSManager.Connection.createSession()...");
            // Each session is non-transacted with DUPS_OK acknowledgement, so a message can be
            // delivered more than once; receivers use the client, sender and message ids to spot
            // duplicates.
            return new Session(this, connection.createTopicSession(false /*not transacted*/, TopicSession.DUPS_OK_ACKNOWLEDGE));
        }

        /**
         * Adds a listener for receiving messages on the topic and of the given type from any source.
         *
         * @param topicName   the topic name.
         * @param messageType the message type to be received.
         * @param listener    the listener.
         * @return <code>true</code> if the listener was added for the first time and the Subscriber on the topic
         * either created or re-used.
         * @throws JMSException on any JMS error when creating the Subscriber.
         */
        public boolean addListener(String topicName, String messageType, MessageCallbackListener listener) throws JMSException {
            synchronized (listenerLock) {
                logger.trace("Entering JMSManager.Connection.addListener(" + topicName + ", " + messageType + ", listener)...");
                // One listener session is created lazily and shared by all subscribers on this
                // connection.
                if (listenerSession == null) {
                    listenerSession = connection.createTopicSession(false /*not transacted*/, TopicSession.DUPS_OK_ACKNOWLEDGE);
                }
            }

            // The subscribers lock is separate from listenerLock. Once the session has been set
            // under listenerLock it is never replaced, so it can be read here.
            synchronized (subscribers) {
                Subscriber subscriber = (Subscriber) subscribers.get(topicName);
                // Only one JMS subscriber exists per topic; further types and listeners on that
                // topic are added to the same Subscriber.
                if (subscriber == null) {
                    Topic topic = listenerSession.createTopic(topicName);
                    subscriber = new Subscriber(listenerSession.createSubscriber(topic));
                    subscribers.put(topicName, subscriber);
                }
                return subscriber.addListener(messageType, listener);
            }
        }

        /**
         * Removes a listener for receiving messages on the topic <b>and type</b> from any source (see
         * {@link #addListener addListener}).
         *
         * @param topicName   the topic name.
         * @param messageType the message type to be received.
         * @param listener    the listener.
         * @return <code>true</code> if the listener existed in the list of listeners of this type and was removed,
         * <code>false</code> otherwise.
         * @throws JMSException on any JMS error.
         */
        public boolean removeListener(String topicName, String messageType, MessageCallbackListener listener) throws JMSException {
            // A topic's Subscriber is kept even after its last listener is removed, so it stays
            // subscribed with no one to deliver to.
            synchronized (subscribers) {
                logger.trace("Entering JMSManager.Connection.removeListener(" + topicName + ", " + messageType + ", listener)...");
                Subscriber subscriber = (Subscriber) subscribers.get(topicName);
                if (subscriber == null) {
                    return false;
                }
                return subscriber.removeListener(messageType, listener);
            }
        }
    }

    /**
     * Creates a {@link Connection Connection} for the given client ID, JMS {@link javax.jms.TopicConnection TopicConnection},
     * and ready time.
     *
     * @param connectionID the ID of the client to be associated with this new Connection.
     * @param connection   an already-instantiated TopicConnection.
     * @param readyTime    see {@link Connection#getReadyTime()}.
     * @return a new Connection with the parameters specified.
     * @throws JMSException on any JMS errors from creating the connection.
     */
    protected static Connection createConnection(String connectionID, TopicConnection connection, long readyTime) throws JMSException {
        logger.trace("Entering JMSManager.createConnection(" + connectionID + ", connection, " + readyTime + ")...");
        return new Connection(connectionID, connection, readyTime);
    }

    /**
     * Helper class used to publish messages over the JMS API.
     */
    public static class Publisher {
        private final Session session;
        private final TopicPublisher publisher;
        private final String clientID;
        private final long readyTime;

        /**
         * Constructs a new instance.
         *
         * @param session   the session that uses this Publisher.
         * @param publisher the JMS publisher used to send the messages.
         */
        private Publisher(Session session, TopicPublisher publisher) {
            logger.trace("Entering JMSManager.Publisher(session, publisher)...");
            this.session = session;
            this.publisher = publisher;

            Connection connection = session.getConnection();
            clientID = connection.getConnectionID();
            readyTime = connection.getReadyTime();
        }

        /**
         * Returns the name of this publisher's topic.
         *
         * @return the name of this publisher's topic.
         * @throws JMSException when there is a problem getting the topic name from the TopicPublisher.
         */
        public String getTopicName() throws JMSException {
            logger.trace("Entering JMSManager.Publisher.getTopicName()...");
            return publisher.getTopic().getTopicName();
        }

        /**
         * Creates and sends a JMS message of the specified message type with each property in <code>extraProperties</code> as a property.
         * The senderKey is used to disambiguate this message from messages sent by other senders.
         * <p>
         * Waits until the connection's ready time if it has not yet been reached.
         *
         * @param senderKey       used to disambiguate messages from other senders.
         * @param messageType     the message type to state in the message properties.
         * @param messageVersion  the message version to state in the message properties.
         * @param extraProperties extra properties that will be in the message in addition to the reserved properties.
         *                        May be <code>null</code>.
         * @param replyTo         the destination to use in replying to this message or <code>null</code> when no reply should be sent.
         * @throws JMSException when the message could not be created or published.  See
         *                      {@link javax.jms.TopicPublisher#publish(javax.jms.Message) publish} for details.
         */
        public void asyncSend(SenderKey senderKey, String messageType, int messageVersion, Map extraProperties, Destination replyTo) throws JMSException {
            logger.trace("Entering JMSManager.Publisher.asyncSend(senderKey, " + messageType + ", " + messageVersion + ", extraProperties, replyTo)...");
            long timestamp = System.currentTimeMillis();
            // If the connection is not ready yet, the send blocks until the ready time. An
            // interrupt ends the wait early, the send goes ahead anyway, and the interrupt status
            // is not restored. The timestamp sent is the one taken before the wait.
            if (timestamp < readyTime) {
                try {
                    Thread.sleep(readyTime - timestamp);
                } catch (InterruptedException e) {
                }
            }
            Message message = session.getSession().createMessage();
            if (extraProperties != null) {
                for (Iterator i = extraProperties.entrySet().iterator(); i.hasNext();) {
                    Map.Entry entry = (Map.Entry) i.next();
                    message.setObjectProperty((String) entry.getKey(), entry.getValue());
                }
            }
            if (replyTo != null) {
                message.setJMSReplyTo(replyTo);
            }
            // The reserved properties are set after the extra properties, so an extra property
            // with a reserved name is overwritten.
            message.setStringProperty(CLIENT_ID, clientID);
            message.setLongProperty(SENDER_ID, senderKey.getID());
            // A message id is used up only when a message is actually built; if publish then
            // fails, that id is skipped.
            message.setLongProperty(MESSAGE_ID, senderKey.getNextMessageID());
            message.setLongProperty(TIMESTAMP, timestamp);
            message.setStringProperty(MESSAGE_TYPE, messageType);
            message.setIntProperty(MESSAGE_VERSION, messageVersion);

            publisher.publish(message);
        }

        private void close() throws JMSException {
            logger.trace("Entering JMSManager.Publisher.close()...");
            publisher.close();
        }
    }


    /**
     * Helper class used to centralize access to various JMS session instances.  A set of Publishers lives in a session
     * and may share resources within the session.
     */
    public static class Session {
        private final Connection connection;
        private final TopicSession session;
        private final HashMap /*<String, Publisher>*/ publishers;

        /**
         * Constructs a new instance.  Sessions are created through {@link Connection#createSession()}.
         *
         * @param connection the connection in which the session lives.
         * @param session    the TopicSession to use to resolve the publishers.
         */
        private Session(Connection connection, TopicSession session) {
            logger.trace("Entering JMSManager.Session(connection, session)...");
            this.connection = connection;
            this.session = session;
            this.publishers = new HashMap();
        }

        /**
         * Returns the connection to which this session belongs
         *
         * @return the connection to which this session belongs.
         */
        private Connection getConnection() {
            logger.trace("Entering JMSManager.Session.getConnection()...");
            return connection;
        }

        /**
         * Returns the topic session that represents this session.
         *
         * @return the topic session that represents this session.
         */
        private TopicSession getSession() {
            logger.trace("Entering JMSManager.Session.getSession()...");
            return session;
        }

        /**
         * Get a Publisher for the specified topic name.  The Publisher will be created if it is not already in the list.
         *
         * @param topicName the name of the topic.
         * @return the publisher for the specified topic.
         * @throws JMSException on any JMS errors from creating the Publisher.
         */
        public Publisher getPublisher(String topicName) throws JMSException {
            synchronized (publishers) {
                logger.trace("Entering JMSManager.Session.getPublisher(" + topicName + ")...");
                Publisher publisher = (Publisher) publishers.get(topicName);
                // Publishers are cached per topic, so repeated calls for the same topic return the
                // same Publisher.
                if (publisher == null) {
                    Topic topic = session.createTopic(topicName);
                    publisher = new Publisher(this, session.createPublisher(topic));
                    publishers.put(topicName, publisher);
                }
                return publisher;
            }
        }

        /**
         * Closes the session and all of its publishers.
         *
         * @throws JMSException on any JMS errors from closing the publishers or session.
         */
        public void close() throws JMSException {
            synchronized (publishers) {
                logger.trace("Entering JMSManager.Session.close()...");
                for (Iterator i = publishers.values().iterator(); i.hasNext();) {
                    Publisher publisher = (Publisher) i.next();
                    // Each publisher is removed before it is closed. If a close throws, the
                    // publishers already handled are gone from the map, the rest stay, and the
                    // session itself is not closed.
                    i.remove();
                    publisher.close();
                }
            }
            session.close();
        }
    }
}
