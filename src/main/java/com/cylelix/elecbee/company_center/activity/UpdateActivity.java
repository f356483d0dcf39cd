/*
 * Lets the user edit either a nickname or a company address, chosen by the integer "type" intent
 * extra, and posts the change to the server. For the address, it fills three cascading spinners
 * (province, city, area) from a local SQLite database. Each province pick reloads the cities, and
 * each city pick reloads the areas. On the first pass, the selections are restored from codes
 * saved in preferences. The server reply is handed to a Handler through shared fields. On success,
 * the Handler writes the new values back to preferences and closes the screen.
 */
package com.cylelix.elecbee.company_center.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.util.Constants;
import com.cylelix.elecbee.util.DBManager;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {

	RelativeLayout top, name_rl, btn_rl, a_rl, p_rl, c_rl;
	LinearLayout addr_rl;
	EditText name, address;
	Button save_update;
	View space, horizontal_space1, horizontal_space2, vertial_space;
	ImageButton back;
	ImageView p_img, c_img, a_img;
	Spinner province, city, area;
	ArrayAdapter<String> province_adapter, city_adapter, area_adapter;
	TextView title;
	List<String> province_list = new ArrayList<String>();
	List<String> city_list = new ArrayList<String>();
	List<String> area_list = new ArrayList<String>();
	List<Integer> province_id = new ArrayList<Integer>();
	List<Integer> city_id = new ArrayList<Integer>();
	List<Integer> area_id = new ArrayList<Integer>();
	/**
	 * The -1 start values are replaced before use: initViews sets 0 when saved codes are missing,
	 * and each load method sets its own position.
	 */
	int province_selected_position = -1;
	int city_selected_position = -1;
	int area_selected_position = -1;
	/**
	 * Filled from preferences only when all three saved codes exist and parse. Otherwise they stay
	 * 0, and the lookup falls back to position 0.
	 */
	int city_code, area_code, province_code;
	DBManager dbm;
	SQLiteDatabase db;
	/**
	 * A value of 1 edits the nickname and 3 edits the address. It decides which views show, the
	 * title, the request parameters and what saveUpdate stores.
	 */
	int type = 0;
	int title_info;
	/**
	 * Written by the network callback and read by the Handler, which resets it after each reply so
	 * one success is not reused by a later attempt.
	 */
	boolean isUpdateSuccess = false;
	String mesg = "";
	/**
	 * Stays true until the first getArea call, so only the first province→city→area cascade
	 * restores saved codes. Later picks reset the lower levels to position 0.
	 */
	boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbm = new DBManager(getApplicationContext());
		setContentView(R.layout.update_name);
		// Read before initViews, because initViews uses it to choose the visible section and the
		// title.
		type = this.getIntent().getIntExtra("type", 0);
		initViews();
		getProvince();
	}

	private void initViews() {
		top = (RelativeLayout) findViewById(R.id.top);
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		space = (View) findViewById(R.id.space);
		name = (EditText) findViewById(R.id.name);
		name_rl = (RelativeLayout) findViewById(R.id.name_rl);
		btn_rl = (RelativeLayout) findViewById(R.id.btn_rl);
		save_update = (Button) findViewById(R.id.save_udpate);
		addr_rl = (LinearLayout) findViewById(R.id.addr_rl);
		p_rl = (RelativeLayout) findViewById(R.id.p_rl);
		c_rl = (RelativeLayout) findViewById(R.id.c_rl);
		a_rl = (RelativeLayout) findViewById(R.id.a_rl);
		province = (Spinner) findViewById(R.id.province);
		city = (Spinner) findViewById(R.id.city);
		area = (Spinner) findViewById(R.id.area);
		address = (EditText) findViewById(R.id.address);
		p_img = (ImageView) findViewById(R.id.p_img);
		c_img = (ImageView) findViewById(R.id.c_img);
		a_img = (ImageView) findViewById(R.id.a_img);
		horizontal_space1 = (View) findViewById(R.id.horizontal_space1);
		horizontal_space2 = (View) findViewById(R.id.horizontal_space2);
		vertial_space = (View) findViewById(R.id.vertical_space);
		// For any type other than 1 or 3, neither section is shown and title_info keeps its
		// default of 0.
		if (type == 1) {
			name_rl.setVisibility(View.VISIBLE);
			title_info = R.string.nick_name_font;
			name.setText(PreferenceUtils.getString(this, "userName"));
		} else if (type == 3) {
			addr_rl.setVisibility(View.VISIBLE);
			title_info = R.string.com_addr_font;
			String add = PreferenceUtils.getString(this, "address");
			if (!TextUtils.isEmpty(add)) {
				address.setText(add);
				address.setSelection(add.length());
			}
			String p_position = PreferenceUtils.getString(this, "provinceCode");
			String c_position = PreferenceUtils.getString(this, "cityCode");
			String a_position = PreferenceUtils.getString(this, "areaCode");
			// Each missing level resets that level and every level below it to position 0.
			// Example: a saved province with no saved city gives city 0 and area 0.
			if (TextUtils.isEmpty(p_position)) {
				province_selected_position = 0;
				city_selected_position = 0;
				area_selected_position = 0;
			} else {
				if (TextUtils.isEmpty(c_position)) {
					city_selected_position = 0;
					area_selected_position = 0;
				} else {
					if (TextUtils.isEmpty(a_position)) {
						area_selected_position = 0;
					} else {
						// If any code is not a number, the exception is only printed. Codes parsed
						// before the failure keep their values, and the rest stay 0.
						try {
							province_code = Integer.parseInt(p_position);
							city_code = Integer.parseInt(c_position);
							area_code = Integer.parseInt(a_position);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		title.setText(title_info);

		resizeViews();
		addListener();
	}

	private void addListener() {
		back.setOnClickListener(this);
		save_update.setOnClickListener(this);
		// The listeners drive the cascade. A province pick calls getCity, which sets the city
		// selection, and the city listener then calls getArea.
		province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				province_selected_position = position;
				getCity();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				city_selected_position = position;
				getArea();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Only records the pick, which updateInfo and saveUpdate read later.
				area_selected_position = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	private void resizeViews() {
		// Sizes are fractions of the screen width and height held by BaseActivity. For example, a
		// 640-pixel width gives a 60-pixel back button and 15-pixel padding.
		int btn_width = (int) (width * 0.09375);// 返回按钮宽度
		int btn_height = (int) (width * 0.09375);// 返回按钮高度

		int padding = (int) (width * 0.0234375);// 边距

		int spinner_item_height = (int) (width * 0.125);// 下拉选择的高度区域
		int spinner_item_width = (int) (width * 0.3109375);// 下拉选择的宽度区域
		int img_width = (int) (width * 0.0625);// 箭头
		int img_height = (int) (width * 0.0171875);// 箭头

		// For example, an 1136-pixel height gives a 90-pixel top bar and a 45-pixel gap below it.
		top.getLayoutParams().height = (int) (height * 0.07922535211267606);// 顶部区域
		space.getLayoutParams().height = (int) (height * 0.03961267605633803);// 顶部下方间隔高度
		back.getLayoutParams().width = btn_width;// 返回按钮宽度
		back.getLayoutParams().height = btn_height;// 返回按钮高度
		save_update.getLayoutParams().height = (int) (width * 0.1015625);// 确认按钮高度
		save_update.getLayoutParams().width = (int) (width * 0.2890625);// 确认按钮宽度
		name_rl.getLayoutParams().height = (int) (height * 0.07042253521126761);// 用户名
		btn_rl.getLayoutParams().height = (int) (height * 0.176056338028169);// 确认按钮
																				// 区域
		province.getLayoutParams().width = spinner_item_width;// 公司省份宽度
		province.getLayoutParams().height = spinner_item_height;// 公司省份高度
		city.getLayoutParams().width = spinner_item_width;// 公司城市宽度
		city.getLayoutParams().height = spinner_item_height;// 公司城市高度
		area.getLayoutParams().width = spinner_item_width;// 公司地区宽度
		area.getLayoutParams().height = spinner_item_height;// 公司地区高度
		p_img.getLayoutParams().width = img_width;// 选择省的下拉箭头宽度
		p_img.getLayoutParams().height = img_height;// 选择省的下拉箭头高度
		c_img.getLayoutParams().width = img_width;// 选择市的下拉箭头宽度
		c_img.getLayoutParams().height = img_height;// 选择市的下拉箭头高度
		a_img.getLayoutParams().width = img_width;// 选择区的下拉箭头宽度
		a_img.getLayoutParams().height = img_height;// 选择区的下拉箭头高度
		horizontal_space1.getLayoutParams().width = (int) (width * 0.015625);
		horizontal_space2.getLayoutParams().width = (int) (width * 0.015625);
		vertial_space.getLayoutParams().height = (int) (height * 0.008802816901408451);

		address.getLayoutParams().height = spinner_item_height;
		top.setPadding(padding, 0, 0, 0);
		name_rl.setPadding(padding, 0, padding, 0);
		btn_rl.setPadding(0, padding * 3, 0, 0);
		addr_rl.setPadding(padding, 0, padding, 0);
		city.setPadding(padding, 0, (int) (width * 0.05625), 0);
		area.setPadding(padding, 0, (int) (width * 0.05625), 0);
	}

	@Override
	protected void onDestroy() {
		// Closes the database that getProvince opened and kept open for the later city and area
		// queries.
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

	private void getProvince() {
		// The connection stays open in the db field because getCity and getArea query it later. It
		// is opened even when type is 1.
		db = dbm.openDatabase();
		Cursor cs = db.rawQuery("select * from province", null);
		while (cs.moveToNext()) {
			// Column 3 holds the display name and column 2 the id. The name list and the id list
			// stay index-aligned, so one position selects both.
			province_list.add(cs.getString(3));
			province_id.add(cs.getInt(2));

		}
		cs.close();
		province_adapter = new ArrayAdapter<String>(UpdateActivity.this,
				R.layout.simple_spinner_item, province_list);

		province.setAdapter(province_adapter);

		// isFirst is always true here, because getProvince runs once from onCreate before any
		// cascade.
		if (isFirst) {
			province_selected_position = getItemPositon(province_id,
					province_code);
		}
		// The false argument asks for no animation. Once the province listener reports this
		// selection, it calls getCity to fill the next level.
		province.setSelection(province_selected_position, false);
	}

	private void getCity() {
		city_list.clear();
		city_id.clear();
		// The id at the selected province position is the parent key for the city query. That
		// position must index into province_id.
		String[] arg = { "" + province_id.get(province_selected_position) };
		Cursor cs = db.rawQuery("select * from city where parent_area_id=?", arg);
		while (cs.moveToNext()) {
			city_list.add(cs.getString(3));
			city_id.add(cs.getInt(2));
		}
		cs.close();
		city_adapter = new ArrayAdapter<String>(UpdateActivity.this,
				R.layout.simple_spinner_item, city_list);
		city.setAdapter(city_adapter);

		// On the first pass, this restores the saved city. Afterwards, a new province always
		// starts at its first city.
		if (isFirst) {
			city_selected_position = getItemPositon(city_id, city_code);
		} else {
			city_selected_position = 0;
		}
		city.setSelection(city_selected_position, false);
	}

	private void getArea() {
		// The city id at the selected position becomes the parent key for the area query.
		String[] arg = { "" + city_id.get(city_selected_position) };

		area_list.clear();
		area_id.clear();
		Cursor cs = db.rawQuery("select * from area where parent_area_id=?", arg);
		while (cs.moveToNext()) {
			area_list.add(cs.getString(3));
			area_id.add(cs.getInt(2));
		}
		cs.close();
		area_adapter = new ArrayAdapter<String>(UpdateActivity.this,
				R.layout.simple_spinner_item, area_list);
		area.setAdapter(area_adapter);

		// Clearing isFirst here ends the restore phase, so later province or city changes start
		// each lower level at position 0.
		if (isFirst) {
			area_selected_position = getItemPositon(area_id, area_code);
			isFirst = false;
		} else {
			area_selected_position = 0;
		}
		area.setSelection(area_selected_position, false);
	}

	// 返回code在列表中的位置，找不到时返回0
	private int getItemPositon(List<Integer> list, int code) {
		// list.get(i) is unboxed for the == test, so values are compared, not references. Example:
		// ids [110000, 120000] with code 120000 gives 1, and code 0 falls through to 0.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == code) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save_udpate:
			// Both fields are read whatever the type, but only the one matching type is sent.
			String addr = address.getText().toString();
			String nickname = name.getText().toString();
			// The address is sent even when empty; only the nickname path checks for empty text.
			if (type == 3) {
				try {
					// The text is URL-encoded here, before updateInfo, which places it into the
					// parameters unchanged.
					updateInfo(URLEncoder.encode(addr, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (!TextUtils.isEmpty(nickname)) {
				try {
					updateInfo(URLEncoder.encode(nickname, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				// The tip resource is set only for type 1.
				int tip = 0;
				if (type == 1) {
					tip = R.string.nickname_null;
				}
				Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private void updateInfo(String info) throws UnsupportedEncodingException {
		// Starts from the common parameters APIAuthorUtil builds and adds the user id from
		// preferences.
		Map<String, Object> params = APIAuthorUtil.getParams(this);
		params.put("userId", PreferenceUtils.getString(this, "userId"));
		params.put("type", type);
		if (type == 1) {
			params.put("userName", info);
		} else if (type == 3) {
			// Province, city and area names are URL-encoded, while their ids go in as numbers
			// taken from the same selected positions.
			params.put("userProvince",
					URLEncoder.encode(province_list
							.get(province_selected_position), "UTF-8"));
			params.put("userCity",
					URLEncoder.encode(city_list.get(city_selected_position),
							"UTF-8"));
			params.put("userArea",
					URLEncoder.encode(area_list.get(area_selected_position),
							"UTF-8"));
			params.put("userProvinceCode",
					province_id.get(province_selected_position));
			params.put("userCityCode", city_id.get(city_selected_position));
			params.put("userAreaCode", area_id.get(area_selected_position));
			params.put("userAddress", info);
		}
		// The reply is handled on the callback. The toast, the preference writes and finish happen
		// in the Handler.
		IRequest.post(Constants.TAG,
				"http://203.0.113.10:8080/dmf/appDMFLoginAction/updateUserInfo.do",
				params, new RequestListener() {

					@Override
					public void requestSuccess(Object tag, String json) {
						Map<?, ?> values = JsonUtils.jsonToMap(json);
						for (Object key : values.keySet()) {
							// Only a status value whose text is "true" marks success; any other
							// value leaves the flag false.
							if (key.equals("status")) {
								if (Boolean.parseBoolean(values.get(key)
										.toString())) {
									isUpdateSuccess = true;
								}
							}
							// The Handler is notified only when the reply has a "msg" key. A reply
							// without one shows nothing and saves nothing.
							if (key.equals("msg")) {
								mesg = values.get(key).toString();
								handler.sendEmptyMessage(100);
							}
						}
					}

					@Override
					public void requestError(Object tag, VolleyError e) {
						// A network error leaves isUpdateSuccess unchanged and shows a fixed
						// failure text.
						mesg = getString(R.string.request_failed);
						handler.sendEmptyMessage(100);
					}
				});
	}

	/**
	 * Message 100 is the only case handled. It shows mesg and, on success, saves and closes the
	 * screen.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_SHORT)
						.show();
				// saveUpdate runs before finish, so the views are still there to read the nickname
				// and address text.
				if (isUpdateSuccess) {
					saveUpdate();
					finish();
				}
				isUpdateSuccess = false;
				break;
			}
			return false;
		}
	});

	/**
	 * Stores the same preference keys that initViews reads, so reopening the address editor
	 * restores these picks. The address is saved as typed, not URL-encoded.
	 */
	private void saveUpdate() {
		if (type == 1) {
			String nickname = name.getText().toString();
			if(!TextUtils.isEmpty(nickname)){
				PreferenceUtils.setString(this, "userName", nickname);
			}
		} else if(type == 3){
			PreferenceUtils.setString(this, "province",
					province_list.get(province_selected_position));
			PreferenceUtils.setString(this, "city",
					city_list.get(city_selected_position));
			PreferenceUtils.setString(this, "area",
					area_list.get(area_selected_position));
			PreferenceUtils.setString(this, "provinceCode",
					"" + province_id.get(province_selected_position));
			PreferenceUtils.setString(this, "cityCode",
					"" + city_id.get(city_selected_position));
			PreferenceUtils.setString(this, "areaCode",
					"" + area_id.get(area_selected_position));
			// Appending an empty string only turns the text into a String.
			PreferenceUtils.setString(this, "address",
					address.getText().toString() + "");
		}
	}
}
