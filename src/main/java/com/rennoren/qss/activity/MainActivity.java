/*
 * Runs the five-tab home screen: a ViewPager of five MyFragment pages indexed 0 to 4, with a
 * bottom RadioGroup whose buttons switch between them. tabIndex is the shared state. changeTab
 * sets it, callJS sends each JavaScript call to that tab's fragment, and onResume re-checks the
 * matching radio button. Every tab tap goes through reloadX5Webview, which switches tabs and
 * reloads the current tab's page after five taps in a row on it. onResume also opens any pending
 * "open_url" once in HtmlActivity, setBadge shows per-tab counters, and two back presses within 2
 * seconds send the user to the home screen.
 */
package com.rennoren.qss.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.statusbar.AndroidBug5497Workaround;
import com.rennoren.framework.statusbar.StatusUtil;
import com.rennoren.framework.ui.BadgeView;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.qss.R;
import com.rennoren.qss.fragment.MyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * APP首页
 */
public class MainActivity extends AppCompatActivity {

    /**
     * These same instances are placed in fragmentList for the adapter, so callJS and getFragment
     * act on the pages the pager shows.
     */
    private MyFragment fragment1 = new MyFragment(0);
    private MyFragment fragment2 = new MyFragment(1);
    private MyFragment fragment3 = new MyFragment(2);
    private MyFragment fragment4 = new MyFragment(3);
    private MyFragment fragment5 = new MyFragment(4);
    private ArrayList<Fragment> fragmentList = new ArrayList<>();


    /**
     * Because this starts at 0, the first back press is always more than 2000 ms later and only
     * shows the toast.
     */
    private long firstTime = 0;
    /**
     * The default of 0 matches the pager's first page before any tab is tapped.
     */
    private int tabIndex;

    /**
     * This list holds the current run of taps on one tab. It is cleared on any tab switch and
     * after each check of five.
     */
    private List<Integer> clickTabArray = new ArrayList<>();   //重载Array


    private RadioGroup tabRG;
    private RadioButton rb1, rb2, rb3, rb4, rb5; //底部切换按钮
    private Button badge1, badge2, badge3, badge4, badge5;
    private BadgeView badgeView1, badgeView2, badgeView3, badgeView4, badgeView5;


    ViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //引入窗口配置
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // 0x33 is an alpha of about 20%, giving a light translucent black status bar.
        StatusUtil.setUseStatusBarColor(this, 0, Color.parseColor("#33000000"));
        StatusUtil.setSystemStatus(this, true, false);
        AndroidBug5497Workaround.assistActivity(this);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check only moves the radio selection. The page and the tab icons are set by changeTab,
        // not here.
        switch (tabIndex) {
            case 0:
                tabRG.check(R.id.rb1);
                break;
            case 1:
                tabRG.check(R.id.rb2);
                break;
            case 2:
                tabRG.check(R.id.rb3);
                break;
            case 3:
                tabRG.check(R.id.rb4);
                break;
            case 4:
                tabRG.check(R.id.rb5);
                break;
            default:
                break;
        }
        // This runs on every resume, including the first, and calls init() in the current tab's
        // page.
        callJS("init",""); //刷新主页初始化

