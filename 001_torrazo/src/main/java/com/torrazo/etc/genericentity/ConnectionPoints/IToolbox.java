package com.torrazo.etc.genericentity.ConnectionPoints;

import com.torrazo.entityinterfaces.IMutableConnectionPoint;

/**
 * Makes connection points of one bus type.
 */
public interface IToolbox {

	/**
	 * @param isStart true for the start (source) end
	 */
	IMutableConnectionPoint createConnectionPoint(boolean isStart);
}
