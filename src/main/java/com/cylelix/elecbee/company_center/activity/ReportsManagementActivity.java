/*
 * Lists the current user's .xls and .xlsx files from a per-user folder in a swipe list and lets
 * the user open, delete or share them. Each row has a swipe menu with send and delete actions. A
 * long press enters a multi-select mode with select-all, batch delete and batch share. Sharing
 * opens a slide-up panel for QQ, WeChat (through ShareSDK) or email, and each target asks
 * getSendFilePath for one path: either the single chosen file or a zip of all selected files. The
 * reports list, the position-keyed selected_reports map and singleSendPosition are shared by the
 * adapter, the menus and the share code, so list positions must stay in step across them.
 */
package com.cylelix.elecbee.company_center.activity;

import android.content.ActivityNotFoundException;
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * 类名 ReportsManagementActivity
 * 功能描述：报表文件管理界面
 */
public class ReportsManagementActivity extends BaseActivity implements
		View.OnClickListener {
	RelativeLayout top;
	ImageButton back;
	Button select_all;
	SwipeMenuListView swipeListView;
	RelativeLayout bottom_menu;
	ImageView multi_send, multi_delete;

	// 选项分享界面
	RelativeLayout share_rl;
	LinearLayout ly;
	ImageView qq, wechat, email;
	LinearLayout s_ly, qq_ly, wechat_ly, email_ly;

	/**
	 * Positions in this list are the keys used by selected_reports and singleSendPosition, so
	 * removing an entry shifts the meaning of every later key.
	 */
	List<Report> reports = new ArrayList<Report>();

	/**
	 * Maps list position to checked state; an absent key counts as unchecked in getView.
	 * showSelect and hideSelect both clear it, so a selection lives only within one select-mode
	 * session.
	 */
	Map<Integer, Boolean> selected_reports = new HashMap<Integer, Boolean>();

	/**
	 * Filled by checkFileNumbers for one share and emptied at the start of each getSendFilePath
	 * call, so files from an earlier share are not sent again.
	 */
	List<File> send_files = new ArrayList<File>();

	/**
	 * isShow is true while multi-select mode is on and isShareShow while the share panel is up;
	 * the back button in onClick reads both to decide what to close.
	 */
	boolean isShow = false;
	boolean isShareShow = false;
	boolean isSelectAll = false;

	// 单独分享的条目位置
	int singleSendPosition = -1;

	Animation show_animation;
	Animation hide_animation;

	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	ReportsAdapter adapter;

	/**
	 * Per-user folder SAVE_FILE_PATH/userId, set in onCreate; every report file name is resolved
	 * against it.
	 */
	String filePath;
	/**
	 * Target of the multi-file zip; zipFiles replaces it on every batch share.
	 */
	static final String ZIPFILE = MyApplication.ZIPFILE;

	/**
	 * Set by getSendFilePath to the shared file name or "reports.zip", so shareByWechat must call
	 * getSendFilePath before it reads this title.
	 */
	String wechatShareTitle = "";

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;
			case 1:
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
		// The layout must be set before initViews, because findViewById only finds views in the
		// content view.
		setContentView(R.layout.reports_manager);
		initViews();

		show_animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		hide_animation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);

		// The folder is created when missing so that getFileList and saveWechatPic have a
		// directory to work in.
		filePath = MyApplication.SAVE_FILE_PATH + File.separator
				+ PreferenceUtils.getString(this, "userId");
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}

		getFileList();

		// Writes the thumbnail that shareByWechat later attaches as the share image.
		saveWechatPic();

	}

	/**
	 * Decodes the xls_icon drawable and writes it once as 1.png into the user folder; an existing
	 * file is kept. Errors are only printed. getFileList lists only .xls and .xlsx names, so this
	 * PNG never shows up as a report.
	 */
	private void saveWechatPic() {

		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.xls_icon);
		String filename = filePath + File.separator + "1.png";
		File saveFile = new File(filename);
		if (!saveFile.exists()) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(filename);
				// PNG is lossless, so Android ignores the quality value of 100 for this format.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Flush and close sit in separate try blocks, so a failed flush still lets the
				// stream close.
				if (fos != null) {
					try {
						fos.flush();
					} catch (IOException e) {

						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {

						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Binds every view and routes all clicks to onClick. The list must be set up before
	 * resizeViews, which pads swipeListView.
	 */
	private void initViews() {
		top = (RelativeLayout) findViewById(R.id.top);
		back = (ImageButton) findViewById(R.id.back);
		select_all = (Button) findViewById(R.id.select_all);

		swipeListView = (SwipeMenuListView) findViewById(R.id.swip_list);

		bottom_menu = (RelativeLayout) findViewById(R.id.bottom_menu);
		multi_send = (ImageView) findViewById(R.id.multi_send);
		multi_delete = (ImageView) findViewById(R.id.multi_delete);

		share_rl = (RelativeLayout) findViewById(R.id.share_rl);
		ly = (LinearLayout) findViewById(R.id.ly);
		qq = (ImageView) findViewById(R.id.qq);
		wechat = (ImageView) findViewById(R.id.wechat);
		email = (ImageView) findViewById(R.id.email);

		s_ly = (LinearLayout) findViewById(R.id.s_ly);
		qq_ly = (LinearLayout) findViewById(R.id.qq_ly);
		wechat_ly = (LinearLayout) findViewById(R.id.wechat_ly);
		email_ly = (LinearLayout) findViewById(R.id.email_ly);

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

	/**
	 * Scales fixed sizes from a 512-wide, 1136-tall design to the actual width and height, and the
	 * int cast truncates. For width 1080, buttons get 48/512*1080 = 101.25, giving 101 px, and
	 * padding is 12/512*1080 = 25 px. For height 1920, the top bar is 90/1136*1920 = 152 px.
	 */
	private void resizeViews() {
		int btn_width = (int) (width * ((double) 48 / 512));
		int btn_height = (int) (width * ((double) 48 / 512));
		int padding = (int) ((double) 12 / 512 * width);
		int padding_icon = (int) ((double) 16 / 512 * width);
		int img_width = (int) (width * ((double) 48 / 512));
		int share_value = (int) ((double) 56 / 512 * width);

		top.getLayoutParams().height = (int) ((double) 90 / 1136 * height);
		back.getLayoutParams().width = btn_width;
		back.getLayoutParams().height = btn_height;

		select_all.getLayoutParams().width = (int) ((double) 80 / 512 * width);
		select_all.getLayoutParams().height = (int) ((double) 40 / 512 * width);

		bottom_menu.getLayoutParams().height = (int) ((double) 145 / 1136 * height);
		multi_send.getLayoutParams().width = img_width;
		multi_send.getLayoutParams().height = img_width;

		multi_delete.getLayoutParams().width = img_width;
		multi_delete.getLayoutParams().height = img_width;

		s_ly.getLayoutParams().height = (int) ((double) 250 / 1136 * height);

		qq.getLayoutParams().width = share_value;
		qq.getLayoutParams().height = share_value;
		wechat.getLayoutParams().width = share_value;
		wechat.getLayoutParams().height = share_value;
		email.getLayoutParams().width = share_value;
		email.getLayoutParams().height = share_value;

		top.setPadding(padding, 0, padding, 0);
		swipeListView.setPadding(0, padding, 0, padding);
		// Uses integer arithmetic, so with padding 25 this gives 25*4/3 = 100/3 = 33 px.
		ly.setPadding(0, padding * 4 / 3, 0, padding * 4 / 3);

		qq_ly.setPadding(padding_icon, 0, padding_icon, 0);
		wechat_ly.setPadding(padding_icon, 0, padding_icon, 0);
		email_ly.setPadding(padding_icon, 0, padding_icon, 0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back first leaves select mode, then closes the share panel, and only finishes the
		// activity when neither is open.
		case R.id.back:
			if (isShow) {
				hideSelect();
			} else if (isShareShow) {
				hideShare();
			} else {
				finish();
			}
			break;

		/** 批量删除 */
		case R.id.multi_delete:
			// At least one selected_reports entry must be true before a batch delete runs.
			boolean isHaveFiles = checkFile();
			if (isHaveFiles) {

				deleteReport(true);

			} else {

				T.show(ReportsManagementActivity.this, "请选择删除文件 ", 0);
			}
			break;
		/** 全选 */
		case R.id.select_all:
			// getChildCount covers only rows now on screen, so only their checkboxes are ticked
			// here. Rows scrolled in later take their state from selected_reports in getView.
			for (int i = 0; i < swipeListView.getChildCount(); i++) {
				View view = swipeListView.getChildAt(i);
				if (view != null) {
					RelativeLayout cover = (RelativeLayout) view
							.findViewById(R.id.cover);
					CheckBox check = (CheckBox) cover.findViewById(R.id.check);
					check.setChecked(true);
				}
			}

			// Marks every position from 0 to size-1 as selected, including rows not on screen.
			for (int i = 0; i < reports.size(); i++) {
				selected_reports.put(i, true);
			}
			break;
		/** 批量分享 */
		case R.id.multi_send:
			isHaveFiles = checkFile();
			if (isHaveFiles) {
				showShare();
			} else {
				T.show(ReportsManagementActivity.this, "请选择分享文件 ", 0);
			}

			break;
		case R.id.share_rl:
			hideShare();
			break;
		case R.id.qq:
			// QQ is checked for first because shareByTencent targets a QQ component directly; the
			// panel closes only after the share activity starts.
			if (CheckInstall.isQQClientAvailable(ReportsManagementActivity.this)) {

				shareByTencent();
				hideShare();

			} else {
				T.show(ReportsManagementActivity.this, "您的手机未安装QQ，无法分享。", 0);
			}

			break;
		case R.id.wechat:
			if (CheckInstall.isWeixinAvilible(ReportsManagementActivity.this)) {
				shareByWechat();
				hideShare();

			} else {
				T.show(ReportsManagementActivity.this, "您的手机未安装微信，无法分享。", 0);
			}

			break;
		// Email has no install check and goes through a chooser instead.
		case R.id.email:
			shareByEmail();
			hideShare();
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true on the first true value it finds; an empty map gives false.
	 */
	private boolean checkFile() {
		boolean isHaveFiles = false;
		for (Integer key : selected_reports.keySet()) {
			if (selected_reports.get(key)) {
				isHaveFiles = true;
				break;
			}
		}
		return isHaveFiles;
	}

	private void hideShare() {
		isShareShow = false;
		share_rl.setAnimation(hide_animation);
		share_rl.setVisibility(View.GONE);
	}

	/**
	 * Attaches the adapter and the per-row swipe menu, and wires tap to open, long press to select
	 * mode, and menu items to share or delete.
	 */
	private void initSwipeListView() {
		adapter = new ReportsAdapter();
		swipeListView.setAdapter(adapter);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "send" and "delete" items
				SwipeMenuItem edit_item = new SwipeMenuItem(
						getApplicationContext());
				SwipeMenuItem delete_item = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				edit_item.setBackground(R.color.swipe_edit_bg);
				delete_item.setBackground(R.color.swipe_delete_bg);
				// set item title
				edit_item.setTitle(R.string.send_title);
				delete_item.setTitle(R.string.delete_title);
				// set item title fontsize
				edit_item.setTitleSize(16);
				delete_item.setTitleSize(16);
				// set item title font color
				edit_item.setTitleColor(getResources().getColor(R.color.white));
				delete_item.setTitleColor(getResources().getColor(R.color.white));

				// Both menu items are 88/512 of the width wide, e.g. 185 px at width 1080.
				int item_width = (int) ((double) 88 / 512 * width);

				edit_item.setWidth(item_width);
				delete_item.setWidth(item_width);

				// add to menu
				menu.addMenuItem(edit_item);
				// Added second, so delete is index 1 in onMenuItemClick, and send, added first, is
				// index 0.
				menu.addMenuItem(delete_item);
			}
		};
		// set creator
		swipeListView.setMenuCreator(creator);

		swipeListView
				.setDivider(new ColorDrawable(Color.parseColor("#f2f2f2")));
		// Divider height is 10/1136 of the height, e.g. 16 px at height 1920.
		int divider = (int) ((double) 10 / 1136 * height);
		swipeListView.setDividerHeight(divider);

		swipeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Opens the tapped report with any app that handles the Excel MIME type;
						// if none exists, a toast is shown.
						Intent intent = getExcelFileIntent(reports.get(position)
								.getFileName());
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							T.show(ReportsManagementActivity.this, "未找到可打开该文件的应用", 0);
						}
					}

				});
		swipeListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Any row's long press switches the whole list into select mode; the
						// pressed row itself is not selected.
						showSelect();
						// Returning true consumes the long press.
						return true;
					}
				});

		swipeListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// Stored before the switch so that the later share (through
						// getSendFilePath) and deleteReport(false) both act on this row.
						singleSendPosition = position;
						switch (index) {
						case 0:// 分享
							sendReport();
							break;
						case 1:// 删除
							showConfirmDialog(position);
							break;
						default:
							break;
						}
					}
				});

	}

	/** 删除文件确认框 */
	int tip;
	/**
	 * Kept as a field so the confirm listener can dismiss the dialog it belongs to.
	 */
	DeleteConfirmDialog dialog;
	/**
	 * Only read in this class, so the confirm click always goes on to deleteReport(false).
	 */
	boolean isWarning = false;

	/**
	 * The row to delete is taken from singleSendPosition, set by onMenuItemClick just before this
	 * call.
	 */
	private void showConfirmDialog(int position) {

		tip = R.string.report_del_tip;

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (dialog != null) {
					dialog.dismiss();
				}

				if (!isWarning) {
					deleteReport(false);
				}

			}
		};
		dialog = new DeleteConfirmDialog(ReportsManagementActivity.this,
				R.style.Dialog, listener, tip, isWarning);
		dialog.show();
	}

	/** 打开excel文件 */
	private Intent getExcelFileIntent(String fileName) {
		// Builds a file Uri inside the user folder and gives it the Excel MIME type for both .xls
		// and .xlsx.
		String fullPath = filePath + File.separator + fileName;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(fullPath));
		intent.setDataAndType(uri, "application/vnd.ms-excel");
		return intent;
	}

	/**
	 * 
	 * 功能描述 删除文件
	 * 
	 * @param isMultiDelete true-批量删除，false-单个删除
	 * 
	 */
	private void deleteReport(boolean isMultiDelete) {

		// In batch mode, deleteFile reads reports.get(key), so all files are deleted before
		// removeAll changes any positions.
		if (isMultiDelete) {
			// 先收集再移除，避免移除过程中下标错位
			List<Report> removed = new ArrayList<Report>();
			for (Integer key : selected_reports.keySet()) {
				if (selected_reports.get(key)) {
					deleteFile(key);
					removed.add(reports.get(key));
				}
			}
			reports.removeAll(removed);
		} else {
			// Deletes the file from disk first, then drops the entry at singleSendPosition.
			deleteFile(singleSendPosition);
			reports.remove(reports.get(singleSendPosition));
		}
		// Refreshes the rows, then hideSelect clears selected_reports, whose position keys would
		// no longer match the shortened list.
		adapter.notifyDataSetChanged();
		hideSelect();

	}

	/** 分享文件 */
	private void sendReport() {
		// Only opens the panel; the file to send is chosen later, when a share target calls
		// getSendFilePath.
		showShare();

	}

	/**
	 * A missing file is skipped, and the result of delete is not checked.
	 */
	private void deleteFile(int key) {
		String path = filePath + File.separator
				+ reports.get(key).getFileName();
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/** 动画显示分享布局 */
	private void showShare() {
		isShareShow = true;
		share_rl.setVisibility(View.VISIBLE);
		share_rl.setAnimation(show_animation);
	}

	/** 腾讯QQ分享 */
	private void shareByTencent() {
		// Can be "" when zipping fails or no position is known.
		final String filePath = getSendFilePath();
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		// The explicit component depends on QQ being installed, which onClick checks before calling
		// this.
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		shareIntent.setType("*/*");
		shareIntent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
		startActivity(shareIntent);
	}

	/** 微信分享 */
	private void shareByWechat() {
		// The SDK is initialised before getPlatform looks up the WeChat platform.
		ShareSDK.initSDK(ReportsManagementActivity.this);
		String filePath = getSendFilePath();
		// The 1.png written by saveWechatPic serves as the share image.
		String imagePath = this.filePath + File.separator + "1.png";
		Platform.ShareParams sp = new Wechat.ShareParams();
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		// 文件分享类型
		sp.setShareType(8);
		sp.setFilePath(filePath);
		sp.setText("");
		sp.setTitle(wechatShareTitle);
		sp.setImagePath(imagePath);

		wechat.share(sp);

	}

	/** 电子邮件分享 */
	private void shareByEmail() {
		String filePath = "file://" + getSendFilePath();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));
		startActivity(Intent.createChooser(intent, ""));
	}

	/**
	 * Leaves select mode. bottom_menu is made visible only so the hide animation can play before
	 * it is set to GONE. Visible rows lose their cover and show the slide arrow again.
	 */
	private void hideSelect() {
		isShow = false;
		isSelectAll = false;
		selected_reports.clear();
		select_all.setVisibility(View.GONE);
		bottom_menu.setVisibility(View.VISIBLE);
		bottom_menu.startAnimation(hide_animation);
		bottom_menu.setVisibility(View.GONE);

		for (int i = 0; i < swipeListView.getChildCount(); i++) {
			View view = swipeListView.getChildAt(i);
			if (view != null) {
				RelativeLayout cover = (RelativeLayout) view
						.findViewById(R.id.cover);
				cover.setVisibility(View.GONE);

				ImageView slide = (ImageView) view.findViewById(R.id.slide);
				slide.setVisibility(View.VISIBLE);

			}

		}
	}

	/**
	 * Enters select mode with an empty selection, so every visible checkbox starts unchecked and
	 * the slide arrow is hidden.
	 */
	private void showSelect() {
		isShow = true;
		selected_reports.clear();
		select_all.setVisibility(View.VISIBLE);
		bottom_menu.setVisibility(View.VISIBLE);
		bottom_menu.startAnimation(show_animation);
		for (int i = 0; i < swipeListView.getChildCount(); i++) {
			View view = swipeListView.getChildAt(i);
			if (view != null) {
				RelativeLayout cover = (RelativeLayout) view
						.findViewById(R.id.cover);
				cover.setVisibility(View.VISIBLE);
				CheckBox check = (CheckBox) cover.findViewById(R.id.check);
				check.setVisibility(View.VISIBLE);
				check.setChecked(false);

				ImageView slide = (ImageView) view.findViewById(R.id.slide);
				slide.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Shows one row per entry in reports, and uses the position as the item id.
	 */
	class ReportsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return reports.size();
		}

		@Override
		public String getItem(int position) {

			return reports.get(position).getFileName();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row creates a ViewHolder, which stores itself as the row's tag; recycled rows
			// reuse that tag.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.reports_item, null);
				// 构造时会把自身设置为 convertView 的 tag
				new ViewHolder(convertView);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();

			// Checkbox visibility follows isShow. Boolean.TRUE.equals treats a missing map entry
			// as unchecked without unboxing null.
			if (isShow) {
				holder.check.setVisibility(View.VISIBLE);
			} else {
				holder.check.setVisibility(View.GONE);
			}

			if (isSelectAll) {
				holder.check.setChecked(true);
			} else {
				holder.check.setChecked(Boolean.TRUE.equals(selected_reports.get(position)));
			}
			final Report report = reports.get(position);

			holder.file_name.setText(report.getFileName());
			// Shows the time label, the date, two spaces, then the size with "kb". The size is
			// truncated kilobytes, so a 2500-byte file shows 2kb.
			holder.file_info.setText(getResources().getString(R.string.time)
					+ report.getDownLoadDate() + "  " + report.getFileSize()
					+ "kb");

			// Row padding uses a 640-wide base instead of 512: at width 1080 it is 18/640*1080 =
			// 30 px.
			int padding = (int) ((double) 18 / 640 * width);
			holder.parent.getLayoutParams().height = (int) ((double) 110 / 1136 * height);

			holder.cover.getLayoutParams().height = (int) ((double) 110 / 1136 * height);

			holder.icon.getLayoutParams().width = (int) ((double) 72 / 512 * width);
			holder.icon.getLayoutParams().height = (int) ((double) 72 / 512 * width);

			holder.check.getLayoutParams().width = (int) ((double) 40 / 512 * width);
			holder.check.getLayoutParams().height = (int) ((double) 40 / 512 * width);

			holder.parent.setPadding(padding, 0, padding, 0);
			holder.cover.setPadding(0, 0, padding * 2, 0);

			holder.file_name.setPadding(0, 0, padding, 0);

			final int index = position;
			// A new listener is attached on every bind, so a recycled checkbox writes to the
			// position it now shows, not its old one.
			holder.check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holder.check.isChecked()) {
						selected_reports.put(index, true);
					} else {
						selected_reports.put(index, false);
					}
				}
			});

			// The slide arrow is shown exactly when the cover is hidden, reading the cover state
			// left on this view by showSelect or hideSelect.
			if (holder.cover.getVisibility() == View.VISIBLE) {
				holder.slide.setVisibility(View.GONE);
			} else {
				holder.slide.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			RelativeLayout cover;
			RelativeLayout parent;
			TextView file_name;
			TextView file_info;
			ImageView icon;
			CheckBox check;
			ImageView slide;

			public ViewHolder(View view) {
				cover = (RelativeLayout) view.findViewById(R.id.cover);
				parent = (RelativeLayout) view.findViewById(R.id.parent);
				file_name = (TextView) view.findViewById(R.id.report_name);
				file_info = (TextView) view.findViewById(R.id.file_info);
				icon = (ImageView) view.findViewById(R.id.icon);
				check = (CheckBox) view.findViewById(R.id.check);
				slide = (ImageView) view.findViewById(R.id.slide);
				view.setTag(this);

			}
		}

	}

	/** 打包发送文件 */
	private void zipFiles() throws IOException {
		// Any old archive is removed, or an empty file is created when none exists, and then
		// ZipUtil writes all of send_files into it. IOException goes back to getSendFilePath.
		File zipFile = new File(ZIPFILE);

		if (zipFile.exists()) {
			zipFile.delete();
		} else {
			zipFile.createNewFile();
		}
		ZipUtil.zipFiles(send_files, zipFile);

	}

	/** 收集选中文件，判断是否多于一个（需要打包） */
	private boolean checkFileNumbers() {
		// Adds one path per true entry and remembers the last key seen. With {0:true, 3:true} it
		// collects two files and returns true, so the files get zipped. With {2:true} it sets
		// singleSendPosition to 2 and returns false. With nothing selected it returns false and
		// leaves singleSendPosition from the swipe menu as it was.
		int singleKey = -1;
		for (Integer key : selected_reports.keySet()) {
			if (selected_reports.get(key)) {
				Report report = reports.get(key);
				send_files.add(new File(MyApplication.SAVE_FILE_PATH
						+ File.separator
						+ PreferenceUtils.getString(this, "userId")
						+ File.separator + report.getFileName()));
				singleKey = key;
			}
		}
		if (send_files.size() == 1 && singleKey != -1) {

			singleSendPosition = singleKey;
		}
		if (send_files.size() == 0 || send_files.size() == 1) {
			return false;
		}

		return true;
	}

	/** 获取发送文件路径 */
	private String getSendFilePath() {
		// Returns "" when zipping fails or when no position is known.
		String filePath = "";
		send_files.clear();

		boolean isZip = checkFileNumbers();
		if (isZip) {
			try {
				zipFiles();
			} catch (IOException e) {

				e.printStackTrace();
				return filePath;
			}
			wechatShareTitle = "reports.zip";
			filePath = ZIPFILE;
		} else {
			// Without a zip, the path comes from singleSendPosition, set either by the swipe menu
			// or by a lone selection in checkFileNumbers.
			if (singleSendPosition != -1 && reports.size() > 0) {
				String f_name = reports.get(singleSendPosition).getFileName();
				filePath = MyApplication.SAVE_FILE_PATH + File.separator
						+ PreferenceUtils.getString(this, "userId")
						+ File.separator + f_name;
				wechatShareTitle = f_name;

			}
		}
		return filePath;
	}

	/** 获取指定路径下的所有文件 */
	private void getFileList() {

		// Lists only regular files whose names end in .xls or .xlsx (the check is case-sensitive),
		// in the order listFiles returns them. A null result from listFiles leaves the list empty.
		File file = new File(filePath);
		File[] file_list = null;
		if (file.exists()) {
			file_list = file.listFiles();
		}
		if (file_list != null) {
			for (int i = 0; i < file_list.length; i++) {
				File f = file_list[i];
				if (f.isFile() && (f.getName().endsWith(".xls") || f.getName().endsWith(".xlsx"))) {
					Report report = new Report();
					Date date = new Date(f.lastModified());
					report.setDownLoadDate(format.format(date));
					report.setFileName(f.getName());
					// Size is kept in whole kilobytes, rounded down.
					report.setFileSize(f.length() / 1024);
					reports.add(report);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The back key tests panel visibility instead of the flags, and closes the share panel
		// before it leaves select mode.
		if (share_rl.getVisibility() == View.VISIBLE) {
			hideShare();
		} else if (bottom_menu.getVisibility() == View.VISIBLE) {
			bottom_menu.setVisibility(View.GONE);
			hideSelect();
		} else {
			super.onBackPressed();
		}
	}
}
