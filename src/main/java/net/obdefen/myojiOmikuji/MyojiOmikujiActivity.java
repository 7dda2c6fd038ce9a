package net.obdefen.myojiOmikuji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

/**
 * Top screen. The surname and sex are handed to LotteryActivity as they are; LotteryActivity sends
 * an unusable surname back here.
 */
public class MyojiOmikujiActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		((Button) findViewById(R.id.lotteryButton)).setOnClickListener(lotteryListener);
	}

	// 占うボタンリスナー
	View.OnClickListener lotteryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String myojiKanji = ((EditText) findViewById(R.id.myojiKanjiEdit)).getText().toString();
			// 性別(0:男性、1:女性)
			String sex = ((RadioButton) findViewById(R.id.femaleRadio)).isChecked() ? "1" : "0";

			Intent intent = new Intent(MyojiOmikujiActivity.this, LotteryActivity.class);
			intent.putExtra("myojiKanji", myojiKanji);
			intent.putExtra("sex", sex);
			startActivity(intent);
		}
	};
}
