/*
 * Runs a daily surname-compatibility fortune and the screen around it. A worker thread in run()
 * turns four inputs into baseNum: the user's surname, their sex, the current day and year, and a
 * fortune rank from 0 to 4. It maps baseNum to a table id, reads one surname from a bundled SQLite
 * table into result, and then posts an empty message. The Handler, on the main thread, builds
 * every text from those shared fields, loads a server web page, and may ping the server or ask for
 * a store review. The next button advances the rank and starts the same thread again, so the
 * fields are rewritten on each draw. The other listeners open companion apps, store pages or
 * screens, and the lifecycle methods keep the banner ad and the saved rank in step with the
 * activity.
 */
package net.obdefen.myojiOmikuji;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.markupartist.android.widget.ActionBar;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obdefen.util.network.NetworkUtil;
import net.obdefen.util.string.StringUtil;

/**
 * The activity is itself the Runnable for the draw. onCreate and lotteryListener each pass this to
 * a new Thread, so run() works on the fields of this instance, and its results reach the screen
 * only through handler.
 */
public class LotteryActivity extends Activity implements Runnable {

    /**
     * The user's surname from the intent extras. run() sums its char codes, and it also appears in
     * the header, the button labels and the web page query.
     */
    String myojiKanji = "";
    /**
     * Holds "0" or "1" as a string. run() replaces any other value, null included, with "0", and
     * the handler parses it to index the two-item sex label list.
     */
    String sex = "";
    String str;
    /**
     * Written by run() from myojiSearchLottery. It holds MYOJIKANJI and RANK when a row matched
     * and is empty otherwise.
     */
    Map result;
    /**
     * Set by run() before the message is sent. The handler reads its last digit for the fortune
     * category and its parity for the shown sex, and treats a negative value as no result.
     */
    int baseNum;

    /**
     * Created only on a fresh start, so it is null after a restore; that is why every dismiss
     * checks it first.
     */
    private ProgressDialog progressDialog;

    /**
     * Kept as a string and parsed wherever it is used. run() resets anything non-numeric or
     * outside 0–4 to "0", and onSaveInstanceState stores it so that a restored screen draws the
     * same rank.
     */
    String lottery = "0"; // 占い番号(0:大吉、1:中吉、2:吉、3:末吉、4:凶)

