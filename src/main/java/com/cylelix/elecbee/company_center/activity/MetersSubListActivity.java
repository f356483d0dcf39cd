/*
 * Shows the child devices of one meter as an expandable tree and lets the user browse, search,
 * add, edit, delete, pick one device, or export QR codes for chosen rows. Rows come from one
 * server query per parent. Each reply is parsed into MeterDetail objects that go into details, the
 * rows on screen in display order, and into details_temp, a cache of every row loaded so far, so
 * collapsing and re-expanding need no new request. The view_type extra picks the mode: 0 (the
 * default) browses with a swipe menu, 202 picks one device and writes it to preferences, and 203
 * multi-selects rows for deletion. Request callbacks post to a Handler that updates the list, the
 * empty layout and toasts, while the nested adapter draws each row from details plus selection
 * maps kept by position or by id.
 */
package com.cylelix.elecbee.company_center.activity;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.DevParamInfo;
import com.cylelix.elecbee.bean.Meter;
import com.cylelix.elecbee.bean.MeterDetail;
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
import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表计子列表
 */
public class MetersSubListActivity extends BaseActivity implements OnClickListener {

	// 滑动列表
	SwipeMenuListView swipeListView;
	SubListAdapter adapter;
	
	// 标题栏
	RelativeLayout top;
	TextView title;
	ImageButton back, add;
	TextView select_all;
	TextView confirm;   // 确定按钮
	
	// 搜索框
	RelativeLayout search_rl;
	EditText search;
	ImageView search_icon;
	
	// 删除
	LinearLayout d_ly;
	ImageView delete;
	
	// 无数据布局
	LinearLayout no_data_ly;
	View space;
	
	// 二维码
	ImageView qr, qr_build_tip;
	View q_space;
	Button build;
	RelativeLayout build_rl, build_tip_rl;
	TextView c_tip;
	CheckBox check;
	
	DeleteConfirmDialog dialog;
	
	// 列表数据
	List<MeterDetail> details = new ArrayList<MeterDetail>();
	/**
	 * details holds the visible rows in screen order. details_temp holds every row fetched so far,
	 * including children of collapsed rows. unfold copies rows back from details_temp, and child
	 * counts are lowered there after a delete.
	 */
	List<MeterDetail> details_temp = new ArrayList<MeterDetail>();
	/**
	 * Parameter definitions, filled from a reply only while this list is still empty, so they are
	 * added once. getParams_2 joins their names for the editor screen.
	 */
	List<DevParamInfo> params = new ArrayList<DevParamInfo>();
	MeterDetail meterDetail;
	Meter meter;
	
	// 用来保存展开状态
	Map<Integer, Boolean> save_status = new HashMap<Integer, Boolean>();
	/**
	 * Keyed by device id rather than list position, so a selection survives rows shifting when
	 * branches expand or collapse. In mode 202 it holds the single picked device; in mode 203 it
	 * holds the rows marked for deletion.
	 */
	Map<Integer, Boolean> delete_selected_values = new HashMap<Integer, Boolean>(); // 列表选中项的保存
	/**
	 * Indices into details_temp for the ticked ids, appended by getSelected and cleared after a
	 * successful multi-delete. In mode 203 removeSub ignores the index it is given, so only the
	 * number of entries matters there.
	 */
	List<Integer> delete_positions = new ArrayList<Integer>();
	
	int tip;

	// type
	static final int ADD_METER = 2;
	static final int EDIT_METER = 1;
	/**
	 * 0 for a normal tree load, 201 while the search box has text, and EDIT_METER or ADD_METER
	 * while the editor is being opened. getMeterSubList, getLevel, itemListener and the adapter
	 * all branch on 201.
	 */
	int type; // 用来标记修改、添加或搜索操作 
	int viewType; // viewType标志视图的类型：带有下拉菜单的表计详情还是选择表计界面
	
	// 参数名称，以逗号分隔
	String paramInfo = "";
	
	// 更新某一项的pos
	int update_position = -1;
	/**
	 * Index in details of the row last tapped, or -1 when no row has been tapped. getParentID,
	 * getLevel and the insertion in getMeterSubList read it when a reply arrives, so new children
	 * land right under that row. onResume resets it to -1 to reload from the top level.
	 */
	int meter_position = -1;
	
	String meter_id = "";  // 管理页面传递过来的id
	/**
	 * The adapter ticks the matching row the first time it binds it, then empties this string so
	 * later binds don't tick it again.
	 */
	String meter_parent_id = ""; // 选择界面传递过来的id
	
	// handler what
	static final int SHOW_NO_DATA = 2;
	
	static final int UPDATE_METER_INFO = 0;
	static final int TOAST = 1;
	static final int UPDATE_REFRESH = 3;
	
	/**
	 * Set by a successful delete, so that the handler's TOAST case also redraws the list and shows
	 * the empty layout when no rows remain. The handler resets it afterwards.
	 */
	boolean isRemoveSuccess = false;
	
	String mesg = ""; 
	/**
	 * Comma-joined ids of the rows chosen for deletion, built by getSelected (for example "5,9").
	 * removeMeter sends it as devId in mode 203, and removeSub splits it to find which rows to
	 * drop.
	 */
	private String ids = "";
	
	// 二维码之间的聚合选择
	Map<Integer, Boolean> checked_status = new HashMap<Integer, Boolean>();
	List<Integer> selected_type = new ArrayList<Integer>();
	List<JSONObject> devInfos = new ArrayList<JSONObject>();
	/**
	 * The QR selection maps are keyed by position in details, not by id. The _search copies are
	 * used instead while a search is active, which keeps the two selections apart. The
	 * selected_type lists collect the ticked positions just before codes are built.
	 */
	Map<Integer, Boolean> checked_status_search = new HashMap<Integer, Boolean>();
	List<Integer> selected_type_search = new ArrayList<Integer>();
	List<JSONObject> devInfos_search = new ArrayList<JSONObject>();
	
	/**
	 * isSelectedAll is set by the delete screen's select-all button and makes every later bind
	 * tick the row check box. isSelectAll tracks the bottom QR select-all box. isShowItemCheck
	 * says whether the QR check boxes are shown.
	 */
	boolean isSelectedAll, isSelectAll = false, isShowItemCheck = false;

	// 标志是否有搜索的值
	boolean isSearch = false;
	String devParamJson = null;
	/**
	 * Tag passed with every request made here.
	 */
	static final Integer TAG = 1;
	
