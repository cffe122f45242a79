package com.torrazo.entityinterfaces.elementclassext;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.util.Collection;

/**
 * Element class extension with the core's catalogue data.
 */
public interface IElementClassCoreInfo {

	enum ECertifications {
		DSP_BUILDER_READY
	}

	/**
	 * A device family and how far the core supports it.
	 */
	interface DeviceSupportInfo {

		enum ESupportTypes {
			FULLSUPPORT
		}

		IDeviceFamily getDeviceFamily();

		ESupportTypes getSupportType();
	}

	Collection<String> getOrderingCodes();

	String getVendorID();

	Collection<String> getProductIDs();

	Collection<ECertifications> getCertifications();

	Collection<DeviceSupportInfo> getSupportedDeviceFamilies();

	boolean isOpenCorePlusSupported();
}
