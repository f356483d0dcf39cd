/*
 * Shows one row per device in a paged history list, each row holding a nested swipe list of that
 * device's readings, and lets the user correct a reading by long-pressing it. The constructor
 * takes parallel lists: the outer index picks a device and the inner index picks a reading, so
 * every list must line up with dev_name. A long press opens an edit dialog. Saving copies the
 * reading's keys into adapter fields and sends them with RequestUri3, whose reply arrives in
 * requestSuccess. When the server answers with flag 1, 2 or 3, a second dialog asks for a range
 * and resends from those stored fields.
 */
package com.cylelix.elecbee.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.myview.MySwipeMenuListView;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.AndroidUtils;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.T;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevAllHistoryAdapter extends BaseAdapter implements RequestListener {

    /**
     * Request tag passed to IRequest.get; requestSuccess ignores replies whose tag object does not
     * equal this boxed value.
     */
    private final int TAG = 10;
    /**
     * Device names; their count sets the row count, so each other outer list needs at least this
     * many entries.
     */
    private List<String> dev_name;
    private ArrayList<ArrayList<String>> list_dev_receivetime;
    private ArrayList<ArrayList<String>> list_orgDate;
    private ArrayList<ArrayList<String>> list_dev_Unit;
    private Context mContext;
    /**
     * Replaced on every getView call with the detail adapter of the row just bound, so it refers
     * only to the last row drawn.
     */
    private DevHistoryDetailAdapter adapter;
    /**
     * Current page number; on page 1 the first row's name header is hidden.
     */
    private int page;
    private ArrayList<ArrayList<String>> list_meterId;
    private ArrayList<ArrayList<String>> list_devId;
    private ArrayList<ArrayList<String>> list_dev_UnitId;
    private int position1, position2;
    private ArrayList<ArrayList<String>> list_devXS;
    /**
     * btnListener.onClick writes time_1, devId_1, meterId_1, parmId_1, devxs_1 and orgData, and
     * the range dialog reads them again to resend, so each newer save replaces the previous one's
     * keys. orgData is cleared when a reply has no flag or the user cancels the range dialog.
     */
    private String data_1, time_1, meterId_1, devId_1, parmId_1, devxs_1, name_1,orgData;
    /**
     * Message text chosen in requestSuccess for flags 1 to 3; it is shown again when the range
     * dialog is cancelled.
     */
    private String msg;
    SwipeMenuItem delete_item1;

    public DevAllHistoryAdapter(ArrayList<ArrayList<String>> list_devXS, ArrayList<ArrayList<String>> list_meterId, ArrayList<ArrayList<String>> list_devId, List<String> dev_name, ArrayList<ArrayList<String>> list_dev_UnitId, ArrayList<ArrayList<String>> list_dev_receivetime, ArrayList<ArrayList<String>> list_orgDate, ArrayList<ArrayList<String>> list_dev_Unit, int page, Context context) {
        this.dev_name = dev_name;
        this.list_dev_receivetime = list_dev_receivetime;
        this.list_orgDate = list_orgDate;
        this.list_dev_Unit = list_dev_Unit;
        this.mContext = context;
        this.page = page;
        this.list_meterId = list_meterId;
        this.list_devId = list_devId;
        this.list_dev_UnitId = list_dev_UnitId;
        this.list_devXS = list_devXS;
    }

    @Override
    public int getCount() {
        return dev_name.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.devallhistory_item, parent, false);
            holder.tv_devname = (TextView) convertView.findViewById(R.id.tv_devname);
            holder.my_listview = (MySwipeMenuListView) convertView.findViewById(R.id.my_listview);
            holder.lin_devname = (LinearLayout) convertView.findViewById(R.id.lin_devname);

            int width = MyApplication.screenWidth;
            // Header height is a fixed fraction of the screen height stored in MyApplication, and
            // side padding is 2.5% of the width; a 1080 px wide screen gives (int) 27.0 = 27 px.
            int tv_height = (int) (0.05721830985915493 * MyApplication.screenHeight);
            int tv_paddind_left = (int) (0.025 * width);

            holder.tv_devname.getLayoutParams().height = tv_height;
            holder.tv_devname.setPadding(tv_paddind_left, 0, tv_paddind_left, 0);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_devname.setText(dev_name.get(position));
        // True only for position 0 on page 1; position 0 on page 2 or position 3 on page 1 keeps
        // the header visible.
        boolean flag = (position == 0) & (page == 1);
        if (flag) {
            holder.lin_devname.setVisibility(View.GONE);
        } else {
            holder.lin_devname.setVisibility(View.VISIBLE);
        }
        // A new nested adapter is built on every bind from this device's times, readings and
        // units, so scrolling recreates it for each row shown.
        adapter = new DevHistoryDetailAdapter(list_dev_receivetime.get(position), list_orgDate.get(position), list_dev_Unit.get(position), mContext);
        holder.my_listview.setAdapter(adapter);

        // Passes this device's inner lists, so a long press at inner index i reads entry i of each
        // list.
        initSwipeListView(holder.my_listview, list_dev_UnitId.get(position), list_dev_receivetime.get(position), list_orgDate.get(position), list_dev_Unit.get(position), dev_name.get(position), list_meterId.get(position), list_devId.get(position), list_devXS.get(position));
        return convertView;
    }

    /**
     * Only a long-click listener is attached. A long press gathers that inner position's parameter
     * id, time, reading, meter id, device id and devXS, plus the device name, and opens the edit
     * dialog. Returning true consumes the press so no normal item click follows.
     */
    private void initSwipeListView(final SwipeMenuListView my_listview, final List<String> parmId, final List<String> time, final List<String> data, final List<String> devUnit, final String name, final List<String> meterId, final List<String> devId, final List<String> devxs) {

        my_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ShowDialog(parmId.get(position), time.get(position), data.get(position), name, meterId.get(position), devId.get(position), devxs.get(position));
                return true;
            }

            // Builds the edit dialog: the title is the device name, the subtitle is the time, and
            // the edit field starts with the current reading with the cursor placed at its end.
            private void ShowDialog(String parmId, String time, String data, String name, String meterId, String devId, String devxs) {
                final Dialog dialog = new Dialog(mContext, R.style.Dialog);
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View view = inflater.inflate(R.layout.checkdialog_layout, null);
                dialog.setContentView(view);
                dialog.setCanceledOnTouchOutside(true);

                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                DisplayMetrics dm = new DisplayMetrics();
                dm = mContext.getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                // Integer division runs before the multiply, so a 1080 px screen gives 1080 / 64 =
                // 16, then 16 * 50 = 800 px, a little under the exact 843.75.
                params.width = width / 64 * 50;
                dialog.getWindow().setAttributes(params);
                TextView tv_top = (TextView) view.findViewById(R.id.tv_top);
                TextView tv_middle = (TextView) view.findViewById(R.id.tv_middle);
                TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
                EditText et_middle = (EditText) view.findViewById(R.id.et_middle);
                RelativeLayout rel_top = (RelativeLayout) view.findViewById(R.id.rel_top);
                RelativeLayout rel_bottom = (RelativeLayout) view.findViewById(R.id.rel_bottom);

                // Paddings and the save button size are fractions of the display width and height,
                // so the dialog scales with the screen.
                tv_top.setPadding((int) (0.03125 * width), (int) (0.02640845070422535 * height), (int) (0.03125 * width), (int) (0.017605633802816902 * height));
                tv_middle.setPadding(0, 0, 0, (int) (0.008802816901408451 * height));
                tv_save.getLayoutParams().height = (int) (0.04401408450704225 * height);
                tv_save.getLayoutParams().width = (int) (0.234375 * width);

                tv_top.setText(name);
                tv_middle.setText(time);
                et_middle.setText(data);
                et_middle.setSelection(et_middle.getText().length());
                dialog.show();
                // The listener holds the EditText itself, so the value sent is whatever the field
                // contains when the button is tapped.
                tv_save.setOnClickListener(new btnListener(name, time, et_middle.getText().toString(), meterId, devId, parmId, devxs, dialog, et_middle));
            }

        });

    }

    /**
     * Save handler for one edit dialog; it carries the keys of the reading that was long-pressed.
     */
    class btnListener implements View.OnClickListener {
        private String name;
        private String time;
        private String data;
        private String meterId;
        private String devId;
        private String parmId;
        private String devxs;
        private Dialog dialog;
        private EditText et_middle;

        public btnListener(String name, String time, String data, String meterId, String devId, String parmId, String devxs, Dialog dialog, EditText et_middle) {
            this.name = name;
            this.time = time;
            this.data = data;
            this.meterId = meterId;
            this.devId = devId;
            this.parmId = parmId;
            this.devxs = devxs;
            this.dialog = dialog;
            this.et_middle = et_middle;
        }

        @Override
        public void onClick(View v) {
            // Keys are copied into adapter fields before the empty check, so the range dialog
            // opened from requestSuccess can resend this same reading.
            orgData = et_middle.getText().toString();
            time_1 = time;
            devId_1 = devId;
            meterId_1 = meterId;
            parmId_1 = parmId;
            devxs_1 = devxs;

            // An empty field sends nothing and only shows a toast; in both cases the dialog closes
            // afterwards.
            if(et_middle.getText().toString().equals("")){
                Toast.makeText(mContext,"数据为空！",Toast.LENGTH_SHORT).show();
            }else{
                // The first attempt passes an empty range.
                RequestUri3(time, devId, meterId, parmId, devxs, et_middle.getText().toString(), "");
            }

            dialog.dismiss();
        }
    }


    /**
     * Sends the corrected reading as a GET request. The result comes back through requestSuccess
     * or requestError on this adapter.
     */
    public void RequestUri3(String time, String devId, String meterId, String parmId, String devxs, String orgData, String range) {
        //使用HashMap填充对象

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        // Timestamp in yyyyMMddHHmmss form, used both as the timesTamp parameter and inside the
        // signature.
        String date = sDateFormat.format(new Date());

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("devParamIds", parmId);
        map.put("origDatas", orgData);
        map.put("devXS", devxs);
        // orgRelationId, entId and userCode come from stored preferences, and rId carries the
        // stored roleId.
        map.put("orgRelationId",PreferenceUtils.getString(mContext, "orgRelationId"));
        map.put("entId", PreferenceUtils.getString(mContext, "entId"));
        // dataDate is the first 10 characters of the reading's time. This call sits outside the
        // try, so a time shorter than 10 characters throws here and nothing is sent.
        map.put("dataDate", time.substring(0, 10));
        map.put("devId", devId);
        map.put("meterId", meterId);
        map.put("userCode", PreferenceUtils.getString(mContext, "userCode"));
        map.put("timesTamp", date);


        map.put("rId", PreferenceUtils.getString(mContext, "roleId"));
        map.put("range", range);


        String signature = null;
        try {
            // The signature is AESOperator.encrypt applied to the timestamp, a hyphen, and the
            // user code.
            signature = AESOperator.encrypt(new StringBuilder(String.valueOf(date)).append("-").append(PreferenceUtils.getString(mContext, "userCode")).toString());
            map.put("signature", signature);
            // receiveTime is the first 16 characters of the time, URL-encoded as UTF-8. If
            // encryption or this step throws, the exception is only printed and the request is
            // still sent without whichever of signature and receiveTime had not yet been added.
            map.put("receiveTime", URLEncoder.encode(time.substring(0, 16), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        IRequest.get(TAG, "http://203.0.113.10:8080/dmf/meterManageAction/insertMeterData.do", map, this);
    }

    @Override
    public void requestSuccess(Object oid, String s) {
        if (oid.equals(TAG)) {
            if (!s.contains("flag")) {
                T.showShort(mContext, JsonUtils.getJsonValue(s, "msg").toString());
                orgData = "";
            } else if (JsonUtils.getJsonValue(s, "flag").equals("0")) {
                if (JsonUtils.getJsonValue(s, "status").equals(true)) {
                    Toast.makeText(mContext, JsonUtils.getJsonValue(s, "msg").toString(), Toast.LENGTH_SHORT).show();
                    remindRefreshClick.remindRefresh();
                } else {
                    Toast.makeText(mContext, JsonUtils.getJsonValue(s, "msg").toString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (JsonUtils.getJsonValue(s, "flag").equals("1")) {
                    // Flags 1 and 2 only set msg, which is shown if the range dialog is cancelled;
                    // flag 3 also shows it at once. An unlisted flag leaves msg from the previous
                    // reply.
                    msg = "当前输入数据小于上一次抄表数据!";
                } else if (JsonUtils.getJsonValue(s, "flag").equals("2")) {
                    msg = "当前输入数据大于下一次的抄表数据!";
                } else if (JsonUtils.getJsonValue(s, "flag").equals("3")) {
                    msg = "最大量程小于上一次抄表的数据!";
                    T.showShort(mContext, msg);
                }
                ShowDialog();
            }

        }
    }

    /**
     * Two-step range dialog. Confirm hides rel_top and shows rel_bottom, where the user types a
     * range, and tv_confirm1 then resends the stored reading with that range. Either cancel button
     * shows msg, closes the dialog and clears orgData.
     */
    private void ShowDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.Dialog);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.devdialog_layout, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        params.width = width / 64 * 50;
        // Uses the same integer-division sizing as the edit dialog; a 1920 px tall screen gives
        // 1920 / 50 = 38, then 38 * 11 = 418 px.
        params.height = height / 50 * 11;
        dialog.getWindow().setAttributes(params);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tv_top = (TextView) view.findViewById(R.id.tv_top);
        TextView tv_middle = (TextView) view.findViewById(R.id.tv_middle);
        TextView tv_cancel1 = (TextView) view.findViewById(R.id.tv_cancel1);
        TextView tv_confirm1 = (TextView) view.findViewById(R.id.tv_confirm1);
        TextView tv_top1 = (TextView) view.findViewById(R.id.tv_top1);
        EditText et_middle = (EditText) view.findViewById(R.id.et_middle);
        RelativeLayout rel_top = (RelativeLayout) view.findViewById(R.id.rel_top);
        RelativeLayout rel_bottom = (RelativeLayout) view.findViewById(R.id.rel_bottom);
        LinearLayout lin_1 = (LinearLayout) view.findViewById(R.id.lin_1);
        LinearLayout lin_bottom = (LinearLayout) view.findViewById(R.id.lin_bottom);
        LinearLayout lin_bottom1 = (LinearLayout) view.findViewById(R.id.lin_bottom1);

        tv_top.setPadding(0, (int) (0.017605633802816902 * height), 0, (int) (0.017605633802816902 * height));
        tv_top1.setPadding(0, (int) (0.017605633802816902 * height), 0, (int) (0.017605633802816902 * height));
        et_middle.getLayoutParams().height = (int) (0.061619718309859156 * height);
        lin_1.setPadding(0, 0, 0, (int) (0.017605633802816902 * height));
        lin_bottom.getLayoutParams().height = (int) (0.07042253521126761 * height);
        lin_bottom1.getLayoutParams().height = (int) (0.07042253521126761 * height);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                T.showShort(mContext, msg);
                dialog.dismiss();
                orgData = "";
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_bottom.setVisibility(View.VISIBLE);
                rel_top.setVisibility(View.GONE);
            }
        });
        tv_cancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                T.showShort(mContext, msg);
                dialog.dismiss();
                orgData = "";
            }
        });
        tv_confirm1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the keys and orgData saved by btnListener, so it resends the value the
                // server answered with a flag, now with the typed range.
                RequestUri3(time_1, devId_1, meterId_1, parmId_1, devxs_1, orgData, et_middle.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void requestError(Object oid, VolleyError volleyError) {
        if (AndroidUtils.isNetWork(mContext)) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.isNetWork), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds one device row's views so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tv_devname;
        MySwipeMenuListView my_listview;
        LinearLayout lin_devname;
    }

    /**
     * Receives remindRefresh after a save succeeds. It should be set before any save can succeed,
     * because requestSuccess calls it directly.
     */
    private OnRemindRefreshClick remindRefreshClick;

    public void setOnRemindRefreshClick(OnRemindRefreshClick remindRefreshClick) {
        this.remindRefreshClick = remindRefreshClick;
    }

    public interface OnRemindRefreshClick {
        public void remindRefresh();
    }

}
