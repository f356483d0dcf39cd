/*
 * Runs the sign-in screen: it sizes its views as fractions of the screen size cached in
 * MyApplication, pre-fills the account and password from preferences, and routes button taps
 * through onClick. A login tap with both fields filled calls RequestUri, which shows a loading
 * dialog and posts the credentials with a timestamp and an AES signature under tag TAG. The reply
 * comes back in requestSuccess or requestError. On a true status the reply's user fields are saved
 * to preferences, MainActivity is started and this screen finishes. The static currentActivity
 * lets other screens finish this one.
 */
package com.cylelix.elecbee.ui.activity.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.UserInfo;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.ui.dialog.LoadingDialog;
import com.cylelix.elecbee.ui.myview.ClearEditText;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.AndroidUtils;
import com.cylelix.elecbee.util.Constants;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements RequestListener {
    private TextView login_btn;
    //注册
    private TextView register_btn;
    private TextView tv_explain;
    private TextView tv_name;
    private TextView forget_password;
    //跳过主页
    private TextView jump_btn;
    //登陆对话框
    private LoadingDialog dialog;
    //登陆输入框
    private ClearEditText login_phonenumber;
    //登陆密码
    private ClearEditText login_password;
    /**
     * Text of the reply's ytxsType array, set only when a success reply contains that key;
     * otherwise it keeps its earlier value or null.
     */
    private String ytxsType;
    //标题图片
    private ImageView login_logo;
    //手机输入框的图标
    private ImageView image_login_user;
    //密码输入框的图标
    private ImageView image_password_user;
    //账号输入框
    private LinearLayout linearlayout_login;
    //手机号码输入框
    private LinearLayout linearlayout_user_edit;
    //密码输入框
    private LinearLayout linearlayout_password_edit;
    //登陆按钮
    private LinearLayout linearlayout_login_btn;
    //根布局
    private LinearLayout scrollview_root_layout;
    /**
     * Rebuilt on each RequestUri call; date is sent both as timesTamp and inside the signature
     * text.
     */
    private SimpleDateFormat sDateFormat;
    private String date;
    /**
     * User parsed from the info object of the last successful reply; its getters supply the values
     * saved to preferences.
     */
    private UserInfo userInfos;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to the instance being
     * destroyed, so an older instance's teardown never clears a newer one.
     */
    public static LoginActivity currentActivity;

    /**
     * Passed to IRequest.post and compared in requestSuccess; the int is boxed to Integer 10, so
     * tag.equals(TAG) holds only for an Integer tag of that value.
     */
    private final int TAG = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist when BaseActivity's
        // onCreate runs.
        setContentView(R.layout.login_layout);
        super.onCreate(savedInstanceState);
        currentActivity = this;
        // initview must run before resizeViews, which reads the view fields that initview assigns.
        initview();
        //适配
        resizeViews();
    }

    /**
     * 适配
     */
    private void resizeViews() {
        // Each size below is a fixed fraction of the cached screen size, truncated by the int
        // cast; with a width of 720, the logo width is 720 * 0.21875 = 157.5, which becomes 157.
        int screenWidth = MyApplication.screenWidth;
        int screenHeight = MyApplication.screenHeight;

        //标题图片的宽度和高度
        int login_logo_width = (int) (screenWidth * 0.21875);
        int login_logo_height = (int) (screenHeight * 0.14524647887323944);

        //输入框密码的图标宽度
        int icon_password_img_width = (int) (screenWidth * 0.0390625);
        //输入框手机号码图标宽度
        int icon_login_width = (int) (screenWidth * 0.034375);
        //输入框的图标高度
        int icon_img_height = (int) (screenHeight * 0.02464788732394366);

        //按钮高度
        int login_btn_height = (int) (screenHeight * 0.05721830985915493);
        //整体布局的上间距
        int ic_login_top = (int) (screenHeight * 0.09683098591549295);
        //整体的左右间距
        int login_edit_padding_left = (int) (screenWidth * 0.025);
        //输入框的左间距
        int login_img_padding_left = (int) (screenWidth * 0.0421875);
        //图标和输入框的左间距
        int edit_padding_left = (int) (screenWidth * 0.0328125);
        //输入框高度
        int login_edit_height = (int) (screenHeight * 0.058098591549295774);
        //登陆按钮的上间距
        int login_btn_loginTop = (int) (screenHeight * 0.03345070422535211);
        //登陆按钮的下间距
        int login_btn_loginbottom = (int) (screenHeight * 0.15845070422535212);
        //跳过按钮的宽度和高度
        int jump_btn_width = (int) (screenWidth * 0.2125);
        int jump_btn_height = (int) (screenHeight * 0.040492957746478875);
        //标题的上下间距
        int tv_name_padding_top = (int) (screenHeight * 0.02112676056338028);
        int tv_name_padding_bottom = (int) (screenHeight * 0.01232394366197183);
        //注册和登陆按钮一样高

        login_logo.getLayoutParams().width = login_logo_width;
        // These write into the views' existing LayoutParams during onCreate, before any layout
        // pass, so the first layout uses them.
        login_logo.getLayoutParams().height = login_logo_height;
        linearlayout_user_edit.getLayoutParams().height = login_edit_height;
        linearlayout_password_edit.getLayoutParams().height = login_edit_height;

        image_login_user.getLayoutParams().width = icon_login_width;
        image_login_user.getLayoutParams().height = icon_img_height;
        image_password_user.getLayoutParams().width = icon_password_img_width;
        image_password_user.getLayoutParams().height = icon_img_height;

        login_btn.getLayoutParams().height = login_btn_height;
        // The register button reuses the login button height so both buttons match.
        register_btn.getLayoutParams().height = login_btn_height;
        jump_btn.getLayoutParams().width = jump_btn_width;
        jump_btn.getLayoutParams().height = jump_btn_height;
        //左右宽度一样
        login_phonenumber.setPadding(edit_padding_left, 0, edit_padding_left, 0);
        login_password.setPadding(edit_padding_left, 0, edit_padding_left, 0);
        tv_name.setPadding(0, tv_name_padding_top, 0, tv_name_padding_bottom);
        // forget_password reuses edit_padding_left as its top padding and the outer side margin as
        // its right padding.
        forget_password.setPadding(0, edit_padding_left, login_edit_padding_left, 0);

        //整体的边框距离
        linearlayout_login.setPadding(login_edit_padding_left, login_btn_height, login_edit_padding_left, 0);
        //登陆账号部分到输入框的左间距
        linearlayout_user_edit.setPadding(login_img_padding_left, 0, 0, 0);
        //登陆密码部分到输入框的左间距
        linearlayout_password_edit.setPadding(login_img_padding_left, 0, 0, 0);

        //登陆按钮部分的间距
        linearlayout_login_btn.setPadding(login_edit_padding_left, login_btn_loginTop, login_edit_padding_left, login_btn_loginbottom);
        //将屏幕适当下移
        scrollview_root_layout.setPadding(0, ic_login_top, 0, 0);
    }

    /**
     * 控件
     */
    private void initview() {
        //登陆
        login_btn = (TextView) findViewById(R.id.login_btn);
        //注册
        register_btn = (TextView) findViewById(R.id.register_btn);
        tv_explain = (TextView) findViewById(R.id.tv_explain);
        tv_name = (TextView) findViewById(R.id.tv_name);
        //忘记密码
        forget_password = (TextView) findViewById(R.id.forget_password);
        //跳过
        jump_btn = (TextView) findViewById(R.id.jump_btn);

        //说明文字字体
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/qxybxsj.ttf");
        // The font is loaded from assets on every initview call and applied only to tv_explain;
        // createFromAsset throws if the asset is missing, which stops onCreate.
        tv_explain.setTypeface(tf);
        //图标
        login_logo = (ImageView) findViewById(R.id.login_logo);
        //账户名
        image_login_user = (ImageView) findViewById(R.id.image_login_user);
        //密码
        image_password_user = (ImageView) findViewById(R.id.image_password_user);

        //账户输入框
        login_phonenumber = (ClearEditText) findViewById(R.id.login_phonenumber);
        //密码输入框
        login_password = (ClearEditText) findViewById(R.id.login_password);
        //账号输入框
        linearlayout_login = (LinearLayout) findViewById(R.id.linearlayout_login);
        //账户输入框
        linearlayout_user_edit = (LinearLayout) findViewById(R.id.linearlayout_user_edit);
        //密码输入框
        linearlayout_password_edit = (LinearLayout) findViewById(R.id.linearlayout_password_edit);
        //登陆按钮
        linearlayout_login_btn = (LinearLayout) findViewById(R.id.linearlayout_login_btn);
        scrollview_root_layout = (LinearLayout) findViewById(R.id.scrollview_root_layout);
        // This activity is the listener for all four buttons, so their taps arrive in onClick.
        login_btn.setOnClickListener(this);
        register_btn.setOnClickListener(this);
        forget_password.setOnClickListener(this);
        jump_btn.setOnClickListener(this);
        // These credentials are saved by a successful login. onResume may blank them, but only
        // after this has already read them, so the blanking shows up on the next onCreate.
        String userCode = PreferenceUtils.getString(this, "userCode");
        String password = PreferenceUtils.getString(this, "password");
        // Both fields are filled when either saved value is non-empty, so one of them may be set
        // to an empty string.
        if (!StringUtils.isEmpty(userCode) || !StringUtils.isEmpty(password)) {
            login_phonenumber.setText(userCode);
            login_password.setText(password);
        }
        //把光标设置到输入字符的最后
        login_phonenumber.setSelection(login_phonenumber.getText().length());
    }

    /**
     * BaseActivity handles the tap first; then dispatch is by view id, and ids not listed here do
     * nothing further.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.register_btn:
                // Register and forgot-password both open RegisterActivity; only this saved
                // forgetpassword flag, false here and true below, tells the two apart.
                PreferenceUtils.setBoolean(getBaseContext(), "forgetpassword", false);
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.login_btn:
                // The account is checked before the password, so at most one toast shows; the
                // request is sent only when StringUtils.isEmpty is false for both.
                if (StringUtils.isEmpty(login_phonenumber.getText().toString())) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.phone_empty), Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(login_password.getText().toString())) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.password_empty), Toast.LENGTH_SHORT).show();
                } else {
                    RequestUri(login_phonenumber.getText().toString(), login_password.getText().toString());
                }
                break;
            case R.id.forget_password:
                PreferenceUtils.setBoolean(getBaseContext(), "forgetpassword", true);
                Intent intent_forget = new Intent(this, RegisterActivity.class);
                startActivity(intent_forget);
                break;
            // Skips login: MainActivity opens without any user data being saved, and finish
            // removes this screen from the back stack.
            case R.id.jump_btn:
                Intent intent_jump_btn = new Intent(this, MainActivity.class);
                startActivity(intent_jump_btn);
                finish();
                break;
        }
    }

    /**
     * 请求登录接口
     */
    public void RequestUri(String phone, String pwd) {
        // Each call builds a new dialog and overwrites the field; closeDialog can only dismiss the
        // one currently referenced.
        dialog = new LoadingDialog(this);
        dialog.setLoadText("正在登录...");
        dialog.show();
        // The timestamp is local time as fourteen digits, running from the year down to the
        // seconds.
        sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        date = sDateFormat.format(new Date());
        Map<String, Object> map = new HashMap<>();
        map.put("password", pwd);
        map.put("userCode", phone);
        map.put("timesTamp", date);
        try {
            // The timestamp and account are joined by a hyphen before encryption, so the signature
            // changes every second. If encryption throws, the stack trace is printed and the
            // request still goes out without a signature entry.
            map.put("signature", AESOperator.encrypt(date + "-" + phone));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply is delivered to this listener's requestSuccess or requestError along with TAG.
        IRequest.post(TAG, "http://203.0.113.10:8080/dmf/appDMFLoginAction/login.do", map, this);
    }

    @Override
    public void requestSuccess(Object tag, String json) {
        // A reply with any other tag is ignored, and the loading dialog then stays open.
        if (tag.equals(TAG)) {
            // status must equal Boolean true; any other value, including the string "true", takes
            // the else branch and shows msg.
            if (JsonUtils.getJsonValue(json, "status").equals(true)) {
                // This empty UserInfo is what remains if parsing throws JSONException before
                // getObject assigns the parsed value.
                userInfos = new UserInfo();
                try {
                    // Parsing into a JSONObject and converting it back to text checks that the
                    // reply is valid JSON before getObject reads info from it.
                    JSONObject jsonObject = new JSONObject(json);
                    userInfos = JsonUtils.getObject(jsonObject.toString(), "info", UserInfo.class);
                    // contains is a plain substring test on the raw reply, so the key name
                    // appearing anywhere in the text triggers the array read.
                    if (json.contains("ytxsType")) {
                        ytxsType = JsonUtils.getJsonArray("ytxsType", json).toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The raw reply and each user field are stored under fixed keys; the password
                // comes from the input box, not from the reply.
                PreferenceUtils.setString(this, "login_info", json);
                PreferenceUtils.setString(this, "password", login_password.getText().toString());
                PreferenceUtils.setString(this, "userCode", userInfos.getUserCode());
                PreferenceUtils.setString(this, "entId", userInfos.getEntId());
                PreferenceUtils.setString(this, "industryCode", userInfos.getIndustryCode());
                PreferenceUtils.setString(this, "areaCode", userInfos.getAreaCode());
                PreferenceUtils.setString(this, "provinceCode", userInfos.getProvinceCode());
                PreferenceUtils.setString(this, "cityCode", userInfos.getCityCode());
                PreferenceUtils.setString(this, "city", userInfos.getCity());
                PreferenceUtils.setString(this, "area", userInfos.getArea());
                PreferenceUtils.setString(this, "address", userInfos.getAddress());
                PreferenceUtils.setString(this, "userId", userInfos.getUserId());
                PreferenceUtils.setString(this, "entName", userInfos.getEntName());
                PreferenceUtils.setString(this, "province", userInfos.getProvince());
                PreferenceUtils.setString(this, "userName", userInfos.getUserName());

                PreferenceUtils.setString(this, "orgRelationId", userInfos.getOrgRelationId());

                PreferenceUtils.setString(this, "roleId", userInfos.getRoleId());
                PreferenceUtils.setString(this, "industryName", userInfos.getIndustryName());
                // When this reply lacks ytxsType, the value saved here is whatever the field held
                // before, possibly null.
                PreferenceUtils.setString(this, Constants.YTXSTYPE, ytxsType);
                // The dialog is dismissed before finish, after MainActivity has been started.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                closeDialog();
                finish();
            } else {
                closeDialog();
                // Shows the server's msg text as the reason the login failed.
                Toast.makeText(getBaseContext(), JsonUtils.getJsonValue(json, "msg").toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void requestError(Object tag, VolleyError e) {
        // Unlike requestSuccess, this closes the dialog for any tag. The toast then depends on
        // network state: request_failed when the device is online, isNetWork when it is not.
        closeDialog();
        if (AndroidUtils.isNetWork(getBaseContext())) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.isNetWork), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The null check covers an error that arrives before RequestUri has ever built a dialog;
     * isShowing skips a dialog that is already gone.
     */
    private void closeDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isChanged works as a one-shot flag: when it is set, the saved account and password are
        // blanked and the flag is reset, so the clearing happens once each time the flag is set.
        if (PreferenceUtils.getBoolean(getBaseContext(), "isChanged")) {
            PreferenceUtils.setString(getBaseContext(), "userCode", "");
            PreferenceUtils.setString(getBaseContext(), "password", "");
            PreferenceUtils.setBoolean(getBaseContext(), "isChanged", false);
        }
    }

    @Override
    protected void onDestroy() {
        // The static handle is cleared only when this same instance is really finishing, not on a
        // destroy caused by a configuration change.
        if (currentActivity == this && isFinishing()) {
            currentActivity = null;
        }
        super.onDestroy();
    }
}
