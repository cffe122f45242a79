/*
 * Describes one device family through its enum constant, a display name, and the features and
 * speed grades it offers; core catalogue data pairs such a family with a support level.
 */
package com.torrazo.entityinterfaces.moduleext;

import java.util.Collection;

/**
 * A device family with its features and speed grades.
 */
public interface IDeviceFamily {

	enum EDeviceFamily {
		STRATIX, STRATIXGX, STRATIXII, STRATIXIIGX, STRATIXIII, STRATIXIV,
		CYCLONE, CYCLONEII, CYCLONEIII, STINGRAY, CYCLONEIVE, TARPON,
		HARDCOPY, HARDCOPYII, HARDCOPYIII, HARDCOPYIV, STRATIXIIGXLITE, ARRIAII
	}

	enum EDeviceFeature {
	}

	enum ESpeedGrade {
	}

	EDeviceFamily getDeviceFamily();

	String getDisplayName();

	Collection<EDeviceFeature> getFeatures();

	boolean supportsFeature(EDeviceFeature feature);

	Collection<ESpeedGrade> getSpeedGrades();
}
