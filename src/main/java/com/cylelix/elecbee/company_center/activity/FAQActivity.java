/*
 * Shows a help list fetched from the server as foldable items. onCreate binds the views, sizes
 * them, attaches an adapter over the shared contents list, then posts a request. The request
 * callbacks fill contents, store a message and a success flag, and send message 100 to the
 * handler. The handler then either refreshes the adapter or shows the message as a toast. Tapping
 * an item flips its content and spacer between visible and gone, with the state tracked per
 * position in fold_out_map.
 */
package com.cylelix.elecbee.company_center.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.adapter.FAQAdapter;
import com.cylelix.elecbee.bean.FAQ;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.util.Constants;
import com.cylelix.elecbee.util.FormatJSON;
import com.cylelix.elecbee.util.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FAQActivity extends BaseActivity implements View.OnClickListener{
	ImageButton back;
	RelativeLayout top;
	View space1;
	ListView list;
    FAQAdapter adapter;
    /**
     * The adapter is given this list by reference; the response callback appends into it, and the
     * adapter shows the new rows after notifyDataSetChanged.
     */
    List<FAQ> contents = new ArrayList<FAQ>();
    String mesg = "";
    boolean isSuccess = false;
    Map<Integer, Boolean> fold_out_map = new HashMap<Integer, Boolean>();//用来记录FAQ列表项的展开状态
    /**
     * Created during field initialization with no Looper argument, so it binds to the thread
     * constructing the activity; 100 is the only message code it acts on.
     */
    Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 100:
				if(isSuccess){
					adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(FAQActivity.this, mesg, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq);
		// initViews must run first because it creates the adapter that the handler later notifies.
		initViews();
		getFAQ();
	}
	
	private void initViews(){
		top = (RelativeLayout) findViewById(R.id.top);
		back = (ImageButton) findViewById(R.id.back);
		space1 = findViewById(R.id.space1);
	    list = (ListView) findViewById(R.id.list);
	    
	    back.setOnClickListener(this);
	    
	    resizeViews();
	    
	    adapter = new FAQAdapter(this, contents);
	    list.setAdapter(adapter);
	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView content = (TextView)view.findViewById(R.id.content);
				View space = view.findViewById(R.id.space);
				//判断当前点击position中的内容的可见性
				Boolean isVisible = fold_out_map.get(position);
				// The containsKey test keeps isVisible, which is null for a position never tapped,
				// from being unboxed. For example, the first tap on position 2 finds no key,
				// stores true and shows the content; a second tap finds true, stores false and
				// hides it.
				if(fold_out_map.containsKey(position) && isVisible){//已经展开，要折叠						
					fold_out_map.put(position, false);
					content.setVisibility(View.GONE);
					space.setVisibility(View.GONE);
				}else{//没有展开，要展开
					fold_out_map.put(position, true);
					content.setVisibility(View.VISIBLE);
					space.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private void resizeViews(){
		// Sizes are fractions of the inherited width and height; with width 640 the back button is
		// 60 by 60 and the left padding is 15.
		int btn_width = (int) (width * 0.09375);
	    int btn_height = (int) (width * 0.09375);
		int padding = (int) (width * 0.0234375);
	    top.getLayoutParams().height = (int) (height * 0.079225352112676056);
	    back.getLayoutParams().width = btn_width;
	    back.getLayoutParams().height = btn_height;
	    
	    space1.getLayoutParams().height = (int) (height * 0.017605633802816902);
		top.setPadding(padding, 0, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		}
	}
	
	private void getFAQ(){
		Map<String, Object> params = APIAuthorUtil.getParams(this);
		params.put("type", "1");
		IRequest.post(Constants.TAG, "http://203.0.113.10:8080/dmf/appDMFLoginAction/queryUseHelpInfo.do", params, new RequestListener() {
			@Override
			public void requestSuccess(Object tag, String result) {
				// The parsed map is used only to see which top-level keys exist; the list itself
				// comes from the "info" text extracted by FormatJSON.
				Map<?, ?> map = JsonUtils.jsonToMap(result);
				Set<?> keys = map.keySet();
				String info = FormatJSON.format(result, "info");
				for (Object key : keys) {
					if (key.equals("info")) {
						try {
							List<FAQ> fs = new ArrayList<FAQ>();
							Gson gson = new Gson();
							fs = gson.fromJson(info, new TypeToken<List<FAQ>>() {}.getType());
							// Only a successful parse sets isSuccess; a parse failure is printed
							// and leaves the flag false, so the handler shows the message instead
							// of refreshing.
							contents.addAll(fs);
							isSuccess = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The handler is signalled only when a "msg" key exists, so a response without
					// one updates contents without any redraw or toast.
					if (key.equals("msg")) {
						mesg = map.get(key).toString();
						handler.sendEmptyMessage(100);
					}
				}					
				
			}
			
			@Override
			public void requestError(Object tag, VolleyError volleyError) {
				// A network failure always leads to a toast of the Volley error text.
				isSuccess = false;
				mesg = volleyError.toString();
				handler.sendEmptyMessage(100);
			}
		});
	}
}
