/*
 * Shows the help centre menu: a header with a back button, and item rows whose sizes scale with
 * the inherited width and height. onCreate inflates the layout, and initViews wires back,
 * introduction and normal to onClick before resizing. onClick then closes the screen or starts
 * ElecIntroActivity or FAQActivity, according to the id that was clicked.
 */
package com.cylelix.elecbee.company_center.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cylelix.elecbee.R;
import com.cylelix.elecbee.ui.activity.BaseActivity;

/**
 * 帮助中心-- Activity
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener{
	
	ImageButton back;
	LinearLayout introduction;
	LinearLayout new_to_users;
	LinearLayout normal;
	
	RelativeLayout top;
	View space1;
	View space2;
	View space3;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		initViews();
	}

	private void initViews() {
		
		top = (RelativeLayout) findViewById(R.id.top);
		back = (ImageButton) findViewById(R.id.back);
		introduction = (LinearLayout) findViewById(R.id.introduction);
		new_to_users = (LinearLayout) findViewById(R.id.new_to_users);
		normal = (LinearLayout) findViewById(R.id.normal);
		
		space1 = findViewById(R.id.space1);
		space2 = findViewById(R.id.space2);
		space3 = findViewById(R.id.space3);
		
		back.setOnClickListener(this);
		introduction.setOnClickListener(this);
		normal.setOnClickListener(this);
		
		resizeViews();
	
	}

	
	/**
	 * Each item row gets the same height factor; with height 1136 item_height is 100, and with
	 * width 640 every row gets 15 padding on all sides.
	 */
	private void resizeViews() {
		int btn_width = (int) (width*0.09375);
		int btn_height = (int) (width*0.09375);
	
		int padding = (int) (width*0.0234375);
		
		int item_height = (int) (height*0.0880281690140845);
		
		top.getLayoutParams().height = (int) (height*0.07922535211267606);
		back.getLayoutParams().width = btn_width;
		back.getLayoutParams().height = btn_height;
		
		introduction.getLayoutParams().height = item_height;
		new_to_users.getLayoutParams().height = item_height;
		normal.getLayoutParams().height = item_height;
		
		// With height 1136, space1 becomes 20, and space2 and space3 become 15 each.
		space1.getLayoutParams().height = (int) (height*0.017605633802816902);
		space2.getLayoutParams().height = (int) (height*0.013204225352112676);
		space3.getLayoutParams().height = (int) (height*0.013204225352112676);
		
		top.setPadding(padding, 0, 0, 0);
		introduction.setPadding(padding, padding, padding, padding);
		new_to_users.setPadding(padding, padding, padding, padding);
		normal.setPadding(padding, padding, padding, padding);
	}

	@Override
	public void onClick(View v) {
		// Ids without a case here match nothing in the switch and do nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.introduction:
			startActivity(new Intent(this,ElecIntroActivity.class));
			break;
		case R.id.normal:
			startActivity(new Intent(this,FAQActivity.class));
			break;
		}	
	}
}
