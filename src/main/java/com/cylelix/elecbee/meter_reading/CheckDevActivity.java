/*
 * Shows the devices under one meter as an expandable tree in a swipe list, fetching each node's
 * children from the server on its first tap. details holds the rows currently shown, in display
 * order, while details_temp keeps every node loaded so far, so a node can be collapsed and
 * re-expanded without a new request. The view_type extra picks a mode: 202 picks one device and
 * broadcasts it on confirm, 203 multi-selects devices for deletion, and 0 offers swipe edit/delete
 * and opens 203 on long press. A non-empty search box sets type to 201, which swaps the tree for a
 * flat result list that is replaced by the tree again when the box is cleared. In QR mode, checked
 * rows become QR code PNG files, which a background thread zips and then deletes. Request
 * callbacks update fields and post codes to handler, which refreshes the list, the empty state and
 * the toasts.
 */
package com.cylelix.elecbee.meter_reading;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.cylelix.elecbee.bean.DevParamInfo;
import com.cylelix.elecbee.bean.Meter;
import com.cylelix.elecbee.bean.MeterDetail;
import com.cylelix.elecbee.company_center.activity.AddOrUpdateMeterActivity;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.util.FileDeleteUtil;
import com.cylelix.elecbee.util.FormatJSON;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.ZipUtil;
import com.cylelix.elecbee.zxing.encode.CodeCreator;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckDevActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Tag handed to every IRequest call made here.
	 */
	static final Integer TAG                = 1;
	/**
	 * Message codes read by handler; TOAST shows whatever is in mesg at the time the message is
	 * handled.
	 */
	static final int UPDATE_METER_INFO      = 0;
	static final int TOAST                  = 1;
	static final int SHOW_NO_DATA           = 2;
	static final int UPDATE_REFRESH         = 3;
	/**
	 * Values for type that AddOrUpdateMeterActivity receives; type also holds 201 while a search
	 * is active and 0 otherwise.
	 */
	static final int EDIT_METER             = 1;
	static final int ADD_METER              = 2;
	/**
	 * Folder that receives the zipped QR images; set in onCreate once the user id is known.
	 */
	static       String QR_ZIPPATH          = "";
	
	SwipeMenuListView swipeListView ;
	TextView          title          ;
	TextView          select_all     ;
	TextView          confirm        ;
	ImageButton       back           ;
	ImageButton       add            ;
	LinearLayout      d_ly           ;
	EditText          search         ;
	ImageView         delete         ;
	LinearLayout      no_data_ly     ;
	View              space          ;
	RelativeLayout    search_rl      ;
	ImageView         search_icon    ;
	RelativeLayout    top            ;
	ImageView         qr             ;
	Button            build          ;
	View              q_space        ;
	RelativeLayout    build_rl       ;
	CheckBox          check          ;
	TextView          c_tip          ;
	ImageView         qr_build_tip   ;
	RelativeLayout    build_tip_rl   ;
	
	Meter                            meter ;
	MeterDetail                      meterDetail          ;
	SubListAdapter                   adapter              ;
	/**
	 * Rows on screen as a flattened tree; each child row sits directly after its parent and
	 * carries a level used for indentation.
	 */
	List<MeterDetail>                details              = new ArrayList<>();
	/**
	 * Every node fetched so far, in tree order, including children of collapsed rows; used to
	 * restore details after a search or a multi-delete and to re-expand nodes from cache.
	 */
	List<MeterDetail>                details_temp         = new ArrayList<MeterDetail>();
	List<DevParamInfo>               params               = new ArrayList<>();
	/**
	 * Keyed by device id: no key means the node's children were never fetched, true means
	 * expanded, false means collapsed but already cached in details_temp.
	 */
	Map<Integer, Boolean>            save_status          = new HashMap<Integer, Boolean>();
	/**
	 * Keyed by device id; holds the single choice in mode 202 and the rows marked for deletion in
	 * mode 203.
	 */
	Map<Integer, Boolean>            delete_selected_values= new HashMap<Integer, Boolean>();
	/**
	 * Indexes into details_temp, not into details, filled by getSelected.
	 */
	List<Integer>                    delete_positions     = new ArrayList<Integer>();
	String                           paramInfo            = "";
	int                              type                 ;
	int                              update_position      = -1;
	/**
	 * Index in details of the row whose children are being loaded; new rows are inserted right
	 * after it, and -1 means top level with parent id "0".
	 */
	int                              meter_position       = -1;
	String                           meter_id             = "";
	String                           meter_parent_id      = "";
	int                              viewType             ;
	boolean                          isRemoveSuccess      = false;
	boolean                          isSelectedAll        ;
	
	String mesg="";
	/**
	 * Comma-separated ids of the devices chosen for deletion, such as "5,9"; built by getSelected
	 * and sent as devId in mode 203.
	 */
	private String ids="";
	/**
	 * QR selection keyed by row position in details, not by device id; the search variant below
	 * keys positions in the search results.
	 */
	Map<Integer, Boolean>            checked_status       = new HashMap<>();
	List<Integer>                    selected_type        = new ArrayList<>();
	/**
	 * Raw JSON of each fetched device, appended on every non-search response; QR payloads are
	 * built from these objects.
	 */
	List<JSONObject>                 devInfos             = new ArrayList<>();
	Map<Integer, Boolean>            checked_status_search= new HashMap<>();
	List<Integer>                    selected_type_search = new ArrayList<>();
	List<JSONObject>                 devInfos_search      = new ArrayList<>();
	/**
	 * Select-all state of the QR checkbox; isSelectedAll above belongs to the delete select-all
	 * button instead.
	 */
	boolean                          isSelectAll          = false;
	boolean                          isShowItemCheck      = false;
	boolean                          isSearch             = false;
	/**
	 * Parameter list as a JSON array string, taken from the first response and embedded unchanged
	 * in every QR payload.
	 */
	String                           devParamJson         = null;
	/**
	 * Folder holding the QR PNG files, under the user's QR folder; it is zipped and then deleted
	 * after each build.
	 */
	String                           path                 = "";
	
	/**
	 * Timestamp pattern that keeps each zip file name distinct, to the second.
	 */
	SimpleDateFormat format= new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Created on the main thread with the activity, so these cases run on the UI thread even when
	 * a callback posts from elsewhere.
	 */
	Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_METER_INFO:
				swipeListView.setVisibility(View.VISIBLE);
				if(no_data_ly.getVisibility() == View.VISIBLE)
					no_data_ly.setVisibility(View.GONE);
				
				if(details.size() > 0 ){
					search_rl.setVisibility(View.VISIBLE);
				}
				// The add_success flag is set outside this class; once the reload it triggered in
				// onResume has arrived, the management screen is told by broadcast and the flag is
				// reset so it fires once.
				if(PreferenceUtils.getBoolean(CheckDevActivity.this, "add_success")){
					Intent intent = new Intent("com.bcinfo.pv.activity.MeterManagementActivity");
					sendBroadcast(intent);
					PreferenceUtils.setBoolean(CheckDevActivity.this, "add_success", false);
				}
				adapter.notifyDataSetChanged();
				break;
				
			case TOAST:
				// isRemoveSuccess is set by a successful delete; the list refresh and the
				// empty-state check happen only then, and plain error toasts leave the list alone.
				if(isRemoveSuccess){
					if(details.size() == 0){
						showNoDataLy();
					}
					isRemoveSuccess = false;
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(getApplicationContext(),mesg, Toast.LENGTH_SHORT).show();
				break;
				
			case SHOW_NO_DATA:
				showNoDataLy();
				break;
				
			default:
				break;
			}
			return false;
		}
	});
	/**
	 * Scratch list filled by findDeleteIds with the descendants of a row being collapsed.
	 */
	List<MeterDetail>                list                 = new ArrayList<MeterDetail>();
	/**
	 * Row index of the box last checked in mode 202 and that row's device id, used to uncheck the
	 * previous choice.
	 */
	int                              last_checked         = -1;
	int                              last_id              = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meters_sub_list);
		// In mode 202 the meter and parent meter ids come from their own extras; otherwise
		// meter_id is taken from the meter object.
		meter    = (Meter) getIntent().getExtras().get("meter");
		viewType = getIntent().getIntExtra("view_type", 0);
		if(viewType == 202){ //选择电表，传递的id为meter id 否则，为meter id
			meter_id        = getIntent().getStringExtra("meter_id");
			meter_parent_id = getIntent().getStringExtra("parent_meter_id");
		}else if (meter!=null) {
			meter_id = meter.getMeterId()+ "";
		}
		// initViews must run first because getMeterSubList reads the search box and the adapter.
		initViews();
		getMeterSubList();
		
		// Gives <save path>/<userId>/QR/qr_image for the images, and <save path>/<userId>/QR/ for
		// the zip.
		path= PreferenceUtils.getString(CheckDevActivity.this, "userId")+File.separator+"QR"+File.separator+ "qr_image";
		path=MyApplication.SAVE_FILE_PATH+File.separator+path;
		QR_ZIPPATH= PreferenceUtils.getString(CheckDevActivity.this, "userId")+File.separator+"QR"+File.separator;
		QR_ZIPPATH=MyApplication.SAVE_FILE_PATH+File.separator+QR_ZIPPATH;
	}

	private void initViews() {
		top           = (RelativeLayout) findViewById(R.id.top);
		back          = (ImageButton) findViewById(R.id.back);
		add           = (ImageButton) findViewById(R.id.add);
		title         = (TextView) findViewById(R.id.title);
		select_all    = (TextView) findViewById(R.id.select_all);
		confirm       = (TextView) findViewById(R.id.confirm);
		swipeListView = (SwipeMenuListView) findViewById(R.id.swip_list);
		search_rl     = (RelativeLayout) findViewById(R.id.search_ly);
		search        = (EditText) findViewById(R.id.search);
		search_icon   = (ImageView) findViewById(R.id.search_icon);
		d_ly          = (LinearLayout) findViewById(R.id.d_ly);
		delete        = (ImageView) findViewById(R.id.delete);
		no_data_ly    = (LinearLayout) findViewById(R.id.no_data_ly);
		space         = findViewById(R.id.space);
		qr            = (ImageView) findViewById(R.id.qr);
		q_space       = (View) findViewById(R.id.q_space);
		build_rl      = (RelativeLayout) findViewById(R.id.build_rl);
		check         = (CheckBox) findViewById(R.id.check);
		c_tip         = (TextView) findViewById(R.id.c_tip);
		build         = (Button) findViewById(R.id.build);
		build_tip_rl  = (RelativeLayout) findViewById(R.id.build_tip_rl);
		qr_build_tip  = (ImageView) findViewById(R.id.tip);
		
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		select_all.setOnClickListener(this);
		confirm.setOnClickListener(this);
		delete.setOnClickListener(this);
		qr.setOnClickListener(this);
		build.setOnClickListener(this);
		// Header checkbox for QR select-all. Unchecking clears every row only while isSelectAll is
		// set; a row that unchecks itself clears isSelectAll before unchecking the header, so the
		// other rows keep their state.
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isSelectAll = true;
					checkedAllItem();
				}else {
					if(isSelectAll) disCheckedAllItem();
					isSelectAll = false;
				}
			}
		});
		initSwipeListView();
		resizeViews();
		
		// Each change to a non-empty keyword sends a fresh search. Clearing the box restores
		// details from details_temp and drops the search selections.
		search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String keyword = search.getText().toString();
				if(!TextUtils.isEmpty(keyword)){
					isSearch = true;
					type     = 201;
					getMeterSubList();
				}else {
					isSearch = false;
					type     = 0;
					details.clear();
					adapter.notifyDataSetChanged();
					details.addAll(details_temp);
					adapter.notifyDataSetChanged();
					checked_status_search.clear();
					selected_type_search.clear();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Mode 202 swaps the add button for confirm; mode 203 shows the delete bar and select-all.
		if(viewType == 202){
			title.setText(R.string.select_meter_title);
			add.setVisibility(View.GONE);
			confirm.setVisibility(View.VISIBLE);
		}else {
			title.setText(meter.getMeterName());
		}
		
		if(viewType == 203){
			d_ly.setVisibility(View.VISIBLE);
			select_all.setVisibility(View.VISIBLE);
			add.setVisibility(View.GONE);
		}
	}

	/**
	 * type 1 sends the row being edited as the meter extra; type 2 adds without it. Both pass the
	 * parameter names and the parent meter's name, energy type and id.
	 */
	private void addOrUpdate() {
		Intent intent = new Intent(this, AddOrUpdateMeterActivity.class);
		intent.putExtra("type", type);
		Bundle date   = new Bundle();
		date.putSerializable("meter", meterDetail);
		if(type == EDIT_METER)
			intent.putExtras(date);
		getParams_2();
		intent.putExtra("param", paramInfo);
		intent.putExtra("title", meter.getMeterName());
		intent.putExtra("eneType", meter.getEneType());
		intent.putExtra("meter_id", meter.getMeterId() + "");
		startActivity(intent);
	}
	
	//用于修改和添加
	private void getParams_2(){
		// Joins the parameter names with commas, such as A and B giving "A,B"; with no parameters
		// the string stays empty.
		paramInfo = "";
		for(DevParamInfo info : params){
			paramInfo += info.getParamName() + ",";
		}
		if(paramInfo.length() > 0)
			paramInfo = paramInfo.substring(0, paramInfo.lastIndexOf(","));
	}

	/**
	 * The query text and type are captured when the request is sent, so the callback can drop a
	 * search result that no longer matches the search box.
	 */
	private void getMeterSubList() {
		Map<String, Object> params = APIAuthorUtil.getParams(CheckDevActivity.this);
		params.put("meterId",    meter_id);
		final String query = search.getText().toString();
		final int reqType = type;
		// A search sends devName and clears the list at once; any other request asks for the
		// children of the row at meter_position.
		if(type == 201){
			details.clear();
			adapter.notifyDataSetChanged();
			params.put("devName", search.getText().toString());
		}else {
			params.put("parentId",   getParentID());
		}
		
		IRequest.get(TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/queryDevInfo.do", params, new RequestListener(){

			@Override
			public void requestSuccess(Object tag, String json) {
				try {
					if(reqType == 201){
						if(!query.equals(search.getText().toString())) return;
						details.clear();
					}
					String s    = new JSONObject(json).getJSONObject("info").toString();
					JSONArray  a= FormatJSON.format(s, "devInfo", true);
					// Parameter info is parsed only while params is empty, that is, from the first
					// successful response.
					if(CheckDevActivity.this.params.size() == 0){
						JSONArray p_array = FormatJSON.format(s, "devParamInfo", true);
						devParamJson      = p_array.toString();
						for(int i = 0;i < p_array.length();i ++){
							JSONObject object  = p_array.getJSONObject(i);
							DevParamInfo   info = new DevParamInfo();
							info.setEneType(object.getString("eneType"));
							info.setParamId(object.getString("paramId"));
							info.setParamName(object.getString("paramName"));
							info.setParamUnit(object.getString("paramUnit"));
							CheckDevActivity.this.params.add(info);
						}
					}
					// Walks the array backwards and inserts each row at meter_position + 1, so the
					// rows end up in server order. With children x, y, z under the row at 3, z
					// goes to 4, then y and x also go to 4, giving x, y, z at 4 to 6.
					for(int i = a.length() - 1 ; i >= 0 ;i --){
						JSONObject object  = a.getJSONObject(i);
						// The QR builder looks up devInfos_search by row index, so it is read as
						// matching details row for row, and finds devInfos entries by device id.
						// In search, devInfos_search is filled in the same order as details.
						if(isSearch)
							devInfos_search.add(0, object);
						else 
							devInfos.add(object);
						MeterDetail detail = new MeterDetail();
						detail.setDevName(object.getString("devName"));
						detail.setDevXs(object.getString("devXs"));
						detail.setEneType(object.getString("eneType"));
						detail.setId(object.getInt("id"));
						detail.setMeterId(object.getString("meterId"));
						detail.setParentId(object.getString("parentId"));
						detail.setParentName(object.getString("parentName"));
						detail.setRemark(object.getString("remark"));
						String num= object.getString("devNum");
						detail.setDevNum(num);
						int level = getLevel();
						detail.setLevel(level);
						// At top level with an empty list, the first row is appended and later
						// ones go to index 0. For x, y, z that gives z, then y z, then x y z in
						// both lists. details_temp places children after the parent's own index
						// there.
						if(details.size() > 0 && type != 201){
							details.add(meter_position + 1, detail);
							details_temp.add(meter_position == -1 ? 0 : details_temp.indexOf(details.get(meter_position)) + 1, detail);
						}else {
							if(type == 201){
								details.add(0, detail);
							}else{
								details_temp.add(detail);
								details.add(detail);
							}
						}
					}
					// An empty result shows the no-data layout instead of the list.
					if(details.size() > 0){
						handler.sendEmptyMessage(UPDATE_METER_INFO);
					}else {
						handler.sendEmptyMessage(SHOW_NO_DATA);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void requestError(Object tag, VolleyError e) {
				mesg = "网络请求失败，请稍后重试";
				handler.sendEmptyMessage(TOAST);
			}
		});
	}
	
	//得到等级
	private int getLevel(){
		int level = 0;
		// A child is one level below the tapped row; top level and search results stay at level 0.
		if(details.size() > 0 && meter_position != -1 && type != 201){
			level = details.get(meter_position).getLevel() + 1;
		}
		return level;
	}
	
	//得到父id
	private String getParentID(){
		// "0" asks for top-level devices when no row is selected.
		String id = "0";
		if(meter_position != -1){
			id = details.get(meter_position).getId() + "";
		}
		return id;
	}

	private void removeMeter(final int position) {
		// meterId comes from the given row. In mode 203 devId is replaced by the whole ids list,
		// so the caller passes 0 only to read a meter id.
		Map<String, Object> params = APIAuthorUtil.getParams(CheckDevActivity.this);
		params.put("meterId", details.get(position).getMeterId());
		params.put("devId"  , details.get(position).getId());
		if(viewType == 203){ //多选
			params.put("devId", ids);
		}
		IRequest.post(TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/deleteDevInfo.do", params, new RequestListener() {
			
			@Override
			public void requestSuccess(Object tag, String json) {
				// Reads the reply as a map: a true status removes the rows locally, and msg
				// becomes the toast text.
				Map<?, ?> values = JsonUtils.jsonToMap(json);
				Iterator<?> it = values.keySet().iterator();
				while (it.hasNext()) {
					Object key = (Object) it.next();
					if(key.equals("status")&& Boolean.parseBoolean(values.get(key).toString())){
						if(viewType == 203){ //如果是多选的情况
							multiRemoveSub();
							delete_positions.clear();
							delete_selected_values.clear();
						}else {
							removeSub(position);
						}
						adapter.notifyDataSetChanged();
						isRemoveSuccess = true;
					}
					if(key.equals("msg")){
						mesg= values.get(key).toString();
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
	
	protected void multiRemoveSub() {
		// In mode 203 removeSub works from ids and ignores the position it is given.
		for(Integer position : delete_positions){
			removeSub(position);
		}
	}

	protected void removeSub(int position) {
		List<MeterDetail> sub_list = new ArrayList<MeterDetail>();
		// Removes each device in ids and each node whose parent is in ids, then rebuilds details
		// from details_temp. For each removed device, its parent's devNum drops by one; a parent
		// at "3" becomes "2".
		if(viewType == 203){
			List<String> id_list = Arrays.asList(ids.split(","));
			for(int i = 0;i < details_temp.size();i ++){
				String p_id = details_temp.get(i).getParentId() + "";
				String id   = details_temp.get(i).getId() + "";
				if(id_list.contains(p_id)){
					sub_list.add(details_temp.get(i));
				}
				if(id_list.contains(id)){
					sub_list.add(details_temp.get(i));
					for(MeterDetail parent : details_temp){
						if((parent.getId() + "").equals(p_id)){
							int num= Integer.parseInt(parent.getDevNum());
							parent.setDevNum((num - 1) + "");
						}
					}
				}
			}
			details_temp.removeAll(sub_list);
			details.clear();
			adapter.notifyDataSetChanged();
			details.addAll(details_temp);
			return;
		}
		
		// Outside mode 203, removes the row and its direct children from both lists.
		String id = details.get(position).getId() + "";
		for(int i = 0;i < details.size();i ++){
			if(details.get(i).getParentId().equals(id)){
				sub_list.add(details.get(i));
			}
		}
		sub_list.add(details.get(position));
		details.removeAll(sub_list);
		details_temp.removeAll(sub_list);
	}
	
	

	private void resizeViews() {
		// Sizes follow the screen width and height from BaseActivity; with a width of 640, buttons
		// are 60 px square and padding is 15 px.
		int btn_width    = (int)(0.09375 * width);
		int btn_height   = (int)(0.09375 * width);
		int padding      = (int)(0.0234375 * width );
		int no_data_padding = (int)(0.10123239436619719 * height);
		int s_height     = (int)(0.02640845070422535 * height);
		
		top.getLayoutParams().height = (int)(0.07922535211267606 * height);
		
		back.getLayoutParams().width = btn_width;
		back.getLayoutParams().height = btn_height;
		
		add.getLayoutParams().width = btn_width;
		add.getLayoutParams().height = btn_height;
		
		d_ly.getLayoutParams().height = (int)(0.125 * width);
		delete.getLayoutParams().width = (int)(0.109375 * width);
		delete.getLayoutParams().height = (int)(0.109375 * width);
		search.getLayoutParams().height = (int)(0.0528169014084507 * height);
		
		space.getLayoutParams().height = s_height;
		
		qr.getLayoutParams().width = (int)(0.0625 * width);
		qr.getLayoutParams().height= (int)(0.0625 * width);
		q_space.getLayoutParams().width = (int)(0.0546875 * width);
		check.getLayoutParams().width = (int)(0.0625 * width);
		check.getLayoutParams().height = (int)(0.0625 * width);
		build.getLayoutParams().width = (int)(0.234375 * width);
		build.getLayoutParams().height = (int) (0.0859375 * width);
		
		c_tip.setPadding(padding, 0, 0, 0);
		build_rl.setPadding(padding, padding, padding, padding);
		qr_build_tip.getLayoutParams().width = (int)(0.625 * width);
		qr_build_tip.getLayoutParams().height = (int)(0.3703125 * width);
		
		top.setPadding(padding, 0, padding, 0);
		no_data_ly.setPadding(0, no_data_padding, 0, 0);
		swipeListView.setPadding(0, padding, 0, padding);
		search.setPadding(padding * 4, 0, padding * 2, 0);
		search_rl.setPadding(padding, padding, padding, padding);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int)(0.0421875*width), (int)(0.0421875*width));
		lp.setMargins(padding, 0, 0, 0);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		search_icon.setLayoutParams(lp);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.add:
			type = 2;
			addOrUpdate();
			break;
		
		case R.id.confirm:
			// Broadcasts the id and name of the chosen device found in details_temp and closes;
			// the final finish also closes the screen when nothing was chosen.
			for(Integer id : delete_selected_values.keySet()){ //得到多个选择值
				if(delete_selected_values.get(id)){ //为true就是有对应的选择值
					for(int i = 0;i < details_temp.size();i ++){
						if(id == details_temp.get(i).getId()){
							Intent i_ = new Intent("com.cylelix.elecbee.meter_reading.CheckDevActivity");
							i_.putExtra("dev_id", details_temp.get(i).getId() + "");
							i_.putExtra("dev_name", details_temp.get(i).getDevName() + "");
							sendBroadcast(i_);
							finish();
						}
					}
				}
			}
			finish();
			break;
			
		case R.id.qr:
			// Toggles the QR checkboxes and the build bar; leaving QR mode clears the selection.
			isShowItemCheck = !isShowItemCheck;
			if(isShowItemCheck){
				showItemChecked();
				build_rl.setVisibility(View.VISIBLE);
			}else {
				hideItemChecked();
				isSelectAll = false;
				checked_status.clear();
			}
			break;
		case R.id.build:
			qr_build_tip.setBackgroundResource(R.drawable.qr_building);
			build_tip_rl.setVisibility(View.VISIBLE);

			// JSON fragment added to each payload; both preference values are inserted without
			// quotes, giving a payload shaped
			// {"devInfo":{...},"devParamInfo":[...],"orgRelationId":..,"entId":..}.
			String idInfo= ",\"orgRelationId\""+":"+PreferenceUtils.getString(CheckDevActivity.this, "orgRelationId")+","+"\"entId\""+":"+PreferenceUtils.getString(CheckDevActivity.this, "entId");
			if(isSearch){ //当是搜索的时候，从搜结果中选择性的构造二维码
				// Search keys are positions in the result list, used directly as indexes into
				// devInfos_search.
				for(Integer id : checked_status_search.keySet()){ 
					if(checked_status_search.get(id)){ //如果是true，那么就把id加入到指定的list中
						selected_type_search.add(id);
					}
				}
				
				for(int i = 0;i < selected_type_search.size();i ++){
					JSONObject object = devInfos_search.get(selected_type_search.get(i));
					String p_info     = ",\"devParamInfo\":"+devParamJson;
					try {
						buildQR(object.getString("devName"),"{\"devInfo\":"+object.toString()+p_info+idInfo+"}");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else {
				for(Integer id : checked_status.keySet()){ 
					if(checked_status.get(id)){ 
						selected_type.add(id);
					}
				}
				
				for(int i = 0;i < selected_type.size();i ++){
					// Keys of checked_status are row positions, used here to find the row's
					// device in devInfos.
					JSONObject object = findDevInfo(selected_type.get(i));
					String p_info     = ",\"devParamInfo\":"+devParamJson.toString();
					try {
						
						buildQR(object.getString("devName"),"{\"devInfo\":"+object.toString()+p_info+idInfo+"}");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// The search selection is kept while a search is active and cleared only when building
			// from the tree.
			selected_type.clear();
			checked_status.clear();
			if(!isSearch){
				selected_type_search.clear();
				checked_status_search.clear();
				devInfos_search.clear();
			}
			hideItemChecked();
			qr_build_tip.setBackgroundResource(R.drawable.qr_complete);
			// The completion tip stays up for 1500 ms.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					build_tip_rl.setVisibility(View.GONE);
				}
			}, 1500);
			// Runs after every buildQR call has finished on this thread, so the zip holds all new
			// images. The image folder is deleted after zipping, and the next build starts empty.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						ZipUtil.zipFiles(Arrays.asList(new File(path)), new File(QR_ZIPPATH + "表计二维码" + format.format(new Date()) + ".zip"));
					} catch (IOException e) {
						e.printStackTrace();
					}
					FileDeleteUtil.delete(new File(path));
				}
			}).start();
			break;
			
		case R.id.select_all:
			// With isSelectedAll set, getView checks every row's box as it binds; checkedAll marks
			// every device id for deletion.
			isSelectedAll = true;
			checkedAll();
			break;
		
		case R.id.delete:
			// getSelected fills ids; nothing is sent when no row is marked.
			getSelected();
			if(ids.length() > 0)
				removeMeter(0);
			break;
						
		default:
			break;
		}
	}
	
	private JSONObject findDevInfo(int position) {
		// Maps a row position to its device id and scans devInfos from the end, so the copy from
		// the latest fetch wins; null when the id is absent.
		int id = details.get(position).getId();
		for(int i = devInfos.size() - 1;i >= 0 ;i --){
			if(devInfos.get(i).optInt("id") == id){
				return devInfos.get(i);
			}
		}
		return null;
	}

	private void buildQR(String name, String info) {
		Bitmap bitmap= null;
		// Each device gets <device name>.png in path; two devices with the same name write the
		// same file.
		File file= new File(path);
		if(!file.exists())
			file.mkdirs();
		
		try {
			// 生成二维码图像
			 file= new File(  path +File.separator+		// 路径
					name + ".png");				// 文件名
			// The payload is URL-encoded as UTF-8 before it goes into the code; PNG is lossless,
			// so the quality argument has no effect on it.
			String urlCode= URLEncoder.encode(info, "UTF-8");
	        bitmap = CodeCreator.createQRCode(urlCode,null);
	        
	        // 保存图像文件
	        FileOutputStream stream= new FileOutputStream(file);
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	        
	        // 释放资源
	        stream.flush();
	        stream.close();
	        
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if(bitmap != null){
				bitmap.recycle();
			}
		}
	}

	private void getSelected() {
		// Collects every id marked true that still exists in details_temp; ",5,9" is trimmed to
		// "5,9".
		ids = "";
		for(Integer id : delete_selected_values.keySet()){ //得到多个选择值
			if(delete_selected_values.get(id)){ //为true就是有对应的选择值
				for(int i = 0;i < details_temp.size();i ++){ //循环找到id对应的位置，然后将位置保存
					if(id == details_temp.get(i).getId()){
						ids += "," + id + "";
						delete_positions.add(i);
					}
				}
			}
		}
		if(ids.length() > 0)
			ids = ids.substring(1, ids.length());
	}

	

	private void checkedAll() {
		// Only attached row views can be set here; rows scrolled off screen pick up their state
		// from the map in getView.
		for(int i = 0;i < swipeListView.getChildCount();i ++){
			View view = swipeListView.getChildAt(i);
			if(view != null){
				CheckBox check = (CheckBox) view.findViewById(R.id.check);
				check.setChecked(true);
			}
		}
		for(int i = 0;i < details.size();i ++){
			delete_selected_values.put(details.get(i).getId(), true);
		}
	}
	
	protected void initSwipeListView() {
		adapter = new SubListAdapter();
		swipeListView.setAdapter(adapter);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				// Index 0 of the swipe menu is edit and index 1 is delete, matching the click
				// listener below; each item is as wide as a row is tall.
				SwipeMenuItem e_item = new SwipeMenuItem(getApplicationContext());
				SwipeMenuItem d_item = new SwipeMenuItem(getApplicationContext());
				e_item.setBackground(R.color.swipe_edit_bg);
				d_item.setBackground(R.color.swipe_delete_bg);
				e_item.setTitle(R.string.edit_title);
				d_item.setTitle(R.string.delete_title);
				e_item.setTitleSize(16);
				d_item.setTitleSize(16);
				e_item.setTitleColor(getResources().getColor(R.color.white));
				d_item.setTitleColor(getResources().getColor(R.color.white));
				int width = (int)(0.07922535211267606 * height);
				e_item.setWidth(width);
				d_item.setWidth(width);
				menu.addMenuItem(e_item);
				menu.addMenuItem(d_item);
			}
		};
		
		swipeListView.setMenuCreator(creator);
		// The selection modes get no swipe menu.
		if(viewType == 202 || viewType == 203){
			swipeListView.setMenuCreator(null);
		}
		
		swipeListView.setDivider(new ColorDrawable(Color.parseColor("#f2f2f2")));
		swipeListView.setDividerHeight(1);
		
		swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0: // edit
					type = 1;
					meterDetail = details.get(position);
					addOrUpdate();
					break;
				case 1: // delete
					removeMeter(position);
					break;
				}
			}

		});
		
		swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemListener(position, view);
			}
		});
		
		// A long press in the default mode opens this screen again in mode 203 for the same meter.
		if(viewType == 0){
			swipeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(CheckDevActivity.this,CheckDevActivity.class);
					intent.putExtra("view_type", 203);
					Bundle data= new Bundle();
					data.putSerializable("meter", meter);
					intent.putExtras(data);
					startActivity(intent);
					return true;
				}
			});
		}
	}
	
	private int getPosition(int id) {
		// Index in details_temp of the device with this id, or 0 when none matches.
		for(int i = 0;i < details_temp.size();i ++){
			if(details_temp.get(i).getId() == id){
				return i;
			}
		}
		return 0;
	}

	private void unfold(int position) {
		// Walks details_temp backwards, inserting at position + 1 each time, so cached direct
		// children reappear in their stored order.
		String id = details.get(position).getId() + "";
		for(int i = details_temp.size() - 1;i >= 0 ;i --){
			if(details_temp.get(i).getParentId().equals(id)){
				details.add(position+1,details_temp.get(i));
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void findDeleteIds(int position) {
		// Recursively gathers every descendant of the row into list and marks each as collapsed,
		// so re-expanding shows only one level again; duplicate entries do no harm to removeAll.
		MeterDetail detail = details.get(position);
		String id = detail.getId() + "";
		for(int i = 0; i < details.size();i ++){
			if(details.get(i).getParentId().equals(id)){
				list.add(details.get(i));
				details.get(i).setShowChild(false);
				for(int j = 0;j < details.size();j ++){
					String s_id = details.get(i).getId() + "";
					if(details.get(j).getParentId().equals(s_id)){
						list.add(details.get(j));
						details.get(j).setShowChild(false);
						findDeleteIds(j);
					}
				}
			}
		}
	}
	
	private void showNoDataLy() {
		// In the selection modes, add stays hidden, along with the empty state.
		no_data_ly.setVisibility(View.VISIBLE);
		if(viewType != 0)
			add.setVisibility(View.INVISIBLE);
	}
	
	class SubListAdapter extends BaseAdapter{
		/**
		 * Row index to that row's selection checkbox, used by mode 202 to uncheck the previous
		 * choice.
		 */
		Map<Integer, View> viewMap = new HashMap<Integer, View>();
		@Override
		public int getCount() {
			return details.size();
		}

		@Override
		public String getItem(int position) {
			return details.get(position).getDevName();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int index, View convertView, final ViewGroup parent) {
			if(convertView == null){
				convertView = View.inflate(getApplicationContext(), R.layout.meter_detail_item, null);
				new ViewHolder(convertView);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			final MeterDetail detail = details.get(index);
			holder.meter_name.setText(detail.getDevName());
			holder.slide.setVisibility(View.INVISIBLE);
			holder.meter_name.setTextColor(getResources().getColor(R.color.role_font));
			// A non-zero device count is appended to the name, such as "Pump(3 + count label)".
			if(!TextUtils.isEmpty(detail.getDevNum()) && !"0".equals(detail.getDevNum())){
				holder.meter_name.setText(detail.getDevName() + "("+ detail.getDevNum() + getResources().getString(R.string.num)+")");
			}
			if(viewType == 202){
				holder.check.setVisibility(View.VISIBLE);
				// Pre-checks the row whose id matches the parent meter passed in for mode 202.
				if(!TextUtils.isEmpty(meter_parent_id) && (detail.getId() + "").equals(meter_parent_id)){
					holder.check.setChecked(true);
					delete_selected_values.put(details.get(index).getId(), true);
				}
				holder.check.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Unchecks the previously chosen row and forces this one on, so mode 202
						// keeps a single choice.
						if(last_checked != -1){
							CheckBox check = (CheckBox) viewMap.get(last_checked);
							check.setChecked(false);
							holder.check.setChecked(true);
							delete_selected_values.put(last_id, false);
						}
						last_checked = index;
						if(holder.check.isChecked()){
							last_id = details.get(index).getId();
							delete_selected_values.put(last_id, true);
						}else {
							delete_selected_values.put(last_id, false);
						}
					}
				});
			}
			if(viewType == 203){
				d_ly.setVisibility(View.VISIBLE);
				holder.check.setVisibility(View.VISIBLE);
				holder.check.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(holder.check.isChecked()){
							delete_selected_values.put(details.get(index).getId(), true);
						}else {
							delete_selected_values.put(details.get(index).getId(), false);
						}
					}
				});
			}
			
			// Recycled views carry another row's check state, so the box is reset from
			// delete_selected_values on each bind.
			if(viewType == 203 || viewType == 202){
				int id = details.get(index).getId();
				if(delete_selected_values.containsKey(id) && delete_selected_values.get(id)){
					holder.check.setChecked(true);
					last_checked = index;
				}else {
					holder.check.setChecked(false);
				}
			}
			
			if(!detail.isShowChild()){
				holder.img.setBackgroundResource(R.drawable.fold_up);
			}else{
				holder.img.setBackgroundResource(R.drawable.unfold);
			}
			// No expand arrow for leaf devices or search results.
			if("0".equals(detail.getDevNum()) || type == 201){
				holder.img.setVisibility(View.GONE);
			}else{
				holder.img.setVisibility(View.VISIBLE);
			}
			if(isSelectedAll){
				holder.check.setChecked(true);
				checked_status.put(index, true);
			}
			
			if(isShowItemCheck){
				holder.check_rl.setVisibility(View.VISIBLE);
				holder.cover.setVisibility(View.VISIBLE);
			}
			
			int padding = (int)(0.028125 * width);
			holder.img.getLayoutParams().width  = (int) (0.046875*width);
			holder.img.getLayoutParams().height = (int) (0.046875*width);
			holder.parent.getLayoutParams().height = (int)(0.07922535211267606 * height);
			holder.cover.getLayoutParams().height = (int)(0.07922535211267606 * height);
			holder.check.getLayoutParams().width = (int)(0.09375 * width);
			holder.check.getLayoutParams().height= (int)(0.09375 * width);
			holder.qr_check.getLayoutParams().width = (int)(0.0625 * width);
			holder.qr_check.getLayoutParams().height = (int)(0.0625 * width);
			
			// Rows are bound from the selection map, and from select-all.
			holder.qr_check.setOnCheckedChangeListener(null);
			Map<Integer, Boolean> qr_status = isSearch ? checked_status_search : checked_status;
			if(isSelectAll || Boolean.TRUE.equals(qr_status.get(index))){
				holder.qr_check.setChecked(true);
			}else {
				holder.qr_check.setChecked(false);
			}
			
			if(isShowItemCheck){
				holder.check_rl.setVisibility(View.VISIBLE);
			}else {
				holder.check_rl.setVisibility(View.GONE);
			}
			
			// Indents by level; with a width of 640, padding is 18 px and a level-2 row starts 54
			// px in. Search rows all get one step.
			int p_padding = padding * (detail.getLevel() + 1);
			if(type == 201)
				p_padding = padding;
			holder.parent.setPadding(p_padding, 0, padding, 0);
			holder.check_rl.setPadding(0, 0, padding, 0);
			viewMap.put(index, holder.check);
			holder.qr_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isSearch){
						if(isChecked){
							checked_status_search.put(index, true);
							// The header is checked only when every row has an entry and all are
							// true. With 3 rows and {0:true, 1:true}, checking row 2 completes the
							// set.
							if(details.size() == checked_status_search.size()){
								if(isAllTrue()){
									check.setChecked(true);
									isSelectAll = true;
								}
							}
						}else {
							checked_status_search.put(index, false);
							if(isSelectAll){
								isSelectAll = false;
								check.setChecked(false);
							}
						}
					}else {
						if(isChecked){
							checked_status.put(index, true);
							if(details.size() == checked_status.size()){
								if(isAllTrue()){
									check.setChecked(true);
									isSelectAll = true;
								}
							}
						}else {
							checked_status.put(index, false);
							if(isSelectAll){
								isSelectAll = false;
								check.setChecked(false);
							}
						}
					}
				}
			});
			final View view = convertView;
			// The cover blocks taps on the row in QR mode, so it forwards them to itemListener to
			// keep expand and collapse working.
			holder.cover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					itemListener(index, view);
				}
			});
			
			return convertView;
		}
		
		
		class ViewHolder{
			RelativeLayout parent;
			ImageView      img;
			TextView       meter_name;
			ImageView      slide;
			CheckBox       check;
			CheckBox       qr_check;
			RelativeLayout check_rl;
			RelativeLayout cover;
			
			public ViewHolder(View view) {
				parent     = (RelativeLayout) view.findViewById(R.id.parent);
				img	       = (ImageView) view.findViewById(R.id.img);
				meter_name = (TextView) view.findViewById(R.id.meter_name);
				slide      = (ImageView) view.findViewById(R.id.slide);
				check      = (CheckBox) view.findViewById(R.id.check);
				qr_check   = (CheckBox) view.findViewById(R.id.qr_check);
				check_rl   = (RelativeLayout) view.findViewById(R.id.check_rl);
				cover     = (RelativeLayout) view.findViewById(R.id.cover);
				
				// Stored as the view's tag so getView can reuse the holder for recycled views.
				view.setTag(this);
			}
		}

		
	}

	private boolean isAllTrue() {
		// Checks only the map for the current mode; an empty map counts as all checked.
		if(isSearch){
			for(Integer id : checked_status_search.keySet()){
				if(!checked_status_search.get(id)){
					return false;
				}
			}
		}else {
			for(Integer id : checked_status.keySet()){
				if(!checked_status.get(id)){
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After an add, resets to the top level and reloads the whole tree; the handler clears the
		// flag once the reply arrives.
		if(PreferenceUtils.getBoolean(CheckDevActivity.this, "add_success")){
			details.clear();
			details_temp.clear();
			meter_position = -1;
			save_status.clear();
			getMeterSubList();
		}
	}
	
	protected void hideItemChecked() {
		for(int i = 0;i < swipeListView.getChildCount();i ++){
			View view = swipeListView.getChildAt(i);
			if(view != null){
				RelativeLayout c_rl = (RelativeLayout) view.findViewById(R.id.check_rl);
				c_rl.setVisibility(View.GONE);
				RelativeLayout cover= (RelativeLayout) view.findViewById(R.id.cover);
				cover.setVisibility(View.GONE);
			}
		}
		// Unchecking the header runs its listener, which clears the rows only if select-all was
		// on.
		check.setChecked(false);
		build_rl.setVisibility(View.GONE);
		isShowItemCheck = false;
	}

	protected void showItemChecked() {
		isShowItemCheck = true;
		// Hides the stored selection boxes of visible rows and shows the QR checkboxes with their
		// covers.
		swipeListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		for(int i = 0;i < swipeListView.getChildCount();i ++){
			View view= swipeListView.getChildAt(i);
			if(view != null){
				CheckBox check = (CheckBox) view.findViewById(R.id.check);
				check.setChecked(false);
				RelativeLayout c_rl = (RelativeLayout) view.findViewById(R.id.check_rl);
				c_rl.setVisibility(View.VISIBLE);
				RelativeLayout cover= (RelativeLayout) view.findViewById(R.id.cover);
				cover.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void checkedAllItem() {
		// Marks every position in the current mode's map; setting visible boxes fires their
		// listeners, which write the same values.
		for(int i = 0;i < details.size();i ++){
			if(isSearch) checked_status_search.put(i, true);
			else checked_status.put(i, true);
		}
		for(int i = 0;i < swipeListView.getChildCount();i ++){
			View view = swipeListView.getChildAt(i);
			if(view != null){
				CheckBox c_item = (CheckBox) view.findViewById(R.id.qr_check);
				c_item.setChecked(true);
			}
		}
	}
	
	private void disCheckedAllItem() {
		for(int i = 0;i < details.size();i ++){
			if(isSearch) checked_status_search.put(i, false);
			else checked_status.put(i, false);
		}
		for(int i = 0;i < swipeListView.getChildCount();i ++){
			View view = swipeListView.getChildAt(i);
			if(view != null){
				CheckBox c_item = (CheckBox) view.findViewById(R.id.qr_check);
				c_item.setChecked(false);
			}
		}
	}
	
	private void itemListener(int index, View convertView) {
		// Expanding and collapsing is disabled during a search.
		if(type != 201){
			meter_position = index;
			MeterDetail detail = details.get(index);
			ImageView img = (ImageView)convertView.findViewById(R.id.img);
			// A row that is expanded collapses: its descendants leave details but stay cached in
			// details_temp.
			if(save_status.size() > 0 && save_status.containsKey(detail.getId())){
				if(save_status.get(detail.getId()) && detail.isShowChild()){
					save_status.put(detail.getId(), false);
					detail.setShowChild(false);
					list.clear();
					details_temp.get(getPosition(detail.getId())).setShowChild(false);
					findDeleteIds(index);
					details.removeAll(list);
					adapter.notifyDataSetChanged();
					img.setBackgroundResource(R.drawable.fold_up);
					return;
				}
			}
			// A row fetched before is expanded from the cache; a new row asks the server for its
			// children, inserted after meter_position.
			if(save_status.containsKey(detail.getId())){
				unfold(index);
			}else {
				getMeterSubList();
			}
			
			save_status.put(detail.getId(), true);
			details_temp.get(getPosition(detail.getId())).setShowChild(true);
			// The arrow is set from the flag before it is switched to true.
			if(!detail.isShowChild()){
				img.setBackgroundResource(R.drawable.fold_up);
			}else {
				img.setBackgroundResource(R.drawable.unfold);
			}
			detail.setShowChild(true);
		}
	}

}
