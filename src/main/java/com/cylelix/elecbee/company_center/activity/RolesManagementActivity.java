/*
 * Lists roles fetched from the server in a swipeable list whose row menus open grant settings, the
 * role editor, or a delete confirmation. onCreate lays out and sizes the views, starts the single
 * role query and registers a receiver for the add/update broadcast action, which onDestroy
 * unregisters. Network callbacks and the receiver only change the shared roles list and fields
 * such as mesg, role_name and update_position, then post a code to handler, which updates the
 * views. Renaming depends on the edit menu item storing update_position before the editor opens,
 * so the later broadcast can find the row it changed.
 */
package com.cylelix.elecbee.company_center.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.Role;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.HttpParams;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.ui.myview.DeleteConfirmDialog;
import com.cylelix.elecbee.util.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.TextUtils;

public class RolesManagementActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * UPDATE_ROLES, TOAST, SHOW_NO_DATA and UPDATE_REFRESH are handler message codes, while
	 * ADD_ROLE and EDIT_ROLE are type values carried in intents, so equal numbers such as TOAST
	 * and EDIT_ROLE both being 1 never meet in the same switch.
	 */
	static final int TOAST = 1;
	
	static final int ADD_ROLE = 2;
	
	static final int EDIT_ROLE = 1;
	
	/**
	 * Request tag passed to both IRequest calls made by this screen.
	 */
	static final Integer TAG = 1;
	
	static final int UPDATE_ROLES = 0;
	
	static final int SHOW_NO_DATA = 2;
	
	static final int UPDATE_REFRESH = 3;
	
	RelativeLayout top;
	
	LinearLayout no_data_ly;
	
	ImageButton back;
	
	ImageButton add;
	
	Button create;
	
	RolesAdapter adapter;
	
	int type;
	
	SwipeMenuListView swipeListView;
	
	List<Role> roles = new ArrayList<Role>();
	
	Map<Integer, View> convertViewMaps = new HashMap<Integer, View>();
	
	/**
	 * Name of the role being edited; when empty, AddOrUpdate opens the editor in add mode, and the
	 * UPDATE_REFRESH case writes it into the row and then resets it to empty.
	 */
	String role_name = "";
	
	int role_id = -1;
	
	/**
	 * List index of the role chosen for editing, set by the edit menu item and read, then reset to
	 * -1, by the UPDATE_REFRESH case.
	 */
	int update_position = -1;
	
	int tips;
	
	DeleteConfirmDialog dialog;
	
	View space;
	
	/** 判断是否删除成功*/
	boolean isRemoveSuccess = false;
	
	/**
	 * Text for the next TOAST message, written by the network callbacks just before they post it.
	 */
	String mesg = "";
	
	IntentFilter filter = new IntentFilter();
	
	DataUpdateReceiver receiver = new DataUpdateReceiver();
	
	
	/**
	 * All view changes that follow network replies or broadcasts go through this handler on the
	 * main looper; returning false lets the Handler's own handleMessage run afterwards.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_ROLES:
				swipeListView.setVisibility(View.VISIBLE);
				// Undoes showNoDataLy, so a role added from the empty state brings back the add
				// button and hides the empty-state layout.
				if(add.getVisibility()==View.INVISIBLE)
				{
					add.setVisibility(View.VISIBLE);
				}
				if(no_data_ly.getVisibility()==View.VISIBLE)
				{
					no_data_ly.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			case TOAST:
				 // The delete callback has already removed the role from roles; clearing the flag
				 // here means a later toast, such as a failure message, does not refresh the list
				 // again.
				 if(isRemoveSuccess)
				 {
					 if(roles.size()==0)
					 {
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
				
			case UPDATE_REFRESH:
				
				/** 子视图下标相对于第一个可见项*/
				View child = swipeListView.getChildAt(update_position - swipeListView.getFirstVisiblePosition());
				// getChildAt counts only attached rows, so the index is offset by the first
				// visible position: editing position 7 while row 5 is at the top gives child 2. If
				// the row is scrolled away the child is null and only the data changes, which the
				// adapter shows the next time it binds that row.
				if(child != null)
				{
					TextView tv = (TextView)child.findViewById(R.id.role_name);
					tv.setText(role_name);
				}
				roles.get(update_position).setRoleName(role_name);
				update_position = -1;
				role_name = "";
				break;
			}
			return false;
		}
	});
	
	boolean isWarning = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.roles_manager);
		
		initViews();
		
		// The query runs once per creation and its results are appended to roles.
		getRoles();
		
		filter.addAction("com.bcinfo.pv.activity.AddOrUpdateRoleActivity");
		// onDestroy unregisters this receiver unconditionally, so registration here must stay on
		// every onCreate path.
		registerReceiver(receiver, filter);
			
	}
	
	private void initViews()
	{
		top =(RelativeLayout)findViewById(R.id.top);
		
		back = (ImageButton)findViewById(R.id.back);
		
		add = (ImageButton)findViewById(R.id.add);
		
		swipeListView = (SwipeMenuListView)findViewById(R.id.swip_list);
		
		no_data_ly = (LinearLayout)findViewById(R.id.no_data_ly);
		
		space = findViewById(R.id.space);
		
		create = (Button)findViewById(R.id.create);
		
		back.setOnClickListener(this);
		
		add.setOnClickListener(this);
		
		create.setOnClickListener(this);
			
		initSwipeListView();
		
		// resizeViews uses the inherited width and height fields and every view it sizes, so it
		// runs last, after all findViewById calls.
		resizeViews();
	}
	
	
	/** 添加或者修改*/
	protected void AddOrUpdate() {
		// The editor gets the current role's name and id only when role_name is non-empty, and the
		// type extra always, so clearing role_name before calling this is what selects add mode.
		Intent intent = new Intent(RolesManagementActivity.this,AddOrUpdateRoleActivity.class);
		
		if(!TextUtils.isEmpty(role_name))
		{
			intent.putExtra("edit_role", role_name);
			intent.putExtra("id", role_id);
		}
		intent.putExtra("type", type);
		startActivity(intent);
		
	}
	
	/** 获取角色*/
	private void getRoles() {
		// Base authorisation parameters for the request come from APIAuthorUtil; the same call
		// starts the delete request.
		Map<String,Object>params = APIAuthorUtil.getParams(RolesManagementActivity.this);
		IRequest.get(TAG,"http://203.0.113.10:8080/dmf/appEntCenterAction/queryRoleInfo.do", params, new RequestListener() {
			
			@Override
			public void requestSuccess(Object tag, String json) {
				// Only the info entry of the response is used; its string form is parsed by Gson
				// as a list of Role and appended to roles.
				Map<?,?> values = JsonUtils.jsonToMap(json);
				Set<?> tags = values.keySet();
				for(Object o:tags)
				{
					if(o.equals("info"))
					{
						try {
							List<Role> list = new ArrayList<Role>();
							Gson gson = new Gson();
							list = gson.fromJson(values.get("info").toString(), new TypeToken<List<Role>>() {}.getType());
							roles.addAll(list);
							// An empty result switches to the empty-state layout instead of
							// showing an empty list.
							if(roles.size()>0)
							{
								handler.sendEmptyMessage(UPDATE_ROLES);
							}
							else
								handler.sendEmptyMessage(SHOW_NO_DATA);
						} catch (Exception e) {
							// A parse failure is only printed; no handler message is sent, so the
							// screen keeps the state it had before.
							e.printStackTrace();
						}
					}
				}
			}
			@Override
			public void requestError(Object tag, VolleyError e) {
				// Errors are reported with a toast and no retry; the list stays as it was.
				mesg = "获取角色失败，请稍后重试";
				handler.sendEmptyMessage(TOAST);
			}
		});
		
		
	}

	/** 移除角色*/
	protected void removeRole(final int position) {
		
		Map<String,Object>params = APIAuthorUtil.getParams(RolesManagementActivity.this);
		
		// position is the adapter index from the swipe menu and is captured final, so the success
		// callback removes the same index it looked up here.
		Role role = roles.get(position);
		
		params.put("roleId", role.getId());
		
		JsonObject jObject = new JsonObject();
		
		Set<String> keys = params.keySet();
		
		for(String key:keys)
		{
			jObject.addProperty(key, params.get(key).toString());	
		}
		
		IRequest.post(TAG,"http://203.0.113.10:8080/dmf/appEntCenterAction/deleteRoleInfo.do", params, new RequestListener() {
			
			@Override
			public void requestSuccess(Object tag, String json) {
				
				Map<?,?> values = JsonUtils.jsonToMap(json);
				Set<?> keys = values.keySet();
				for(Object key:keys)
				{
					if(key.equals("status"))
					{
						// The role leaves the local list only when the status value parses as
						// true; any other value leaves roles unchanged and the flag false.
						boolean rel = Boolean.parseBoolean(values.get(key).toString());
						
						if(rel)
						{
							roles.remove(position);
							isRemoveSuccess = true;
						}
					}
					// The toast, and with it the list refresh in the TOAST case, is posted only
					// when the reply has a msg key.
					if(key.equals("msg"))
					{
						mesg = values.get(key).toString();
						handler.sendEmptyMessage(TOAST);
					}
				}
			}
			
			@Override
			public void requestError(Object tag, VolleyError e) {
				mesg = getString(R.string.request_failed);
				handler.sendEmptyMessage(TOAST);
			}
		});
		
	}

	/**
	 *调整尺寸
	 */
	private void resizeViews() {
		// Sizes scale with the inherited screen size: width 720 gives buttons of (int)67.5 = 67
		// px, padding of (int)16.875 = 16 px, and a create button (int)(148.0/512*720) = 208 px
		// wide.
		int btn_width = (int)(width * 0.09375);
		int btn_height = (int)(width * 0.09375);
		int padding = (int)(0.0234375 * width);
		int no_data_padding = (int)(0.10123239436619719*height);
		int s_height = (int)(0.02640845070422535*height); 
		top.getLayoutParams().height =(int)(0.07922535211267606* height);
		back.getLayoutParams().width = btn_width;
		back.getLayoutParams().height = btn_height;
		add.getLayoutParams().width = btn_width;
		add.getLayoutParams().height = btn_height;
		create.getLayoutParams().width = (int)(148.0/512*width);
		create.getLayoutParams().height = (int)(52.0/512*width);
		space.getLayoutParams().height = s_height;
		top.setPadding(padding,0, padding, 0);
		no_data_ly.setPadding(0, no_data_padding, 0, 0);
		swipeListView.setPadding(0,padding,0,padding );
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.add:
			
		// The add case has no statements and falls through, so the header add button and the
		// empty-state create button both open the editor in add mode with role_name cleared.
		case R.id.create:
			type = ADD_ROLE;
			role_name = "";
			AddOrUpdate();
			break;
		}
	}
	
	

	/**
	 * 加载SwiperListView
	 */
	protected void initSwipeListView() {
		
		// The adapter reads the shared roles list directly, so each change to roles must be
		// followed by notifyDataSetChanged through the handler.
		adapter = new RolesAdapter();
		swipeListView.setAdapter(adapter);
		
		  
        // 设置创建器
		SwipeMenuCreator creator = new SwipeMenuCreator() {

          public void create(SwipeMenu menu) {
              // create menu items
              SwipeMenuItem edit_item = new SwipeMenuItem(getApplicationContext());
              
              SwipeMenuItem delete_item = new SwipeMenuItem(getApplicationContext());
              
              SwipeMenuItem grant_item = new SwipeMenuItem(getApplicationContext());
              
              // set item background
              edit_item.setBackground(R.color.swipe_edit_bg);
              
              delete_item.setBackground(R.color.swipe_delete_bg);
              
              grant_item.setBackground(R.color.red);
              
              // set item title
              edit_item.setTitle(R.string.edit_title);
              
              delete_item.setTitle(R.string.delete_title);
              
              grant_item.setTitle(R.string.grant);
              
              // set item title fontsize
              
              edit_item.setTitleSize(16);
              
              delete_item.setTitleSize(16);
              
              grant_item.setTitleSize(16);
             
              // set item title font color
              edit_item.setTitleColor(getResources().getColor(R.color.white));
              
              delete_item.setTitleColor(getResources().getColor(R.color.white));
              
              grant_item.setTitleColor(getResources().getColor(R.color.white));
              
              // Edit and delete share this width; the grant item is wider, its width also taken
              // from the inherited screen height.
              int item_width = (int)(0.07922535211267606*height);
              
              // set item width
              edit_item.setWidth(item_width);
              
              delete_item.setWidth(item_width);
              
              grant_item.setWidth((int)(0.1056338028169014 *height));
              
              // add to menu
              menu.addMenuItem(grant_item);
              menu.addMenuItem(edit_item);
              menu.addMenuItem(delete_item);
              
          }

      };
      
      swipeListView.setMenuCreator(creator);
		
		swipeListView.setDivider(new ColorDrawable(Color.parseColor("#f2f2f2")));
		
		swipeListView.setDividerHeight(1);
		
		// listen for menu item clicks
		swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					Intent intent = new Intent(RolesManagementActivity.this,GrantSettingsActivity.class);
					// The grant screen gets the role id as a string, built by appending an empty
					// string to it.
					intent.putExtra("roleId", roles.get(position).getId()+"");
					intent.putExtra("roleName", roles.get(position).getRoleName());
					startActivity(intent);
					break;
				case 1:
					// Stores the row's name, id and index before opening the editor, because the
					// broadcast that comes back only carries the new name.
					type = EDIT_ROLE;
					role_name = roles.get(position).getRoleName();
					role_id = roles.get(position).getId();
					update_position = position;
					AddOrUpdate();
					break;

				case 2:
					showConfirmDialog(position);
					break;
				}
			}
		});
		
		swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
		});
	}
	
	/**
	 * 展现Dialog
	 * @param position
	 */
	private void showConfirmDialog(final int position)
	{
		// The tip text resource is stored in the tips field before the dialog is built with it.
		tips = R.string.rm_tip;
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog != null)
				{
					dialog.dismiss();
				}
				// Removal runs only while isWarning is false; the same flag is handed to the
				// dialog when it is built.
				if(!isWarning){
					removeRole(position);
				}
			}

		};
		
		dialog = new DeleteConfirmDialog(RolesManagementActivity.this, R.style.Dialog,listener,tips,isWarning);
		
		dialog.show();
		
	}
	
	/**
	 * 没有角色时提示相关信息
	 * */
	protected void showNoDataLy() {
		// Hides the list and the add button, leaving the empty-state layout with its create
		// button; the UPDATE_ROLES case reverses this.
		no_data_ly.setVisibility(View.VISIBLE);
		add.setVisibility(View.INVISIBLE);
		swipeListView.setVisibility(View.GONE);
	}


	class RolesAdapter extends BaseAdapter
	 {
		@Override
		public int getCount() {
			return roles.size();
		}

		@Override
		public String getItem(int position) {
			return roles.get(position).getRoleName();
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply list positions, so they shift when a role is removed.
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			// A new row is inflated only when no recycled view is offered; the ViewHolder
			// constructor tags the view so later calls can fetch it back.
			if (convertView == null) {

				convertView  = View.inflate(getApplicationContext(), R.layout.roles_item, null);
				
				holder = new ViewHolder(convertView);

			} else {

				holder = (ViewHolder) convertView.getTag();
				

			} 
			holder.tv_name.setText(roles.get(position).getRoleName());
			
			// Row height and padding are set on every bind, new or recycled, from the inherited
			// screen size; width 720 gives padding (int)20.25 = 20.
			int padding = (int)(0.028125*width); 
			
			/** 调整控件尺寸*/
			holder.parent.getLayoutParams().height = (int)(0.07922535211267606* height);
			holder.parent.setPadding(padding, 0, padding,  0);
			
			
			
			return convertView;
		}
		
		class ViewHolder{
			RelativeLayout parent;
			TextView tv_name;
			public ViewHolder(View view)
			{
				parent = (RelativeLayout)view.findViewById(R.id.parent);
				tv_name = (TextView) view.findViewById(R.id.role_name);
				// Storing the holder as the view's tag is what lets getView cast
				// convertView.getTag() back to a ViewHolder.
				view.setTag(this);
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so no broadcast reaches this activity after its
		// views are gone.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**添加角色和修改广播类*/
	class DataUpdateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals("com.bcinfo.pv.activity.AddOrUpdateRoleActivity"))
			{
			    // A missing type extra counts as an add.
			    int type = intent.getIntExtra("type", ADD_ROLE);
				if(type==ADD_ROLE)
				{
					Bundle bundle = intent.getExtras();
					// The new role arrives as a Serializable extra under the HttpParams.ROLE key
					// and is appended to the end of the list.
					Role role = (Role)bundle.getSerializable(HttpParams.ROLE);
					roles.add(role);
					handler.sendEmptyMessage(UPDATE_ROLES);
				}
				else
				{
					// This branch relies on update_position having been set by the edit menu item
					// before the editor was opened.
					role_name = intent.getStringExtra("roleName");
					handler.sendEmptyMessage(UPDATE_REFRESH);
				}
				
				
			}
		}
		
	}
	
	
	
}
