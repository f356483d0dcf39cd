/*
 * Runs the final registration step: the user enters a name and password, picks an industry type
 * and then an industry, looks up an enterprise by name, and chooses a province, city and area. The
 * three address spinners cascade from a local SQLite database through getProvince, getCity and
 * getArea. Enterprise names are fetched as the user types, and the matches are shown in an inline
 * list that fills the field when one is clicked. Both server calls report back through
 * requestSuccess and requestError, which tell them apart by tag. A successful registration saves
 * the credentials, opens LoginActivity and finishes the earlier registration screens.
 */
package com.cylelix.elecbee.ui.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.EntName;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.AndroidUtils;
import com.cylelix.elecbee.util.DBManager;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.L;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.StringUtils;
import com.cylelix.elecbee.util.T;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RequestListener, so the register POST and the enterprise lookup both return here,
 * tagged TAG1 and TAG2.
 */
@SuppressLint("NewApi")
public class FinishRegisterActivity extends BaseActivity implements RequestListener {
	private TextView tv_industry,tv_finish_register,tv_industry1,tv_phone_number;
	private EditText et_userName;
	private EditText et_password;
	private EditText et_userEnterprise;
	private EditText et_userAddress;
	/**
	 * TAG1 tags the register request and TAG2 the enterprise-name lookup; requestSuccess branches
	 * on which one came back.
	 */
	private final int TAG1 = 10;
	private final int TAG2 = 20;
	private LinearLayout linearlayout_register_phone;
	private LinearLayout linearlayout_register_name;
	private LinearLayout linearlayout_register_password;
	private LinearLayout linearlayout_register_industry;
	private LinearLayout linearlayout_register_industry1;
	private LinearLayout linearlayout_register_enterprise;
	private LinearLayout linearlayout_register_address;
	private LinearLayout linearlayout_nextstep_btn;
	/**
	 * Holds the code returned by SelectIndustryActivity and sent in both requests; it is a
	 * separate field from industry_code.
	 */
	private String industryCode;
	private String entId;
	private String date;
	private SimpleDateFormat sDateFormat;
	/**
	 * Results of the latest lookup; the list's item click indexes into this list by row position.
	 */
	private ArrayList<EntName> entNames;
	private EntNameAdapter entNameAdapter;
	/**
	 * Inline host for the lookup results: the list is shown by adding it as a child and hidden by
	 * removing all children.
	 */
	private FrameLayout pop;
	private ListView listView;
	List<String> province_list = new ArrayList<String>();
	List<String> city_list = new ArrayList<String>();
	List<String> area_list = new ArrayList<String>();
	/**
	 * Each id list runs parallel to its name list, so index i gives both the label shown in the
	 * spinner and the id used in queries and requests.
	 */
	List<Integer> province_id = new ArrayList<Integer>();
	List<Integer> city_id = new ArrayList<Integer>();
	List<Integer> area_id = new ArrayList<Integer>();

	int title_info;

	/**
	 * Set by the type popup, "1" for its first entry and "0" for the second, and passed on to
	 * SelectIndustryActivity.
	 */
	String industry_code;
	/**
	 * Stay -1 only until initview runs; its branches set each one used in this file before any
	 * spinner is filled.
	 */
	int province_selected_position = -1;
	int city_selected_position = -1;
	int area_selected_position = -1;
	/**
	 * Codes the spinners try to preselect on first load; they stay 0 unless initview parses them,
	 * and a code matching no id falls back to position 0.
	 */
	int province_code;
	int city_code;
	int area_code;
	Spinner province;
	Spinner city;
	Spinner area;
	ArrayAdapter<String> province_adapter;
	ArrayAdapter<String> city_adapter;
	ArrayAdapter<String> area_adapter;
	ImageButton back;
	TextView title;
	Button save_update;
	SQLiteDatabase db;
	DBManager dbm;
	int type = 0;
	boolean isUpdateSuccess = false;
	String mesg = "";

