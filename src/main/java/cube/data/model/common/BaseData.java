/*
 * Empty serializable base type that ResultData requires for its data payload.
 */
package cube.data.model.common;

import java.io.Serializable;

/**
 * 数据基类
 */
public class BaseData implements Serializable {

    public BaseData() {

    }

}