        String openUrl = CacheUtil.getString("open_url");
        if (openUrl != null) {
            // Removing the key before starting the activity makes each stored URL open only once.
            CacheUtil.remove("open_url");
            Intent intent = new Intent(this, HtmlActivity.class);
            intent.putExtra("htmlUrl", openUrl);
            startActivity(intent);
        }
    }

    private void initView() {
        tabRG = this.findViewById(R.id.tabRG);
        rb1 = this.findViewById(R.id.rb1);
        rb2 = this.findViewById(R.id.rb2);
        rb3 = this.findViewById(R.id.rb3);
        rb4 = this.findViewById(R.id.rb4);
        rb5 = this.findViewById(R.id.rb5);

        badge1 = this.findViewById(R.id.badge1);
        badge2 = this.findViewById(R.id.badge2);
        badge3 = this.findViewById(R.id.badge3);
        badge4 = this.findViewById(R.id.badge4);
        badge5 = this.findViewById(R.id.badge5);
        badgeView1 = new BadgeView(this, badge1);
        badgeView2 = new BadgeView(this, badge2);
        badgeView3 = new BadgeView(this, badge3);
        badgeView4 = new BadgeView(this, badge4);
        badgeView5 = new BadgeView(this, badge5);


        fragmentList.add(fragment1);
        fragmentList.add(fragment2);
        fragmentList.add(fragment3);
        fragmentList.add(fragment4);
        fragmentList.add(fragment5);


        viewPager = this.findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int i) {
                return fragmentList.get(i);
            }
        });
        // The pager keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);  //缓存张数

        // Click listeners are used instead of a RadioGroup change listener, so tapping the tab
        // that is already selected still reaches reloadX5Webview.
        rb1.setOnClickListener(v -> reloadX5Webview(0));
        rb2.setOnClickListener(v -> reloadX5Webview(1));
        rb3.setOnClickListener(v -> reloadX5Webview(2));
        rb4.setOnClickListener(v -> reloadX5Webview(3));
        rb5.setOnClickListener(v -> reloadX5Webview(4));
    }


    public void reloadX5Webview(int tabIndex) {
        //如果点击的不是当前的导航，则进行切换
        if (tabIndex != this.tabIndex) {
            changeTab(tabIndex, null);
        }

        if (clickTabArray.size() > 0) {
            // The Integer is unboxed for the comparison, so this compares tab numbers, not object
            // identity.
            if (clickTabArray.get(clickTabArray.size() - 1) != tabIndex) {    //之前点击对象，放弃整个序列
                clickTabArray.clear();
            }
        }

        clickTabArray.add(tabIndex);

        //快速连击刷新
        if (clickTabArray.size() >= 5) {  //连续点击5次相同导航,刷新
            int clickNum = 0;
            for (int i = 0; i < clickTabArray.size(); i++) {
                int index = clickTabArray.get(i);
                if (index == tabIndex) {
                    clickNum++;
                } else {
                    break;
                }
            }
            clickTabArray.clear();//清空缓存
            if (clickNum >= 5) {//点击次数达到5，则刷新页面
                getFragment(tabIndex).x5WebView.reload();
            }
        }
    }


    /**
     * 切换tab
     */
    public void changeTab(int tabIndex, String params) {
        // tabIndex is set before callJS below, so init goes to the newly shown tab. An index
        // outside 0 to 4 changes no icon, and callJS then does nothing.
        clickTabArray.clear();
        viewPager.setCurrentItem(tabIndex);
        this.tabIndex = tabIndex;

        if (tabIndex == 0) {
            setTabBarSelectStyle(rb1, R.mipmap.tab01_on);
        } else if (tabIndex == 1) {
            setTabBarSelectStyle(rb2, R.mipmap.tab02_on);
        } else if (tabIndex == 2) {
            setTabBarSelectStyle(rb3, R.mipmap.tab03_on);
        } else if (tabIndex == 3) {
            setTabBarSelectStyle(rb4, R.mipmap.tab04_on);
        } else if (tabIndex == 4) {
            setTabBarSelectStyle(rb5, R.mipmap.tab05_on);
        }

        // With no params the page gets init(). Params "x" become init({"param":"x"}).
        if (params == null) {
            callJS("init","");
        } else {
            JSONObject json = new JSONObject();
            json.put("param", params);
            callJS("init",json.toJSONString());
        }
    }


    /**
     * All five tabs are reset to their plain icon and secondary color first, so exactly one tab
     * ends up highlighted.
     */
    private void setTabBarSelectStyle(RadioButton rBtn, int resId) {
        rb1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.tab01, 0, 0);
        rb2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.tab02, 0, 0);
        rb3.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.tab03, 0, 0);
        rb4.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.tab04, 0, 0);
        rb5.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.tab05, 0, 0);

        rb1.setTextColor(getResources().getColor(R.color.secondColor));
        rb2.setTextColor(getResources().getColor(R.color.secondColor));
        rb3.setTextColor(getResources().getColor(R.color.secondColor));
        rb4.setTextColor(getResources().getColor(R.color.secondColor));
        rb5.setTextColor(getResources().getColor(R.color.secondColor));

        rBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, resId, 0, 0);
        rBtn.setTextColor(getResources().getColor(R.color.mainColor));
    }



    /**
     * Builds the call text as type(params), for example "init" with "" becomes init(). An unknown
     * tabIndex sends nothing.
     */
    public void callJS(String type, String params) {
        switch (tabIndex) {
            case 0:
                fragment1.callJS(type +"("+ params +")");
                break;
            case 1:
                fragment2.callJS(type +"("+ params +")");
                break;
            case 2:
                fragment3.callJS(type +"("+ params +")");
                break;
            case 3:
                fragment4.callJS(type +"("+ params +")");
                break;
            case 4:
                fragment5.callJS(type +"("+ params +")");
                break;
            default:
                break;
        }
    }

    /**
     * Any index outside 0 to 4 falls back to the fifth fragment.
     */
    private MyFragment getFragment(int tabIndex) {
        switch (tabIndex) {
            case 0:
                return fragment1;
            case 1:
                return fragment2;
            case 2:
                return fragment3;
            case 3:
                return fragment4;
            case 4:
                return fragment5;
            default:
                return fragment5;
        }
    }


    public void setBadge(int index, int value) {
        BadgeView badge = getByIndex(index);
        // Zero or a negative value hides the badge. 7 shows "7", and 150 shows "99+". The style is
        // reapplied on every show.
        if (value <= 0) {
            badge.hide();
        } else {
            if (value > 99) {
                badge.setText("99+");
            } else {
                badge.setText("" + value);
            }
            badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            badge.setTextColor(Color.WHITE);
            badge.setBadgeBackgroundColor(Color.RED);
            badge.setTextSize(12);
            badge.setBadgeMargin(50, 5);
            badge.show();
        }
    }

    /**
     * Any index outside 0 to 4 falls back to the fifth badge.
     */
    private BadgeView getByIndex(int index) {
        switch (index) {
            case 0:
                return badgeView1;
            case 1:
                return badgeView2;
            case 2:
                return badgeView3;
            case 3:
                return badgeView4;
            case 4:
                return badgeView5;
            default:
                return badgeView5;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            long curTime = System.currentTimeMillis();
            // As a trace, a press at time t shows the toast and stores t. A second press before
            // t+2000 starts the launcher home screen and returns false, which leaves this activity
            // running in the background.
            if ((curTime - firstTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = curTime;
                return true;
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                return false;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
