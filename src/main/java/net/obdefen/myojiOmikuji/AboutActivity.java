/*
 * Builds the about screen in code, with no layout resource. It reads this package's version name
 * from the package manager and shows it after the app name in one padded TextView.
 */
package net.obdefen.myojiOmikuji;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * アプリ情報画面。アプリ名とマニフェストのバージョン名を表示する
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// 自分自身のパッケージなので起こらない
		}

		TextView aboutText = new TextView(this);
		// The padding is in pixels, not dp, so it does not scale with screen density.
		aboutText.setPadding(32, 32, 32, 32);
		aboutText.setText(getText(R.string.app_name) + "\nバージョン " + versionName);
		setContentView(aboutText);
	}
}
