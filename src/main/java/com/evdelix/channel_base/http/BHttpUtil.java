/*
 * Wraps one shared OkHttpClient and Gson for HTTP calls: GET requests, raw JSON POSTs, and POSTs
 * whose parameters are first wrapped with common data and then signed. The post overloads funnel
 * into the six-argument version. That version optionally calls appendParams, serializes the result
 * to JSON and enqueues it, so the BCallback delivers the outcome on the main thread. appendParams
 * builds the wrapper and passes it to toSign, which adds the sign field.
 */
package com.evdelix.channel_base.http;

import com.evdelix.channel_base.common.ServiceInfo;
import com.evdelix.channel_base.utils.GsonCreator;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class BHttpUtil {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BHttpUtil mInstance;
    private Gson mGson;
    private OkHttpClient client;

    private static final int READ_TIME_OUT = 20;
    private static final int CONNECTION_TIME_OUT = 20;
    private static final int WRITE_TIME_OUT = 20;

    private BHttpUtil(){
        // Null map values are written as JSON null rather than dropped, and characters such as <
        // and & are written as they are rather than as unicode escapes.
        mGson = new GsonBuilder()
                .serializeNulls()// 可以return null
                .disableHtmlEscaping() // 取消掉输出HTML标签
                .create();
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIME_OUT,TimeUnit.SECONDS)
                .build();
    }

    public static BHttpUtil getInstance(){
        if(mInstance == null){
            synchronized (BHttpUtil.class){
                if(mInstance == null){
                    mInstance = new BHttpUtil();
                }
            }
        }
        return mInstance;
    }
    public OkHttpClient getClient(){
        return client;
    }
    public void get(String pUrl,BCallback pCallback){
        Request request = new Request.Builder().url(pUrl).build();
        client.newCall(request).enqueue(pCallback);
    }

    /**
     * Runs the call synchronously on the calling thread, so it must not be used on Android's main
     * thread. The caller must close the returned Response.
     */
    public Response getExecute(String pUrl) throws IOException {
        Request request = new Request.Builder().url(pUrl).build();
        return client.newCall(request).execute();
    }

    /**
     * Defaults: common fields appended, no role, setCommon true.
     */
    public void post(String pUrl, Map<String,Object> params, BCallback pCallback){

        post(pUrl,params,true,false,pCallback);
    }

    public void post(String pUrl, Map<String,Object> params, boolean isLogin, BCallback pCallback){

        post(pUrl,params,true,isLogin,pCallback);
    }

    public void post(String pUrl, Map<String,Object> params, boolean appendCommon, boolean isLogin, BCallback pCallback){

        post(pUrl,params,appendCommon,isLogin,true,pCallback);
    }

    public void post(String pUrl, Map<String,Object> params, boolean appendCommon, boolean isLogin,boolean setCommon,BCallback pCallback){

        Map<String,Object> realParams = params;
        if(appendCommon){
            realParams = appendParams(params,isLogin,setCommon);
        }

        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type,mGson.toJson(realParams));
        Request request = new Request.Builder().url(pUrl).addHeader("content-type","application/json")
                .post(body).build();

        client.newCall(request).enqueue(pCallback);
    }

    /**
     * Sends the params as given, with no common fields and no sign.
     */
    public void postOnlyone(String pUrl, Map<String,Object> params, BCallback pCallback){

        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type,mGson.toJson(params));
        Request request = new Request.Builder().url(pUrl).addHeader("content-type","application/json")
                .post(body).build();
        client.newCall(request).enqueue(pCallback);
    }

    /**
     * TreeMap keeps keys sorted, so field order is alphabetical in both the sign input and the
     * body. role is added only when isLogin is true, and setRole is passed through to
     * ServiceInfo.getRole.
     */
    public Map appendParams(Map<String,Object> verifyMap,boolean isLogin,boolean setRole){
        Map<String,Object> dataMap = new TreeMap<>();
        dataMap.put("verify",verifyMap);
        dataMap.put("other", ServiceInfo.getOthers());
        dataMap.put("channel_platform",ServiceInfo.getChannelPlatForm());
        dataMap.put("device",ServiceInfo.getDeviceInfo());
        dataMap.put("game",ServiceInfo.getGameInfo());

        if(isLogin){
            dataMap.put("role",ServiceInfo.getRole(setRole));
        }
        return toSign(dataMap);
    }

    public static Map<String,Object> toSign(Map<String,Object> dataMap){
        Map<String,Object> signMap = new TreeMap<>();
        Gson gson = GsonCreator.createGson();
        // Each value becomes its own JSON text, so the sign is computed over a sorted map of key
        // to JSON string. For example, verify maps to the caller's whole params serialized as one
        // string.
        for (Map.Entry<String,Object> entry : dataMap.entrySet()){
            signMap.put(entry.getKey(), gson.toJson(entry.getValue()));
        }
        String sign = ServiceInfo.getSign(signMap);
        // sign is added after signing, so it is not part of its own input. The passed map itself
        // is changed and returned.
        dataMap.put("sign",sign);
        return dataMap;
    }
}
