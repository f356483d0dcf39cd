/*
 * Lets the user pick an industry and returns its name and code to the caller through setResult.
 * With an empty search box, RequestUri fetches the whole list (mode 0), and requestSuccess builds
 * a two-level tree: top-level entries whose parent code is "0", each with its children in a nested
 * list drawn by SelectIndustryAdapter. Typed text instead requests matching entries (mode 1),
 * shown as a flat list. Each request bumps requestSeq and uses it as the tag, so only the newest
 * response is applied, and CODE, set when the request is sent, tells the callback which layout to
 * build.
 */
package com.cylelix.elecbee.ui.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.adapter.SelectIndustryChildAdapter;
import com.cylelix.elecbee.bean.IndustryInfo;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.ui.myview.MyListview;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.AndroidUtils;
import com.cylelix.elecbee.util.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectIndustryActivity extends BaseActivity implements RequestListener{
	private final int TAG=10;
	/**
	 * Incremented before every request and sent as its tag; it starts at TAG, so the first request
	 * carries 11.
	 */
	private int requestSeq = TAG;
	/**
	 * Mode of the latest request: 0 builds the full tree, 1 builds a flat list of search results.
	 */
	private int CODE;
	private ListView listview;
	MyListview listview_child;
	private SelectIndustryAdapter myAdapter;
	/**
	 * first_level[i] is a top-level name, and list[i] and code[i] hold that entry's child names
	 * and codes at matching indexes; child_industry and industry_Code are the buffers filled for
	 * one parent before being added.
	 */
	private ArrayList<String> first_level;
	private ArrayList<String> industry_Code;
	private ArrayList<String> child_industry;
	private ArrayList<ArrayList<String>> list;
	private ArrayList<ArrayList<String>> code;
	private EditText et_search;
	private LinearLayout linearlayout_search;
	/**
	 * Flat search results, in which search_industry[k] and search_code[k] describe the same entry.
	 */
	private ArrayList<String> search_industry;
	private ArrayList<String> search_code;
	private ArrayList<IndustryInfo> industryInfos;
	private String date;
	int listview_height;
	private SimpleDateFormat sDateFormat;
	private int child_height;
	int parent_list_height;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectindustry);
		initSecondStringTitle("行业选择", true, false);
		initView();
		RequestUri("",0);
		resizeViews();
	}
	/**
	 * Heights are fractions of the screen size; on a 1000 px tall screen child rows are 59 px,
	 * parent rows 67 px and dividers 10 px. child_height and parent_list_height are fields because
	 * the adapters read them, and listview_height is applied again whenever the tree is redrawn.
	 */
	private void resizeViews() {
		int width = MyApplication.screenWidth;
		int height = MyApplication.screenHeight;
		child_height = (int) (0.05985915492957746*MyApplication.screenHeight);
		parent_list_height = (int) (0.06778169014084508*height);
		int linearlayout_height = (int) (0.07922535211267606*height);
		int linearlayout_paddind_top = (int) (0.017605633802816902*height);
		int linearlayout_paddind_left = (int) (0.014084507042253521*height);
		listview_height = (int) (0.01056338028169014*height);
		int et_paddind_left = (int) (0.01232394366197183*height);
		
		listview.setDividerHeight(listview_height);
		et_search.setPadding(et_paddind_left,0,0,0);
		linearlayout_search.getLayoutParams().height = linearlayout_height;
		linearlayout_search.setPadding(linearlayout_paddind_left, linearlayout_paddind_top, linearlayout_paddind_left, linearlayout_paddind_top);
		Drawable drawable_search = getResources().getDrawable(R.drawable.white_search_icon);
		// setCompoundDrawables uses the bounds set on the drawable, unlike the WithIntrinsicBounds
		// variant, so the bounds are set first.
		drawable_search.setBounds(0, 0, (int)(0.0421875*width),  (int)(0.023767605633802816*height));
		et_search.setCompoundDrawables(drawable_search, null, null, null); 
	}
	private void initView() {
		listview_child = (MyListview) findViewById(R.id.listview_child);
		et_search = (EditText) findViewById(R.id.et_search);
		linearlayout_search = (LinearLayout) findViewById(R.id.linearlayout_search);
		listview = (ListView) findViewById(R.id.listview);
		first_level = new ArrayList<String>();
		industry_Code = new ArrayList<String>();
		child_industry = new ArrayList<String>();
		search_industry = new ArrayList<String>();
		search_code = new ArrayList<String>();
		list = new ArrayList<ArrayList<String>>();
		code = new ArrayList<ArrayList<String>>();

		// The adapter holds first_level and list by reference, not as copies.
		myAdapter = new SelectIndustryAdapter(first_level, list, getBaseContext());
		listview.setAdapter(myAdapter);
		
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit starts over: the search lists are replaced and the tree lists emptied
				// before the new request, so a reply fills them from scratch. A blank or
				// whitespace-only box reloads the full tree; otherwise the untrimmed text is
				// searched.
				search_industry = new ArrayList<String>();
				search_code = new ArrayList<String>();
				first_level.clear();
				list.clear();
				if(s.toString().trim().length()==0){
					RequestUri("",0);
				}else{
					RequestUri(s.toString(),1);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * The name is URL-encoded as UTF-8 first, and if encoding fails the industryName key is left
	 * out. industryType comes from the launching intent's "industry_code" extra. userCode is a
	 * fixed literal, and the signature encrypts the timestamp, a "-" and that same literal; if
	 * encryption throws, the signature is left out.
	 */
	private void RequestUri(String industryname,int Code) {
		CODE = Code;
		requestSeq++;
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(new Date());
		Map<String,Object> map = new HashMap<String,Object>();
		try {
			map.put("industryName", URLEncoder.encode(industryname, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		map.put("industryType",getIntent().getStringExtra("industry_code"));
		map.put("userCode","13800000000");
		map.put("timesTamp",date);
		try {
			map.put("signature", AESOperator.encrypt(date+"-"+"13800000000"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		IRequest.get(requestSeq,"http://203.0.113.10:8080/dmf/appDMFLoginAction/queryIndustryInfo.do", map, this);
	}
	
	@Override
	public void requestSuccess(Object tag, String json) {
		// A tag other than the current requestSeq belongs to an earlier request, such as one from
		// a previous keystroke, and is dropped.
		if(tag.equals(requestSeq)){
			if (JsonUtils.getJsonValue(json, "status").equals(true)) {
				try {
					JSONArray jsonArray = new JSONObject(json).getJSONArray("info");
					industryInfos = JsonUtils.getArray(jsonArray.toString(),IndustryInfo.class);
					// For each entry whose parent code is "0", a second pass collects every entry
					// whose parent code equals that entry's code. Example: A(code 1, parent 0),
					// B(code 11, parent 1) and C(code 12, parent 1) give first_level [A], list
					// [[B, C]] and code [[11, 12]]. The buffers are replaced after each parent, so
					// each parent keeps its own lists. The work grows with the square of the entry
					// count.
					if(CODE ==0){
						listview.setDivider(null);
						listview.setDividerHeight(listview_height);
						for (int i = 0; i < industryInfos.size(); i++){
							if(industryInfos.get(i).getParentIndustryCode().equals("0")){
									first_level.add(industryInfos.get(i).getIndustryName());
									for (int j = 0; j < industryInfos.size(); j++) {
										String a = industryInfos.get(j).getParentIndustryCode();
										String b = industryInfos.get(i).getIndustryCode();
										if(a.equals(b)){
											child_industry.add(industryInfos.get(j).getIndustryName());
											industry_Code.add(industryInfos.get(j).getIndustryCode());
										}
									}
									list.add(child_industry);
									code.add(industry_Code);
									child_industry = new ArrayList<String>();
									industry_Code = new ArrayList<String>();
							}
						}
						myAdapter = new SelectIndustryAdapter(first_level, list, getBaseContext());
						listview.setAdapter(myAdapter);
						// Removes any handler left from search mode, since in tree mode clicks go
						// to each row's child list.
						listview.setOnItemClickListener(null);
						}else{
							// Search mode shows every returned entry, whatever its level, as one
							// flat list with line dividers.
							listview.setDivider(getResources().getDrawable(R.drawable.elec_search_line));
							for (int i = 0; i < industryInfos.size(); i++){
								search_industry.add(industryInfos.get(i).getIndustryName());
								search_code.add(industryInfos.get(i).getIndustryCode());
							}
							SelectIndustryChildAdapter searchIndustryAdapter = new SelectIndustryChildAdapter(search_industry,child_height,getBaseContext());
							listview.setAdapter(searchIndustryAdapter);
							// The clicked position indexes search_industry and search_code
							// together, so the result carries the matching name and code.
							listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
									Intent intent = new Intent();
									intent.putExtra("industryName", search_industry.get(position));
									intent.putExtra("industryCode", search_code.get(position));
									setResult(Activity.RESULT_OK,intent);
									finish();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}else{
				// On a non-true status only the server's msg text is shown and no list is rebuilt.
				Toast.makeText(getBaseContext(),
						JsonUtils.getJsonValue(json, "msg").toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void requestError(Object tag, VolleyError e) {
		// Tells a failed request apart from a missing connection to choose the toast text.
		if(AndroidUtils.isNetWork(getBaseContext())){
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.request_failed),
					Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.isNetWork),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Shows one row per top-level industry, and each row holds a nested MyListview of that
	 * industry's children.
	 */
	class SelectIndustryAdapter extends BaseAdapter {
			private List<String> first_level;
			private ArrayList<ArrayList<String>> list;
			private Context mContext;
			private SelectIndustryChildAdapter selectIndustryChildAdapter;

			public SelectIndustryAdapter(List<String> first_level,ArrayList<ArrayList<String>> list, Context mContext2) {
				this.first_level = first_level;
				this.list = list;
				this.mContext = mContext2;
			}

			@Override
			public int getCount() {
				return first_level.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}

			/**
			 * A new child adapter is built on every bind because a recycled row may now show
			 * another parent. The click listener captures position, so list.get(position) and
			 * code.get(position) give the clicked child's name and code; code is read from the
			 * activity, not given to the adapter.
			 */
			@Override
			public View getView(final int position, View convertView,ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.industrylist_item, parent, false);
					holder.industry_list = (TextView) convertView.findViewById(R.id.industry_list);
					holder.listview_child = (MyListview) convertView.findViewById(R.id.listview_child);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Row height is set again on each bind, since it comes from the activity field,
				// not from the layout.
				holder.industry_list.getLayoutParams().height = parent_list_height;
				holder.industry_list.setText(first_level.get(position));//set first_level
				selectIndustryChildAdapter = new SelectIndustryChildAdapter(list.get(position),child_height, mContext);
				holder.listview_child.setAdapter(selectIndustryChildAdapter);//set child_industry
				holder.listview_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,View view, int position1, long id) {
						Intent intent = new Intent();
						intent.putExtra("industryName", list.get(position).get(position1));
						intent.putExtra("industryCode", code.get(position).get(position1));
						setResult(Activity.RESULT_OK,intent);
						finish();
					}
				});
				return convertView;
			}

			class ViewHolder {
				TextView industry_list;
				MyListview listview_child;
			}
		}

}