	LinearLayout addr_rl;
	View space;

	ImageView p_img;
	ImageView c_img;
	ImageView a_img;
	RelativeLayout top;

	EditText name;
	TextWatcher mTextWatcher;

	View horizontal_space1;
	View horizontal_space2;
	View vertial_space;
	RelativeLayout btn_rl;
	RelativeLayout name_rl;
	/**
	 * Stays true through the first province, city, area cascade so the preset codes are applied
	 * once; getArea clears it.
	 */
	boolean isFirst = true;
	/**
	 * Gate the enterprise lookup: a query is sent on a text change only when isRequestFirst or
	 * isDownReq is set and isclickeditem is not.
	 */
	boolean isRequestFirst = true;
	boolean isDownReq = false;
	boolean isclickeditem = false;
	private LinearLayout linearlayout_spinner;
	private LinearLayout isHind;
	
	private PopupWindow popwindow;
	/**
	 * Labels for the industry-type popup; onClick maps position 0 to industry_code "1" and any
	 * other position to "0".
	 */
	String[] code={"非工业","工业"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The DBManager must exist before getProvince opens the database, and initview must bind
		// the spinners and attach their listeners first, so the province selection can cascade.
		dbm = new DBManager(getApplicationContext());
		setContentView(R.layout.finishregister_layout);
		initSecondStringTitle("完善资料", true, false);
		initview();
		getProvince();
	}

	/**
	 * These start empty and nothing in the code shown assigns them, so initview takes its first
	 * branch and all three positions start at 0.
	 */
	private String p_position = "";
	private String c_position = "";
	private String a_position = "";
	private LinearLayout detailMainRL;

