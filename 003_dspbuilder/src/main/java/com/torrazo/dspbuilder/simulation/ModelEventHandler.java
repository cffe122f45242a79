package com.torrazo.dspbuilder.simulation;

import com.torrazo.dspbuilder.common.IDSPBEvent;
import com.torrazo.dspbuilder.common.IDSPBEventHandler;
import com.torrazo.dspbuilder.common.IDSPBListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModelEventHandler implements IDSPBEventHandler {

  /**
   * Listeners are keyed by the exact event class passed in; the lookup does not cover subclasses.
   */
  private Map<Class<? extends IDSPBEvent>, List<IDSPBListener<?>>> listenerMap;

  /*
   * Create a map with no entries at first
   */
  public ModelEventHandler() {

    this.listenerMap = new HashMap<Class<? extends IDSPBEvent>, List<IDSPBListener<?>>>();

  }

  /*
   * Register a listener for the specified event
   */
  public synchronized <T extends IDSPBEvent> void registerEventListener(Class<T> clazz,
      IDSPBListener<T> lis) {

    List<IDSPBListener<?>> l = this.listenerMap.get(clazz);

    if (l == null) {
      l = new ArrayList<IDSPBListener<?>>();
      this.listenerMap.put(clazz, l);
    }

    /* Add the listener to the end of the list */
    l.add(lis);
  }

  /*
   * Remove a listener for the specified event
   */
  public synchronized <T extends IDSPBEvent> void removeEventListener(Class<T> clazz,
      IDSPBListener<T> lis) {

    List<IDSPBListener<?>> l = this.listenerMap.get(clazz);

    if (l == null) {
      return;
    }

    for (Iterator<IDSPBListener<?>> it = l.listIterator(); it.hasNext();) {

      IDSPBListener<?> i = it.next();

      // Identity comparison; every entry identical to lis is removed.
      if (lis == i) {
        it.remove();
      }

    }

  }

  /*
   * Fire an event - deliver it directly to every listener registered for the given event class.
   */
  @SuppressWarnings("unchecked")
  public <T extends IDSPBEvent> void fireEvent(Class<T> clazz, T event) {

    List<IDSPBListener<?>> l;
    Object[] temp;
    synchronized (this) {
      l = this.listenerMap.get(clazz);

      if (l == null) {
        return;
      }
      /*
       * Iterate over an array copy in case the listener list changes while the event is delivered
       */
      temp = l.toArray(new IDSPBListener[0]);
    }

    for (int i = 0; i < temp.length; i++) {
      IDSPBListener<T> b = (IDSPBListener<T>) temp[i];

      // A null entry is dropped from the live list during delivery.
      if (b == null) {
        synchronized (this) {
          l.remove(temp[i]);
        }
      } else {
        b.receiveEvent(event);
      }

    }
  }
}
