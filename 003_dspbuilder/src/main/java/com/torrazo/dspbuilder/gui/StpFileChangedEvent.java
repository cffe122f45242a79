/*
 * Carries no data; the listener shown rereads the SignalTap II file on receiving it.
 */
package com.torrazo.dspbuilder.gui;

import com.torrazo.dspbuilder.common.IDSPBEvent;

public class StpFileChangedEvent implements IDSPBEvent {
}
