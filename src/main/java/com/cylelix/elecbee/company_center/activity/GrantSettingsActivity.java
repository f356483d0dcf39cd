/*
 * Lets a user view and edit which permissions a role holds, for the role id and name passed in the
 * launching Intent. onCreate reads those extras before initViews, because the title is built from
 * the name. It then attaches the adapter and calls getPermissions, which fills the shared
 * permissions list from the server as level 1 group headers, each followed by its level 2 entries.
 * Row toggles and the select-all image both edit isPermission in that list and keep the isChecked
 * flag in step with it. Save gathers the codes marked "1", and updatePermissions sends them back
 * for the role.
 */
package com.cylelix.elecbee.company_center.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.Permission;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.util.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrantSettingsActivity extends BaseActivity implements View.OnClickListener{
	
	ImageButton back;
	TextView title;
	ImageView grant_all;
	Button save;
	TextView g_font;
	
	RelativeLayout top;
	RelativeLayout grant_rl;
	SwipeMenuListView swipeListView;
	PermissionsAdapter adapter;
	
	/**
	 * Flat list shown by the adapter: level 1 entries are group headers with empty code and
	 * permission, and level 2 entries are real permissions whose isPermission is "1" when granted.
	 */
	List<Permission> permissions = new ArrayList<Permission>();
	/**
	 * True when the select-all image shows checked; while it is set, getView draws every row's
	 * image as checked.
	 */
	boolean isChecked = false;
	
	/**
	 * Comma-joined codes of granted permissions, rebuilt on each save and trimmed of its leading
	 * comma in updatePermissions.
	 */
	String p_value = "";
	
	String role_id;
	String role_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grant_setting);
		 role_id = getIntent().getStringExtra("roleId");
		 role_name = getIntent().getStringExtra("roleName");
		initViews();
		initSwipeListView();
		getPermissions();
	}


	private void initViews() {
		top = (RelativeLayout) findViewById(R.id.top);
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		swipeListView = (SwipeMenuListView) findViewById(R.id.swip_list);
		grant_rl = (RelativeLayout) findViewById(R.id.grant_rl);
		grant_all = (ImageView) findViewById(R.id.grant);
		g_font = (TextView) findViewById(R.id.g_font);
		save = (Button) findViewById(R.id.save);
		
		grant_all.setOnClickListener(this);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		
		title.setText(role_name+"权限设置");
		
		resizeViews();
	}

	/**
	 * Everything is sized as a fraction of the inherited width and height; the header bar and each
	 * permission row share the same height factor, so with height 1136 both are 90.
	 */
	private void resizeViews() {
		int btn_width = (int) (width*0.09375);
		int btn_height = (int) (width*0.09375);
		int padding = (int) (width*0.0234375);
		
		top.getLayoutParams().height = (int) (height*0.07922535211267606);
		grant_rl.getLayoutParams().height = (int) (height*0.07922535211267606) ;
		back.getLayoutParams().width = btn_width;
		back.getLayoutParams().height = btn_height;
		grant_all.getLayoutParams().width = (int) (width*0.109375);
		grant_all.getLayoutParams().height = (int) (width*0.06875);
		save.getLayoutParams().width = (int) (width*0.2578125);
		save.getLayoutParams().height = (int) (width*0.1015625);
		
		top.setPadding(padding, 0, padding, 0);
		grant_rl.setPadding(padding, 0, padding, 0);
		swipeListView.setPadding(0, 0, 0, padding);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.grant:
			// Flips the select-all state and applies it to the visible rows and to every level 2
			// entry; header entries keep their empty isPermission.
			isChecked = !isChecked;
			if(isChecked){
				grant_all.setBackgroundResource(R.drawable.grant_checked);
				checkedAllItem();
			} else {
				grant_all.setBackgroundResource(R.drawable.grant_unchecked);
				disCheckedAllItem();
			}
			break;
	
		case R.id.save:
			// Rebuilt from scratch so repeated saves do not accumulate; each granted code is
			// prefixed with a comma, so codes A and B give ",A,B".
			p_value = "";
			for (int i = 0; i < permissions.size(); i++) {
				Permission p = permissions.get(i);
				if("1".equals(p.getIsPermission())){
					p_value = p_value + "," + p.getPermissionCode();  
				}
			}
			updatePermissions();
			break;
			
		}
	}
	
	/**
	 * Compares the count of level 2 entries with the count of entries whose isPermission is "1";
	 * for example, 4 permissions with 4 granted gives true. With an empty list both counts are 0,
	 * so the result is true.
	 */
	private boolean isAllTrue() {
		int count = 0;
		int p_count = 0;
		for (int i = 0; i < permissions.size(); i++) {
			Permission p = permissions.get(i);
			if(p.getLevel()==2){
				count++;
			}
		}
		for (int i = 0; i < permissions.size(); i++) {
			if("1".equals(permissions.get(i).getIsPermission())){
				p_count++;
			}
		}
		return count == p_count;
	}

	/**
	 * Changes only the row views currently attached to the list, then the data; rows scrolled out
	 * of view pick up the checked look later in getView, through isChecked.
	 */
	private void checkedAllItem() {
		for (int i = 0; i < swipeListView.getChildCount() ; i++) {
		    View view = swipeListView.getChildAt(i);
		    if(view != null){
		    ImageView cb = (ImageView) view.findViewById(R.id.grant);
		    	cb.setBackgroundResource(R.drawable.grant_checked);
		    }
		}
		for (int i = 0; i < permissions.size(); i++) {
			Permission p = permissions.get(i);
			if(p.getLevel()==2){
				p.setIsPermission("1");
			}
		}
	}
	
	/**
	 * Mirrors checkedAllItem, setting the visible row images to unchecked and every level 2 entry
	 * to "0".
	 */
	private void disCheckedAllItem() {
		for (int i = 0; i < swipeListView.getChildCount() ; i++) {
		    View view = swipeListView.getChildAt(i);
		    if(view != null){
		    ImageView cb = (ImageView) view.findViewById(R.id.grant);
		    	cb.setBackgroundResource(R.drawable.grant_unchecked);
		    }
		}
		for (int i = 0; i < permissions.size(); i++) {
			Permission p = permissions.get(i);
			if(p.getLevel()==2){
				p.setIsPermission("0");
			}
		}
	}


	private void initSwipeListView() {
		adapter = new PermissionsAdapter();
		swipeListView.setAdapter(adapter);
		swipeListView.setDivider(new ColorDrawable(Color.parseColor("#f2f2f2")));
		swipeListView.setDividerHeight(1);
	}	
	
	private void getPermissions(){
		// Base parameters come from APIAuthorUtil, and the role id is added so the server returns
		// that role's permissions.
		Map<String, Object> params = APIAuthorUtil.getParams(GrantSettingsActivity.this);
		params.put("roleId",role_id);
		IRequest.get(Constants.TAG,"http://203.0.113.1:8080/dmf/rolePermissionAction/querAllRolePermission.do",params, new RequestListener() {
			
			@Override
			public void requestSuccess(Object tag, String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Each key of the info object names a group and maps to an array of
					// permissions; the group becomes a level 1 header entry added before its
					// members, so the flat list keeps each group together.
					JSONObject info = json.getJSONObject("info");
					Iterator<String> iterator = info.keys();
			        while(iterator.hasNext()){
			            String key = (String) iterator.next();
			            JSONArray array = info.getJSONArray(key);
			            Permission p1 = new Permission();
			            p1.setLevel(1);
			            p1.setIsPermission("");
			            p1.setPermissionCode("");
			            p1.setPermissionName(key);
			            permissions.add(p1);
			            for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Permission p2 = new Permission();
							p2.setLevel(2);
							p2.setIsPermission(obj.getString("isPermission"));
							p2.setPermissionCode(obj.getString("permissionCode"));
							p2.setPermissionName(obj.getString("permissionName"));
							permissions.add(p2);
						}
			        }
			        // If every loaded permission is already granted, the select-all image starts
			        // out checked.
			        if(isAllTrue()){
			        	isChecked = true;
			        	grant_all.setBackgroundResource(R.drawable.grant_checked);
			        }
			        adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					// On a malformed response or a failed request, save is disabled, so a partial
					// or empty list cannot be sent as the role's new permissions.
					save.setEnabled(false);
					Toast.makeText(GrantSettingsActivity.this, "权限列表加载失败", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void requestError(Object tag, VolleyError error) {
				save.setEnabled(false);
				Toast.makeText(GrantSettingsActivity.this, "权限列表加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void updatePermissions(){
		Map<String, Object> params = APIAuthorUtil.getParams(this);
		params.put("roleId", role_id);
		// Drops the leading comma, so ",A,B" becomes "A,B"; when nothing is granted, an empty
		// string is sent.
		if(!TextUtils.isEmpty(p_value)){
			p_value = p_value.substring(1, p_value.length());
		}else{
			p_value = "";
		}
		params.put("permissionCode", p_value);
		IRequest.get(Constants.TAG,"http://203.0.113.1:8080/dmf/rolePermissionAction/saveRolePermission.do",params, new RequestListener() {
			
			@Override
			public void requestSuccess(Object tag, String response) {
				String msg = "";
				try {
					JSONObject obj=new JSONObject(response);
					// A response with a status field is shown with its msg and the screen stays
					// open; otherwise its info text is shown and the screen closes. If either
					// field is missing, the JSONException is only printed and no toast appears.
					if(obj.has("status")){
						msg = obj.getString("msg");
					}else{
						msg = obj.getString("info");
						finish();
					}
					Toast.makeText(GrantSettingsActivity.this, msg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void requestError(Object tag, VolleyError error) {
				Toast.makeText(GrantSettingsActivity.this, "权限保存失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Binds the shared permissions list to rows; each row view holds both a header text and a
	 * permission line, and getView shows one of them according to the entry's level.
	 */
	class PermissionsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return permissions.size();
		}

		@Override
		public String getItem(int position) {
			return permissions.get(position).getPermissionName();
			
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder h = null;
			// The ViewHolder constructor stores itself as the view's tag, so the following getTag
			// works for both new and recycled views.
			if(convertView == null){
				convertView = View.inflate(getApplicationContext(), R.layout.grant_item, null);
				h = new ViewHolder(convertView);
			}
			h = (ViewHolder) convertView.getTag();
			// Sizes are reapplied on every bind; with width 640 the padding is 18, so the row gets
			// 27 on the left and 18 on the right.
			int padding = (int) (width*0.028125);
			final ViewHolder holder = h ;
			holder.parent.getLayoutParams().height = (int) (height*0.07922535211267606) ;
			holder.parent.setPadding(3*padding/2, 0, padding, 0);
			holder.grant.getLayoutParams().width = (int) (width*0.109375);
			holder.grant.getLayoutParams().height = (int) (width*0.06875);
			holder.permission_type_name.setPadding(padding, 0, padding, 0);
			holder.permission_type_name.getLayoutParams().height = (int) (height*0.061619718309859156);
			
			Permission p = permissions.get(position);
			if(p.getLevel() == 1){
				holder.parent.setVisibility(View.GONE);
				holder.permission_type_name.setVisibility(View.VISIBLE);
				holder.permission_type_name.setText(p.getPermissionName());
			}else{
				holder.parent.setVisibility(View.VISIBLE);
				holder.permission_type_name.setVisibility(View.GONE);
				holder.permission_name.setText(p.getPermissionName());
			}
			
			// The image follows isPermission, and an active select-all overrides it to checked.
			if("1".equals(p.getIsPermission())){
				holder.grant.setBackgroundResource(R.drawable.grant_checked);
			}else{
				holder.grant.setBackgroundResource(R.drawable.grant_unchecked);
			}
			
			if(isChecked){
				holder.grant.setBackgroundResource(R.drawable.grant_checked);
			}
			// A new listener is set on every bind, so it captures this position and holder. Only
			// "0" turns into granted; any other value, including "1" and the empty header value,
			// becomes "0" and clears select-all.
			holder.grant.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String p = permissions.get(position).getIsPermission();
					Permission per = permissions.get(position);
					
					if("0".equals(p)){
						holder.grant.setBackgroundResource(R.drawable.grant_checked);
						per.setIsPermission("1");
						// Select-all is turned on only when this grant completes the set, as
						// checked by isAllTrue.
						if(isAllTrue()){
							isChecked = true;
							grant_all.setBackgroundResource(R.drawable.grant_checked);
						}
					}else{
						holder.grant.setBackgroundResource(R.drawable.grant_unchecked);
						per.setIsPermission("0");
						isChecked = false;
						grant_all.setBackgroundResource(R.drawable.grant_unchecked);
					}
				}
			});
			
			
			
			return convertView;
		}
		
		
		class ViewHolder{
			RelativeLayout parent;
			TextView permission_name;
			TextView permission_type_name;
			ImageView grant;
			
			public ViewHolder(View view) {
				parent = (RelativeLayout) view.findViewById(R.id.parent);
				permission_name = (TextView) view.findViewById(R.id.permission_name);
				permission_type_name = (TextView) view.findViewById(R.id.permission_type_name);
				grant = (ImageView) view.findViewById(R.id.grant);
				view.setTag(this);
			}
		}
	}
}
