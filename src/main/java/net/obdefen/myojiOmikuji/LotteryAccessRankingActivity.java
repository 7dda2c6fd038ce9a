/*
 * Fetches a surname access ranking as JSON from the server on a background thread and shows it in
 * two lists, one using the men's names and one using the women's, with the same rank column in
 * each. onCreate shows a progress dialog only on a fresh start and then starts a thread that runs
 * run(). run() stores the response in str and posts a message, and the handler then parses str on
 * the main thread, fills both lists and dismisses the dialog. Tapping a row opens LotteryActivity
 * with that surname and a sex extra of "0" or "1". The screen also carries the same navigation
 * actions, apps WebView and adaptive banner as the other screens.
 */
package net.obdefen.myojiOmikuji;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.markupartist.android.widget.ActionBar;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryAccessRankingActivity extends Activity implements Runnable{

	/**
	 * Response body, written by the worker thread in run() and read by the handler; doGet leaves
	 * it null on failure, and onCreate sets it to "" when restoring.
	 */
	String str;
	ListView listViewMen;
	ListView listViewWomen;
	private SimpleAdapter adapterMen;
	private SimpleAdapter adapterWomen;
	String myojiKanji = "";
	String namae = "";
	/**
	 * Created only on a fresh start, so it stays null after a recreation; the handler and
	 * onDestroy both check for that.
	 */
	private ProgressDialog progressDialog;
	
	private AdView adView;
	float m_downY;
	
    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there and may touch the list views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        	// The lists are filled only when str has content and is not the literal "fail";
        	// otherwise they stay empty, but the dialog is still dismissed below.
        	if(str != null && str.length() != 0 && ! str.equals("fail")){

        		// The same row list backs both adapters, and each adapter reads its own name key
        		// from it.
        		List<Map<String, String>> data = parseJSON(str);
   
        		// For each row, SimpleAdapter copies "rank" into col1 and "myojiKanjiMen" into
        		// col2.
        		adapterMen =  new SimpleAdapter(getApplicationContext(),
        				data, R.layout.lottery_access_list,
        				FROM_MEN, TO);

        		listViewMen.setAdapter(adapterMen);
        		
        		listViewMen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        		@Override
	        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	        			//タッチしたアイテムの名字を取得
	        			TextView listText = (TextView)view.findViewById(R.id.col2);
	        			
	        			// The surname comes from the tapped row's col2 text, not from the data
	        			// list by position.
	        			String selectedItem = listText.getText().toString();

	        			// Rows whose surname is empty open nothing.
	        			if(selectedItem.length() != 0){
			        		Intent intent = new Intent(
			        				LotteryAccessRankingActivity.this,
			        				LotteryActivity.class);

			    			// "0" marks a pick from the men's list; the women's list sends "1".
			    			intent.putExtra("sex", "0");
			    			intent.putExtra("myojiKanji", selectedItem);
			        		startActivity(intent);
	        			}
	        		}
	        	});
        		
        		// Same layout and rank column as above, but col2 shows "myojiKanjiWomen".
        		adapterWomen =  new SimpleAdapter(getApplicationContext(),
        				data, R.layout.lottery_access_list,
        				FROM_WOMEN, TO);
        		listViewWomen.setAdapter(adapterWomen);
        		
        		listViewWomen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        		@Override
	        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	        			//タッチしたアイテムの名字を取得
	        			TextView listText = (TextView)view.findViewById(R.id.col2);
	        			
	        			String selectedItem = listText.getText().toString();

	        			if(selectedItem.length() != 0){
			        		Intent intent = new Intent(
			        				LotteryAccessRankingActivity.this,
			        				LotteryActivity.class);

			    			intent.putExtra("sex", "1");
			    			intent.putExtra("myojiKanji", selectedItem);
			        		startActivity(intent);
	        			}
	        		}
	        	});
        	}

		    // progressDialog is null when a recreated activity fetched again without it.
		    if (progressDialog != null) progressDialog.dismiss();
        }
    };
	
	
	/**
	 * FROM_MEN, FROM_WOMEN and TO pair up by index: the first key goes to col1 and the second to
	 * col2.
	 */
	private static final String[] FROM_MEN = { "rank", "myojiKanjiMen" };
	private static final String[] FROM_WOMEN = { "rank", "myojiKanjiWomen" };
	private static final int[] TO = {R.id.col1, R.id.col2};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.lottery_access_ranking);
		
		listViewMen = (ListView)findViewById(R.id.list_men);
		listViewWomen = (ListView)findViewById(R.id.list_women);

		// When the activity is recreated with saved state, the lists are fetched again without the
		// dialog.
		if(savedInstanceState != null && ! savedInstanceState.isEmpty()){
			str = "";
		}else{

		    progressDialog = new ProgressDialog(this);
		    progressDialog.setTitle("通信中");
		    progressDialog.setMessage("データ取得中・・・");
		    progressDialog.setIndeterminate(false);
		    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    progressDialog.show();
		}

		// Runs run() on a new thread; the rest of onCreate continues at once, and the result comes
		// back through the handler.
		new Thread(this).start();

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new HomeAction());
		actionBar.addAction(new AccessRankingAction());
		actionBar.addAction(new TodaysFortuneAction());
		actionBar.addAction(new HowToUseAction());
		actionBar.addAction(new AboutAction());
		actionBar.addAction(new PreferenceAction());

		WebView appsWebView = (WebView)this.findViewById(R.id.appsWebView);
		appsWebView.loadUrl("file:///android_asset/apps.html");
	
		//WebViewの設定
        appsWebView.setWebViewClient(new WebViewClient(){
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url){
        		if(url == null){
        			return true;
        		}
        			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        			startActivity(intent);
        			return true;
        	}
        });
        appsWebView.setVerticalScrollBarEnabled(false);
        appsWebView.setOnTouchListener(new View.OnTouchListener() {

        	public boolean onTouch(View v, MotionEvent event) {
        		switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
             	   m_downY = event.getY();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
            		event.setLocation(event.getX(), m_downY);
                    break;
                }
                return false;
        	}
        });
        
        // adViewの生成
        adView = (AdView) findViewById(R.id.adView);
        // Adの読み込み
        AdRequest adRequest = new AdRequest.Builder().build();
        ViewGroup parent = (ViewGroup) adView.getParent();
        parent.removeView(adView);
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        parent.addView(adView);
        adView.loadAd(adRequest);

	}

	@Override
	public void run() {
        // The network request runs here because Android does not allow network access on the main
        // thread; the handler message is posted only after str has been assigned.
        str = doGet();
        
        // ハンドラのメッセージキューにセットする
        handler.sendEmptyMessage(0);
	}
	
	/**
	 * Builds the URL from the serverUrl string resource and sends a GET request with a ClientName
	 * header. On status 200 it returns the body decoded as UTF-8, and on any other status or any
	 * exception it returns null. The try-with-resources block closes the client in every case.
	 */
	public String doGet(){

		String url = "https://" + this.getText(R.string.serverUrl) + "/mapp/lotteryAccessRankingJSON.htm?";
		
		// 上記のURLのJSONデータを取得
		try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("ClientName", "myojiAndroid");
			HttpResponse response = httpClient.execute(httpGet);
			
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				// A non-200 status is thrown into the catch below so that it ends with the same
				// null result as a network error.
				throw new Exception("");
			}
			
			return EntityUtils.toString(response.getEntity(), "UTF-8");
        
		}catch (Exception e){
			return null;
		}
    }

	//JSON文字列からListViewに表示するアイテム(rank, myojiKanjiMen, myojiKanjiWomen)をリストにセットして取り出す
	public List<Map<String, String>> parseJSON(String jsonStr){
 		// Expects a top-level object holding a "list" array whose elements each have RANK,
 		// MYOJIKANJIMEN and MYOJIKANJIWOMEN.
 		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
 		Map<String, String> item;
 		
 		JSONObject json;

 		try {
  		// JSON全体のオブジェクト
 			json = new JSONObject(jsonStr);
 			
 			JSONArray list = json.getJSONArray("list");

 			for(int i = 0 ; i < list.length() ; i++){
 				item = new HashMap<String, String>();
 				// The rank text gets the suffix "位"; for example, an element with RANK "3"
 				// produces "3位".
 				item.put("rank", list.getJSONObject(i).getString("RANK") + "位");
 				item.put("myojiKanjiMen", list.getJSONObject(i).getString("MYOJIKANJIMEN"));
 				item.put("myojiKanjiWomen", list.getJSONObject(i).getString("MYOJIKANJIWOMEN"));
 				
 				data.add(item);
 			}

 			return data;
 			
		} catch (JSONException e) {
			// On a JSON error the method falls through to the return below, which hands back
			// whatever rows were added before the error; if the "list" array is missing, that is
			// an empty list.
			Log.d("NetaShare",e.getMessage());
		}
  		
 		return data;
	}

	@Override
	protected void onPause() {
		// The ad is paused before super.onPause, and onResume resumes it after super.onResume.
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A fetch still running must not leave its dialog on the closed window.
		if (progressDialog != null) progressDialog.dismiss();
		// The ad view is released after the dialog, before super.onDestroy runs.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	public AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent pixels; for example, 720 px at density 2.0 gives
        // 360.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

	private class HomeAction implements ActionBar.Action {

		@Override
		public void performAction(View view) {
			Intent intent = new Intent(
					LotteryAccessRankingActivity.this,
					MyojiOmikujiActivity.class);

			startActivity(intent);
		}

		@Override
		public int getDrawable() {
			return R.drawable.ic_launcher;
		}
	}

	/**
	 * Starts a new copy of this screen, which runs the fetch again with its own dialog.
	 */
	private class AccessRankingAction implements ActionBar.Action {

		@Override
		public void performAction(View view) {
			Intent intent = new Intent(
					LotteryAccessRankingActivity.this,
			    	LotteryAccessRankingActivity.class);

			startActivity(intent);
		}

		@Override
		public int getDrawable() {
			return R.drawable.ic_menu_access;
		}
	}

	private class TodaysFortuneAction implements ActionBar.Action {

		@Override
		public void performAction(View view) {
			Intent intent = new Intent(
					LotteryAccessRankingActivity.this,
					TodaysFortuneActivity.class);

			startActivity(intent);
		}

		@Override
		public int getDrawable() {
			return R.drawable.ic_menu_fortune;
		}
	}
	
	private class HowToUseAction implements ActionBar.Action {

		@Override
		public void performAction(View view) {
			Intent intent = new Intent(
					LotteryAccessRankingActivity.this,
					HowToUseActivity.class);

			startActivity(intent);
		}

		@Override
		public int getDrawable() {
			return R.drawable.ic_menu_help;
		}
	}
	
	private class AboutAction implements ActionBar.Action {

		@Override
		public void performAction(View view) {
			Intent intent = new Intent(
					LotteryAccessRankingActivity.this,
					AboutActivity.class);

			startActivity(intent);
		}

		@Override
		public int getDrawable() {
			return R.drawable.ic_menu_info_details;
		}
	}

	private class PreferenceAction implements ActionBar.Action {

		@Override
		public void performAction(View view) {
			Intent intent = new Intent(
					LotteryAccessRankingActivity.this,
					PreferenceActivity.class);

			startActivity(intent);

		}

		@Override
		public int getDrawable() {
			return R.drawable.ic_menu_settings;
		}
	}

}
