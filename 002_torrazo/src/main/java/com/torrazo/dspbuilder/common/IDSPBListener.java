package com.torrazo.dspbuilder.common;

import java.util.EventListener;

/**
 * Interface for EventListener and Event types defined in the DSPBuilder framework.
 */
public interface IDSPBListener<T extends IDSPBEvent> extends EventListener {
    /**
     * T is bounded by IDSPBEvent, so only event types reach listeners.
     */
    public void receiveEvent(T event);
}
