package cube.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences store of the API layer, opened by init.
 */
public class ApiSpUtil {

    private static final String NAME = "cube_engine_api";

    private static SharedPreferences sp;

    public static void init(Context context) {
        // sp stays null until this runs. The file is private to the app.
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
