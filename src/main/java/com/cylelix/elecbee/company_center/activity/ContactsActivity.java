/*
 * Shows and manages a list of contacts. onCreate builds the views, fetches the contacts from the
 * server and registers a receiver that puts contacts added elsewhere at the top of the list. Two
 * lists are shared: contacts_temp holds every loaded contact, and contacts holds what the list
 * shows, which is either all of them or the search matches. Network and broadcast callbacks change
 * these lists and post message codes to handler, which switches between the list and the no-data
 * layout and shows toasts. Tapping a row or an add button opens AddOrUpdateContactActivity with a
 * type code; swiping a row offers a delete that is permission-checked, confirmed in a dialog and
 * then sent to the server.
 */
package com.cylelix.elecbee.company_center.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.EditText;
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
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.Contacts;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.ui.myview.DeleteConfirmDialog;
import com.cylelix.elecbee.util.FormatJSON;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;

/**
 * @class name: ContactsActivity.java
 * @annotation：联系人管理
 */
public class ContactsActivity extends BaseActivity implements View.OnClickListener {
    ContactsAdapter adapter;
    RelativeLayout top,search_rl,add_rl;
    EditText search;
    ImageView search_icon,f_img,add_img;
    Button create;
    TextView tip;
    LinearLayout no_data_ly;
    View space;
    ImageButton back,add;
    SwipeMenuListView swipeListView;
    /**
     * Backs the adapter and is what the rows display, so list positions index into this list;
     * search rebuilds it from contacts_temp.
     */
    List<Contacts> contacts = new ArrayList<>();
    /**
     * Full set of loaded contacts, kept apart so that clearing the search can restore every entry
     * into contacts.
     */
    List<Contacts> contacts_temp = new ArrayList<>();
    DeleteConfirmDialog dialog;
    /**
     * Passed as the request tag to both IRequest.get and IRequest.post.
     */
    static final Integer TAG = 1;
    String contact_name = "";
    String role_id = "";
    int update_position = -1;
    boolean isRemoveSuccess = false;
    String mesg = "";
    IntentFilter filter = new IntentFilter();
    DataUpdateReceiver receiver = new DataUpdateReceiver();
    /**
     * The handler message codes (UPDATE_CONTACT, TOAST, SHOW_NO_DATA, UPDATE_REFRESH) are used
     * only as msg.what. The type codes (ADD_CONTACT, VIEW_CONTACT) are used only as the "type"
     * intent extra. UPDATE_REFRESH and VIEW_CONTACT share the value 3 without clashing.
     */
    static final int UPDATE_CONTACT = 0;//新增成员
    static final int EDIT_CONTACT = 1;//编辑联系人
    static final int ADD_CONTACT = 2;
    static final int VIEW_CONTACT = 3;
    static final int UPDATE_REFRESH = 3;
    static final int TOAST = 1;
    static final int SHOW_NO_DATA = 2;
    int type;
    Contacts contact;

