/*
 * Sends a new password for the account named by the launching Intent's userCode extra. A tap on
 * next_step calls RequestUri, which uses the same timestamp and AES signature scheme as the login
 * screen and posts newPassword under tag TAG. On a true status it blanks the saved credentials,
 * starts a fresh LoginActivity, and finishes the login, register and verify-code screens through
 * their static currentActivity handles before finishing itself.
 */
package com.cylelix.elecbee.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.AndroidUtils;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 密码更改页面
 */
public class NewPasswordActivity extends BaseActivity implements RequestListener {

    //外层布局
    private LinearLayout linearlayout_register;
    //输入框加图标一个
    private LinearLayout linearlayout_phone_edit;
    //按钮的
    private LinearLayout linearlayout_nextstep_btn;
    //密码输入框的图标
    private ImageView image_register_phone;
    //输入框
    private EditText register_phone;
    //按钮
    private TextView next_step;
    /**
     * Rebuilt on each RequestUri call; date feeds both timesTamp and the signature text.
     */
    private SimpleDateFormat sDateFormat;
    private String date;
    /**
     * Checked in requestSuccess; a reply carrying any other tag is ignored there.
     */
    private final int TAG = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newpassword_layout);
        initSecondStringTitle("新密码",true,false);
        // initview must run before resizeViews, which sizes the views that initview looks up.
        initview();
        resizeViews();
    }

    /**
     * 适配
     */
    private void resizeViews() {
        // Sizes are truncated fractions of the cached screen size; with a height of 1280, the
        // input row gets (int)(1280 * 0.06338028169014084) = 81.
        int screenWidth = MyApplication.screenWidth;
        int screenHeight = MyApplication.screenHeight;


        //输入框的图标(宽高)
        int icon_register_phone_width = (int) (screenWidth * 0.034375);
        int icon_register_phone_height = (int) (screenHeight * 0.02464788732394366);
        //linearlayout_phone_edit的高度
        int linearlayout_phone_edit_height = (int) (screenHeight * 0.06338028169014084);
        //图标到输入框的间距
        int img_edit_padding = (int) (screenWidth * 0.0421875);
        //输入框到上面输入框的间距
        int linearlayout_register_padding_top = (int) (screenHeight * 0.017605633802816902);
        //整体布局的左右间距
        int linearlayout_register_padding = (int) (screenWidth * 0.025);
        //输入框内的左间距
        int register_phone_padding = (int) (screenWidth * 0.0328125);
        //输入框和按钮的上间距
        int next_step_padding_top = (int) (screenHeight * 0.03169014084507042);
        //按钮的高度
        int next_step_height = (int) (screenHeight * 0.05721830985915493);


        linearlayout_phone_edit.getLayoutParams().height=linearlayout_phone_edit_height;

        //图标
        image_register_phone.getLayoutParams().width = icon_register_phone_width;
        image_register_phone.getLayoutParams().height = icon_register_phone_height;

        //按钮高度
        next_step.getLayoutParams().height = next_step_height;

        //整体布局
        linearlayout_register.setPadding(linearlayout_register_padding, linearlayout_register_padding_top, linearlayout_register_padding, 0);
        //图标与edit间距
        linearlayout_phone_edit.setPadding(img_edit_padding, 0, 0, 0);
        //输入框左距离
        register_phone.setPadding(register_phone_padding, 0, 0, 0);


        // The button row uses the same side padding as the outer layout.
        linearlayout_nextstep_btn.setPadding(linearlayout_register_padding,next_step_padding_top,linearlayout_register_padding,0);


    }

    /**
     * 控件
     */
    private void initview() {
        next_step = (TextView) findViewById(R.id.next_step);
        //输入框
        register_phone = (EditText) findViewById(R.id.register_phone);
        //图标
        image_register_phone = (ImageView) findViewById(R.id.image_register_phone);
        linearlayout_register = (LinearLayout) findViewById(R.id.linearlayout_register);
        linearlayout_phone_edit = (LinearLayout) findViewById(R.id.linearlayout_phone_edit);
        linearlayout_nextstep_btn= (LinearLayout) findViewById(R.id.linearlayout_nextstep_btn);
        //监听
        next_step.setOnClickListener(this);
    }

    /**
     * 请求数据带时间戳和签名验证
     */
    private void RequestUri() {
        sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        date = sDateFormat.format(new Date());
        Map<String, Object> map = new HashMap<String, Object>();
        // The box named register_phone holds the new password; no empty check is made before it is
        // sent.
        map.put("newPassword", register_phone.getText().toString());
        // If the userCode extra is absent, getStringExtra returns null, so the map entry is null
        // and the signature text ends in "-null".
        map.put("userCode", getIntent().getStringExtra("userCode"));
        map.put("timesTamp", date);
        try {
            // If encryption throws, the request is still posted without a signature entry.
            map.put("signature", AESOperator.encrypt(date + "-" + getIntent().getStringExtra("userCode")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        IRequest.post(TAG, "http://203.0.113.10:8080/dmf/appDMFLoginAction/forgetPassword.do", map, this);
    }

    @Override
    public void requestSuccess(Object tag, String json) {
        if (tag.equals(TAG)) {
            if (JsonUtils.getJsonValue(json, "status").equals(true)) {
                Toast.makeText(getBaseContext(), JsonUtils.getJsonValue(json, "msg").toString(), Toast.LENGTH_SHORT).show();
                // The saved credentials are blanked so the fresh LoginActivity finds empty values
                // and leaves its fields empty.
                PreferenceUtils.setString(getBaseContext(), "userCode", "");
                PreferenceUtils.setString(getBaseContext(), "password", "");
                //更改成功
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                // startActivity returns before the new LoginActivity's onCreate runs, so
                // LoginActivity.currentActivity still points to the old instance here, and that
                // old instance is the one finished.
                LoginActivity.currentActivity.finish();
                RegisterActivity.currentActivity.finish();
                VerifyCodeActivity.currentActivity.finish();
                finish();
            } else {
                Toast.makeText(getBaseContext(), JsonUtils.getJsonValue(json, "msg").toString(), Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public void requestError(Object tag, VolleyError e) {
        // No loading dialog exists on this screen; the toast reflects network availability the
        // same way as on the login screen.
        if (AndroidUtils.isNetWork(getBaseContext())) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.isNetWork), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Only next_step is handled; every tap sends a new request.
            case R.id.next_step:
                //请求数据
                RequestUri();
                break;
        }
    }
}
