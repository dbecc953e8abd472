package com.belterex.MOMGame;

public class UE3JavaBuildSettings {

	public enum PackageType {
		AMAZON,				// Amazon Release
		GOOGLE,				// Google Release
		DEVELOPMENT,		// Google Development
		UNIFIED_GOOGLE,		// Google Unified Release version
	}

	/**
	 * Compile-time constant that selects the package type; changing it requires a rebuild.
	 */
	public static final PackageType PACKAGING = PackageType.GOOGLE;
}
