/*
 * Base for simulation blocks that tell registered IBlockListener objects when the block is removed
 * or renamed, and that carry a map of extension objects keyed by class. Listeners are kept in a
 * Swing EventListenerList under IBlockListener.class, and fireListenerEvent walks them newest
 * first. Each class key holds at most one extension object.
 */
package com.torrazo.dspbuilder.simulation;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.EventListenerList;

public abstract class AbstractBlock {
    protected final static String ON = "on";
    private Map<Class<?>, Object> extensions = new HashMap<Class<?>, Object>();
    protected final static String OFF = "off";
    private javax.swing.event.EventListenerList listenerList =
        new javax.swing.event.EventListenerList();

    enum EventType {
        BLOCK_REMOVED, BLOCK_RENAMED
    };

    public void addBlockListener(IBlockListener listener) {
        listenerList.add(IBlockListener.class, listener);
    }

    public void removeBlockListener(IBlockListener listener) {
        listenerList.remove(IBlockListener.class, listener);
    }

    public void fireListenerEvent(EventType type) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListeners(IBlockListener.class);
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 1; i >= 0; --i) {
            switch (type) {
            case BLOCK_REMOVED:
                ((IBlockListener) listeners[i]).blockRemoved(this);
                break;
            case BLOCK_RENAMED:
                ((IBlockListener) listeners[i]).blockRenamed(this);
                break;
            }
        }
    }

    /**
     * Returns null when nothing is registered for c. The cast succeeds for any value stored
     * through addExtension, because that method ties the value type to its key.
     */
    public <T> T getExtension(Class<T> c) {
        return c.cast(extensions.get(c));
    }

    public boolean hasExtension(Class<?> c) {
        return extensions.containsKey(c);
    }

    /**
     * Replaces any extension already stored under the same class.
     */
    public <T> void addExtension(Class<T> c, T o) {
        extensions.put(c, o);
    }

}