	private void initview() {
		entNames = new ArrayList<EntName>();
		detailMainRL=(LinearLayout)findViewById(R.id.root);
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		tv_finish_register=(TextView)findViewById(R.id.tv_finish_register);
		tv_industry=(TextView)findViewById(R.id.tv_industry);
		tv_industry1=(TextView)findViewById(R.id.tv_industry1);

		tv_phone_number.setText(getIntent().getStringExtra("phone"));

		et_userEnterprise = (EditText) findViewById(R.id.et_userEnterprise);
		et_userName = (EditText) findViewById(R.id.et_userName);
		et_password = (EditText) findViewById(R.id.et_password);
		et_userAddress = (EditText) findViewById(R.id.et_userAddress);

		linearlayout_register_phone = (LinearLayout) findViewById(R.id.linearlayout_register_phone);
		linearlayout_register_name = (LinearLayout) findViewById(R.id.linearlayout_register_name);
		linearlayout_register_password = (LinearLayout) findViewById(R.id.linearlayout_register_password);
		linearlayout_register_industry = (LinearLayout) findViewById(R.id.linearlayout_register_industry);
		linearlayout_register_industry1 = (LinearLayout) findViewById(R.id.linearlayout_register_industry1);
		linearlayout_register_enterprise = (LinearLayout) findViewById(R.id.linearlayout_register_enterprise);
		linearlayout_register_address = (LinearLayout) findViewById(R.id.linearlayout_register_address);
		linearlayout_nextstep_btn = (LinearLayout) findViewById(R.id.linearlayout_nextstep_btn);

		p_img = (ImageView) findViewById(R.id.p_img);
		c_img = (ImageView) findViewById(R.id.c_img);
		a_img = (ImageView) findViewById(R.id.a_img);
		addr_rl = (LinearLayout) findViewById(R.id.addr_rl);
		pop=(FrameLayout) findViewById(R.id.pop);

		province = (Spinner) findViewById(R.id.province);
		isHind=(LinearLayout)findViewById(R.id.isHind);
		city = (Spinner) findViewById(R.id.city);
		area = (Spinner) findViewById(R.id.area);
		horizontal_space1 = findViewById(R.id.horizontal_space1);
		horizontal_space2 = findViewById(R.id.horizontal_space2);
		vertial_space = findViewById(R.id.vertical_space);

		addr_rl.setVisibility(View.VISIBLE);
		// The first empty level sets its own position and those below it to 0; only when all three
		// are present are they parsed into the preselect codes.
		if (TextUtils.isEmpty(p_position)) {
			province_selected_position = 0;
			city_selected_position = 0;
			area_selected_position = 0;
		} else if (TextUtils.isEmpty(c_position)) {
			city_selected_position = 0;
			area_selected_position = 0;
		} else if (TextUtils.isEmpty(a_position)) {
			area_selected_position = 0;
		} else {
			// Parsing stops at the first failure, so with "3", "x", "7" province_code becomes 3
			// while city_code and area_code keep their earlier values.
			try {
				province_code = Integer.parseInt(p_position);
				city_code = Integer.parseInt(c_position);
				area_code = Integer.parseInt(a_position);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		}

		tv_finish_register.setOnClickListener(this);
		tv_industry.setOnClickListener(this);
		tv_industry1.setOnClickListener(this);
		// Runs on every layout pass. Whenever the keyboard is detected as shown it re-arms the
		// lookup, so reopening the keyboard after picking a result allows a fresh query.
		detailMainRL.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						View decorView = getWindow().getDecorView();
						if (isKeyboardShown(decorView)) {
							L.v("ssd", "键盘弹出状态");
							isclickeditem = false;
							isRequestFirst = true;
							// Removing before adding keeps the watcher registered only once, even
							// though this callback fires on many layout passes.
							et_userEnterprise.removeTextChangedListener(mTextWatcher);
							et_userEnterprise.addTextChangedListener(mTextWatcher);
						}else{
							L.v("sasd","键盘收起状态");
						}
					}
				});
		// The watcher is attached only by the layout callback above, so edits made before the
		// keyboard is first detected send no query.
		mTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				L.d("isDownReq",isDownReq+"");
				L.d("isRequestFirst",isRequestFirst+"");
				L.d("isclickeditem",isclickeditem+"");

				// Empty text hides the list. Otherwise one query is sent and both flags are
				// cleared, so further typing sends nothing until a successful response sets
				// isDownReq or the keyboard callback sets isRequestFirst again.
				if (TextUtils
						.isEmpty(et_userEnterprise.getText().toString())) {
					dismissPopWindow();
				} else if (isDownReq||isRequestFirst) {
					isRequestFirst = false;
					isDownReq = false;
					if (!isclickeditem) {
						RequestUri2(s.toString());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		// Losing focus hides the results list so it does not stay over other fields.
		et_userEnterprise
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							dismissPopWindow();
						}
					}
				});


		resizeViews();// 重置大小
		addListener();
	}

	/**
	 * Sizes views as fractions of the screen size stored in MyApplication, so the layout scales
	 * with the device. On a 640-pixel-wide screen, spinner items are 74 px high and 199 px wide.
	 */
	private void resizeViews() {

		int width = MyApplication.screenWidth;
		int height = MyApplication.screenHeight;
		int spinner_item_height = (int) (0.115625 * width);
		int spinner_item_width = (int) (0.3109375 * width);
		int tv_paddind_left = (int) (0.03125 * width);
		int tv_paddind_right = (int) (0.040625 * width);
		int img_width = (int) (0.0625 * width);
		int img_height = (int) (0.0171875 * width);

		// On a 1136-pixel-high screen these give top padding 34 px, bottom padding 16 px and
		// edit-field height 72 px after int truncation.
		int linearlayout_paddind_top = (int) (0.02992957746478873 * height);
		int linearlayout_paddind_bottom = (int) (0.014084507042253521 * height);
		int linearlayout_paddind_left = (int) (0.025 * width);
		int linearlayout_paddind_top2 = (int) (0.017605633802816902 * height);
		int linearlayout_paddind_top3 = (int) (0.04841549295774648 * height);
		int padding = (int) (0.0234375 * width);
		int register_btn_height = (int) (0.05721830985915493 * height);

		int edit_height = (int) (0.06338028169014084 * height);


		et_userName.getLayoutParams().height = edit_height;
		et_password.getLayoutParams().height = edit_height;
		tv_industry.getLayoutParams().height = edit_height;
		tv_industry1.getLayoutParams().height = edit_height;
		et_userEnterprise.getLayoutParams().height = edit_height;
		et_userAddress.getLayoutParams().height = edit_height;
		tv_finish_register.getLayoutParams().height = register_btn_height;

		linearlayout_register_phone.setPadding(0, linearlayout_paddind_top, 0,
				linearlayout_paddind_bottom);
		tv_phone_number
				.setPadding(tv_paddind_left, 0, 0, 0);

		linearlayout_register_name.setPadding(linearlayout_paddind_left,
				linearlayout_paddind_top2, linearlayout_paddind_left, 0);
		linearlayout_register_password.setPadding(linearlayout_paddind_left,
				linearlayout_paddind_top2, linearlayout_paddind_left, 0);
		linearlayout_register_industry.setPadding(linearlayout_paddind_left,
				linearlayout_paddind_top2, linearlayout_paddind_left, 0);
		linearlayout_register_industry1.setPadding(linearlayout_paddind_left,
				linearlayout_paddind_top2, linearlayout_paddind_left, 0);
		linearlayout_register_enterprise.setPadding(linearlayout_paddind_left,
				linearlayout_paddind_top2, linearlayout_paddind_left, 0);
		linearlayout_register_address.setPadding(linearlayout_paddind_left,
				linearlayout_paddind_top2, linearlayout_paddind_left, 0);
		linearlayout_nextstep_btn.setPadding(linearlayout_paddind_left,
				linearlayout_paddind_top3, linearlayout_paddind_left, 0);
		et_userName.setPadding(tv_paddind_left, 0, 0, 0);
		et_password.setPadding(tv_paddind_left, 0, 0, 0);
		tv_industry.setPadding(tv_paddind_left, 0, tv_paddind_right, 0);
		tv_industry1.setPadding(tv_paddind_left, 0, tv_paddind_right, 0);
		et_userEnterprise.setPadding(tv_paddind_left, 0, 0, 0);
		et_userAddress.setPadding(tv_paddind_left, 0, 0, 0);

		p_img.getLayoutParams().width = img_width;
		p_img.getLayoutParams().height = img_height;
		c_img.getLayoutParams().width = img_width;
		c_img.getLayoutParams().height = img_height;
		a_img.getLayoutParams().width = img_width;
		a_img.getLayoutParams().height = img_height;

		province.getLayoutParams().width = spinner_item_width;
		province.getLayoutParams().height = spinner_item_height;

		city.getLayoutParams().width = spinner_item_width;
		city.getLayoutParams().height = spinner_item_height;

		area.getLayoutParams().width = spinner_item_width;
		area.getLayoutParams().height = spinner_item_height;

		horizontal_space1.getLayoutParams().width = (int) (0.015625 * width);
		horizontal_space2.getLayoutParams().width = (int) (0.015625 * width);

		vertial_space.getLayoutParams().height = (int) (0.008802816901408451 * height);

		addr_rl.setPadding(padding, linearlayout_paddind_top2, padding, 0);
		city.setPadding(padding, 0, (int) (0.0625 * width), 0);
		area.setPadding(padding, 0, (int) (0.0625 * width), 0);
		// setCompoundDrawables draws nothing unless bounds are set. On a 1080×1920 screen the icon
		// is 1080*25/640 = 42 by 1920*12/1136 = 20 px with integer division.
		Drawable drawable = getResources().getDrawable(R.drawable.drop_down_icon);
		drawable.setBounds(0, 0, width * 25 / 640, height * 12 / 1136);
		tv_industry.setCompoundDrawables(null, null, drawable, null);
		tv_industry1.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * Selecting a province reloads the cities and selecting a city reloads the areas, so one
	 * setSelection in getProvince sets off the whole cascade.
	 */
	private void addListener() {
		//province

		province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				province_selected_position = position;
				getCity();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		//city

		city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				city_selected_position = position;
				getArea();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		//area

		area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Area is the last level, so it only records the position that RequestUri reads.
				area_selected_position = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	/**
	 * Opens the database kept in db for getCity and getArea, then fills the province names and ids
	 * in row order.
	 */
	private void getProvince() {
		// province
		Cursor c;
		db = dbm.openDatabase();

		// Column 3 is read as the display name and column 2 as the id that child tables reference
		// through parent_area_id.
		c = db.rawQuery("select * from province", null);
		while (c.moveToNext()) {
			province_list.add(c.getString(3));
			province_id.add(c.getInt(2));
		}
		c.close();

		province_adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, province_list);
		province.setAdapter(province_adapter);
		// On first load the preset province_code is matched to a row; the setSelection below makes
		// the spinner listener load the cities.
		if (isFirst) {
			province_selected_position = getItemPositon(province_id,
					province_code);
		}

		province.setSelection(province_selected_position);
	}

	/**
	 * Needs at least one province loaded and a valid province_selected_position, because it reads
	 * province_id at that index.
	 */
	private void getCity() {
		// city
		Cursor c;
		// The lists are cleared in place and a new adapter is built over them, so the old
		// adapter's contents change as the rows load.
		city_list.clear();
		city_id.clear();

		String[] whereArgs = { "" + province_id.get(province_selected_position)
				+ "" };
		c = db.rawQuery("select * from city where parent_area_id=?", whereArgs);
		while (c.moveToNext()) {
			city_list.add(c.getString(3));
			city_id.add(c.getInt(2));
		}
		c.close();
		city_adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, city_list);
		city.setAdapter(city_adapter);

		// After the first load, any province change resets the city to the first row.
		if (isFirst) {
			city_selected_position = getItemPositon(city_id, city_code);
		} else {
			city_selected_position = 0;
		}
		city.setSelection(city_selected_position);
	}

	/**
	 * Same pattern as getCity, one level down. It needs at least one city row and clears isFirst,
	 * which ends preselection.
	 */
	private void getArea() {
		String[] whereArgs3 = { "" + city_id.get(city_selected_position) + "" };
		Cursor c;
		area_list.clear();
		area_id.clear();
		c = db.rawQuery("select * from area where parent_area_id=?", whereArgs3);
		while (c.moveToNext()) {
			area_list.add(c.getString(3));
			area_id.add(c.getInt(2));
		}
		c.close();
		area_adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, area_list);
		area.setAdapter(area_adapter);
		if (isFirst) {
			area_selected_position = getItemPositon(area_id, area_code);
			isFirst = false;
		} else {
			area_selected_position = 0;
		}
		area.setSelection(area_selected_position);
	}

	/**
	 * Returns the index of the first id equal to code, or 0 if none matches. With ids [11, 12,
	 * 13], code 12 gives 1 and code 0 gives 0. The Integer is unboxed, so values are compared, not
	 * references.
	 */
	private int getItemPositon(List<Integer> list, int code) {
		int ischeck = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == code) {
				ischeck = i;
				break;
			}
		}
		return ischeck;
	}
	
	/**
	 * Hides the enterprise results by emptying the inline frame.
	 */
	public void dismissPopWindow() {
		if (pop.getChildCount() > 0) {
			pop.removeAllViews();
		}
	}
	/**
	 * Hides the industry-type popup only if it was created and is showing.
	 */
	public void dismissPopWindow1() {
		if (popwindow != null && popwindow.isShowing()) {
			popwindow.dismiss();
		}
	}
	/** 隐藏键盘 **/
	private void quitSoftInput() {
		// getCurrentFocus must be non-null here, as it is while a field holds focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Treats the keyboard as shown when the visible frame is more than 100 dp shorter than the
	 * root view. At density 3 the limit is 300 px, so a bottom of 2000 against a visible bottom of
	 * 1200 (difference 800) counts as shown.
	 */
	private boolean isKeyboardShown(View rootView) {
		final int softKeyboardHeight = 100;
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
		int heightDiff = rootView.getBottom() - r.bottom;
		return heightDiff > softKeyboardHeight * dm.density;
	}

	/**
	 * Builds the register request from the form fields and the selected spinner positions; each
	 * selected position must be a valid index into its name and id lists.
	 */
	private void RequestUri() {

		// The timestamp is 14 digits, and the same value is sent as timesTamp and built into the
		// signature.
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(new Date());

		Map<String, Object> map = new HashMap<String, Object>();
		// Free-text fields are URL-encoded as UTF-8, a charset the platform must support, so the
		// catch block is not reached in practice.
		try {
			map.put("userName",
					URLEncoder.encode(et_userName.getText().toString(), "UTF-8"));
			map.put("userEnterprise", URLEncoder.encode(et_userEnterprise
					.getText().toString(), "UTF-8"));
			map.put("userProvince", URLEncoder.encode(
					province_list.get(province_selected_position), "UTF-8"));
			map.put("userCity", URLEncoder.encode(
					city_list.get(city_selected_position), "UTF-8"));
			map.put("userArea", URLEncoder.encode(
					area_list.get(area_selected_position), "UTF-8"));
			map.put("userAddress", URLEncoder.encode(et_userAddress.getText()
					.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The phone number and password are sent as entered, without URL encoding.
		map.put("userCode", tv_phone_number.getText().toString());
		map.put("password", et_password.getText().toString());
		map.put("industryCode", industryCode);
		map.put("userEnterid", entId);
		// The numeric ids come from the parallel id lists at the same positions used for the names
		// above.
		map.put("userProvinceCode",
				province_id.get(province_selected_position));
		map.put("userCityCode", city_id.get(city_selected_position));
		map.put("userAreaCode", area_id.get(area_selected_position));
		map.put("timesTamp", date);
		try {
			// The signature is AESOperator.encrypt applied to the timestamp, a dash and the phone
			// number. If it throws, the request is sent without a signature.
			map.put("signature", AESOperator.encrypt(date +"-"+ tv_phone_number.getText().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// POSTed under TAG1, so the reply is handled by the TAG1 branch of requestSuccess.
		IRequest.post(TAG1, "http://203.0.113.10:8080/dmf/appDMFLoginAction/register.do", map, this);

	}

	/**
	 * Looks up enterprises whose name matches the typed text, within the chosen industry.
	 */
	private void RequestUri2(String entname) {

		// 请求 判断当前是否有选择行业相关 若有则继续请求 若无则不请求。
		if (TextUtils.isEmpty(tv_industry.getText().toString())) {
			// Without an industry no query is sent. Clearing the text fires the watcher again with
			// empty text, which hides any list.
			T.showShort(this, "请先选择企业相关行业");
			et_userEnterprise.setText("");
			quitSoftInput();
		}else {
			sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			date = sDateFormat.format(new Date());

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("industryCode", industryCode);
			try {
				map.put("entName", URLEncoder.encode(entname, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// The lookup sends a fixed userCode, not the phone number shown on screen, both as a
			// parameter and in the signature.
			map.put("userCode", "13000000000");
			map.put("timesTamp", date);
			try {
				map.put("signature", AESOperator.encrypt(date + "-" + "13000000000"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent as GET under TAG2; the reply rebuilds the inline results list.
			IRequest.get(TAG2,
					"http://203.0.113.10:8080/dmf/appDMFLoginAction/queryEntByName.do",
					map, this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			String industryName = bundle.getString("industryName");
			industryCode = bundle.getString("industryCode");
			tv_industry.setText(industryName);
			break;
		}
	}

	@Override
	public void requestSuccess(Object tag, String json) {
		// Earlier results are cleared before parsing, so a failed status leaves the list empty.
		if (tag.equals(TAG2)) {
			if (entNames.size() > 0) {
				entNames.clear();
			}
			// A request counts as successful only if the "status" value equals Boolean true;
			// otherwise the server's "msg" is shown.
			if (JsonUtils.getJsonValue(json, "status").equals(true)) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(json);
					JSONArray jsonArray;
					jsonArray = jsonObject.getJSONArray("info");
					// Setting isDownReq lets the next keystroke send a new query.
					isDownReq = true;
					entNames = JsonUtils.getArray(jsonArray.toString(),
							EntName.class);
					if (listView != null) {
						listView = null;
					}
					listView = new ListView(getBaseContext());
					listView.setDivider(null);
					listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
					listView.setCacheColorHint(0);// 防止拖动时候出现黑色背景
					entNameAdapter = new EntNameAdapter(entNames,
							getBaseContext());
					listView.setAdapter(entNameAdapter);

					// Removing the watcher before setText keeps the chosen name from sending
					// another lookup; the keyboard callback adds the watcher back later.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							isclickeditem = true;
							if (mTextWatcher != null) {
								et_userEnterprise
										.removeTextChangedListener(mTextWatcher);
								L.d("mTextWatcher", "失效了");
							}
							et_userEnterprise.setText(entNames.get(position)
									.getEntName());
							L.d("mTextWatcher","失1111111");
							dismissPopWindow();
							quitSoftInput();
						}
					});
					// Any earlier list is removed first, so only one results list is ever in the
					// frame.
					dismissPopWindow();
					// The frame is sized to fit every row. Rows are 0.0528…×height each, matching
					// the adapter, so on a 1136-pixel screen three results give 3 × 60 = 180 px.
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, jsonArray.length()
									* (int) (0.0528169014084507*height));
					pop.addView(listView, layoutParams);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getBaseContext(),
						JsonUtils.getJsonValue(json, "msg").toString(),
						Toast.LENGTH_SHORT).show();
			}
		} else if (tag.equals(TAG1)) {
			// On success the credentials are stored for the login screen, and the earlier screens
			// in the flow are closed.
			if (JsonUtils.getJsonValue(json, "status").equals(true)) {
				PreferenceUtils.setString(FinishRegisterActivity.this, "password", et_password.getText().toString());
				PreferenceUtils.setString(FinishRegisterActivity.this, "userCode", tv_phone_number.getText().toString());
				Intent intent2 = new Intent(this, LoginActivity.class);
				startActivity(intent2);
				// Only LoginActivity is null-checked; RegisterActivity.currentActivity and
				// VerifyCodeActivity.currentActivity must still be set when registration succeeds.
				if (LoginActivity.currentActivity != null) {
					LoginActivity.currentActivity.finish();
				}
				RegisterActivity.currentActivity.finish();
				VerifyCodeActivity.currentActivity.finish();
				this.finish();

			} else {
				Toast.makeText(getBaseContext(),
						JsonUtils.getJsonValue(json, "msg").toString(),
						Toast.LENGTH_SHORT).show();

			}
		}

	}

	@Override
	public void requestError(Object tag, VolleyError e) {
		// The message depends on network state: a request-failed text when a network is available,
		// otherwise the no-network text.
		if (AndroidUtils.isNetWork(getBaseContext())) {
			Toast.makeText(getBaseContext(),
					this.getResources().getString(R.string.request_failed),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getBaseContext(),
					this.getResources().getString(R.string.isNetWork),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_finish_register:

			// Fields are checked in the order name, password, industry, enterprise, and the first
			// empty one stops the submit; the address is not checked.
			if (StringUtils.isEmpty(et_userName.getText().toString())) {
				Toast.makeText(getBaseContext(), this.getResources().getString(R.string.name_empty), Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(et_password.getText().toString())) {
				Toast.makeText(getBaseContext(), this.getResources().getString(R.string.password_empty), Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(tv_industry.getText().toString())) {
				Toast.makeText(getBaseContext(), this.getResources().getString(R.string.industry_empty), Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(et_userEnterprise.getText().toString())) {
				Toast.makeText(getBaseContext(), this.getResources().getString(R.string.enterprise_empty), Toast.LENGTH_SHORT).show();
			} else {
				RequestUri();
			}
			break;
		case R.id.tv_industry:
			// An industry type must be chosen first, because its industry_code is passed to the
			// industry picker.
			if (StringUtils.isEmpty(tv_industry1.getText().toString())) {
				T.showShort(this, "请先选择行业类型！");
			} else {
				Intent intentindustry = new Intent(this,SelectIndustryActivity.class);
				intentindustry.putExtra("userCode", getIntent().getStringExtra("phone"));
				intentindustry.putExtra("industry_code", industry_code);
				startActivityForResult(intentindustry, 0);
			}
			break;
		case R.id.tv_industry1:
			// The popup and its list are built once and reused on later clicks.
			if(popwindow==null){
				listView = new ListView(getBaseContext());
				listView.setDividerHeight(1);
				listView.setCacheColorHint(0);
				listView.setVerticalScrollBarEnabled(false); 
				listView.setFadingEdgeLength(0); 
				NewAdapter newAdapter=new NewAdapter(this, code);
				listView.setAdapter(newAdapter);
			//creat the popupwindow
				popwindow = new PopupWindow(listView,width-(int)(0.05*width),ViewGroup.LayoutParams.WRAP_CONTENT, true);
			}
			//set the background
				popwindow.setBackgroundDrawable(new ColorDrawable(
						getResources().getColor(R.color.transparent_background)));
				// The listener is set through the popup's content view because the listView field
				// is later replaced by the enterprise results list.
				popwindow.showAsDropDown(tv_industry1, 0, 0);
				((ListView) popwindow.getContentView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Changing the type clears the chosen industry, so the user must pick
						// again from the new type.
						if (position==0) {
						industry_code="1";
						tv_industry1.setText(code[position].toString());
						tv_industry.setText("");
						}else {
							industry_code="0";
							tv_industry1.setText(code[position].toString());
							tv_industry.setText("");
						}
						dismissPopWindow1();
					}
				});
			break;
		default:
			break;
		}

	}

	/**
	 * Adapter over the lookup results. It keeps the list reference passed in, and getItem returns
	 * the position, not the entity.
	 */
	class EntNameAdapter extends BaseAdapter {
		private List<EntName> list;
		private Context mContext;

		public EntNameAdapter(List<EntName> list, Context mContext) {
			this.list = list;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.enetype_item,parent, false);
				holder.tv_entname =(TextView) convertView.findViewById(R.id.type_list);
				holder.linearlayout_item =(LinearLayout) convertView.findViewById(R.id.linearlayout_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row height uses the same fraction as the frame height set in requestSuccess, so
			// the frame fits every row exactly.
			holder.tv_entname.getLayoutParams().height = (int) (0.0528169014084507*height);
			holder.tv_entname.setText(list.get(position).getEntName());

			return convertView;
		}

		class ViewHolder {
			TextView tv_entname;
			LinearLayout linearlayout_item;
		}
	}
	/**
	 * Adapter for the industry-type popup rows, built over the fixed code labels with the same row
	 * height as the results list.
	 */
	class NewAdapter extends BaseAdapter{
		private Context context;
		private String[] code;
		public NewAdapter(Context context, String[] code) {
			this.context=context;
			this.code=code;
		}

		@Override
		public int getCount() {
			return code.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.industrytype_item,parent, false);
				holder.tv_entname =(TextView) convertView.findViewById(R.id.type_list);
				holder.linearlayout_item =(LinearLayout) convertView.findViewById(R.id.linearlayout_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_entname.getLayoutParams().height = (int) (0.0528169014084507*height);
			holder.tv_entname.setText(code[position].toString());

			return convertView;
		}

		class ViewHolder {
			TextView tv_entname;
			LinearLayout linearlayout_item;
		}
	}

}
