package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;

/**
 * Core catalogue information of an element class that can be changed. The add methods return
 * false for a duplicate, the remove methods false for an absent entry.
 */
public interface IMutableElementClassCoreInfo extends IElementClassCoreInfo {

	boolean addOrderingCode(String orderingCode);

	boolean removeOrderingCode(String orderingCode);

	boolean addProductID(String productID);

	boolean removeProductID(String productID);

	void setVendorID(String vendorID);

	boolean addCertification(ECertifications certification);

	boolean removeCertification(ECertifications certification);

	boolean addSupportedDeviceFamily(EDeviceFamily deviceFamily, DeviceSupportInfo.ESupportTypes supportLevel);

	boolean addSupportedDeviceFamily(DeviceSupportInfo deviceSupportInfo);

	boolean removeSupportedDeviceFamily(DeviceSupportInfo deviceSupportInfo);

	void setOpenCorePlusSupported(boolean ocpSupported);
}
