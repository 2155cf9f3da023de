/*
 * Static helpers for comparing two values that either may be null. Each check first settles the
 * null cases: two nulls are equal, and exactly one null is unequal. Only after that does it
 * compare, either with equals or by matching the text that GsonUtil.toJson produces. Each
 * not-variant negates its partner.
 */
package cube.utils;

public class EqualsUtil {

    private final static String TAG = EqualsUtil.class.getName();

    /**
     * For example, (null, null) gives true, (null, "a") gives false, and ("a", "a") reaches
     * objectA.equals and gives true.
     */
    public static boolean equals(Object objectA, Object objectB) {
        if (objectA == null && objectB == null) {
            return true;
        } else if (objectA == null) {
            return false;
        } else if (objectB == null) {
            return false;
        }
        return objectA.equals(objectB);
    }

    public static boolean notEquals(Object objectA, Object objectB) {
        return !equals(objectA, objectB);
    }

    /**
     * Two objects count as equal here when GsonUtil.toJson gives the same string for both, even if
     * their own equals would say no.
     */
    public static boolean toJsonEquals(Object objectA, Object objectB) {
        if (objectA == null && objectB == null) {
            return true;
        } else if (objectA == null) {
            return false;
        } else if (objectB == null) {
            return false;
        }
        return GsonUtil.toJson(objectA).equals(GsonUtil.toJson(objectB));
    }

    public static boolean toJsonNotEquals(Object objectA, Object objectB) {
        return !toJsonEquals(objectA, objectB);
    }

    /**
     * The match is exact on characters, so jsonStr must be in the same form that GsonUtil.toJson
     * produces for the object.
     */
    public static boolean toJsonEquals(String jsonStr, Object object) {
        if (jsonStr == null && object == null) {
            return true;
        } else if (jsonStr == null) {
            return false;
        } else if (object == null) {
            return false;
        }
        return jsonStr.equals(GsonUtil.toJson(object));
    }

    public static boolean toJsonNotEquals(String jsonStr, Object objectB) {
        return !toJsonEquals(jsonStr, objectB);
    }
}
