/*
 * Shows the parameters recorded for one device reading as editable rows and sends corrected values
 * to the server. initview unpacks parallel lists from the arguments (names, values, units,
 * parameter ids), indexed by row position, and DevParmsAdapter shows either the first row or all
 * rows depending on the code flag that the more button toggles. Saving checks each visible row,
 * joins the values and parameter ids with commas, and RequestUri sends them with user data from
 * preferences. requestSuccess then either confirms the save or opens a dialog that can resend the
 * same values with a range. Each row's microphone button fills its field through the speech
 * recognizer, and printResult only accepts results that read as numbers.
 */
package com.cylelix.elecbee.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.cylelix.elecbee.bean.DevHistoryInfo;
import com.cylelix.elecbee.bean.EnergyType;
import com.cylelix.elecbee.meter_reading.FootmarkActivity;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.myview.IOSAlertDialog;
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

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看设备参数数据
 */
public class DevHistoryFragment extends BaseFragment implements
        RequestListener, OnClickListener {
    TextView tv_save;
    private DevParmsAdapter devParmsAdapter;
    /**
     * Save reads each row's EditText straight from this list's child views, so only rows currently
     * laid out are saved.
     */
    MyListview my_listview;
    private ArrayList<DevHistoryInfo> devHistoryInfos;
    private ArrayList<String> devname;
    private ArrayList<String> parms;
    /**
     * Parameter names, one per row; a size of one hides the more button, and in expanded mode its
     * size is the row count.
     */
    private ArrayList<String> parmsList;
    private ArrayList<ArrayList<String>> parmsidslistall;
    /**
     * Current value of each row, indexed by position; the row text watchers write edits back into
     * it, so values survive views being recycled.
     */
    private ArrayList<String> orgdataslist;
    private ArrayList<String> unitlist;
    private ArrayList<String> devXSlist;
    private ArrayList<String> idlist;
    /**
     * Joined by dealData into parmsids; the join covers the whole list, not only the rows on
     * screen.
     */
    private ArrayList<String> parmsidslist;
    private ImageLoader imageLoader;
    ImageView img_more, img_first;
    LinearLayout lin_first_list, lin_child, lin_save_btn,
            lin_more_btn,
            linearlayout_list;
    TextView tv_parent;
    private String eneType, dev_title, parmsId = "";
    private String devId, meterId;
    private String date;
    Pattern pattern;
    private boolean CODE = true, ZERO = true;
    /**
     * Comma-joined request values. dealData rebuilds ids and parmsids, and the save handler builds
     * orgData. orgData and parmsids are kept after a rejected save so the range dialog can resend
     * them, and are cleared when that dialog is cancelled.
     */
    private String ids = "", parmsids = "", orgData = "", devxs = "";
    /**
     * Reading times indexed by item; RequestUri takes the first 10 and the first 16 characters, so
     * the selected entry must be at least 16 characters long.
     */
    private ArrayList<String> receiveTime;
    // 记录点击的是第几项
    int item;
    // 更多按钮状态标识
    int code = 1;
    /**
     * Rejection text for the last flag 1 to 3 reply; either cancel button in the dialog shows it
     * again.
     */
    private String msg;
    private SimpleDateFormat sDateFormat;

    // 语音数据
    private EditText et_name = null;
    // 语音听写对象
    private SpeechRecognizer mIat;
    // 语音听写UI
    private RecognizerDialog mIatDialog;
    // 引擎类型
    private String mEngineType = "cloud";
    public static final String ARGUMENTS_NAME = "arg";
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private static String tag = FootmarkActivity.class.getSimpleName();
    /**
     * Set when a voice input starts and cleared after the first non-numeric result, so that
     * failure is announced only once per input.
     */
    private boolean isDialog;
    /**
     * SharedPreferences获取.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Tag passed to IRequest.get and matched in requestSuccess to pick out replies to RequestUri.
     */
    private final int TAG = 10;
    private String[] array;
    // 屏幕的宽度和高度
    int width = MyApplication.screenWidth;
    int height = MyApplication.screenHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.dev_history_fragment, null);
        // The speech utility is created before the recognizer and its dialog, which both report
        // startup through mInitListener; all of them must exist before any row's voice button is
        // pressed.
        SpeechUtility.createUtility(getActivity(), "appid=YOUR_APP_ID");
        mEngineType = "cloud";
        mIat = SpeechRecognizer.createRecognizer(getActivity(), mInitListener);
        mIatDialog = new RecognizerDialog(getActivity(), mInitListener);
        imageLoader = ImageLoader.getInstance();
        initview(mView);
        // Used by the save handler: digits with an optional dot and optional fraction, so 12, 12.
        // and 3.5 match while an empty string, .5 or -1 do not.
        pattern = Pattern.compile("^[0-9]+(\\.[0-9]*)?$");
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling before destroy stops an in-progress dictation, and the dialog is dismissed so
        // it is not left showing after the view is torn down.
        if (mIat != null) {
            mIat.cancel();
            mIat.destroy();
        }
        if (mIatDialog != null) {
            mIatDialog.dismiss();
        }
    }

    /**
     * Binds the views, unpacks the argument bundle into the parallel lists and scales paddings
     * from the stored screen size. getView indexes orgdataslist and unitlist by every parmsList
     * position, so those lists need at least as many entries as parmsList.
     */
    private void initview(View view) {
        devHistoryInfos = new ArrayList<DevHistoryInfo>();
        devname = new ArrayList<String>();
        parms = new ArrayList<String>();
        parmsList = new ArrayList<String>();
        parmsidslistall = new ArrayList<ArrayList<String>>();
        tv_parent = (TextView) view.findViewById(R.id.tv_parent);
        tv_save = (TextView) view.findViewById(R.id.tv_save);
        img_first = (ImageView) view.findViewById(R.id.img_first);
        img_more = (ImageView) view.findViewById(R.id.img_more);
        linearlayout_list = (LinearLayout) view
                .findViewById(R.id.linearlayout_list);
        lin_first_list = (LinearLayout) view.findViewById(R.id.lin_first_list);
        lin_child = (LinearLayout) view.findViewById(R.id.lin_child);
        lin_save_btn = (LinearLayout) view.findViewById(R.id.lin_save_btn);
        lin_more_btn = (LinearLayout) view.findViewById(R.id.lin_more_btn);
        // Every list comes from the caller's arguments; a missing key yields null, and a later
        // call on that list would throw.
        devname = (ArrayList<String>) getArguments().getSerializable("list");
        item = (int) (getArguments().getInt("item"));
        parmsList = (ArrayList<String>) getArguments().getSerializable(
                "parmslist");
        parmsidslistall = (ArrayList<ArrayList<String>>) getArguments()
                .getSerializable("parmsidslistall");
        orgdataslist = (ArrayList<String>) getArguments().getSerializable(
                "orgdataslist");
        unitlist = (ArrayList<String>) getArguments().getSerializable(
                "unitlist");
        devXSlist = (ArrayList<String>) getArguments().getSerializable(
                "devXSlist");
        receiveTime = (ArrayList<String>) getArguments().getSerializable(
                "receiveTime");
        idlist = (ArrayList<String>) getArguments().getSerializable("idlist");
        parmsidslist = (ArrayList<String>) getArguments().getSerializable(
                "parmsidslist");

        eneType = getArguments().getString("eneType");
        devId = getArguments().getString("devId");
        meterId = getArguments().getString("meterId");
        // Only the first devXSlist entry is ever sent with requests.
        devxs = devXSlist.get(0);
        // item selects the device name shown here and, later, which receiveTime entry the request
        // uses.
        tv_parent.setText(devname.get(item));
        // getPicName maps the energy type to a file name, and the image is loaded from the app's
        // assets folder.
        imageLoader
                .displayImage("assets://" + getPicName(eneType), img_first);

        // 适配屏幕
        int lin_paddind_top = (int) (height * 0.014084507042253521);
        // Each size is a fixed fraction of the screen height or width, truncated to int, so the
        // layout scales with the device; on a 1000-pixel-high screen the button top padding is
        // (int) 30.8 = 30.
        int btn_paddind_top = (int) (height * 0.030809859154929578);
        int lin_paddind_left = (int) (width * 0.021875);
        int lin_paddind_left_first = (int) (width * 0.03125);
        int lin_height = (int) (height * 0.06690140845070422);
        int btn_height = (int) (height * 0.04401408450704225);
        int btn_width = (int) (width * 0.234375);
        int more_paddind = (int) (height * 0.017605633802816902);
        int img_height = (int) (0.013204225352112676 * height);
        int img_width = (int) (0.0296875 * width);
        linearlayout_list.setPadding(lin_paddind_left, lin_paddind_top,
                lin_paddind_left, lin_paddind_top);

        lin_first_list.setPadding(lin_paddind_left_first, 0,
                lin_paddind_left_first, 0);
        lin_first_list.getLayoutParams().height = lin_height;
        tv_parent.setPadding(lin_paddind_left, 0, 0, 0);
        img_first.getLayoutParams().height = (int) (0.025528169014084508 * height);
        img_first.getLayoutParams().width = (int) (0.0453125 * width);
        lin_child.setPadding(lin_paddind_left, 0, lin_paddind_left, 0);
        lin_save_btn.setPadding(0, (int) btn_paddind_top, 0, more_paddind);

        tv_save.getLayoutParams().height = btn_height;
        tv_save.getLayoutParams().width = btn_width;
        lin_more_btn.setPadding(more_paddind, 0, more_paddind, more_paddind);
        img_more.getLayoutParams().height = img_height;
        img_more.getLayoutParams().width = img_width;
        // The adapter reads code, parmsList, orgdataslist and unitlist from this fragment in every
        // getView, so those lists are set before setAdapter.
        devParmsAdapter = new DevParmsAdapter(getActivity());
        my_listview = (MyListview) view.findViewById(R.id.my_listview);
        my_listview.setAdapter(devParmsAdapter);
        tv_save.setOnClickListener(this);
        lin_more_btn.setOnClickListener(this);
        // With a single parameter there is nothing to expand, so the more toggle is hidden.
        if (parmsList.size() == 1) {
            lin_more_btn.setVisibility(View.GONE);
        } else {
            lin_more_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets and rebuilds the comma lists, e.g. idlist [7, 8, 9] becomes 7,8,9. The last element
     * is appended outside the loop, so no trailing comma appears; an empty list makes get(-1)
     * throw.
     */
    private void dealData() {
        ids = "";
        parmsids = "";
        for (int i = 0; i < idlist.size() - 1; i++) {
            ids = ids + idlist.get(i) + ",";
        }
        ids = ids + idlist.get(idlist.size() - 1);
        for (int j = 0; j < parmsidslist.size() - 1; j++) {
            parmsids = parmsids + parmsidslist.get(j) + ",";
        }
        parmsids = parmsids + parmsidslist.get(parmsidslist.size() - 1);
    }

    /**
     * Builds the query map for one save and sends it through IRequest with tag TAG, so the answer
     * arrives in requestSuccess or requestError. The same timestamp goes into timesTamp and into
     * the signature input.
     */
    private void RequestUri(String meterID, String devID, String devXS,
                            String parms_id, String origDatas, String strRange) {
        sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        date = sDateFormat.format(new Date());
        Map<String, Object> map = new HashMap<String, Object>();
        // 抄表日期,精确到天
        map.put("dataDate", receiveTime.get(item).substring(0, 10));
        // 电表编号
        map.put("meterId", meterID);
        // 设备编号
        map.put("devId", devID);
        // 企业号id
        map.put("entId",
                PreferenceUtils.getString(getActivity(),
                        "entId"));
        // 用户的orgRelationId
        map.put("orgRelationId",
                PreferenceUtils.getString(getActivity(),
                        "orgRelationId"));
        map.put("devXS", devXS);
        // 参数id
        map.put("devParamIds", parms_id);
        // 原数据
        map.put("origDatas", origDatas);
        // 时间戳
        map.put("timesTamp", date);
        // 角色id
        map.put("rId",
                PreferenceUtils.getString(getActivity(),
                        "roleId"));
        // 用户编号
        map.put("userCode", PreferenceUtils.getString(getActivity(), "userCode"));
        // 量程
        map.put("range", strRange);
        // If encrypt throws, neither signature nor receiveTime is added; if only the encoding
        // fails, signature stays. In both cases the exception is printed and the request is still
        // sent.
        try {
            map.put("signature",
                    AESOperator.encrypt(date + "-" + PreferenceUtils.getString(getActivity(), "userCode")));
            // 通讯时间
            map.put("receiveTime", URLEncoder.encode(
                    receiveTime.get(item).substring(0, 16), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passing this as the listener routes the reply to requestSuccess or requestError, with
        // TAG as the tag.
        IRequest.get(TAG, "http://203.0.113.10:8080/dmf/meterManageAction/insertMeterData.do", map, this);
    }

    /**
     * Handles the save reply by its flag field. With no flag, only msg is shown and orgData is
     * cleared; flag 0 branches on status; any other flag picks a rejection message and opens the
     * range dialog.
     */
    @Override
    public void requestSuccess(Object tag, String result) {
        String result_code_ok = "0";
        String result_code_data = "1";
        String result_code_max = "2";
        String result_code_min = "3";
        // TAG is autoboxed to the Integer 10, so only replies tagged by RequestUri are handled
        // here.
        if (tag.equals(TAG)) {
            if (!result.contains("flag")) {
                T.showShort(
                        getActivity(),
                        JsonUtils.getJsonValue(result, "msg").toString());
                orgData = "";
                return;
            }
            // For flag 0, status true shows the success toast and sends a broadcast; otherwise the
            // server's msg is shown.
            if (JsonUtils.getJsonValue(result, "flag").equals(result_code_ok)) {
                if (JsonUtils.getJsonValue(result, "status").equals(true)) {
                    Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT)
                            .show();
                    // Any receiver registered for this action is notified of the successful save.
                    Intent intent = new Intent("com.bcinfo.pv.ui.History");
                    getActivity().sendBroadcast(intent);
                } else {
                    Toast.makeText(
                            getActivity(),
                            JsonUtils.getJsonValue(result, "msg").toString(),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // Only flag 3 also shows its message at once. For a flag outside 1 to 3, msg keeps
                // whatever it held before; the dialog opens for every non-zero flag.
                if (JsonUtils.getJsonValue(result, "flag").equals(
                        result_code_data))
                    msg = "当前输入数据小于上一次抄表数据!";
                else if (JsonUtils.getJsonValue(result, "flag").equals(
                        result_code_max))
                    msg = "当前输入数据大于下一次的抄表数据!";
                else if (JsonUtils.getJsonValue(result, "flag").equals(
                        result_code_min)) {
                    msg = "最大量程小于上一次抄表的数据!";
                    T.showShort(getActivity(), msg);
                }
                ShowDialog();
            }
        }
    }

    /**
     * Two-stage dialog. The top panel asks whether to continue; confirming swaps in the bottom
     * panel, where a range is typed into et_middle, and its confirm button resends the pending
     * orgData and parmsids with that range.
     */
    private void ShowDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
        LayoutInflater factory = LayoutInflater.from(getActivity());
        View view = factory.inflate(R.layout.devdialog_layout, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        // 获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        dm = getActivity().getResources().getDisplayMetrics();
        int width = dm.widthPixels; // 获取屏幕分辨率宽度
        int height = dm.heightPixels;// 获取屏幕分辨率高度
        // Integer division runs first: a 1080-pixel width gives 1080 / 64 = 16, times 50 = 800; a
        // 1920 height gives 1920 / 50 = 38, times 11 = 418.
        params.width = width / 64 * 50;// 设置宽度
        params.height = height / 50 * 11;// 设置高度
        dialog.getWindow().setAttributes(params);
        // 下面是取消
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        // 下面是提交
        TextView confirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tv_top = (TextView) view.findViewById(R.id.tv_top);
        TextView tv_middle = (TextView) view.findViewById(R.id.tv_middle);
        TextView tv_cancel1 = (TextView) view.findViewById(R.id.tv_cancel1);
        TextView tv_confirm1 = (TextView) view.findViewById(R.id.tv_confirm1);
        TextView tv_top1 = (TextView) view.findViewById(R.id.tv_top1);
        final EditText et_middle = (EditText) view
                .findViewById(R.id.et_middle);
        final RelativeLayout rel_top = (RelativeLayout) view
                .findViewById(R.id.rel_top);
        final RelativeLayout rel_bottom = (RelativeLayout) view
                .findViewById(R.id.rel_bottom);
        LinearLayout lin_1 = (LinearLayout) view.findViewById(R.id.lin_1);
        LinearLayout lin_bottom = (LinearLayout) view
                .findViewById(R.id.lin_bottom);
        LinearLayout lin_bottom1 = (LinearLayout) view
                .findViewById(R.id.lin_bottom1);
        // These paddings and heights are fractions of the display height read from dm, not the
        // MyApplication screen values used elsewhere.
        tv_top.setPadding(0, (int) (height * 0.017605633802816902), 0,
                (int) (height * 0.017605633802816902));
        tv_top1.setPadding(0, (int) (height * 0.017605633802816902), 0,
                (int) (height * 0.017605633802816902));
        et_middle.getLayoutParams().height = (int) (height * 0.061619718309859156);
        lin_1.setPadding(0, 0, 0, (int) (height * 0.017605633802816902));
        lin_bottom.getLayoutParams().height = (int) (height * 0.07042253521126761);
        lin_bottom1.getLayoutParams().height = (int) (height * 0.07042253521126761);

        // Cancelling shows the rejection message again and clears orgData and parmsids, which
        // discards the pending save.
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                T.showShort(getActivity(), msg);
                dialog.dismiss();
                orgData = "";
                parmsids = "";
            }
        });
        // Switches panels instead of closing, so the range is entered in the same dialog.
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_bottom.setVisibility(View.VISIBLE);
                rel_top.setVisibility(View.GONE);
            }
        });
        tv_cancel1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                T.showShort(getActivity(), msg);
                dialog.dismiss();
                orgData = "";
                parmsids = "";
            }
        });
        // Resends with the typed range; the reply goes through requestSuccess again, so another
        // rejection opens a new dialog.
        tv_confirm1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestUri(meterId, devId, devxs, parmsids, orgData,
                        et_middle.getText().toString());
                dialog.dismiss();
            }
        });
        // With cancelable set to false, the back key does not close the dialog; its buttons do.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Picks the message using AndroidUtils.isNetWork: a failure while the network is reported up
     * shows request_failed, otherwise the no-network text is shown.
     */
    @Override
    public void requestError(Object tag, VolleyError error) {
        if (AndroidUtils.isNetWork(getActivity())) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.request_failed),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.isNetWork),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Looks up the image name for an energy type in the login_info JSON stored in preferences. The
     * eneType array is parsed with Gson into EnergyType objects only when the parsed map has that
     * key, and a parse error is printed and leaves the list empty. The loop does not stop at a
     * match, so the last matching entry wins; with no match the result is empty.
     */
    public String getPicName(String eneTypeName) {
        String String = PreferenceUtils.getString(
                getActivity(),
                "login_info");
        String eneType = "";
        Map map = JsonUtils.jsonToMap(String);
        String eneTypeString = FormatJSON.format(String, "eneType");
        List<EnergyType> energyType = new ArrayList<EnergyType>();
        for (Object key : map.keySet()) {
            if (key.equals("eneType")) {
                try {
                    Type type = new TypeToken<List<EnergyType>>() {
                    }.getType();
                    List<EnergyType> list = new Gson().fromJson(
                            eneTypeString, type);
                    energyType = list;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        for (EnergyType energyType2 : energyType) {
            if (energyType2.getEneType().equals(eneTypeName)) {
                eneType = energyType2.getImageName();
            }
        }
        return eneType;
    }

    /**
     * 参数设置
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
        // 设置语言
        PreferenceUtils.setString(this.getActivity(),
                "iat_language_preference", "mandarin");
        // The preference is written just before it is read back, so lag is mandarin here, and the
        // else branch sets zh_cn with that accent.
        String lag = PreferenceUtils.getString(this.getActivity(),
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

        // 设置语音前端点
        PreferenceUtils.setString(getActivity(), "iat_vadbos_preference", "3000");
        // Each endpoint and punctuation value is stored to preferences first and then read back
        // into the recognizer: 3000 for the front endpoint, 2000 for the back endpoint and 0 for
        // punctuation.
        mIat.setParameter(SpeechConstant.VAD_BOS, PreferenceUtils
                .getString(this.getActivity(), "iat_vadbos_preference"));
        // 设置语音后端点
        PreferenceUtils.setString(getActivity(), "iat_vadeos_preference", "2000");
        mIat.setParameter(SpeechConstant.VAD_EOS, PreferenceUtils.getString(
                this.getActivity(), "iat_vadeos_preference"));
        // 设置标点符号
        PreferenceUtils.setString(getActivity(), "iat_punc_preference", "0");
        mIat.setParameter(SpeechConstant.ASR_PTT, PreferenceUtils.getString(
                this.getActivity(), "iat_punc_preference"));
        // 设置音频保存格式和路径
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // Audio is saved as a wav file under msc on external storage, at the same path for every
        // dictation.
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment
                .getExternalStorageDirectory().toString() + "/msc/iat.wav");
    }

    /**
     * 获取权限的显示
     */

    private void showPermissionDialog() {
        // Reached from the dialog listener's error path; the positive button's listener takes no
        // action of its own.
        IOSAlertDialog dialog = new IOSAlertDialog(getActivity());
        dialog.builder()
                .setTitle("提示")
                .setMessage("当前应用缺少录音权限。\n请到\"设置\"页面打开所需权限。")
                .setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // Any code other than ErrorCode.SUCCESS is shown to the user; success produces no
            // message.
            if (code != ErrorCode.SUCCESS) {
                Toast.makeText(getActivity(), "初始化失败，错误码：" + code,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // The dialog path hands results to printResult, the same as mRecognizerListener does.
            printResult(results, isLast);
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            // Only this error code is handled here: the dialog is cancelled and the permission
            // hint is shown. Other dialog errors produce no message.
            if (error.getErrorCode() == 20006) {// 没有录音权限
                mIatDialog.cancel();
                showPermissionDialog();
            }
        }
    };

    /**
     * Collects partial dictation results and writes the final one into et_name if it reads as a
     * positive number. Each result is stored in mIatResults under its sn, and the LinkedHashMap
     * keeps insertion order, so joining its values rebuilds the whole utterance. A voice button
     * press clears the map.
     */
    private void printResult(RecognizerResult results, boolean isLast) {
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString gives an empty key when sn is absent; a JSON error leaves sn null, which
            // the map also accepts as a key.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        // Spoken Chinese numerals are turned into digits before the check.
        String resultData = StringUtils.chineseDigitsToArabic(resultBuffer.toString());
        // Only the final valid result is written; valid partial results are skipped. A value
        // starting with 0 passed the regex only in forms like 0.5 or 007, so it has at least two
        // characters: 0.5 is accepted, and 007 is rejected with a toast.
        if (isContainChinese(resultData)) {
            if (isLast) {
                if (resultData.substring(0, 1).equals("0")) {
                    if (resultData.substring(0, 2).equals("0.")) {
                        et_name.setText(resultData);
                        // 将光标移至文字末尾
                        et_name.setSelection(et_name.getText().length());
                    } else {
                        Toast.makeText(getActivity(), "录入格式不正确，请重新录入！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    et_name.setText(resultData);
                    // 将光标移至文字末尾
                    et_name.setSelection(et_name.getText().length());
                }
            }
        } else {
            // A non-numeric result, partial or final, closes the dialog and empties the field.
            // isDialog then stays false, so later failures are silent until the next voice button
            // press.
            if (isDialog) {
                Toast.makeText(getActivity(), "录入格式不正确，请重新录入！", Toast.LENGTH_SHORT).show();
                mIatDialog.dismiss();
                et_name.setText("");
                isDialog = false;
            }
        }
    }

    /**
     * 判断字符串是否为大于0的数字
     *
     * @param str 待校验字符串
     * @return 是否为大于0的数字
     */
    public static boolean isContainChinese(String str) {
        // Three alternatives, each needing a non-zero digit: a fraction with a non-zero digit
        // after the dot, a non-zero whole part with at least one fraction digit, or a whole
        // number. So 12, 0.5, 0.50 and 007 match, while 0, 0.0, 1. and .5 do not.
        Pattern pNum = Pattern.compile("^(([0-9]+\\.[0-9]*[1-9][0-9]*)|([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*))$");
        Matcher mNum = pNum.matcher(str);
        // The ^ and $ anchors make find() test the whole string.
        return mNum.find();
    }

    /**
     * 初始化监听。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        // Used only when the iat_show preference is false. It shows toasts at start and end of
        // speech, on errors and on every volume change, and it sends results to printResult.
        @Override
        public void onBeginOfSpeech() {
            Toast.makeText(getActivity(), "开始说话", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SpeechError error) {
            Toast.makeText(getActivity(),
                    error.getPlainDescription(true),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEndOfSpeech() {
            Toast.makeText(getActivity(), "结束说话", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results, isLast);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            Toast.makeText(getActivity(),
                    "当前正在说话，音量大小：" + volume,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                orgData = "";
                // Only the list's current child views are read, so in collapsed mode only the
                // first row's value is sent. Each value must match pattern and may start with 0
                // only as 0.: 12.5 and 0.5 pass, while 05, 0 or an empty field stop the save with
                // a message.
                for (int i = 0; i < my_listview.getChildCount(); i++) {
                    LinearLayout v_i = (LinearLayout) my_listview.getChildAt(i);
                    EditText et_userName = (EditText) v_i
                            .findViewById(R.id.et_userName);
                    Matcher m = pattern.matcher(et_userName.getText()
                            .toString());
                    if (!(et_userName.getText().toString().startsWith("0"))) {
                        if (!(m.matches())) {
                            T.show(getActivity(), "数据输入有误,请重新输入", 1);
                            return;
                        }
                    } else {
                        if (et_userName.getText().toString().startsWith("0.")) {
                            if (!(m.matches())) {
                                T.show(getActivity(), "数据输入有误,请重新输入", 1);
                                return;
                            }
                        } else {
                            T.show(getActivity(), "数据输入有误,请重新输入", 1);
                            return;
                        }
                    }
                    // A single row gives the bare value; several rows each get a trailing comma,
                    // e.g. 12.5 and 30 build 12.5,30, before the trim below.
                    if (my_listview.getChildCount() == 1) {
                        orgData = et_userName.getText().toString();
                    } else {
                        orgData = orgData + et_userName.getText() + ",";
                    }
                }
                // dealData rebuilds parmsids from the whole parmsidslist before the request.
                dealData();
                // Drops the last character only when it is a comma, so a single-row value stays
                // intact.
                orgData = orgData.substring(0, orgData.length() - (orgData.endsWith(",") ? 1 : 0));
                // The first save sends an empty range; a range is only sent from the rejection
                // dialog.
                RequestUri(meterId, devId, devxs, parmsids, orgData, "");
                break;
            case R.id.lin_more_btn:
                // code 1 means collapsed. Flipping it and notifying the adapter makes getCount
                // switch between one row and parmsList.size().
                if (code == 1) {
                    code = 0;
                    devParmsAdapter.notifyDataSetChanged();
                } else {
                    devParmsAdapter.notifyDataSetChanged();
                    code = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Renders parameter rows by position from the fragment's lists; getCount follows the code
     * flag, so in collapsed mode only position 0 is shown.
     */
    class DevParmsAdapter extends BaseAdapter {
        private Context mContext;

        public DevParmsAdapter(Context mContext) {
            super();
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return code == 1 ? 1 : parmsList.size();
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
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates the layout once and keeps its views in a ViewHolder stored as the
            // tag; recycled rows reuse those views and skip the sizing.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.devparms_record_item, parent, false);
                holder.tv_parmsUnit = (TextView) convertView
                        .findViewById(R.id.tv_parmsUnit);
                holder.tv_Unit = (TextView) convertView
                        .findViewById(R.id.tv_Unit);
                holder.et_userName = (EditText) convertView
                        .findViewById(R.id.et_userName);
                holder.lin_list = (LinearLayout) convertView
                        .findViewById(R.id.lin_list);
                holder.lin_item = (LinearLayout) convertView
                        .findViewById(R.id.lin_item);
                holder.iat_recognize = (ImageView) convertView
                        .findViewById(R.id.iat_recognize);
                // 屏幕的宽度和高度
                int width = MyApplication.screenWidth;
                int height = MyApplication.screenHeight;
                int lin_height = (int) (height * 0.06690140845070422);
                int lin_paddind_top = (int) (height * 0.014084507042253521);
                int lin_paddind_left_first = (int) (width * 0.03125);
                holder.lin_list.setPadding(0, lin_paddind_top, 0, 0);
                holder.lin_item.getLayoutParams().height = lin_height;
                holder.lin_item.setPadding(lin_paddind_left_first, 0, 0, 0);
                holder.et_userName.setPadding(0, 0, lin_paddind_left_first, 0);
                holder.iat_recognize.getLayoutParams().height = (int) (height * 0.04401408450704225);
                holder.iat_recognize.getLayoutParams().width = (int) (width * 0.0859375);
                holder.et_userName.setPadding(0, 0, lin_paddind_left_first, 0);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.et_userName.setFocusable(true);
            holder.et_userName.setFocusableInTouchMode(true);
            holder.et_userName.requestFocus();
            holder.tv_parmsUnit.setText(parmsList.get(position));
            // The watcher reads this position tag when the text changes, so a recycled EditText
            // writes into the row it shows now.
            holder.et_userName.setTag(position);
            // Setting the text also fires any watchers already attached, which store the same
            // value back.
            holder.et_userName.setText(orgdataslist.get(position));
            holder.tv_Unit.setText("(" + unitlist.get(position) + ")");
            // Each bind attaches a new listener tied to this row's EditText, which voice input
            // fills.
            holder.iat_recognize.setOnClickListener(new btnListener1(holder.et_userName) {
            });
            final EditText et_item = holder.et_userName;
            holder.et_userName.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Edits land in orgdataslist so values survive scrolling and collapsing; the
                    // save handler still reads the EditTexts themselves.
                    orgdataslist.set((Integer) et_item.getTag(), s.toString());


                }
            });
            return convertView;
        }


        class ViewHolder {
            TextView tv_parmsUnit, tv_Unit;
            EditText et_userName;
            LinearLayout lin_list, lin_item;
            ImageView iat_recognize;
        }

        /**
         * 语音录入按钮的点击listener
         */
        class btnListener1 implements View.OnClickListener {
            private EditText et_userName;

            public btnListener1(EditText et_usetName) {
                this.et_userName = et_usetName;


            }

            @Override
            public void onClick(View v) {
                // Marks a fresh voice input, points et_name at this row, empties the field and
                // drops earlier partial results, then configures the recognizer.
                isDialog = true;
                et_name = et_userName;
                et_name.setText(null);
                mIatResults.clear();
                setParam();
                // iat_show defaults to true, which uses the dialog UI; otherwise dictation runs
                // without a dialog through mRecognizerListener, and a start code other than
                // success is shown.
                boolean isShowDialog = PreferenceUtils.getBoolean(
                        getActivity(),
                        "iat_show", true);
                if (isShowDialog) {
                    mIatDialog.setListener(mRecognizerDialogListener);
                    mIatDialog.show();
                    Toast.makeText(getActivity(), "请开始说话...",
                            Toast.LENGTH_SHORT).show();
                } else {
                    int ret = mIat.startListening(mRecognizerListener);
                    if (ret != ErrorCode.SUCCESS) {
                        Toast.makeText(getActivity(), "听写失败,错误码：" + ret,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "请开始说话...",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }

}
