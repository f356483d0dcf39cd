/*
 * Collects a written or dictated suggestion plus optional contact details, posts them to the
 * server, and offers chat and phone shortcuts. Submitting runs checkValue and then sendFeedBack,
 * whose callbacks set mesg and isSuccess and signal the handler; the handler shows mesg and closes
 * the screen on success. The voice buttons share one VoiceToWordsListener that configures the
 * iFlytek recognizer through setParam and starts either its dialog or headless listening. Both
 * paths route results through printResult, which rebuilds the content field from all partial
 * results of the session. Calling needs CALL_PHONE at run time; it is requested on demand and the
 * call is resumed in onRequestPermissionsResult.
 */
package com.cylelix.elecbee.company_center.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.ui.myview.IOSAlertDialog;
import com.cylelix.elecbee.util.CheckInstall;
import com.cylelix.elecbee.util.Constants;
import com.cylelix.elecbee.util.JsonParser;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.T;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener,
		ActivityCompat.OnRequestPermissionsResultCallback{
	
	ImageButton back;
	Button commit;
	RelativeLayout top, comm_qq, comm_call, voice_rl;
	LinearLayout ly, comm_im_ly, comm_ly;
	View space, s_view;
    EditText content, contact;
    
    ImageView voice, qq_img, call_img;
    TextView tip, voice_font, qq_num, call_num;
    
    /////////////////////////打电话//////////////////////////////
    public static final int CALL_PHONE = 1; 
    
    /////////////////////////////////讯飞语音//////////////
    private SpeechRecognizer mIat;// 语音听写对象  
    private RecognizerDialog mIatDialog;// 语音听写UI  
    /**
     * Replaced by SpeechConstant.TYPE_CLOUD in onCreate before any use, then passed to the
     * recognizer as its engine type in setParam.
     */
    private String mEngineType = "cloud";  
    private boolean isDialog;
    /**
     * Being a LinkedHashMap, it iterates in insertion order, which printResult relies on to join
     * the pieces in arrival order.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>(); // 用HashMap存储听写结果  
    private EditText et_name = null; 

    String mesg = "";
    boolean isSuccess = false;
    /**
     * Every message gets the same response: it shows mesg, then finishes the activity only when
     * isSuccess was set by a successful submission.
     */
    Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			T.show(FeedBackActivity.this, mesg, 1);
			if(isSuccess){
				finish();
			}
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		/////////////////语音/////////////////
		SpeechUtility.createUtility(FeedBackActivity.this, SpeechConstant.APPID +"=YOUR_IFLYTEK_APP_ID");
		mEngineType = SpeechConstant.TYPE_CLOUD;
		
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；  
		mIat = SpeechRecognizer.createRecognizer(FeedBackActivity.this, mInitListener);  
		// 使用UI听写功能  
		mIatDialog = new RecognizerDialog(FeedBackActivity.this, mInitListener);
		// The recognizer and its dialog are created before initViews, so the voice listeners
		// attached there find them already built.
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any session in progress before destroy releases the recognizer; the dialog is
		// only cancelled.
		if (mIatDialog != null) {
			mIatDialog.cancel();
		}
		if (mIat != null) {
			mIat.cancel();
			mIat.destroy();
		}
		super.onDestroy();
	}
	
	private void initViews(){
		top = (RelativeLayout) findViewById(R.id.top);
		back = (ImageButton) findViewById(R.id.back);
		commit = (Button) findViewById(R.id.commit);
		ly = (LinearLayout) findViewById(R.id.content_ly);
	    content = (EditText) findViewById(R.id.content);
	    contact = (EditText) findViewById(R.id.contact);
	    space = findViewById(R.id.space);
	    s_view = findViewById(R.id.s_view);
	    
	    ///////////////讯飞语音相关/////////////////
	    voice_rl = (RelativeLayout) findViewById(R.id.voice_rl);
	    voice_font = (TextView) findViewById(R.id.voice_font);
	    voice = (ImageView) findViewById(R.id.voice);
	    
	    /////电话//////////////////
	    comm_im_ly = (LinearLayout) findViewById(R.id.comm_im_ly);
	    comm_ly = (LinearLayout) findViewById(R.id.comm_ly);
	    comm_qq = (RelativeLayout) findViewById(R.id.comm_qq);
	    comm_call = (RelativeLayout) findViewById(R.id.comm_call);
	    qq_img = (ImageView) findViewById(R.id.qq_img);
	    call_img = (ImageView) findViewById(R.id.call_img);
	    qq_num = (TextView) findViewById(R.id.qq_num);
	    call_num = (TextView) findViewById(R.id.call_num);
	    tip = (TextView) findViewById(R.id.tip);
	    
	    resizeViews();
	    
	    back.setOnClickListener(this);
	    commit.setOnClickListener(this);
	    comm_qq.setOnClickListener(this);
	    comm_call.setOnClickListener(this);
	    /////////////////讯飞语音相关///////////////////
		VoiceToWordsListener voice_to_words_listener = new VoiceToWordsListener(content);
		voice.setOnClickListener(voice_to_words_listener);
		voice_font.setOnClickListener(voice_to_words_listener);
	}
	
	private void resizeViews(){
		// Every size is a fraction of the inherited width or height; with width 640 the back
		// button is 60 pixels square, padding is 15, the voice icon is 40 and the submit button is
		// 165 by 65.
		int btn_width = (int) (width * 0.09375);
	    int btn_height = (int) (width * 0.09375);
		int padding = (int) (width * 0.0234375);
	    top.getLayoutParams().height = (int) (height * 0.079225352112676056);
	    space.getLayoutParams().height = (int) (height * 0.022007042253521125);
	    s_view.getLayoutParams().height = (int) (height * 0.013204225352112676);
	    back.getLayoutParams().width = btn_width;
	    back.getLayoutParams().height = btn_height;
	    
	    //////////////讯飞语音相关////////////////////////////
	    voice.getLayoutParams().width = (int) (width * 0.0625);
		voice.getLayoutParams().height = (int) (width * 0.0625);
	    voice_rl.getLayoutParams().height = (int) (width * 0.0859375);
	    
	    // The suggestion box takes a quarter of the height, computed with integer division.
	    content.getLayoutParams().height = height / 4;
	    contact.getLayoutParams().height = (int) (height * 0.07042253521126761);
	    commit.getLayoutParams().width = (int) (width * 0.2578125);
	    commit.getLayoutParams().height = (int) (width * 0.1015625);
	    
	    ////////////////联系我们相关///////////////////
	    qq_img.getLayoutParams().width = (int) (width * 0.05625);
	    qq_img.getLayoutParams().height = (int) (width * 0.05625);
	    call_img.getLayoutParams().width = (int) (width * 0.05625);
	    call_img.getLayoutParams().height = (int) (width * 0.05625);
	    
	    comm_qq.getLayoutParams().height = (int) (height * 0.07042253521126761);
	    comm_call.getLayoutParams().height = (int) (height * 0.07042253521126761);
	    
		top.setPadding(padding, 0, padding, 0);
		// Paddings are multiples of the base value; with padding 15 the content block gets 30 on
		// each side and 45 below.
		ly.setPadding(padding * 2, 0, padding * 2, padding * 3);
		content.setPadding(padding, padding, padding, padding);
		
		/////////////讯飞语音相关////////////////////////////
		voice_rl.setPadding(0, 0, padding, 0);
		voice_font.setPadding(0, 0, padding / 3, 0);
		
		contact.setPadding(padding, 0, padding, 0);
		////////////////联系我们相关///////////////////
		comm_im_ly.setPadding(padding * 2, padding * 4, padding * 2, 0);
		comm_ly.setPadding(0, padding, 0, 0);
		
		comm_qq.setPadding(padding, 0, padding, 0); //left, top, right, bottom
		comm_call.setPadding(padding, 0, padding, 0);
		
		qq_num.setPadding(padding, 0, padding, 0);
		call_num.setPadding(padding, 0, padding, 0);
		
		tip.setPadding(0, padding * 4, 0, padding);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.commit:
			// Nothing is sent when checkValue rejects the input, because it shows its own hint.
			if(checkValue()){
				sendFeedBack();
			}
			break;
		case R.id.comm_qq:
			// The chat intent is launched only when the client check passes; otherwise the tap
			// does nothing.
			if(CheckInstall.isQQClientAvailable(FeedBackActivity.this)){
				// The number comes from the qq_num string resource and is appended to the chat
				// URI.
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + getResources().getString(R.string.qq_num);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}	    	
			break;
		case R.id.comm_call:
			// With the permission already granted the call starts right away; otherwise a request
			// is made with code CALL_PHONE, and the call is placed later from
			// onRequestPermissionsResult.
			if (hasPermission(android.Manifest.permission.CALL_PHONE)) {			
				Intent intent = new Intent(Intent.ACTION_CALL);                
				intent.setData(Uri.parse("tel:" + getResources().getString(R.string.contact_num)));                 
				startActivity(intent);
			} else {
				requestPermission(CALL_PHONE, android.Manifest.permission.CALL_PHONE);
			}
			break;
		}
	}
	
	private void sendFeedBack(){
		Map<String, Object> params = APIAuthorUtil.getParams(this);
		try {
			// Each value is URL-encoded as UTF-8 before posting. UTF-8 is always supported in
			// Java, so the catch is not expected to run; if it did, fields after the failing one
			// would not be added.
			params.put("entName", URLEncoder.encode(PreferenceUtils.getString(this, "entName"), "UTF-8"));
			params.put("userName", URLEncoder.encode(PreferenceUtils.getString(this, "userName"), "UTF-8"));
			params.put("suggestion", URLEncoder.encode(content.getText().toString(), "UTF-8"));
			params.put("contactInfo", URLEncoder.encode(contact.getText().toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Posts the shared authorization parameters plus the four encoded fields; the callbacks
		// only set mesg and isSuccess and signal the handler.
		IRequest.post(Constants.TAG, "http://203.0.113.10:8080/dmf/appDMFLoginAction/saveSuggestionInfo.do", params, new RequestListener() {
			@Override
			public void requestSuccess(Object tag, String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);					
					// Only a true status marks success; false leaves isSuccess as it was, so the
					// handler just shows the message.
					boolean status = jsonObject.getBoolean("status");
					if(status){
						isSuccess = true;
					}
					handler.sendEmptyMessage(100);
					mesg = jsonObject.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
					// A response that cannot be read as JSON, or that lacks status or msg, sets a
					// fixed failure message before the handler is signalled.
					mesg = "提交失败，请稍后重试";
					handler.sendEmptyMessage(100);
				}
			}
			
			@Override
			public void requestError(Object tag, VolleyError volleyError) {
				// A network error never sets isSuccess, so the screen stays open with the entered
				// text.
				mesg = "提交失败，请检查网络后重试";
				handler.sendEmptyMessage(100);
			}
		});
	}
	
	private boolean checkValue(){
		boolean flag = true;
		String feedback = content.getText().toString();
		// Only the suggestion is required: an empty field shows the fb_not_null hint and blocks
		// sending, while whitespace-only text and an empty contact field pass.
		if(TextUtils.isEmpty(feedback)){
			T.show(this, R.string.fb_not_null, 1);
			flag = false;
		}
		return flag;
	}
	
	///////////////////////////讯飞语音相关/////////////////////
	/**  
     * 初始化监听器。  
     */  
     private InitListener mInitListener = new InitListener() {  
    	  
         @Override  
         public void onInit(int code) {  
               
             // Any non-success init code is shown to the user with its value; nothing here stops
             // the voice buttons from being used.
             if (code != ErrorCode.SUCCESS) {  
                 Toast.makeText(FeedBackActivity.this, "初始化失败，错误码："+code, Toast.LENGTH_SHORT).show();  
             }  
         }  
     };  
     
     /**  
 	 * 听写UI监听器  
 	 */  
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {  
        @Override  
        public void onResult(RecognizerResult results, boolean isLast) {  
            printResult(results, isLast);  
        }  
  
        /**  
         * 识别回调错误.  
         */  
        @Override  
        public void onError(SpeechError error) {  
            // Error code 20006 closes the dialog and shows the recording-permission notice; other
            // codes are ignored here.
            if(error.getErrorCode() == 20006 ) {  
                mIatDialog.cancel();  
                showPermissionDialog("录音权限"); 
            } 
        }  
    };  
    
    /**  
     * 听写监听器。  
     */  
     private RecognizerListener mRecognizerListener = new RecognizerListener() {  
         @Override  
         public void onBeginOfSpeech() {  
             // In headless mode, progress is reported only through short toasts, including one for
             // every volume change.
             Toast.makeText(FeedBackActivity.this, "开始说话", Toast.LENGTH_SHORT).show();  
         }  
  
         @Override  
         public void onError(SpeechError error) {  
             Toast.makeText(FeedBackActivity.this, error.getPlainDescription(true), Toast.LENGTH_SHORT).show();  
         }  
  
         @Override  
         public void onEndOfSpeech() {  
             Toast.makeText(FeedBackActivity.this, "结束说话", Toast.LENGTH_SHORT).show();  
         }  
  
         @Override  
         public void onResult(RecognizerResult results, boolean isLast) {  
             printResult(results, isLast);  
         }  
  
         @Override  
         public void onVolumeChanged(int volume, byte[] data) {  
             Toast.makeText(FeedBackActivity.this, "当前正在说话，音量大小：" + volume,  Toast.LENGTH_SHORT).show();  
               
         }  
  
         @Override  
         public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {  
               
         }  
     };  
     
     /**
      * Resets all recognizer parameters with a null PARAMS value, then sets the engine, JSON
      * results, language, silence end points, punctuation and audio saving. It runs on every voice
      * tap, before either listening mode starts.
      */
     public void setParam() {  
         // 清空参数  
         mIat.setParameter(SpeechConstant.PARAMS, null);  
  
         // 设置听写引擎  
         mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);  
         // 设置返回结果格式  
         mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");  
  
         // 设置语言  
         PreferenceUtils.setString(this,"iat_language_preference", "mandarin");
         // The preference is written just before it is read, so lag is "mandarin" here and the
         // else branch applies zh_cn with that accent.
         String lag = PreferenceUtils.getString(this,"iat_language_preference");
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
         PreferenceUtils.setString(this,"iat_vadbos_preference","3000");
         // The same write-then-read pattern fixes the begin-of-speech silence value at "3000", and
         // below it the end-of-speech value at "2000".
         mIat.setParameter(SpeechConstant.VAD_BOS, PreferenceUtils.getString(this,"iat_vadbos_preference"));  
  
         // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，  
         // 自动停止录音  
         PreferenceUtils.setString(this,"iat_vadeos_preference", "2000");
         mIat.setParameter(SpeechConstant.VAD_EOS, PreferenceUtils.getString(this,"iat_vadeos_preference"));  
  
         // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点  
         PreferenceUtils.setString(this,"iat_punc_preference","1");
         // Punctuation is set to "1", so results include punctuation marks.
         mIat.setParameter(SpeechConstant.ASR_PTT, PreferenceUtils.getString(this,"iat_punc_preference"));  
  
         // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限  
         mIat.setParameter(SpeechConstant.AUDIO_FORMAT,"wav");  
         // The recording is saved as a wav file in an msc folder under the external storage root.
         mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory()+"/msc/iat.wav");  
     }
     
     /**
      * Builds a notice that names the missing permission and asks the user to grant it in
      * settings; the confirm button runs no action of its own.
      */
     private void showPermissionDialog(String permissionName) {
        IOSAlertDialog iosAlertDialog = new IOSAlertDialog(this);  
        iosAlertDialog.builder().setTitle("提示")  
                .setMessage("当前应用缺少" + permissionName + "。\n请到\"设置\"页面打开所需权限。")  
                .setPositiveButton("确定", new View.OnClickListener() {  
                    @Override  
                    public void onClick(View v) {  
                    }  
                }).show();
        }
     
     private void printResult(RecognizerResult results, boolean isLast) {  
         // JsonParser turns the result JSON into plain text; the same string is parsed again here
         // only to read its sn field.
         String text = JsonParser.parseIatResult(results.getResultString());  
  
         // sn stays null when the result is not valid JSON; LinkedHashMap accepts a null key, so
         // that text is still stored.
         String sn = null;  
         // 读取json结果中的sn字段  
         try {  
             JSONObject resultJson = new JSONObject(results.getResultString());  
             sn = resultJson.optString("sn");  
         } catch (JSONException e) {  
             e.printStackTrace();  
         }  
  
         // A repeated sn replaces its earlier text but keeps its original position in the
         // iteration order.
         mIatResults.put(sn, text);  
  
         StringBuffer resultBuffer = new StringBuffer();  
         // The whole session is rebuilt on each callback; for pieces stored under sn 1 and 2 with
         // texts "ab" and "cd", content becomes "abcd".
         for (String key : mIatResults.keySet()) {  
             resultBuffer.append(mIatResults.get(key));  
         }  
   
         content.setText(resultBuffer.toString());  
         // 设置光标位置  
         if (!TextUtils.isEmpty(resultBuffer)) {  
             // The cursor moves to the end of the rebuilt text, but only when there is any text.
             content.setSelection(resultBuffer.length());  
         }  
    }  
     
     /**
      * Click handler for the voice controls; the EditText it receives is stored in et_name, while
      * printResult writes the results into content.
      */
     class VoiceToWordsListener implements View.OnClickListener{
    	 private EditText voice_content;
    	 
		public VoiceToWordsListener(EditText voice_content) {
			super();
			this.voice_content = voice_content;
		}


		@Override
		public void onClick(View v) {
			isDialog = true;  
            et_name = voice_content;  
            // Clearing the map makes each tap a new session, and because printResult replaces the
            // field's text, earlier text in the field is overwritten by the new results.
            mIatResults.clear();  
            // 设置参数  
            setParam();  
            // The iat_show preference defaults to true, so the dialog path is taken unless it is
            // stored as false.
            boolean isShowDialog = PreferenceUtils.getBoolean(FeedBackActivity.this,"iat_show",true); 
            if (isShowDialog) {  
                // 显示听写对话框  
                mIatDialog.setListener(mRecognizerDialogListener);  
                mIatDialog.show();  
                Toast.makeText(FeedBackActivity.this, "请开始说话...", Toast.LENGTH_SHORT).show();  
            } else {  
                // 不显示听写对话框  
                int ret = mIat.startListening(mRecognizerListener);  
                // A non-success return from startListening is shown with its code; only on success
                // is the user prompted to speak.
                if (ret != ErrorCode.SUCCESS) {  
                    Toast.makeText(FeedBackActivity.this, "听写失败,错误码：" + ret, Toast.LENGTH_SHORT).show();  
                } else {  
                    Toast.makeText(FeedBackActivity.this, "请开始说话...", Toast.LENGTH_SHORT).show();  
                }  
            } 
        }
     }
     
 	/**
 	 * Returns true only when every named permission is granted; with no arguments the loop is
 	 * skipped and it returns true.
 	 */
 	public boolean hasPermission(String... permission) {
 		for (String s : permission) {
 			if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
 				return false;
 			}
 		}
 		return true;
 	}

     /**
      * The result arrives in onRequestPermissionsResult with the same requestCode.
      */
     public void requestPermission(int requestCode, String... permission) {
         ActivityCompat.requestPermissions(this, permission, requestCode);
     }

     @Override
     @SuppressLint("Override")
 	 public void onRequestPermissionsResult(int requestCode, String[] permission, int[ ] grantResults) {
         // Only CALL_PHONE is handled; other request codes are ignored.
         switch (requestCode) {
         case CALL_PHONE: 
         	try{
         		// grantResults can be empty when the request is interrupted; the resulting index
         		// exception is caught and, like a denial, shows the permission notice. On a grant
         		// the call is placed just as in onClick.
         		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
             		Intent intent = new Intent(Intent.ACTION_CALL);				
     				intent.setData(Uri.parse("tel:" + getResources().getString(R.string.contact_num)));
     				startActivity(intent); 
     			} else {
     				showPermissionDialog("拨打电话权限");
     			} 
           }catch(Exception e){
           	  showPermissionDialog("拨打电话权限");
           }
             break;
         }
     }
}
