/*
 * Sends JSON bodies by HTTP POST through a Volley request queue and reports each outcome to one
 * registered listener. Each public request method picks an endpoint and hands the body to
 * postRequest, which cancels queued requests by several tags, builds a JsonObjectRequest with a
 * short retry policy, and enqueues it. A reply whose "rc" field is 200 calls onSuccess; any other
 * code calls onFailed with that code and "msg"; a network or HTTP error calls onFailed with -1.
 * setListener has to be called before the first reply arrives, because both callbacks use the
 * listener directly.
 */
package com.lorratec.wifibox.impl;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorratec.wifibox.ftp.Iconst;

import org.json.JSONObject;

public class HttpHelper implements Iconst {

    /**
     * Shared instance created on the first getInstance call; later calls return it and ignore
     * their context argument.
     */
    private static HttpHelper helper;
    private Context mContext;
    /**
     * Only one listener is held, so setting a new one sends the outcome of every request still in
     * flight to the newest listener.
     */
    private HttpResponseListener listener;
    //上传URL
    String TBZ_UPLOAD_URL = "http://server.example:8080/R1/file/upload";
    //获取文件列表URL
    String TBZ_DOWNLOAD_URL = "http://server.example:8080/R1/file/download";
    //反馈接口
    String TBZ_FEEDBACK_URL = "http://server.example:8080/J-R1-admin/feedback/save";

    String TBZ_JOINGROUP_URL = "http://server.example:8080/R1/user/joinGroup";
    String TBZ_CHANGE_USER_INFO_URL = "http://server.example:8080/R1/user/update";
    String TBZ_CHANGE_TALK_FILE_TIME = "http://server.example:8080/R1/downloadRecord/update";


//服务器返回的数据名和值
    String RESPOND_VALUE = "rc";
    String RESPOND_MSG = "msg";
    private boolean isJoinGroup = false;

    public static HttpHelper getInstance(Context context) {
        if (helper ==null){
            helper = new HttpHelper(context);
        }
        return helper;
    }

    /**
     * Public, so callers can also build separate instances, each with its own request queue,
     * outside the shared one.
     */
    public HttpHelper(Context context){
        mVolleyQueue = Volley.newRequestQueue(context);
        mContext = context;
    }

    public void setListener(HttpResponseListener ls){
        this.listener = ls;
    }

    //上传文件
    public void onUploadRequest(JSONObject uploadJson){
        postRequest(TBZ_UPLOAD_URL, uploadJson);
    }
//获取文件
    public void onDownloadRequest(JSONObject downloadJson){
        postRequest(TBZ_DOWNLOAD_URL, downloadJson);
    }
//提交反馈意见
    public void onSubmitFeedBackRequest(JSONObject feedBackJson){
        postRequest(TBZ_FEEDBACK_URL, feedBackJson);
    }
//加入群组
    public void onAddChatGroupRequest(JSONObject joinGroup){
        postRequest(TBZ_JOINGROUP_URL, joinGroup);
    }
//修改用户信息
    public void onChangeUserInfoRequest(JSONObject changeInfoJson){
        postRequest(TBZ_CHANGE_USER_INFO_URL, changeInfoJson);
    }
//修该录音时间
    public void onChangeFileTimeRequest(JSONObject changeFileTimeJson){
        postRequest(TBZ_CHANGE_TALK_FILE_TIME, changeFileTimeJson);
    }
    private RequestQueue mVolleyQueue;
    /**
     * The callbacks below run on Volley's delivery thread, which is the main thread by default, so
     * the listener is called there.
     */
    private void postRequest(String url, JSONObject jsonObject) {

        // Drops any queued requests tagged with these values before adding the new one; the
        // request built below is not given a tag.
        mVolleyQueue.cancelAll(TBZ_JOINGROUP_URL);
        mVolleyQueue.cancelAll("volleyGetLastTime");
        mVolleyQueue.cancelAll("volleyUserInfo");
        mVolleyQueue.cancelAll("volleyGetDownFileList");

        Log.e("postRequest",url+"-----["+jsonObject+"]");
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    Log.e("postReponse","//////////////////////respone : " + response);
                    if(response != null){
                        // optInt gives 0 when "rc" is missing or not a number, so such a reply
                        // goes to onFailed with code 0; a missing "msg" gives an empty message.
                        int respondFlag = response.optInt(RESPOND_VALUE);
                        String respondString = response.optString(RESPOND_MSG);
                        if(respondFlag == 200){
                            listener.onSuccess();
                        }else {
                            listener.onFailed(respondFlag, respondString);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("postRequest","JSON parse error");
                }
                }
                }, new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                    Log.e("postRequest", error.toString());
                                    // -1 marks a transport-level failure and is kept apart from
                                    // any server "rc" code.
                                    listener.onFailed(-1,error.toString());
                                }
                            });

                    // 5000 ms first timeout, one retry, backoff multiplier 1: Volley grows the
                    // timeout by timeout times multiplier, so the retry waits 10000 ms, about 15 s
                    // in all before onErrorResponse.
                    jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
                    Log.e("postRequest","//////////////////////url : " + url );
                    mVolleyQueue.add(jsonObjRequest);
                }


    /**
     * Lets callers add or cancel their own requests on the same queue, for example under the tags
     * cancelled in postRequest.
     */
    public RequestQueue getmVolleyQueue(){
        return mVolleyQueue;
    }

    /**
     * Neither callback's boolean result is read by this class.
     */
    public interface HttpResponseListener{
               boolean onSuccess();
               boolean onFailed(int errorNo , String message);
        }
    }
