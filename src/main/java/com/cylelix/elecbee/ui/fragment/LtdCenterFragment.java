/*
 * Builds a menu screen of tappable rows that each open another activity, plus a quit row that
 * clears the saved password and returns to login. onCreateView inflates the layout and hands it to
 * initDisplayView. initDisplayView looks up every row, icon and divider into fields, registers
 * this fragment as the one click listener, calls resizeViews and fills in the stored "entName"
 * text. resizeViews scales heights, icon sizes and paddings from the screen size held in
 * MyApplication, so it depends on those fields being looked up first. onClick then picks a
 * destination from the clicked view's id.
 */
package com.cylelix.elecbee.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.company_center.activity.ContactsActivity;
import com.cylelix.elecbee.company_center.activity.CustomerServiceCenterActivity;
import com.cylelix.elecbee.company_center.activity.ECCManagementActivity;
import com.cylelix.elecbee.company_center.activity.FeedBackActivity;
import com.cylelix.elecbee.company_center.activity.HelpActivity;
import com.cylelix.elecbee.company_center.activity.JoinGroupActivity;
import com.cylelix.elecbee.company_center.activity.MetersManagementActivity;
import com.cylelix.elecbee.company_center.activity.QRManagementActivity;
import com.cylelix.elecbee.company_center.activity.ReportsManagementActivity;
import com.cylelix.elecbee.company_center.activity.RolesManagementActivity;
import com.cylelix.elecbee.company_center.activity.SettingsActivity;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.ui.activity.login.LoginActivity;
import com.cylelix.elecbee.util.PreferenceUtils;

public class LtdCenterFragment extends Fragment implements View.OnClickListener {

	/**
	 * Row containers assigned in initDisplayView; the rows registered for clicks also get one
	 * shared height and side padding in resizeViews.
	 */
	RelativeLayout ecc_item, meters_item, fee_item, roles_item, contacts_item,
			group_item, reports_item, settings_item, qr_item, feedback_item,
			help_item, csc_item, top, img_ltd_name;

	/**
	 * Row icons; resizeViews gives most of them one square size, sizes report_img and qr_img
	 * separately, and gives ltd_name_bg only a height.
	 */
	ImageView ecc_img, meter_img, fee_img, role_img, contact_img, report_img,
			settings_img, feedback_img, qr_img, help_img, csc_img, group_img,
			ltd_name_bg;

	TextView quit, ltd_name, title;

	/**
	 * Spacer views between row groups, each set to the same height scaled from screen height.
	 */
	View divid_view1, divid_view2, divid_view3, divid_view4, divid_view5,
			divid_view6;

	DisplayMetrics dm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;

		// Inflated without a parent; the fragment framework attaches the returned view itself.
		view = inflater.inflate(R.layout.ltdcenter_fragment, null);

		initDisplayView(view);

