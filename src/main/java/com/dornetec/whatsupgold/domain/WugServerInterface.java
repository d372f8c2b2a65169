/*
 * Issues requests to the server through one shared ApiAuth and turns each JSON reply into fields
 * that callers read through getters. Each request method sets apiAuth's parameters, resource and
 * HTTP method, then starts an ExecuteNetworkOperation. Its callback first calls
 * checkIfTokenExpired. On an expired token, renewToken posts a refresh grant, updateUser stores
 * the new tokens, and the original request method is called again from the start. Results are left
 * in fields such as myNetworkInfo, device, devices and nextPageId, or in the error resource ids,
 * so a getter reflects only the most recently completed matching request.
 */
package com.dornetec.whatsupgold.domain;

import android.content.Context;
import android.os.AsyncTask;

import com.dornetec.whatsupgold.R;
import com.dornetec.whatsupgold.java.User;
import com.dornetec.whatsupgold.java.UserLocalStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WugServerInterface {

    private ApiAuth           apiAuth;
    /**
     * Holds the last task started by attemptLogin, renewToken or one of the get methods, so that
     * cancelExecution can stop it.
     */
    private AsyncTask<Void, Void, String>  execute;
    private MyNetworkInfo     myNetworkInfo;
    private String            nextPageId;
    private UserLocalStore    userLocalStore;
    private User              user;
    private Callable          logoutCall;
    private Device            device;
    private ArrayList<Device> devices;
    private ArrayList         downActiveMonitorsList;
    /**
     * errorTitle and errorMessage hold string resource ids set on login failure, with 0 meaning
     * none has been set.
     */
    private int errorTitle;
    private int errorMessage;

    public WugServerInterface(Context context, Callable logoutCall) {
        this.logoutCall = logoutCall;
        userLocalStore = new UserLocalStore(context);
        user = userLocalStore.getLoggedInUser();
        // The ApiAuth starts with the stored base URL, an empty username and the logged-in user's
        // auth token.
        apiAuth = new ApiAuth(userLocalStore.getBaseUrl(), "", user.getAuthToken());
        errorMessage = 0;
        errorTitle = 0;
    }

    /**
     * Leaves apiAuth, user, userLocalStore and logoutCall unset. Only attemptLogin creates an
     * ApiAuth itself.
     */
    public WugServerInterface() {
        errorMessage = 0;
        errorTitle = 0;
    }

    public void cancelExecution() {
        if (execute != null) {
            // Passing true interrupts the running request, and the callback is then skipped.
            execute.cancel(true);
        }
    }

    public void parseLoginResponse(String username, Callable callBack, Callable failCallBack) {

        // A last response code of 0 is reported as a failure to connect, before any JSON is read.
        if (apiAuth.getLastResponseCode() == 0) {
            errorTitle = R.string.unable_to_connect;
            errorMessage = R.string.unable_to_connect_message_details;
            try {
                failCallBack.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        JSONObject json = apiAuth.getLastResponseAsJsonObject();
        String accessToken = "";
        String refreshToken = "";

        // If either token key is missing or is not a String, the login-failure ids are set and
        // failCallBack runs instead of callBack.
        try {
            accessToken = (String) json.get("access_token");
            refreshToken = (String) json.get("refresh_token");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                errorTitle = R.string.unable_to_login;
                errorMessage = R.string.unable_to_login_message;
                failCallBack.call();
                return;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }


        try {
            // An access token that is present but empty also counts as a failed login.
            if (!accessToken.equals("")) {
                // Create Globally accessible user
                user = new User(username, accessToken, refreshToken);
                callBack.call();
            } else {
                errorTitle = R.string.unable_to_login;
                errorMessage = R.string.unable_to_login_message;
                failCallBack.call();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parseMyNetworkResponse(Callable callBack) {
        try {
            JSONObject json = apiAuth.getLastResponseAsJsonObject();
            int totalDevices = (int) json.getJSONObject("data").get("totalDevices");
            JSONArray jsonArray = json.getJSONObject("data").getJSONArray("stateSummaries");
            // The counts are read from stateSummaries by position: 0 is up, 1 is down, 2 is
            // maintenance and 3 is unknown. Note that index 3 is passed to MyNetworkInfo before
            // index 2.
            int totalUp = (int) jsonArray.getJSONObject(0).get("deviceCount");
            int totalDown = (int) jsonArray.getJSONObject(1).get("deviceCount");
            int totalUnknown = (int) jsonArray.getJSONObject(3).get("deviceCount");
            int totalMaintenance = (int) jsonArray.getJSONObject(2).get("deviceCount");
            myNetworkInfo = new MyNetworkInfo(totalDevices, totalUp, totalDown, totalUnknown, totalMaintenance);
        } catch (JSONException e) {
            // On malformed JSON the callback is not run and myNetworkInfo keeps its previous
            // value.
            e.printStackTrace();
            return;
        }
        try {
            callBack.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parseDeviceDetails(Callable callBack) {
        JSONArray downActiveMonitorsJSONArray = new JSONArray();
        // The list is reset before parsing, so after a failure the getter returns an empty list,
        // not the previous device's monitors.
        downActiveMonitorsList = new ArrayList();
        try {
            JSONObject json = apiAuth.getLastResponseAsJsonObject().getJSONObject("data");
            device = DeviceInfoDeserializer.parseDeviceDetailsInfo(json);
            downActiveMonitorsJSONArray = json.getJSONArray("downActiveMonitors");
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // isNull(0) is also true for an empty array, so an empty downActiveMonitors list skips the
        // loop.
        if(!downActiveMonitorsJSONArray.isNull(0)) {
            for (int i = 0; i < (downActiveMonitorsJSONArray.length()); i++) {
                try {
                    JSONObject singleMonitor = downActiveMonitorsJSONArray.getJSONObject(i);
                    downActiveMonitorsList.add(DownActiveMonitorDeserializer.parseDownActiveMonitorInfo(singleMonitor));
                } catch (Exception e) {
                    // A monitor that fails to parse is skipped, and the remaining monitors are
                    // still added.
                    e.printStackTrace();
                }
            }
        }
        try {
            callBack.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void parseDeviceListResponse(Callable callBack) {
        // Unlike the other parsers, a JSON error here still runs the callback, with whatever
        // devices were added before the error.
        devices = new ArrayList<>();
        try {
        JSONObject json = apiAuth.getLastResponseAsJsonObject().getJSONObject("data");
        JSONArray devicesJSONArray= json.getJSONArray("devices");
            for (int i = 0; i < (devicesJSONArray.length()); i++) {
                JSONObject singleDevice = devicesJSONArray.getJSONObject(i);
                devices.add(DeviceInfoDeserializer.parseDeviceListInfo(singleDevice));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            nextPageId = apiAuth.getLastResponseAsJsonObject().getJSONObject("paging").getString("nextPageId");
        } catch (Exception e) {
            // A missing paging object or nextPageId gives "". getDeviceListInfo then sends no
            // pageId, which marks the end of paging for the caller.
            nextPageId = "";
        }
        try {
            callBack.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MyNetworkInfo getMyNetworkInfo() {
        return myNetworkInfo;
    }

    public Device getDevice() {
        return device;
    }

    public ArrayList<Device> getNextPageOfDevices() { return devices; }

    public String getNextPageId() { return nextPageId; }

    public ArrayList<DownActiveMonitor> getDownActiveMonitorsList() {
        return downActiveMonitorsList;
    }

    public User getUser() {
        return user;
    }

    public int getErrorTitle() { return errorTitle; }

    public int getErrorMessage() { return errorMessage; }

    public boolean checkIfTokenExpired() {
        // Check to see if token expired or unable to connect
        int lastResponseCode =  apiAuth.getLastResponseCode();
        // Returns true only for a 401 whose error.code is "TokenExpired". Any other 401 returns
        // false and goes on to the caller's parse path.
        if (lastResponseCode == 401) {
            JSONObject json = apiAuth.getLastResponseAsJsonObject();
            String errorCode = "";
            try {
                errorCode = (String) json.getJSONObject("error").get("code");
                if (errorCode.equals("TokenExpired")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (lastResponseCode == 0) {
            try {
                // When the response code is 0, logoutCall runs, and the method still returns false
                // to its caller.
                logoutCall.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void updateUser(Callable callBack) {
        String accessToken = "";
        String refreshToken = "";
        JSONObject json = apiAuth.getLastResponseAsJsonObject();
        // Any status other than 200 logs the user out instead of retrying.
        if (apiAuth.getLastResponseCode() == 200) {
            try {
                accessToken = (String) json.get("access_token");
                refreshToken = (String) json.get("refresh_token");
                // The username comes from userLocalStore, because the refresh reply carries only
                // tokens.
                user = new User(userLocalStore.getLastUsedUserName(), accessToken, refreshToken);
                userLocalStore.storeUserData(user);
                userLocalStore.setLoggedInUser(true);
                // The token is replaced before callBack runs, so a request reissued by the
                // callback is sent with the new access token.
                apiAuth.overWriteToken(accessToken);
                // callBack may be null, so a refresh can run without a follow-up call.
                if (callBack != null) {
                    callBack.call();
                }
            } catch (Exception e) {
                // A reply without both tokens is printed and dropped: the callback does not run
                // and no logout happens.
                e.printStackTrace();
            }

        } else {
            try {
                logoutCall.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void attemptLogin(String url, final String username, String password, final Callable callBack, final Callable failCallBack) {

        // Replaces any previous ApiAuth, built from the caller's URL and username with an empty
        // token.
        apiAuth = new ApiAuth(url, username, "");

        // First attemptLogin the user's credentials with the api then pass the response to the callBack function.
        try {
            HashMap<String, String> paramaters = new HashMap<String, String>();
            paramaters.put("grant_type", "password");
            paramaters.put("password", password);
            paramaters.put("username", username);

            apiAuth.setParamaters(paramaters);
            apiAuth.setUrlResource("token");
            apiAuth.setHttpMethod("POST");

            // Execute the Async network call in the ExecuteNetworkOperation class
            execute = new ExecuteNetworkOperation(apiAuth, new Callable() {
                @Override
                public Object call() throws Exception {
                    parseLoginResponse(username, callBack, failCallBack);
                    return null;
                }
            });
            execute.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void renewToken(final Callable callBack) {

        try {
            HashMap<String, String> paramaters = new HashMap<String, String>();
            paramaters.put("grant_type", "refresh_token");
            // Needs a non-null user, which comes from the context constructor, parseLoginResponse
            // or an earlier updateUser.
            paramaters.put("refresh_token", user.getRefreshToken());
            // This leaves apiAuth configured for the token endpoint. The retried request therefore
            // sets its own resource and method again when it is called anew.
            apiAuth.setParamaters(paramaters);
            apiAuth.setUrlResource("token");
            apiAuth.setHttpMethod("POST");

            // Execute the Async network call in the ExecuteNetworkOperation class
            execute = new ExecuteNetworkOperation(apiAuth, new Callable() {
                @Override
                public Object call() throws Exception {
                    updateUser(callBack);
                    return null;
                }
            });
            execute.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void getMyNetworkInformation(final Callable callBack) {
        try {
            HashMap<String, String> paramaters = new HashMap<String, String>();
            apiAuth.setParamaters(paramaters);
            apiAuth.setUrlResource("device-groups/0/status");
            apiAuth.setHttpMethod("GET");

            // Execute the Async network call in the ExecuteNetworkOperation class
            execute = new ExecuteNetworkOperation(apiAuth, new Callable() {
                @Override
                public Object call() throws Exception {
                    // For example, a 401 TokenExpired reply leads to renewToken, then updateUser,
                    // then this method again with the same callBack, which sends a fresh request.
                    if (checkIfTokenExpired()) {
                        // Renew the token and restart the function
                        renewToken(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                getMyNetworkInformation(callBack);
                                return null;
                            }
                        });
                    } else {
                        // Parse the json
                        parseMyNetworkResponse(callBack);
                    }
                    return null;
                }
            });
            execute.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getDeviceDetailsInformation(final String deviceId, final Callable callBack) {

        try {
            // Sets no parameters, so apiAuth keeps whichever parameters the previous request set.
            apiAuth.setUrlResource("devices/" + deviceId);
            apiAuth.setHttpMethod("GET");

            // Execute the Async network call in the ExecuteNetworkOperation class
            execute = new ExecuteNetworkOperation(apiAuth, new Callable() {
                @Override
                public Object call() throws Exception {
                    if (checkIfTokenExpired()) {
                        // Renew the token and restart the function
                        renewToken(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                getDeviceDetailsInformation(deviceId, callBack);
                                return null;
                            }
                        });
                    } else {
                        // Parse the json
                        parseDeviceDetails(callBack);
                    }
                    return null;
                }
            });
            execute.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getDeviceListInfo(final String state, final String nextPageId, final String search, final Callable callBack) {
        try {
            HashMap paramaters = new HashMap<>();
            paramaters.put("state", state);
            // Each page asks for up to 100 devices, and the Integer value is why a raw HashMap is
            // used.
            paramaters.put("limit", 100);
            // nextPageId must not be null; an empty string requests the first page.
            if (!nextPageId.isEmpty()) {
                paramaters.put("pageId", nextPageId);
            }
            // A null search omits the parameter entirely.
            if (search != null) {
                paramaters.put("search", search);
            }

            apiAuth.setParamaters(paramaters);
            apiAuth.setUrlResource("device-groups/0/devices");
            apiAuth.setHttpMethod("GET");

            // Execute the Async network call in the ExecuteNetworkOperation class
            execute = new ExecuteNetworkOperation(apiAuth, new Callable() {
                @Override
                public Object call() throws Exception {
                    if (checkIfTokenExpired()) {
                        // Renew the token and restart the function
                        renewToken(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                getDeviceListInfo(state, nextPageId, search, callBack);
                                return null;
                            }
                        });
                    } else {
                        // Parse the json
                        parseDeviceListResponse(callBack);
                    }
                    return null;
                }
            });
            execute.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startStopMaintenanceMode(final boolean enabled, final String deviceId, final Callable callBack) {
        try {
            HashMap paramaters = new HashMap<>();
            // The body is a single "json" parameter holding the text "{ enabled: true }" or "{
            // enabled: false }".
            paramaters.put("json", "{ enabled: " + enabled + " }");

            // doAsJson is set on the shared apiAuth and is not reset here, so it stays true for
            // later requests made through the same apiAuth.
            apiAuth.doAsJson = true;
            apiAuth.setParamaters(paramaters);
            apiAuth.setUrlResource( "devices/" + deviceId + "/config/maintenance");
            apiAuth.setHttpMethod("PUT");

            // Execute the Async network call in the ExecuteNetworkOperation class
            new ExecuteNetworkOperation(apiAuth, new Callable() {
                @Override
                public Object call() throws Exception {
                    if (checkIfTokenExpired()) {
                        // Renew the token and restart the function
                        renewToken(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                startStopMaintenanceMode(enabled, deviceId, callBack);
                                return null;
                            }
                        });
                    } else {
                        // The reply is not parsed. callBack runs for any response that is not a
                        // TokenExpired 401, including error statuses.
                        callBack.call();
                    }
                    return null;
                }
            }).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
