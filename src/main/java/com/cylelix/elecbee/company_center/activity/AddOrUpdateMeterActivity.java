/*
 * Lets the user create a meter or edit an existing one, chosen by the integer type extra (1 edit,
 * 2 add by default, 3 add when arriving from meter reading). onCreate reads the extras and builds
 * the form, and save validates with checkValue before posting either a save or an update request.
 * The chosen parent meter moves through the shared preferences "meter_name" and "parent_meter_id":
 * onResume reads them back into the screen and meter_parent_id, while clearing and onDestroy empty
 * them. Request callbacks set mesg and a success flag, then message the handler, which either
 * closes the page with a broadcast and result or shows a toast.
 */
package com.cylelix.elecbee.company_center.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.MeterDetail;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.KeyboardControlUtil;
import com.cylelix.elecbee.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.util.TextUtils;

/**
 * @Description: 新增或修改电表页面;
 */
public class AddOrUpdateMeterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only by a request callback whose status is true. The handler checks this flag and
     * isUpdateSuccess to choose between closing the page and toasting mesg.
     */
    boolean isSaveSuccess = false;
    boolean isUpdateSuccess = false;
    /**
     * Text the handler toasts on failure: either the server's msg value or the fixed network-error
     * string set in requestError.
     */
    String mesg = "";
    static final int TOAST = 0;
    static final int TAG = 1;
    /**
     * Page mode taken from the type extra, defaulting to ADD_METER (2) when absent. EDIT_METER
     * selects update over save and fills the form; FROM_METER_READING only keeps the stored parent
     * in onCreate.
     */
    int type;
    static final int EDIT_METER = 1;
    static final int ADD_METER = 2;
    static final int FROM_METER_READING = 3;
    MeterDetail meter;
    ImageView back;
    TextView title;
    EditText name, ratio, remark;
    Button save, select;
    RelativeLayout meter_param_rl, name_rl, parent_meter_rl, ratio_rl, remark_rl, top;
    LinearLayout params_ly;
    TextView meter_selected;
    View space, space1;
    InputMethodManager imm;
    String paramInfo = "";
    String meter_id = "";
    ImageView clear;
    String eneType = "";
    KeyboardControlUtil keyboard;
    String title_name = "";
    /**
     * Id sent as pDevId. It starts as the edited meter's parent id and is replaced from
     * preferences in onResume. Clear sets it to "0" in edit mode and to "" in add mode, and
     * saveSubMeter sends "" as "0".
     */
    String meter_parent_id = "";

    /**
     * Request callbacks hand their UI work to this callback through TOAST messages, so toasts, the
     * broadcast and finish all run on the thread that created the handler.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case TOAST:
                    // On success it sets add_success, broadcasts the parent id, returns result
                    // code 1001 with the same intent and closes. Otherwise a TOAST message only
                    // shows mesg.
                    if (isSaveSuccess || isUpdateSuccess) {
                        PreferenceUtils.setBoolean(AddOrUpdateMeterActivity.this, "add_success", true);
                        // 发送电表变更广播
                        Intent intent = new Intent("com.bcinfo.pv.activity.ChildDevInfoActivit");
                        intent.putExtra("parent_meter_id", meter_parent_id);
                        sendBroadcast(intent);
                        setResult(1001, intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_or_update_meter);
        type = getIntent().getIntExtra("type", 2);
        // 不是从抄表页面跳转过来时清空保留的父级电表
        if (type != FROM_METER_READING) {
            // Other entry paths start with no remembered parent, so onResume does not show a
            // parent left over from an earlier visit.
            PreferenceUtils.setString(this, "meter_name", "");
            PreferenceUtils.setString(this, "parent_meter_id", "");
        }
        // 弹出和隐藏键盘
        keyboard = new KeyboardControlUtil(this);
        paramInfo = getIntent().getStringExtra("param");
        title_name = getIntent().getStringExtra("title");
        meter_id = getIntent().getStringExtra("meter_id");
        eneType = getIntent().getStringExtra("eneType");
        if (type == EDIT_METER) {
            // Edit mode expects a MeterDetail in the extras under "meter". Its parent id seeds
            // meter_parent_id before any picker result arrives.
            meter = (MeterDetail) getIntent().getExtras().get("meter");
            meter_parent_id = meter.getParentId();
        }
        initViews();
    }

    private void initViews() {
        top = (RelativeLayout) findViewById(R.id.top);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        space = findViewById(R.id.space);
        name_rl = (RelativeLayout) findViewById(R.id.name_rl);
        name = (EditText) findViewById(R.id.name);
        parent_meter_rl = (RelativeLayout) findViewById(R.id.parent_meter_rl);
        meter_selected = (TextView) findViewById(R.id.meter_selected);
        select = (Button) findViewById(R.id.select);
        clear = (ImageView) findViewById(R.id.clear);
        ratio_rl = (RelativeLayout) findViewById(R.id.ratio_rl);
        ratio = (EditText) findViewById(R.id.ratio);
        remark_rl = (RelativeLayout) findViewById(R.id.remark_rl);
        remark = (EditText) findViewById(R.id.remark);
        meter_param_rl = (RelativeLayout) findViewById(R.id.meter_param_rl);
        params_ly = (LinearLayout) findViewById(R.id.params_ly);
        space1 = findViewById(R.id.space1);
        save = (Button) findViewById(R.id.save);
        // eneType为0时显示电表倍率
        if ("0".equals(eneType)) {
            ratio_rl.setVisibility(View.VISIBLE);
        }
        back.setOnClickListener(this);
        save.setOnClickListener(this);
        name.setOnClickListener(this);
        select.setOnClickListener(this);
        clear.setOnClickListener(this);
        // 修改电表的情况
        if (type == EDIT_METER && meter != null) {
            name.setText(meter.getDevName());
            name.setSelection(meter.getDevName().length());
            String p_name = meter.getParentName();
            if (!TextUtils.isEmpty(p_name)) {
                meter_selected.setText(p_name);
                clear.setVisibility(View.VISIBLE);
            }
            ratio.setText(meter.getDevXs());
            if (!TextUtils.isEmpty(meter.getRemark())) {
                remark.setText(meter.getRemark());
            }
            title.setText(title_name);
        } else {
            title.setText("新增" + title_name);
        }
        resizeViews();
        // 弹出键盘
        handler.postDelayed(new Runnable() {
            public void run() {
                keyboard.showKeybaord(name);
            }
        }, 50);
        // 如果参数项不为空，拼接参数项目，有多少显示多少
        if (!TextUtils.isEmpty(paramInfo)) {
            // Each comma-separated entry becomes a bordered label followed by a 10x1 spacer view.
            // For example, "A,B" adds four children: A, spacer, B, spacer.
            String[] names = paramInfo.split(",");
            for (int i = 0; i < names.length; i++) {
                TextView tv = new TextView(this);
                tv.setText(names[i]);
                tv.setTextColor(getResources().getColor(R.color.params_font_color));
                tv.setBackgroundResource(R.drawable.yellow_border);
                View view = new View(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 1);
                view.setLayoutParams(lp);
                params_ly.addView(tv);
                params_ly.addView(view);
            }
        }
    }

    // 支持不同分辨率屏幕的适配
    private void resizeViews() {
        // Every size is a fixed fraction of the inherited width or height, truncated to int.
        // Buttons and icons scale with width; the header, rows and spacers scale with height.
        int btn_width = (int) (0.5 * 0.1875 * width);
        int btn_height = (int) (0.5 * 0.1875 * width);
        int padding = (int) (0.0234375 * width);
        int item_height = (int) (0.07042253521126761 * height);
        top.getLayoutParams().height = (int) (0.07922535211267606 * height);
        back.getLayoutParams().width = btn_width;
        back.getLayoutParams().height = btn_height;
        space.getLayoutParams().height = (int) (0.013204225352112676 * height);
        space1.getLayoutParams().height = (int) (0.035211267605633804 * height);
        save.getLayoutParams().width = (int) (0.5 * 0.578125 * width);
        save.getLayoutParams().height = (int) (0.5 * 0.203125 * width);
        clear.getLayoutParams().width = (int) (0.5 * 0.09375 * width);
        clear.getLayoutParams().height = (int) (0.5 * 0.09375 * width);

        // All five form rows share item_height and the same side padding. meter_selected gets two
        // and a half times that padding on its right, so a padding of 15 gives 37 after integer
        // division.
        name_rl.getLayoutParams().height = item_height;
        parent_meter_rl.getLayoutParams().height = item_height;
        ratio_rl.getLayoutParams().height = item_height;
        meter_param_rl.getLayoutParams().height = item_height;
        remark_rl.getLayoutParams().height = item_height;

        top.setPadding(padding, 0, padding, 0);
        name_rl.setPadding(padding, 0, padding, 0);
        parent_meter_rl.setPadding(padding, 0, padding, 0);
        ratio_rl.setPadding(padding, 0, padding, 0);
        meter_param_rl.setPadding(padding, 0, padding, 0);
        remark_rl.setPadding(padding, 0, padding, 0);
        params_ly.setPadding(padding, 0, 0, 0);
        meter_selected.setPadding(padding, 0, padding * 5 / 2, 0);
    }

    // 监听事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回
            case R.id.back:
                hideKeybord();
                finish();
                break;
            // 保存对电表的更改
            case R.id.save:
                // Nothing is sent when checkValue fails, and the keyboard is hidden in either
                // case.
                if (checkValue()) {
                    if (type == EDIT_METER) {
                        updateSubMeter();
                    } else {
                        // 新增从表
                        saveSubMeter();
                    }
                }
                hideKeybord();
                break;
            // 点击输入框弹出键盘
            case R.id.name:
                keyboard.showKeybaord(name);
                break;
            // 选择父级电表,如果不选择，默认无父级电表
            case R.id.select:
                // The picker is started with view_type 202 and this meter's id. The parent id
                // comes from the edited meter first and is then overridden by meter_parent_id when
                // that is non-empty, so a newer selection wins. No result is awaited; the choice
                // returns through preferences in onResume.
                Intent intent = new Intent(this, MetersSubListActivity.class);
                intent.putExtra("view_type", 202);
                if (meter != null) {
                    intent.putExtra("parent_meter_id", meter.getParentId());
                }
                if (!TextUtils.isEmpty(meter_parent_id)) {
                    intent.putExtra("parent_meter_id", meter_parent_id);
                }
                intent.putExtra("meter_id", meter_id);
                startActivity(intent);
                break;
            // 取消选择父级电表后，清除父级设备id
            case R.id.clear:
                meter_selected.setText("");
                clear.setVisibility(View.GONE);
                // Edit mode records "0" as the parent so the update request sends it. Add mode
                // empties the stored selection so onResume does not restore it, and saveSubMeter
                // later sends "0".
                if (type == EDIT_METER) {
                    meter.setParentId("0");
                    meter_parent_id = "0";
                } else {
                    PreferenceUtils.setString(this, "meter_name", "");
                    PreferenceUtils.setString(this, "parent_meter_id", "");
                    meter_parent_id = "";
                }
                break;
            default:
                break;
        }
    }

    // 隐藏键盘方法
    private void hideKeybord() {
        keyboard.hideKeyboard(name);
        keyboard.hideKeyboard(ratio);
    }

    // 保存从表的网络请求
    private void saveSubMeter() {
        // Starts from the common parameter map returned by APIAuthorUtil, then adds the form
        // values.
        Map<String, Object> params = APIAuthorUtil.getParams(this);
        String save_name = "";
        try {
            // Only the name is URL-encoded as UTF-8, and it is sent as an empty string if encoding
            // fails. Ratio and remark are sent as typed.
            save_name = URLEncoder.encode(name.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("devName", save_name);
        params.put("meterId", meter_id);
        params.put("eneType", eneType);
        params.put("devXs", ratio.getText().toString());
        params.put("remark", remark.getText().toString());
        // An empty parent id means no parent and is sent as "0".
        params.put("pDevId", TextUtils.isEmpty(meter_parent_id) ? "0" : meter_parent_id);
        IRequest.post(TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/saveDevInfo.do", params,
                new RequestListener() {

            @Override
            public void requestSuccess(Object tag, String response) {
                // Scans every key of the JSON reply. A status of true marks success, and each msg
                // key stores its text and posts TOAST, which the handler acts on later.
                Map<?, ?> values = JsonUtils.jsonToMap(response);
                for (Object key : values.keySet()) {
                    if (key.equals("status") && Boolean.parseBoolean(values.get(key).toString())) {
                        // 保存从表成功
                        isSaveSuccess = true;
                    }
                    if (key.equals("msg")) {
                        mesg = values.get(key).toString();
                        handler.sendEmptyMessage(TOAST);
                    }
                }
            }

            @Override
            public void requestError(Object tag, VolleyError e) {
                // A network failure never sets the success flag, so the handler only toasts this
                // text.
                mesg = "网络请求失败，请稍后重试";
                handler.sendEmptyMessage(TOAST);
            }
        });
    }

    // 修改从表的网络请求
    private void updateSubMeter() {
        Map<String, Object> params = APIAuthorUtil.getParams(this);
        String update_name = "";
        try {
            update_name = URLEncoder.encode(name.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("devName", update_name);
        // The update identifies the meter by the edited meter's id and sends meter_parent_id as it
        // stands, which is "0" after a clear.
        params.put("devId", meter.getId());
        params.put("devXs", ratio.getText().toString());
        params.put("remark", remark.getText().toString());
        params.put("pDevId", meter_parent_id);
        IRequest.post(TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/updateDevInfo.do", params,
                new RequestListener() {

            @Override
            public void requestSuccess(Object tag, String response) {
                Map<?, ?> values = JsonUtils.jsonToMap(response);
                for (Object key : values.keySet()) {
                    if (key.equals("status") && Boolean.parseBoolean(values.get(key).toString())) {
                        // 修改从表信息成功
                        isUpdateSuccess = true;
                    }
                    if (key.equals("msg")) {
                        mesg = values.get(key).toString();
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

    // 判断修改后的参数是否符合要求
    private boolean checkValue() {
        boolean valid = false;
        // Spaces are stripped only for the emptiness test, so a name made only of spaces fails.
        // The ratio must also be non-empty and is checked after the name, so at most one toast
        // appears.
        String edit_name = name.getText().toString().replaceAll(" ", "");
        String ratio_value = ratio.getText().toString();
        if (TextUtils.isEmpty(edit_name)) {
            Toast.makeText(this, R.string.not_null, Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(ratio_value)) {
                Toast.makeText(this, R.string.ratio_not_null, Toast.LENGTH_SHORT).show();
            } else {
                valid = true;
            }
        }
        return valid;
    }

    @Override
    public void onBackPressed() {
        // Either edit field may hold the keyboard, so each is hidden before the default back
        // handling closes the page.
        keyboard.hideKeyboard(name);
        keyboard.hideKeyboard(ratio);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 选择父级电表后的返回
        String name = PreferenceUtils.getString(this, "meter_name");
        if (!TextUtils.isEmpty(name)) {
            meter_selected.setText(name);
            meter_parent_id = PreferenceUtils.getString(this, "parent_meter_id");
            clear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the stored parent so a later visit does not pick it up.
        PreferenceUtils.setString(this, "meter_name", "");
        PreferenceUtils.setString(this, "parent_meter_id", "");
    }
}
