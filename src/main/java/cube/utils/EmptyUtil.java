/*
 * Emptiness checks that accept null: for collections, and for any number of strings through
 * TextUtils.
 */
package cube.utils;

import android.text.TextUtils;

import java.util.Collection;

public class EmptyUtil {

    public static boolean isEmpty(Collection<?> collection) {
        // A null collection counts as empty, so callers need no separate null check.
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * True when no string is null or empty.
     */
    public static boolean isAllNonEmpty(String... strings) {
        // Stops at the first null or empty string; an empty argument list returns true.
        for (String s : strings) {
            if (TextUtils.isEmpty(s)) {
                return false;
            }
        }
        return true;
    }
}