    /**
     * Created as a field initializer while the activity is built on the main thread, so
     * handleMessage runs there and may touch views. The message carries nothing: every value is
     * read from the fields that run() has just written.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // スクロールをTOPに戻す
            ((ScrollView) LotteryActivity.this.findViewById(R.id.scrollView1)).scrollTo(0, 0);

            // Indexed by lottery, from 0 to 4. The same order lets the next-button label use
            // lottery + 1, wrapped back to 0.
            List<String> labelsKikkyo = Arrays.asList("大吉", "中吉", "吉", "末吉", "凶(注意)");
            // Indexed by the last digit of baseNum. Java's % keeps the sign of the dividend, so a
            // negative baseNum gives a remainder of 0 or below and run() found no row for it. The
            // range test below then sends the user back to the top screen instead of indexing this
            // list.
            List<String> labelsUn = Arrays.asList("恋愛運", "仕事運", "勝負運", "成功運", "金運", "幸せ運", "売買運", "旅行運", "健康運", "遊び運");

            // baseNumが0以上(下一桁が0〜9)の場合のみ結果を表示
            if(baseNum >= 0) {

                // 運テキスト文字列を生成(下一桁）
                String unTxt = labelsUn.get(baseNum % 10);
                // Chosen on two axes: category 0 (love) or any other category, and rank 4 (the
                // only unlucky rank) or any luckier one. That gives four possible captions.
                String unTxt2;

                // 恋愛か恋愛以外かによって分岐
                if ((baseNum % 10) == 0) {
                    if (lottery.equals("4")) {
                        unTxt2 = "本日、少し距離を置きたいのは…";
                    } else {
                        unTxt2 = "恋の予感のお相手は…";
                    }
                } else {
                    if (lottery.equals("4")) {
                        unTxt2 = "一緒にいて運が少しダウンするのは…";
                    } else {
                        unTxt2 = "一緒にいて運がアップするのは…";
                    }
                }

                // 抽選された名字
                String myojiKanjiTxt = result.get("MYOJIKANJI").toString();

                // 数値フォーマット(カンマ区切り)
                NumberFormat nf = NumberFormat.getNumberInstance();

                // 吉凶テキスト文字列を生成
                String kikkyoTxt = labelsKikkyo.get(Integer.parseInt(lottery));

                // 名字の抽選用性別テキスト
                List<String> labelsSexGakushu = Arrays.asList("男性", "女性");
                // For love, the shown sex is the opposite of the user's: sex "0" gives (0 + 1) % 2
                // = 1, the second label, and "1" gives 0. Otherwise lottery * 2 is always even, so
                // the choice follows the parity of baseNum: 38293 is odd and gives the second
                // label, while 38294 gives the first. baseNum is non-negative in this branch, so
                // the index is always 0 or 1.
                String sexGakushu;
                if(baseNum % 10 == 0){
                    // 恋愛の場合
                    sexGakushu = labelsSexGakushu.get((Integer.parseInt(sex) + 1) % 2); // ひっくり返し
                } else {
                    // 一緒にいて運が上がるかダウンするかの場合
                    sexGakushu = labelsSexGakushu.get((baseNum + Integer.parseInt(lottery) * 2) % 2); // 吉凶による
                }

                // メッセージテキストを生成
                String messageTxt;
                // Rank 4 gets advice to get along with the drawn surname. Every other rank gets
                // advice to seek it out, with the surname and sex repeated in a second sentence.
                if(lottery.equals("4")){
                    messageTxt = "本日一日、近くの" + myojiKanjiTxt + "さん(" + sexGakushu + ")とうまくお付き合いしてみてはいかがでしょうか。";
                } else {
                    messageTxt = "本日相性の良い、近くの" + myojiKanjiTxt + "さん(" + sexGakushu + ")を探してみてはいかがでしょうか。"
                            + myojiKanjiTxt + "さん(" + sexGakushu+ ")の有名人の写真を持っているだけでも運気が上がります。";
                }

                // 次に見られる吉凶を生成
                int wariTxtInt = Integer.parseInt(lottery) + 1;
                // Uses the same wrap as lotteryListener, so the button names the rank that the
                // next press will draw. Lottery 4 gives 5, which is reset to 0, the first label.
                if(wariTxtInt == 5) wariTxtInt = 0;
                String wariTxt = labelsKikkyo.get(wariTxtInt);

                // ヘッダーテキストを生成
                String sexTxt = labelsSexGakushu.get(Integer.parseInt(sex));
                // Calendar.MONTH counts from 0, hence the + 1 on the next line. The date is read
                // here, on the main thread, for the header text only.
                Calendar now = Calendar.getInstance();
                String nowMonth = Integer.toString(now.get(Calendar.MONTH) + 1);
                String nowDay  = Integer.toString(now.get(Calendar.DAY_OF_MONTH));
                TextView headerTextView = (TextView) LotteryActivity.this.findViewById(R.id.headerText);
                // The header pairs the user's own surname with their own sex label, while the
                // result line below shows the drawn surname with sexGakushu.
                headerTextView.setText("本日" + nowMonth + "月" + nowDay + "日\n" + myojiKanji + "さん(" + sexTxt + ")と相性の良い名字は…");

                // 大吉中吉を表示
                TextView kikkyoTextView = (TextView) LotteryActivity.this.findViewById(R.id.kikkyoText);
                kikkyoTextView.setText(kikkyoTxt);

                // 運を表示
                TextView unTextView = (TextView) LotteryActivity.this.findViewById(R.id.unText);
                unTextView.setText(unTxt + "(" + unTxt2 + ")");

                // 名字と性別を表示
                TextView myojiKanjiLotteryTextView = (TextView) LotteryActivity.this.findViewById(R.id.myojiKanjiLotteryText);
                myojiKanjiLotteryTextView.setText( myojiKanjiTxt + "さん(" + sexGakushu + ")" );

                // メッセージを表示
                TextView messageTextView = (TextView) LotteryActivity.this.findViewById(R.id.messageText);
                messageTextView.setText(messageTxt);

                // 次で見れるボタンテキスト
                Button wariNextButton = (Button) LotteryActivity.this.findViewById(R.id.lotteryNextButton);
                wariNextButton.setText(wariTxt + "を見る");
                // Re-enables the button that lotteryListener disabled, and only after every result
                // view has been filled.
                wariNextButton.setEnabled(true);

                // 自分の名字由来ボタンテキスト
                Button myMyojiYuraiButton = (Button) LotteryActivity.this.findViewById(R.id.myMyojiYuraiButton);
                myMyojiYuraiButton.setText(myojiKanji + "さんの詳細(名字由来netへ)");

                // 名字由来net詳細ボタンテキスト
                Button myojiYuraiButton = (Button) LotteryActivity.this.findViewById(R.id.myojiYuraiButton);
                // Labels the button whose listener opens the drawn surname. That listener reads
                // the surname from result again at click time.
                myojiYuraiButton.setText(myojiKanjiTxt + "さんの詳細(名字由来netへ)");

                WebView lotterySns = (WebView) LotteryActivity.this.findViewById(R.id.snsWebView);
                String encodedMyojiKanji = "";
                // UTF-8 is always supported by the Java platform, so this catch cannot fire in
                // practice. If it did, the page would get an empty surname parameter.
                try {
                    encodedMyojiKanji = URLEncoder.encode(myojiKanji, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The server page needs scripts and may open windows itself. Overview mode fits
                // the page width to the view.
                lotterySns.getSettings().setJavaScriptEnabled(true);
                lotterySns.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                lotterySns.getSettings().setLoadWithOverviewMode(true);
                lotterySns.loadUrl("https://" + getText(R.string.serverUrl) + "/mapp/lotterySns.htm?myojiKanji=" + encodedMyojiKanji + "&sex=" + sex);
                // CustomBrowserClient hands every link the page navigates to to an external viewer
                // instead of loading it inside this view.
                CustomBrowserClient client = new CustomBrowserClient();
                lotterySns.setWebViewClient(client);

                // Dismissed only after the views are filled, so on a fresh start the spinner
                // covers the whole draw. On a restore or a next press there is no showing dialog.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // 占い番号が0の場合のみアクセスアップデートする
                if(lottery.equals("0")){

                    // Only rank 0 is reported. That is the first draw of a fresh start, each time
                    // the next button wraps from rank 4 back to 0, or a restore that saved rank 0.
                    String uri = "https://" + getText(R.string.serverUrl) + "/mapp/lotteryAccessUpdate.htm?";
                    try {

                        // パラメータセット
                        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                        // Sends the user's own surname, not the drawn one. sex is already "0" or
                        // "1" here, because run() normalised it.
                        params.add(new BasicNameValuePair("myojiKanji", myojiKanji));
                        params.add(new BasicNameValuePair("sex", sex));

                        // Httpリクエスト
                        NetworkUtil networkUtil = new NetworkUtil();
                        // Sent from a pool thread, since Android forbids network calls on the main
                        // thread that this handler runs on. Any failure there is swallowed, and the
                        // result screen is already filled in either way.
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                            try {
                                networkUtil.doGetHttp(uri, params);
                            } catch (Exception e) {
                                // Do nothing.
                            }
                        });

                    } catch (Exception e) {
                        // Do nothing.
                    }
                }

                // 初回記録から2週間ごとにレビューを依頼する
                SharedPreferences settings = LotteryActivity.this.getSharedPreferences(LotteryActivity.this.getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                // The review timestamp is kept in the app's private preferences under
                // evalDialogTime. A value of 0 means nothing has been recorded yet, so the first
                // result only stores the current time.
                SharedPreferences.Editor editor = settings.edit();
                long now2 = System.currentTimeMillis();
                if (settings.getLong("evalDialogTime",0)==0){
                    editor.putLong("evalDialogTime", now2);
                    editor.commit();
                }
                else if( (settings.getLong("evalDialogTime",0) + (1000 * 60 * 60 * 24 * 14)) < now2) {
                    // The interval is computed in int: 1000 * 60 * 60 * 24 * 14 = 1,209,600,000
                    // ms, which still fits below Integer.MAX_VALUE, and the addition widens it to
                    // long. Once more than 14 days have passed, the ReviewManager in-app review
                    // flow is requested, and it is launched only if the request succeeds.
                    ReviewManager manager = ReviewManagerFactory.create(LotteryActivity.this);
                    Task<ReviewInfo> request = manager.requestReviewFlow();
                    request.addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // We got the ReviewInfo object
                            ReviewInfo reviewInfo = task.getResult();
                            Task<Void> flow = manager.launchReviewFlow(LotteryActivity.this, reviewInfo);
                            flow.addOnCompleteListener(task2 -> {
                                // The flow has finished. The API does not indicate whether the user
                                // reviewed or not, or even whether the review dialog was shown. Thus, no
                                // matter the result, we continue our app flow.
                            });
                        }
                    });
                    // The time is reset at once, before the asynchronous request finishes, so a
                    // failed or skipped review still waits another 14 days.
                    editor.putLong("evalDialogTime", now2); // 次回は2週間後
                    editor.commit();
                }


                return;

            } else {

                // Reached when baseNum is negative. In that case run() found no row and result is
                // never read.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // 占いトップ画面へ戻す
                Intent intent = new Intent(LotteryActivity.this, MyojiOmikujiActivity.class);
                // Opens the surname input screen as a new activity on top of this one.
                startActivity(intent);
                return;

            }

        }
    };

    // 次を見るリスナー
    View.OnClickListener lotteryListener = new View.OnClickListener() {
        // Logs the click, moves lottery one step through 0–4, and draws again with the same
        // surname and sex. The field is written before Thread.start, so the new thread sees the
        // new rank.
        @Override
        public void onClick(View v) {

            //Analytics
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(LotteryActivity.this);
            Bundle bundle_ano = new Bundle();
            bundle_ano.putString(FirebaseAnalytics.Param.ITEM_ID, "◯吉を見るボタン");
            bundle_ano.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked");
            bundle_ano.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Button");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle_ano);

            int nextLotteryNumInt = Integer.parseInt(lottery) + 1;

            // 凶の次は大吉に戻す
            if(nextLotteryNumInt == 5){
                nextLotteryNumInt = 0;
            }

            // 変数にセット
            lottery = Integer.toString(nextLotteryNumInt);
            // One draw at a time: the handler enables the button again when it has shown this one.
            v.setEnabled(false);

            // 占うボタンのモジュール（新たなスレッドを立てて、モジュールを起動する）
            new Thread(LotteryActivity.this).start();

        }
    };

    // 赤ちゃん名づけ起動ボタン
    View.OnClickListener myMyojiYuraiListener = new View.OnClickListener() {
        // Opens the companion app's search result for the user's own surname. getApplicationInfo
        // throws NameNotFoundException when that package is absent, which leads to the store
        // dialog instead. The two flags start the app as a separate task.
        public void onClick(View v) {

            //Analytics
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(LotteryActivity.this);
            Bundle bundle_ano = new Bundle();
            bundle_ano.putString(FirebaseAnalytics.Param.ITEM_ID, "赤ちゃん名づけへボタン(自分の名前)");
            bundle_ano.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked");
            bundle_ano.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Button");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle_ano);

            // 苗字.Androidが存在するかチェック
            final PackageManager pm = LotteryActivity.this.getPackageManager();
            try {
                pm.getApplicationInfo("net.obdefen.myojiAndroid", 0);
                Intent intent = new Intent();
                intent.setClassName("net.obdefen.myojiAndroid", "net.obdefen.myojiAndroid.SearchResultActivity");
                intent.putExtra("myojiKanji", myojiKanji);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            } catch (NameNotFoundException e) {
                // Androidがインストールされていない
                // マーケットへの確認
                confirmMarketMyojiAndroid();
            }

        }
    };

    // 名字由来ボタン
    View.OnClickListener myojiYuraiListener = new View.OnClickListener() {
        // Works like myMyojiYuraiListener but passes the drawn surname from result, so it relies
        // on a finished draw with a matched row.
        public void onClick(View v) {

            //Analytics
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(LotteryActivity.this);
            Bundle bundle_ano = new Bundle();
            bundle_ano.putString(FirebaseAnalytics.Param.ITEM_ID, "名字由来netへボタン");
            bundle_ano.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked");
            bundle_ano.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Button");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle_ano);

            // 苗字.Androidが存在するかチェック
            final PackageManager pm = LotteryActivity.this.getPackageManager();
            try {
                pm.getApplicationInfo("net.obdefen.myojiAndroid", 0);
                Intent intent = new Intent();
                intent.setClassName("net.obdefen.myojiAndroid", "net.obdefen.myojiAndroid.SearchResultActivity");
                intent.putExtra("myojiKanji", result.get("MYOJIKANJI").toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            } catch (NameNotFoundException e) {
                // Androidがインストールされていない
                // マーケットへの確認
                confirmMarketMyojiAndroid();
            }

        }
    };

    // 名前由来ボタン
    View.OnClickListener namaeYuraiListener = new View.OnClickListener() {
        // Opens another companion app at its top screen with no extras. Unlike most buttons here,
        // it logs no analytics event.
        public void onClick(View v) {

            // 名前Androidが存在するかチェック
            final PackageManager pm = LotteryActivity.this.getPackageManager();
            try {
                pm.getApplicationInfo("net.namae_yurai.namaeAndroid", 0);
                Intent intent = new Intent();
                intent.setClassName("net.namae_yurai.namaeAndroid", "net.namae_yurai.namaeAndroid.TopActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            } catch (NameNotFoundException e) {
                // Androidがインストールされていない
                // マーケットへの確認
                confirmMarketNamaeAndroid();
            }

        }
    };


    // 名前占いボタン
    View.OnClickListener namaeOmikujiListener = new View.OnClickListener() {
        // Logs the click, then opens the companion fortune app or, when it is absent, its store
        // dialog.
        public void onClick(View v) {

            //Analytics
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(LotteryActivity.this);
            Bundle bundle_ano = new Bundle();
            bundle_ano.putString(FirebaseAnalytics.Param.ITEM_ID, "名前おみくじボタン");
            bundle_ano.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked");
            bundle_ano.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Button");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle_ano);

            // 名前おみくじが存在するかチェック
            final PackageManager pm = LotteryActivity.this.getPackageManager();
            try {
                pm.getApplicationInfo("net.namae_yurai.namaeOmikuji", 0);
                Intent intent = new Intent();
                intent.setClassName("net.namae_yurai.namaeOmikuji", "net.namae_yurai.namaeOmikuji.NamaeOmikujiActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            } catch (NameNotFoundException e) {
                // Androidがインストールされていない
                // マーケットへの確認
                confirmMarketNamaeOmikuji();
            }

        }
    };

    // 苗字ケミストリーへボタンリスナー
    View.OnClickListener myojiChemistryListener = new View.OnClickListener() {
        // Logs no analytics. The button label was set in onCreate from the user's surname, but the
        // app opens at its top screen without receiving it.
        public void onClick(View v) {

            // 苗字ケミストリーが存在するかチェック
            final PackageManager pm = LotteryActivity.this.getPackageManager();
            try {
                pm.getApplicationInfo("net.obdefen.myojiChemistry", 0);
                Intent intent = new Intent();
                intent.setClassName("net.obdefen.myojiChemistry", "net.obdefen.myojiChemistry.TopActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            } catch (NameNotFoundException e) {
                // 苗字ケミストリーがインストールされていない
                // マーケットへの確認
                confirmMarketMyojiChemistry();
            }

        }
    };

    // 苗字座席表へボタンリスナー
    View.OnClickListener myojiSeatListener = new View.OnClickListener() {
        // Works like myojiChemistryListener for another companion app. The surname shown in this
        // button's label is not passed either.
        public void onClick(View v) {

            // 苗字座席表が存在するかチェック
            final PackageManager pm = LotteryActivity.this.getPackageManager();
            try {
                pm.getApplicationInfo("net.obdefen.myojiSeat", 0);
                Intent intent = new Intent();
                intent.setClassName("net.obdefen.myojiSeat", "net.obdefen.myojiSeat.TopActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            } catch (NameNotFoundException e) {
                // 苗字座席表がインストールされていない
                // マーケットへの確認
                confirmMarketMyojiSeat();
            }

        }
    };

    // 神社仏閣ボタン起動リスナー
    View.OnClickListener jinjaBukkakuButtonListener = new View.OnClickListener() {
        public void onClick(View v) {

            // 神社仏閣アプリが存在するかチェック
            final PackageManager pm = LotteryActivity.this.getPackageManager();
            try {
                // インストールされていたら起動する
                // 起動アクション
                pm.getApplicationInfo("net.jinja_bukkaku.jinja", 0);
                // Launches whichever activity the package declares as its launcher, so no class
                // name is needed. The check just above sends a missing package to the store dialog
                // first.
                Intent i = pm.getLaunchIntentForPackage("net.jinja_bukkaku.jinja");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(i);
            } catch (NameNotFoundException e) {
                // Androidがインストールされていない
                // マーケットへの確認
                confirmMarketJinja();
            }

        }
    };


    // 完全同姓同名リスナー
    View.OnClickListener fullNameSearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //Analytics
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(LotteryActivity.this);
            Bundle bundle_ano = new Bundle();
            bundle_ano.putString(FirebaseAnalytics.Param.ITEM_ID, "同姓同名ボタン");
            bundle_ano.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked");
            bundle_ano.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Button");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle_ano);

            // Opens a fixed web page in whatever app handles the link, not in a WebView on this
            // screen.
            Uri uri = Uri.parse("https://app-site.example/main.htm#fullNameSearch");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(intent);
        }
    };





    /**
     * Two start paths share one draw. A restore reuses the intent extras and the saved rank with
     * no dialog. A fresh start returns to the top screen when either extra is missing, and
     * otherwise shows a spinner. The thread starts before the listeners and views are set up; this
     * works because the handler's message is processed on this main thread only after onCreate
     * returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトルバー非表示（setContentViewより前で呼ぶ）
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.lottery);

        // 復元時
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {

            // 変数に格納
            str = "";
            // The draw runs again for the same surname and fortune, without the dialog.
            myojiKanji = getIntent().getExtras().getString("myojiKanji");
            // Both values come from the intent, which is delivered again on a restore; only the
            // rank needs the saved bundle.
            sex = getIntent().getExtras().getString("sex");
            // Uses the saved rank, so the restored screen redraws the rank the user had reached;
            // "0" is used if it is absent.
            lottery = savedInstanceState.getString("lottery", "0");

        }
        // 新規起動
        else {

            // IntentオブジェクトからBundleを参照
            // 名字が指定されていなかった場合は戻す
            if (getIntent().getExtras().getString("myojiKanji") == null
                    || getIntent().getExtras().getString("sex") == null) {
                // Leaves before the thread, listeners and ad are created, so adView and
                // progressDialog stay null. The lifecycle methods check for that.
                Intent intent = new Intent(this, MyojiOmikujiActivity.class);
                startActivity(intent);
                finish();
                return;
            }

            // 変数に格納
            myojiKanji = getIntent().getExtras().getString("myojiKanji");
            // Stored before the dialog and the thread start, since run() reads both fields.
            sex = getIntent().getExtras().getString("sex");

            // 別スレッドでプログレスバー表示
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("");
            progressDialog.setMessage("おみくじを引いています");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

        }

        // 占いロジック実行スレッドを生成
        new Thread(this).start();

        // Each button is looked up by id and given its listener. The result buttons get their
        // labels later, from the handler.
        Button button = (Button) findViewById(R.id.lotteryNextButton);
        button.setOnClickListener(lotteryListener); // リスナー登録

        button = (Button) findViewById(R.id.myMyojiYuraiButton);
        button.setOnClickListener(myMyojiYuraiListener);

        button = (Button) findViewById(R.id.myojiYuraiButton);
        button.setOnClickListener(myojiYuraiListener);

        button = (Button) findViewById(R.id.namaeYuraiButton);
        button.setOnClickListener(namaeYuraiListener);

        button = (Button) findViewById(R.id.fullNameSearchButton);
        button.setOnClickListener(fullNameSearchListener);

        button = (Button) findViewById(R.id.namaeOmikujiButton);
        button.setOnClickListener(namaeOmikujiListener);

        button = (Button) findViewById(R.id.myojiChemistryButton);
        button.setOnClickListener(myojiChemistryListener);

        button = (Button) findViewById(R.id.myojiSeatButton);
        button.setOnClickListener(myojiSeatListener);

        // These two buttons are looked up a second time only to put the user's surname in their
        // labels.
        button = (Button) findViewById(R.id.myojiChemistryButton);
        button.setText(myojiKanji + "さんの恋愛運は？");

        button = (Button) findViewById(R.id.myojiSeatButton);
        button.setText(myojiKanji + "さんの相性のいい座席を検索!");

        button = (Button) findViewById(R.id.jinjaBukkakuButton);
        button.setOnClickListener(jinjaBukkakuButtonListener);

        // レビューボタンListenerセット
        final ImageButton reviewButton = (ImageButton) findViewById(R.id.reviewButton);
        // Opens this app's own store page through a market: URI.
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //レビュー
                Uri uri = Uri.parse("market://details?id=net.obdefen.myojiOmikuji");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        // アクションバー
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        // The home action returns to the surname input screen, and each of the other actions opens
        // one screen.
        actionBar.setHomeAction(new HomeAction());
        actionBar.addAction(new AccessRankingAction());
        actionBar.addAction(new TodaysFortuneAction());
        actionBar.addAction(new HowToUseAction());
        actionBar.addAction(new AboutAction());
        actionBar.addAction(new PreferenceAction());

        // 他のアプリ
        final WebView webView = (WebView) findViewById(R.id.appsWebView);
        // Loads a local asset page. Links from it never load inside the view.
        webView.loadUrl("file:///android_asset/apps.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null url is consumed without doing anything. Any other url is opened by an
                // external viewer and also consumed, so the view never navigates.
                if (url == null) {
                    return true;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
        });
        webView.setVerticalScrollBarEnabled(false);
        // 縦方向のスクロールを抑止する
        webView.setOnTouchListener(new View.OnTouchListener() {
            // Keeps vertical drags from moving the page. The y of the first touch is stored, and
            // every later move, up or cancel event is rewritten to that y with x unchanged.
            // Returning false lets the WebView still handle the adjusted event, so taps and
            // horizontal scrolls keep working.
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_downY = event.getY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        event.setLocation(event.getX(), m_downY);
                        break;
                }
                return false;
            }
        });

        // AdView の読み込み
        adView = (AdView) findViewById(R.id.adView);

        // 広告リクエストの作成
        AdRequest adRequest = new AdRequest.Builder().build();

        // 一旦削除して作り直す
        ViewGroup adContainer = (ViewGroup) adView.getParent();
        // Swaps the layout's AdView for a new one in the same container, so the unit id and a size
        // computed for this screen width can be set in code. addView without an index places it
        // after the container's other children.
        adContainer.removeView(adView);
        adView = new AdView(this);

        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // 広告サイズの取得
        AdSize adSize = getAdSize();

        // 広告サイズの設定
        adView.setAdSize(adSize);
        adContainer.addView(adView);

        // 広告のロード
        adView.loadAd(adRequest);

    }

    /**
     * Runs off the main thread and touches no views. It only writes lottery, sex, baseNum and
     * result, then signals the handler. On the same day, two readings of one surname differ by 15
     * between male and female, because sexNum 5 is multiplied by 3, and by 1 per rank step.
     */
    @Override
    public void run() {

        // 変数のセット
        // 占い番号(0:大吉、1:中吉、2:吉、3:末吉、4:凶)
        if (lottery == null || !StringUtil.isNumber(lottery) || Integer.parseInt(lottery) < 0 || Integer.parseInt(lottery) > 4) {
            // Guards against a value restored from the bundle or any other stray text. The checks
            // short-circuit, so parseInt runs only on strings that StringUtil.isNumber accepts.
            lottery = "0";
        }

        int sexNum = 0;
        if (sex != null && sex.equals("1")) {
            // Only "1" counts as female. Any other value, including null, is rewritten to "0" so
            // that the handler can parse it.
            sexNum = 5; // 女性の場合
        } else {
            sex = "0";
        }

        // 名字を1文字づつ分解
        char[] c1 = myojiKanji.toCharArray();

        // 文字列をUNICODEに変換し、合計する
        int str1Num = 0;
        // Adds UTF-16 code units, so a character outside the basic plane counts as its two
        // surrogate halves, and the sum grows with surname length.
        for (int i = 0; i < c1.length; i++) {
            str1Num += c1[i]; // 文字を加算していく
        }

        // 現在の日付を取得
        Calendar cal = Calendar.getInstance();

        // 計算基準（名字の文字コード合計・日付・性別・占い番号から算出）
        baseNum = (str1Num + (cal.get(Calendar.DAY_OF_YEAR) + sexNum) * 3 - cal.get(Calendar.YEAR) + Integer.parseInt(lottery));

        // 5で割った余りにより抽選する番号の範囲を決める
        int baseNum5 = baseNum % 5;
        // The remainder by 5 picks a band of table ids. For example, baseNum 38293 has remainder
        // 3, so the id is 751 + 38293 % 2250 = 751 + 43 = 794. Bands are 1–50, 51–200, 201–750,
        // 751–3000 and 3001–10000. A negative baseNum gives a remainder of 0 or below, so
        // lotteryId stays 0, or is 1 or less for a multiple of 5, and matches no row.
        int lotteryId = 0;

        // 1〜50
        if (baseNum5 == 0) {
            // Each rank step adds 1 to baseNum, so for non-negative values the five ranks fall in
            // five different bands. For example, a remainder of 3 at rank 0 becomes 4, 0, 1 and 2
            // at ranks 1 to 4.
            lotteryId = 1 + ( baseNum % 50 );
            // 51〜200
        } else if (baseNum5 == 1) {
            lotteryId = 51 + ( baseNum % 150 );
            // 201〜750
        } else if (baseNum5 == 2) {
            lotteryId = 201 + ( baseNum % 550 );
            // 751〜3000
        } else if (baseNum5 == 3) {
            lotteryId = 751 + ( baseNum % 2250 );
            // 3001〜10000
        } else if (baseNum5 == 4) {
            // Each remainder takes about one fifth of all baseNum values, whatever the width of
            // its band. So a remainder of 4 spreads over 7000 ids while a remainder of 0 covers
            // only 50.
            lotteryId = 3001 + ( baseNum % 7000 );
        }

        // 占い結果の取得
        result = myojiSearchLottery(Integer.toString(lotteryId));

        // ハンドラに通知
        handler.sendEmptyMessage(0);

    }



