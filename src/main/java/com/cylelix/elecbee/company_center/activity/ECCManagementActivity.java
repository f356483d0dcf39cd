/*
 * Shows the company's ECC records in a swipe list, loads them from the server and lets the user
 * add, edit or delete entries. getECC fills ecc_list and posts to handler, which switches between
 * the list layout and the no-data layout and refreshes ECCAdapter. removeEcc deletes a record on
 * the server, drops the row locally and posts TOAST. The swipe menu opens ECCParamSettingActivity
 * to edit, or a DeleteConfirmDialog to delete. The list reloads when a broadcast with this class's
 * action arrives, or when onResume finds the add_success preference set.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.cylelix.elecbee.bean.ECC;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.ui.myview.DeleteConfirmDialog;
import com.cylelix.elecbee.util.FormatJSON;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ECCManagementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for handler; the list-loaded case uses the literal 101 instead of a constant.
     */
    static final int TOAST = 1;
    static final int SHOW_NO_DATA = 2;
    static final int UPDATE_REFRESH = 3;
    /**
     * Values sent as the type extra to ECCParamSettingActivity; they reuse the numbers of the
     * message codes but are never passed to handler.
     */
    static final int EDIT_ECC = 1;
    static final int ADD_ECC = 2;

    RelativeLayout top;
    ImageButton back;
    ImageButton add;// 添加ECC按钮
    ImageView add_btn;
    ImageView icon;
    SwipeMenuListView swipeListView;

    LinearLayout no_data_ly;
    LinearLayout no_data_add;
    Button add_ecc;

    // 查询输入框相关
    RelativeLayout search_rl;
    EditText search;
    ImageView search_icon;
    RelativeLayout list_ly;

    ECCAdapter adapter;

    /**
     * Tag handed to IRequest by both the query and the delete request.
     */
    static final Integer TAG = 1;// request的标识

    /**
     * Backing list for ECCAdapter; swipe-list positions index straight into it, so each change
     * must be followed by notifyDataSetChanged before the list redraws.
     */
    List<ECC> ecc_list = new ArrayList<ECC>();

    /**
     * Read only by the UPDATE_REFRESH case, which resets them to "" and -1 after use.
     */
    String role_name = "";
    int role_id = -1;
    int update_position = -1;

    /**
     * Mode last chosen, ADD_ECC or EDIT_ECC; AddOrUpdate reads it when building its intent.
     */
    int type;

    /**
     * Set by the delete callback when the server reports status true; the TOAST case reads it to
     * refresh the list, then resets it.
     */
    boolean isRemoveSuccess = false;
    /**
     * Text shown by the TOAST case; each callback sets it before sending TOAST.
     */
    String mesg = "";

    /**
     * Kept in a field so the dialog's own click listener can dismiss it.
     */
    DeleteConfirmDialog dialog;
    int tip;
    boolean isWarning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecc_manager);
        // Views and the adapter must exist before getECC runs, because its success path ends in
        // adapter.notifyDataSetChanged.
        initViews();
        getECC();
        filter.addAction("com.bcinfo.pv.activity.ECCManagementActivity");
        // filter and receiver are field initialisers, so they already exist here; this
        // registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter);
    }

    private void initViews() {
        top = (RelativeLayout) findViewById(R.id.top);
        back = (ImageButton) findViewById(R.id.back);
        add = (ImageButton) findViewById(R.id.add);
        add_btn = (ImageView) findViewById(R.id.add_btn);
        icon = (ImageView) findViewById(R.id.icon);
        swipeListView = (SwipeMenuListView) findViewById(R.id.swip_list);

        no_data_ly = (LinearLayout) findViewById(R.id.no_data_ly);
        no_data_add = (LinearLayout) findViewById(R.id.no_data_add);
        add_ecc = (Button) findViewById(R.id.add_ecc);

        search_rl = (RelativeLayout) findViewById(R.id.search_ly);
        search = (EditText) findViewById(R.id.search);
        search_icon = (ImageView) findViewById(R.id.search_icon);
        list_ly = (RelativeLayout) findViewById(R.id.list_ly);

        back.setOnClickListener(this);
        add.setOnClickListener(this);
        add_ecc.setOnClickListener(this);
        no_data_add.setOnClickListener(this);

        initSwipeListView();

        // Must run after the findViewById calls above, since it resizes those views.
        resizeViews();
    }

    private void AddOrUpdate() {
        // Carries only the type extra; the edit path in the swipe menu builds its own intent that
        // also carries eccId.
        Intent intent = new Intent(this, ECCParamSettingActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /*
     * 获取ECC列表
     */
    private void getECC() {
        Map<String, Object> params = APIAuthorUtil.getParams(this);
        IRequest.get(TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/queryEccInfo.do", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(Object tag, String result) {
                        // The list is cleared only once a response arrives, so a failed request
                        // leaves the old rows in place.
                        JSONArray array = FormatJSON.format(result, "rows", true);
                        ecc_list.clear();
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                // A record missing any of the six fields throws inside the try and
                                // is skipped, so the rest of the array still loads.
                                JSONObject obj = array.getJSONObject(i);
                                Log.i("log", obj.toString());
                                ECC ecc = new ECC();
                                ecc.setId(obj.getInt("id"));
                                ecc.setCycle(obj.getString("cycle"));
                                ecc.setEccName(obj.getString("eccName"));
                                ecc.setEneType(obj.getString("eneType"));
                                ecc.setEneTypeName(obj.getString("eneTypeName"));
                                ecc.setE_type(obj.getString("formatFormName"));
                                ecc_list.add(ecc);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A non-empty result goes to case 101, which shows the list; an empty one
                        // switches to the no-data layout.
                        if (ecc_list.size() > 0) {
                            handler.sendEmptyMessage(101);
                        } else {
                            handler.sendEmptyMessage(SHOW_NO_DATA);
                        }

                    }

                    @Override
                    public void requestError(Object tag, VolleyError error) {
                        // Any network failure shows the same request_failed text.
                        mesg = getString(R.string.request_failed);
                        handler.sendEmptyMessage(TOAST);
                    }
                });
    }

    private void removeEcc(final int position) {
        Map<String, Object> params = APIAuthorUtil.getParams(this);
        // position must still be valid in ecc_list; the callback removes that same index again.
        params.put("eccId", ecc_list.get(position).getId());
        IRequest.post(TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/deleteEccInfo.do", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(Object tag, String result) {
                        Map<?, ?> map = JsonUtils.jsonToMap(result);
                        // Walks every key of the response: status true removes the row and sets
                        // isRemoveSuccess, and msg stores the text and sends TOAST, whose case
                        // refreshes the list.
                        for (Object key : map.keySet()) {
                            // 请求成功
                            if (key.equals("status")) {
                                if (Boolean.parseBoolean(map.get(key).toString())) {
                                    ecc_list.remove(position);
                                    isRemoveSuccess = true;
                                }
                            }
                            if (key.equals("msg")) {
                                mesg = map.get(key).toString();
                                handler.sendEmptyMessage(TOAST);
                            }
                        }
                    }

                    @Override
                    public void requestError(Object tag, VolleyError error) {
                        mesg = getString(R.string.request_failed);
                        handler.sendEmptyMessage(TOAST);
                    }
                });
    }

    @SuppressWarnings("deprecation")
    private void resizeViews() {
        // Sizes scale with the inherited width and height; with width 640, both buttons are
        // 640*75/800 = 60 and padding is 15, so the search field gets 60 left and 30 right
        // padding.
        int btn_width = (int) (width * 75 / 800.0);// 返回按钮,添加按钮
        int btn_height = (int) (width * 75 / 800.0);
        int padding = (int) (width * 15 / 640.0);
        // Heights use fixed fractions of height rather than of width.
        int no_data_padding = (int) (0.10123239436619719 * height);
        top.getLayoutParams().height = (int) (0.07922535211267606 * height);
        back.getLayoutParams().width = btn_width;
        back.getLayoutParams().height = btn_height;
        add.getLayoutParams().width = (int) (width * 75 / 800.0);
        add.getLayoutParams().height = (int) (width * 75 / 800.0);
        add_btn.getLayoutParams().width = (int) (width * 30 / 640.0);
        add_btn.getLayoutParams().height = (int) (width * 30 / 640.0);
        icon.getLayoutParams().width = (int) (width * 85 / 320.0);
        icon.getLayoutParams().height = (int) (width * 85 / 320.0);
        search.getLayoutParams().height = (int) (0.0528169014084507 * height);
        search.setPadding(padding * 4, 0, padding * 2, 0);
        search_rl.setPadding(padding, padding, padding, padding);
        // Fresh params replace the icon's existing ones: a square 27/640 of width, a left margin
        // of padding, and vertical centring.
        RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(
                (int) (width * 27 / 640.0), (int) (width * 27 / 640.0));
        rl_params.setMargins(padding, 0, 0, 0);
        rl_params.addRule(RelativeLayout.CENTER_VERTICAL);
        search_icon.setLayoutParams(rl_params);

        top.setPadding(padding, 0, padding, 0);

        no_data_ly.setPadding(0, no_data_padding, 0, 0);
        swipeListView.setPadding(0, 0, 0, padding);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            ECCManagementActivity.this.finish();
            break;
        case R.id.add:
        // Every add control shares one path, which sets type before AddOrUpdate reads it.
        case R.id.no_data_add:
        case R.id.add_ecc:
        case R.id.add_btn:
            type = ADD_ECC;
            AddOrUpdate();
            break;
        }
    }

    /**
     * Reads ecc_list directly; the item id is the position and getItem returns the record's string
     * form.
     */
    class ECCAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ecc_list.size();
        }

        @Override
        public String getItem(int position) {
            return ecc_list.get(position).toString();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row builds a ViewHolder that stores itself as the view's tag, so the tag read
            // below serves both new and recycled rows.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(),
                        R.layout.ecc_item, null);
                holder = new ViewHolder(convertView);
            }
            holder = (ViewHolder) convertView.getTag();
            ECC ecc = ecc_list.get(position);
            holder.ecc_name.setText(ecc.getEccName());
            holder.ecc_des.setText(ecc.getE_type());
            // Row height and padding are reapplied on every bind, scaled as in resizeViews; width
            // 640 gives padding 18.
            int padding = (int) (width * 18 / 640.0);
            holder.parent.getLayoutParams().height = (int) (0.07922535211267606 * height);
            holder.parent.setPadding(padding, 0, padding, 0);
            holder.ecc_name.setPadding(padding, 0, padding, 0);
            holder.ecc_des.setPadding(0, 0, padding, 0);
            return convertView;
        }

        class ViewHolder {
            RelativeLayout parent;
            TextView ecc_name;
            TextView ecc_des;

            public ViewHolder(View view) {
                parent = (RelativeLayout) view.findViewById(R.id.parent);
                ecc_name = (TextView) view.findViewById(R.id.ecc_name);
                ecc_des = (TextView) view.findViewById(R.id.ecc_des);
                view.setTag(this);
            }
        }
    }

    private void initSwipeListView() {
        adapter = new ECCAdapter();
        swipeListView.setAdapter(adapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(R.color.swipe_edit_bg);
                deleteItem.setBackground(R.color.swipe_delete_bg);

                // set item title
                openItem.setTitle(R.string.param_setting);
                deleteItem.setTitle(R.string.delete_title);
                // set item title fontsize
                openItem.setTitleSize(16);
                deleteItem.setTitleSize(16);
                // set item title font color
                openItem.setTitleColor(getResources().getColor(R.color.white));
                deleteItem
                        .setTitleColor(getResources().getColor(R.color.white));
                // set item width
                int item_width = (int) (width * 90 / 640.0);
                // With width 640, item_width is 90, so the edit button is 135 wide and the delete
                // button 90.
                openItem.setWidth(item_width * 3 / 2);
                deleteItem.setWidth(item_width);
                // add to menu
                menu.addMenuItem(openItem);
                // The order of adding fixes the menu index: edit is 0 and delete is 1, matching
                // the switch in onMenuItemClick.
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        swipeListView.setMenuCreator(creator);


        swipeListView.setDivider(new ColorDrawable(Color.parseColor("#f2f2f2")));
        swipeListView.setDividerHeight(1);
        // 设置Item点击事项
        swipeListView.setOnItemClickListener(null);
        swipeListView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {


                    @Override
                    public void onMenuItemClick(final int position,
                            SwipeMenu menu, int index) {
                        switch (index) {
                        case 0:
                            // 修改ECC参数
                            Intent intent = new Intent(ECCManagementActivity.this,ECCParamSettingActivity.class);
                            type = EDIT_ECC;
                            intent.putExtra("type", type);
                            // Edit mode also sends the record's id, unlike the add path.
                            intent.putExtra("eccId", ecc_list.get(position).getId());
                            startActivity(intent);
                            break;
                        case 1:
                            // 删除
                            showConfirmDialog(position);
                            break;
                        }
                    }
                });

    }

    private void showConfirmDialog(final int position) {
        tip = R.string.ecc_del_warning;
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // While isWarning is false, a confirm click deletes the record at the captured
                // position.
                if (!isWarning) {
                    removeEcc(position);
                }
            }
        };
        dialog = new DeleteConfirmDialog(this, R.style.Dialog, listener, tip,
                isWarning);
        dialog.show();
    }

    /**
     * Built during construction on the main thread, so network callbacks post here to touch views;
     * returning false also lets Handler's own handleMessage run afterward.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case TOAST:
                // 如果ECC删除成功
                if (isRemoveSuccess) {
                    if (ecc_list.size() == 0) {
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
                // getChildAt indexes only the rows currently laid out, so update_position counts
                // from the first visible child.
                TextView textView = (TextView) swipeListView.getChildAt(
                        update_position).findViewById(R.id.role_name);
                textView.setText(role_name);
                update_position = -1;
                role_name = "";
                break;
            case 101:
                // Sent by getECC when rows arrived: shows the list and the add button, hides the
                // no-data layout, then redraws.
                list_ly.setVisibility(View.VISIBLE);
                if (add.getVisibility() == View.INVISIBLE) {
                    add.setVisibility(View.VISIBLE);
                }
                if (no_data_ly.getVisibility() == View.VISIBLE) {
                    no_data_ly.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                break;
            }
            return false;
        }
    });

    /*
     * 展示无数据的状态
     */
    private void showNoDataLy() {
        // Hides the list and shows the empty-state layout with its add button.
        list_ly.setVisibility(View.GONE);
        no_data_ly.setVisibility(View.VISIBLE);
    }

    class ECCUpdateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.bcinfo.pv.activity.ECCManagementActivity")){
                // Clearing and redrawing first removes stale rows while getECC reloads.
                ecc_list.clear();
                adapter.notifyDataSetChanged();
                getECC();
            }
        }

    }

    IntentFilter filter = new IntentFilter();
    ECCUpdateReceiver receiver = new ECCUpdateReceiver();

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    //有ecc参数添加回
    @Override
    protected void onResume() {
        super.onResume();
        // When add_success is true, reload the list and reset the flag so the next resume does not
        // reload again.
        if(PreferenceUtils.getBoolean(this, "add_success")){
            getECC();
            PreferenceUtils.setBoolean(this, "add_success", false);
        }
    }
}
