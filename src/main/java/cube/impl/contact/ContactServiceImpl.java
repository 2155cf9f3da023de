/*
 * Links contact features to both the REST API and the long-lived connection. start and stop add
 * and remove this object as a connection listener under the "MessageService" name. While it is
 * registered, onListened routes update-top and update-top-ack actions to handlers that parse a
 * CubeContact and post onContactTop to every contact listener on the UI thread via UIHandler.
 * queryTopContacts fetches the pinned list over HTTP and reports through the caller's callback,
 * while setTop pushes a pin change over the connection.
 */
package cube.impl.contact;

import android.content.Context;
import android.support.annotation.NonNull;

import cube.core.CubeService;
import cube.data.api.ApiFactory;
import cube.data.model.common.DataCallback;
import cube.data.model.common.ResultData;
import cube.data.model.reponse.RecentContactData;
import cube.impl.connection.ConnectionListener;
import cube.impl.connection.ConnectionService;
import cube.impl.connection.Service;
import cube.impl.license.CubeLicense;
import cube.service.common.CubeCallback;
import cube.service.common.model.CubeError;
import cube.service.common.model.CubeErrorCode;
import cube.service.contact.ContactService;
import cube.service.contact.CubeContactListener;
import cube.service.contact.model.CubeContact;
import cube.utils.GsonUtil;
import cube.utils.JSONUtil;
import cube.utils.SpUtil;
import cube.utils.UIHandler;
import cube.utils.log.LogUtil;

import genie.api.TalkError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ContactServiceImpl implements ContactService, CubeService, ConnectionListener {

    /**
     * Copy-on-write list, so the UI-thread loops in the handlers can iterate while listeners are
     * added or removed from other threads.
     */
    private List<CubeContactListener> contactListeners = new CopyOnWriteArrayList<>();

    public ContactServiceImpl(Context context) {
        LogUtil.i("ContactServiceImpl new");
    }

    @Override
    public void updateLicense(CubeLicense license) {
        // TODO 更新 License
    }

    @Override
    public void start() {
        ConnectionService.getInstance().addConnectionListener("MessageService", this);
    }

    @Override
    public void stop() {
        ConnectionService.getInstance().removeConnectionListener("MessageService", this);

    }

    public void queryTopContacts(CubeCallback<List<CubeContact>> callback) {
        LogUtil.i("queryTopContacts=11=> master=" + SpUtil.getCubeId());
        // The query is keyed by the stored cube id, and the result arrives later on the callback,
        // so this method returns before any data is known.
        ApiFactory.getInstance().queryTopContacts(SpUtil.getCubeId(), new DataCallback<ResultData<RecentContactData>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<RecentContactData>> call, @NonNull Response<ResultData<RecentContactData>> response) {
                ResultData<RecentContactData> resultData = response.body();
                // A missing body or state falls back to the HTTP status code and message in the
                // else branch.
                if (resultData != null && resultData.state != null) {
                    // A reply without data, or without its "recents" array, fails in the parse below.
                    if (resultData.state.code == CubeErrorCode.OK.code) {
                        try {
                            // The typed data is turned back into JSON so the "recents" array can
                            // be mapped element by element into CubeContact objects.
                            JSONObject data = GsonUtil.toJSONObject(resultData.data);
                            JSONArray jsonArray = data.getJSONArray("recents");
                            ArrayList<CubeContact> cubeContacts = JSONUtil.JsonArray2List(jsonArray, new JSONUtil.Json2Object<CubeContact>() {
                                @Override
                                public CubeContact json2RealObj(String json) throws JSONException {
                                    return CubeContact.convertJson2Entity(new JSONObject(json));
                                }
                            });
                            callback.onSucceed(cubeContacts);
                            LogUtil.i("queryTopContacts==> onSucceed jsonObject=" + jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure reports code 0 with the exception message, the same
                            // code a transport failure uses.
                            callback.onFailed(new CubeError(0, e.getMessage()));
                        }
                    } else {
                        callback.onFailed(new CubeError(resultData.state.code, resultData.state.desc));
                    }
                } else {
                    callback.onFailed(new CubeError(response.code(), response.message()));
                }
            }

            @Override
            public void onFailure(Call<ResultData<RecentContactData>> call, Throwable t) {
                callback.onFailed(new CubeError(0, t.getMessage()));
            }
        });

    }

    /**
     * Returns the connection's send result without waiting; any reply arrives later as an action
     * handled in onListened.
     */
    public boolean setTop(String name, boolean isTop) {
        JSONObject param = new JSONObject();
        try {
            param.put("name", name);
            //如果是置顶则为1否则为0
            param.put("top", isTop ? 1 : 0);
        } catch (JSONException e) {
            // If building the parameters fails, the exception is only printed and the possibly
            // incomplete object is still sent.
            e.printStackTrace();
        }
        return ConnectionService.getInstance()
                .send("MessageService", ContactApi.ACTION_UPDATE_TOP, param);
    }

    public void addContactListener(CubeContactListener listener) {
        // The contains check keeps a listener from being registered twice and then notified twice
        // per event.
        if (!this.contactListeners.contains(listener)) {
            this.contactListeners.add(listener);
        }
    }

    public void removeContactListener(CubeContactListener listener) {
        this.contactListeners.remove(listener);
    }

    private void processUpdateTopAck(JSONObject state, final JSONObject data) {
        try {
            // A state without an integer code throws and is caught below, so no listener is
            // notified.
            int code = state.getInt("code");
            LogUtil.i("processUpdateTopAck ==>data=" + data);

            // Only an OK acknowledgement reaches listeners; any other code ends here after
            // logging.
            if (code == Service.StateOk) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike processUpdateTop, the contact is parsed inside the runnable, on
                        // the UI thread.
                        CubeContact cubeContact = CubeContact.convertJson2Entity(data);
                        for (CubeContactListener contactListener : contactListeners) {
                            contactListener.onContactTop(cubeContact);
                        }
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void processUpdateTop(JSONObject state, final JSONObject data) {
        LogUtil.i("processUpdateTop ==>data=" + data);
        // The state is not read here: every pushed update is parsed and delivered, whatever its
        // code.
        final CubeContact cubeContact = CubeContact.convertJson2Entity(data);
        UIHandler.run(new Runnable() {
            @Override
            public void run() {
                for (CubeContactListener contactListener : contactListeners) {
                    contactListener.onContactTop(cubeContact);
                }
            }
        });

    }

    @Override
    public void onContacted(List<String> services) {

    }

    @Override
    public void onFailed(String service, TalkError error) {

    }

    @Override
    public void onListened(String service, String action, JSONObject state, JSONObject data) {
        // Actions other than the two top-change ones are ignored.
        switch (action) {
            case ContactApi.ACTION_UPDATE_TOP:
                processUpdateTop(state, data);
                break;
            case ContactApi.ACTION_UPDATE_TOP_ACK:
                processUpdateTopAck(state, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSpeakAck(String service, String action, JSONObject state, JSONObject data) {

    }

    @Override
    public void onSpeakTimeout(String service, String action, JSONObject state, JSONObject data) {

    }
}
