/*
 * Collects a child's age and gender. When the use icon is tapped, it uploads them with the device
 * uuid and passes control on through broadcasts. onCreateView keeps one inflated root view, and
 * onActivityCreated reads the arguments and calls init. init wires the gender buttons, the age
 * wheel and the use icon, whose handler later reads the uuid, enter flag and version stored there.
 * The age and gender fields are updated by the wheel and gender listeners and read when the
 * upload, started on its own thread, builds its request body.
 */
package com.lorratec.wifibox.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.view.CycleWheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessFragment extends Fragment {
    private MyApplication myApplication;

    private View rootView;

    private CycleWheelView ageWheelviw;
    private TextView sex_no;
    private TextView sex_man;
    private TextView sex_female;
    /**
     * Numeric value of the wheel's selected label, 3 to 20; set to the default label at the end of
     * init and changed on each selection.
     */
    private int age;

    private String bogonickname;
    private String sexValue;
    /**
     * muuid keeps the activation uuid from the arguments for the click handler and the upload;
     * uuid is assigned from it only on click.
     */
    private String uuid, muuid;
    /**
     * True only on an instance restored from state that onSaveInstanceState wrote.
     */
    private boolean isSave;
    /**
     * Read from the arguments with default 1 and forwarded unchanged in the click's bundle.
     */
    private int version;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated once and reused when the view is recreated. It is first
        // detached from any previous parent, because an Android view can have only one parent and
        // adding it to the new container would otherwise throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_success, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks that state was saved; a restored instance records it in isSave.
        outState.putBoolean("cache", true);

    }


    private boolean mActiveEnter = false;
    private boolean mActiveWay = false;
    /**
     * Begun once in onActivityCreated and reused by the use-icon click to queue removal of the
     * current view.
     */
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            isSave = savedInstanceState.getBoolean("cache");
        }
        fragmentManager = getActivity().getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // init and argument reading run on every creation, restored or not, since a recreated
        // instance starts with its view, listeners and fields unset.
        {
            init(rootView);
            // The arguments must carry "activation_uuid"; the value is kept in muuid, which the
            // click handler calls equals on.
            String uuid = getArguments().getString("activation_uuid");
            mActiveEnter = getArguments().getBoolean("activation_enter", false);
            version = getArguments().getInt("version", 1);
            if (getActivity() != null && CacheHelper.getInstance(getActivity()) != null
                    && CacheHelper.getInstance(getActivity()).findDeviceByUuid(uuid) != null) {
                int netType = CacheHelper.getInstance(getActivity()).findDeviceByUuid(uuid).netType;
            }

            muuid = uuid;

        }


    }

    private ImageView id_iv_use;

    private void init(View view) {
        id_iv_use = (ImageView) view.findViewById(R.id.id_iv_use);
        myApplication = (MyApplication) getActivity().getApplication();
        // The upload starts on its own thread and the handler continues at once, so the broadcasts
        // below do not wait for the server reply.
        id_iv_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        postInformation();

                    }
                }).start();

                MainFragment mainFragment = (MainFragment) myApplication.getCurrentFragment(0);

                String tempUUID = (String) SPUtils.get(getActivity(), "uuid", "");
                transaction.remove(myApplication.getCurrentView());
                if (muuid.equals(tempUUID)) {
                    L.e("lym", "temp======");
                }

                // The bundle repeats the uuid, enter flag and version this fragment received, so
                // the receiver of msg 0x33 gets the same arguments.
                Bundle bundle = new Bundle();
                bundle.putString("activation_uuid", muuid);
                bundle.putBoolean("activation_enter", mActiveEnter);
                bundle.putInt("version", version);
                uuid = muuid;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.putExtra("msg", 0x33);
                intent.putExtras(bundle);
                activity.sendBroadcast(intent);
                // Records the shown state, turns AUTO off and stores muuid as "uuid", the value a
                // later click reads back as tempUUID.
                SPUtils.put(getActivity(), "isShowOrHide", true);
                SPUtils.put(activity, "AUTO", false);
                SPUtils.put(getActivity(), "uuid", muuid);
                // 再发送一条带命令的广播
                Intent intents = new Intent(Intent.ACTION_MAIN);
                intents.putExtra("msg", 0x2c);
                intents.putExtra("cmd", 0x50);

                activity.sendBroadcast(intents);

            }
        });


        sex_no = (TextView) view.findViewById(R.id.sex_no_btn);
        sex_man = (TextView) view.findViewById(R.id.sex_man_btn);
        sex_female = (TextView) view.findViewById(R.id.sex_female_btn);


        // Each button gets its own listener instance, but all of them write the same sexValue and
        // gender fields.
        sex_no.setOnClickListener(new SexClickListener());
        sex_man.setOnClickListener(new SexClickListener());
        sex_female.setOnClickListener(new SexClickListener());


        // Starts with the no-answer button highlighted, matching the initial gender value 0.
        changeBtnBackground(1);
        ageWheelviw = (CycleWheelView) view.findViewById(R.id.cycleWheelView);
        List<String> labels = new ArrayList<>();
        // Labels run from "3" to "20", eighteen entries, so position p holds age p + 3.
        for (int i = 3; i < 21; i++) {
            labels.add(i + "");
        }
        // The default position 3 set further down maps to the label "6".
        ageWheelviw.setLabels(labels);
        // 同时显示3个标签
        try {
            ageWheelviw.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        // 不循环滚动
        ageWheelviw.setCycleEnable(false);
        // 此处设置默认选中的项目
        // 参数为position
        ageWheelviw.setSelection(3);

        // 设置透明度渐变 最上面的和最下面的不透明度是不一样的
        ageWheelviw.setAlphaGradual(0.6f);

        // 设置分隔线的颜色和宽度
        ageWheelviw.setDivider(Color.parseColor("#ff939393"), 4);

        ageWheelviw.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                Log.d("test", label);
                // A null label leaves age at its previous value.
                if (label != null) {
                    age = Integer.parseInt(label);
                }

            }
        });
        // Seeds age from the wheel's selected label so it holds a value even if the user never
        // scrolls; with the default position 3 this is 6.
        age = Integer.parseInt(ageWheelviw.getSelectLabel());

    }


    /**
     * Parses the string form Build.VERSION.SDK, so "23" gives 23; text that is not a number gives
     * 0.
     */
    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    /**
     * Maps each button to a display text, a gender code and a highlight index that is the gender
     * code plus one: no answer 0 and 1, male 1 and 2, female 2 and 3. Any other view id only
     * leaves sexValue non-null.
     */
    private class SexClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            if (sexValue == null) {
                sexValue = new String();
            }
            switch (v.getId()) {
                case R.id.sex_no_btn:
                    sexValue = "-";
                    gender = 0;
                    changeBtnBackground(1);
                    break;

                case R.id.sex_man_btn:
                    sexValue = "男";
                    gender = 1;
                    changeBtnBackground(2);
                    break;
                case R.id.sex_female_btn:
                    sexValue = "女";
                    gender = 2;
                    changeBtnBackground(3);
                    break;
            }
        }
    }


    /**
     * Resets all three buttons to a white background with black text, then highlights one: 1 no
     * answer, 2 male, 3 female. Any other value leaves none highlighted.
     */
    private void changeBtnBackground(int sex) {
        sex_female.setBackgroundResource(R.color.al_white);
        sex_man.setBackgroundResource(R.color.al_white);
        sex_no.setBackgroundResource(R.color.al_white);


        sex_female.setTextColor(Color.BLACK);
        sex_man.setTextColor(Color.BLACK);
        sex_no.setTextColor(Color.BLACK);

        if (sex == 1) {
            sex_no.setBackgroundResource(R.mipmap.fill_one);
            sex_no.setTextColor(Color.WHITE);
        } else if (sex == 2) {
            sex_man.setBackgroundResource(R.mipmap.fill_two);
            sex_man.setTextColor(Color.WHITE);
        } else if (sex == 3) {
            sex_female.setBackgroundResource(R.mipmap.fill_three);
            sex_female.setTextColor(Color.WHITE);
        }
    }
    private int gender = 0;//0-不愿意透露  1-男  2-女


    /**
     * Reads muuid, age and gender at the moment the worker thread runs and sends every value as a
     * string. For example, age 10 and female give age "10" and gender "2" inside the child_info
     * object, with bogo_nickname "none".
     */
    private void postInformation() {
        Log.e("dj", "postinformation");
        // A new request queue is created on every call.
        RequestQueue requestqueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        Map<String, String> map = new HashMap<String, String>();
        map.put("serial_number", muuid);
        map.put("age", age + "");
        map.put("gender", gender + "");
        map.put("bogo_nickname", "none");
        JSONObject jsonObject = new JSONObject(map);
        JSONObject babyjson = new JSONObject();
        try {
            babyjson.put("child_info", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("successfragment", "babyjson: " + babyjson);
        String httpurl = "http://api.example:8080/J-R1-admin/childInfos/save";
        // Volley delivers both listeners on the main thread by default, although this request is
        // queued from the worker thread.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, httpurl, babyjson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("successfragment", "successfragment response -> " + response.toString());
                try {
                    // Only rc 200 and 3001 are logged; other codes pass silently, and a reply
                    // without rc lands in the JSONException branch.
                    int rc = response.getInt("rc");
                    if (rc == 200) {
                        Log.e("dj", "宝贝信息提交成功");
                    } else if (rc == 3001) {
                        Log.e("dj", "宝贝信息提交失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("successfragment", error.getMessage(), error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };

        requestqueue.add(jsonObjectRequest);

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