		return view;
	}

	/**
	 * Must run before resizeViews, because that method reads every field assigned here; an id
	 * absent from the layout would leave a field null and make the listener or resize calls throw.
	 */
	private void initDisplayView(View view) {

		top = (RelativeLayout) view.findViewById(R.id.top);
		title = (TextView) view.findViewById(R.id.title);
		img_ltd_name = (RelativeLayout) view.findViewById(R.id.img_ltd_name);
		ltd_name_bg = (ImageView) view.findViewById(R.id.ltd_name_bg);

		ltd_name = (TextView) view.findViewById(R.id.ltd_name);
		ecc_item = (RelativeLayout) view.findViewById(R.id.ecc_item);
		meters_item = (RelativeLayout) view.findViewById(R.id.meters_item);
		fee_item = (RelativeLayout) view.findViewById(R.id.fee_item);
		roles_item = (RelativeLayout) view.findViewById(R.id.roles_item);
		contacts_item = (RelativeLayout) view.findViewById(R.id.contacts_item);
		reports_item = (RelativeLayout) view.findViewById(R.id.reports_item);
		qr_item = (RelativeLayout) view.findViewById(R.id.qr_item);
		settings_item = (RelativeLayout) view.findViewById(R.id.settings_item);
		help_item = (RelativeLayout) view.findViewById(R.id.help_item);
		feedback_item = (RelativeLayout) view.findViewById(R.id.feedback_item);
		csc_item = (RelativeLayout) view.findViewById(R.id.csc_item);
		group_item = (RelativeLayout) view.findViewById(R.id.group_item);

		ecc_img = (ImageView) view.findViewById(R.id.ecc_img);
		role_img = (ImageView) view.findViewById(R.id.role_img);
		contact_img = (ImageView) view.findViewById(R.id.contact_img);
		meter_img = (ImageView) view.findViewById(R.id.meter_img);
		fee_img = (ImageView) view.findViewById(R.id.fee_img);
		report_img = (ImageView) view.findViewById(R.id.report_img);
		qr_img = (ImageView) view.findViewById(R.id.qr_img);
		settings_img = (ImageView) view.findViewById(R.id.settings_img);
		help_img = (ImageView) view.findViewById(R.id.help_img);
		feedback_img = (ImageView) view.findViewById(R.id.feedback_img);
		csc_img = (ImageView) view.findViewById(R.id.csc_img);
		group_img = (ImageView) view.findViewById(R.id.group_img);
		quit = (TextView) view.findViewById(R.id.quit);
		divid_view1 = (View) view.findViewById(R.id.divid_view1);
		divid_view2 = (View) view.findViewById(R.id.divid_view2);
		divid_view3 = (View) view.findViewById(R.id.divid_view3);
		divid_view4 = (View) view.findViewById(R.id.divid_view4);
		divid_view5 = (View) view.findViewById(R.id.divid_view5);
		divid_view6 = (View) view.findViewById(R.id.divid_view6);

		// Every row routes to this fragment's onClick, which tells the rows apart by view id.
		ecc_item.setOnClickListener(this);
		meters_item.setOnClickListener(this);
		fee_item.setOnClickListener(this);
		roles_item.setOnClickListener(this);
		contacts_item.setOnClickListener(this);
		reports_item.setOnClickListener(this);
		qr_item.setOnClickListener(this);
		settings_item.setOnClickListener(this);
		help_item.setOnClickListener(this);
		feedback_item.setOnClickListener(this);
		csc_item.setOnClickListener(this);
		quit.setOnClickListener(this);
		group_item.setOnClickListener(this);

		// Resizing here, before the view has been laid out, lets the in-place LayoutParams edits
		// take effect on the first layout pass without a requestLayout call.
		resizeViews();
		// Shows the value stored under the "entName" preference key.
		ltd_name.setText(PreferenceUtils.getString(getActivity(), "entName"));

	}

	/**
	 * Sizes are fractions of MyApplication.screenWidth and screenHeight, so the screen keeps its
	 * proportions across devices, and each result is truncated by the int cast. On a 720 x 1280
	 * screen: top = (int)(0.0792...*1280) = 101, each divider = 22, each row = 90, the common icon
	 * = (int)(0.05625*720) = 40 and the side padding = 16.
	 */
	private void resizeViews() {

		int WIDTH = MyApplication.screenWidth;
		int HEIGHT = MyApplication.screenHeight;

		top.getLayoutParams().height = (int) (0.07922535211267606 * HEIGHT);

		divid_view1.getLayoutParams().height = (int) (0.017605633802816902 * HEIGHT);
		divid_view2.getLayoutParams().height = (int) (0.017605633802816902 * HEIGHT);
		divid_view3.getLayoutParams().height = (int) (0.017605633802816902 * HEIGHT);
		divid_view4.getLayoutParams().height = (int) (0.017605633802816902 * HEIGHT);
		divid_view5.getLayoutParams().height = (int) (0.017605633802816902 * HEIGHT);
		divid_view6.getLayoutParams().height = (int) (0.017605633802816902 * HEIGHT);

		// Icon width and height both come from WIDTH, so icons stay square whatever the aspect
		// ratio; rows scale by HEIGHT instead.
		int imgWidth = (int) (0.05625 * WIDTH);
		int imgHeight = (int) (0.05625 * WIDTH);
		int itemHeight = (int) (0.07042253521126761 * HEIGHT);
		int itemPadding = (int) (0.0234375 * WIDTH);

		ecc_img.getLayoutParams().width = imgWidth;
		ecc_img.getLayoutParams().height = imgHeight;
		meter_img.getLayoutParams().width = imgWidth;
		meter_img.getLayoutParams().height = imgHeight;
		fee_img.getLayoutParams().width = imgWidth;
		fee_img.getLayoutParams().height = imgHeight;
		role_img.getLayoutParams().width = imgWidth;
		role_img.getLayoutParams().height = imgHeight;
		contact_img.getLayoutParams().width = imgWidth;
		contact_img.getLayoutParams().height = imgHeight;

		// report_img and qr_img are not square, and qr_img gets an extra 1.1 factor: at width 720
		// it is (int)(30.375*1.1) = 33 by (int)(31.5*1.1) = 34, while report_img is 31 by 34.
		report_img.getLayoutParams().width = (int) (0.04375 * WIDTH);
		report_img.getLayoutParams().height = (int) (0.0484375 * WIDTH);
		qr_img.getLayoutParams().width = (int) (0.0421875 * WIDTH * 1.1);
		qr_img.getLayoutParams().height = (int) (0.04375 * WIDTH * 1.1);
		settings_img.getLayoutParams().width = imgWidth;
		settings_img.getLayoutParams().height = imgHeight;
		help_img.getLayoutParams().width = imgWidth;
		help_img.getLayoutParams().height = imgHeight;
		feedback_img.getLayoutParams().width = imgWidth;
		feedback_img.getLayoutParams().height = imgHeight;
		csc_img.getLayoutParams().width = imgWidth;
		csc_img.getLayoutParams().height = imgHeight;
		group_img.getLayoutParams().width = imgWidth;
		group_img.getLayoutParams().height = imgHeight;

		ecc_item.getLayoutParams().height = itemHeight;
		meters_item.getLayoutParams().height = itemHeight;
		fee_item.getLayoutParams().height = itemHeight;
		roles_item.getLayoutParams().height = itemHeight;
		contacts_item.getLayoutParams().height = itemHeight;
		reports_item.getLayoutParams().height = itemHeight;
		settings_item.getLayoutParams().height = itemHeight;
		qr_item.getLayoutParams().height = itemHeight;
		help_item.getLayoutParams().height = itemHeight;
		feedback_item.getLayoutParams().height = itemHeight;
		csc_item.getLayoutParams().height = itemHeight;
		// quit is a TextView row, so it gets the row height but is not in the padding list below.
		quit.getLayoutParams().height = itemHeight;
		group_item.getLayoutParams().height = itemHeight;

		ecc_item.setPadding(itemPadding, 0, itemPadding, 0);
		meters_item.setPadding(itemPadding, 0, itemPadding, 0);
		fee_item.setPadding(itemPadding, 0, itemPadding, 0);
		roles_item.setPadding(itemPadding, 0, itemPadding, 0);
		contacts_item.setPadding(itemPadding, 0, itemPadding, 0);
		reports_item.setPadding(itemPadding, 0, itemPadding, 0);
		qr_item.setPadding(itemPadding, 0, itemPadding, 0);
		settings_item.setPadding(itemPadding, 0, itemPadding, 0);
		help_item.setPadding(itemPadding, 0, itemPadding, 0);
		feedback_item.setPadding(itemPadding, 0, itemPadding, 0);
		csc_item.setPadding(itemPadding, 0, itemPadding, 0);
		group_item.setPadding(itemPadding, 0, itemPadding, 0);
		// The header background height tracks width, not height: at width 720 it is (int)(232.875)
		// = 232.
		ltd_name_bg.getLayoutParams().height = (int) (0.3234375 * WIDTH);

	}

	/**
	 * Each navigation case starts its activity on top and leaves this screen in place; an id with
	 * no case falls to default and does nothing.
	 */
	@Override
	public void onClick(View v) {

		Intent i;

		switch (v.getId()) {
		case R.id.quit:

			// Clears the value stored under "password" before moving to LoginActivity.
			PreferenceUtils.setString(getActivity(), "password", "");

			// LoginActivity is started first, then the hosting activity and the one held in
			// MainActivity.currentActivity are finished, so Back from the login screen does not
			// come back to either of them.
			i = new Intent(getActivity(), LoginActivity.class);
			startActivity(i);
			getActivity().finish();
			MainActivity.currentActivity.finish();
			
			break;
		case R.id.ecc_item:
			i = new Intent(getActivity(), ECCManagementActivity.class);
			startActivity(i);

			break;
		case R.id.meters_item:
			i = new Intent(getActivity(), MetersManagementActivity.class);
			startActivity(i);

			break;
		case R.id.roles_item:
			i = new Intent(getActivity(), RolesManagementActivity.class);
			startActivity(i);

			break;
		case R.id.contacts_item:
			i = new Intent(getActivity(), ContactsActivity.class);
			startActivity(i);

			break;
		case R.id.group_item:
			i = new Intent(getActivity(), JoinGroupActivity.class);
			startActivity(i);

			break;
		case R.id.reports_item:
			i = new Intent(getActivity(), ReportsManagementActivity.class);
			startActivity(i);

			break;
		case R.id.qr_item:
			i = new Intent(getActivity(), QRManagementActivity.class);
			startActivity(i);

			break;
		case R.id.settings_item:
			i = new Intent(getActivity(), SettingsActivity.class);
			startActivity(i);

			break;
		case R.id.help_item:
			i = new Intent(getActivity(), HelpActivity.class);
			startActivity(i);

			break;
		case R.id.feedback_item:
			i = new Intent(getActivity(), FeedBackActivity.class);
			startActivity(i);

			break;
		case R.id.csc_item:
			i = new Intent(getActivity(), CustomerServiceCenterActivity.class);
			startActivity(i);

			break;

		default:
			break;
		}

	}

}
