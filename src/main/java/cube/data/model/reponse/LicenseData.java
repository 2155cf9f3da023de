/*
 * Body of the license server response, bound field by field, with the license string in the nested
 * data object. toString leaves data out.
 */
package cube.data.model.reponse;

/**
 * 授权服务器返回的 License 数据。
 */
public class LicenseData {

    public int code;
    public String desc;
    public int state;
    public Data data;

    public static class Data {
        public String license;
    }

    @Override
    public String toString() {
        return "LicenseData{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                ", state=" + state +
                '}';
    }
}
