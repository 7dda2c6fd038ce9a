/*
 * Shows a settings screen built only from the preferences XML resource; no preference is handled
 * in code.
 */
package net.obdefen.myojiOmikuji;

import android.os.Bundle;

/**
 * 設定画面。通知の設定(システムのアプリ通知設定)への項目を表示する
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
