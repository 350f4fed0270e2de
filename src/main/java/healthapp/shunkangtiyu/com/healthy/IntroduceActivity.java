/*
 * Entry screen that walks a first-time user through three welcome pages and skips them once the
 * user has started before. Every create queues the config task, whichever path follows. A
 * returning user goes straight to the welcome screen. A first-time user must swipe to the last
 * page and tap its start image, which stores the "started" flag and then asks for READ_PHONE_STATE
 * before opening the main tabs. The static isForeground flag follows the resume and pause cycle.
 */
package healthapp.shunkangtiyu.com.healthy;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import healthapp.shunkangtiyu.com.R;
import healthapp.shunkangtiyu.com.healthy.custom.InitConfigTask;
import healthapp.shunkangtiyu.com.healthy.custom.MyAsyncTask;
import healthapp.shunkangtiyu.com.healthy.kit.AppConstants;
import healthapp.shunkangtiyu.com.healthy.unit.UiJump;

import java.util.ArrayList;
import java.util.List;

public class IntroduceActivity extends AppCompatActivity {

	/**
	 * Static, so other code can check whether this screen is between onResume and onPause.
	 */
	public static boolean isForeground = false;
	 private  SharedPreferences sp;

	private AwesomePagerAdapter awesomeAdapter;				// viewpager适配器
	private ViewPager awesomePager;						// 滑动页卡
	private List<View> mListViews;					//view集合
	private ImageView mImPage;
	private LayoutInflater mInflater;
	private LinearLayout    mLayoutPage;
	private boolean isInit=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int flags = getIntent().getFlags();
		// When the task was only brought to the front, this extra instance finishes before any
		// layout or preferences work.
		if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}

		setContentView(R.layout.activity_introduce);

		// The config task is queued right after this on the serial executor, before the started
		// check, so it runs for both new and returning users.
		sp = this.getSharedPreferences(AppConstants.APP_INFO, Context.MODE_PRIVATE);
		(new InitConfigTask(this)).executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR); //加载初始化的配置文件
		// "started" is written only by RememberData, when the start image on the last page is
		// tapped.
		if (sp.getBoolean("started",false)){   				// 判断是否启动过
			// Returning users go to the welcome screen, not to the main tabs used after the intro.
			UiJump.WelcomeGo(IntroduceActivity.this, "home", "visiable");
			this.finish();

		}else {
			mListViews = new ArrayList<View>();
			mInflater = getLayoutInflater();
			mLayoutPage = findViewById(R.id.llayout);
			// Pages are inflated without a parent; the adapter attaches and removes them as the
			// pager scrolls.
			View view1 = mInflater.inflate(R.layout.welcome_first, null);
			View view2 = mInflater.inflate(R.layout.welcome_second, null);
			View view3 = mInflater.inflate(R.layout.welcome_third, null);

			mListViews.add(view1);
			mListViews.add(view2);
			mListViews.add(view3);


			awesomeAdapter = new AwesomePagerAdapter();
			awesomePager = findViewById(R.id.view_welcome);
			awesomePager.setOnPageChangeListener(new MyOnPageChangeListener());
			awesomePager.setAdapter(awesomeAdapter);
		}

	}

	/**
	 * Stores the started flag along with the current version code; commit writes synchronously
	 * before the permission step begins.
	 */
	public void RememberData(){
		SharedPreferences sp2 = this.getSharedPreferences(AppConstants.APP_INFO, Context.MODE_PRIVATE);
		 int code = AppConstants.getPackInfo(this).versionCode;
		 SharedPreferences.Editor editor = sp2.edit();
		 editor.putBoolean("started", true);
		 editor.putInt("versionCode", code);
		 editor.commit();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	/**
	 * 获取权限
	 */
	public void getPermission(Context context,String... strings){
		// Both the granted and the denied paths open the main tabs and finish, so the permission
		// outcome never blocks navigation.
		if (XXPermissions.isGrantedPermission(context,strings))
		{
			UiJump.TabMainGo(IntroduceActivity.this,"home", "visiable");
			this.finish();
		}
		else
		{
			XXPermissions.with(context).permission(strings).request(new OnPermissionCallback() {
				@Override
				public void onGranted(List<String> permissions, boolean all) {
					UiJump.TabMainGo(IntroduceActivity.this,"home", "visiable");
					IntroduceActivity.this.finish();

				}
				@Override
				public void onDenied(List<String> permissions, boolean never) {
					// Denial still continues to the main tabs, with the same result as granting.
					UiJump.TabMainGo(IntroduceActivity.this,"home", "visiable");
					IntroduceActivity.this.finish();
				}
			});
		}
	}

	/**
	 * Placeholder Fragment
	 */
	public static class PlaceholderFragment extends Fragment {
		public PlaceholderFragment() {
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {		
			// Inflates fragment_main without attaching it, leaving that to the fragment manager.
			View rootView = inflater.inflate(R.layout.fragment_main, container,
					false);
			return rootView;
		}
	}

	/**
	 * viewpager适配器
	 *
	 */
	private class AwesomePagerAdapter extends PagerAdapter {

		/**
		 * Each page is removed by looking up its view by position in mListViews.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {		//滑动过程中，销毁当前页的
			((ViewPager) container).removeView(mListViews.get(position));	
		}

		@Override
		public void finishUpdate(View container) {	
			
		}

		@Override
		public int getCount() {		//返回view的个数
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {	//这个方法用来实例化页卡
			((ViewPager) container).addView(mListViews.get(position), 0);		
			return mListViews.get(position);		
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}


		@Override
		public Parcelable saveState() {
			
			// Returning null means no pager state is saved or restored.
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
	}
	
	/**
	 * ViewPager页面改变监听
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {				
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {		//当页面选中后，判断是否是最后一页，如果不是，那么返回
			// Index 2 is the third and last page; the start image lives in welcome_third and is
			// found through the activity once that page is attached, getting a fresh listener each
			// time the page is selected.
			case 2:
				mImPage = findViewById(R.id.startImg);
				mImPage.setOnClickListener(new PageListener());
				break;
			}
		}
		
	}

	class PageListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.startImg:
				// The flag is saved before the permission request, so the intro is skipped next
				// time whatever the user answers.
				RememberData();
				getPermission(IntroduceActivity.this,Manifest.permission.READ_PHONE_STATE);
				break;
			}
		}
	}

}
