/*
 * Plain holder pairing a numeric response status code with its description text.
 */
package cube.data.model.common;

/**
 * http返回码
 */
public class ResponseState {
    public int code;
    public String desc;
}
