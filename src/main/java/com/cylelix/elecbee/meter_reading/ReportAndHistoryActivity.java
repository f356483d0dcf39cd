/*
 * Shows a two-page swipeable screen: page 0 holds a DevAllHistoryFragment and page 1 a
 * ReportDownLoadFragment, with two tab labels above and an indicator line half the screen wide
 * below them. The int extra "dev_title" sets both the title and the starting page. A value of 4
 * gives the meter-reading title and page 0. Any other value, including a missing extra (read as
 * 0), gives the report title and page 1. onCreate finds the views, sizes them from the screen size
 * cached in MyApplication, then builds the pager. MyOnPageChangeListener handles later page
 * changes by recoloring the tabs and sliding the indicator.
 */
package com.cylelix.elecbee.meter_reading;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.adapter.MyFragmentPagerAdapter;
import com.cylelix.elecbee.ui.fragment.DevAllHistoryFragment;
import com.cylelix.elecbee.ui.myview.MyViewPager;

import java.util.ArrayList;

public class ReportAndHistoryActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView back_img ;
    private MyViewPager mPager;// 页卡内容

    private LinearLayout lin_one ;
    private View view_line ;
    private TextView title;
    private LinearLayout rel_title;

    private Resources resources;

    private ArrayList<Fragment> fragmentsList;
    private ImageView ivBottomLine;
    private TextView tvTabFriends, tvTabChat;
    /**
     * Distance in pixels the indicator slides between tabs, set in InitWidth to half the screen
     * width.
     */
    private int bottomLineWidth;


    /**
     * Page that onPageSelected last handled, which decides where the slide starts; it begins at 0
     * whatever page InitViewPager opens on.
     */
    private int currIndex = 0;// 当前页卡编号


    /**
     * Read from MyApplication when the activity is constructed, before onCreate runs; every size
     * set in resizeViews and InitWidth is a fraction of these.
     */
    int width = MyApplication.screenWidth;
    int height = MyApplication.screenHeight;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportandhistory);
        resources = getResources();
        // InitWidth and initView must run before resizeViews and InitViewPager, which use the
        // views they look up.
        InitWidth();
        initView();
        resizeViews();
        InitViewPager();


    }

    /**
     * 初始化控件
     */
    private void initView() {
        view_line= findViewById(R.id.view_line);

        tvTabFriends = (TextView) findViewById(R.id.tv_tab_friends);
        tvTabChat = (TextView) findViewById(R.id.tv_tab_chat);
        title=(TextView) findViewById(R.id.title);
        back_img=(ImageView) findViewById(R.id.back_img);
        lin_one=(LinearLayout) findViewById(R.id.lin_one);
        rel_title=(LinearLayout) findViewById(R.id.rel_title);

        if (getIntent().getIntExtra("dev_title", 0) == 4){
            title.setText("抄表记录");
        }else{
            title.setText("统计报表");
        }
        // A tap anywhere in the title bar, not only on the back image, reaches onClick and closes
        // the screen.
        rel_title.setOnClickListener(this);

        // Indices follow the pager order built in InitViewPager: the friends tab opens page 0 and
        // the chat tab opens page 1.
        tvTabFriends.setOnClickListener(new MyOnClickListener(0));
        tvTabChat.setOnClickListener(new MyOnClickListener(1));

    }

    private void resizeViews(){
        // Heights scale with screen height; for example, on a 1280-pixel-high screen the title
        // gets (int)(0.0792...*1280) = 101 pixels.
        title.getLayoutParams().height = (int) (0.07922535211267606*height);
        lin_one.getLayoutParams().height = (int) (0.07042253521126761*height);
        view_line.getLayoutParams().height = (int) (0.028169014084507043*height);


        int img_back_width = (int) (0.109375*width);
        int img_back_height = (int) (0.061619718309859156*height);
        int title_padding_left = (int) (0.034375*width);
        // Both sides get the same padding; for example, (int)(0.034375*720) = 24 pixels on a
        // 720-wide screen.
        rel_title.setPadding(title_padding_left, 0, title_padding_left, 0);
        back_img.getLayoutParams().width = img_back_width;
        back_img.getLayoutParams().height = img_back_height;

    }

    /**
     * 初始化ViewPager
     */
    private void InitViewPager() {
        mPager = (MyViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<Fragment>();
        Fragment devallFragment = new DevAllHistoryFragment();
        fragmentsList.add(devallFragment);
        fragmentsList.add(new ReportDownLoadFragment());

        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        // Same extra and test as the title in initView, so the title and the starting page match.
        if(getIntent().getIntExtra("dev_title", 0)==4){
            mPager.setCurrentItem(0);
        }else{
            mPager.setCurrentItem(1);
        }

        // Attached after setCurrentItem, and currIndex is still 0 here even when page 1 was
        // chosen.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据
     */
    private void InitWidth() {
        ivBottomLine = (ImageView) findViewById(R.id.iv_nav_indicator);
        // Each tab takes half the width, so the line covers one tab and slides exactly its own
        // width; for example, a 720-wide screen gives 360 pixels.
        ivBottomLine.getLayoutParams().width = width/2;
        bottomLineWidth = width/2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_title:
                finish();
                break;

        }
    }

    /**
     * ViewPager切换监听方法
     *
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        // 依据划分页卡页面的分辨率，给下方动画横线设置初始位置
        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        // Slides from x = bottomLineWidth back to 0, for example 360 to 0, and
                        // only when coming from page 1.
                        animation = new TranslateAnimation(bottomLineWidth, 0, 0,
                                0);// 平移动画,从current位置--->position位置
                        tvTabChat.setTextColor(resources
                                .getColor(R.color.history_tv_normal));
                    }
                    tvTabFriends.setTextColor(resources
                            .getColor(R.color.history_tv_selected));
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, bottomLineWidth,
                                0, 0);
                        tvTabFriends.setTextColor(resources
                                .getColor(R.color.history_tv_normal));
                    }
                    tvTabChat.setTextColor(resources
                            .getColor(R.color.history_tv_selected));
                    break;
                default:
                    break;
            }
            // Recorded before the animation starts so that the next selection knows which side the
            // line is on.
            currIndex = position;
            // Keeps the line at the end offset after the 100 ms run, because the view's layout
            // position itself is never moved.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(100);
            ivBottomLine.startAnimation(animation);
        }


    }

    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {

            index = i;
        }

        @Override
        public void onClick(View v) {


            // Tabs change pages only through the pager; recoloring and sliding are left to
            // MyOnPageChangeListener.
            mPager.setCurrentItem(index);

        }
    }

}
