/*
 * Wraps one FileInfoDb record in the field fileInfo.
 */
package cube.data.model.reponse;

import cube.data.model.common.BaseData;

public class FileInfoData extends BaseData {

    public FileInfoDb fileInfo;
}
