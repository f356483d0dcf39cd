/*
 * Builds a full-width overlay pinned to the top of the screen, using a custom font and sizes
 * scaled from the screen. Its one button dismisses it and stores false under the "firstdemoshow"
 * preference. All set-up happens in the two-argument constructor; the one-argument constructor
 * sets no content view.
 */
package com.cylelix.elecbee.ui.myview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.util.PreferenceUtils;

public class DemoDialog extends Dialog implements View.OnClickListener {
	private Context context;
	/**
	 * Field initializers run before the constructor body, so the scaling below already sees these
	 * screen sizes.
	 */
	int width = MyApplication.screenWidth;
	int height = MyApplication.screenHeight;
	public DemoDialog(Context context) {
		super(context);
		this.context = context;
	}

	public DemoDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;

		View view = LayoutInflater.from(context).inflate(R.layout.demo_dialog,
				null);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.first_tip);
		RelativeLayout c_rl = (RelativeLayout) view.findViewById(R.id.c_rl);
		ImageView top_ac = (ImageView) view.findViewById(R.id.top_ac);
		ImageView top_ac1 = (ImageView) view.findViewById(R.id.top_ac1);
		TextView tip_font = (TextView) view.findViewById(R.id.tip_font);
		Button rm_confirm = (Button) view.findViewById(R.id.rm_confirm);	 
		// Loaded from the app's assets and applied to both the tip text and the button.
		Typeface face = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/qxybxsj.ttf");		 
		tip_font.setTypeface(face);
		rm_confirm.setTypeface(face);	
		// Icon sizes mix axes: heights scale by screen height and widths by screen width, so the
		// shapes stretch with the aspect ratio.
		top_ac.getLayoutParams().height=(int)(0.06338028169014084*height);
		top_ac.getLayoutParams().width=(int)(0.1125*width);
		top_ac1.getLayoutParams().height=(int)(0.10035211267605634*height);
		top_ac1.getLayoutParams().width=(int)(0.171875*width);
		tip_font.setPadding(0, (int)(0.0528169014084507*height), 0,(int)(0.07922535211267606*height));		 
		// The left padding is a quarter of the width minus a small offset: at width 720 that is
		// 180 - 13 = 167, with a top padding of (int)(168.75) = 168.
		c_rl.setPadding(width/4-(int)(0.01875*width),(int)(0.234375*width),0, 0);
		rm_confirm.setPadding((int)(0.028125*width),(int)(0.0125*width),(int)(0.028125*width),(int)(0.0125*width));
 
		setContentView(view);
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); 
		WindowManager.LayoutParams p = getWindow().getAttributes(); 
		// The window spans the default display's full width, unlike the other dialogs here, which
		// take a fraction of it.
		p.width = d.getWidth(); 
		getWindow().setAttributes(p); 
		getWindow().setGravity(Gravity.TOP);
		rm_confirm.setOnClickListener(this);
	}

	 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rm_confirm:
			this.dismiss();
			// Writes the flag through the context passed to the constructor, so each tap on the
			// button both closes the dialog and records false.
			PreferenceUtils.setBoolean(context, "firstdemoshow", false);
			break;

		default:
			break;
		}
	}
}
