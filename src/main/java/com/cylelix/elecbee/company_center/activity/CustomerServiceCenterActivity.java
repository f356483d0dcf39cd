/*
 * Shows the customer service screen: it inflates the layout, fills the version text, wires click
 * and long-press handlers, then scales the views to the screen size. A long press on either share
 * area checks that WeChat is installed, writes a drawable to a PNG under
 * MyApplication.SAVE_FILE_PATH with save, and passes that file to ShareSDK through share. save and
 * share each work out the file name from the same 0/1 flag, so the two name choices must stay in
 * step. The other text link opens a web page in an external viewer, and the back button finishes
 * the activity.
 */
package com.cylelix.elecbee.company_center.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.util.CheckInstall;
import com.cylelix.elecbee.util.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomerServiceCenterActivity extends BaseActivity

{

	LinearLayout share_ly,share_ly1;
	RelativeLayout tencent_rl;
	RelativeLayout mail_rl;
	RelativeLayout contact_rl;

	RelativeLayout top;
	ImageButton back;
    ImageView app_icon;
    Button check_update;
	View space;
	View top_space;
	TextView info;
	TextView more;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_center);
		// initViews must run after setContentView, because every findViewById call looks up views
		// in the layout inflated here.
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews()
	{
		top = (RelativeLayout) findViewById(R.id.top);
		back = (ImageButton) findViewById(R.id.back);

		app_icon = (ImageView) findViewById(R.id.app_icon);
		check_update = (Button) findViewById(R.id.check_update);
		space = findViewById(R.id.space);
		top_space = findViewById(R.id.top_space);
		info = (TextView) findViewById(R.id.info);
		more = (TextView) findViewById(R.id.more);

		mail_rl = (RelativeLayout) findViewById(R.id.mail_rl);
		tencent_rl = (RelativeLayout) findViewById(R.id.tencent_rl);
		contact_rl = (RelativeLayout) findViewById(R.id.contact_rl);
		share_ly=(LinearLayout)findViewById(R.id.share_rl);
		share_ly1=(LinearLayout)findViewById(R.id.share_ly);
		// Uses getVersionName, so the text shows the installed package's versionName above the
		// site line.
		info.setText("电蜜蜂："+getVersionName(this)+"\nwww.app-vendor.example");

		back.setOnClickListener(this);
		
		check_update.setOnClickListener(this);
		// The picture is saved before share is called because share reads it from disk; returning
		// false leaves the long press unconsumed.
		share_ly.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				if (CheckInstall.isWeixinAvilible(CustomerServiceCenterActivity.this)){
					// Flag 0 selects share_wx.png and flag 1, used by the second handler, selects
					// share_dianmifen.png, in both save and share.
					save(R.drawable.weixin_sharebee, 0);
			     	share(0);
				} else{
			     	 T.show(CustomerServiceCenterActivity.this,"您的手机未安装微信，无法分享。" , 0);
			     }
				return false;
			}
		});
		
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("http://zhushou.360.cn/detail/index/soft_id/2916306?recrefer=SE_D_%E8%83%BD%E7%AE%A1%E5%9C%A8%E7%BA%BF");
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(intent);
			}
		});

		share_ly1.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				if (CheckInstall.isWeixinAvilible(CustomerServiceCenterActivity.this)){
					save(R.drawable.share_diammifen, 1);
			     	share(1);
				} else{
			     	 T.show(CustomerServiceCenterActivity.this,"您的手机未安装微信，无法分享。" , 0);
			     }
				return false;
			}
		});

		// Runs last so that every field it resizes has already been looked up above.
		resizeViews();

	}
	
	/**
	 * Decodes the drawable and writes it as a PNG at quality 100, replacing any earlier file with
	 * the same name. On any failure the partial file is deleted, so the existence check in share
	 * reports the failure with a toast.
	 */
	private void save(int sourceid,int whichpic)
	{
	   Bitmap bmp;
	   String name;
	   if(whichpic==1)
	   {
		   name="share_dianmifen.png";
	   }
       else
       {
    	   name="share_wx.png";
	   }
       bmp = BitmapFactory.decodeResource(getResources(),sourceid);
       String filename=MyApplication.SAVE_FILE_PATH + File.separator + name;
       
		File file = new File(MyApplication.SAVE_FILE_PATH);
		if (!file.exists()) {
			// mkdir creates only the last directory level, so the parent of SAVE_FILE_PATH must
			// already exist for the write to succeed.
			file.mkdir();// 如果路径不存在，则要首先创建File实例的路径
		}
		if (new File(filename).exists()) {// 如果文件存在，则要先删除
			new File(filename).delete();
		}
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(filename);
			// compress reports failure by returning false, so the throw sends that case into the
			// catch block that deletes the file. A null bitmap from decodeResource raises a
			// NullPointerException here, which the same catch handles.
			if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {// 保存图片
				throw new IOException("compress failed");
			}

		} catch (Exception e) {
			e.printStackTrace();
			new File(filename).delete();
		} finally {
			// 文件未能打开时没有可关闭的流
			if (fileOutputStream != null) {
				try {
					// A failed flush also deletes the file, because its contents may be
					// incomplete.
					fileOutputStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
					new File(filename).delete();
				}
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
	/**
	 * Initialises ShareSDK on every call and shares the saved PNG as an image through the WeChat
	 * platform. If save left no file, it shows a toast and returns without sharing.
	 */
	private void share(int whichpic) {
		 ShareSDK.initSDK(getApplicationContext());
		 String name;
		   if(whichpic==1)
		   {
			   name="share_dianmifen.png";
		   }
	       else
	       {
	    	   name="share_wx.png";
		   }
	       String filePath =MyApplication.SAVE_FILE_PATH + File.separator + name;
	       if (!new File(filePath).exists()) {
	    	   T.show(CustomerServiceCenterActivity.this, "图片保存失败，无法分享。", 0);
	    	   return;
	       }

			Platform.ShareParams sp = new Wechat.ShareParams();
			Platform plat = ShareSDK.getPlatform(Wechat.NAME);
            sp.setShareType(Platform.SHARE_IMAGE);
			sp.setText("");
			sp.setTitle("分享电蜜蜂");
			sp.setImagePath(filePath);

			plat.share(sp);

	}
	/**
	 * 调整布局大小
	 */
	private void resizeViews()

	{
		// Sizes are fractions of the screen width and height fields. For example, on a 640×1136
		// screen the button is 60 px, the padding 15 px, each row 80 px, the top bar 90 px and
		// top_space 35 px.
		int btn_width = (int) (width * 0.09375);
		int btn_height = (int) (width * 0.09375);
		int padding=(int)(0.0234375 * width);
		int item_height = (int) (0.07042253521126761 * height);

		top.getLayoutParams().height = (int) (0.07922535211267606 * height);
		// A factor of 0.0 gives this view a height of 0 on every screen.
		space.getLayoutParams().height = (int) (0.0 * height);
		top_space.getLayoutParams().height = (int) (0.030809859154929578 * height);

		
		back.getLayoutParams().width = btn_width;
		back.getLayoutParams().height = btn_height;
		
		mail_rl.getLayoutParams().height=item_height;
		tencent_rl.getLayoutParams().height=item_height;
		contact_rl.getLayoutParams().height=item_height;
		
	
		//设置应用图标大小
		app_icon.getLayoutParams().width=(int)(0.21875*width);
		// On a 640 px wide screen the icon is 140×165 px and the update button is 185×65 px.
		app_icon.getLayoutParams().height=(int)(0.2578125*width);
		check_update.getLayoutParams().height = (int) (0.1015625 * width);
		check_update.getLayoutParams().width=(int)(0.2890625*width);
		
		mail_rl.setPadding(padding, 0, padding, 0);		
		tencent_rl.setPadding(padding, 0, padding, 0);
		contact_rl.setPadding(padding, 0, padding, 0);
		top.setPadding(padding, 0, 0, 0);
		info.setPadding(0, padding, 0, padding);
		more.setPadding(0, padding, 0, padding);
		
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v)
	{
		// Only the back button has a case. Any other id, including check_update, falls through to
		// default and does nothing.
		switch (v.getId())
		{
		

		case R.id.back:
		{
			finish();
			break;
		}

		
		default:
			break;
		}

	}
	/**
	 * 获取版本名称
	 * @param context
	 * @return
	 */
	private String getVersionName(Context context) {  
		// If the package lookup throws, the freshly built PackageInfo is returned unchanged, and
		// its versionName field is null by default.
		PackageInfo info = new PackageInfo();  
        try {  
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);   
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace(System.err);  
        }  
        return info.versionName;  
    } 

}