    // 名字DBから名字と占い番号を取得する
    // @param kanjiId
    // @return resultMap(名字・占い番号)
    private Map myojiSearchLottery(String kanjiId) {

        // 占い結果を格納するオブジェクト
        Map result = new HashMap();

        // 名字DB取得
        MyojiData myojiData = MyojiData.getInstance(this, getResources().getAssets());

        // 占い番号で名字を検索
        SQLiteDatabase db = myojiData.getReadableDatabase();
        // Looks up one row by _id, bound as a parameter rather than pasted into the SQL. Only the
        // first row is read, and RANK receives column 0, which is the _id itself. With no match
        // the map stays empty. The database helper is closed after each lookup.
        String selectSql = "SELECT _id, MYOJIKANJI FROM MYOJIOMIKUJI WHERE _id=?";
        Cursor cursor = db.rawQuery(selectSql, new String[]{kanjiId});
        if (cursor.moveToNext()) {
            result.put("MYOJIKANJI", cursor.getString(1));
            result.put("RANK", cursor.getInt(0));
        }
        cursor.close();

        // DB切断
        myojiData.close();

        // 検索結果を返す
        return result;

    }

    /**
     * Asks whether to open the store page of the missing companion app. Yes fires a market: URI,
     * and no, which has a null listener, only closes the dialog. The other confirmMarket methods
     * follow the same pattern with their own strings and package ids.
     */
    private void confirmMarketMyojiAndroid() {
        // インストールされていない場合は、マーケットへの案内を出す
        AlertDialog.Builder adb = new AlertDialog.Builder(LotteryActivity.this);
        adb.setTitle(R.string.myoji_android_not_installed);    // ダイアログのタイトルセット
        adb.setMessage(R.string.myoji_android_confirm_goto_market);   // ダイアログのメッセージセット
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Uri uri = Uri.parse("market://details?id=net.obdefen.myojiAndroid");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        adb.setNegativeButton(R.string.no, null);
        adb.create().show();
    }