	String entId = "";
	
	// 选择界面上次选中的项
	int last_checked = -1;
	/**
	 * last_checked is the list position whose check box was last ticked in mode 202; the adapter
	 * uses it to untick that box through viewMap. last_id is the device id of the current pick.
	 */
	int last_id = 0;
	
	/**
	 * The extras are read first because initViews and getMeterSubList need viewType and meter_id.
	 * Outside mode 202 the meter extra must be present, because its id is read here and its name
	 * in initViews. The QR paths and entId are set after the first request starts; only the QR
	 * build, the zip and the onResume cleanup use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meters_sub_list);

		// 传递过来的对象
		meter = (Meter) getIntent().getExtras().get("meter");
		viewType = getIntent().getIntExtra("view_type", 0);
		
		if(viewType == 202){
			meter_id = getIntent().getStringExtra("meter_id");
			meter_parent_id = getIntent().getStringExtra("parent_meter_id");
		}else{
			if(meter!=null) meter_id = meter.getMeterId() + "";
		}
		
		initViews();
		getMeterSubList();
		
		// Both paths sit under a per-user folder. path is the folder of PNG images, and QR_ZIPPATH
		// is its parent folder, where the zip is written.
		path = MyApplication.SAVE_FILE_PATH + File.separator + PreferenceUtils.getString(this, "userId") + File.separator + "QR" + File.separator + "qr_image";
		QR_ZIPPATH = MyApplication.SAVE_FILE_PATH + File.separator + PreferenceUtils.getString(this, "userId") + File.separator + "QR" + File.separator;
		
		entId = PreferenceUtils.getString(this, "entId");
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		
		// 标题栏
		top = (RelativeLayout) findViewById(R.id.top);
		// Finds the views, routes their clicks to onClick, and sets visibility per mode.
		// resizeViews must run after these lookups because it sizes these fields.
		back = (ImageButton) findViewById(R.id.back);
		add = (ImageButton) findViewById(R.id.add);
		title = (TextView) findViewById(R.id.title);
		select_all = (TextView) findViewById(R.id.select_all);
		confirm = (TextView) findViewById(R.id.confirm);
		swipeListView = (SwipeMenuListView) findViewById(R.id.swip_list);
		search_rl = (RelativeLayout) findViewById(R.id.search_ly);
		search = (EditText) findViewById(R.id.search);
		search_icon = (ImageView) findViewById(R.id.search_icon);
		d_ly = (LinearLayout) findViewById(R.id.d_ly);
		delete = (ImageView) findViewById(R.id.delete);
		no_data_ly = (LinearLayout) findViewById(R.id.no_data_ly);
		space = findViewById(R.id.space);
		qr = (ImageView) findViewById(R.id.qr);
		q_space = findViewById(R.id.q_space);
		build_rl = (RelativeLayout) findViewById(R.id.build_rl);
		check = (CheckBox) findViewById(R.id.check);
		c_tip = (TextView) findViewById(R.id.c_tip);
		build = (Button) findViewById(R.id.build);
		build_tip_rl = (RelativeLayout) findViewById(R.id.build_tip_rl);
		qr_build_tip = (ImageView) findViewById(R.id.tip);
		
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		select_all.setOnClickListener(this);
		confirm.setOnClickListener(this);
		delete.setOnClickListener(this);
		qr.setOnClickListener(this);
		build.setOnClickListener(this);
		// Bottom QR select-all box. Ticking it marks every row. Unticking clears all rows only if
		// isSelectAll was still set; see the row listener in the adapter for why that matters.
		check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isSelectAll = true;
					checkedAllItem();
				}else{
					if(isSelectAll) disCheckedAllItem();
					isSelectAll = false;
				}
			}
		});
		// The adapter is created in initSwipeListView. The search watcher registered below uses
		// it, so this call comes first.
		initSwipeListView();
		resizeViews();
		
		// 文本变化监听事件
		search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change that leaves text starts a fresh search request, and replies to older
				// text are dropped in getMeterSubList. Clearing the box copies every cached row
				// from details_temp back into details and drops the search QR marks.
				String str =  search.getText().toString();
				
				if(!TextUtils.isEmpty(str)){
					isSearch = true;
					type = 201;
					getMeterSubList();
				}else{
					isSearch = false;
					type = 0;
					details.clear();
					adapter.notifyDataSetChanged();
					details.addAll(details_temp);
					adapter.notifyDataSetChanged();
					
					if(checked_status_search.size() > 0){
						checked_status_search.clear();
					}
					if(selected_type_search.size() > 0){
						selected_type_search.clear();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// 设置不同的界面数据
		if(viewType == 202){
			title.setText(R.string.select_meter_title);
			add.setVisibility(View.GONE);
			confirm.setVisibility(View.VISIBLE);
		}else{
			title.setText(meter.getMeterName());
		}
		
		// Mode 203 is the multi-delete screen reached by long press. It shows the delete bar and
		// select-all and hides add.
		if(viewType == 203){
			d_ly.setVisibility(View.VISIBLE);
			select_all.setVisibility(View.VISIBLE);
			add.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 添加或修改子项
	 */
	private void addOrUpdate(){
		// Opens the editor. The row being edited is attached only for EDIT_METER; the parent
		// meter's name, energy type and id and the joined parameter names are sent in both modes.
		// onResume reloads the tree when the add_success preference is set.
		Intent intent = new Intent(this, AddOrUpdateMeterActivity.class);
		
		intent.putExtra("type", type);
		Bundle data = new Bundle();
		data.putSerializable("meter", meterDetail);
		if(type == EDIT_METER){
			intent.putExtras(data);
		}
		
		getParams_2();
		intent.putExtra("param", paramInfo);
		
		intent.putExtra("title", meter.getMeterName());
		intent.putExtra("eneType", meter.getEneType());
		intent.putExtra("meter_id", meter.getMeterId() + "");
		startActivity(intent);
	}

	/**
	 * 拼接参数名称
	 */
	private void getParams_2(){
		// Joins the parameter names with commas and drops the trailing comma, so names P, Q, R
		// give "P,Q,R". With no parameters the result stays empty.
		paramInfo = "";
		for(DevParamInfo info: params){
			paramInfo += info.getParamName() + ",";
		}
		if(paramInfo.contains(",")){
			paramInfo = paramInfo.substring(0, paramInfo.lastIndexOf(","));
		}
	}
	
