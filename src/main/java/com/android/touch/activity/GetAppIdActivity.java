/*
 * Lets the user pick an installed, non-system app from a grid and hands it back to the caller as
 * an activity result. onCreate reads the caller's "index" extra and loads packages through
 * getInstalledApps. It wraps each package in an AppInfo holding icon, label, package name and
 * PackageInfo, and stores them in apps, the list that backs AppAdapter. Tapping an item returns
 * RESULT_OK with the chosen PackageInfo under "pkg" and the unchanged "index". The close button
 * just finishes.
 */
package com.android.touch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eosmobi.assistive.touch.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择要启动的程序
 * 
 */
public class GetAppIdActivity extends Activity {

	private GridView gridView;
	private ImageView closeButton;
	private PackageManager packageManager;
	/**
	 * Filled once in onCreate and read by both the adapter and the click listener; a grid position
	 * indexes straight into this list.
	 */
	List<AppInfo> apps;
	/**
	 * The caller's "index" extra, -1 when absent; it is echoed back unchanged so the caller can
	 * match the result to its request.
	 */
	private int selectedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getid);
		selectedIndex = getIntent().getIntExtra("index", -1);

		gridView = (GridView) findViewById(R.id.mgridview);
		closeButton = (ImageView) findViewById(R.id.getid_img_but);
		packageManager = this.getPackageManager();
		List<PackageInfo> packageInfos = getInstalledApps(this);

		apps = new ArrayList<GetAppIdActivity.AppInfo>();
		// Icon and label are resolved once per package here, so scrolling the grid does not query
		// the package manager again.
		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo pkg = packageInfos.get(i);
			AppInfo appInfo = new AppInfo();
			appInfo.icon = packageManager
					.getApplicationIcon(pkg.applicationInfo);
			appInfo.label = packageManager.getApplicationLabel(
					pkg.applicationInfo).toString();
			appInfo.packageName = pkg.applicationInfo.packageName;
			appInfo.packageInfo = pkg;
			apps.add(appInfo);
		}

		gridView.setAdapter(new AppAdapter());
		gridView.setOnItemClickListener(new ItemClickListener());
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
				GetAppIdActivity.this.finish();
			}
		});
	}

	private class AppViewHolder {
		private ImageView icon;
		private TextView label;
	}

	private class AppAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public AppAdapter() {
			inflater = LayoutInflater.from(GetAppIdActivity.this);
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppViewHolder holder;
			// A row is inflated only when there is no recycled view; the holder kept in its tag
			// saves the findViewById lookups on reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_getid_item,
						null);
				holder = new AppViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.apps_image);
				holder.label = (TextView) convertView
						.findViewById(R.id.apps_textview);
				convertView.setTag(holder);
			} else {
				holder = (AppViewHolder) convertView.getTag();
			}

			// Both icon and label are set on every call, because a recycled row still shows the
			// app it last displayed.
			holder.icon.setImageDrawable(apps.get(position).icon);
			holder.label.setText(apps.get(position).label.toString());
			return convertView;
		}

	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println(apps.get(position).packageName);
			System.out.println(apps.get(position).icon);
			System.out.println(apps.get(position).label);
			Intent intent = new Intent();
			// PackageInfo is Parcelable, so the whole record travels in the result intent under
			// "pkg".
			intent.putExtra("pkg", apps.get(position).packageInfo);
			intent.putExtra("index", selectedIndex);
			// The result reaches the caller's onActivityResult once this activity finishes.
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 获取手机上安装的应用
	 * 
	 * @param context
	 * @return List<PackageInfo> 安装应用的列表
	 * */
	public static List<PackageInfo> getInstalledApps(Context context) {
		// Keeps only packages without FLAG_SYSTEM that are not this app, in the order the package
		// manager reports them; flags 0 requests no extra package detail.
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			// get apk information
			PackageInfo pInfo = pinfo.get(i);
			// flags is a bit set, so a nonzero AND with FLAG_SYSTEM marks a system app, which is
			// skipped.
			int flag = pInfo.applicationInfo.flags;
			// check if system apk
			if ((flag & ApplicationInfo.FLAG_SYSTEM) > 0) {
				/* Do not show any system application */
			} else if (TextUtils.equals(pInfo.packageName, context.getPackageName())) {
				/* Do not show us */
			} else {
				apps.add(pInfo);
			}
		}
		return apps;
	}

	/**
	 * One grid entry; label is the name shown under the icon, and packageInfo is what gets
	 * returned to the caller.
	 */
	public static class AppInfo implements Serializable {
		public Drawable icon;
		public String label;
		public String packageName;
		public PackageInfo packageInfo;
	}
}