    /**
     * Store prompt for the companion fortune app, reached from namaeOmikujiListener.
     */
    private void confirmMarketNamaeOmikuji() {
        // インストールされていない場合は、マーケットへの案内を出す
        AlertDialog.Builder adb = new AlertDialog.Builder(LotteryActivity.this);
        adb.setTitle(R.string.namae_omikuji_not_installed);
        adb.setMessage(R.string.namae_omikuji_confirm_goto_market);
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Uri uri = Uri.parse("market://details?id=net.namae_yurai.namaeOmikuji");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        adb.setNegativeButton(R.string.no, null);
        adb.create().show();
    }

    /**
     * Store prompt reached from myojiChemistryListener.
     */
    private void confirmMarketMyojiChemistry() {
        // インストールされていない場合は、マーケットへの案内を出す
        AlertDialog.Builder adb = new AlertDialog.Builder(LotteryActivity.this);
        adb.setTitle(R.string.myoji_chemistry_not_installed);
        adb.setMessage(R.string.myoji_chemistry_confirm_goto_market);
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Uri uri = Uri.parse("market://details?id=net.obdefen.myojiChemistry");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        adb.setNegativeButton(R.string.no, null);
        adb.create().show();
    }

    /**
     * Store prompt reached from myojiSeatListener.
     */
    private void confirmMarketMyojiSeat() {
        // インストールされていない場合は、マーケットへの案内を出す
        AlertDialog.Builder adb = new AlertDialog.Builder(LotteryActivity.this);
        adb.setTitle(R.string.myoji_seat_not_installed);
        adb.setMessage(R.string.myoji_seat_confirm_goto_market);
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSeat");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        adb.setNegativeButton(R.string.no, null);
        adb.create().show();
    }

