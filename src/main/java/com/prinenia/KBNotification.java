package com.prinenia;

import org.postgresql.PGNotification;

/**
 * A notification received on the connection (LISTEN / NOTIFY).
 */
public class KBNotification implements PGNotification {
    private final PGNotification notification;

    public KBNotification(PGNotification notification) {
        this.notification = notification;
    }

    @Override
    public String getName() {
        return notification.getName();
    }

    @Override
    public int getPID() {
        return notification.getPID();
    }

    @Override
    public String getParameter() {
        return notification.getParameter();
    }
}
