/*
 * Lists the .zip files kept in a per-user QR folder and lets the user delete them or share them by
 * QQ, WeChat or email. onCreate builds the views and swipe list, makes sure the folder exists,
 * loads one Report per .zip file into qrFiles, and writes a bundled image there as 1.png for
 * WeChat shares. A long press enters a selection mode whose checked adapter positions live in
 * selected_reports; a row's swipe menu instead records a single position in singleSendPosition.
 * Every share goes through getSendFilePath, which either zips several checked files into ZIPFILE
 * or returns one file's path, and also sets the WeChat title.
 */
package com.cylelix.elecbee.company_center.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.Report;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.ui.myview.DeleteConfirmDialog;
import com.cylelix.elecbee.util.CheckInstall;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.T;
import com.cylelix.elecbee.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QRManagementActivity extends BaseActivity implements OnClickListener{
    RelativeLayout top,bottom_menu,share_rl;
    ImageButton back;
    Button select_all;
    ImageView multi_send,multi_delete,qq,wechat,email;
    LinearLayout ly,s_ly,qq_ly,wechat_ly,email_ly;
    /**
     * One Report per .zip file found in the QR folder; its indexes are the adapter positions used
     * as keys in selected_reports and singleSendPosition.
     */
    List<Report> qrFiles=new ArrayList<>();
    /**
     * Checked state keyed by adapter position; unchecking stores false instead of removing the
     * key, so readers must test the value, and showSelect and hideSelect clear the map.
     */
    Map<Integer,Boolean> selected_reports=new HashMap<Integer,Boolean>();
    /**
     * Files chosen for the current share; getSendFilePath clears it before checkFileNumbers
     * refills it.
     */
    List<File> send_files=new ArrayList<File>();
    /**
     * isShow marks selection mode and isShareShow the share panel; isSelectAll lets getView check
     * rows that were not attached when select-all was pressed.
     */
    boolean isShow=false,isShareShow=false,isSelectAll=false;
    QRAdapter adapter;
    String filePath;
    /**
     * Row picked from the swipe menu, or the only checked row when exactly one is checked; -1
     * means no row has been picked yet.
     */
    int singleSendPosition=-1;
    Animation show_animation,hide_animation;
    SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
    SwipeMenuListView swipeListView;
    /**
     * Set by getSendFilePath to the shared file's name or to the archive name, then read by
     * shareByWechat as the title.
     */
    String wechatShareTitle="";
    final static String ZIPFILE=MyApplication.ZIPFILE;
    Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				
				break;
			case 2:
				break;
			case 4:
				
				break;
			case 5:
				break;
			}
			return false;
		}
	});
	DeleteConfirmDialog dialog;
	int tip;
	/**
	 * Passed to the delete dialog; this class never sets it to true, so confirming always deletes
	 * the row.
	 */
	boolean isWarning=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_manager);
		// initViews runs first because the swipe menu and resizeViews size their views from the
		// screen width and height.
		initViews();
		show_animation=AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		hide_animation=AnimationUtils.loadAnimation(this, R.anim.bottom_out);
		// Folder is SAVE_FILE_PATH/<userId>/QR; checkFileNumbers and getSendFilePath rebuild this
		// same path on their own, so a change here must be made there too.
		filePath=MyApplication.SAVE_FILE_PATH+File.separator+PreferenceUtils.getString(this, "userId")+File.separator+"QR"; //$NON-NLS-1$    //$NON-NLS-2$
		File file=new File(filePath);
		if(!file.exists()){
			file.mkdirs();
		}
		// The adapter attached in initViews reads qrFiles, so entries added here appear when the
		// list is first laid out.
		getFileList();
		// The written 1.png is the image path used by shareByWechat; it ends in .png, so
		// getFileList never lists it as a row.
		saveWechatPic();
	}
	
	/**
	 * Copies the bundled qr drawable into the QR folder as 1.png only when that file is absent, so
	 * it is written once per folder and kept afterwards.
	 */
	private void saveWechatPic(){
		Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.qr);
		FileOutputStream fos=null;
		String fileName=filePath+File.separator+"1.png"; //$NON-NLS-1$
		File file=new File(fileName);
		if(!file.exists()){
			try {
				fos=new FileOutputStream(filePath+File.separator+"1.png"); //$NON-NLS-1$
				// PNG is lossless, so the quality value 100 has no effect; any failure is only
				// logged and the stream is flushed and closed in finally.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(fos!=null){
					try {
						fos.flush();
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(fos!=null){
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	private void initViews(){
		top=(RelativeLayout)findViewById(R.id.top);
		back=(ImageButton)findViewById(R.id.back);
		select_all=(Button)findViewById(R.id.select_all);
		swipeListView=(SwipeMenuListView)findViewById(R.id.swip_list);
		bottom_menu=(RelativeLayout)findViewById(R.id.bottom_menu);
		multi_send=(ImageView)findViewById(R.id.multi_send);
		multi_delete=(ImageView)findViewById(R.id.multi_delete);
		share_rl=(RelativeLayout)findViewById(R.id.share_rl);
		ly=(LinearLayout)findViewById(R.id.ly);
		qq=(ImageView)findViewById(R.id.qq);
		wechat=(ImageView)findViewById(R.id.wechat);
		email=(ImageView)findViewById(R.id.email);
		s_ly=(LinearLayout)findViewById(R.id.s_ly);
		qq_ly=(LinearLayout)findViewById(R.id.qq_ly);
		wechat_ly=(LinearLayout)findViewById(R.id.wechat_ly);
		email_ly=(LinearLayout)findViewById(R.id.email_ly);
		back.setOnClickListener(this);
		select_all.setOnClickListener(this);
		multi_send.setOnClickListener(this);
		multi_delete.setOnClickListener(this);
		qq.setOnClickListener(this);
		wechat.setOnClickListener(this);
		email.setOnClickListener(this);
		share_rl.setOnClickListener(this);
		initSwipeListView();
		resizeViews();
	}
	private void resizeViews(){
		// Sizes are fractions of the width and height from BaseActivity: a 640-pixel width gives
		// 60-pixel buttons, 15 padding, 20 icon padding and 70-pixel share icons; a 1136 height
		// gives a 90 top bar, 145 bottom menu and 250 share row.
		int btn_width=(int)(width*0.09375);
		int btn_height=(int)(width*0.09375);
		int padding=(int)(width*0.0234375);
		int padding_icon=(int)(width*0.03125);
		int img_width=(int)(width*0.09375);
		int share_value=(int)(width*0.109375);
		top.getLayoutParams().height=(int)(height*0.07922535211267606);
		back.getLayoutParams().width=btn_width;
		back.getLayoutParams().height=btn_height;
		select_all.getLayoutParams().width=(int)(width*0.15625);
		select_all.getLayoutParams().height=(int)(width*0.078125);
		bottom_menu.getLayoutParams().height=(int)(height*0.12764084507042253);
		multi_send.getLayoutParams().width=img_width;
		multi_send.getLayoutParams().height=img_width;
		multi_delete.getLayoutParams().width=img_width;
		multi_delete.getLayoutParams().height=img_width;
		s_ly.getLayoutParams().height=(int)(height*0.22007042253521128);
		qq.getLayoutParams().width=share_value;
		qq.getLayoutParams().height=share_value;
		wechat.getLayoutParams().width=share_value;
		wechat.getLayoutParams().height=share_value;
		email.getLayoutParams().width=share_value;
		email.getLayoutParams().height=share_value;
		top.setPadding(padding, 0, padding, 0);
		swipeListView.setPadding(0, padding, 0, padding);
		// Integer math: padding 15 gives 15*4/3 = 20.
		ly.setPadding(0, padding*4/3, 0, padding*4/3);
		qq_ly.setPadding(padding_icon, 0, padding_icon, 0);
		wechat_ly.setPadding(padding_icon, 0, padding_icon, 0);
		email_ly.setPadding(padding_icon, 0, padding_icon, 0);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Back closes the innermost open layer first: selection mode, then the share panel, and
		// only then the activity.
		case R.id.back:
			if(isShow){
				hideSelect();
			}else if(isShareShow){
				hideShare();
			}else{
				this.finish();
			}
			break;
		case R.id.multi_delete:
			// Multi-delete goes straight to deleteQR(true); only the swipe-menu delete asks for
			// confirmation.
			if(checkFile()){
				deleteQR(true);
			}else{
				T.show(this,"请选择删除文件 ", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.select_all:
			// Only attached row views are ticked here; the map is filled for every position and
			// isSelectAll makes getView tick rows bound later.
			for(int i=0;i<swipeListView.getChildCount();i++){
				View view=swipeListView.getChildAt(i);
				if(view!=null){
					RelativeLayout cover=(RelativeLayout)view.findViewById(R.id.cover);
					CheckBox check=(CheckBox)cover.findViewById(R.id.check);
					check.setChecked(true);
				}
			}
			for(int i=0;i<qrFiles.size();i++){
				selected_reports.put(i, true);
			}
			isSelectAll=true;
			break;
		case R.id.multi_send:
			if(checkFile()){
				showShare();
			}else{
				T.show(this,"请选择分享文件 ", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.share_rl:
			hideShare();
			break;
		case R.id.qq:
			// The panel is hidden only when a share was started; a missing app leaves it open with
			// a toast, and email has no install check.
			if(CheckInstall.isQQClientAvailable(this)){
				shareByTencent();
				hideShare();
			}else{
				T.show(this,"您的手机未安装QQ，无法分享。", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.wechat:
			if(CheckInstall.isWeixinAvilible(this)){
				shareByWechat();
				hideShare();
			}else{
				T.show(this,"您的手机未安装微信，无法分享。", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.email:
			shareByEmail();
			hideShare();
			break;
		}
	}
	private boolean checkFile(){
		boolean flag = false;
		// True as soon as any stored value is true; an empty map, or one holding only false, gives
		// false.
		for(Integer key:selected_reports.keySet()){
			if(selected_reports.get(key)){
				flag=true;
				break;
			}
		}
		return flag;
	}
	private void hideShare() {
		isShareShow=false;
		share_rl.setAnimation(hide_animation);
		share_rl.setVisibility(View.GONE);
	}
	private void initSwipeListView() {
		adapter = new QRAdapter();
		swipeListView.setAdapter(adapter);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

          @Override
          public void create(SwipeMenu menu) {//创建列表项的菜单
              // create "send" and "delete" items
              SwipeMenuItem editItem = new SwipeMenuItem(
                      getApplicationContext());
              SwipeMenuItem deleteItem = new SwipeMenuItem(
                      getApplicationContext());
              // set item background
              editItem.setBackground(R.color.swipe_edit_bg);
              deleteItem.setBackground(R.color.swipe_delete_bg);
              // set item title
              editItem.setTitle(R.string.send_title);
              deleteItem.setTitle(R.string.delete_title);
              // set item title fontsize
              editItem.setTitleSize(16);
              deleteItem.setTitleSize(16);
              // set item title font color
              editItem.setTitleColor(getResources().getColor(R.color.white));
              deleteItem.setTitleColor(getResources().getColor(R.color.white));
              // set item width and add to menu
              int item_width=(int)(width*0.171875);
              editItem.setWidth(item_width);
              deleteItem.setWidth(item_width);
              menu.addMenuItem(editItem);
              menu.addMenuItem(deleteItem);
          }
      };
      swipeListView.setMenuCreator(creator);
      swipeListView.setDivider(new ColorDrawable(Color.parseColor("#f2f2f2"))); //$NON-NLS-1$
      // A 1136-pixel height gives a 10-pixel divider.
      int divider=(int)(height*0.008802816901408451);
      swipeListView.setDividerHeight(divider);
      swipeListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returns false, so the long press is reported as not consumed.
				showSelect();
				return false;
			}
		});
      swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

          @Override
          public void onMenuItemClick(int position, SwipeMenu menu, int index) {
              // Stored before dispatch so deleteQR(false) and getSendFilePath act on this row;
              // index 0 is send and 1 is delete, matching the order the items were added.
              singleSendPosition=position;
              switch (index) {
              case 0:
                  // share
                  sendReport();
                  break;
              case 1:
                  // delete
                  showConfirmDialog(position);
                  break;
              }
          }
      });
     
	}
	
	private void showConfirmDialog(int position) {
		tip=R.string.qr_del_tip;
		OnClickListener myOnclickListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the delete so the list refresh happens with the
				// dialog closed.
				if(dialog!=null)
					dialog.dismiss();
				if(!isWarning)
					deleteQR(false);
			}
		};
		dialog=new DeleteConfirmDialog(QRManagementActivity.this, R.style.Dialog,myOnclickListener, tip,isWarning);
		dialog.show();
	}
	
	/**
	 * Builds a VIEW intent for a file in the QR folder with the Excel MIME type and the new-task
	 * flag.
	 */
	private Intent getExcelFileIntent(String param) {  
		String filePath_qr=filePath+File.separator+param;
        Intent intent = new Intent("android.intent.action.VIEW");  
        intent.addCategory("android.intent.category.DEFAULT");  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        Uri uri = Uri.fromFile(new File(filePath_qr));  
        intent.setDataAndType(uri, "application/vnd.ms-excel");  
        return intent;  
    } 
	private void deleteQR(boolean isMultiDelete){
		if(isMultiDelete){
			// collect first so removing does not shift the selected positions
			List<Report> removed=new ArrayList<Report>();
			for(Integer key:selected_reports.keySet()){
				if(selected_reports.get(key)){
					deleteFile(key);
					removed.add(qrFiles.get(key));
				}
			}
			qrFiles.removeAll(removed);
		}else{
			// Single delete targets the row stored by the swipe menu click.
			deleteFile(singleSendPosition);
			qrFiles.remove(qrFiles.get(singleSendPosition));
		}
		// hideSelect clears selected_reports after the removal, because positions have shifted and
		// old keys would point at other rows.
		adapter.notifyDataSetChanged();
		hideSelect();
	}
	private void sendReport(){
		showShare();
	}
	
	private void deleteFile(int key){
		// Reads the name by position, so it must run before the Report is removed from qrFiles;
		// the result of delete is not checked.
		String path=filePath+File.separator+qrFiles.get(key).getFileName();
		File file=new File(path);
		if(file.exists())
			file.delete();
	}
	private void showShare() {
		isShareShow=true;
		// Made visible before the animation is set so the panel is shown as it slides in.
		share_rl.setVisibility(View.VISIBLE);
		share_rl.setAnimation(show_animation);
	}
	private void shareByTencent(){
		// Resolves either the archive or the single file; the explicit component sends straight to
		// QQ's activity without a chooser.
		String filePath=getSendFilePath();
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		shareIntent.setType("*/*"); //$NON-NLS-1$
		ComponentName comp = new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");  
		shareIntent.setComponent(comp);  
		startActivity(shareIntent);
	}
	private void shareByWechat(){
		ShareSDK.initSDK(this);
		// Must run before setTitle, because getSendFilePath is what sets wechatShareTitle.
		String filePath=getSendFilePath();
		String filePath_qr=this.filePath+File.separator+"1.png"; //$NON-NLS-1$
		Platform.ShareParams sharParmas=new Wechat.ShareParams();
		Platform plat=ShareSDK.getPlatform(Wechat.NAME);
		// share as a file
		sharParmas.setShareType(8);
		sharParmas.setFilePath(filePath);
		sharParmas.setText(""); //$NON-NLS-1$
		sharParmas.setTitle(wechatShareTitle);
		// 1.png is the file written by saveWechatPic during onCreate.
		sharParmas.setImagePath(filePath_qr);
	    plat.share(sharParmas);
	}
	private void shareByEmail(){
		String filePath="file://"+getSendFilePath(); //$NON-NLS-1$
		Intent intent = new Intent();  
        intent.setAction(Intent.ACTION_SEND);  
        // message/rfc822 is the usual MIME type for mail, so the chooser offers mail-handling
        // apps.
        intent.setType("message/rfc822"); //$NON-NLS-1$
        
        intent.putExtra(android.content.Intent.EXTRA_TEXT, ""); //$NON-NLS-1$
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, ""); //$NON-NLS-1$
         
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));  
        startActivity(Intent.createChooser(intent, "")); //$NON-NLS-1$
	}
	private void hideSelect(){
		isShow=false;
		isSelectAll=false;
		// Clearing here means a later share with no checked row falls back to singleSendPosition.
		selected_reports.clear();
		select_all.setVisibility(View.GONE);
		// The menu is set visible so the hide animation can start on it, then set gone.
		bottom_menu.setVisibility(View.VISIBLE);
		bottom_menu.startAnimation(hide_animation);
		bottom_menu.setVisibility(View.GONE);
		// Only attached rows are changed; rows bound later get their checkbox visibility from
		// isShow in getView.
		for(int i=0;i<swipeListView.getChildCount();i++){
			View view=swipeListView.getChildAt(i);
			if(view!=null){
				RelativeLayout cover=(RelativeLayout)view.findViewById(R.id.cover);
				cover.setVisibility(View.GONE);
				ImageView slide=(ImageView)view.findViewById(R.id.slide);
				slide.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Shows visible rows with their boxes unchecked and drops all checked positions.
	 */
	private void showSelect(){
		// Entered from a long press; isShow tells getView to show checkboxes on rows bound later,
		// and clearing the map starts each selection empty.
		isShow=true;
		isSelectAll=false;
		selected_reports.clear();
		select_all.setVisibility(View.VISIBLE);
		bottom_menu.setVisibility(View.VISIBLE);
		bottom_menu.startAnimation(show_animation);
		for(int i=0;i<swipeListView.getChildCount();i++){
			View view=swipeListView.getChildAt(i);
			if(view!=null){
				RelativeLayout cover=(RelativeLayout)view.findViewById(R.id.cover);
				cover.setVisibility(View.VISIBLE);
				CheckBox check=(CheckBox)cover.findViewById(R.id.check);
				check.setVisibility(View.VISIBLE);
				check.setChecked(false);
				ImageView slide=(ImageView)view.findViewById(R.id.slide);
				slide.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Binds qrFiles to the list; getItem returns the file name and the id is the position itself.
	 */
	class QRAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return qrFiles.size();
		}

		@Override
		public String getItem(int position) {
			return qrFiles.get(position).getFileName();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			 if(convertView==null){
				 convertView=View.inflate(getApplicationContext(), R.layout.qrs_item, null);
				 // The constructor stores itself as the view's tag, which is how getTag returns it
				 // below.
				 new ViewHolder(convertView);
			 }
			 final ViewHolder holder=(ViewHolder)convertView.getTag();
			 if(isShow)
				 holder.check.setVisibility(View.VISIBLE);
			 else
				 holder.check.setVisibility(View.GONE);
			 if(isSelectAll)
				 holder.check.setChecked(true);
			 else
				 holder.check.setChecked(Boolean.TRUE.equals(selected_reports.get(position)));
			 Report report=qrFiles.get(position);
			 holder.file_name.setText(report.getFileName());
			 // Recomputed on every bind: a 640 width gives 18 padding, a 47 icon and a 50
			 // checkbox; a 1136 height gives 110-pixel rows.
			 int padding=(int)(width*0.028125);
			 holder.parent.getLayoutParams().height=(int)(height*0.09683098591549295);
			 holder.cover.getLayoutParams().height=(int)(height*0.09683098591549295);
			 holder.icon.getLayoutParams().width=(int)(width*0.0734375);
			 holder.icon.getLayoutParams().height=(int)(width*0.0734375);
			 holder.check.getLayoutParams().width=(int)(width*0.078125);
			 holder.check.getLayoutParams().height=(int)(width*0.078125);
			 holder.parent.setPadding(padding, 0, padding, 0);
			 holder.cover.setPadding(0, 0, padding*2, 0);
			 // Captured so the listener writes this row's position, even though the view is
			 // rebound to other positions later.
			 final int index=position;
			 holder.check.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(holder.check.isChecked())
						selected_reports.put(index, true);
					else{
						selected_reports.put(index, false);
						// Unchecking ends select-all so rows bound later read the map instead of
						// all showing checked.
						isSelectAll=false;
					}
				}
			});
			 // The slide arrow is the inverse of the cover, whose visibility showSelect and
			 // hideSelect set on attached rows.
			 if(holder.cover.getVisibility()==View.VISIBLE){
				 holder.slide.setVisibility(View.GONE);
			 }else
				 holder.slide.setVisibility(View.VISIBLE);
			 return convertView;
		}
		class ViewHolder{
			RelativeLayout cover,parent;
			TextView file_name;
			ImageView icon,slide;
			CheckBox check;
			public ViewHolder(View view){
				cover=(RelativeLayout)view.findViewById(R.id.cover);
				parent=(RelativeLayout)view.findViewById(R.id.parent);
				file_name=(TextView)view.findViewById(R.id.report_name);
				icon=(ImageView)view.findViewById(R.id.icon);
				check=(CheckBox)view.findViewById(R.id.check);
				slide=(ImageView)view.findViewById(R.id.slide);
				view.setTag(this);
			}
		}
		
	}
	private void zipFiles() throws IOException{
		// An old archive is deleted, otherwise an empty file is created; either way no earlier
		// archive is reused before ZipUtil writes send_files into it.
		File zipFile=new File(ZIPFILE);
		if(zipFile.exists()){
			zipFile.delete();
		}else{
			zipFile.createNewFile();
		}
		ZipUtil.zipFiles(send_files, zipFile);
	}
	/**
	 * Appends each checked file to send_files and returns true only for more than one; e.g.
	 * {0:true, 2:false, 3:true} adds two files and returns true, {2:true} adds one and returns
	 * false.
	 */
	private boolean checkFileNumbers(){
		int singleKey=-1;
		for(Integer key:selected_reports.keySet()){
			if(selected_reports.get(key)){
				Report r=qrFiles.get(key);
				send_files.add(new File(MyApplication.SAVE_FILE_PATH+File.separator+PreferenceUtils.getString(this, "userId")+File.separator+"QR"+File.separator+r.getFileName())); //$NON-NLS-1$    //$NON-NLS-2$
				singleKey=key;
			}
		}
		// With exactly one checked file its position replaces singleSendPosition, so the
		// single-file path sends the checked row rather than the last swiped one.
		if(send_files.size()==1&&singleKey!=-1){
			singleSendPosition=singleKey;
		}
		// An empty map also returns false and leaves singleSendPosition as the swipe menu set it.
		if(send_files.size()==0||send_files.size()==1){
			return false;
		}else if(send_files.size()>1){
			return true;
		}else{
			return false;
		}
	}
	private String getSendFilePath(){
		String filePath="";
		// Cleared first so files from an earlier share are not zipped again.
		send_files.clear();
		if(checkFileNumbers()){
			try {
				zipFiles();
			} catch (IOException e) {
				e.printStackTrace();
				// On a zip failure the empty path is returned and wechatShareTitle keeps its
				// previous value.
				return filePath;
			}
			wechatShareTitle="QRs.zip"; //$NON-NLS-1$
			filePath=ZIPFILE;
		}else{
			// With no checked rows this falls back to the swiped row; with none picked or an empty
			// list the empty path is returned.
			if(singleSendPosition!=-1&&qrFiles.size()>0){
				String f_name=qrFiles.get(singleSendPosition).getFileName();
				filePath=MyApplication.SAVE_FILE_PATH+File.separator+PreferenceUtils.getString(this, "userId")+File.separator+"QR"+File.separator+f_name; //$NON-NLS-1$    //$NON-NLS-2$
				wechatShareTitle=f_name;
			}
		}
		return filePath;
	}
	private void getFileList(){
		File file=new File(filePath);
		File[] file_list=null;
		// listFiles can return null on a missing folder or I/O error, hence the null check;
		// entries are added in the order it returns them.
		if(file.exists()){
			file_list=file.listFiles();
		}
		if(file_list!=null){
			 for(int i=0;i<file_list.length;i++) { 
				 File f=file_list[i];
				// Only regular files ending in .zip become rows; 1.png and folders are skipped.
				if(f.isFile()&&f.getName().endsWith(".zip")){ //$NON-NLS-1$
					
					Report r=new Report();
					Date date=new Date(f.lastModified());
					r.setDownLoadDate(format.format(date));
					r.setFileName(f.getName());
					// Size is in whole kilobytes by integer division: 3000 bytes gives 2, anything
					// under 1024 gives 0.
					r.setFileSize((long)(f.length()/1024));
					qrFiles.add(r);
				}
			 }
		}
	}
	@Override
	public void onBackPressed() {
		// Unlike the back button in onClick, this tests view visibility rather than the flags,
		// closing the share panel first, then selection mode.
		if(share_rl.getVisibility()==View.VISIBLE){
			hideShare();
		}else if(bottom_menu.getVisibility()==View.VISIBLE){
			bottom_menu.setVisibility(View.GONE);
			hideSelect();
		}
		else{
			super.onBackPressed();
		}
	}
}