	/**
	 * 获取表计的子列表
	 */
	private void getMeterSubList(){
		// Fetches one level of devices. A search sends devName and empties the list at once. A
		// normal load sends parentId, which is the tapped row's id, or "0" when no row is tapped.
		Map<String, Object> params = APIAuthorUtil.getParams(this);
		params.put("meterId", meter_id);
		final String query = search.getText().toString();
		final int reqType = type;
		
		// 添加过滤判断
		if(type == 201){
			details.clear();
			adapter.notifyDataSetChanged();
			params.put("devName", search.getText().toString());
		}else{
			params.put("parentId", getParentID());
		}
		
		IRequest.get(TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/queryDevInfo.do", params, new RequestListener() {
			
			@Override
			public void requestSuccess(Object tag, String resume) {
				
				try {
					// query and reqType were captured when the request was sent, so a search reply
					// whose text no longer matches the box is ignored instead of overwriting newer
					// results.
					if(reqType == 201){
						if(!query.equals(search.getText().toString())) return;
						details.clear();
					}
					JSONObject object = new JSONObject(resume);
					JSONObject info = object.getJSONObject("info");
					
					String jsonInfo = info.toString();
					
					// 设备数据
					JSONArray infos = FormatJSON.format(jsonInfo, "devInfo", true);
					
					if(MetersSubListActivity.this.params.size() == 0){
						// 参数
						JSONArray infos_p = FormatJSON.format(jsonInfo, "devParamInfo", true);
						devParamJson = infos_p.toString();
						for(int i=0; i< infos_p.length(); i++){
							JSONObject obj = infos_p.getJSONObject(i);
							
							DevParamInfo param = new DevParamInfo();
							param.setEneType(obj.getString("eneType"));
							param.setParamId(obj.getString("paramId"));
							param.setParamName(obj.getString("paramName"));
							param.setParamUnit(obj.getString("paramUnit"));
							MetersSubListActivity.this.params.add(param);
						}
					}
					
					// Walks the array from the end and inserts each row at meter_position + 1, so
					// rows end up under the tapped row in server order. For example, with the
					// tapped row at 4 and reply A, B, C: C goes to 5, then B to 5, then A to 5,
					// giving A, B, C at 5, 6, 7. On the first load (meter_position -1), C is
					// appended and B and A then go in at 0, again giving A, B, C.
					for(int i = infos.length() - 1; i >= 0; i--){
						JSONObject obj = infos.getJSONObject(i);
						
						if(isSearch){
							devInfos_search.add(0, obj);
						}else{
							devInfos.add(getInsertPosition(), obj);
						}
						
						MeterDetail detail = new MeterDetail();
						detail.setDevName(obj.getString("devName"));
						detail.setDevXs(obj.getString("devXs"));
						detail.setEneType(obj.getString("eneType"));
						detail.setId(obj.getInt("id"));
						detail.setMeterId(obj.getString("meterId"));
						detail.setParentId(obj.getString("parentId"));
						detail.setParentName(obj.getString("parentName"));
						detail.setRemark(obj.getString("remark"));
						
						String num = obj.getString("devNum");
						detail.setDevNum(num);
						
						// A child sits one level below the tapped row; the adapter indents by
						// level.
						int level = getLevel();
						detail.setLevel(level);
						
						if(details.size() > 0 && type != 201){
							details.add(meter_position + 1, detail);
							details_temp.add(meter_position + 1, detail);
						}else if(type == 201){
							details.add(0, detail);
						}else{
							details_temp.add(detail);
							details.add(detail);
						}
						
					}
					
					// SHOW_NO_DATA is sent only when the whole list is empty. A reply with no
					// children for a filled list still sends UPDATE_METER_INFO.
					if(details.size() > 0){
						handler.sendEmptyMessage(UPDATE_METER_INFO);
					}else{
						handler.sendEmptyMessage(SHOW_NO_DATA);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void requestError(Object tag, VolleyError error) {
				// Any request error shows a fixed network-failure toast.
				mesg = "网络请求失败，请稍后重试";
				handler.sendEmptyMessage(TOAST);
			}
		});
		
	}
	
	/**
	 * 获取插入的位置
	 */
	private int getInsertPosition(){
		// Returns one past the last row in details whose id equals the parent id, or 0 when none
		// matches, as for a top-level load whose parent id is "0". Its result only orders
		// devInfos.
		int position = 0;
		for(int i=0; i<details.size(); i++){
			MeterDetail de = details.get(i);
			
			String id = de.getId() + "";
			
			if(id.equals(getParentID())){
				position = i + 1;
			}
		}
		
		return position;
	}
	
	/**
	 * 获取表计VIEW的层级
	 */
	private int getLevel(){
		// Returns the tapped row's level plus one, or 0 for the first load, a top-level load or
		// any search.
		int level = 0;
		if(details.size() > 0 && meter_position != -1 && type != 201){
			MeterDetail de = details.get(meter_position);
			level = de.getLevel();
			level += 1;
		}
		return level;
	}
	
	/**
	 * 获取添加子表计的父表计ID
	 */
	private String getParentID(){
		// meter_position must still be a valid index in details when this is called. The value "0"
		// is sent as the parentId of a top-level load.
		String id = "0";
		if(meter_position != -1){
			MeterDetail detail = details.get(meter_position);
			id = detail.getId() + "";
		}
		return id;
	}
	
	/**
	 * 删除表计
	 */
	private void removeMeter(final int position){
		// Deletes on the server, then locally when the reply's status is true. In mode 203 devId
		// is replaced by the ids list, but meterId is still read from details at position, so
		// details must not be empty; onClick passes 0.
		Map<String, Object> params = APIAuthorUtil.getParams(this);
		params.put("meterId", details.get(position).getMeterId());
		params.put("devId", details.get(position).getId());
		
		if(viewType == 203){
			params.put("devId", ids);
		}
		
		IRequest.post(TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/deleteDevInfo.do", params, new RequestListener() {
			
			@Override
			public void requestSuccess(Object tag, String resume) {
				// Each key of the reply map is checked. A true status removes rows locally and
				// sets the add_success preference, so the next onResume reloads and the handler
				// then broadcasts. A msg key is shown as a toast.
				Map<?, ?> maps = JsonUtils.jsonToMap(resume);
				
				for(Object o: maps.keySet()){
					// parseBoolean is true only for the text "true" in any letter case, so any
					// other status value leaves the rows in place.
					if((o.equals("status")) && (Boolean.parseBoolean(maps.get(o).toString()) == true)){
						
						if(viewType == 203){
							multiRemoveSub();
							
							// The selection maps are cleared only after removal, because removeSub
							// in this mode works from ids.
							delete_positions.clear();
							delete_selected_values.clear();
						}else{
							removeSub(position);
						}
						
						adapter.notifyDataSetChanged();
						isRemoveSuccess = true;
						// 返回的设备列表和表计管理页随后刷新
						PreferenceUtils.setBoolean(MetersSubListActivity.this, "add_success", true);
					}
					
					if(o.equals("msg")){
						mesg = maps.get(o).toString();
						handler.sendEmptyMessage(TOAST);
					}
				}
			}
			
			@Override
			public void requestError(Object tag, VolleyError error) {
				mesg = "网络请求失败，请稍后重试";
				handler.sendEmptyMessage(TOAST);
			}
		});
		
	}
	
	/**
	 * 多选删除界面
	 */
	protected void multiRemoveSub() {
		// In mode 203, the first call to removeSub removes everything listed in ids, and later
		// calls find no matching rows.
		for(Integer position: delete_positions){
			removeSub(position);
		}
	}
	
	/**
	 * 构建ZIP
	 */
	private void makeZipFile(){
		// Zips the whole image folder into a file whose name ends with the current time as
		// yyyyMMddHHmmss, so each build gets its own zip. Failures are only printed.
		Date date = new Date();
		File file = new File(QR_ZIPPATH + "表计二维码" + format.format(date) + ".zip");
		List<File> files;
		
		try {
			files = new ArrayList<File>();
			files.add(new File(path));
			ZipUtil.zipFiles(files, file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 移除子项
	 */
	protected void removeSub(int p) {
		// In mode 203, drops from details_temp every row whose id is in ids and every direct child
		// of such a row, lowers the child count of each listed row's parent, then rebuilds details
		// from the whole cache.
		List<MeterDetail> subList = new ArrayList<MeterDetail>();
		
		if(viewType == 203){
			List<String> id_list = Arrays.asList(ids.split(","));
			for(int i=0; i<details_temp.size(); i++){
				
				String p_id = details_temp.get(i).getParentId() + "";
				String id = details_temp.get(i).getId() + "";
				
				if(id_list.contains(p_id)){
					subList.add(details_temp.get(i));
				}
				
				if(id_list.contains(id)){
					subList.add(details_temp.get(i));
					
					// 父表计的设置
					for(MeterDetail pd: details_temp){
						if((pd.getId() + "").equals(details_temp.get(i).getParentId())){
							// devNum must hold an integer or parseInt throws. For example, a
							// parent showing 3 goes to 2.
							int num = Integer.parseInt(pd.getDevNum());
							pd.setDevNum((num - 1) + "");
						}
					}
				}
				
			}
			
			// removeAll also copes with a row added to subList twice, which happens when a row is
			// both listed and a child of a listed row.
			details_temp.removeAll(subList);
			// details is rebuilt from every cached row, so all loaded branches, collapsed ones
			// included, appear after a multi-delete.
			details.clear();
			adapter.notifyDataSetChanged();
			
			details.addAll(details_temp);
			return;
		}
		
		// Single delete: the row and the rows whose parentId equals its id leave both lists, and
		// the parent's devNum in details_temp drops by one.
		String id = details.get(p).getId() + "";
		for(int i=0; i<details.size(); i++){
			if(details.get(i).getParentId().equals(id)){
				subList.add(details.get(i));
			}
		}
		
		subList.add(details.get(p));
		
		for(MeterDetail pd: details_temp){
			if((pd.getId() + "").equals(details.get(p).getParentId())){
				int num = Integer.parseInt(pd.getDevNum());
				pd.setDevNum((num - 1) + "");
			}
		}
		
		details.removeAll(subList);
		details_temp.removeAll(subList);
	}

	/**
	 * 界面自适应
	 */
	private void resizeViews() {
		
		// 尺寸
		int btn_width = (int) (width * 0.09375);
		// Sizes scale with the inherited width and height. On a 640-pixel-wide screen the buttons
		// are 60 px square and padding is 15 px; on a 1136-pixel-tall screen the title bar is 90
		// px.
		int btn_height = (int) (width * 0.09375);
		int padding = (int) (width * 0.0234375);
		int no_data_padding = (int) (height * 0.10123239436619719);
		int s_height = (int) (height * 0.02640845070422535);
		
		top.getLayoutParams().height = (int) (height * 0.07922535211267606);
		back.getLayoutParams().width = btn_width;
		back.getLayoutParams().height = btn_height;
		add.getLayoutParams().width = btn_width;
		add.getLayoutParams().height = btn_height;
		
		d_ly.getLayoutParams().height = (int) (width * 0.125);
		delete.getLayoutParams().width = (int) (width * 0.109375);
		delete.getLayoutParams().height = (int) (width * 0.109375);
		
		search.getLayoutParams().height = (int) (height * 0.0528169014084507);
		space.getLayoutParams().height = s_height;
		
		qr.getLayoutParams().width = (int) (width * 0.0625);
		qr.getLayoutParams().height = (int) (width * 0.0625);
		q_space.getLayoutParams().width = (int) (width * 0.0546875);
		
		check.getLayoutParams().width = (int) (width * 0.0625);
		check.getLayoutParams().height = (int) (width * 0.0625);
		build.getLayoutParams().width = (int) (width * 0.234375);
		build.getLayoutParams().height = (int) (width * 0.0859375);
		
		c_tip.setPadding(padding, 0, 0, 0);
		build_rl.setPadding(padding, padding, padding, padding);
		
		qr_build_tip.getLayoutParams().width = (int) (width * 0.625);
		qr_build_tip.getLayoutParams().height = (int) (width * 0.3703125);
		
		top.setPadding(padding, 0, padding, 0);
		no_data_ly.setPadding(0, no_data_padding, 0, 0);
		
		swipeListView.setPadding(0, padding, 0, padding);
		search.setPadding(padding * 4, 0, padding * 2, 0);
		search_rl.setPadding(padding, padding, padding, padding);
		
		// The search icon gets new layout params so it is centred vertically with a left margin of
		// one padding unit.
		RelativeLayout.LayoutParams lp = new LayoutParams((int) (width*0.0421875), (int) (width*0.0421875));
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
		case R.id.add: // 添加
			type = ADD_METER;
			addOrUpdate();
			break;
		case R.id.confirm: // 确定
			// In mode 202, delete_selected_values holds the picked device. Its name and id are
			// written to preferences for the calling screen before finishing, and only an id also
			// found in details_temp is written. id == getId() unboxes id, so values are compared.
			for(Integer id: delete_selected_values.keySet()){
				if(delete_selected_values.get(id)){
					for(int i=0 ;i<details_temp.size(); i++){
						if(id == details_temp.get(i).getId()){
							PreferenceUtils.setString(this, "meter_name", details_temp.get(i).getDevName());
							PreferenceUtils.setString(this, "parent_meter_id", details_temp.get(i).getId() + "");
						}
					}
				}
			}
			
			finish();
			break;
		case R.id.qr: // 生成二维码
			
			// Toggles QR mode. Turning it off also clears the QR marks and the select-all state.
			isShowItemCheck = isShowItemCheck ? false: true;
			
			if(isShowItemCheck){
				showItemChecked();
				build_rl.setVisibility(View.VISIBLE);
			}else{
				hideItemChecked();
				isSelectAll = false;
				checked_status.clear();
			}
			
			break;
		case R.id.build:
			// Old images are deleted first, so the zip holds only this build's codes. Ticked
			// positions come from the active mode's map and index into details, so the list must
			// not have changed since they were ticked.
			FileDeleteUtil.delete(new File(path));
			qr_build_tip.setBackgroundResource(R.drawable.qr_building);
			build_tip_rl.setVisibility(View.VISIBLE);
			
			String info = ",\"orgRelationId\":"+ PreferenceUtils.getString(this, "orgRelationId") + ",\"entId\":" + PreferenceUtils.getString(this, "entId");
			if(isSearch){
				Set<Integer> keys = checked_status_search.keySet();
				for(Integer key: keys){
					if(checked_status_search.get(key)){
						selected_type_search.add(key);
					}
				}
				
				for(int i=0; i<selected_type_search.size(); i++){
					MeterDetail obj = details.get(selected_type_search.get(i));
					// Each code holds a small JSON object with the device id and the entId
					// preference, and its PNG is named after the device.
					buildQR(obj.getDevName(), "{\"devId\":\"" + obj.getId() + "\",\"entId\":\""+ entId +"\"}");
				}
			}else{
				Set<Integer> keys = checked_status.keySet();
				for(Integer key: keys){
					if(checked_status.get(key)){
						selected_type.add(key);
					}
				}
				
				for(int i=0; i<selected_type.size(); i++){
					MeterDetail obj = details.get(selected_type.get(i));
					buildQR(obj.getDevName(), "{\"devId\":\"" + obj.getId() + "\",\"entId\":\""+ entId +"\"}");
				}
			}
			
			// Both QR selections are reset whatever the mode, so the next build starts empty.
			selected_type.clear();
			checked_status.clear();
			
			selected_type_search.clear();
			checked_status_search.clear();
			if(!isSearch){
				devInfos_search.clear();
			}

			hideItemChecked();
			qr_build_tip.setBackgroundResource(R.drawable.qr_complete);
			
			makeZipFile();
			
			// The completion image stays for one second before the tip is hidden.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					build_tip_rl.setVisibility(View.GONE);
				}
			}, 1000);
			break;
		case R.id.select_all: // 全选
			// isSelectedAll stays set, so rows bound later also come up ticked.
			isSelectedAll = true;
			checkedAll();
			break;
		case R.id.delete: // 删除
			// Nothing is sent when no ticked id is found in details_temp.
			getSelected();
			
			if(ids.length() > 0){
				removeMeter(0);
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 生成二维码
	 */
	private void buildQR(String name, String info){
		// Writes one PNG per device into path. PNG is lossless, so the quality argument of 100 has
		// no effect. The bitmap is recycled in finally whether or not the write worked.
		Bitmap bitmap = null;
		File file = new File(path);
		if(!file.exists()) file.mkdirs();
		
		try {
			// The canonical parent check skips names that would land outside the folder. For
			// example, a device named "x/y" resolves under path/x, so it is not written.
			File file_t = new File(path + File.separator + name + ".png");
			File parent_t = file_t.getCanonicalFile().getParentFile();
			if(parent_t == null || !parent_t.equals(file.getCanonicalFile())){
				return;
			}
			bitmap = CodeCreator.createQRCode(info, null);
			FileOutputStream os = new FileOutputStream(file_t);  
		    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);  
		    os.flush();  
		    os.close(); 
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (null != bitmap) {
				bitmap.recycle();
			}
		}
	}
	
	private void getSelected(){
		// Builds ids and delete_positions from the ticked ids that exist in details_temp. ids
		// starts with a comma that is cut at the end, so ticked ids 5 and 9 give ",5,9" and then
		// "5,9". delete_positions is appended to here, not reset.
		ids = "";
		for(Integer id: delete_selected_values.keySet()){
			if(delete_selected_values.get(id)){
				for(int i = 0; i<details_temp.size(); i++){
					if(id == details_temp.get(i).getId()){
						ids += "," + id + "";
						delete_positions.add(i);
					}
				}
			}
		}
		
		if(ids.length() > 0){
			ids = ids.substring(1, ids.length());
		}
	}

	/**
	 * 全选
	 */
	private void checkedAll() {
		// Only on-screen rows exist as child views, so those are ticked directly. Every id in
		// details is also recorded, so off-screen rows show as ticked when they are bound.
		for(int i=0; i<swipeListView.getChildCount(); i++){
			View view = swipeListView.getChildAt(i);
			
			if(view != null){
				CheckBox check = (CheckBox) view.findViewById(R.id.check);
				check.setChecked(true);
				
				ImageView slide = (ImageView) view.findViewById(R.id.slide);
				slide.setVisibility(View.INVISIBLE);
			}
		}
		
		for(int i=0; i<details.size(); i++){
			delete_selected_values.put(details.get(i).getId(), true);
		}
	}
	

	/**
	 * 初始化侧滑列表
	 */
	protected void initSwipeListView() {
		adapter = new MetersSubListActivity.SubListAdapter();
		swipeListView.setAdapter(adapter);
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				
				SwipeMenuItem edit_item = new SwipeMenuItem(getApplicationContext());
				SwipeMenuItem delete_item = new SwipeMenuItem(getApplicationContext());
				
				edit_item.setBackground(R.color.swipe_edit_bg);
				delete_item.setBackground(R.color.swipe_delete_bg);
				
				edit_item.setTitle(R.string.edit_title);
				delete_item.setTitle(R.string.delete_title);
				
				edit_item.setTitleSize(16);
				delete_item.setTitleSize(16);
				
				edit_item.setTitleColor(getResources().getColor(R.color.white));
				delete_item.setTitleColor(getResources().getColor(R.color.white));
				
				// Menu items are as wide as the title bar is tall, for example 90 px on a
				// 1136-pixel-tall screen.
				int item_width = (int) (0.07922535211267606 * height);
				edit_item.setWidth(item_width);
				delete_item.setWidth(item_width);
				
				// The order items are added fixes the indices used in onMenuItemClick: 0 is edit
				// and 1 is delete.
				menu.addMenuItem(edit_item);
				menu.addMenuItem(delete_item);
			}
		};
		
		swipeListView.setMenuCreator(creator);
		
		// The select and multi-delete modes get no swipe menu.
		if(viewType == 202 || viewType == 203){
			swipeListView.setMenuCreator(null);
		}
		
		swipeListView.setDivider(new ColorDrawable(Color.parseColor("#f2f2f2")));
		swipeListView.setDividerHeight(1);
		
		swipeListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0: // 编辑
					type = EDIT_METER;
					meterDetail = details.get(position);
					addOrUpdate();
					break;
				case 1: // 删除
					showConfirmDialog(position);
					break;
				default:
					break;
				}
			}
		});
		
		swipeListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemListener(position, view);
			}
		});
		
		// Only the browse mode opens the multi-delete screen on long press, passing the same
		// meter. Returning true consumes the long click, so no item click follows it.
		if(viewType == 0){
			swipeListView.setOnItemLongClickListener(new OnItemLongClickListener() {
	
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					
					Intent intent = new Intent(MetersSubListActivity.this, MetersSubListActivity.class);
					intent.putExtra("view_type", 203);
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("meter", meter);
					
					intent.putExtras(bundle);
					startActivity(intent);
					
					return true;
				}
			});
		}
	}
	
	/**
	 * 获取position
	 */
	private int getPosition(int id){
		// Returns the index in details_temp of the row with this id. An id that is not cached
		// gives 0, so callers then touch the first cached row.
		for(int i=0; i<details_temp.size(); i++){
			if(details_temp.get(i).getId() == id){
				return i;
			}
		}
		
		return 0;
	}
	
	/**
	 * 显示对话框
	 */
	private void showConfirmDialog(final int position) {
		// Removal runs from the listener handed to the dialog, and only while isWarning is false.
		// The dialog is kept in a field so the listener can dismiss it.
		tip = R.string.confirm_mesg;
		
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog != null) dialog.dismiss();
				if(!isWarning) removeMeter(position);
			}
		};
		dialog = new DeleteConfirmDialog(this, R.style.Dialog, listener, tip, isWarning);
		dialog.show();
	}
	
	/**
	 * 展开
	 */
	private void unfold(int p){
		// Re-inserts the cached direct children of row p just below it. Walking details_temp
		// backwards keeps them in cache order, as in getMeterSubList. Grandchildren stay out until
		// their own row is expanded.
		String id = details.get(p).getId() + "";
		
		for(int i=details_temp.size() - 1; i>=0;i--){
			if(details_temp.get(i).getParentId().equals(id)){
				details.add(p+1, details_temp.get(i));
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 查找删除的子item
	 */
	List<MeterDetail> list = new ArrayList<MeterDetail>();
	/**
	 * Collects every descendant of row p into list and marks each as collapsed, recursing through
	 * grandchildren. The caller clears list first. A row can be added more than once, which
	 * removeAll in itemListener tolerates.
	 */
	private void findDeleteIds(int p) {
		MeterDetail detail = details.get(p);
		String id = detail.getId() + "";
		
		for (int i = 0; i < details.size(); i++) {
			if (details.get(i).getParentId().equals(id)) {
				list.add(details.get(i));
				
				details.get(i).setShowChild(false);
				
				for (int j = 0; j < details.size(); j++) {
					String s_id = details.get(i).getId() + "";
					if (details.get(j).getParentId().equals(s_id)){
						list.add(details.get(j));
						
						details.get(j).setShowChild(false);
						findDeleteIds(j);
					}
				}
			}
		}
	}
	
	/**
	 * Shows the empty layout; the add button is hidden only outside the browse mode.
	 */
	private void showNoDataLy(){
		no_data_ly.setVisibility(View.VISIBLE);
		
		if(viewType != 0){
			add.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 监测选中项
	 */
	private boolean isAllTrue(){
		// Checks only the flags recorded in the active mode's map. An empty map counts as all
		// true, so callers also compare its size with details.
		if(isSearch){
			Set<Integer> keys = checked_status_search.keySet();
			for(Integer key: keys){
				if(checked_status_search.get(key) == false){
					return false;
				}
			}
			
			return true;
		}
		
		Set<Integer> keys = checked_status.keySet();
		for(Integer key: keys){
			if(checked_status.get(key) == false){
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		// When the add_success preference is set, the tree is reset to the top level and reloaded,
		// and the handler clears the flag after a load that returns rows. The image folder is
		// deleted on a background thread on every resume.
		super.onResume();
		
		if(PreferenceUtils.getBoolean(this, "add_success") == true){
			details.clear();
			details_temp.clear();
			meter_position = -1;
			save_status.clear();
			
			getMeterSubList();
		}
		
		// 删除二维码文件
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				FileDeleteUtil.delete(new File(path));
			}
		}).start();
	}

	/**
	 * 隐藏item check
	 */
	protected void hideItemChecked() {
		// Changes only the rows on screen; rows bound later follow isShowItemCheck in the adapter.
		// Unticking the bottom box here fires its listener, which clears all QR marks if
		// isSelectAll was set.
		for(int i=0; i<swipeListView.getChildCount(); i++){
			View view = swipeListView.getChildAt(i);
			
			if(view != null){
				RelativeLayout check_rl = (RelativeLayout) view.findViewById(R.id.check_rl);
				check_rl.setVisibility(View.GONE);
				
				RelativeLayout cover = (RelativeLayout) view.findViewById(R.id.cover);
				cover.setVisibility(View.GONE);
				
				ImageView slide = (ImageView) view.findViewById(R.id.slide);
				slide.setVisibility(View.VISIBLE);
			}
		}
		
		check.setChecked(false);
		build_rl.setVisibility(View.GONE);
		isShowItemCheck = false;
	}

	/**
	 * 显示item check
	 */
	protected void showItemChecked() {
		isShowItemCheck = true;
		// Only the rows on screen are changed here. The adapter shows check_rl and cover for rows
		// bound later because isShowItemCheck is now true.
		swipeListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		
		for(int i=0; i<swipeListView.getChildCount(); i++){
			View view = swipeListView.getChildAt(i);
			
			if(view != null){
				CheckBox check = (CheckBox) view.findViewById(R.id.check);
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
	 * 所有的Item 选中
	 */
	private void checkedAllItem(){
		// QR marks are keyed by position, so five rows give keys 0 to 4, all true.
		for(int i=0; i<details.size(); i++){
			if(isSearch) checked_status_search.put(i, true);
			else checked_status.put(i, true);
		}
		for(int i=0; i<swipeListView.getChildCount(); i++){
			View view = swipeListView.getChildAt(i);
			
			if(view != null){
				CheckBox check = (CheckBox) view.findViewById(R.id.qr_check);
				check.setChecked(true);
			}
		}
	}
	
	/**
	 * 所有的Item 不选中
	 */
	private void disCheckedAllItem(){
		for(int i=0; i<details.size(); i++){
			if(isSearch) checked_status_search.put(i, false);
			else checked_status.put(i, false);
		}
		for(int i=0; i<swipeListView.getChildCount(); i++){
			View view = swipeListView.getChildAt(i);
			
			if(view != null){
				CheckBox check = (CheckBox) view.findViewById(R.id.qr_check);
				check.setChecked(false);
			}
		}
	}
	
	/**
	 * 点击事件
	 */
	private void itemListener(int position, View view) {
		// Taps do nothing during a search, because search rows are shown flat. save_status maps an
		// id to its expanded state. A key being present means that row's children were loaded
		// once, so re-expanding uses unfold and the cache instead of a request.
		if (type != 201) {

			meter_position = position;
			MeterDetail detail = details.get(position);

			ImageView img = (ImageView) view.findViewById(R.id.img);

			// Collapses only when the row is both recorded as expanded and flagged as showing
			// children. Its descendants leave details but stay in details_temp.
			if (save_status.size() > 0 && save_status.containsKey(detail.getId()) && save_status.get(detail.getId()) == true && detail.isShowChild()) {
				save_status.put(detail.getId(), false);
				detail.setShowChild(false);
				details_temp.get(getPosition(detail.getId())).setShowChild(false);
				list.clear();
				findDeleteIds(position);
				details.removeAll(list);
				adapter.notifyDataSetChanged();
				img.setBackgroundResource(R.drawable.fold_up);
			} else {

				if (save_status.containsKey(detail.getId())) {
					unfold(position);
				} else {
					// The first expansion fetches children from the server. meter_position must
					// still point at this row when the reply comes, because the insertion index
					// and level are read then.
					getMeterSubList();
				}

				save_status.put(detail.getId(), true);
				details_temp.get(getPosition(detail.getId())).setShowChild(true);

				if (detail.isShowChild() == false) {
					img.setBackgroundResource(R.drawable.fold_up);
				} else {
					img.setBackgroundResource(R.drawable.unfold);
				}

				detail.setShowChild(true);
			}
		}
	}
	
	/**
	 * SubListAdapter
	 */
	class SubListAdapter extends BaseAdapter {

		/**
		 * Keeps the row check box last bound at each position, so the mode 202 click handler can
		 * untick the previous pick.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Reuses the row view when one is passed in; the holder stores itself as the view's
			// tag in its constructor.
			if(convertView == null){
				convertView = View.inflate(getApplicationContext(), R.layout.meter_detail_item, null);
				holder = new ViewHolder(convertView);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final MeterDetail devInfo = details.get(position);
			final int index = position;
			
			holder.meter_name.setText(devInfo.getDevName());
			holder.meter_name.setTextColor(getResources().getColor(R.color.role_font));
			
			// 设置显示新增的子表数
			String dev_num = devInfo.getDevNum();
			// A non-empty count other than "0" is appended in brackets after the name, followed by
			// the R.string.num text; a count of 3 gives the name, then "(3" and that text.
			if(!TextUtils.isEmpty(dev_num) && "0".equals(dev_num) == false){
				holder.meter_name.setText(devInfo.getDevName() + "(" + devInfo.getDevNum() + getResources().getString(R.string.num) + ")");
			}
			
			if(viewType == 202){
				holder.check.setVisibility(View.VISIBLE);
				
				if(!TextUtils.isEmpty(meter_parent_id)){
					if((devInfo.getId() + "").equals(meter_parent_id)){
						holder.check.setChecked(true);
						last_id = devInfo.getId();
						meter_parent_id = "";
						delete_selected_values.put(details.get(position).getId(), true); 
					}
				}
				
				holder.check.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Single choice: the previous pick is unticked through viewMap and its id
						// set to false before the new id is stored. notifyDataSetChanged then
						// redraws every row from delete_selected_values.
						if(last_checked != -1){
							CheckBox check = (CheckBox) viewMap.get(last_checked);
							check.setChecked(false);
							holder.check.setChecked(true);
							
							delete_selected_values.put(last_id, false); 
						}
						
						last_checked = index;
						adapter.notifyDataSetChanged();
						
						if(holder.check.isChecked()){
							last_id = details.get(index).getId();
							delete_selected_values.put(last_id, true); 
						}else{
							delete_selected_values.put(last_id, false); 
						}
					}
				});
			}
			
			if(viewType == 203){
				d_ly.setVisibility(View.VISIBLE);
				holder.check.setVisibility(View.VISIBLE);
				
				holder.check.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(holder.check.isChecked()){
							delete_selected_values.put(details.get(index).getId(), true); 
						}else{
							delete_selected_values.put(details.get(index).getId(), false);
						}
						
					}
				});
			}
			
			// Check state is restored by id from delete_selected_values on every bind, because
			// convertView may still carry another row's state.
			if(viewType == 203 || viewType == 202){
				int id = details.get(position).getId();
				
				if(delete_selected_values.containsKey(id) && delete_selected_values.get(id) == true){
					holder.check.setChecked(true);
					last_checked = position;
				}else{
					holder.check.setChecked(false);
				}
			}

			if(devInfo.isShowChild() == false){
				holder.img.setBackgroundResource(R.drawable.fold_up);
			}else{
				holder.img.setBackgroundResource(R.drawable.unfold);
			}
			
			// The expand icon is hidden for rows with no children and for search results, which
			// are shown flat.
			if("0".equals(devInfo.getDevNum()) || type == 201){
				holder.img.setVisibility(View.GONE);
			}else{
				holder.img.setVisibility(View.VISIBLE);
			}
			
			if(isSelectedAll){
				holder.check.setChecked(true);
				checked_status.put(position, true);
			}
			
			if(isShowItemCheck){
				holder.check_rl.setVisibility(View.VISIBLE);
				holder.cover.setVisibility(View.VISIBLE);
			}
			
			int padding = (int) (width * 0.028125);
			
			holder.img.getLayoutParams().width = (int) (width * 0.046875);
			holder.img.getLayoutParams().height = (int) (width * 0.046875);
			
			holder.parent.getLayoutParams().height = (int) (height * 0.07922535211267606);
			holder.cover.getLayoutParams().height = (int) (height * 0.07922535211267606);
			holder.check.getLayoutParams().width = (int) (width * 0.09375);
			holder.check.getLayoutParams().height = (int) (width * 0.09375);
			
			holder.qr_check.getLayoutParams().width = (int) (width * 0.0625);
			holder.qr_check.getLayoutParams().height = (int) (width * 0.0625);
			
			// The old listener is removed before setChecked, because a recycled view's listener
			// holds another row's index and would record a wrong mark.
			holder.qr_check.setOnCheckedChangeListener(null);
			Map<Integer, Boolean> qr_status = isSearch ? checked_status_search : checked_status;
			if(isSelectAll || Boolean.TRUE.equals(qr_status.get(position))){
				holder.qr_check.setChecked(true);
			}else{
				holder.qr_check.setChecked(false);
			}
			
			if(isShowItemCheck){
				holder.check_rl.setVisibility(View.VISIBLE);
			}else{
				holder.check_rl.setVisibility(View.GONE);
			}
			
			// Indent grows with depth. On a 640-pixel-wide screen padding is 18 px, so a level-2
			// row gets 54 px; search rows get a single unit.
			int p_padding = padding * (devInfo.getLevel() + 1);
			if(type == 201){
				p_padding = padding;
			}
			
			holder.parent.setPadding(p_padding, 0, padding, 0);
			holder.check_rl.setPadding(0, 0, padding, 0);
			
			viewMap.put(position, holder.check);
			holder.qr_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// A mark is stored under this row's position. When every position is marked
					// true, the bottom box is ticked. Unticking a row clears isSelectAll before
					// unticking the bottom box, so that box's listener skips disCheckedAllItem and
					// the other rows keep their marks.
					if(isSearch){
						if(isChecked){
							checked_status_search.put(index, true);
							if(details.size() == checked_status_search.size()){
								if(isAllTrue()){
									check.setChecked(true);
									isSelectAll = true;
								}
							}
						}else{
							checked_status_search.put(index, false);
							if(isSelectAll){
								isSelectAll = false;
								check.setChecked(false);
							}
						}
						
					}else{
						if(isChecked){
							checked_status.put(index, true);
							if(details.size() == checked_status.size()){
								if(isAllTrue()){
									check.setChecked(true);
									isSelectAll = true;
								}
							}
						}else{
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
			// The cover lies over the row in QR mode and forwards its taps, so expanding and
			// collapsing still work there.
			holder.cover.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					itemListener(index, view);
				}
			});
			
			// The slide arrow is hidden whenever either check box is showing.
			if(holder.check_rl.getVisibility() == View.VISIBLE || holder.check.getVisibility() == View.VISIBLE){
				holder.slide.setVisibility(View.INVISIBLE);
			}else{
				holder.slide.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
		class ViewHolder{
			
			RelativeLayout parent;
			ImageView img;
			TextView meter_name;
			
			CheckBox check, qr_check;
			RelativeLayout check_rl;
			ImageView slide;
			RelativeLayout cover;
			
			public ViewHolder(View view){
				parent = (RelativeLayout) view.findViewById(R.id.parent);
				img = (ImageView) view.findViewById(R.id.img);
				meter_name = (TextView) view.findViewById(R.id.meter_name);
				
				check = (CheckBox) view.findViewById(R.id.check);
				qr_check = (CheckBox) view.findViewById(R.id.qr_check);
				check_rl = (RelativeLayout) view.findViewById(R.id.check_rl);
				cover = (RelativeLayout) view.findViewById(R.id.cover);
				slide = (ImageView) view.findViewById(R.id.slide);
				
				view.setTag(this);
			}
		}
	}
	
	/**
	 * handler
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Created without a looper argument, so it uses the looper of the thread that built
			// the activity. List, empty-layout and toast updates from the request callbacks go
			// through here.
			switch (msg.what) {
			case UPDATE_METER_INFO:
				
				swipeListView.setVisibility(View.VISIBLE);
				
				if(no_data_ly.getVisibility() == View.VISIBLE){
					no_data_ly.setVisibility(View.GONE);
				}
				
				if(details.size() > 0){
					search_rl.setVisibility(View.VISIBLE);
				}
				
				
				// After a load that follows an add or delete, a broadcast is sent for other
				// screens to refresh, and the flag is cleared so the next resume does not reload
				// again.
				if(PreferenceUtils.getBoolean(MetersSubListActivity.this, "add_success")){
					Intent intent = new Intent("com.bcinfo.pv.activity.MeterManagementActivity");
					sendBroadcast(intent);
					PreferenceUtils.setBoolean(MetersSubListActivity.this, "add_success", false);
				}
				
				adapter.notifyDataSetChanged();
				
				break;
			case TOAST:
				// After a delete, the list is redrawn and the empty layout is shown if no rows
				// remain.
				if(isRemoveSuccess){
					if(details.size() == 0){
						showNoDataLy();
					}
					isRemoveSuccess = false;
					adapter.notifyDataSetChanged();
				}
				
				Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_SHORT).show();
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

	//二维码
	static String QR_ZIPPATH = "";         
	/**
	 * path and the static QR_ZIPPATH are set in onCreate; being static, QR_ZIPPATH is shared by
	 * every instance of this screen.
	 */
	String path = "";
	SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Nothing in this class sets isWarning, so it stays false and the confirm dialog's listener
	 * always calls removeMeter.
	 */
	boolean isWarning = false;
}
