package com.torrazo.entityinterfaces.moduleext;

/**
 * Module extension that takes the device family to generate for.
 */
public interface ISetDeviceFamily {
	void setDeviceFamily(IDeviceFamily deviceFamily);
}
