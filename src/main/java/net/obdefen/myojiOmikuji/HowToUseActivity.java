/*
 * Displays a usage page in one WebView and an apps page in a second, scroll-restricted WebView,
 * alongside an inquiry button, a row of navigation actions and an adaptive banner ad. onCreate
 * wires all of these in turn, replacing the layout's ad view with one built in code and sized to
 * the screen width. The pause, resume and destroy callbacks then act on that same ad instance, so
 * they rely on onCreate having assigned it. The inquiry button opens a confirmation dialog, and
 * only its OK button hands the contact page to an external browser.
 */
package net.obdefen.myojiOmikuji;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.markupartist.android.widget.ActionBar;

public class HowToUseActivity extends Activity {

	/**
	 * Ad view created in onCreate; onPause, onResume and onDestroy call it without a null check,
	 * so it must be set before any of them runs.
	 */
	private AdView adView;
	/**
	 * Y position of the last ACTION_DOWN on the apps WebView; later move, up and cancel events are
	 * pinned to this value.
	 */
	float m_downY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, because Android rejects a
		// feature request once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.howtouse);

		WebView howToUseWebView = (WebView)this.findViewById(R.id.howToUseWebView);
		// No WebViewClient is set on this view here, so its links are handled by the WebView's
		// default behaviour rather than the override used for the apps view.
		howToUseWebView.loadUrl("https://www.maker.example/howToUseAndroid/myojiOmikuji/howToUse.html");
		
		((Button)findViewById(R.id.inquiryButton)).setOnClickListener(inquiryListener);

		// The home action comes first, then five actions in the order they are added;
		// HowToUseAction starts a fresh copy of this same screen.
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
        		// A null URL is swallowed: returning true tells the WebView not to load anything.
        		if(url == null){
        			return true;
        		}
        			// Every other link is passed to an external app through ACTION_VIEW, and
        			// returning true keeps the small WebView from navigating itself.
        			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        			// NEW_TASK together with MULTIPLE_TASK starts the viewer in a task of its own
        			// instead of on top of this screen.
        			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        			startActivity(intent);
        			return true;
        	}
        });
        // The listener below keeps the page from scrolling vertically, so the scroll bar is hidden
        // as well.
        appsWebView.setVerticalScrollBarEnabled(false);
        appsWebView.setOnTouchListener(new View.OnTouchListener() {

        	// Every event after a down is moved back to the down's Y, so only horizontal motion
        	// reaches the WebView; for example, a down at y=40 followed by a move at y=90 is
        	// delivered as y=40.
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
                // Returning false still lets the WebView handle the adjusted event, so taps and
                // horizontal drags keep working.
                return false;
        	}
        });
        
        // adViewの生成
        adView = (AdView) findViewById(R.id.adView);
        // Adの読み込み
        AdRequest adRequest = new AdRequest.Builder().build();
        // The layout's ad view is detached and replaced by one built in code so the ad unit and
        // adaptive size can be set before loading; addView without an index appends it at the end
        // of the same parent.
        ViewGroup parent = (ViewGroup) adView.getParent();
        parent.removeView(adView);
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        parent.addView(adView);
        // The ad is loaded only after the new view has been attached and sized.
        adView.loadAd(adRequest);

	}

	
	/**
	 * Opens a confirmation dialog; the cancel button has a null listener, so it just closes the
	 * dialog.
	 */
	View.OnClickListener inquiryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			new AlertDialog.Builder(HowToUseActivity.this)
			.setTitle("お問い合わせ")
			.setMessage("お問い合わせページに移動します。\nよろしいですか？\n(ブラウザが開きます)")
			.setPositiveButton("OK", new OkListener())
			.setNegativeButton("キャンセル", null)
			.show();
			
		}
		
	};

	/**
	 * Runs only for the dialog's OK button, which it checks through BUTTON_POSITIVE, and then
	 * opens the contact page in an external browser as a new task.
	 */
	public class OkListener implements DialogInterface.OnClickListener {
	    
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        if (which == DialogInterface.BUTTON_POSITIVE) {
	        	
	    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.maker.example/contact_app.html"));
	        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	    		HowToUseActivity.this.startActivity(intent);
	            
	        }
	    }
	    
	}
	
	/**
	 * Each action class supplies an icon through getDrawable and starts its named activity with a
	 * plain explicit intent when pressed.
	 */
	private class HomeAction implements ActionBar.Action {

		@Override
		public void performAction(View view) {
			Intent intent = new Intent(
					HowToUseActivity.this,
					MyojiOmikujiActivity.class);

			startActivity(intent);
		}

		@Override
		public int getDrawable() {
			return R.drawable.ic_launcher;
		}
	}

	private class AccessRankingAction implements ActionBar.Action {

		@Override
		public void performAction(View view) {
			Intent intent = new Intent(
					HowToUseActivity.this,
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
					HowToUseActivity.this,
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
					HowToUseActivity.this,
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
					HowToUseActivity.this,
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
					HowToUseActivity.this,
					PreferenceActivity.class);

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
		// Inflates R.menu.menu; returning true makes the menu visible.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the usage and info items are handled; any other item falls through the empty
		// default and is still reported as consumed by returning true.
		switch (item.getItemId()) {
		case R.id.menu_howtouse:
			Intent howToUseIntent = new Intent(this, HowToUseActivity.class);
			startActivity(howToUseIntent);

			break;
		case R.id.menu_info:
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);

			break;
		default:
		}
		return true;
	}

	@Override
	public void onPause() {
		// The ad is paused before super.onPause, while onResume below resumes it only after
		// super.onResume.
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public void onDestroy() {
		// Releases the ad view before the activity is torn down.
		adView.destroy();
		super.onDestroy();
	}

	public AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The width is converted from pixels to density-independent pixels, and the cast
        // truncates; for example, 1080 px at density 2.625 gives 411.43, so adWidth is 411.
        int adWidth = (int) (widthPixels / density);

        // The SDK returns an anchored adaptive banner size for that width in the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


}
