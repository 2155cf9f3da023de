/*
 * Receives login results as a JSON object, and logout notices, from whoever walks LoginManager's
 * listeners.
 */
package cube.core.manager;

import org.json.JSONObject;

public interface LoginListener {
    void onLogin(JSONObject jsonObject);

    void onLogout();
}
