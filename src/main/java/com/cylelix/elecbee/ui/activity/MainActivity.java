/*
 * Hosts three tab fragments (meter reading, energy analysis and "我的") in a ViewPager and keeps the
 * tab bar and title bar in step with it. Taps on a tab and swipes between pages both go through
 * setSelection and changeTitle, which restyle the tab icons, set the title and hide the back
 * arrow. The public static fields currentActivity, back_img and isHide let other classes show or
 * hide the back arrow without holding this instance, while a tap on the arrow itself is passed to
 * changeIconListener. It also exits on a second back press and hides the soft keyboard when a
 * touch lands outside the focused EditText.
 */
package com.cylelix.elecbee.ui.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.adapter.CompanyCenterAdapter;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.fragment.CheckReadingFragment;
import com.cylelix.elecbee.ui.fragment.EnergyManFragment;
import com.cylelix.elecbee.ui.fragment.LtdCenterFragment;
import com.cylelix.elecbee.ui.myview.MyViewPager;
import com.cylelix.elecbee.util.FragmentFactory;
import com.cylelix.elecbee.util.L;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener, RequestListener {

    private MyViewPager mViewPager;
    public TextView checkReading;
    private TextView eleManger;
    private TextView companyCenter;
    private TextView titleTxt;
    private FragmentFactory fragmentMgr = FragmentFactory.getInstance();
    private boolean exitFlag = false;
    private List<Fragment> mViews = new ArrayList<>();

    private CompanyCenterAdapter mPagerAdapter;
    private ImageView menuBtn;
    /**
     * Kept as a field because changeTitle reads its eccTrend to decide whether ecc_history is
     * shown.
     */
    EnergyManFragment tabEleManger ;

    /**
     * Static, so setVisibilityIcon and setVisibilityHindIcon can reach it; onDestroy sets it back
     * to null when this instance is finishing.
     */
    public static ImageView back_img;
    public TextView ecc_history;
    /**
     * Set true by setVisibilityIcon and false by setVisibilityHindIcon or a tap on the back arrow.
     */
    public static boolean isHide = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        currentActivity = this;
        initView();
        L.d("onCreate", "onCreate");
        // setClear first gives all three tabs their unselected icons; performClick then runs
        // onClick for the reading tab, which opens page 0 and sets its title.
        setClear();
        checkReading.performClick();
    }

    private void initView() {
        titleTxt = (TextView) findViewById(R.id.title);
        mViewPager = (MyViewPager) findViewById(R.id.content_viewpager);
        checkReading = (TextView) findViewById(R.id.btn_check_reading);
        eleManger = (TextView) findViewById(R.id.btn_ele_center);
        companyCenter = (TextView) findViewById(R.id.btn_com_manger);
        back_img = (ImageView) findViewById(R.id.back_img);
        ecc_history = (TextView) findViewById(R.id.ecc_his);

        checkReading.setOnClickListener(this);
        eleManger.setOnClickListener(this);
        companyCenter.setOnClickListener(this);
        back_img.setOnClickListener(this);

        resizeViews();
        initPager();
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Switches on the pager's current item rather than the position argument; any
                // index other than 0 to 2 changes nothing.
                int curretntPage = mViewPager.getCurrentItem();
                switch (curretntPage) {
                    case 0:
                        setSelection(0);
                        changeTitle(0);
                        break;
                    case 1:
                        setSelection(1);
                        changeTitle(1);
                        break;
                    case 2:
                        setSelection(2);
                        changeTitle(2);
                        break;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Sizes views as fractions of the screen size from MyApplication, e.g. a 1080-pixel-wide
     * screen gives a right padding of (int)(1080*0.0234375) = 25.
     */
    private void resizeViews() {
        int width = MyApplication.screenWidth;
        int height = MyApplication.screenHeight;
        int right_img_padding_right = (int)(width*0.0234375);
        int padding3 = (int)(width*0.0234375);
        int margin3 = (int)(width*0.046875);
        // With a screen 1920 pixels high, the title bar gets (int)(1920*0.0792...) = 152 pixels.
        titleTxt.getLayoutParams().height = (int)(height*0.07922535211267606);
        back_img.getLayoutParams().height = (int)(height*0.030809859154929578);
        back_img.getLayoutParams().width = (int)(width*0.0546875);
        ecc_history.setPadding(0,0,right_img_padding_right,0);
    }

    private void initPager() {
        LtdCenterFragment tabComCenter = new LtdCenterFragment();
        CheckReadingFragment demo = new CheckReadingFragment();
        tabEleManger = new EnergyManFragment();

        // The order of these adds fixes the page indexes 0, 1 and 2 that onClick, setSelection and
        // changeTitle rely on.
        mViews.add(demo);
        mViews.add(tabEleManger);
        mViews.add(tabComCenter);

        mPagerAdapter = new CompanyCenterAdapter(getSupportFragmentManager(), mViews);
        mViewPager.setAdapter(mPagerAdapter);
        // A limit of 3 with three pages keeps every fragment alive, so switching tabs does not
        // rebuild them.
        mViewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onClick(View v) {
        // Every click hides ecc_history first; the tab cases may show it again through
        // changeTitle, but a tap on the back arrow leaves it hidden.
        ecc_history.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.back_img:
                // changeIconListener must already have been registered through
                // setOnChangeBackIconListener before the arrow can be tapped.
                changeIconListener.changeIcon();
                MainActivity.back_img.setVisibility(View.INVISIBLE);
                isHide = false;
                break;
            case R.id.btn_check_reading:
                mViewPager.setCurrentItem(0);
                setSelection(0);
                changeTitle(0);
                break;
            case R.id.btn_ele_center:
                mViewPager.setCurrentItem(1);
                setSelection(1);
                changeTitle(1);
                break;
            case R.id.btn_com_manger:
                mViewPager.setCurrentItem(2);
                setSelection(2);
                changeTitle(2);
                break;
        }
    }

    /**
     * Clears the selected state and restores the plain icons on all three tabs, so only the chosen
     * tab ends up highlighted.
     */
    private void setSelection(int index) {

        checkReading.setSelected(false);
        eleManger.setSelected(false);
        companyCenter.setSelected(false);
        setClear();
        switch (index) {
            case 0:
                checkReading.setSelected(true);
                // The last two arguments are the icon bounds in pixels, here 54 wide and 48 high.
                setSelected(R.drawable.check_meters_pressed,checkReading,54,48);
                break;
            case 1:
                eleManger.setSelected(true);
                setSelected(R.drawable.en_center_pressed,eleManger,57,48);
                break;
            case 2:
                companyCenter.setSelected(true);
                setSelected(R.drawable.company_center_pressed,companyCenter,63,48);
                break;
        }
    }

    private void setClear(){
        setSelected(R.drawable.check_meters,checkReading,54,48);
        setSelected(R.drawable.en_center,eleManger,57,48);
        setSelected(R.drawable.company_center_normal,companyCenter,63,48);
    }

    private void setSelected(int id , TextView tv,int width ,int height){
        Drawable drawable = getResources()
                .getDrawable(id);
        // setCompoundDrawables draws a drawable only at the bounds set on it, so setBounds must
        // come before it; the icon goes above the text.
        drawable.setBounds(0, 0, width, height);
        tv.setCompoundDrawables(null, drawable, null, null);
    }

    private void changeTitle(int index) {
        // ecc_history shows only on page 1, and only when the energy fragment has an eccTrend
        // whose isNoECC is false.
        ecc_history.setVisibility(index == 1 && tabEleManger.eccTrend != null && !tabEleManger.eccTrend.isNoECC ? View.VISIBLE : View.GONE);
        switch (index) {
            case 0:
                titleTxt.setText("抄表");
                back_img.setVisibility(View.INVISIBLE);
                break;
            case 1:
                titleTxt.setText("用能分析");
                back_img.setVisibility(View.INVISIBLE);
                break;
            case 2:
                titleTxt.setText("我的");
                back_img.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Time of the last back press that showed the exit hint; 0 means the first press always shows
     * it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A press at time t shows the hint and stores t. Another press at t+1500 ms finishes
            // and kills the process, while one at t+2500 ms only shows the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), R.string.again_press_exite_str, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // The back key is always consumed here, so the default back handling never runs.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // The static references are cleared only if they still point at this finishing instance,
        // so a newer MainActivity keeps its own.
        if (currentActivity == this && isFinishing()) {
            currentActivity = null;
            back_img = null;
        }
        fragmentMgr.operateFragment(true);
        super.onDestroy();
    }

    @Override
    public void requestSuccess(Object tag, String json) {
    }

    @Override
    public void requestError(Object tag, VolleyError e) {

    }

    /**
     * Sets exitFlag back to false for any message it receives.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            exitFlag = false;
            super.handleMessage(msg);
        }
    };

    public static MainActivity currentActivity;

    public interface onChangeBackIconListener {
        void changeIcon();
    }

    public onChangeBackIconListener changeIconListener;

    public void setOnChangeBackIconListener(onChangeBackIconListener listener) {
        changeIconListener = listener;
    }

    /**
     * When back_img is null, isHide is still set but the method returns without touching the view.
     */
    public static void setVisibilityIcon() {
        isHide = true;
        if (back_img == null) return;
        back_img.setBackgroundResource(R.drawable.ic_back);
        back_img.setVisibility(View.VISIBLE);
    }

    public static void setVisibilityHindIcon() {
        isHide = false;
        if (back_img == null) return;
        back_img.setVisibility(View.INVISIBLE);
    }

    /**
     * Simulates a tap on the reading tab, so it takes the same path through onClick as a real tap.
     */
    public void changeCheckItem(){
        if(checkReading != null)
            checkReading.performClick();
    }

    /**
     * 点击输入框以外的区域时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checks only on ACTION_DOWN and always passes the event on, so the tap still reaches its
        // target view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 判断是否该隐藏键盘
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch falls outside its
        // box. For a field at left 100 with width 200, a touch at x 50 hides the keyboard. Touches
        // exactly on an edge also count as outside, because the comparisons are strict.
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    // 隐藏软件盘
    private void hideKeyboard(IBinder token) {
        // Does nothing when no window token is available.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
