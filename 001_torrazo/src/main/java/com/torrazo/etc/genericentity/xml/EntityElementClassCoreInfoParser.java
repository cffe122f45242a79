/*
 * Reads an element_class_core_info element into an ElementClassCoreInfoImpl and wraps it in an
 * EntityElementClassCoreInfoExtension. The vendor id and the open_core_plus_supported flag come
 * from attributes. Supported devices, certifications, product ids and ordering codes each come
 * from one list element, whose entries are read in document order. A list is read only when
 * exactly one such list element exists anywhere below the root. Unknown device or certification
 * names stop parsing with a SAXParseException, while empty product ids and ordering codes are
 * skipped.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.etc.genericentity.ElementClassCoreInfoImpl;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXParseException;

public class EntityElementClassCoreInfoParser implements IEntityParser {

	public static final String CERTIFICATION = "cert";
	public static final String CERTIFICATIONS = "certifications";
	public static final String DEVICE = "dev";
	public static final String SUPPORTED_DEVICES = "supported_devices";
	public static final String ID = "id";
	public static final String PRODUCT_IDS = "product_ids";
	public static final String CODE = "code";
	public static final String ORDERING_CODES = "ordering_codes";
	public static final String OCP = "open_core_plus_supported";
	public static final String VENDOR = "vendor_id";
	public static final String ELEMENT = "element_class_core_info";
	
	/** {@inheritDoc} */
	@Override
	public IEntityExtension parse(Element element) throws SAXParseException {
		ElementClassCoreInfoImpl ecci = new ElementClassCoreInfoImpl();
		ecci.setVendorID(element.getAttribute(VENDOR));
		// new Boolean(String) is true only for "true" in any letter case, so a missing attribute,
		// read as an empty string, gives false.
		ecci.setOpenCorePlusSupported(new Boolean(element.getAttribute(OCP)));
		NodeList suppdevNodeList = element.getElementsByTagName(SUPPORTED_DEVICES);
		if (suppdevNodeList != null && suppdevNodeList.getLength() == 1) {
			Element suppdevEl = (Element) suppdevNodeList.item(0);
			NodeList devsNodeList = suppdevEl.getElementsByTagName(DEVICE);
			if (devsNodeList != null && devsNodeList.getLength() > 0) {
				for (int i = 0; i < devsNodeList.getLength(); i++) {
					Element dev = (Element) devsNodeList.item(i);
					// Only the first child is checked, so an entry that is empty or whose text
					// follows a comment or element is ignored rather than rejected.
					if (dev.getFirstChild() instanceof Text) {
						String devStr = ((Text) dev.getFirstChild()).getData();
						try {
							// Device names must match an EDeviceFamily constant exactly, and every
							// listed device is recorded with full support.
							ecci.addSupportedDeviceFamily(IDeviceFamily.EDeviceFamily.valueOf(devStr),
									IElementClassCoreInfo.DeviceSupportInfo.ESupportTypes.FULLSUPPORT);
						} catch (IllegalArgumentException e) {
							// No location details are given, so the line and column are both -1.
							throw new SAXParseException("Unrecognised device specified as supported type", "", "", -1, -1);
						}
					}
				}
			}
		}
		NodeList certNodeList = element.getElementsByTagName(CERTIFICATIONS);
		if (certNodeList != null && certNodeList.getLength() == 1) {
			Element certEl = (Element) certNodeList.item(0);
			NodeList certsNodeList = certEl.getElementsByTagName(CERTIFICATION);
			if (certsNodeList != null && certsNodeList.getLength() > 0) {
				for (int i = 0; i < certsNodeList.getLength(); i++) {
					Element cert = (Element) certsNodeList.item(i);
					if (cert.getFirstChild() instanceof Text) {
						String certStr = ((Text) cert.getFirstChild()).getData();
						try {
							ecci.addCertification(IElementClassCoreInfo.ECertifications.valueOf(certStr));
						} catch (IllegalArgumentException e) {
							throw new SAXParseException("Unrecognised certification specified", "", "", -1, -1);
						}
					}
				}
			}
		}
		// Product ids and ordering codes are free text, so unlike devices and certifications
		// nothing is checked against a set of constants.
		NodeList prodIDsNodeList = element.getElementsByTagName(PRODUCT_IDS);
		if (prodIDsNodeList != null && prodIDsNodeList.getLength() == 1) {
			Element prodIDsEl = (Element) prodIDsNodeList.item(0);
			NodeList prodIDNodeList = prodIDsEl.getElementsByTagName(ID);
			if (prodIDNodeList != null && prodIDNodeList.getLength() > 0) {
				for (int i = 0; i < prodIDNodeList.getLength(); i++) {
					Element prodID = (Element) prodIDNodeList.item(i);
					if (prodID.getFirstChild() instanceof Text) {
						String prodIDStr = ((Text) prodID.getFirstChild()).getData();
						// Whitespace is kept, so " 12 " is stored as it is; only a completely
						// empty string is dropped.
						if (!prodIDStr.equals("")) {
							ecci.addProductID(prodIDStr);
						}
					}
				}
			}
		}
		NodeList orderingCodesNodeList = element.getElementsByTagName(ORDERING_CODES);
		if (orderingCodesNodeList != null && orderingCodesNodeList.getLength() == 1) {
			Element orderingCodesEl = (Element) orderingCodesNodeList.item(0);
			NodeList orderingCodeNodeList = orderingCodesEl.getElementsByTagName(CODE);
			if (orderingCodeNodeList != null && orderingCodeNodeList.getLength() > 0) {
				for (int i = 0; i < orderingCodeNodeList.getLength(); i++) {
					Element orderingCode = (Element) orderingCodeNodeList.item(i);
					if (orderingCode.getFirstChild() instanceof Text) {
						String orderingCodeStr = ((Text) orderingCode.getFirstChild()).getData();
						if (!orderingCodeStr.equals("")) {
							ecci.addOrderingCode(orderingCodeStr);
						}
					}
				}
			}
			
		}
		// The extension keeps this instance itself, so the same object is later registered on
		// element classes.
		return new EntityElementClassCoreInfoExtension(ecci);
	}
}
