/*
 * Contract for dispatching events keyed by their class, with listeners registered and removed per
 * event type.
 */
package com.torrazo.dspbuilder.common;

/**
 * Interface for IDSPBEventHandler. 
 */
public interface IDSPBEventHandler {
    public <T extends IDSPBEvent> void fireEvent(Class<T> eventType, T event);
    
    public <T extends IDSPBEvent> void registerEventListener(Class<T> eventType, IDSPBListener<T> listener);
    
    public <T extends IDSPBEvent> void removeEventListener(Class<T> eventType, IDSPBListener<T> listener);


}
