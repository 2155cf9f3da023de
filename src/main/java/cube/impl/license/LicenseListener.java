/*
 * Callback interface that receives either an updated CubeLicense or a CubeError.
 */
package cube.impl.license;

import cube.service.common.model.CubeError;

public interface LicenseListener {

    void onLicenseUpdated(CubeLicense cubeLicense);

    void onLicenseFailed(CubeError cubeError);
}
