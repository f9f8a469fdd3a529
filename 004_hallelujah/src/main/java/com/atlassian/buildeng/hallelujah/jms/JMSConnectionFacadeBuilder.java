/*
 * Collects connection settings through chained setters, each returning the builder, and hands them
 * to a new JMSConnectionFacade when createJMSConnectionFacade is called.
 */
package com.atlassian.buildeng.hallelujah.jms;

import javax.jms.Connection;
import javax.jms.JMSException;

/**
 * Builder class for JMSConnectionFacade
 *
 *
 */
public class JMSConnectionFacadeBuilder {

    /**
     * Stays null unless setConnection is called, and is passed on unchecked.
     */
    private Connection connection;

    private boolean prefetching;

    private long timeToLive;

    private long receiveTimeout;

    /**
     * Fields left unset keep Java defaults, 0 or false, and are passed on as such.
     */
    private int deliveryMode;


    public JMSConnectionFacadeBuilder setConnection(final Connection connection) {
        this.connection = connection;
        return this;
    }

    public JMSConnectionFacadeBuilder setPrefetching(final boolean prefetching) {
        this.prefetching = prefetching;
        return this;
    }

    /**
     * Stored as timeToLive, the fourth constructor argument.
     */
    public JMSConnectionFacadeBuilder setMessageExpiry(final long timeToLive) {
        this.timeToLive = timeToLive;
        return this;
    }

    public JMSConnectionFacadeBuilder setReceiveTimeout(final long receiveTimeout) {
        this.receiveTimeout = receiveTimeout;
        return this;
    }

    public JMSConnectionFacadeBuilder setDeliveryMode(final int deliveryMode) {
        this.deliveryMode = deliveryMode;
        return this;
    }

    public JMSConnectionFacade createJMSConnectionFacade() throws JMSException {
        // Arguments follow the constructor's order, not the field order; each call builds a new
        // facade from the current values.
        return new JMSConnectionFacade(connection, prefetching, deliveryMode, timeToLive, receiveTimeout);
    }
}
