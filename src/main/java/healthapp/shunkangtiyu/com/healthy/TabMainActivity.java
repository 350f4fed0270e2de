/*
 * Hosts four bottom tabs (home, check, market, mine). Each tab embeds a MainActivity started with
 * isMainTab true, a headerType equal to the tab id, and that tab's URL from ConfigProvider.
 * onCreate schedules a version check three seconds later and builds the tabs. On first run it also
 * shows a privacy dialog that must be accepted before the "isFirst" flag is stored.
 * tabChangeListener keeps the icons and status bar style in step with the selected tab. It also
 * writes the selected tab id to AppConstants.currentTabId and sets the static isMainTab.
 */
package healthapp.shunkangtiyu.com.healthy;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;

import healthapp.shunkangtiyu.com.R;
import healthapp.shunkangtiyu.com.healthy.kit.AppConstants;
import healthapp.shunkangtiyu.com.healthy.kit.UpdateManager;
import healthapp.shunkangtiyu.com.healthy.unit.ConfigProvider;
import healthapp.shunkangtiyu.com.healthy.unit.UiJump;

import java.util.Timer;
import java.util.TimerTask;

public class TabMainActivity extends ActivityGroup {

    private TabHost tabs;                // 底部状态栏
    private ImageView home, check, market, mine;    //底部底部菜单图标
    private String urlIndex;
    private SharedPreferences sp;
    /**
     * Set to true only while the "mine" tab is selected; every other tab sets it to false.
     */
    public static boolean isMainTab=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        // Registers this instance in AppConstants.tabMainActivities.
        AppConstants.tabMainActivities.add(this);
        sp = getSharedPreferences(AppConstants.APP_INFO, Context.MODE_PRIVATE);

        // The daemon timer thread only posts a message, so checkVersion runs on the main thread
        // through handler; exceptions from it are printed and ignored.
        Timer timer = new Timer(true);
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {//此方法在ui线程运行
                if (msg.what == 1) {
                    try {
                        new UpdateManager(TabMainActivity.this).checkVersion();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                super.handleMessage(msg);
            }
        };
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 3000);

        initView();