    /**
     * Store prompt reached from namaeYuraiListener.
     */
    private void confirmMarketNamaeAndroid() {
        // インストールされていない場合は、マーケットへの案内を出す
        AlertDialog.Builder adb = new AlertDialog.Builder(LotteryActivity.this);
        adb.setTitle(R.string.namae_Android_not_installed);    // ダイアログのタイトルセット
        adb.setMessage(R.string.namae_Android_confirm_goto_market);   // ダイアログのメッセージセット
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Uri uri = Uri.parse("market://details?id=net.namae_yurai.namaeAndroid");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        adb.setNegativeButton(R.string.no, null);
        adb.create().show();
    }


    /**
     * メニュー作成
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items come from the lottery menu resource, and returning true shows the menu.
        getMenuInflater().inflate(R.menu.lottery, menu);
        return true;
    }

    /**
     * Handles only three item ids, each logging a Firebase event and opening a screen. True is
     * returned for every item, handled or not, so the selection is never passed on to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Analytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(LotteryActivity.this);
        // A single Bundle is filled only by the matching case, so an unhandled item logs nothing.
        Bundle bundle_ano = new Bundle();

        Intent intent = null;
        switch(item.getItemId()){
            case R.id.menu_howtouse:
                bundle_ano.putString(FirebaseAnalytics.Param.ITEM_ID, "使い方");
                bundle_ano.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked");
                bundle_ano.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Menu");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle_ano);
                intent = new Intent(LotteryActivity.this, HowToUseActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_info:
                bundle_ano.putString(FirebaseAnalytics.Param.ITEM_ID, "アプリ情報");
                bundle_ano.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked");
                bundle_ano.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Menu");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle_ano);
                intent = new Intent(LotteryActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            // 幸運な名字
            case R.id.menu_todaysfortune:
                bundle_ano.putString(FirebaseAnalytics.Param.ITEM_ID, "幸運な名字");
                bundle_ano.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked");
                bundle_ano.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Menu");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle_ano);
                intent = new Intent(LotteryActivity.this, TodaysFortuneActivity.class);
                startActivity(intent);
                break;
        }

        return true;

    }


    /**
     * ボタンリンクアクセス数を増やす
     */
    public boolean buttonLinkClick(final String buttonName) {
        // Reports a button click to the server off the main thread and falls back to a local
        // record. cal is captured when the task object is made, so the date is that of the click,
        // not of the moment the request runs. The method returns false at once, before the request
        // finishes.
        new AsyncTask<Void, Void, Void>() {
            /* (非 Javadoc) 実行前 */
            protected void onPreExecute() {
            }

            String s = "";

            Calendar cal = Calendar.getInstance();

            /* (非 Javadoc) 非同期処理 */
            @Override
            protected Void doInBackground(Void... param) {

                NetworkInfo ni = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // Sends the date as year-month-day without zero padding. For example, month index
                // 2 and day 5 give "-3-5" after the year.
                if (ni != null && ni.isConnected()) {
                    // UPDATE呼び出し
                    s = buttonLinkAccessUpdate(buttonName, cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE));
                }

                return null;

            }

            /* (非 Javadoc) 実行後 */
            @Override
            protected void onPostExecute(Void result) {
                // s stays "" with no network, and null covers a failed request. Any reply other
                // than the exact body "success" is saved locally, once.
                if (s == null || !s.equals("success")) {
                    // TempテーブルにInsert
                    SqliteData sqliteData = SqliteData.getInstance(LotteryActivity.this, getResources().getAssets());
                    // Runs in onPostExecute, on the main thread. The stored day is passed as
                    // separate year, month (again + 1) and day values rather than as the string
                    // that was sent.
                    sqliteData.insertButtonLinkAccessTemp(buttonName, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return false;

    }


    /**
     * ボタンリンクアクセス数アップデート
     *
     * @return サーバーの応答（失敗時はnull）
     */
    public String buttonLinkAccessUpdate(String buttonName, String accessDay) {
        // Builds a GET to the server's update page with appName, buttonName and accessDate
        // URL-encoded as UTF-8 after the "?". The try-with-resources closes the client on every
        // path.
        String uri = "https://" + getText(R.string.serverUrl) + "/mapp/buttonLinkAccessUpdate.htm?";
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            // パラメータセット
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appName", "myojiOmikuji"));
            params.add(new BasicNameValuePair("buttonName", buttonName));
            params.add(new BasicNameValuePair("accessDate", accessDay));

            // Httpリクエスト
            HttpGet httpGet = new HttpGet(uri + URLEncodedUtils.format(params, "UTF-8"));
            httpGet.setHeader("ClientName", "myojiAndroid");

            // HttpClient
            HttpResponse httpResponse = httpClient.execute(httpGet);

            // レスポンスを取得
            int status = httpResponse.getStatusLine().getStatusCode();
            // Turns any status other than 200 into an exception so it shares the catch below. The
            // caller then sees null and keeps a local copy.
            if (status != HttpStatus.SC_OK) {
                throw new Exception("");
            }
            // Returns the whole body as text, which buttonLinkClick compares with "success".
            return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Store prompt reached from jinjaBukkakuButtonListener, the same pattern as the other
     * confirmMarket methods.
     */
    private void confirmMarketJinja() {
        // インストールされていない場合は、マーケットへの案内を出す
        AlertDialog.Builder adb = new AlertDialog.Builder(LotteryActivity.this);
        adb.setTitle(R.string.jinja_not_installed);
        adb.setMessage(R.string.jinja_confirm_goto_market);
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Uri uri = Uri.parse("market://details?id=net.jinja_bukkaku.jinja");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        adb.setNegativeButton(R.string.no, null);
        adb.create().show();
    }


    private AdView adView;
    /**
     * The y of the last touch-down on the apps WebView; its touch listener reads it for every
     * later event.
     */
    float m_downY;

    @Override
    protected void onPause() {
        // Pauses the ad before the activity pauses. onResume resumes it only after super.onResume,
        // mirroring this order. adView is null when onCreate returned early for missing extras.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A draw still running must not leave its dialog on the closed window.
        if (progressDialog != null) progressDialog.dismiss();
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores only the rank, since surname and sex are read again from the intent on a restore.
        outState.putString("lottery", lottery);
    }

    /** アクションバーホームアクションクラス */
    private class HomeAction implements ActionBar.Action {

        /**
         * Action bar home opens the surname input screen on top of this one.
         */
        public void performAction(View view) {
            Intent intent = new Intent(LotteryActivity.this, MyojiOmikujiActivity.class);
            startActivity(intent);
        }

        public int getDrawable() {
            return R.drawable.ic_launcher;
        }
    }

    /** アクションバーアクセスランキングアクション */
    private class AccessRankingAction implements ActionBar.Action {

        /**
         * Each remaining action pairs one icon from getDrawable with one activity opened by
         * performAction.
         */
        public void performAction(View view) {
            Intent intent = new Intent(LotteryActivity.this, LotteryAccessRankingActivity.class);
            startActivity(intent);
        }

        public int getDrawable() {
            return R.drawable.ic_menu_access;
        }
    }

    /** アクションバー今日の幸運な名字アクション */
    private class TodaysFortuneAction implements ActionBar.Action {

        public void performAction(View view) {
            Intent intent = new Intent(LotteryActivity.this, TodaysFortuneActivity.class);
            startActivity(intent);
        }

        public int getDrawable() {
            return R.drawable.ic_menu_fortune;
        }
    }

    /** アクションバー使い方アクション */
    private class HowToUseAction implements ActionBar.Action {

        public void performAction(View view) {
            Intent intent = new Intent(LotteryActivity.this, HowToUseActivity.class);
            startActivity(intent);
        }

        public int getDrawable() {
            return R.drawable.ic_menu_help;
        }
    }

    /** アクションバーアプリ情報アクション */
    private class AboutAction implements ActionBar.Action {

        public void performAction(View view) {
            Intent intent = new Intent(LotteryActivity.this, AboutActivity.class);
            startActivity(intent);
        }

        public int getDrawable() {
            return R.drawable.ic_menu_info_details;
        }
    }

    /** アクションバー設定アクション */
    private class PreferenceAction implements ActionBar.Action {

        public void performAction(View view) {
            Intent intent = new Intent(LotteryActivity.this, PreferenceActivity.class);
            startActivity(intent);
        }

        public int getDrawable() {
            return R.drawable.ic_menu_settings;
        }
    }

    /** 評価画面リスナー */
    public class EvalListener implements DialogInterface.OnClickListener {
        /**
         * Positive opens this app's store page. Neutral and negative do nothing here, and the
         * dialog closes on any button press by default.
         */
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    //評価 googleplayアプリへ飛ばす
                    Uri uri = Uri.parse("market://details?id=net.obdefen.myojiOmikuji");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                    break;
                case AlertDialog.BUTTON_NEUTRAL:
                    // 今はしない ダイアログを閉じる
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    // No intent
                    break;
            }
        }
    }

    /**
     * システム標準ブラウザでURLに対する対応を行うクラス
     */
    private class CustomBrowserClient extends WebViewClient {
        /**
         * Every navigation the SNS page attempts, whatever its URL, is logged as a Firebase click
         * event and handed to an external viewer. Returning true keeps the WebView on its current
         * page.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(LotteryActivity.this);
            Bundle bundle_ano = new Bundle();
            bundle_ano.putString(FirebaseAnalytics.Param.ITEM_ID, "SNSクリック");
            bundle_ano.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked");
            bundle_ano.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Button");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle_ano);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }
    }

    /**
     * バナー広告のサイズ取得
     */
    public AdSize getAdSize() {
        // Computes the anchored adaptive banner size for the current orientation from the screen
        // width in dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density gives dp, truncated by the cast. For example, 1080 px at
        // density 2.75 is 392.7, so 392.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
