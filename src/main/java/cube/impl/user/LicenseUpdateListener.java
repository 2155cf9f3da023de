/*
 * Callback for code that must react when a license is replaced.
 */
package cube.impl.user;

import cube.impl.license.CubeLicense;

public interface LicenseUpdateListener {

    void onLicenseUpdated(CubeLicense updatedLicense);
}
