/*
 * Shows the parameters of one meter device, passed in as JSON, and lets the user type or dictate a
 * reading for each, then checks and submits the readings to the server and handles the server's
 * range checks. onCreate sets up the speech recognizer, and through initView and setData it parses
 * the intent's "json" extra into devParamInfos and binds that list to an adapter whose rows each
 * hold an input box and a microphone button. Tapping save reads each child row of the list and
 * joins the readings and parameter ids with commas into orgData and save_parmsids before
 * RequestUri sends them. requestSuccess then either confirms the save or, for flags 1 to 3, opens
 * a two-step dialog whose second step resends the same stored values with a range the user types.
 * Voice input runs through btnListener1, which stores the target box in et_name, and printResult,
 * which joins the partial results and writes them into that box only when they form a number.
 */
package com.cylelix.elecbee.meter_reading;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.DevInfoNew;
import com.cylelix.elecbee.bean.EnergyType;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.myview.IOSAlertDialog;
import com.cylelix.elecbee.ui.myview.MyDialog;
import com.cylelix.elecbee.ui.myview.MyListview;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.AndroidUtils;
import com.cylelix.elecbee.util.FormatJSON;
import com.cylelix.elecbee.util.JsonParser;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.T;
import com.cylelix.elecbee.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码扫码
 */
