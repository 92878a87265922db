/*
 * Shows parenting articles from MyApplication's essay list in a pull-to-refresh list and appends
 * more articles fetched from a web service through Volley. A pull refresh runs GetDataTask, which
 * queries with type 2 starting from the last element's ID, while reaching the last row queries
 * with type 1. Both paths go through volleyGet, whose response appends each article to the shared
 * essay list, refreshes the adapter and writes the whole list to articles.json through the
 * application. Tapping a row stores the chosen article on the application and broadcasts two
 * intents.
 */
package com.lorratec.wifibox.subfragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.db.AbDBHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.adapter.EssayAdapter;
import com.lorratec.wifibox.beans.EssayInfo;
import com.lorratec.wifibox.fragments.BaseContainerFragment;
import com.lorratec.wifibox.impl.HttpHelper;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.view.pulltorefresh.PullToRefreshBase;
import com.lorratec.wifibox.view.pulltorefresh.PullToRefreshListView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentingFragment extends BaseContainerFragment{
    /**
     * ID sent as the starting point of the next query; volleyGet sets it to the last article it
     * receives.
     */
    private String startArticleId = "0";
    /**
     * Number of articles requested per query.
     */
    private int pageNum = 5;
    /**
     * The value is sent as the query's type. The last-item listener sets 1 and, when switching
     * from type 2, starts from essay.get(0). A pull refresh sets 2 and starts from the last element.
     */
    private int type = 2;//1,下一片，2，上一页
	private PullToRefreshListView mListView;
	private EssayAdapter adapter;
	private AbDBHelper dbHelper;
	private MyApplication mApplication;
	private AnimationDrawable animationDrawable;
	private ImageView id_iv_loading;
    private List<EssayInfo> essay;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (MyApplication) getActivity().getApplication();
		// Runs in onCreate, before onActivityCreated reads getEssayInfos.
		mApplication.jsonParse();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_parenting, container, false);
		mListView = (PullToRefreshListView) view.findViewById(R.id.mListView);
		id_iv_loading= (ImageView) view.findViewById(R.id.id_iv_loading);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dbHelper = new AbDBHelper(getActivity());
		// The adapter, the click handler and volleyGet all use this one list object, so articles
		// appended to it show after the adapter is refreshed.
		essay = mApplication.getEssayInfos();
		adapter = new EssayAdapter(getActivity(), essay);
		
		mListView.setAdapter(adapter);

		mListView .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the refresh header with the current date and time before loading.
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDataTask().execute();
			}
		});

		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {			
			@Override
			public void onLastItemVisible() {
				// The start ID is reset to essay.get(0) only when switching from another type;
				// repeated last-item events keep the ID left by the previous response.
				if(type != 1){
				type = 1;
				startArticleId = essay.get(0).getId();
				}
				volleyGet();	
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			     // Rows map to the list in reverse: with 10 essays, position 1 gives index 9 and
			     // position 10 gives index 0, so positions must run from 1 to the list size.
			     EssayInfo info = essay.get(essay.size() - position);
			     Log.e("dj", "setEssayinfo");
			     // The article is stored before the two broadcasts go out.
			     mApplication.setEssayInfo(info);
			     Intent intentHide = new Intent("com.jieli.wifibox.HIDE_TITLE");
				 getActivity().sendBroadcast(intentHide);
				 Intent intent = new Intent("com.jieli.wifibox.ESSAY");
				 getActivity().sendBroadcast(intent);
			}
		});
		id_iv_loading.setVisibility(View.INVISIBLE);
	}



	private void volleyGet() {
	    // The query carries startArticleId, pageNum and type.
	    String url = "http://api.example:8080/R1/learning/parenting/get"+"?startArticleId="+startArticleId+"&pageNum="+pageNum+"&type="+type;
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						L.e("lym", "volleyget====>"+s);
						try {															 
							JSONObject jsonObject = new JSONObject(s);								
							String msg = jsonObject.getString("msg");
							int rc = jsonObject.getInt("rc");
							// Only rc 200 hides the loading image here; the non-empty branch below
							// hides it as well.
							if(rc ==200){
								id_iv_loading.setVisibility(View.GONE);
							}														
							JSONObject json = jsonObject.getJSONObject("data");
							if(json!=null){
							    JSONArray articles = (JSONArray)json.getJSONArray("articles");	    
							    if(articles.length()>0){
							    	for(int i=0;i<articles.length();i++){
							    		EssayInfo info = new EssayInfo();
							    		JSONObject article = (JSONObject)articles.opt(i);
							    		String id =  article.getString("id");
							    		String brief =  article.getString("brief");
							    		String content_html =  article.getString("content_html");
							    		String pic_link =  article.getString("pic_link");
							    		String title =  article.getString("title");
							    		// Overwritten for each article, so after the loop it holds
							    		// the last article's ID for the next query.
							    		startArticleId = id;
							    		info.setArticleId(id);
							    		info.setBrief(brief);
							    		info.setContent_html(content_html);
							    		info.setPic_link(pic_link);
							    		info.setTitle(title);
							    		essay.add(info);
							    	}
							    	// After appending, the adapter is given the list and redrawn,
							    	// and the pull refresh is ended.
							    	adapter.refresh(essay);
							    	adapter.notifyDataSetChanged();
							    	id_iv_loading.setVisibility(View.GONE);
							    	mListView.onRefreshComplete();
							    	
							    	//缓存数据
							    	mApplication.writeToStorage("articles.json", mApplication.listToJsonArray(essay).getBytes());								    	
							    }else{
							    	// An empty article array ends the refresh and shows the
							    	// server's msg with a no-new-data notice.
							    	mListView.onRefreshComplete();
							    	Toast.makeText(getActivity(), msg+"，已没有最新数据!", Toast.LENGTH_SHORT).show();
							    }							
							}							  
							} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					         @Override
					         public void onErrorResponse(VolleyError volleyError) {
					        	 // A failed request only hides the loading image.
					        	 id_iv_loading.setVisibility(View.GONE);
					         }
				         });
		L.e("lym", startArticleId+"--->"+pageNum+"--->"+type);		
	    // Tagged volleyGet and queued on the shared Volley queue from HttpHelper.
	    stringRequest.setTag("volleyGet");
	    HttpHelper.getInstance(getActivity()).getmVolleyQueue().add(stringRequest);
	}
	
	
	/**
	 * Pull-refresh worker: it queues a type-2 query and waits one second, then ends the refresh
	 * and redraws the list on the main thread whether or not the response has arrived.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {		
			try {
				type = 2;
				// With an empty list, the previous startArticleId is kept.
				if(essay.size()>0)
				startArticleId = essay.get(essay.size()-1).getId();
				volleyGet();
				Thread.sleep(1 *1000);
			}catch (InterruptedException e){
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {

			mListView.onRefreshComplete();
			adapter.refresh(essay);
			adapter.notifyDataSetChanged();
		}
	}
	
    /**
     * Writes the bitmap as a JPEG at quality 100 into the app's private file storage (mode 0)
     * under the given name, then flushes and closes the stream.
     */
    public void saveMyBitmap(Bitmap mBitmap,String filename) {
        FileOutputStream fOut = null;
        try {
            fOut = getActivity().openFileOutput(filename, 0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }        
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