        // The flag is false until the user taps agree, so the dialog appears on every launch until
        // then.
        if(!sp.getBoolean("isFirst", false)) {
            startDialog();
        }
    }
    /**
     * Returns the intent's string extra for key, or def when the extra is absent.
     */
    public String args(String key, String def) {

        String r = getIntent().getStringExtra(key);

        if (r == null) {

            r = def;

        }

        return r;

    }

    protected void initView() {
        //底部状态栏
        tabs = this.findViewById(R.id.tabhost_footer2);
        // setup with the local activity manager is required before adding tabs whose content is an
        // Intent.
        tabs.setup(this.getLocalActivityManager());
        // The listener is attached before any tab is added, so the automatic selection of the
        // first added tab already gets its selected icon and status bar style.
        tabs.setOnTabChangedListener(tabChangeListener);
        Intent intent = this.getIntent();
        urlIndex = args("headerType", "0");//传递的阁子
        home = new ImageView(this);//设置框框
        // Home starts with 10px vertical padding; after any tab change the listener sets every
        // indicator to 15.
        home.setPadding(0, 10, 0, 10);
        home.setImageDrawable(
                getResources().getDrawable(R.mipmap.tab_main_normal)
        );
        // Tabs are added in the order home, check, market, mine. Their positions 0 to 3 must match
        // the switch in tabChangeListener, which picks each unselected tab's normal icon by index.
        TabSpec homeSpec = tabs.newTabSpec("home");

        homeSpec.setIndicator(home);
        Intent homeIntent = new Intent();
        homeIntent.setClass(this, MainActivity.class);
        homeIntent.putExtra("isMainTab",true);
        homeIntent.putExtra("headerType", "home");
        homeIntent.putExtra("footerType", "visiable");
        homeIntent.putExtra("url",ConfigProvider.getConfigUrl("home"));
        homeSpec.setContent(homeIntent);
        tabs.addTab(homeSpec);

        check = new ImageView(this);
        check.setPadding(0, 15, 0, 15);
        check.setImageDrawable(
                getResources().getDrawable(R.mipmap.tab_check_normal)
        );
        TabSpec checkSpec = tabs.newTabSpec("check");
        checkSpec.setIndicator(check);
        Intent checkIntent = new Intent();
        checkIntent.setClass(this, MainActivity.class);
        checkIntent.putExtra("isMainTab",true);
        checkIntent.putExtra("headerType", "check");
        checkIntent.putExtra("footerType", "visiable");
        checkIntent.putExtra("url", ConfigProvider.getConfigUrl("check"));
        checkSpec.setContent(checkIntent);
        tabs.addTab(checkSpec);

        market = new ImageView(this);
        market.setPadding(0, 15, 0, 15);
        market.setImageDrawable(
                getResources().getDrawable(R.mipmap.tab_market_normal)
        );
        TabSpec marketSpec = tabs.newTabSpec("market");
        marketSpec.setIndicator(market);
        Intent marketIntent = new Intent();
        marketIntent.setClass(this, MainActivity.class);
        marketIntent.putExtra("isMainTab",true);
        marketIntent.putExtra("headerType", "market");
        marketIntent.putExtra("footerType", "visiable");
        marketIntent.putExtra("url", ConfigProvider.getConfigUrl("market"));
        marketSpec.setContent(marketIntent);
        tabs.addTab(marketSpec);

        mine = new ImageView(this);
        mine.setPadding(0, 15, 0, 15);
        mine.setImageDrawable(
                getResources().getDrawable(R.mipmap.tab_my_normal)
        );
        TabSpec mineSpec = tabs.newTabSpec("mine");
        mineSpec.setIndicator(mine);
        Intent mineIntent = new Intent();
        mineIntent.setClass(this, MainActivity.class);
        mineIntent.putExtra("isMainTab",true);
        mineIntent.putExtra("headerType", "mine");
        mineIntent.putExtra("footerType", "visiable");
        mineIntent.putExtra("url", ConfigProvider.getConfigUrl("mine"));
        mineSpec.setContent(mineIntent);
        tabs.addTab(mineSpec);

        // The footer background bitmap is tiled horizontally so it spans the whole tab bar.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.footer_tabback);
        BitmapDrawable bd = new BitmapDrawable(getResources(), bm);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 隐藏软键盘


        bd.setTileModeX(Shader.TileMode.REPEAT);
        bd.setDither(true);
        // setBackground exists only from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tabs.getTabWidget().setBackground(bd);
        } else {
            tabs.getTabWidget().setBackgroundDrawable(bd);
        }
        // The "tabindex" extra picks the starting tab, and 0 (home) is the default.
        int index = intent.getIntExtra("tabindex", 0); //设置默认选中的标签
        tabs.setCurrentTab(index);

    }

    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() { //标签更改时选中处理

        @Override

        public void onTabChanged(String tabId) {
            // Walks every tab: the selected one gets its select icon chosen by tabId, and the
            // others are reset to their normal icon chosen by position.
            int tabCount = tabs.getTabWidget().getTabCount();//获取标签数量
            // Every indicator is an ImageView, so this cast holds for all four tabs.
            ImageView currentView = (ImageView) tabs.getCurrentTabView();//设置当前标签视图
            for (int i = 0; i < tabCount; i++) {//循环处理每个标签
                if (tabs.getCurrentTab() == i) {
                    currentView.setPadding(0, 15, 0, 15);
                    currentView.setEnabled(true);
                    if (tabId.equals("home")) {
                        currentView.setImageResource(R.mipmap.tab_main_select);
                        // Home makes the status bar transparent. Check and market make it white,
                        // both with dark font, and mine uses the title_min colour.
                        ImmersionBar.with(TabMainActivity.this).transparentStatusBar().flymeOSStatusBarFontColor(R.color.home_title_color).statusBarDarkFont(true).init();
                        AppConstants.currentTabId = "home";
                        isMainTab=false;
                    } else if (tabId.equals("check")) {
                        ImmersionBar.with(TabMainActivity.this).statusBarColor(R.color.white).flymeOSStatusBarFontColor(R.color.home_title_color).statusBarDarkFont(true).init();
                        currentView.setImageResource(R.mipmap.tab_check_select);
                        AppConstants.currentTabId = "check";
                        isMainTab=false;
                    } else if (tabId.equals("market")) {
                        ImmersionBar.with(TabMainActivity.this).statusBarColor(R.color.white).flymeOSStatusBarFontColor(R.color.home_title_color).statusBarDarkFont(true).init();
                        currentView.setImageResource(R.mipmap.tab_market_select);
                        AppConstants.currentTabId = "market";
                       isMainTab=false;
                    } else if (tabId.equals("mine")) {
                        isMainTab=true;
                        ImmersionBar.with(TabMainActivity.this).statusBarColor(R.color.title_min).init();
                        currentView.setImageResource(R.mipmap.tab_my_select);
                        AppConstants.currentTabId = "mine";
                    }
                } else {//非当前标签
                    if (tabs.getTabWidget().getChildTabViewAt(i) != null) {//跳过不存在的标签视图
                        ImageView v = (ImageView) tabs.getTabWidget().getChildTabViewAt(i);
                        int imgRes = 0;
                        switch (i) {
                            case 0:
                                imgRes = R.mipmap.tab_main_normal;
                                break;
                            case 1:
                                imgRes = R.mipmap.tab_check_normal;
                                break;
                            case 2:
                                imgRes = R.mipmap.tab_market_normal;
                                break;
                            case 3:
                                imgRes = R.mipmap.tab_my_normal;
                                break;
                        }
                        v.setImageResource(imgRes);
                        v.setPadding(0, 15, 0, 15);
                        v.setEnabled(true);
                    }
                }
            }
        }

    };

    private void startDialog(){
        // show() runs before the layout is set, because the dialog's window content is only
        // installed on show; setContentView afterwards replaces it with the custom layout.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        // Back cannot dismiss the dialog, so the user must choose agree or cancel.
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        if ( window != null ) {
            window.setContentView(R.layout.dialog_intimate);
            window.setGravity(Gravity.CENTER);
            TextView content = window.findViewById(R.id.tv_content);
            TextView cancel = window.findViewById(R.id.tv_cancel);
            TextView agree = window.findViewById(R.id.tv_agree);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String str = "    感谢您对本公司的支持!本公司非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款";
            builder.append(str);
            // The first "《" starts the first bracketed title. The span covers it plus the next
            // five characters, six in total including both brackets, and opens the privacy URL
            // with a "default" header.
            int index=str.indexOf("《");
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    UiJump.MainGo(TabMainActivity.this,"default", ConfigProvider.getConfigUrl("privacy"));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.main_meun_color));
                    ds.setUnderlineText(false);
                }
            }, index, index+6, 0);
            // The last "《" starts the second bracketed title, which is also six characters long
            // and opens the agreement URL.
            int index2=str.lastIndexOf("《");
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    UiJump.MainGo(TabMainActivity.this,"default", ConfigProvider.getConfigUrl("agreement"));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.main_meun_color));
                    ds.setUnderlineText(false);
                }
            }, index2, index2+6, 0);
            // ClickableSpan taps only reach onClick when the TextView uses LinkMovementMethod.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setText(builder, TextView.BufferType.SPANNABLE);


            // Declining returns to the home screen and ends the process without saving the flag,
            // so the dialog returns on the next launch.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                    TabMainActivity.this.finish();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    System.exit(0);
                }
            });
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes the flag synchronously, so it is stored before the dialog
                    // closes.
                    sp.edit().putBoolean("isFirst", true).commit();
                    alertDialog.cancel();
                }
            });
        }
    }
}
