/*
 * Lists the enterprise's meters from a server in a swipe list and lets the user edit, delete or
 * open each one, or build QR images for the devices of checked meters. Network callbacks only
 * store results in fields such as meters, mesg and isRemoveSuccess and post a code to handler,
 * which then changes the views. In selection mode, checked_status holds the ticked list positions
 * and is shared by the header box, the row boxes and the build step. Building sums the device
 * counts of the ticked meters into totalNum and requests each meter's devices. It writes one PNG
 * per device and zips the image folder once successNum reaches totalNum.
 */
package com.cylelix.elecbee.company_center.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.EnergyType;
import com.cylelix.elecbee.bean.Meter;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.ui.myview.DeleteConfirmDialog;
import com.cylelix.elecbee.util.FileDeleteUtil;
import com.cylelix.elecbee.util.FormatJSON;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.ZipUtil;
import com.cylelix.elecbee.zxing.encode.CodeCreator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 表计管理界面
 */
public class MetersManagementActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request tag passed to every IRequest call made by this screen.
	 */
	static final Integer TAG = 1;
	ImageButton back;
	ImageButton add;
	RelativeLayout top;
	View space;
	View t_space;
	MetersAdapter adapter;
	SwipeMenuListView swipeListView;
	List<Meter> meters = new ArrayList<Meter>();
	/**
	 * Codes for handler messages; a loaded, non-empty list is signalled with the literal 101
	 * instead of a named constant.
	 */
	static final int TOAST = 1;
	static final int SHOW_NO_DATA = 2;
	static final int UPDATE_REFRESH = 3;
	/**
	 * Values sent in the "type" extra to MeterParamsSettingActivity; they share numbers with the
	 * message codes but are used in different places.
	 */
	static final int EDIT_METER = 1;
	static final int ADD_METER = 2;
	static final int UPDATE_ROLES = 0;
	DeleteConfirmDialog dialog;
	boolean isWarning = false;
	int tip;
	ImageView qr;
	/**
	 * Maps a list position to its tick state. Keys are indexes into meters, and a position only
	 * gets an entry once its row box changes or select-all runs. It is cleared when selection mode
	 * closes or a build finishes.
	 */
	Map<Integer, Boolean> checked_status = new HashMap<Integer, Boolean>();
	/**
	 * Positions gathered when the build button is pressed; each is turned into one device request.
	 */
	List<Integer> selected_type = new ArrayList<Integer>();
	int type;
	String role_name = "";
	int role_id = -1;
	int update_position = -1;
	ImageLoader imageLoader;
	LinearLayout no_data_ly;
	boolean isRemoveSuccess = false;
	TextView qr_tip;
	RelativeLayout c_rl;
	RelativeLayout build_rl;
	CheckBox check;
	RelativeLayout build_tip_rl;
	ImageView qr_build_tip;
	TextView c_tip;
	Button build;
	/**
	 * Read from the "QR_FIRST" preference in onCreate. While false, the first-use tip views below
	 * are looked up and sized; otherwise those fields stay null.
	 */
	boolean isQRFirst;
	boolean isSelectAll = false;
	boolean isShowItemCheck = false;
	ImageView top_ac;
	TextView tip_font;
	RelativeLayout first_tip;
	Button rm_confirm;
	String mesg = "";
	IntentFilter filter = new IntentFilter();
	MeterUpdateReceiver receiver = new MeterUpdateReceiver();
	/**
	 * Parent folder of path, ending in a separator, so the zip is written next to the image folder
	 * rather than inside it.
	 */
	static String QR_ZIPPATH = "";
	/**
	 * Folder that receives the QR PNGs. It is emptied before each build and on every resume.
	 */
	String path = "";
	SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * totalNum is the summed device count of the ticked meters; successNum counts devices handled
	 * across all the device responses of one build.
	 */
	int totalNum = 0, successNum = 0;
	String entId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meters_manager);
		// Must be read before initViews and resizeViews, because both touch the first-use tip
		// views only when this flag is false.
		isQRFirst = PreferenceUtils.getBoolean(this, "QR_FIRST");
		initViews();
		// The request is asynchronous, and its result reaches the list only through a handler
		// message.
		getMeters();
		imageLoader = ImageLoader.getInstance();
		// Example layout: SAVE_FILE_PATH/<userId>/QR/qr_image holds the images, and
		// SAVE_FILE_PATH/<userId>/QR/ holds the zip files.
		path = MyApplication.SAVE_FILE_PATH + File.separator + PreferenceUtils.getString(this, "userId")
				+ File.separator + "QR" + File.separator + "qr_image";
		QR_ZIPPATH = MyApplication.SAVE_FILE_PATH + File.separator + PreferenceUtils.getString(this, "userId")
				+ File.separator + "QR" + File.separator;
		entId = PreferenceUtils.getString(this, "entId");
	}

	private void initViews() {
		top = (RelativeLayout) findViewById(R.id.top);
		back = (ImageButton) findViewById(R.id.back);
		qr = (ImageView) findViewById(R.id.qr);
		space = (View) findViewById(R.id.space);
		add = (ImageButton) findViewById(R.id.add);
		qr_tip = (TextView) findViewById(R.id.qr_tip);
		t_space = (View) findViewById(R.id.t_space);
		swipeListView = (SwipeMenuListView) findViewById(R.id.swip_list);
		build_rl = (RelativeLayout) findViewById(R.id.build_rl);
		check = (CheckBox) findViewById(R.id.check_all);
		c_tip = (TextView) findViewById(R.id.c_tip);
		build = (Button) findViewById(R.id.build);
		build_tip_rl = (RelativeLayout) findViewById(R.id.build_tip_rl);
		qr_build_tip = (ImageView) findViewById(R.id.tip);
		no_data_ly = (LinearLayout) findViewById(R.id.no_data_ly);
		// 初次进入显示
		if (!isQRFirst) {
			first_tip = (RelativeLayout) findViewById(R.id.first_tip);
			c_rl = (RelativeLayout) findViewById(R.id.c_rl);
			top_ac = (ImageView) findViewById(R.id.top_ac);
			tip_font = (TextView) findViewById(R.id.tip_font);
			rm_confirm = (Button) findViewById(R.id.rm_confirm);
			// The tip text and its confirm button use a font loaded from the app's assets.
			Typeface face = Typeface.createFromAsset(getAssets(), "fonts/qxybxsj.ttf");
			tip_font.setTypeface(face);
			rm_confirm.setTypeface(face);
			rm_confirm.setOnClickListener(this);
			first_tip.setVisibility(View.VISIBLE);
		}
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		qr.setOnClickListener(this);
		build.setOnClickListener(this);
		// Unchecking the header clears every row only when isSelectAll was set. A row listener
		// clears isSelectAll before it unchecks the header, so the other rows keep their ticks in
		// that case.
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isSelectAll = true;
					checkedAllItem();
				} else {
					if (isSelectAll)
						disCheckedAllItem();
					isSelectAll = false;
				}
			}
		});
		initSwipeListView();
		resizeViews();
	}

	/**
	 * 隐藏ListView选择CheckBox
	 */
	protected void hideItemChecked() {
		// Only rows currently attached to the list are changed here; rows scrolled in later take
		// their look from isShowItemCheck in getView.
		for (int i = 0; i < swipeListView.getChildCount(); i++) {
			View view = swipeListView.getChildAt(i);
			if (view != null) {
				RelativeLayout check_rl = (RelativeLayout) view.findViewById(R.id.check_rl);
				check_rl.setVisibility(View.GONE);
				RelativeLayout cover = (RelativeLayout) view.findViewById(R.id.cover);
				cover.setVisibility(View.GONE);
				ImageView slide = (ImageView) view.findViewById(R.id.slide);
				slide.setVisibility(View.VISIBLE);
			}
		}
		// If isSelectAll is true, this header uncheck runs disCheckedAllItem through the header
		// listener before selection mode is flagged off.
		check.setChecked(false);
		build_rl.setVisibility(View.GONE);
		isShowItemCheck = false;
	}

	/**
	 * 显示ListView选择CheckBox
	 */
	protected void showItemChecked() {
		// Set first so that rows created by getView from now on show their check area; the caller
		// makes build_rl visible.
		isShowItemCheck = true;
		// 可显示的条目
		for (int i = 0; i < swipeListView.getChildCount(); i++) {
			View view = swipeListView.getChildAt(i);
			if (view != null) {
				CheckBox check = (CheckBox) view.findViewById(R.id.check);
				// This goes through each row's own listener, so every visible position gains a
				// false entry in checked_status.
				check.setChecked(false);
				RelativeLayout check_rl = (RelativeLayout) view.findViewById(R.id.check_rl);
				check_rl.setVisibility(View.VISIBLE);
				RelativeLayout cover = (RelativeLayout) view.findViewById(R.id.cover);
				cover.setVisibility(View.VISIBLE);
				ImageView slide = (ImageView) view.findViewById(R.id.slide);
				slide.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 设置可见条目为选中状态
	 */
	private void checkedAllItem() {
		// Marks all positions, including off-screen ones, before ticking the visible boxes; their
		// listeners store true again for the positions they cover.
		for (int i = 0; i < meters.size(); i++) {
			checked_status.put(i, true);
		}
		for (int i = 0; i < swipeListView.getChildCount(); i++) {
			View view = swipeListView.getChildAt(i);
			if (view != null) {
				CheckBox check = (CheckBox) view.findViewById(R.id.check);
				check.setChecked(true);
			}
		}
	}

	/**
	 * 设置可见条目为未选中状态
	 */
	private void disCheckedAllItem() {
		for (int i = 0; i < meters.size(); i++) {
			checked_status.put(i, false);
		}
		for (int i = 0; i < swipeListView.getChildCount(); i++) {
			View view = swipeListView.getChildAt(i);
			if (view != null) {
				CheckBox check = (CheckBox) view.findViewById(R.id.check);
				check.setChecked(false);
			}
		}
	}

	private void AddOrUpdate() {
		// No meter is attached, so the settings screen gets only the mode in "type".
		Intent intent = new Intent(this, MeterParamsSettingActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	private void getMeters() {
		Map<String, Object> params = APIAuthorUtil.getParams(MetersManagementActivity.this);
		IRequest.get(TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/queryMeterInfo.do", params,
				new RequestListener() {

			@Override
			public void requestSuccess(Object tag, String json) {
				// The map is used only to test for the "info" key; the list itself is read from
				// the JSONArray below.
				Map<?, ?> values = JsonUtils.jsonToMap(json);
				Gson gson = new Gson();
				JSONArray array = null;
				try {
					// If "info" is not an array, array stays null; the NullPointerException from
					// toString is then caught below and meters is left unchanged.
					array = new JSONObject(json).getJSONArray("info");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				for (Object key : values.keySet()) {
					if (key.equals("info")) {
						try {
							List<Meter> temp = new ArrayList<Meter>();
							String s = array.toString();
							temp = gson.fromJson(s, new TypeToken<List<Meter>>() {
							}.getType());
							// Contents are replaced in place because the adapter reads this same
							// list object.
							meters.clear();
							meters.addAll(temp);
							if (meters.size() > 0)
								handler.sendEmptyMessage(101);
							else
								handler.sendEmptyMessage(SHOW_NO_DATA);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void requestError(Object tag, VolleyError e) {
				// isRemoveSuccess is false here, so the TOAST case only shows this text.
				mesg = "网络请求失败，请稍后重试";
				handler.sendEmptyMessage(TOAST);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when the "add_success" preference is true, then resets it so later resumes
		// do not reload again.
		if (PreferenceUtils.getBoolean(this, "add_success")) {
			getMeters();
			PreferenceUtils.setBoolean(this, "add_success", false);
		}
		// Runs off the UI thread so that removing leftover images from an earlier build does not
		// block the screen.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileDeleteUtil.delete(new File(path));
			}
		}).start();
	}

	private void removeMeters(final int position) {
		Map<String, Object> params = APIAuthorUtil.getParams(MetersManagementActivity.this);
		// The meter at position is sent to the server, and the same position is removed on
		// success, so the list must not change in between.
		params.put("meterId", meters.get(position).getMeterId());
		IRequest.post(TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/deleteMeterInfo.do", params,
				new RequestListener() {

			@Override
			public void requestSuccess(Object tag, String json) {
				Map<?, ?> values = JsonUtils.jsonToMap(json);
				for (Object key : values.keySet()) {
					// A true "status" removes the meter locally and sets the flag that the TOAST
					// case uses to refresh the list.
					if (key.equals("status") && Boolean.parseBoolean(values.get(key).toString())) {
						meters.remove(position);
						isRemoveSuccess = true;
					}
					// Every "msg" reply is shown as a toast, whether or not the delete succeeded.
					if (key.equals("msg")) {
						mesg = values.get(key).toString();
						handler.sendEmptyMessage(TOAST);
					}
				}
			}

			@Override
			public void requestError(Object tag, VolleyError e) {
				mesg = "网络请求失败，请稍后重试";
				handler.sendEmptyMessage(TOAST);
			}
		});
	}

	private void resizeViews() {
		// Sizes are fractions of the width and height inherited from BaseActivity. On a 640 × 1136
		// px screen, the buttons come out 60 px square, padding is 15 px and the top bar is 90 px
		// high.
		int btn_width = (int) (width * 0.09375);
		int btn_height = (int) (width * 0.09375);
		int padding = (int) (width * 0.0234375);
		int no_data_padding = (int) (height * 0.10123239436619719);
		top.getLayoutParams().height = (int) (height * 0.07922535211267606);
		back.getLayoutParams().width = btn_width;
		back.getLayoutParams().height = btn_height;
		qr.getLayoutParams().width = (int) (width * 0.0625);
		qr.getLayoutParams().height = (int) (width * 0.0625);
		space.getLayoutParams().width = (int) (width * 0.0546875);
		add.getLayoutParams().width = (int) (width * 0.09375);
		add.getLayoutParams().height = (int) (width * 0.09375);
		qr_tip.getLayoutParams().height = (int) (height * 0.0528169014084507);
		t_space.getLayoutParams().height = padding;
		qr_build_tip.getLayoutParams().width = (int) (width * 0.625);
		qr_build_tip.getLayoutParams().height = (int) (width * 0.3703125);
		check.getLayoutParams().width = (int) (width * 0.0625);
		check.getLayoutParams().height = (int) (width * 0.0625);
		build.getLayoutParams().width = (int) (width * 0.234375);
		build.getLayoutParams().height = (int) (width * 0.0859375);
		// These views exist only while the first-use tip is shown; otherwise the fields are null.
		if (!isQRFirst) {
			top_ac.getLayoutParams().width = (int) (width * 0.234375);
			top_ac.getLayoutParams().height = (int) (width * 0.3);
			rm_confirm.getLayoutParams().width = (int) (width * 0.234375);
			rm_confirm.getLayoutParams().height = (int) (width * 0.1015625);
			int t_padd = (int) (height * 0.04401408450704225);
			tip_font.setPadding(0, t_padd, 0, t_padd);
			c_rl.setPadding(0, (int) (height * 0.008802816901408451), (int) (width * 0.1453125), 0);
		}
		top.setPadding(padding, 0, padding, 0);
		no_data_ly.setPadding(0, no_data_padding, 0, 0);
		swipeListView.setPadding(0, 0, 0, padding);
		qr_tip.setPadding(padding, 0, 0, 0);
		c_tip.setPadding(padding, 0, 0, 0);
		build_rl.setPadding(padding, padding, padding, padding);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Both ids open the settings screen in add mode.
		case R.id.add:
		case R.id.create:
			type = ADD_METER;
			AddOrUpdate();
			break;
		case R.id.rm_confirm:
			first_tip.setVisibility(View.GONE);
			// Stored so that later visits skip the first-use tip.
			PreferenceUtils.setBoolean(this, "QR_FIRST", true);
			break;
		case R.id.qr:
			// Toggles selection mode. Leaving it unticks everything and forgets all ticks, so a
			// new session starts empty.
			isShowItemCheck = isShowItemCheck ? false : true;
			if (isShowItemCheck) {
				showItemChecked();
				build_rl.setVisibility(View.VISIBLE);
			} else {
				hideItemChecked();
				isSelectAll = false;
				checked_status.clear();
			}
			break;
		case R.id.build:
			// Emptied first so the zip contains only this build's images.
			FileDeleteUtil.delete(new File(path));
			qr_build_tip.setBackgroundResource(R.drawable.qr_building);
			build_tip_rl.setVisibility(View.VISIBLE);
			Set<Integer> set = checked_status.keySet();
			// A meter whose device count cannot be parsed is still requested but adds 0 to
			// totalNum.
			for (Integer position : set) {
				if (checked_status.get(position)) {
					selected_type.add(position);
					try {
						Meter meter = meters.get(position);
						totalNum += Integer.parseInt(meter.getDevNum());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			// With nothing ticked, the progress overlay is hidden again and no request is made.
			if (selected_type.isEmpty()) {
				build_tip_rl.setVisibility(View.GONE);
				break;
			}
			// One request per ticked meter. For example, meters with 3 and 2 devices give totalNum
			// 5, and the zip is made once both responses have added up to 5.
			for (int i = 0; i < selected_type.size(); i++) {
				Meter meter = meters.get(selected_type.get(i));
				getMeterSubList(meter.getMeterId() + "");
			}
			break;
		default:
			break;
		}
	}

	private void makeZipFile() {
		Date date = new Date();
		// The name ends with the yyyyMMddHHmmss timestamp, so builds made in different seconds get
		// different zip files.
		File zip = new File(QR_ZIPPATH + "表计二维码" + format.format(date) + ".zip");
		try {
			List<File> files = new ArrayList<File>();
			File file = new File(path);
			files.add(file);
			// The image folder is passed as the single entry; failures are only printed and the
			// user is not told.
			ZipUtil.zipFiles(files, zip);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void buildQR(String devName, String devId) {
		File file;
		Bitmap bitmap = null;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			file = new File(path + File.separator + devName + ".png");
			// Canonical paths resolve ".." and separators in devName; a name that resolves outside
			// the image folder is skipped without writing.
			if (!isInsideDir(dir, file)) {
				return;
			}
			// 生成二维码图片
			bitmap = CodeCreator.createQRCode(devId, null);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				// 保存二维码图片到sd
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (WriterException e) {
			e.printStackTrace();
		} finally {
			// Recycled even when writing fails, freeing the bitmap's pixels for each device.
			if (bitmap != null) {
				// 回收Bitmap
				bitmap.recycle();
			}
		}
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			// The trailing separator stops a sibling such as "qr_image2" from passing the prefix
			// test for "qr_image"; an IOException makes the file count as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void initSwipeListView() {
		adapter = new MetersAdapter();
		swipeListView.setAdapter(adapter);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem edit_item = new SwipeMenuItem(getApplicationContext());
				SwipeMenuItem delete_item = new SwipeMenuItem(getApplicationContext());
				edit_item.setBackground(R.color.swipe_edit_bg);
				delete_item.setBackground(R.color.swipe_delete_bg);
				edit_item.setTitle(R.string.param_setting);
				delete_item.setTitle(R.string.delete_title);
				edit_item.setTitleSize(16);
				delete_item.setTitleSize(16);
				edit_item.setTitleColor(getResources().getColor(R.color.white));
				delete_item.setTitleColor(getResources().getColor(R.color.white));
				// Menu index 0 is edit and 1 is delete, following the order of addMenuItem. On a
				// 640 px wide screen, delete is 90 px and edit is 135 px.
				int item_width = (int) (width * 0.140625);
				edit_item.setWidth(item_width * 3 / 2);
				delete_item.setWidth(item_width);
				menu.addMenuItem(edit_item);
				menu.addMenuItem(delete_item);
			}
		};
		swipeListView.setMenuCreator(creator);
		swipeListView.setDivider(new ColorDrawable(Color.parseColor("#f2f2f2")));
		int divider_gap = (int) (height * 0.008802816901408451);
		swipeListView.setDividerHeight(1);
		swipeListView.setOnItemClickListener(null);
		swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// Edit opens the settings screen with the serialized meter; delete first asks for
				// confirmation.
				switch (index) {
				case 0:
					Intent intent = new Intent(MetersManagementActivity.this, MeterParamsSettingActivity.class);
					type = EDIT_METER;
					intent.putExtra("type", type);
					Bundle bundle = new Bundle();
					Meter meter = meters.get(position);
					bundle.putSerializable("meter", meter);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 1:
					showConfirmDialog(position);
					break;
				}
			}
		});
		swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a row opens that meter's sub-list with the meter passed as a
				// serializable extra.
				Intent intent = new Intent(MetersManagementActivity.this, MetersSubListActivity.class);
				Bundle bundle = new Bundle();
				Meter meter = meters.get(position);
				bundle.putSerializable("meter", meter);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void showConfirmDialog(final int position) {
		// Positions 0 to 2 get the warning text and isWarning true, so confirming only closes the
		// dialog. From position 3 on, confirming deletes; for example, position 3 calls
		// removeMeters(3).
		if (position > 2) {
			tip = R.string.confirm_mesg;
			isWarning = false;
		} else {
			isWarning = true;
			tip = R.string.warning;
		}
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
				if (!isWarning)
					removeMeters(position);
			}
		};
		// Kept in a field so the button listener can dismiss it.
		dialog = new DeleteConfirmDialog(MetersManagementActivity.this, R.style.Dialog, listener, tip, isWarning);
		dialog.show();
	}

	class MetersAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return meters.size();
		}

		@Override
		public String getItem(int position) {
			// Returns the meter's string form rather than the Meter itself.
			return meters.get(position).toString();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = (View) View.inflate(getApplicationContext(), R.layout.meters_item, null);
				// ViewHolder attaches itself to the view as its tag
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			Meter meter = meters.get(position);
			getPackageName();
			holder.en_type_name.setText(meter.getMeterName());// name_txt
			holder.count.setText(meter.getDevNum() + getResources().getString(R.string.num));
			holder.icon.getLayoutParams().width = (int) (width * 0.0625);
			holder.icon.getLayoutParams().height = (int) (width * 0.0625);
			holder.check.getLayoutParams().width = (int) (width * 0.0625);
			holder.check.getLayoutParams().height = (int) (width * 0.0625);
			// Cleared first so that restoring the box state does not fire a listener left from an
			// earlier position and write into checked_status.
			holder.check.setOnCheckedChangeListener(null);
			// Select-all overrides the stored state, so rows never touched still show as ticked.
			if (isSelectAll || Boolean.TRUE.equals(checked_status.get(position)))
				holder.check.setChecked(true);
			else
				holder.check.setChecked(false);
			if (isShowItemCheck)
				holder.check_rl.setVisibility(View.VISIBLE);
			else
				holder.check_rl.setVisibility(View.GONE);
			// The icon is loaded from the app's assets, using the image name looked up for the
			// meter's energy type.
			imageLoader.displayImage("assets://" + getPicName(meter.getEneType()), holder.icon);
			int padding = (int) (width * 0.028125);
			holder.parent.getLayoutParams().height = (int) (height * 0.07922535211267606);
			holder.parent.setPadding(padding, 0, padding, 0);
			holder.en_type_name.setPadding(padding, 0, 0, 0);
			holder.check_rl.setPadding(0, 0, padding, 0);
			holder.cover.getLayoutParams().height = (int) (height * 0.07922535211267606);
			holder.count.setPadding(0, 0, padding, 0);
			final int index = position;
			// When a tick leaves every meter with a true entry, the header is ticked, which runs
			// checkedAllItem. For example, with 3 meters and rows 0 and 1 already true, ticking
			// row 2 ticks the header, but a row that was never touched keeps it unticked.
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						checked_status.put(index, true);
						if (meters.size() == checked_status.size()) {
							if (isAllTrue()) {
								check.setChecked(true);
								isSelectAll = true;
							}
						}
					} else {
						checked_status.put(index, false);
						// isSelectAll is cleared before the header is unticked, so the header
						// listener skips disCheckedAllItem and the other ticks survive.
						if (isSelectAll) {
							isSelectAll = false;
							check.setChecked(false);
						}
					}
				}
			});
			// The slide arrow is hidden whenever the check area shows.
			if (holder.check_rl.getVisibility() == View.VISIBLE)
				holder.slide.setVisibility(View.INVISIBLE);
			else
				holder.slide.setVisibility(View.VISIBLE);
			return convertView;
		}

		/**
		 * Built once per inflated row view, so findViewById is not repeated when rows are
		 * recycled.
		 */
		class ViewHolder {
			RelativeLayout parent;
			ImageView icon;
			TextView en_type_name;
			TextView count;
			CheckBox check;
			RelativeLayout check_rl;
			RelativeLayout cover;
			ImageView slide;

			public ViewHolder(View view) {
				this.parent = (RelativeLayout) view.findViewById(R.id.parent);
				this.icon = (ImageView) view.findViewById(R.id.icon);
				this.en_type_name = (TextView) view.findViewById(R.id.en_type_name);
				this.count = (TextView) view.findViewById(R.id.meter_count);
				this.check = (CheckBox) view.findViewById(R.id.check);
				this.check_rl = (RelativeLayout) view.findViewById(R.id.check_rl);
				this.cover = (RelativeLayout) view.findViewById(R.id.cover);
				this.slide = (ImageView) view.findViewById(R.id.slide);
				view.setTag(this);
			}
		}
	}

	/*
	 * 显示无数据
	 */
	private void showNoDataLy() {
		no_data_ly.setVisibility(View.VISIBLE);
		// The add button is hidden together with the empty state; message 101 shows it again.
		add.setVisibility(View.INVISIBLE);
	}

	/**
	 * 判断所有是否全选；
	 */
	private boolean isAllTrue() {
		// Checks only existing entries, so an empty map counts as all true; the row listener
		// compares sizes before calling this.
		Set<Integer> set = checked_status.keySet();
		for (Integer position : set) {
			if (!checked_status.get(position)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Created with the activity, so messages are handled on the UI thread that owns the views.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case TOAST:
				// After a delete, the list is refreshed, the empty state is shown if the last
				// meter went, and the "another" preference is set to true.
				if (isRemoveSuccess) {
					if (meters.size() == 0)
						showNoDataLy();
					isRemoveSuccess = false;
					adapter.notifyDataSetChanged();
					PreferenceUtils.setBoolean(MetersManagementActivity.this, "another", true);
				}
				Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_SHORT).show();
				break;
			case SHOW_NO_DATA:
				showNoDataLy();
				break;
			case UPDATE_REFRESH:
				// update_position is an index among attached child views, not into meters, and it
				// is reset after use.
				TextView tv = ((TextView) swipeListView.getChildAt(update_position).findViewById(R.id.role_name));
				tv.setText(role_name);
				update_position = -1;
				role_name = "";
				break;
			case 101:
				// A non-empty list reverses whatever showNoDataLy hid.
				if (add.getVisibility() == View.INVISIBLE)
					add.setVisibility(View.VISIBLE);
				if (no_data_ly.getVisibility() == View.VISIBLE)
					no_data_ly.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			}
			return false;
		}
	});

	public String getPicName(String type) {
		// Runs for each row drawn, parsing the stored login JSON each time.
		String login_info = PreferenceUtils.getString(this, "login_info");
		Map<?, ?> values = JsonUtils.jsonToMap(login_info);
		String s = FormatJSON.format(login_info, "eneType");
		List<EnergyType> energyTypes = new ArrayList<EnergyType>();
		for (Object key : values.keySet()) {
			if (key.equals("eneType")) {
				try {
					Gson gson = new Gson();
					energyTypes = gson.fromJson(s, new TypeToken<List<EnergyType>>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		String imageName = "";
		for (EnergyType energyType : energyTypes) {
			// Later matches overwrite earlier ones, so the last matching type wins; with no match,
			// or no "eneType" key, the result is "".
			if (energyType.getEneType().equals(type)) {
				imageName = energyType.getImageName();
			}
		}
		return imageName;
	}

	/**
	 * Prevents registering twice and adding the action to the filter again on later onStart calls;
	 * the receiver is unregistered only in onDestroy.
	 */
	private boolean isReceiverRegistered = false;

	@Override
	protected void onStart() {
		if (!isReceiverRegistered) {
			filter.addAction("com.bcinfo.pv.activity.MeterManagementActivity");
			registerReceiver(receiver, filter);
			isReceiverRegistered = true;
		}
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 获取二维码信息
	 * 
	 * @param id
	 */
	private void getMeterSubList(final String id) {
		Map<String, Object> params = APIAuthorUtil.getParams(MetersManagementActivity.this);
		params.put("meterId", id);
		IRequest.get(TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/queryDevInfo.do", params,
				new RequestListener() {

			@Override
			public void requestSuccess(Object tag, String json) {
				try {
					JSONObject all = new JSONObject(json);
					JSONObject info = all.getJSONObject("info");
					// The device list sits under "devInfo" inside the "info" object.
					JSONArray array = FormatJSON.format(info.toString(), "devInfo", true);
					for (int i = array.length() - 1; i >= 0; i--) {
						JSONObject object = array.getJSONObject(i);
						// Each QR encodes a small JSON object with the device id and the
						// enterprise id read in onCreate.
						buildQR(object.getString("devName"), "{\"devId\":\"" + object.getString("id")
								+ "\",\"entId\":\"" + entId + "\"}");
						// Counted even when buildQR skips or fails a file, so the counter follows
						// devices received rather than files written.
						successNum++;
					}
					// Checked after each meter's response; only the response that brings the count
					// to totalNum finishes the build.
					if (successNum == totalNum) {
						makeZipFile();
						selected_type.clear();
						checked_status.clear();
						hideItemChecked();
						successNum = 0;
						totalNum = 0;
						qr_build_tip.setBackgroundResource(R.drawable.qr_complete);
						// The completion image stays visible for 1.5 seconds before the overlay is
						// hidden.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								build_tip_rl.setVisibility(View.GONE);
							}
						}, 1500);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestError(Object tag, VolleyError e) {

			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the first-use tip is shown, so the user must press its confirm
		// button; first_tip is null when that tip was never set up.
		if (first_tip != null && first_tip.getVisibility() == View.VISIBLE) {
			return;
		}
		super.onBackPressed();
	}

	class MeterUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with this action reloads the meter list from the server.
			if (intent.getAction().equals("com.bcinfo.pv.activity.MeterManagementActivity")) {
				getMeters();
			}
		}
	}
}