    /**
     * Applies every visibility and adapter change for the request and broadcast callbacks. They
     * post a code here instead of touching the views themselves, and mesg and isRemoveSuccess are
     * read when the message is handled, not when it is sent.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_CONTACT:
                    swipeListView.setVisibility(View.VISIBLE);
                    add_rl.setVisibility(View.VISIBLE);
                    if(no_data_ly.getVisibility() == View.VISIBLE){
                        no_data_ly.setVisibility(View.GONE);
                    }
                    // The search bar appears only once there is at least one contact.
                    if(contacts.size() > 0) {
                        search_rl.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case UPDATE_REFRESH:
                    // getChildAt counts the row views now on screen, so update_position must be a
                    // visible child index. Both update_position and contact_name must be set
                    // before this code is sent, and they are reset to -1 and "" afterwards.
                    TextView tv =  (TextView) swipeListView.getChildAt(update_position).findViewById(R.id.role_name);
                    tv.setText(contact_name);
                    contacts.get(update_position).setRoleName(contact_name);
                    update_position = -1;
                    contact_name = "";
                    break;
                case TOAST:
                    // Set by a successful delete. When the last contact has been removed, the
                    // no-data layout replaces the list before the server's message is shown.
                    if(isRemoveSuccess) {
                        //移除联系人时，判断是否存在联系人，没有的话，显示"无联系人界面"
                        if(contacts.size() == 0) {
                            search_rl.setVisibility(View.GONE);
                            showNoDataLy();
                        }
                        isRemoveSuccess = false;
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_SHORT).show();
                    break;
                case SHOW_NO_DATA:
                    search_rl.setVisibility(View.GONE);
                    showNoDataLy();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_manager);
        initViews();
        // The fetch runs before the receiver is registered, so a broadcast can arrive while the
        // fetch is still pending.
        getContacts();
        //注册广播接收更新数据
        filter.addAction("com.bcinfo.pv.activity.AddOrUpdateContactActivity");
        // Must be paired with the unregisterReceiver call in onDestroy.
        registerReceiver(receiver,filter);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        top = (RelativeLayout) findViewById(R.id.top);
        back = (ImageButton) findViewById(R.id.back);
        add = (ImageButton) findViewById(R.id.add);
        swipeListView = (SwipeMenuListView) findViewById(R.id.swip_list);
        search_rl = (RelativeLayout) findViewById(R.id.search_ly);
        search = (EditText) findViewById(R.id.search);
        search_icon = (ImageView) findViewById(R.id.search_icon);
        add_rl = (RelativeLayout) findViewById(R.id.add_rl);
        f_img = (ImageView) findViewById(R.id.f_img);
        add_img = (ImageView) findViewById(R.id.invite_img);
        tip = (TextView) findViewById(R.id.tip);
        no_data_ly = (LinearLayout) findViewById(R.id.no_data_ly);
        space = findViewById(R.id.space);
        create = (Button) findViewById(R.id.create);
        back.setOnClickListener(this);
        add_img.setOnClickListener(this);
        create.setOnClickListener(this);
        initSwipeListView();
        resizeViews();
        //设置搜索框
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               // Every keystroke rebuilds contacts from contacts_temp, keeping the original order.
               // An empty query restores the full list.
               contacts.clear();
                String search_info = search.getText().toString();
                if(!TextUtils.isEmpty(search_info)){
                    for (int i = 0; i < contacts_temp.size(); i++) {
                        String name = contacts_temp.get(i).getUserName();
                        String role_name = contacts_temp.get(i).getRoleName();
                        // Matching uses String.contains, so it is case-sensitive and matches
                        // substrings. For example, "Li" keeps any entry whose user name or role
                        // name contains "Li", but not one that only contains "li".
                        if (name.contains(search_info) || role_name.contains(search_info)) {
                            contacts.add(contacts_temp.get(i));
                        }
                    }
                } else{
                    contacts.addAll(contacts_temp);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 添加或修改联系人
     */
    private void addOrUpdate(){
        Intent intent = new Intent(this, AddOrUpdateContactActivity.class);
        intent.putExtra("type",type);
        Bundle bundle = new Bundle();
        // Only the view and edit flows attach the selected contact. The add flow sends only the
        // type.
        if(type != ADD_CONTACT){
            bundle.putSerializable("contact",contact);
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 获取联系人
     */
    private void getContacts(){
        Map<String, Object> params = APIAuthorUtil.getParams(this);
        String URL = "http://203.0.113.1:8080/dmf/appEntCenterAction/queryLinkmanInfo.do";
        // Results are appended to both lists, not swapped in, so the lists assume this is the only
        // fetch into empty lists.
        IRequest.get(TAG, URL, params, new RequestListener() {
            @Override
            public void requestSuccess(Object tag, String json) {
                // The string FormatJSON.format returns for the "info" key is what Gson parses
                // below as a list of Contacts.
                String array = FormatJSON.format(json,"info");
                Map<?, ?> values = JsonUtils.jsonToMap(json);
                // Only the "info" key triggers parsing. A response without it changes nothing and
                // posts no message.
                for (Object key : values.keySet()) {
                    if (key.equals("info")) {
                        try {
                            List<Contacts> datas = new ArrayList<>();
                            Gson gson = new Gson();
                            datas = gson.fromJson(array,new TypeToken<List<Contacts>>(){}.getType());
                            contacts.addAll(datas);
                            contacts_temp.addAll(datas);
                            //当列表中存在数据时，则显示，否则通知主线程显示"无联系人界面"
                            if(contacts.size() > 0){
                                handler.sendEmptyMessage(UPDATE_CONTACT);
                            } else{
                                handler.sendEmptyMessage(SHOW_NO_DATA);
                            }
                        } catch(Exception e){
                            e.printStackTrace();
                            handler.sendEmptyMessage(SHOW_NO_DATA);
                        }
                    }
                }
            }
            @Override
            public void requestError(Object tag, VolleyError volleyError) {
                // A network error only shows a toast. isRemoveSuccess is false here, so the layout
                // is left as it is.
                mesg = "获取联系人失败，请稍后重试";
                handler.sendEmptyMessage(TOAST);
            }
        });
    }

    /**
     * 判断是否可以删除联系人，并发送删除请求
     * @param position 列表的第几项
     */
    private void removeContact(final int position){
            Map<String,Object> params = APIAuthorUtil.getParams(this);
            // position indexes the filtered list, so the id comes from the row that was swiped
            // even while a search is active.
            params.put("userId",contacts.get(position).getId());
            params.put("orgRelationId", PreferenceUtils.getString(this,"orgRelationId"));
            JsonObject jObject = new JsonObject();
            for (String key : params.keySet()) {
                jObject.addProperty(key,params.get(key).toString());
            }
            String URL = "http://203.0.113.1:8080/dmf/appEntCenterAction/deleteLinkmanInfo.do";
            // The request body is params; the userId and orgRelationId values join the base
            // parameters from APIAuthorUtil.getParams.
            IRequest.post(TAG, URL, params, new RequestListener() {
                @Override
                public void requestSuccess(Object tag, String json) {
                    Map<?, ?> values = JsonUtils.jsonToMap(json);
                    for (Object key : values.keySet()) {
                        //根据后台传来的数据判断是否删除成功
                        if (key.equals("status")) {
                            // The "status" value is read through Boolean.parseBoolean, so only a
                            // case-insensitive "true" counts as success.
                            if (Boolean.parseBoolean(values.get(key).toString())) { //删除联系人成功？
                                // contacts_temp is searched by object before
                                // contacts.remove(position) runs, because reading
                                // contacts.get(position) after that removal would return the next
                                // contact, or throw on the last row.
                                contacts_temp.remove(contacts.get(position));
                                contacts.remove(position);
                                adapter.notifyDataSetChanged();
                                isRemoveSuccess = true; //删除联系人成功
                            }
                        }
                        // Every reply that has a "msg" key posts a toast, whatever the status. The
                        // no-data check in the handler runs only if isRemoveSuccess is already
                        // true when the message is handled.
                        if(key.equals("msg")){ //获取消息
                            mesg = values.get(key).toString();
                            handler.sendEmptyMessage(TOAST);
                        }
                    }
                }
                @Override
                public void requestError(Object tag, VolleyError volleyError) {
                    mesg = "删除联系人失败";
                    handler.sendEmptyMessage(TOAST);
                }
            });
    }

    /**
     * 动态布局视图的大小
     */
    private void resizeViews(){
        int btn_width,btn_height,padding,no_data_padding,s_height;
        // Sizes scale with the screen fields width and height from BaseActivity. For example, with
        // width 1080, btn_width = (int)(1080*0.09375) = 101 and padding = (int)(1080*0.0234375) =
        // 25.
        btn_width = (int) (width*0.09375);
        btn_height = (int) (width*0.09375);
        padding = (int) (width*0.0234375);
        no_data_padding = (int) (height*0.10123239436619719);
        s_height = (int) (height*0.02640845070422535);
        /**
         * 搜索按钮，添加按钮，线，邀请按钮，返回按钮
         */
        top.getLayoutParams().height = (int) (height*0.07922535211267606);
        back.getLayoutParams().width = btn_width;
        back.getLayoutParams().height = btn_height;
        add.getLayoutParams().width = btn_width;
        add.getLayoutParams().height = btn_height;
        f_img.getLayoutParams().width = (int) (width*0.109375);
        f_img.getLayoutParams().height = (int) (width*0.109375);
        add_img.getLayoutParams().width = (int) (width*0.09375);
        add_img.getLayoutParams().height = (int) (width*0.09375);
        search.getLayoutParams().height = (int) (height*0.0528169014084507);
        create.getLayoutParams().width = (int) (width*0.2890625);
        create.getLayoutParams().height = (int) (width*0.1015625);
        space.getLayoutParams().height = s_height;
        top.setPadding(padding, 0, padding, 0);
        no_data_ly.setPadding(0, no_data_padding, 0, 0);
        swipeListView.setPadding(0, padding, 0, padding);
        // These are multiples of the base padding. With padding 25, the search text gets 125 on
        // the left and 100 on the right.
        search.setPadding(padding*5, 0, padding*4, 0);
        search_rl.setPadding(padding*2,padding,padding*2,padding);
        add_rl.setPadding(padding,padding,padding,padding);
        tip.setPadding(padding,0,0,0);
        // Replaces the search icon's layout params outright, so any rules from the layout XML are
        // dropped. CENTER_VERTICAL is added back here.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) (width*0.046875), (int) (width*0.046875));
        lp.setMargins((int) (width*0.078125), 0, 0, 0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        search_icon.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            /**
             * 返回
             */
            case R.id.back:
                finish();
                break;
            /**
             * 添加联系人
             */
            case R.id.invite_img:
            // The header add image and the no-data create button both start the add flow.
            case R.id.create:
                type = ADD_CONTACT;
                addOrUpdate();
                break;
        }
    }

    class ContactsAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // The count follows contacts, so the list shows the current search result, not
            // contacts_temp.
            return contacts.size();
        }

        @Override
        public String getItem(int position) {
            // getItem returns the role name string, not the Contacts object.
            return contacts.get(position).getRoleName();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null)
            {
                convertView = View.inflate(getApplicationContext(), R.layout.contacts_item, null);
                holder = new ViewHolder(convertView);
            }
            // The tag is set by the ViewHolder constructor for a new row or kept from an earlier
            // call for a recycled row, so holder is never null here. All of its fields are then
            // looked up again on each call.
            holder = (ViewHolder) convertView.getTag();
            holder.parent = (RelativeLayout) convertView.findViewById(R.id.parent);
            holder.role_name = (TextView) convertView.findViewById(R.id.role_name);
            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            holder.phone = (TextView) convertView.findViewById(R.id.user_phone);
            holder.user_img = (ImageView) convertView.findViewById(R.id.user_img);
            holder.role_name.setText(contacts.get(position).getRoleName());
            holder.user_name.setText(contacts.get(position).getUserName());
            holder.phone.setText(contacts.get(position).getUserCode());
            /**
             * 设置联系人头像大小
             */
            holder.user_img.getLayoutParams().width = (int) (width*0.1328125);
            holder.user_img.getLayoutParams().height = (int) (width*0.1328125);
            int padding = (int) (width*0.028125);
            /**
             * 设置联系人条目布局的尺寸
             */
            holder.parent.getLayoutParams().height = (int) (height*0.0880281690140845);
            holder.parent.setPadding(padding, 0, padding, 0);
            holder.phone.setPadding(0,0,padding,0);
            return convertView;
        }
        class ViewHolder{
           RelativeLayout parent;
           TextView role_name, user_name, phone;
           ImageView user_img;
           /**
            * Stores itself as the view's tag so getView can get it back from a recycled
            * convertView.
            */
           public ViewHolder(View view){
               parent = (RelativeLayout) view.findViewById(R.id.parent);
               role_name = (TextView) view.findViewById(R.id.role_name);
               view.setTag(this);
           }
        }
    }

    /**
     * 创建侧滑slide监听器
     */
    protected void initSwipeListView(){
        // The adapter must exist before the handler or search code call notifyDataSetChanged. This
        // method runs from initViews, before getContacts.
        adapter = new ContactsAdapter();
        swipeListView.setAdapter(adapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                        SwipeMenuItem delete_item = new SwipeMenuItem(
                                getApplicationContext());
                        delete_item.setBackground(R.color.swipe_delete_bg);
                        delete_item.setTitle(R.string.delete_title);
                        delete_item.setTitleSize(16);
                        delete_item.setTitleColor(getResources().getColor(R.color.white));
                        // The delete button is as wide as the header bar is high, since both use
                        // height*0.07922535211267606.
                        int item_width = (int) (height *0.07922535211267606);
                        delete_item.setWidth(item_width);
                        menu.addMenuItem(delete_item);
            }
        };
        swipeListView.setMenuCreator(creator);
        swipeListView.setDivider(new ColorDrawable(Color.parseColor("#f2f2f2")));
        swipeListView.setDividerHeight(1);
        // The null listener set here is replaced by the item click listener set further down.
        swipeListView.setOnItemClickListener(null);
        /**
         * 处理删除联系人回调
         */
        swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Each menu holds a single item, so index 0 is the delete button.
                switch (index){
                    case 0:
                        String user_id = PreferenceUtils.getString(ContactsActivity.this,"userId");
                        String org_id = PreferenceUtils.getString(ContactsActivity.this,"orgRelationId");
                        // A delete is allowed only when the stored userId equals the stored
                        // orgRelationId, or equals the id of the swiped contact. Any other user
                        // gets the no-permission toast.
                        if(user_id.equals(org_id) || user_id.equals(contacts.get(position).getId())){
                            showConfirmDialog(position);
                        } else{
                            Toast.makeText(getApplicationContext(),R.string.no_permission,Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
        /**
         * 设置列表的点击事件
         */
        swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                type = VIEW_CONTACT;
                contact = contacts.get(position);
                addOrUpdate();
            }
        });
    }

    boolean isWarning = false;
    int tips;
    /**
     * 显示删除成员通话提示框
     * @param position
     * */
    private void showConfirmDialog(final int position) {
        // ca_tip is passed on to DeleteConfirmDialog along with isWarning.
        tips = R.string.ca_tip;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null) {dialog.dismiss();}
                // The dialog is dismissed first. With isWarning false, confirming sends the delete
                // for the captured position.
                if (!isWarning) {
                    removeContact(position);
                }
            }
        };
        dialog = new DeleteConfirmDialog(this, R.style.Dialog, listener, tips, isWarning);
        dialog.show();
    }

    /**
     * 显示"无联系人界面"
     */
    protected void showNoDataLy(){
        no_data_ly.setVisibility(View.VISIBLE);
        add_rl.setVisibility(View.GONE);
        swipeListView.setVisibility(View.GONE);
    }

    /**
     * 关闭界面注销广播
     */
    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration in onCreate and stops
        // the receiver from outliving the activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 接收添加联系人广播 触发事件 实时更新联系人
     */
    class DataUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled. The filter in onCreate registers just this one, so
            // other intents are ignored.
            if(intent.getAction().equals("com.bcinfo.pv.activity.AddOrUpdateContactActivity")){
                // Expects a Serializable Contacts under "contact". The new entry goes to index 0
                // of both lists, whatever search text is active.
                Contacts role = (Contacts) intent.getExtras().getSerializable("contact");
                contacts.add(0,role);
                contacts_temp.add(0,role);
                handler.sendEmptyMessage(UPDATE_CONTACT);
            }
        }
    }

}
