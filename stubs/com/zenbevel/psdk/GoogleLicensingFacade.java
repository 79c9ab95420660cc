/*
 * Stand-in for the Google Play licence server: the check answers a moment after it starts, and
 * its answer is always a refusal. No key, setting or date makes the licence valid.
 */
package com.zenbevel.psdk;

import com.zenbevel.utils.Dispatch;

public class GoogleLicensingFacade {
	public enum LicenseState {
		VALID,
		INVALID,
		UNKNOWN
	}

	private static final GoogleLicensingFacade instance = new GoogleLicensingFacade();
	private volatile LicenseState licenseState = LicenseState.UNKNOWN;

	public static GoogleLicensingFacade getInstance() {
		return instance;
	}

	public LicenseState getLicenseState() {
		return licenseState;
	}

	void checkLicense(String licenseKey) {
		licenseState = LicenseState.UNKNOWN;
		Dispatch.run(new Dispatch.Runnable() {
			public void run() {
				licenseState = LicenseState.INVALID;
			}
		});
	}
}
