/*
 * Lets the user enter an output quantity and one value per energy field for an ECC record on a
 * chosen date, then sends them to the server. onCreate reads the intent extras. In edit mode the
 * rows come from the passed history data and the date is fixed; otherwise the date is today and
 * getData loads the rows from the server. Both network callbacks store their results in fields and
 * post a message to handler, which either refreshes the row list (101) or reports the save result
 * (100). Saving needs the output to pass checValues and every row to pass CheckValueFormat inside
 * addData.
 */
package com.cylelix.elecbee.energy_management.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.adapter.EccInputAdapter;
import com.cylelix.elecbee.bean.ECC;
import com.cylelix.elecbee.bean.ECCHistoryData;
import com.cylelix.elecbee.bean.QueryEccData;
import com.cylelix.elecbee.data_picker.WheelMain;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.ui.myview.MyDialog;
import com.cylelix.elecbee.util.Constants;
import com.cylelix.elecbee.util.KeyboardControlUtil;
import com.cylelix.elecbee.util.ResizeViewUtil;
import com.cylelix.elecbee.util.T;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddECCActivity extends BaseActivity implements View.OnClickListener {

	RelativeLayout top, ecc_name_rl, cycle_rl, date_rl, output_rl;
	EccInputAdapter adapter;
	TextView date, ecc_name, cycle_name, ec_tip, unit, history;
	Button save;
	EditText outPut;
	View space, space1;
	ECCHistoryData hisData;
	ImageView back;
	/**
	 * Rows shown by the adapter. Each row's field string is split on commas: the first part
	 * becomes the request parameter name and the second the label used in error toasts. Row i is
	 * read from list.getChildAt(i), so list children and data_list indices must line up.
	 */
	List<QueryEccData> data_list = new ArrayList<QueryEccData>();
	List<ECCHistoryData> hisData_list = new ArrayList<ECCHistoryData>();
	SimpleDateFormat format;
	String current_date = "";
	/**
	 * Set from the "isChanged" extra in onCreate, before initViews branches on it.
	 */
	boolean isEdit = false;
	WheelMain wheelMain;
	InputMethodManager imm;
	KeyboardControlUtil keyboard;
	ListView list;
	ArrayList<String> eccs;
	ECC ecc;
	ArrayList<ECC> ecc_list;
	int type;
	/**
	 * Row values joined in row order, each followed by a comma. For example, two rows "3.5" and
	 * "2" give "3.5,2,". It is sent in the edit-mode success broadcast.
	 */
	String changeValues = "";
	// 100: save result received, 101: query data loaded
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					Toast.makeText(AddECCActivity.this, mesg, Toast.LENGTH_LONG).show();
					// In edit mode, a successful save broadcasts "add_success" with the changed
					// row values and the output, then closes the screen.
					if (isSaveSuccess) {
						if (isEdit) {
							Intent in = new Intent("add_success");
							in.putExtra("value",changeValues);
							in.putExtra("output",out_value);
							sendBroadcast(in);
							finish();
						}
						// After a successful save, each row input is cleared through
						// list.getChildAt(i), using the same index pairing as addData.
						for (int i = 0; i < data_list.size(); i++) {
							View view = list.getChildAt(i);
							EditText value = (EditText) view.findViewById(R.id.value);
							value.setText("");
						}
						outPut.setText("");
					}
					break;
				case 101:
					adapter.notifyDataSetChanged();
					ResizeViewUtil.setListViewHeightBasedOnChildren(list);
					break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecc_data_add);
		keyboard = new KeyboardControlUtil(this);
		isEdit = getIntent().getBooleanExtra("isChanged", false);
		Bundle bundle = getIntent().getExtras();
		ecc = (ECC) bundle.get("ecc");
		// Edit mode takes the history rows and a fixed startTime. New mode takes the type names
		// and ECC list, which are only forwarded to the history screen.
		if (bundle != null && isEdit) {
			hisData_list = (List<ECCHistoryData>) bundle.get("history_data");
			current_date = getIntent().getStringExtra("startTime");
		} else if (bundle != null) {
			eccs = (ArrayList<String>) bundle.get("eneTypeName");
			ecc_list = (ArrayList<ECC>) bundle.get("eccs");
		}
		initViews();
		// Only new mode fetches rows from the server; edit mode builds them from history in
		// initViews.
		if (!isEdit) {
			getData();
		}
		// Accepts digits optionally followed by a dot and more digits: "12", "12." and "0.5"
		// match, but ".5" and "-1" do not. The callers also reject a leading zero unless the value
		// starts with "0.".
		pattern = Pattern.compile("^[0-9]+(\\.[0-9]*)?$");
	}

	private void initViews() {
		top = (RelativeLayout) findViewById(R.id.top);
		back = (ImageView) findViewById(R.id.back);
		space = findViewById(R.id.space);
		ecc_name_rl = (RelativeLayout) findViewById(R.id.ecc_name_rl);
		cycle_rl = (RelativeLayout) findViewById(R.id.cycle_name_rl);
		date_rl = (RelativeLayout) findViewById(R.id.date_rl);
		output_rl = (RelativeLayout) findViewById(R.id.output_rl);
		ecc_name = (TextView) findViewById(R.id.ecc_name);
		cycle_name = (TextView) findViewById(R.id.cycle_name);
		date = (TextView) findViewById(R.id.date);
		ec_tip = (TextView) findViewById(R.id.ec_tip);
		unit = (TextView) findViewById(R.id.unit);
		history = (TextView) findViewById(R.id.history);
		outPut = (EditText) findViewById(R.id.output);
		list = (ListView) findViewById(R.id.list);
		space1 = findViewById(R.id.space1);
		save = (Button) findViewById(R.id.save);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		outPut.setOnClickListener(this);
		list.setOnItemClickListener(null);
		QueryEccData qData;
		// The date shows startTime and is disabled, so the save stays on that date. The output is
		// prefilled from the first history entry, and each history entry becomes one input row.
		if (isEdit && hisData_list != null && hisData_list.size() > 0) {

			date.setText(current_date);
			date.setEnabled(false);
			outPut.setText(hisData_list.get(0).getOutput());
			for(ECCHistoryData hisData:hisData_list) {
				qData = new QueryEccData();
				qData.setDevType(hisData.getEneType());
				qData.setEnergy(hisData.getEnergy());
				qData.setField(hisData.getField());
				data_list.add(qData);
			}

		} else {
			// New entries default to today's date in yyyy-MM-dd form, which getData sends as
			// startTime.
			format = new SimpleDateFormat("yyyy-MM-dd");
			Date date_time = new Date();
			current_date = format.format(date_time);
			date.setText(current_date);
		}

		resizeViews();
		if (ecc != null) {
			ecc_name.setText(ecc.getEccName());
			cycle_name.setText(getCycle(ecc.getCycle()));
			unit.setText(ecc.getProductUnit());
		}
		adapter = new EccInputAdapter(data_list, this);
		list.setAdapter(adapter);
		ResizeViewUtil.setListViewHeightBasedOnChildren(list);

		date.setOnClickListener(this);
		save.setOnClickListener(this);
		history.setOnClickListener(this);
		list.setOnItemClickListener(null);

	}

	/**
	 * Maps cycle code 1, 2 or 3 to the day, week or month character; any other number gives an
	 * empty string. A non-numeric code makes parseInt throw NumberFormatException.
	 */
	private CharSequence getCycle(String cycle) {
		int c = Integer.parseInt(cycle);
		String cy = "";
		switch (c) {
			case 1:
				cy = "日";
				break;
			case 2:
				cy = "周";
				break;
			case 3:
				cy = "月";
				break;

		}
		return cy;
	}

	/**
	 * Sizes are fractions of the width and height fields. For example, with a width of 720 the
	 * back button is 67 px square (720 × 0.09375 = 67.5, truncated) and the side padding is 16 px.
	 */
	private void resizeViews() {
		int btn_width = (int) (width * 0.09375);
		int btn_height = (int) (width * 0.09375);
		int padding = (int) (width * 0.0234375);
		int item_height = (int) (0.07042253521126761 * height);
		top.getLayoutParams().height = (int)(0.07922535211267606*height);
		back.getLayoutParams().width = btn_width;
		back.getLayoutParams().height = btn_height;
		space.getLayoutParams().height = (int) (0.013204225352112676 * height);
		space1.getLayoutParams().height = (int) (0.035211267605633804 * height);
		save.getLayoutParams().width = (int) (0.2890625 * width);
		save.getLayoutParams().height = (int) (0.1015625 * width);

		ecc_name_rl.getLayoutParams().height = item_height;
		cycle_rl.getLayoutParams().height = item_height;
		date_rl.getLayoutParams().height = item_height;
		output_rl.getLayoutParams().height = item_height;
		ec_tip.getLayoutParams().height = (int) (0.0528169014084507 * height);

		ec_tip.setPadding(padding, 0, padding, 0);

		top.setPadding(padding, 0, padding, 0);
		ecc_name_rl.setPadding(padding, 0, padding, 0);
		cycle_rl.setPadding(padding, 0, padding, 0);
		date_rl.setPadding(padding, 0, padding, 0);
		output_rl.setPadding(padding, 0, padding, 0);
		int e_padding = (int) (0.028125 * width);
		outPut.setPadding(0, 0, e_padding, 0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				keyboard.hideKeyboard(outPut);
				finish();
				break;
			// The output is checked here; the row values are checked inside addData, which stops
			// before sending if any row fails.
			case R.id.save:
				if (checValues())
					addData();
				break;
			case R.id.name:
				keyboard.showKeybaord(outPut);
				break;
			case R.id.history:
				Intent intent = new Intent(this, ECCHistoryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("eccs", ecc_list);
				bundle.putSerializable("eneTypeName", eccs);
				intent.putExtras(bundle);
				startActivity(intent);
				break;

			// This opens the date picker. In edit mode the date view is disabled, so the picker is
			// only reachable for new entries.
			case R.id.date:
				showDatePicker(date);
		}
	}

	Pattern pattern;

	/**
	 * Returns true only for a non-empty output that matches pattern and does not start with "0"
	 * unless it starts with "0.". So "10" and "0.5" pass, while "0" and "007" are rejected with a
	 * format toast.
	 */
	private boolean checValues() {
		boolean isNumber = false;
		String value = outPut.getText().toString();
		if (TextUtils.isEmpty(value)) {
			T.show(this, R.string.no_output_tip, Toast.LENGTH_LONG);

		} else if (pattern.matcher(value).matches() && (!value.startsWith("0") || value.startsWith("0."))) {
			isNumber = true;
		} else {
			T.show(this, "产量数量输入格式有误", Toast.LENGTH_LONG);
		}
		return isNumber;
	}

	private void showDatePicker(final TextView tv) {
		MyDialog dialog = new MyDialog(this, R.style.Dialog, tv, false, 0, new MyDialog.LeaveMyDialogListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.tv_confirm:
						// Converts the picker's year/month/day character form into dashes,
						// matching the yyyy-MM-dd form used as startTime.
						tv.setText(tv.getText().toString().replace("年", "-").replace("月", "-").replace("日", ""));
						current_date = tv.getText().toString();
						// The rows and the adapter's cached views are cleared before refetching,
						// because getData appends to data_list rather than replacing it.
						data_list.clear();
						if (adapter != null) {
							adapter.views.clear();
						}
						adapter.notifyDataSetChanged();

						getData();
						break;
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		keyboard.hideKeyboard(outPut);
		super.onBackPressed();
	}

	protected boolean isSaveSuccess;
	String mesg = "", out_value = "";

	/**
	 * 获取历史数据
	 */
	private void getData() {
		// Queries rows by ECC id, cycle, current_date and energy types. When status is true, each
		// list element becomes an appended row. A false status or malformed JSON leaves the list
		// unchanged and shows no message, while a network error shows a toast.
		Map<String, Object> params = APIAuthorUtil.getParams(this);
		params.put("eccId", ecc.getId());
		params.put("cycle", ecc.getCycle());
		params.put("startTime", current_date);
		params.put("eneTypes", ecc.getEneType());
		IRequest.get(Constants.TAG, "http://203.0.113.10:8080/dmf/eneManageAction/queryEnergyCostById.do", params, new RequestListener() {
			@Override
			public void requestSuccess(Object tag, String json) {
				try {
					JSONObject object = new JSONObject(json);
					boolean status = object.getBoolean("status");
					if (status) {
						JSONArray array = object.getJSONArray("list");
						QueryEccData data = null;
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							data = new QueryEccData();
							data.setField(obj.getString("field"));
							data.setEnergy(obj.getString("energy"));
							data.setDevType(obj.getString("devType"));
							data_list.add(data);
						}
						handler.sendEmptyMessage(101);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestError(Object tag, VolleyError error) {
				T.show(AddECCActivity.this, R.string.request_failed, Toast.LENGTH_LONG);
			}
		});
	}

	/**
	 * Builds the save request from the ECC keys, the date and the output, then adds one parameter
	 * per row. Rows are validated in order, and the first invalid row aborts the whole save after
	 * CheckValueFormat has shown its toast.
	 */
	private void addData() {
		Map<String, Object> params = APIAuthorUtil.getParams(this);
		params.put("eccId", ecc.getId());
		params.put("cycle", ecc.getCycle());
		params.put("startTime", current_date);
		params.put("eneTypes", ecc.getEneType());
		params.put("outPut", outPut.getText().toString());

		// Reset on every attempt so that values from an aborted attempt do not accumulate.
		changeValues = "";
		for (int i = 0; i < data_list.size(); i++) {
			String[] arr = data_list.get(i).getField().split(",");
			View view = list.getChildAt(i);
			EditText value = (EditText) view.findViewById(R.id.value);
			String vu = value.getText().toString();
			if(CheckValueFormat(arr, vu)){
				return;
			}
			// The row value is posted under the field's first comma-separated part.
			params.put(arr[0], value.getText().toString());
			changeValues += vu+",";
		}
		// The output is captured before the request so the success broadcast carries the value
		// that was actually sent.
		out_value = outPut.getText().toString();
		IRequest.get(Constants.TAG, "http://203.0.113.10:8080/dmf/eneManageAction/saveEntEccData.do", params, new RequestListener() {
			@Override
			public void requestSuccess(Object tag, String json) {
				try {
					JSONObject object = new JSONObject(json);
					// The status and server message are stored in fields for handler to read. A
					// JSON parse failure or network error instead sets failure with a fixed
					// message, so message 100 is posted on every outcome.
					isSaveSuccess = object.getBoolean("status");
					mesg = object.getString("msg");
					handler.sendEmptyMessage(100);

				} catch (JSONException e) {
					e.printStackTrace();
					isSaveSuccess = false;
					mesg = "保存失败";
					handler.sendEmptyMessage(100);
				}
			}

			@Override
			public void requestError(Object tag, VolleyError error) {
				isSaveSuccess = false;
				mesg = "保存失败";
				handler.sendEmptyMessage(100);
			}
		});
	}

	/**
	 * Returns true when the value is invalid, which is the opposite of checValues. It applies the
	 * same empty, pattern and leading-zero rules and names the row in the toast with arr[1], so
	 * the field string needs at least two comma-separated parts.
	 */
	private boolean CheckValueFormat(String[] arr,String value ){
		boolean isError=true;
		if(TextUtils.isEmpty(value)) {
			T.show(this, "请填写" + arr[1] + "数据", Toast.LENGTH_LONG);

		}else if(pattern.matcher(value).matches() && (!value.startsWith("0") || value.startsWith("0."))){
			isError=false;
		}else{
			T.show(this,arr[1]+"数据格式输入有误",Toast.LENGTH_LONG);
		}
		return isError;
	}
}
