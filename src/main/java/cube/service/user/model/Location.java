package cube.service.user.model;

/**
 * 根据 IP 得到的位置。
 */
public class Location {

    /**
     * Public fields, each null until filled.
     */
    public String ip;

    public String country;

    public String city;
}
