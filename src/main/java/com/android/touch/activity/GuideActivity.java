/*
 * A four-step first-run guide built from four panels in one layout, shown one at a time. onCreate
 * binds the views, fills the texts from string resources and registers this activity as the click
 * listener for the three step images and the finish image. It then shows the first panel. Each
 * click hides the current panel and shows the next; the finish image opens HomeActivity and closes
 * the guide.
 */
package com.android.touch.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eosmobi.assistive.touch.R;

public class GuideActivity extends Activity implements View.OnClickListener {
	/***
	 * 下一步按钮
	 */
	private ImageView one, two, three, iv_wancheng;
	private RelativeLayout yindao1, yindao2, yindao3, yindao4;
	private TextView xiayibu, xiayibu1, xiayibu2, wancheng;
	private TextView tv_open, tv_setting, tv_dele, tv_click;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidance);
		// bindViews must run before any field below is touched, since every view field is null
		// until then.
		bindViews();
		xiayibu.setText(R.string.Next_Step);
		xiayibu1.setText(R.string.Next_Step);
		xiayibu2.setText(R.string.Next_Step);
		wancheng.setText(R.string.Finish);
		tv_open.setText(R.string.yijiankaiqi);
		tv_setting.setText(R.string.Click_setting);
		tv_dele.setText(R.string.long_dele);
		tv_click.setText(R.string.Click);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		iv_wancheng.setOnClickListener(this);

		// Starts the sequence at panel 1; onClick then reveals panels 2, 3 and 4 in turn.
		yindao1.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Each step image hides its own panel and reveals the following one, so the steps only
		// move forward: 1 to 2, 2 to 3, 3 to 4.
		switch (v.getId()) {
		case R.id.one:
			yindao1.setVisibility(View.GONE);
			yindao2.setVisibility(View.VISIBLE);
			break;
		case R.id.two:
			yindao2.setVisibility(View.GONE);
			yindao3.setVisibility(View.VISIBLE);
			break;
		case R.id.three:
			yindao3.setVisibility(View.GONE);
			yindao4.setVisibility(View.VISIBLE);
			break;
		// Finishing after starting HomeActivity means pressing back from home does not return to
		// the guide.
		case R.id.iv_wancheng:
			startActivity(new Intent(GuideActivity.this, HomeActivity.class));
			finish();
		}
	}

	public void bindViews() {
		one = (ImageView) findViewById(R.id.one);
		two = (ImageView) findViewById(R.id.two);
		three = (ImageView) findViewById(R.id.three);
		iv_wancheng = (ImageView) findViewById(R.id.iv_wancheng);
		xiayibu = (TextView) findViewById(R.id.xiayibu);
		xiayibu1 = (TextView) findViewById(R.id.xiayibu1);
		xiayibu2 = (TextView) findViewById(R.id.xiayibu2);
		wancheng = (TextView) findViewById(R.id.wancheng);
		tv_open = (TextView) findViewById(R.id.tv_open);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		tv_dele = (TextView) findViewById(R.id.tv_dele);
		tv_click = (TextView) findViewById(R.id.tv_click);
		yindao1 = (RelativeLayout) findViewById(R.id.yindao1);
		yindao2 = (RelativeLayout) findViewById(R.id.yindao2);
		yindao3 = (RelativeLayout) findViewById(R.id.yindao3);
		yindao4 = (RelativeLayout) findViewById(R.id.yindao4);
	}
}
