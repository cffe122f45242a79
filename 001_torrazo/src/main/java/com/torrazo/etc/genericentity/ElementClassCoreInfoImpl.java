/*
 * Holds the core catalog facts of an element class: ordering codes, product IDs, certifications,
 * supported device families, a vendor ID and an isOpenCorePlusSupported flag. Each add method
 * scans its LinkedList linearly before appending, so the list stays free of duplicates. The
 * getters hand out the same live lists held in the fields. Device families added by enum and
 * support level are wrapped in a private DeviceSupportInfoImpl. That class in turn wraps the enum
 * in a DeviceFamilyImpl, which supplies a display name.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo.DeviceSupportInfo;
import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo.DeviceSupportInfo.ESupportTypes;
import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo.ECertifications;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClassCoreInfo;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.Map;

public class ElementClassCoreInfoImpl implements IMutableElementClassCoreInfo {

	/**
	 * The getters return these lists themselves, so anything a caller adds through them skips the
	 * duplicate checks in the add methods below.
	 */
	LinkedList<String> orderingCodes;
	LinkedList<String> productIDs;
	LinkedList<ECertifications> certifications;
	LinkedList<DeviceSupportInfo> supportedDeviceFamilies;
	String vendorID;
	/**
	 * Boxed, but this class only assigns it false in the constructor or a primitive in
	 * setOpenCorePlusSupported, so the unboxing in isOpenCorePlusSupported does not meet null from
	 * here.
	 */
	Boolean ocpSupported;
	
	public ElementClassCoreInfoImpl() {
		orderingCodes = new LinkedList<String>();
		productIDs = new LinkedList<String>();
		certifications = new LinkedList<ECertifications>();
		supportedDeviceFamilies = new LinkedList<DeviceSupportInfo>();
		// Starts non-null, but setVendorID stores whatever it is given, null included.
		vendorID = "";
		ocpSupported = false;
	}
	
	@Override
	public Collection<String> getOrderingCodes() {
		return orderingCodes;
	}

	@Override
	public String getVendorID() {
		return vendorID;
	}

	@Override
	public Collection<String> getProductIDs() {
		return productIDs;
	}

	@Override
	public Collection<ECertifications> getCertifications() {
		return certifications;
	}

	@Override
	public Collection<DeviceSupportInfo> getSupportedDeviceFamilies() {
		return supportedDeviceFamilies;
	}

	@Override
	public boolean isOpenCorePlusSupported() {
		return ocpSupported;
	}
	
	@Override
	public boolean addOrderingCode(String orderingCode) {
		// Equality is String.equals and so case-sensitive; "ab" and "AB" are both kept as separate
		// codes.
		for(String code: orderingCodes) {
			if(code.equals(orderingCode)) {
				return false;
			}
		}
		orderingCodes.add(orderingCode);
		return true;
	}
	
	@Override
	public boolean removeOrderingCode(String orderingCode) {
		for(String code: orderingCodes) {
			if(code.equals(orderingCode)) {
				// The return right after remove stops the for-each before its iterator advances
				// over the changed list, which would otherwise throw
				// ConcurrentModificationException; the other remove methods rely on the same
				// pattern.
				orderingCodes.remove(code);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean addProductID(String productID) {
		for(String tmpID: productIDs) {
			if(tmpID.equals(productID)) {
				return false;
			}
		}
		productIDs.add(productID);
		return true;
	}
	
	@Override
	public boolean removeProductID(String productID) {
		for(String tmpID: productIDs) {
			if(tmpID.equals(productID)) {
				productIDs.remove(tmpID);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void setVendorID(String vendorID) {
		this.vendorID = vendorID;
	}
	
	@Override
	public boolean addCertification(ECertifications certifications) {
		for(ECertifications cert: this.certifications) {
			if(cert.equals(certifications)) {
				return false;
			}
		}
		this.certifications.add(certifications);
		return true;
	}
	
	@Override
	public boolean removeCertification(ECertifications certifications) {
		for(ECertifications cert: this.certifications) {
			if(cert.equals(certifications)) {
				this.certifications.remove(cert);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean addSupportedDeviceFamily(EDeviceFamily deviceFamily,
			ESupportTypes supportLevel) {
		for(DeviceSupportInfo info: supportedDeviceFamilies) {
			// A duplicate here means the same family constant, compared with ==, together with an
			// equal support type. The same family with a different level is appended as a second
			// entry, so two calls for STRATIX with two different levels leave two entries.
			if(info.getDeviceFamily().getDeviceFamily() == deviceFamily) {
				if(info.getSupportType().equals(supportLevel)) {
					return false;
				}
			}
		}
		// The new entry is a fresh DeviceSupportInfoImpl, which does not override equals. The
		// other overload and removeSupportedDeviceFamily therefore match it only when given the
		// very object taken from getSupportedDeviceFamilies.
		supportedDeviceFamilies.add(new DeviceSupportInfoImpl(deviceFamily, supportLevel));
		return true;
	}
	
	@Override
	public boolean addSupportedDeviceFamily(DeviceSupportInfo deviceSupportInfo) {
		for(DeviceSupportInfo info: supportedDeviceFamilies) {
			// Matching uses the stored entry's equals, so what counts as a duplicate depends on
			// that entry's own implementation.
			if(info.equals(deviceSupportInfo)) {
				return false;
			}
		}
		supportedDeviceFamilies.add(deviceSupportInfo);
		return true;
	}
	
	@Override
	public boolean removeSupportedDeviceFamily(DeviceSupportInfo deviceSupportInfo) {
		for(DeviceSupportInfo info: supportedDeviceFamilies) {
			if(info.equals(deviceSupportInfo)) {
				supportedDeviceFamilies.remove(info);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void setOpenCorePlusSupported(boolean ocpSupported) {
		this.ocpSupported = ocpSupported;
	}
	
	/**
	 * Inner, non-static class, so each instance also keeps a reference to its enclosing
	 * ElementClassCoreInfoImpl.
	 */
	private class DeviceSupportInfoImpl implements DeviceSupportInfo {

		private IDeviceFamily family;
		private ESupportTypes supportType;
		
		public DeviceSupportInfoImpl(EDeviceFamily family, ESupportTypes type) {
			// Each entry wraps the enum in its own DeviceFamilyImpl, so two entries for the same
			// family hold separate family objects.
			this.family = new DeviceFamilyImpl(family);
			supportType = type;
		}
		
		@Override
		public IDeviceFamily getDeviceFamily() {
			return family;
		}

		@Override
		public ESupportTypes getSupportType() {
			return supportType;
		}
		
		private class DeviceFamilyImpl implements IDeviceFamily {

			private EDeviceFamily family;
			/**
			 * Both lists start empty and nothing here fills them. supportsFeature answers only
			 * from features, so it returns false until something is added through the list that
			 * getFeatures returns.
			 */
			private LinkedList<EDeviceFeature> features;
			private LinkedList<ESpeedGrade> speedGrades;
			private Map<EDeviceFamily, String> displayNames;
			
			public DeviceFamilyImpl(EDeviceFamily family) {
				this.family = family;
				features = new LinkedList<EDeviceFeature>();
				speedGrades = new LinkedList<ESpeedGrade>();
				// The map is built anew for every instance. Families not put here fall back to
				// their enum name in getDisplayName.
				displayNames = new EnumMap<EDeviceFamily, String>(EDeviceFamily.class);

				displayNames.put(EDeviceFamily.STRATIX, "Stratix");
				displayNames.put(EDeviceFamily.STRATIXGX, "Stratix GX");
				displayNames.put(EDeviceFamily.STRATIXII, "Stratix II");
				displayNames.put(EDeviceFamily.STRATIXIIGX, "Stratix II GX");
				displayNames.put(EDeviceFamily.STRATIXIII, "Stratix III");
				displayNames.put(EDeviceFamily.STRATIXIV, "Stratix\u00ae IV");
				displayNames.put(EDeviceFamily.CYCLONE, "Cyclone");
				displayNames.put(EDeviceFamily.CYCLONEII, "Cyclone II");
				displayNames.put(EDeviceFamily.CYCLONEIII, "Cyclone III");
				displayNames.put(EDeviceFamily.STINGRAY, "Cyclone IV GX");
				displayNames.put(EDeviceFamily.CYCLONEIVE, "Cyclone IV E");
				displayNames.put(EDeviceFamily.TARPON, "Cyclone\u00ae III LS");
				displayNames.put(EDeviceFamily.HARDCOPY, "HardCopy");
				displayNames.put(EDeviceFamily.HARDCOPYII, "HardCopy\u00ae II");
				displayNames.put(EDeviceFamily.HARDCOPYIII, "HardCopy\u00ae III");
				displayNames.put(EDeviceFamily.HARDCOPYIV, "HardCopy\u00ae IV");
				displayNames.put(EDeviceFamily.STRATIXIIGXLITE, "Arria GX");
				displayNames.put(EDeviceFamily.ARRIAII, "Arria\u2122 II GX");
			}
			
			@Override
			public EDeviceFamily getDeviceFamily() {
				return family;
			}

			@Override
			public String getDisplayName() {
				// A family with no mapped display name gets its enum constant's toString, the same
				// value getName returns.
				if(displayNames.containsKey(family)) {
					return displayNames.get(family);
				}
				return family.toString();
			}
			
			public String getName() {
				return family.toString();
			}

			@Override
			public Collection<EDeviceFeature> getFeatures() {
				return features;
			}

			@Override
			public boolean supportsFeature(EDeviceFeature feature) {
				return features.contains(feature);
			}

			@Override
			public Collection<ESpeedGrade> getSpeedGrades() {
				return speedGrades;
			}
			
		};
		
	};
	
};