public class ErweimaActivity extends CheckRecordPermissionsActivity implements
        RequestListener {
    /**
     * Looked up once in initView and sized in resizeViews, so resizeViews must run after initView.
     */
    private ImageView back_img, img_more, img_first, img_history;
    private TextView title, tv_parent, tv_save, tv_is, tv_devTime;
    private RelativeLayout rel_bottom, rel_all;
    private LinearLayout linearlayout_list, linearlayout_time, lin_first_list,
            lin_child, lin_save_btn, lin_more_btn, lin_history;
    /**
     * Shows one row per entry of devParamInfos; the save handler reads the readings back from its
     * child views, not from the adapter.
     */
    private MyListview my_listview;
    private DevParmsAdapter adapter;
    /**
     * Parsed from the intent's "json" extra; the first entry supplies the device name, energy
     * type, meter id and coefficient, so it must hold at least one element.
     */
    private ArrayList<DevInfoNew> devParamInfos;
    /**
     * date is the yyyyMMddHHmmss timestamp of the latest submit and also goes into the signature;
     * date1 is today as yyyyMMdd; date_dev is the start-up time shown to the user; msg holds the
     * last range-check warning, which is shown when either dialog step is cancelled.
     */
    private String date, date1, msg, date_dev;
    private SimpleDateFormat sDateFormat, sdFormat, sdFormat1;
    private RelativeLayout rel_top;
    private EditText et_middle;
    private LinearLayout rel_title;
    private TextView cancel;
    private TextView confirm;
    private TextView tv_top, tv_middle, tv_cancel1, tv_confirm1, tv_top1;
    ImageLoader imageLoader;
    /**
     * Set by btnListener1 to the row box that started dictation, and printResult writes into it,
     * so it stays null until a microphone button is tapped.
     */
    private EditText et_name = null;// 语音转换后赋入的名称

    /*********************** 语音识别 **********************************/
    // 语音听写对象
    private SpeechRecognizer mIat;
    /**
     * Reassigned at each step of the save loop to the current row's input box.
     */
    private EditText et_userName;
    // 语音听写UI
    private RecognizerDialog mIatDialog;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    // 引擎类型
    private String mEngineType = "cloud";
    private SharedPreferences mSharedPreferences;

    /**
     * True from the moment a microphone button starts dictation until printResult first sees a
     * non-numeric result, so the format warning and the dialog dismissal happen at most once per
     * dictation.
     */
    private boolean isDialog;

    /**
     * Compiled in onCreate; the save handler uses it to accept digits with an optional decimal
     * part, such as "12", "12." or "12.5", and to reject "", "-3" or "1,5".
     */
    Pattern pattern;

    /**
     * Kept from the last save tap so the range dialog's confirm step can resend the same
     * submission with only the range added.
     */
    private String save_meterId, save_devId, save_parmsids, save_rectime,
            save_time, save_devXs;

    // 提交的抄表读数，多个参数时以逗号分隔
    private String orgData = "";

    /**
     * Request tag passed to IRequest.get; requestSuccess handles a response only when its tag
     * equals this value, 10.
     */
    private final int TAG = 10;

    /**
     * Copied from the first parsed entry in getData and sent with every submission.
     */
    String dev_XS = "", meterId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erweima);
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        SpeechUtility.createUtility(ErweimaActivity.this, "appid=YOUR_APP_ID");

        mEngineType = "cloud";
        // The recognizer and its dialog are created after the utility setup above, and both report
        // a failed init through mInitListener.
        mIat = SpeechRecognizer.createRecognizer(ErweimaActivity.this,
                mInitListener);
        mIatDialog = new RecognizerDialog(ErweimaActivity.this, mInitListener);

        // 初始化缓存对象.
        mSharedPreferences = getSharedPreferences(
                "com.iflytek.setting", MODE_PRIVATE);
        imageLoader = ImageLoader.getInstance();
        // initView fills devParamInfos and the list; resizeViews afterwards relies on the views it
        // looked up.
        initView();

        pattern = Pattern.compile("^[0-9]+(\\.[0-9]*)?$"); // 判断输入是否为数字的正则表达式

        resizeViews();
    }

    @Override
    protected void onDestroy() {
        // Cancels any dictation in progress before the recognizer is released, and dismisses the
        // dialog so it does not outlive the activity window.
        if (mIat != null) {
            mIat.cancel();
            mIat.destroy();
        }
        if (mIatDialog != null) {
            mIatDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Appends each element of the "info" array to devParamInfos and copies devXS and meterId from
     * the first one; an empty array makes get(0) throw, and a JSON error is only printed, which
     * leaves the list unchanged.
     */
    private void getData(String json) {
        try {

            JSONObject jsonObj = new JSONObject(json);
            JSONArray jsonArry = jsonObj.getJSONArray("info");

            // json解析
            devParamInfos.addAll((List<DevInfoNew>) (JsonUtils.getArray(
                    jsonArry.toString(), DevInfoNew.class)));
            dev_XS = devParamInfos.get(0).getDevXS();
            meterId = devParamInfos.get(0).getMeterId();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initView() {

        // tv_devTime uses this minute-precision format; the save handler later takes its first ten
        // characters, the yyyy-MM-dd part, as the data date.
        sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 精确到时间
        date_dev = sdFormat.format(new Date());

        rel_title = (LinearLayout) findViewById(R.id.rel_title);
        title = (TextView) findViewById(R.id.title);
        back_img = (ImageView) findViewById(R.id.back_img);
        tv_parent = (TextView) findViewById(R.id.tv_parent);
        tv_save = (TextView) findViewById(R.id.tv_save);
        img_more = (ImageView) findViewById(R.id.img_more);
        img_first = (ImageView) findViewById(R.id.img_first);
        img_history = (ImageView) findViewById(R.id.img_history);
        tv_is = (TextView) findViewById(R.id.tv_is);
        tv_devTime = (TextView) findViewById(R.id.tv_devTime);
        // 将当前本机时间显示出来
        tv_devTime.setText(date_dev);
        linearlayout_list = (LinearLayout) findViewById(R.id.linearlayout_list);
        linearlayout_time = (LinearLayout) findViewById(R.id.linearlayout_time);
        lin_first_list = (LinearLayout) findViewById(R.id.lin_first_list);

        lin_child = (LinearLayout) findViewById(R.id.lin_child);
        lin_save_btn = (LinearLayout) findViewById(R.id.lin_save_btn);
        lin_more_btn = (LinearLayout) findViewById(R.id.lin_more_btn);
        lin_history = (LinearLayout) findViewById(R.id.lin_history);
        my_listview = (MyListview) findViewById(R.id.my_listview);
        rel_all = (RelativeLayout) findViewById(R.id.rel_all);

        // Must exist before setData runs, because setData fills it through getData and hands it to
        // the adapter.
        devParamInfos = new ArrayList<DevInfoNew>();

        rel_all.setVisibility(View.VISIBLE);

        setData();

        // These clicks are handled in onClick below.
        linearlayout_time.setOnClickListener(this);
        back_img.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    /**
     * Loads the intent's "json" extra, shows the first entry's name and energy-type icon, and
     * binds the adapter. It shows tv_is when the first entry's insert date equals today's
     * yyyyMMdd.
     */
    private void setData() {
        sdFormat1 = new SimpleDateFormat("yyyyMMdd");
        date1 = sdFormat1.format(new Date());
        String json = getIntent().getStringExtra("json");
        getData(json);

        title.setText(devParamInfos.get(0).getDevName());
        tv_parent.setText(devParamInfos.get(0).getDevName());
        imageLoader.displayImage(
                "assets://" + getPicName(devParamInfos.get(0).getEneType()),
                img_first);

        adapter = new DevParmsAdapter(devParamInfos, this);
        my_listview.setAdapter(adapter);

        if (devParamInfos.size() == 1) {
            lin_more_btn.setVisibility(View.GONE);

        } else {
            lin_more_btn.setVisibility(View.GONE);
        }

        if (devParamInfos.get(0).getInsertDataTime().equals(date1)) {
            tv_is.setVisibility(View.VISIBLE);
        } else {
            tv_is.setVisibility(View.GONE);
        }
    }

    /**
     * Sets paddings and sizes as fixed fractions of width and height so the layout scales with the
     * screen; for example 0.03125 of a 1080-pixel width is 33.75, which the int cast truncates to
     * 33.
     */
    private void resizeViews() {
        int lin_paddind_top = (int) (0.014084507042253521 * height);
        int more_paddind = (int) (0.017605633802816901 * height);
        int btn_paddind_top = (int) (0.030809859154929577 * height);
        int lin_paddind_left = (int) (0.025 * width);
        int lin_paddind_left_first = (int) (0.03125 * width);
        int lin_height = (int) (0.06690140845070422 * height);
        int btn_height = (int) (0.044014084507042251 * height);
        int btn_width = (int) (0.234375 * width);
        int img_height = (int) (0.013204225352112676 * height);
        int img_width = (int) (0.0296875 * width);
        // 定义标题部分
        int linearlayout_height = (int) (0.07922535211267606 * height);
        int img_back_width = (int) (0.109375 * width);
        int img_back_height = (int) (0.061619718309859156 * height);
        int title_padding_left = (int) (0.034375 * width);
        linearlayout_list.setPadding(lin_paddind_left, lin_paddind_top,
                lin_paddind_left, 0);
        lin_first_list.setPadding(lin_paddind_left_first, 0,
                lin_paddind_left_first, 0);
        lin_first_list.getLayoutParams().height = lin_height;

        tv_parent.setPadding(lin_paddind_left, 0, 0, 0);
        img_first.getLayoutParams().height = (int) (0.028169014084507043 * height);
        img_first.getLayoutParams().width = (int) (0.05 * width);
        img_history.getLayoutParams().height = (int) (0.022007042253521125 * height);
        img_history.getLayoutParams().width = (int) (0.05625 * width);
        lin_child.setPadding(lin_paddind_left, lin_paddind_top,
                lin_paddind_left, 0);
        lin_history.setPadding((int) (0.15625 * width), 0, 0, 0);
        linearlayout_time.getLayoutParams().height = lin_height;
        linearlayout_time.setPadding(lin_paddind_left_first, 0,
                lin_paddind_left_first, 0);
        lin_save_btn.setPadding(0, btn_paddind_top, 0, more_paddind);
        tv_save.getLayoutParams().height = btn_height;
        tv_save.getLayoutParams().width = btn_width;
        img_more.getLayoutParams().height = img_height;
        img_more.getLayoutParams().width = img_width;
        lin_more_btn.setPadding(more_paddind, 0, more_paddind, more_paddind);

        rel_title.setPadding(title_padding_left, 0, title_padding_left, 0);
        back_img.getLayoutParams().width = img_back_width;
        back_img.getLayoutParams().height = img_back_height;

        title.getLayoutParams().height = linearlayout_height;

    }

    /**
     * 提交抄表数据
     */
    private void RequestUri(String time, String meterId, String devid,
            String dev_Xs,
            String parmsids, String rec_time, String range) {

        // The timestamp made here goes into both timesTamp and the signature, so the two always
        // agree.
        sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        date = sDateFormat.format(new java.util.Date());
        Map<String, Object> map = new HashMap<String, Object>();
        // URLEncoder turns the space and colon in receiveTime into "+" and "%3A"; the yyyy-MM-dd
        // dataDate passes through unchanged.
        map.put("dataDate", URLEncoder.encode(time));
        map.put("meterId", meterId);
        map.put("devId", devid);
        map.put("entId", PreferenceUtils.getString(this, "entId"));
        map.put("orgRelationId",
                PreferenceUtils.getString(this, "orgRelationId"));
        map.put("devXS", dev_Xs);
        map.put("devParamIds", parmsids);
        // Read from the field rather than a parameter, so callers must fill orgData first; the
        // range dialog relies on it still holding the last readings.
        map.put("origDatas", orgData);
        map.put("timesTamp", date);
        map.put("userCode",
                PreferenceUtils.getString(getBaseContext(), "userCode"));
        map.put("rId", PreferenceUtils.getString(this, "roleId"));
        // Empty on a normal save; it carries the user's typed value when resent from the range
        // dialog.
        map.put("range", range);
        try {
            // The signature is the encrypted form of the timestamp, a dash and the user code. If
            // encryption throws, neither signature nor receiveTime is added, and the request is
            // still sent without them.
            map.put("signature",
                    AESOperator.encrypt(date + "-"
                            + PreferenceUtils.getString(getBaseContext(), "userCode")));
            map.put("receiveTime", URLEncoder.encode(rec_time));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 发送网络请求
        IRequest.get(
                TAG,
                "http://203.0.113.10:8080/dmf/meterManageAction/insertMeterData.do",
                map,
                this);
    }

    /**
     * 根据能耗类型获取图片
     * 
     * @param type
     *            能耗类型
     * @return 图片名
     */
    public String getPicName(String type) {
        // Looks up the energy types stored at login: when the saved "login_info" JSON has a
        // top-level "eneType" key, FormatJSON extracts that value and Gson parses it into
        // EnergyType objects.
        String picName = "";
        String json = PreferenceUtils
                .getString(getBaseContext(), "login_info");
        Map<?, ?> map_json = JsonUtils.jsonToMap(json);
        // 经过格式化后的json字符串
        String str_eneType = FormatJSON.format(json, "eneType");
        List<EnergyType> energyTypes = new ArrayList<EnergyType>();
        // The loop only tests whether the key is present, and a parse error leaves the list empty.
        Iterator<?> iterator = map_json.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            if (key.equals("eneType")) {
                try {
                    energyTypes = new Gson().fromJson(str_eneType,
                            new TypeToken<List<EnergyType>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The loop has no break, so if several entries share the type, the last one's image wins;
        // with no match the result stays "".
        for (EnergyType entypes : energyTypes) {
            if (entypes.getEneType().equals(type)) {
                picName = entypes.getImageName();
            }
        }
        return picName;

    }

    /*
     * （非 Javadoc）
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Calls the parent handler first, then handles this screen's three clickable views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.linearlayout_time:
                showDatePicker(tv_devTime);
                break;
            case R.id.tv_save:
                // Cleared first so readings from an earlier tap are not appended again.
                orgData = "";

                for (int i = 0; i < my_listview.getChildCount(); i++) {

                    LinearLayout linearLayout = (LinearLayout) my_listview
                            .getChildAt(i);// 根据指定位置获取子ListView对象
                    et_userName = (EditText) linearLayout
                            .findViewById(R.id.et_userName);// 从该listView子对象中获取输入框
                    // Rejects any text that does not match pattern, and any value with a leading
                    // zero unless it starts with "0.". "0.5" and "12" pass, while "05" and a lone
                    // "0" fail, and one bad row stops the whole save.
                    if (!pattern.matcher(et_userName.getText().toString())
                            .matches()
                            || (et_userName.getText().toString().startsWith("0")
                                    && !et_userName.getText().toString()
                                            .startsWith("0."))) {
                        T.show(ErweimaActivity.this, "数据输入有误,请重新输入", 1);
                        return;
                    }

                    // A single row stores its value alone; otherwise each value gets a trailing
                    // comma, so "12" and "3.5" give "12,3.5,", which is trimmed below.
                    if (my_listview.getChildCount() == 1) {
                        orgData = et_userName.getText().toString();
                    } else {
                        orgData += et_userName.getText() + ",";
                    }

                }

                // Parameter ids are joined the same way: ids a, b, c become "a,b,c," and then lose
                // the last comma, giving "a,b,c".
                if (devParamInfos.size() != 1) {
                    save_parmsids = devParamInfos.get(0).getParamId() + ",";
                    for (int i = 1; i < devParamInfos.size(); i++) {
                        save_parmsids += devParamInfos.get(i).getParamId()
                                + ",";
                    }
                    save_parmsids = save_parmsids.substring(0,
                            save_parmsids.length() - 1);
                } else {
                    save_parmsids = devParamInfos.get(0).getParamId();
                }

                if (devParamInfos.size() == 1) {
                    orgData = orgData;
                } else {
                    // Drops the trailing comma added per row, turning "12,3.5," into "12,3.5".
                    orgData = orgData.substring(0, orgData.length() - 1);
                }

                save_time = tv_devTime.getText().toString()
                        .substring(0, 10);

                // The full "yyyy-MM-dd HH:mm" text becomes the receive time, while save_time keeps
                // only its date part; both stay in fields for a possible resend.
                save_rectime = tv_devTime.getText().toString();
                save_time = tv_devTime.getText().toString()
                        .substring(0, 10);

                // Sends with an empty range; requestSuccess decides whether a range must be asked
                // for.
                RequestUri(save_time, meterId, getIntent()
                        .getStringExtra("devId"), dev_XS, save_parmsids,
                        save_rectime,
                        "");

                break;
            default:
                break;
        }
    }

    /**
     * The save handler later reads tv back and cuts it with substring(0, 10), so the text in tv
     * must keep the "yyyy-MM-dd HH:mm" layout.
     */
    private void showDatePicker(final TextView tv) {
        final MyDialog dialog = new MyDialog(ErweimaActivity.this,
                R.style.Dialog, tv, true, 1, new MyDialog.LeaveMyDialogListener() {

                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {

                        }
                    }
                });
        dialog.show();
    }

    /**
     * 初始化Listener。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {

            // A failed init only raises a toast; later dictation calls still go ahead.
            if (code != ErrorCode.SUCCESS) {
                Toast.makeText(getBaseContext(), "初始化失败，错误码：" + code,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Clears the recognizer's parameters and sets them again before each dictation, writing each
     * setting to PreferenceUtils first and then reading it back into the recognizer.
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);

        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

        // The language preference is written as "mandarin" just before it is read back, so lag
        // holds that value and the zh_cn branch is taken with it as the accent.
        PreferenceUtils.setString(getBaseContext(), "iat_language_preference",
                "mandarin");

        // 设置语言
        String lag = PreferenceUtils.getString(getBaseContext(),
                "iat_language_preference");
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
        } else {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, lag);
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        PreferenceUtils.setString(getBaseContext(),
                "iat_vadbos_preference", "3000");
        // Values are in milliseconds: 3000 of silence before speech starts, and 2000 after it
        // ends.
        mIat.setParameter(SpeechConstant.VAD_BOS, PreferenceUtils.getString(getBaseContext(),
                "iat_vadbos_preference"));

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        PreferenceUtils.setString(getBaseContext(),
                "iat_vadeos_preference", "2000");
        mIat.setParameter(SpeechConstant.VAD_EOS, PreferenceUtils.getString(getBaseContext(),
                "iat_vadeos_preference"));

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        PreferenceUtils.setString(getBaseContext(),
                "iat_punc_preference", "0");
        // "0" asks for results without punctuation, so a dictated number carries no trailing mark
        // that would fail the number check in printResult.
        mIat.setParameter(SpeechConstant.ASR_PTT, PreferenceUtils.getString(getBaseContext(),
                "iat_punc_preference"));

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment
                .getExternalStorageDirectory() + "/msc/iat.wav");

    }

    /**
     * 显示录音权限不足的提示。
     */
    private void showPermissionDialog() {
        // Only informs the user; the positive button's handler is empty.
        final IOSAlertDialog iosAlertDialog = new IOSAlertDialog(this);
        iosAlertDialog.builder().setTitle("提示")
                .setMessage("当前应用缺少录音权限。\n请到\"设置\"页面打开所需权限。")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        // Used only when the "iat_show" preference is false and dictation runs without the dialog;
        // each of these callbacks reports progress as a toast.
        @Override
        public void onBeginOfSpeech() {
            Toast.makeText(getBaseContext(), "开始说话", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SpeechError error) {
            Toast.makeText(getBaseContext(), error.getPlainDescription(true),
                    Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onEndOfSpeech() {
            Toast.makeText(getBaseContext(), "结束说话", Toast.LENGTH_SHORT).show();
        }

        // Partial and final results both go to printResult, which writes the text only when isLast
        // is true.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results, isLast);

        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Called again and again while recording, so a toast is raised for every volume
            // update.
            Toast.makeText(getBaseContext(), "当前正在说话，音量大小：" + volume, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        // Results from the dialog take the same path as those from mRecognizerListener.
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results, isLast);
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            // Only error code 20006 is handled: the dialog is cancelled and the
            // recording-permission prompt is shown, and any other error is ignored.
            if (error.getErrorCode() == 20006) {
                mIatDialog.cancel();
                showPermissionDialog();
            }
        }

    };

    /**
     * Stores each partial result under its "sn" field in the insertion-ordered mIatResults, then
     * rebuilds the full text by joining all stored parts in order, so later parts extend earlier
     * ones.
     */
    private void printResult(RecognizerResult results, boolean isLast) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If "sn" cannot be read, sn is null, and the part is stored under a null key that any
        // later null-keyed part overwrites.
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        String str = resultBuffer.toString();

        // 将语音转化的中文转成阿拉伯数字，从零到九十九
        str = StringUtils.chineseDigitsToArabic(str);

        // 判断转换后的String是否为数字，如果是，执行SetText操作
        if (isContainChinese(str)) {
            // Only the final result is written: "0.5" and "12" go into the box, while "05" gets
            // the format warning. A lone "0" never reaches here because the number check rejects
            // it, so substring(0, 2) always has two characters.
            if (isLast) {
                if (str.substring(0, 1).equals("0")) {
                    if (str.substring(0, 2).equals("0.")) {
                        et_name.setText(str);
                        et_name.setSelection(et_name.getText().length());
                    } else {
                        Toast.makeText(getBaseContext(), "录入格式不正确，请重新录入！",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    et_name.setText(str);
                    et_name.setSelection(et_name.getText().length());
                }
            }
        } else {
            // Any non-numeric text, a partial result included, triggers this once per dictation:
            // it warns, dismisses the dialog and clears the box, and isDialog then stays false
            // until the next microphone tap.
            if (isDialog) {
                Toast.makeText(getBaseContext(), "录入格式不正确，请重新录入！", Toast.LENGTH_SHORT)
                        .show();
                mIatDialog.dismiss();
                et_name.setText("");
                isDialog = false;
            }
        }

    }

    /**
     * 判断是否为正数
     * 
     * @param str
     *            需要判断的字符串
     * @return 是否为正数
     */
    public static boolean isContainChinese(String str) {
        // 正数的正则表达式
        Pattern p = Pattern
                .compile("^(([0-9]+\\.[0-9]*[1-9][0-9]*)|([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*))$");
        // Accepts numbers with at least one nonzero digit: "12", "0.5" and "3.0" match, while "0",
        // "0.0" and "1.2.3" do not. Leading zeros such as "007" also match, so printResult checks
        // those itself. With both anchors, find() behaves like a full match.
        Matcher m = p.matcher(str);
        return m.find();
    }

    /*
     * （非 Javadoc）
     * 
     * @see
     * com.cylelix.elecbee.net.RequestListener#requestSuccess(java.lang.Object,
     * java.lang.String)
     */
    @Override
    public void requestSuccess(Object tag, String json) {
        // tag is compared with the boxed TAG, so only responses to requests sent with tag 10 are
        // handled here.
        if (tag.equals(TAG)) {
            // A response without "flag" counts as a failure: its msg is shown and the stored
            // readings and ids are cleared.
            if (!json.contains("flag")) {
                T.showShort(this, JsonUtils.getJsonValue(json, "msg").toString());
                orgData = "";
                save_parmsids = "";
            } else {
                // flag "0" means the values passed the server's range checks, and a status of true
                // then marks the save by showing tv_is.
                if (JsonUtils.getJsonValue(json, "flag").equals("0")) {// 数据通过
                    if (JsonUtils.getJsonValue(json, "status").equals(true)) {
                        tv_is.setVisibility(View.VISIBLE);
                        Toast.makeText(getBaseContext(), JsonUtils.getJsonValue(json, "msg").toString(), Toast.LENGTH_SHORT).show();
                        // 数据入库成功，将状态符改变
                    } else {
                        Toast.makeText(getBaseContext(), JsonUtils.getJsonValue(json, "msg").toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Flags 1 to 3 each set msg to a matching warning, and flag 3 also shows it at
                    // once. The range dialog then opens; any other flag opens it with msg left
                    // over from before.
                    if (JsonUtils.getJsonValue(json, "flag").equals("1")) {
                        msg = "当前输入数据小于上一次抄表数据!";
                    } else if (JsonUtils.getJsonValue(json, "flag").equals("2")) {
                        msg = "当前输入数据大于下一次的抄表数据!";
                    } else if (JsonUtils.getJsonValue(json, "flag").equals("3")) {
                        msg = "最大量程小于上一次抄表的数据!";
                        T.showShort(this, msg);
                    }
                    ShowDialog();
                }
            }

        }
    }

    /**
     * Builds a two-step dialog: the top part asks whether to go on, and its confirm button hides
     * that part and shows the bottom part, where the user types a range that is sent with the
     * stored submission.
     */
    private void ShowDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.devdialog_layout,
                null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        // These locals shadow the width and height used in resizeViews, so the sizes here come
        // from the current display metrics.
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // The integer division runs first, so sizes round down in steps: a width of 720 gives
        // 720/64 = 11, times 50 = 550 pixels, and a height of 1280 gives 1280/50 = 25, times 11 =
        // 275.
        params.width = width / 64 * 50;
        params.height = height / 50 * 11;

        dialog.getWindow().setAttributes(params);

        cancel = (TextView) view.findViewById(R.id.tv_cancel);
        confirm = (TextView) view.findViewById(R.id.tv_confirm);

        // 第一个布局
        tv_top = (TextView) view.findViewById(R.id.tv_top);
        tv_middle = (TextView) view.findViewById(R.id.tv_middle);

        // 第二个布局
        tv_cancel1 = (TextView) view.findViewById(R.id.tv_cancel1);
        tv_confirm1 = (TextView) view.findViewById(R.id.tv_confirm1);
        tv_top1 = (TextView) view.findViewById(R.id.tv_top1);

        et_middle = (EditText) view.findViewById(R.id.et_middle);

        rel_top = (RelativeLayout) view.findViewById(R.id.rel_top);
        rel_bottom = (RelativeLayout) view.findViewById(R.id.rel_bottom);

        LinearLayout lin_1 = (LinearLayout) view.findViewById(R.id.lin_1);
        LinearLayout lin_bottom = (LinearLayout) view
                .findViewById(R.id.lin_bottom);
        LinearLayout lin_bottom1 = (LinearLayout) view
                .findViewById(R.id.lin_bottom1);

        tv_top.setPadding(0, (int) (0.017605633802816901 * height), 0,
                (int) (0.017605633802816901 * height));
        tv_top1.setPadding(0, (int) (0.017605633802816901 * height), 0,
                (int) (0.017605633802816901 * height));
        et_middle.getLayoutParams().height = (int) (0.061619718309859156 * height);
        lin_1.setPadding(0, 0, 0, (int) (0.017605633802816901 * height));
        lin_bottom.getLayoutParams().height = (int) (0.07042253521126761 * height);
        lin_bottom1.getLayoutParams().height = (int) (0.07042253521126761 * height);

        // 第一个对话框的取消按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            // Cancelling either step shows the stored warning and clears orgData, so the readings
            // must be entered and saved again.
            public void onClick(View v) {
                T.showShort(ErweimaActivity.this, msg);
                dialog.dismiss();
                orgData = "";
            }
        });

        // 确定按钮，跳转到第二个对话框
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switches to the second step in place; the same Dialog stays open.
                rel_bottom.setVisibility(View.VISIBLE);
                rel_top.setVisibility(View.GONE);

            }
        });

        // 第二个对话框取消按钮
        tv_cancel1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                T.showShort(ErweimaActivity.this, msg);
                dialog.dismiss();
                orgData = "";
            }
        });

        // 确定按钮，保存数据并且关闭对话框
        tv_confirm1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resends the values stored by the last save tap, plus the typed range; orgData
                // still holds the readings because only a cancel clears it here.
                RequestUri(save_time, meterId, getIntent()
                        .getStringExtra("devId"), dev_XS, save_parmsids,
                        save_rectime,
                        et_middle.getText().toString());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /*
     * （非 Javadoc）
     * 
     * @see
     * com.cylelix.elecbee.net.RequestListener#requestError(java.lang.Object,
     * com.android.volley.VolleyError)
     */
    @Override
    public void requestError(Object tag, VolleyError error) {
        // A failed request is reported as a server failure when a network is available, and
        // otherwise as a connectivity message; both texts come from string resources.
        if (AndroidUtils.isNetWork(this))
            Toast.makeText(this,
                    getResources().getString(R.string.request_failed),
                    Toast.LENGTH_SHORT)
                    .show();
        else
            Toast.makeText(this,
                    getResources().getString(R.string.isNetWork),
                    Toast.LENGTH_SHORT)
                    .show();
    }

    /**
     * Shares the activity's devParamInfos list, so its rows show what getData loaded: each row has
     * the parameter name, an input box hinted with its unit, and a microphone button.
     */
    class DevParmsAdapter extends BaseAdapter {
        private Context mContext;
        private List<DevInfoNew> devParamInfos;

        public DevParmsAdapter(List<DevInfoNew> devParamInfos, Context mContext) {
            this.devParamInfos = devParamInfos;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return devParamInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the DevInfoNew entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Sizes are applied only when a row is inflated; recycled rows keep them and are found
            // again through the ViewHolder stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.devparmsinfo_item, parent, false);
                holder.tv_parmsUnit = (TextView) convertView
                        .findViewById(R.id.tv_parmsUnit);
                holder.et_userName = (EditText) convertView
                        .findViewById(R.id.et_userName);
                holder.lin_list = (LinearLayout) convertView
                        .findViewById(R.id.lin_list);
                holder.lin_item = (LinearLayout) convertView
                        .findViewById(R.id.lin_item);
                holder.iat_recognize = (ImageView) convertView
                        .findViewById(R.id.iat_recognize);

                int width = MyApplication.screenWidth;
                int height = MyApplication.screenHeight;

                int lin_height = (int) (0.06690140845070422 * height);
                int lin_paddind_top = (int) (0.014084507042253521 * height);
                int lin_paddind_left_first = (int) (0.03125 * width);

                holder.lin_list.setPadding(0, lin_paddind_top, 0, 0);
                holder.lin_item.getLayoutParams().height = lin_height;
                holder.lin_item.setPadding(lin_paddind_left_first, 0, 0, 0);
                holder.iat_recognize.getLayoutParams().height = (int) (0.044014084507042251 * height);
                holder.iat_recognize.getLayoutParams().width = (int) (0.0859375 * width);
                holder.et_userName
                        .setPadding(0, 0, lin_paddind_left_first, 0);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The text and hint are refreshed on every call, since a recycled view may have shown
            // another parameter.
            holder.tv_parmsUnit.setText(devParamInfos.get(position)
                    .getParamNm());
            holder.et_userName.setHint("请输入表读数("
                    + devParamInfos.get(position).getParamUnit() + ")");

            // A new listener is attached each time, so the button always targets the input box of
            // the row now shown.
            holder.iat_recognize
                    .setOnClickListener(new btnListener1(holder.et_userName) {
                    });

            return convertView;
        }

        class ViewHolder {
            TextView tv_parmsUnit;
            EditText et_userName;
            ImageView iat_recognize;
            LinearLayout lin_list, lin_item;
        }

        /**
         * Starts dictation for one row's input box.
         */
        class btnListener1 implements View.OnClickListener {
            private EditText et_userName;

            public btnListener1(EditText et_usetName) {
                this.et_userName = et_usetName;
            }

            public void onClick(View v) {
                // Order matters here: isDialog and et_name must be set and the old parts cleared
                // before recognition starts, because printResult reads all three.
                isDialog = true;

                et_name = et_userName;
                et_name.setText(null);// 清空显示内容

                mIatResults.clear();
                // 设置参数
                setParam();
                // 显示听写对话框
                boolean isShowDialog = PreferenceUtils.getBoolean(
                        getBaseContext(), "iat_show", true);
                // The "iat_show" preference, true by default, chooses between the dialog with
                // mRecognizerDialogListener and silent listening with mRecognizerListener; only
                // silent listening returns a code to check.
                if (isShowDialog) {
                    mIatDialog.setListener(mRecognizerDialogListener);
                    mIatDialog.show();
                    Toast.makeText(getBaseContext(), "请开始说话...",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 不显示听写对话框
                    int ret = mIat.startListening(mRecognizerListener);
                    if (ret != ErrorCode.SUCCESS) {
                        Toast.makeText(getBaseContext(), "听写失败,错误码：" + ret,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getBaseContext(), "请开始说话...",
                                Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }

    }
}
