/*
 * Shows a contact form in one of two modes chosen by the type extra. View mode fills the fields
 * from a Serializable contact and disables editing. Add mode loads the enterprise's roles,
 * validates the input and posts a new contact. Network callbacks write shared fields (roles, mesg,
 * saved, isSaveSuccess, isSaving) and then send a message to the Handler, which shows the toast
 * and, after a successful save, broadcasts the contact on ACTION and finishes. Roles load once at
 * start without a dialog, and again on a role tap if the list is still empty, this time opening
 * the picker.
 */
package com.cylelix.elecbee.company_center.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.Contacts;
import com.cylelix.elecbee.bean.Role;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.HttpParams;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.net.URLs;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;

/**
 * @Description: 新增联系人（type 2）或查看联系人（type 3）;
 * 新增成功后广播 "com.bcinfo.pv.activity.AddOrUpdateContactActivity"，附带新联系人 contact。
 */
public class AddOrUpdateContactActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of the type extra. Any other value still gets the add-style setup in initViews but
     * skips the initial role load in onCreate.
     */
    static final int ADD_CONTACT = 2;
    static final int VIEW_CONTACT = 3;
    /**
     * Message codes for the Handler: TOAST shows mesg and completes a successful save, and
     * SHOW_ROLES opens the role picker.
     */
    static final int TOAST = 0;
    static final int SHOW_ROLES = 1;
    /**
     * Tag passed to IRequest for both the role request and the save request.
     */
    static final int TAG = 1;
    /**
     * Action of the broadcast sent after a successful save, carrying the new contact under the key
     * contact.
     */
    static final String ACTION = "com.bcinfo.pv.activity.AddOrUpdateContactActivity";

    int type;
    /**
     * Set by a successful save response and cleared by the Handler once it has broadcast, so each
     * save is broadcast once.
     */
    boolean isSaveSuccess = false;
    /**
     * Set before the save request and cleared in both of its callbacks, so a second tap on save is
     * ignored while a request is in flight.
     */
    boolean isSaving = false;
    /**
     * Text for the next TOAST message; an empty string means no toast is shown.
     */
    String mesg = "";
    /**
     * Contact built from the save response and sent in the broadcast.
     */
    Contacts saved;
    List<Role> roles = new ArrayList<Role>();
    /**
     * Stays null until the user picks a role, and checkValue refuses to save while it is null.
     */
    Role selectedRole;

    RelativeLayout top;
    ImageView back;
    TextView title, role;
    EditText name, phone;
    Button save;

    /**
     * Created during construction on the main thread, so handleMessage runs there, which is where
     * the toast, dialog, broadcast and finish happen.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case TOAST:
                    if (!TextUtils.isEmpty(mesg)) {
                        Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_SHORT).show();
                    }
                    if (isSaveSuccess) {
                        // 发送新增联系人广播
                        Intent intent = new Intent(ACTION);
                        // The contact travels as a Serializable under the key contact.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("contact", saved);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                        // The flag is cleared before finish, so a later TOAST message cannot
                        // broadcast the same contact again.
                        isSaveSuccess = false;
                        finish();
                    }
                    break;
                case SHOW_ROLES:
                    showRoles();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_or_update_contact);
        // A missing type extra defaults to add mode.
        type = getIntent().getIntExtra("type", ADD_CONTACT);
        initViews();
        if (type == ADD_CONTACT) {
            // Preloads roles quietly: a failure shows nothing, and the list stays empty until a
            // role tap fetches again.
            getRoles(false);
        }
    }

    private void initViews() {
        top = (RelativeLayout) findViewById(R.id.top);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
        role = (TextView) findViewById(R.id.role);
        save = (Button) findViewById(R.id.save);
        back.setOnClickListener(this);
        if (type == VIEW_CONTACT) {
            title.setText("成员信息");
            Contacts contact = null;
            // getExtras is null when the starting Intent has no extras, and then the fields stay
            // empty.
            if (getIntent().getExtras() != null) {
                contact = (Contacts) getIntent().getExtras().getSerializable("contact");
            }
            if (contact != null) {
                name.setText(contact.getUserName());
                phone.setText(contact.getUserCode());
                role.setText(contact.getRoleName());
            }
            name.setEnabled(false);
            phone.setEnabled(false);
            // With the save button hidden and no listener on the role field, view mode cannot send
            // anything.
            save.setVisibility(View.GONE);
        } else {
            title.setText("新增成员");
            role.setOnClickListener(this);
            save.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.role:
                // An empty list means the preload failed or returned no roles, so the roles are
                // fetched again and the picker opens when they arrive.
                if (roles.isEmpty()) {
                    getRoles(true);
                } else {
                    showRoles();
                }
                break;
            case R.id.save:
                // Validation runs first, so its toasts still appear while an earlier save is
                // pending.
                if (checkValue() && !isSaving) {
                    saveContact();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /** 选择角色 */
    private void showRoles() {
        // Reached after a fetch that returned no roles; the user gets a hint instead of an empty
        // dialog.
        if (roles.isEmpty()) {
            Toast.makeText(this, "暂无角色，请先在角色管理中新增角色", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] items = new String[roles.size()];
        for (int i = 0; i < roles.size(); i++) {
            items[i] = roles.get(i).getRoleName();
        }
        new AlertDialog.Builder(this).setTitle("选择角色").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped index into items, which was built in roles order, so it maps
                // straight back to the same Role.
                selectedRole = roles.get(which);
                role.setText(selectedRole.getRoleName());
            }
        }).show();
    }

    /** 获取企业的角色；show 为 true 时取到后弹出选择框 */
    private void getRoles(final boolean show) {
        Map<String, Object> params = APIAuthorUtil.getParams(this);
        IRequest.get(TAG, URLs.GET_ROLES, params, new RequestListener() {

            @Override
            public void requestSuccess(Object tag, String json) {
                // If info is missing, the earlier roles are kept; if parsing throws, roles is not
                // cleared either, because clear comes after the parse.
                Map<?, ?> values = JsonUtils.jsonToMap(json);
                if (values != null && values.get("info") != null) {
                    try {
                        List<Role> list = new Gson().fromJson(values.get("info").toString(),
                                new TypeToken<List<Role>>() {
                                }.getType());
                        // A successful parse replaces the whole list, so repeated fetches do not
                        // add duplicate roles.
                        roles.clear();
                        if (list != null) {
                            roles.addAll(list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The dialog is opened through a SHOW_ROLES message, not directly from the
                // callback.
                if (show) {
                    handler.sendEmptyMessage(SHOW_ROLES);
                }
            }

            @Override
            public void requestError(Object tag, VolleyError e) {
                // Only a fetch started by a tap reports failure; the silent preload fails without
                // a toast.
                if (show) {
                    mesg = getString(R.string.request_failed);
                    handler.sendEmptyMessage(TOAST);
                }
            }
        });
    }

    /** 新增联系人的网络请求 */
    private void saveContact() {
        // The inputs are read and trimmed again the same way checkValue read them, and captured as
        // finals for the callbacks.
        final String userName = name.getText().toString().trim();
        final String userCode = phone.getText().toString().trim();
        Map<String, Object> params = APIAuthorUtil.getParams(this);
        params.put("userName", userName);
        // userCode 是新联系人的手机号，签名随之按它重新计算
        params.put(HttpParams.USER_ACCOUNT, userCode);
        try {
            // The account and signature from getParams are replaced, so for timestamp T and phone
            // P the encrypted text is T-P.
            params.put(HttpParams.SIGNATURE,
                    AESOperator.encrypt(params.get(HttpParams.TIMESTAMP) + "-" + userCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // checkValue has already made sure selectedRole is set before this line runs.
        params.put(HttpParams.ROLE_ID, String.valueOf(selectedRole.getId()));
        // Set just before posting, so the flag covers the whole round trip.
        isSaving = true;
        IRequest.post(TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/saveLinkmanInfo.do", params,
                new RequestListener() {

            @Override
            public void requestSuccess(Object tag, String response) {
                isSaving = false;
                Map<?, ?> values = JsonUtils.jsonToMap(response);
                mesg = "";
                if (values != null) {
                    // Only a status whose text parses as true counts as success;
                    // Boolean.parseBoolean returns false for anything else, for example "1".
                    if (values.get("status") != null && Boolean.parseBoolean(values.get("status").toString())) {
                        saved = buildContact(values.get("info"), userName, userCode);
                        isSaveSuccess = true;
                    }
                    // The server message is shown on success and failure alike; on a success with
                    // no msg, no toast appears but the broadcast and finish still happen.
                    if (values.get("msg") != null) {
                        mesg = values.get("msg").toString();
                    }
                }
                // Both outcomes go through the handler, so the toast and the finish are handled in
                // one place.
                handler.sendEmptyMessage(TOAST);
            }

            @Override
            public void requestError(Object tag, VolleyError e) {
                isSaving = false;
                mesg = getString(R.string.request_failed);
                handler.sendEmptyMessage(TOAST);
            }
        });
    }

    /** 由返回的 info（对象或数组）组成联系人，缺的字段用页面上填的值 */
    private Contacts buildContact(Object info, String userName, String userCode) {
        // Starts from an empty object, so a null or unparsable info, or an empty array, still
        // yields a contact built from the form values.
        JsonObject obj = new JsonObject();
        if (info != null) {
            try {
                JsonElement element = JsonParser.parseString(info.toString());
                // For an array, only the first element is used, and only if it is an object.
                if (element.isJsonArray()) {
                    JsonArray array = element.getAsJsonArray();
                    if (array.size() > 0 && array.get(0).isJsonObject()) {
                        obj = array.get(0).getAsJsonObject();
                    }
                } else if (element.isJsonObject()) {
                    obj = element.getAsJsonObject();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Server fields take priority and form values only fill gaps: info {"id":"7"} with the
        // name A typed in gives id 7, userName A, userCode from the phone field and roleName from
        // the chosen role.
        if (!obj.has("userName")) {
            obj.addProperty("userName", userName);
        }
        if (!obj.has("userCode")) {
            obj.addProperty("userCode", userCode);
        }
        if (!obj.has("roleName")) {
            obj.addProperty("roleName", selectedRole.getRoleName());
        }
        // Gson maps the object's keys onto Contacts fields by name and ignores keys that have no
        // matching field.
        return new Gson().fromJson(obj, Contacts.class);
    }

    // 检查输入
    private boolean checkValue() {
        String userName = name.getText().toString().trim();
        String userCode = phone.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Accepts only a 1 followed by exactly ten more digits; spaces, dashes or a country prefix
        // fail the match.
        if (!userCode.matches("^1\\d{10}$")) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The role is checked last, so name and phone errors are reported first.
        if (selectedRole == null) {
            Toast.makeText(this, "请选择角色", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
