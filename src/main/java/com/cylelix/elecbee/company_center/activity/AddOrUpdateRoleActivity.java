/*
 * Lets the user add a role or rename one, chosen by the type extra (1 edit, 2 add by default).
 * Save checks the name with checkValue, then posts saveRole or updateRole. Their callbacks store
 * the server message, set a success flag and, for adds, the returned roles, then message the
 * handler. The handler always toasts the message and announces each change by broadcast. After an
 * add it clears the field and stays open for another entry; after an edit it closes the page.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.Role;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.HttpParams;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.KeyboardControlUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;

/**
 * @Description: 新增或修改角色页面;
 */
public class AddOrUpdateRoleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both flags are set by request callbacks and reset by the handler once it has broadcast the
     * change.
     */
    boolean isSaveSuccess = false;
    boolean isUpdateSuccess = false;
    String mesg = "";
    static final int TOAST = 0;
    static final int TAG = 1;
    int type;
    static final int EDIT_ROLE = 1;
    static final int ADD_ROLE = 2;
    ImageView back;
    EditText name;
    /**
     * Name passed in for editing. checkValue compares the entry against it to reject an unchanged
     * name.
     */
    String role_name = "";
    /**
     * Id sent as roleId; it is 0 when the id extra is absent.
     */
    int role_id;
    Button save;
    RelativeLayout input_rl, top;
    View space, space1;
    private InputMethodManager imm;
    KeyboardControlUtil keyboard;
    /**
     * Roles parsed from the info key of the last save reply. The add broadcast carries the first
     * entry.
     */
    List<Role> roles = new ArrayList<Role>();
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case TOAST:
                    // Broadcasts type ADD_ROLE with the first returned role under HttpParams.ROLE,
                    // then empties the field so the page is ready for another role.
                    if (isSaveSuccess) {
                        // 发送新增的角色信息广播
                        Intent intent = new Intent("com.bcinfo.pv.activity.AddOrUpdateRoleActivity");
                        intent.putExtra("type", ADD_ROLE);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(HttpParams.ROLE, roles.get(0));
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                        isSaveSuccess = false;
                        name.setText("");
                    }
                    // Shown for every TOAST message, success or failure, before an edit success
                    // closes the page.
                    Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_SHORT).show();
                    // The edit broadcast carries only the new name read from the field, not a role
                    // object.
                    if (isUpdateSuccess) {
                        // 发送角色修改广播
                        Intent intent = new Intent("com.bcinfo.pv.activity.AddOrUpdateRoleActivity");
                        intent.putExtra("type", EDIT_ROLE);
                        intent.putExtra("roleName", name.getText().toString());
                        sendBroadcast(intent);
                        isUpdateSuccess = false;
                        keyboard.hideKeyboard(name);
                        finish();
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
        setContentView(R.layout.add_or_update_role);
        type = getIntent().getIntExtra("type", 2);
        // 弹出和隐藏键盘
        keyboard = new KeyboardControlUtil(this);
        initViews();
    }

    private void initViews() {
        top = (RelativeLayout) findViewById(R.id.top);
        back = (ImageView) findViewById(R.id.back);
        space = findViewById(R.id.space);
        input_rl = (RelativeLayout) findViewById(R.id.input_rl);
        name = (EditText) findViewById(R.id.name);
        space1 = findViewById(R.id.space1);
        save = (Button) findViewById(R.id.save);
        back.setOnClickListener(this);
        save.setOnClickListener(this);
        name.setOnClickListener(this);
        // Edit mode fills the field from the edit_role extra, using "" when it is missing, and
        // places the cursor after the text.
        if (type == EDIT_ROLE) {
            role_name = getIntent().getStringExtra("edit_role");
            role_id = getIntent().getIntExtra("id", 0);
            name.setText(role_name == null ? "" : role_name);
            name.setSelection(name.getText().length());
        }
        resizeViews();
        // 延迟弹出键盘
        handler.postDelayed(new Runnable() {
            public void run() {
                keyboard.showKeybaord(name);
            }
        }, 50);
    }

    // 支持不同分辨率屏幕的适配
    private void resizeViews() {
        // Every size is a fixed fraction of the inherited width or height, truncated to int. The
        // back and save buttons scale with width; the header, input row and spacers scale with
        // height.
        int btn_width = (int) (0.5 * 0.1875 * width);
        int btn_height = (int) (0.5 * 0.1875 * width);
        int padding = (int) (0.0234375 * width);
        top.getLayoutParams().height = (int) (0.07922535211267606 * height);
        back.getLayoutParams().width = btn_width;
        back.getLayoutParams().height = btn_height;
        space.getLayoutParams().height = (int) (0.013204225352112676 * height);
        space1.getLayoutParams().height = (int) (0.035211267605633804 * height);
        save.getLayoutParams().width = (int) (0.5 * 0.578125 * width);
        save.getLayoutParams().height = (int) (0.5 * 0.203125 * width);

        input_rl.getLayoutParams().height = (int) (0.07042253521126761 * height);

        top.setPadding(padding, 0, padding, 0);
        input_rl.setPadding(padding, 0, padding, 0);
    }

    // 监听事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回
            case R.id.back:
                keyboard.hideKeyboard(name);
                finish();
                break;
            // 保存对角色的更改
            case R.id.save:
                // Nothing is sent when checkValue fails. Unlike the back button, save leaves the
                // keyboard as it is.
                if (checkValue()) {
                    if (type == EDIT_ROLE) {
                        updateRole();
                    } else {
                        saveRole();
                    }
                }
                break;
            // 点击输入框弹出键盘
            case R.id.name:
                keyboard.showKeybaord(name);
                break;
            default:
                break;
        }
    }

    // 新增角色的网络请求
    private void saveRole() {
        // Adds only the role name to the common APIAuthorUtil parameters. The name is URL-encoded
        // as UTF-8 and sent as an empty string if encoding fails.
        Map<String, Object> params = APIAuthorUtil.getParams(this);
        String save_name = "";
        try {
            save_name = URLEncoder.encode(name.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("roleName", save_name);
        IRequest.post(TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/saveRoleInfo.do", params,
                new RequestListener() {

            @Override
            public void requestSuccess(Object tag, String response) {
                Map<?, ?> values = JsonUtils.jsonToMap(response);
                // Scans every key of the JSON reply. A status of true marks success, info fills
                // roles, and each msg key stores its text and posts TOAST for the handler.
                for (Object key : values.keySet()) {
                    if (key.equals("status") && Boolean.parseBoolean(values.get(key).toString())) {
                        // 保存角色成功
                        isSaveSuccess = true;
                    }
                    if (key.equals("info")) {
                        // The string form of the info value is parsed by Gson into a Role list. On
                        // any parse error the exception is printed and roles keeps its earlier
                        // contents.
                        try {
                            List<Role> list = new ArrayList<Role>();
                            list = new Gson().fromJson(values.get("info").toString(), new TypeToken<List<Role>>() {
                            }.getType());
                            roles.clear();
                            roles.addAll(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (key.equals("msg")) {
                        mesg = values.get(key).toString();
                        handler.sendEmptyMessage(TOAST);
                    }
                }
            }

            @Override
            public void requestError(Object tag, VolleyError e) {
                // A failure toasts the request_failed string resource and leaves both flags unset.
                mesg = getString(R.string.request_failed);
                handler.sendEmptyMessage(TOAST);
            }
        });
    }

    // 修改角色的网络请求
    private void updateRole() {
        Map<String, Object> params = APIAuthorUtil.getParams(this);
        String update_name = "";
        try {
            update_name = URLEncoder.encode(name.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The role is identified by the role_id taken from the extras and sent with the encoded
        // new name.
        params.put("roleId", role_id);
        params.put("roleName", update_name);
        IRequest.post(TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/updateRoleInfo.do", params,
                new RequestListener() {

            @Override
            public void requestSuccess(Object tag, String response) {
                Map<?, ?> values = JsonUtils.jsonToMap(response);
                for (Object key : values.keySet()) {
                    if (key.equals("status") && Boolean.parseBoolean(values.get(key).toString())) {
                        // 修改角色成功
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
                mesg = getString(R.string.request_failed);
                handler.sendEmptyMessage(TOAST);
            }

        });
    }

    // 判断修改后的参数是否符合要求
    private boolean checkValue() {
        boolean valid = false;
        // Spaces are stripped only for the emptiness test. The unchanged check compares the raw
        // text, so with role_name "Admin" an entry of "Admin" is rejected, but "Admin " differs
        // and passes.
        String edit_name = name.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(edit_name)) {
            Toast.makeText(this, R.string.not_null, Toast.LENGTH_SHORT).show();
        } else if (type == EDIT_ROLE && name.getText().toString().equals(role_name)) {
            Toast.makeText(this, R.string.not_changed, Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard from the name field before the default back handling closes the page.
        keyboard.hideKeyboard(name);
        super.onBackPressed();
    }
}
