/*
 * Builds and sends one HTTP or HTTPS request at a time from state held in the object. A caller
 * sets the base URL, resource, path, method and parameters through the chained setters, then calls
 * execute. execute assembles the URL and hands off to executeHttps or executeHttp according to the
 * scheme. Both of those methods follow the same flow: set headers, write a body for POST and PUT,
 * then read the status and body. They store the results in lastResponseCode, lastResponse and
 * headerFields for the getters. Parameters written into a query string or body are removed from
 * the map, so they go out once, and the JSON mode flag resets after one POST or PUT.
 */
package com.dornetec.whatsupgold.domain;

import android.webkit.URLUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiAuth
{
    /**
     * Ends with a slash once set through setBaseUrl, so execute can append urlResource directly;
     * clearAll sets it to empty.
     */
    private String baseUrl;

    private String urlResource;
    private String urlPath;
    private String httpMethod;
    /**
     * Raw map read by both payload builders; keys and values become text through String.valueOf,
     * and they come out in HashMap iteration order, not insertion order.
     */
    private HashMap paramaters;
    /**
     * Body of the latest non-empty response, or the text socket timeout after a timeout; an empty
     * body leaves the earlier value in place.
     */
    private String lastResponse;
    private String payload;
    private String username;
    private Map<String, List<String>> headerFields;
    private int lastResponseCode;
    private String token;
    /**
     * When true, the next POST or PUT sends a JSON body with a Bearer header; the request methods
     * set it back to false after using it.
     */
    public boolean doAsJson;

    public ApiAuth(String baseUrl, String username, String token){
        doAsJson = false;
        setBaseUrl(baseUrl);
        this.username = username;
        this.token = token;

        urlResource = "";
        urlPath = "";
        httpMethod = "GET";
        paramaters = new HashMap();
        lastResponse = "";
        payload = "";
        lastResponseCode = 0;
        headerFields = new HashMap<String, List<String>>();
        // Sets a JVM-wide system property, so it applies to every connection in the process, not
        // only to those made by this object.
        System.setProperty("jsse.enableSNIExtension", "false");
    }

    public ApiAuth setBaseUrl(String baseUrl){
        this.baseUrl = baseUrl;
        if(!baseUrl.endsWith("/")) {
            this.baseUrl += "/";
        }
        return this;
    }

    public ApiAuth setUrlResource(String urlResource){
        this.urlResource = urlResource;
        return this;
    }

    public final ApiAuth setUrlPath(String urlPath){
        this.urlPath = urlPath;
        return this;
    }

    public ApiAuth setHttpMethod(String httpMethod){
        this.httpMethod = httpMethod;
        return this;
    }

    public String getLastResponse(){
        return lastResponse;
    }

    public Map<String, List<String>> getHeaderFields(){
        return this.headerFields;
    }



    /**
     * Keeps the caller's map itself, so later removals by the payload builders and by
     * clearParamaters also empty the caller's map.
     */
    public ApiAuth setParamaters(HashMap<String, String> paramaters){
        this.paramaters = paramaters;
        return this;
    }

    public ApiAuth clearParamaters(){
        paramaters.clear();
        return this;
    }

    public ApiAuth setParamater(String key, String value){
        paramaters.put(key, value);
        return this;
    }

    public ApiAuth removeParamater(String key){
        paramaters.remove(key);
        return this;
    }

    public ApiAuth overWriteToken(String token){
        this.token = token;
        return this;
    }

    public int getLastResponseCode(){
        return lastResponseCode;
    }

    /**
     * Resets the text fields to empty and the code to 0 but leaves doAsJson and headerFields as
     * they are; setBaseUrl must be called again before execute, since an empty base gives no valid
     * URL.
     */
    public ApiAuth clearAll(){
        this.paramaters.clear();
        this.baseUrl = "";
        this.username = "";
        this.token = "";
        this.urlResource = "";
        this.urlPath= "";
        this.httpMethod= "";
        this.lastResponse= "";
        this.payload= "";
        this.lastResponseCode= 0;
        this.token= "";
        return this;
    }

    /**
     * Returns null when lastResponse is not a JSON object, for instance while it is still empty or
     * after a timeout, when it holds socket timeout.
     */
    public JSONObject getLastResponseAsJsonObject(){
        try {
            return new JSONObject(lastResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Produces form encoding: each key and value passes through URLEncoder with UTF-8 and the
     * pairs are joined with &, so q mapped to a b gives q=a+b; an empty map yields an empty
     * string.
     */
    private String getPayloadAsString() throws UnsupportedEncodingException {
        StringBuilder payload = new StringBuilder();
        int x = 0;
        Iterator it = paramaters.entrySet().iterator();



        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            if(x > 0){
                payload.append("&");
            }
            payload.append(URLEncoder.encode(String.valueOf(pair.getKey()), "UTF-8"));
            payload.append("=");
            payload.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));

            it.remove(); // each parameter is consumed once written
            x++;
        }
        return payload.toString();
    }

    /**
     * Writes only the values, with no keys and no encoding, joined by &; a single parameter whose
     * value is a JSON document therefore becomes the body unchanged.
     */
    private String getPayloadAsJsonString(){
        StringBuilder payload = new StringBuilder();
        int x = 0;
        Iterator it = paramaters.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            if(x > 0){
                payload.append("&");
            }
            payload.append(pair.getValue());

            it.remove(); // each parameter is consumed once written
            x++;
        }
        return payload.toString();
    }

    /**
     * Returns the response body, or an empty string when any exception escapes URL building or the
     * request call.
     */
    public String execute() {
        String response = "";
        try {
            StringBuilder urlString = new StringBuilder(baseUrl + urlResource);
            if(!urlPath.equals("")) {
                urlString.append("/" + urlPath);
            }

            // Parameters go onto the URL only for GET, where they are consumed; for other methods
            // they stay in the map for the body builders.
            if(paramaters.size() > 0){
                if(httpMethod.equals("GET")){
                    payload = getPayloadAsString();
                    urlString.append("?" + payload);
                }
            }

            URL url = new URL(urlString.toString());
            // The scheme of the built URL decides which connection class is used.
            if (URLUtil.isHttpsUrl(url.toString())) {
                response = executeHttps(url);
            }
            else {
                response = executeHttp(url);
            }
        } catch (Exception e) {

        }
        return response;
    }

    /**
     * Returns the collected body text, or Socket timeout when opening the output stream or reading
     * the status times out; other failures are printed and yield whatever was read, possibly
     * empty, with status 0 if none arrived.
     */
    public String executeHttps(URL url) {
        HttpsURLConnection conn = null;
        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        int status = 0;
        try {
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod(httpMethod);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // These are defaults for every request; the JSON branch and the bodiless branch below
            // replace Authorization with a Bearer token.
            conn.setRequestProperty("Authorization", "Basic");
            // Limits connection setup to 30000 ms, that is 30 seconds.
            conn.setConnectTimeout(30000);
            // Only POST and PUT send a body; every other method takes the else branch with a
            // Bearer header and no body.
            if(httpMethod.equals("POST") || this.httpMethod.equals("PUT")){
                if(this.doAsJson == true){
                    conn.setRequestProperty("Authorization", "Bearer " + token);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    payload = getPayloadAsJsonString();
                    // Reset so the JSON mode covers this one request only.
                    this.doAsJson = false;
                }
                else{
                    payload = getPayloadAsString();
                }

                conn.setDoInput(true);
                conn.setDoOutput(true);
                try {
                    OutputStream os = null;
                    try{
                        os = conn.getOutputStream();
                    }catch (SocketTimeoutException e){
                        this.lastResponseCode = 0;
                        this.lastResponse = "socket timeout";
                        return "Socket timeout";
                    }
                    // The body goes out as UTF-8 bytes; the payload builder has already removed
                    // its parameters from the map.
                    byte[] input = payload.getBytes("UTF-8");
                    os.write(input, 0, input.length);
                    os.flush();
                    os.close();

                    // Headers and status are read after the body is written and the stream closed,
                    // so the request is complete before the response is fetched.
                    this.headerFields = conn.getHeaderFields();
                    status = conn.getResponseCode();

                    // For codes of 400 and above the server's message is on the error stream,
                    // while getInputStream would throw an IOException instead.
                    if (status >= 400) {
                        reader = new BufferedReader(new InputStreamReader((conn.getErrorStream())));
                    }
                    else {
                        reader = new BufferedReader(new InputStreamReader((conn.getInputStream())));
                    }
                    String line;
                    // Lines are joined without separators, so a multi-line body comes back as one
                    // line.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conn.disconnect();
            }
            else{
                // Requests without a body use the Bearer token whatever doAsJson holds.
                conn.setRequestProperty("Authorization", "Bearer " + token);
                try{
                    status = conn.getResponseCode();
                }catch (SocketTimeoutException e){
                    this.lastResponseCode = 0;
                    this.lastResponse = "socket timeout";
                    return "Socket timeout";
                }
                try {
                    if (status >= 400) {
                        reader = new BufferedReader(new InputStreamReader((conn.getErrorStream())));
                    }
                    else {
                        reader = new BufferedReader(new InputStreamReader((conn.getInputStream())));
                    }
                    this.headerFields = conn.getHeaderFields();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored even on failure, so a code of 0 means no status was received.
        this.lastResponseCode = status;

        // An empty result keeps the previous lastResponse, so lastResponseCode is the way to tell
        // whether this request produced new text.
        if(!result.toString().equals("")){
            this.lastResponse = result.toString();
        }
        return result.toString();
    }

    /**
     * Same flow as executeHttps over a plain HttpURLConnection, with the same headers, timeout,
     * body rules, timeout replies and state updates.
     */
    public String executeHttp(URL url) {
        HttpURLConnection conn = null;
        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        int status = 0;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(httpMethod);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Authorization", "Basic");
            conn.setConnectTimeout(30000);
            if(httpMethod.equals("POST") || this.httpMethod.equals("PUT")){
                if(this.doAsJson == true){
                    conn.setRequestProperty("Authorization", "Bearer " + token);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    payload = getPayloadAsJsonString();
                    this.doAsJson = false;
                }
                else{
                    payload = getPayloadAsString();
                }

                conn.setDoInput(true);
                conn.setDoOutput(true);
                try {
                    OutputStream os = null;
                    try{
                        os = conn.getOutputStream();
                    }catch (SocketTimeoutException e){
                        this.lastResponseCode = 0;
                        this.lastResponse = "socket timeout";
                        return "Socket timeout";
                    }
                    byte[] input = payload.getBytes("UTF-8");
                    os.write(input, 0, input.length);
                    os.flush();
                    os.close();

                    this.headerFields = conn.getHeaderFields();
                    status = conn.getResponseCode();

                    if (status >= 400) {
                        reader = new BufferedReader(new InputStreamReader((conn.getErrorStream())));
                    }
                    else {
                        reader = new BufferedReader(new InputStreamReader((conn.getInputStream())));
                    }
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conn.disconnect();
            }
            else{
                conn.setRequestProperty("Authorization", "Bearer " + token);
                try{
                    status = conn.getResponseCode();
                }catch (SocketTimeoutException e){
                    this.lastResponseCode = 0;
                    this.lastResponse = "socket timeout";
                    return "Socket timeout";
                }
                try {
                    if (status >= 400) {
                        reader = new BufferedReader(new InputStreamReader((conn.getErrorStream())));
                    }
                    else {
                        reader = new BufferedReader(new InputStreamReader((conn.getInputStream())));
                    }
                    this.headerFields = conn.getHeaderFields();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.lastResponseCode = status;

        if(!result.toString().equals("")){
            this.lastResponse = result.toString();
        }
        return result.toString();
    }


}
