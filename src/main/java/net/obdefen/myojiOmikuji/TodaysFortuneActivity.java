/*
 * Shows the three lucky surnames of the day. onCreate starts a worker thread (run) that turns the
 * current day of year and year into three row ids, reads those rows from the MYOJIOMIKUJI table
 * into luckyList, then signals the handler, which fills the three rank texts on the main thread,
 * loads an SNS page and closes the progress dialog. luckyList is shared: run writes it, and the
 * handler and the three rank listeners read its first three entries. Tapping a rank opens a search
 * screen in a separate app package with that surname, or offers its store page when that package
 * is missing. The banner ad follows the activity's pause, resume and destroy calls.
 */
package net.obdefen.myojiOmikuji;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionBar.Action;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodaysFortuneActivity extends Activity implements Runnable{
	/**
	 * Points at the AdView that onCreate builds and adds in code, not the layout placeholder, so
	 * onPause, onResume and onDestroy act on the banner that is actually shown.
	 */
	private AdView adView;
	/**
	 * Created only on a fresh launch and null otherwise, which is why the handler and onDestroy
	 * both check for null before touching it.
	 */
	private ProgressDialog progressDialog;
	int baseNum;
	/**
	 * Filled on the worker thread and read on the main thread only after the handler's message
	 * arrives. The handler and the listeners read indexes 0 to 2, so they rely on all three
	 * computed ids existing in the table.
	 */
	List<Map<String, Object>> luckyList;
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and may
	 * update views. The message content is ignored, and any message triggers a full refresh of the
	 * screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Calendar calendar = Calendar.getInstance();
			// Calendar.MONTH is zero-based, so 1 is added. For example, March gives 2, which is
			// shown as 3.
			String todayMonth = Integer.toString(calendar.get(Calendar.MONTH) + 1);
			String todayDate = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
			TextView tv = (TextView)findViewById(R.id.messageText);
			tv.setText(todayMonth + "月" + todayDate + "日最も幸運な名字は…");
			tv = (TextView)findViewById(R.id.rank1Text);
			tv.setText(luckyList.get(0).get("MYOJIKANJI").toString());
			// Each rank text gets the listener that reads the same list index, so text and tap
			// target stay paired.
			tv.setOnClickListener(rank1Listener);
			tv = (TextView)findViewById(R.id.rank2Text);
			tv.setText(luckyList.get(1).get("MYOJIKANJI").toString());
			tv.setOnClickListener(rank2Listener);
			tv = (TextView)findViewById(R.id.rank3Text);
			tv.setText(luckyList.get(2).get("MYOJIKANJI").toString());
			tv.setOnClickListener(rank3Listener);
			WebView snsWebView = (WebView) findViewById(R.id.snsWebView);
			// JavaScript and script-opened windows are enabled for the remote SNS page loaded
			// next.
			snsWebView.getSettings().setJavaScriptEnabled(true);
			snsWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			snsWebView.getSettings().setLoadWithOverviewMode(true);
	    	snsWebView.loadUrl("https://" + getText(R.string.serverUrl) + "/mapp/todaysFortuneSns.htm");
	    	// Link taps inside the SNS page are routed to CustomBrowserClient, which logs them and
	    	// hands them to an external viewer.
	    	snsWebView.setWebViewClient(new CustomBrowserClient());
			// isShowing is checked as well as null, so a dialog that is already closed is not
			// dismissed again.
			if (progressDialog != null && progressDialog.isShowing()) {		// 閉じる
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Logs an analytics event, then checks for the other package with getApplicationInfo. That
	 * call throws NameNotFoundException when the package is absent, and the catch block is the
	 * path to the store prompt. The other two rank listeners differ only in the list index they
	 * read.
	 */
	OnClickListener rank1Listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(TodaysFortuneActivity.this);
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "幸運な名字 名字由来netへ");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked");
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Button");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			PackageManager pkManager = getPackageManager();
			try {
				// The returned info is not used; the call is made only for its exception.
				pkManager.getApplicationInfo("net.obdefen.myojiAndroid", 0);
				Intent callIntent = new Intent();
				callIntent.setClassName("net.obdefen.myojiAndroid", 
						"net.obdefen.myojiAndroid.SearchResultActivity");
				// The surname goes to the other app's activity as the myojiKanji extra, the same
				// key in all three rank listeners.
				callIntent.putExtra("myojiKanji", luckyList.get(0).get("MYOJIKANJI").toString());
				// NEW_TASK with MULTIPLE_TASK starts the other app's screen in its own task rather
				// than on this activity's back stack.
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(callIntent);
			} catch (PackageManager.NameNotFoundException e) {
				confirmMarket();
			}
		}
	};
	
	/**
	 * Same flow as rank1Listener, using the second entry of luckyList.
	 */
	OnClickListener rank2Listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(TodaysFortuneActivity.this);
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "幸運な名字 名字由来netへ");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked");
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Button");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			PackageManager pkManager = getPackageManager();
			try {
				pkManager.getApplicationInfo("net.obdefen.myojiAndroid", 0);
				Intent callIntent = new Intent();
				callIntent.setClassName("net.obdefen.myojiAndroid", 
						"net.obdefen.myojiAndroid.SearchResultActivity");
				callIntent.putExtra("myojiKanji", luckyList.get(1).get("MYOJIKANJI").toString());
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(callIntent);
			} catch (PackageManager.NameNotFoundException e) {
				confirmMarket();
			}
		}
	};
	
	/**
	 * Same flow as rank1Listener, using the third entry of luckyList.
	 */
	OnClickListener rank3Listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(TodaysFortuneActivity.this);
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "幸運な名字 名字由来netへ");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked");
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Button");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			PackageManager pkManager = getPackageManager();
			try {
				pkManager.getApplicationInfo("net.obdefen.myojiAndroid", 0);
				Intent callIntent = new Intent();
				callIntent.setClassName("net.obdefen.myojiAndroid", 
						"net.obdefen.myojiAndroid.SearchResultActivity");
				callIntent.putExtra("myojiKanji", luckyList.get(2).get("MYOJIKANJI").toString());
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(callIntent);
			} catch (PackageManager.NameNotFoundException e) {
				confirmMarket();
			}
		}
	};
	
	/**
	 * Logs the tap, then opens MyojiOmikujiActivity on top of this screen.
	 */
	OnClickListener goToMainListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(TodaysFortuneActivity.this);
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "名字別の運勢はこちらボタン");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked");
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Button");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			Intent intent = new Intent(TodaysFortuneActivity.this, MyojiOmikujiActivity.class);
			startActivity(intent);
		}
	};
	
	/**
	 * Uses the same install probe as the rank listeners but logs no analytics event. It opens the
	 * other package's TopActivity, or its store prompt when the package is missing.
	 */
	OnClickListener namaeYuraiListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			PackageManager pkManager = getPackageManager();
			try {
				pkManager.getApplicationInfo("net.namae_yurai.namaeAndroid", 0);
				Intent callIntent = new Intent();
				callIntent.setClassName("net.namae_yurai.namaeAndroid", 
						"net.namae_yurai.namaeAndroid.TopActivity");
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(callIntent);
			} catch (PackageManager.NameNotFoundException e) {
				confirmMarketNamaeAndroid();
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView adds content, otherwise the
		// framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.todaysfortune);
        
		// The progress dialog shows only on a fresh launch, with no saved state or empty saved
		// state. A recreated activity runs the query without it.
		if (savedInstanceState==null || savedInstanceState.isEmpty()) {	// スレッドを起動して、お籤を処理する
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("");
			progressDialog.setMessage("幸運な名字を調べています");
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}
		// The worker starts whether or not a dialog was shown. Views read by the handler already
		// exist because setContentView ran first.
		new Thread(this).start();

		Button mainButton = (Button) findViewById(R.id.goToMainButton);
		mainButton.setOnClickListener(goToMainListener);

		Button namaeYuraiButton = (Button) findViewById(R.id.namaeYuraiButton);
		namaeYuraiButton.setOnClickListener(namaeYuraiListener);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setHomeAction(new HomeAction());
        actionBar.addAction(new AccessRankingAction());
        actionBar.addAction(new TodaysFortuneAction());
        actionBar.addAction(new HowToUseAction());
        actionBar.addAction(new AboutAction());
        actionBar.addAction(new PreferenceAction());
        
		// アプリリンク
		WebView appsWebView = (WebView) findViewById(R.id.appsWebView);
		appsWebView.loadUrl("file:///android_asset/apps.html");
		// Every link in the local asset page is sent to an ACTION_VIEW intent. Returning true
		// stops the WebView from navigating itself, and a null url is simply consumed.
		appsWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url != null) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(i);
					return true;
				}
				return true;
			}
		});

		appsWebView.setVerticalScrollBarEnabled(false);
		// タッチ時に縦方向のスクロールを行わないようにする
		appsWebView.setOnTouchListener(new WebView.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Keeps the y of the initial touch in m_downY for the later events of the same
					// gesture.
					m_downY = event.getY();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					// Move, up and cancel events are pinned to the down y, so the WebView only
					// sees horizontal motion and never scrolls vertically. Returning false still
					// lets it handle taps.
					event.setLocation(event.getX(), m_downY);
					break;
				}
				return false;
			}
		});

		// Look up the AdView placeholder from the layout.
		adView = (AdView) this.findViewById(R.id.adView);

		// Request an ad.
	    AdRequest request = new AdRequest.Builder()
	        .build();

		/*
		 * Replace the placeholder with a new AdView of adaptive size.
		 */
		ViewGroup parentView = (ViewGroup) adView.getParent();
		// The placeholder is dropped and a fresh AdView is added to the same parent, so its
		// adaptive size can be set in code from the screen width.
		parentView.removeView(adView);
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdSize adSize = getAdSize();
		// The size has to be set before loadAd is called below.
		adView.setAdSize(adSize);
		parentView.addView(adView);

		// Start loading the ad.
		adView.loadAd(request);
    }

    @Override
	public void run() {
		/*
		 * 今日の日付からMYOJIOMIKUJIテーブル用のIDを求める
		 * 年と年間日数を乱数の種に混ぜる
		 */
		Calendar calendar = Calendar.getInstance();
		int modDays = calendar.get(Calendar.DAY_OF_YEAR);
		// The three formulas give ids in disjoint ranges: 1 to 3333, 3334 to 6666 and 6667 to
		// 9999. The same day and year always give the same ids, so the result holds for the whole
		// day. For example, if modDays*79 plus the year is 9924, then 9924 % 3333 + 1 = 3259.
		int randomId1 = (modDays * 79 + calendar.get(Calendar.YEAR)) % 3333 + 1;
		int randomId2 = (modDays * 83 + calendar.get(Calendar.YEAR)) % 3333 + 3334;
		int randomId3 = (modDays * 89 + calendar.get(Calendar.YEAR)) % 3333 + 6667;
		
		// The database read happens here, off the main thread, and the result is stored before the
		// message is sent.
		luckyList = todaysFortuneLucky(randomId1, randomId2, randomId3);
		// Hands control back to the main thread; the message value 0 is not read.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Runs on the worker thread. Because ORDER BY _id is combined with the disjoint id ranges,
	 * list order matches randomId1, randomId2, randomId3. An id with no row gives a shorter list.
	 * RANK stores the row's _id, not its position.
	 */
	private List<Map<String, Object>> todaysFortuneLucky(int randomId1, int randomId2, int randomId3) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
		MyojiData myojiData = MyojiData.getInstance(this, getResources().getAssets());
		SQLiteDatabase db = myojiData.getReadableDatabase();
		StringBuilder buf = new StringBuilder("SELECT _id, MYOJIKANJI FROM MYOJIOMIKUJI ");
		buf.append("WHERE _id=? OR _id=? OR _id=? ORDER BY _id");
		String sql = buf.toString();
		// The ids are bound as string arguments to the ? placeholders rather than joined into the
		// SQL text.
		String[] args = {Integer.toString(randomId1), Integer.toString(randomId2), Integer.toString(randomId3)};
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("MYOJIKANJI", cursor.getString(1));
			map.put("RANK", cursor.getInt(0));
			list.add(map);
		}
		// The cursor is closed before the helper, since it reads from that helper's database.
		cursor.close();
		myojiData.close();

		return list;
	}
	
	/**
	 * Asks whether to open the store page for the missing package. Yes launches a market: URI
	 * through ACTION_VIEW, and No has no listener, so it only closes the dialog.
	 */
	private void confirmMarket() {
		AlertDialog.Builder builder = new Builder(this);
		builder.setTitle(R.string.myoji_android_not_installed);
		builder.setMessage(R.string.myoji_android_confirm_goto_market);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {	// マーケットへ
				Uri uri = Uri.parse("market://details?id=net.obdefen.myojiAndroid");
				Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(mIntent);
			}
		});
		builder.setNegativeButton(R.string.no, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Same prompt as confirmMarket, for the other missing package and with its own title and
	 * message strings.
	 */
	private void confirmMarketNamaeAndroid() {
		AlertDialog.Builder builder = new Builder(this);
		builder.setTitle(R.string.namae_Android_not_installed);
		builder.setMessage(R.string.namae_Android_confirm_goto_market);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {	// マーケットへ
				Uri uri = Uri.parse("market://details?id=net.namae_yurai.namaeAndroid");
				Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(mIntent);
			}
		});
		builder.setNegativeButton(R.string.no, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

    // ホーム呼び出しハンドラ
    private class HomeAction implements Action {

        @Override
        public void performAction(View view) {
        	Intent intent = new Intent(TodaysFortuneActivity.this, MyojiOmikujiActivity.class);
        	startActivity(intent);
        }

        @Override
        public int getDrawable() {
            return R.drawable.ic_launcher;
        }
    }

    // アクセスランキングメニューハンドラ
    private class AccessRankingAction implements Action {

        @Override
        public void performAction(View view) {
        	Intent intent = new Intent(TodaysFortuneActivity.this, LotteryAccessRankingActivity.class);
        	startActivity(intent);
        }

        @Override
        public int getDrawable() {
            return R.drawable.ic_menu_access;
        }
    }

    // 今日の運勢メニューハンドラ
    private class TodaysFortuneAction implements Action {

        @Override
        public void performAction(View view) {
        	// Starts a new instance of this same activity on top, which reruns the query and shows
        	// a progress dialog again.
        	Intent intent = new Intent(TodaysFortuneActivity.this, TodaysFortuneActivity.class);
        	startActivity(intent);
        }

        @Override
        public int getDrawable() {
            return R.drawable.ic_menu_fortune;
        }
     }

    // 使い方メニューハンドラ
    private class HowToUseAction implements Action {

        @Override
        public void performAction(View view) {
        	Intent intent = new Intent(TodaysFortuneActivity.this, HowToUseActivity.class);
        	startActivity(intent);
        }

        @Override
        public int getDrawable() {
            return R.drawable.ic_menu_help;
        }
     }
    
    // アプリ情報表示ハンドラ
    private class AboutAction implements Action {

        @Override
        public void performAction(View view) {
        	Intent intent = new Intent(TodaysFortuneActivity.this, AboutActivity.class);
        	startActivity(intent);
        }

        @Override
        public int getDrawable() {
            return R.drawable.ic_menu_info_details;
        }
     }

    // 詳細設定呼び出しハンドラ
    private class PreferenceAction implements Action {

        @Override
        public void performAction(View view) {
        	Intent intent = new Intent(TodaysFortuneActivity.this, PreferenceActivity.class);
        	startActivity(intent);
        }

        @Override
        public int getDrawable() {
            return R.drawable.ic_menu_settings;
        }
     }
 
	/**
	 * メニュー作成
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only two of the inflated items, how-to-use and app info, are handled in
		// onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * メニュー選択
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		// Ids not matched below fall through without logging, and the method still returns true,
		// which consumes them.
		switch(item.getItemId()) {
		/*
		 * 使い方
		 */
		case R.id.menu_howtouse:
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "使い方");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked");
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Button");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			startActivity(new Intent(this, HowToUseActivity.class));
			break;
		/*
		 * アプリ情報
		 */
		case R.id.menu_info:
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "アプリ情報");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked");
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Button");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			startActivity(new Intent(this, AboutActivity.class));
			break;
		}
		return true;
	}

	/**
	 * Shared between the ACTION_DOWN case and the later events of the touch listener in onCreate.
	 */
	float m_downY;
	
	/** 
	 * AdMobで使用。Pause時の処理 
	 */
	@Override
	protected void onPause() {
	  // The ad is paused before the activity itself pauses.
	  adView.pause();
	  super.onPause();
	}
    
	/** AdMobで使用。Destroy時の処理 */
	@Override
	protected void onDestroy() {
	  // A query still running must not leave its dialog on the closed window.
	  if (progressDialog != null) progressDialog.dismiss();
	  // Releases the banner before the activity is torn down.
	  adView.destroy();
	  super.onDestroy();
	}

	/** AdMobで使用。Resume時の処理 */
	@Override
	public void onResume() {
	  super.onResume();
	  // The ad resumes only after super.onResume has run.
	  adView.resume();
	}
	 
	/**
	 * 画面幅に合わせたアダプティブバナーのサイズを求める
	 * 
	 * @return 広告サイズ
	 */
	public AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Converts pixels to density-independent units and truncates the result. For example, 1080
		// px at density 2.75 gives 392.7, which becomes 392.
		int adWidth = (int) (widthPixels / density);

		// Returns an anchored adaptive banner size for the current orientation at that width.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

    /**
     * Each link tapped in the SNS page is logged and then opened by an external ACTION_VIEW
     * handler. Returning true keeps the WebView on its current page.
     */
    private class CustomBrowserClient extends WebViewClient {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(TodaysFortuneActivity.this);
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SNSクリック");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked");
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Button");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        	startActivity(intent);
        	return true;
    	}

    }
}
