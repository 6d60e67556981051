/*
 * Shows the PNG screenshots from the screenshot directory as a thumbnail grid; tapping a thumbnail
 * opens a full-screen pager at the same position, with a toolbar for sharing or deleting the photo
 * on screen. Both adapters read one shared list, photoPaths, which onCreate fills once, so a grid
 * position, a pager item and a list index all name the same photo. Share and delete act on the
 * pager's current item. Delete removes the file and its list entry, then re-sets both adapters so
 * the views rebuild from the shorter list. barVisible tracks the toolbar overlay, which taps on
 * the big image hide or show.
 */
package com.android.touch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.android.common.SdkEnv;
import com.android.touch.util.ScreenshotUtils;
import com.eosmobi.assistive.touch.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 我的截图
 */
public class MyPhotoActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Set to this activity in onCreate; showDeletePopup inflates its layout with it.
	 */
	private Context context = null;
	private PhotoGridAdapter gridAdapter;
	private PhotoPagerAdapter pagerAdapter;
	/**
	 * The grid adapter keeps this same list instance and the pager adapter reads it directly, so
	 * removing an entry here changes what both show once their adapters are reset.
	 */
	private ArrayList<String> photoPaths = new ArrayList<String>();
	
	private GridView photoGrid;
	private ImageView emptyView;
	private ViewPager photoPager;
	private RelativeLayout pagerLayout;
	private RelativeLayout backButton;
	
	/**
	 * True while pagerLayout is shown; opening a photo resets it to true and each tap on the big
	 * image flips it.
	 */
	private boolean barVisible = true;
	
	@Override
	public void onBackPressed() {//返回键方法实现
		// While a photo is open, back only hides the pager and its toolbar and the activity stays;
		// it exits only from the grid.
		if(photoPager.getVisibility() == View.VISIBLE){
			photoPager.setVisibility(View.GONE);//如果当前是图片编辑，返回键关闭图片编辑
			pagerLayout.setVisibility(View.GONE);
			return ;
		}
		super.onBackPressed();//调用父类的方法实现-退出activity
		this.finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		AndroidSdk.onCreate(this,new AndroidSdk.Builder());
		photoGrid = (GridView)findViewById(R.id.photo_view);
		emptyView = (ImageView)findViewById(R.id.kongxiangce);
		findViewById(R.id.eos_mirror_share).setOnClickListener(this);//分享
		findViewById(R.id.eos_mirror_delete).setOnClickListener(this);//删除
		findViewById(R.id.eos_popup_back).setOnClickListener(this);//图片编辑返回
		
		backButton = (RelativeLayout)findViewById(R.id.eos_back);
		
		photoPager = (ViewPager)findViewById(R.id.photo_imageview);//展示大图的控件
		pagerLayout = (RelativeLayout)findViewById(R.id.viewPagerDealLayout);
		context = this;
		// If the directory is missing, listFiles returns null and loadImages leaves the list
		// empty.
		File screenshotDir = new File(ScreenshotUtils.getScreenshotDirectory(MyPhotoActivity.this));
		loadImages(screenshotDir);
		Log.e("qqq", "pathList="+photoPaths.size());
		// The empty-album image is only set up here; the grid still gets an adapter, with zero
		// items.
		if(photoPaths.size()==0){//没有进行截屏，展示空相册
			emptyView.setVisibility(View.VISIBLE);//展示空相册图片
		}
		gridAdapter = new PhotoGridAdapter(MyPhotoActivity.this,photoPaths);
		photoGrid.setAdapter(gridAdapter);//展示截图列表
		
		pagerAdapter = new PhotoPagerAdapter();
		photoPager.setAdapter(pagerAdapter);//展示图片详情的控件适配器
		// Keeps up to three pages on each side of the current one alive, so at most seven
		// ImageViews hold decoded images.
		photoPager.setOffscreenPageLimit(3);
		
		/**
		 * 点击事件  点击图片展示截图的大图。
		 */
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				photoPager.setVisibility(View.VISIBLE);
				// A grid position can be passed straight to the pager, since both adapters index
				// photoPaths.
				photoPager.setCurrentItem(position);
				AndroidSdk.track("截图相册-大图展示次数","","",1);
				pagerLayout.setVisibility(View.VISIBLE);
				barVisible = true;
			}
			
		});
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// Goes to HomeActivity and finishes this activity instead of doing a plain back.
				Intent intent = new Intent(MyPhotoActivity.this,HomeActivity.class);
				MyPhotoActivity.this.startActivity(intent);
				finish();
			}
			
		});
	}
	
	/**
	 * 加载截图文件夹中的所有png图片
	 * @param file
	 */
	private void loadImages(File file){
		// Keeps only regular files whose names end in ".png", matched case-sensitively, so "a.PNG"
		// is skipped. The list is reversed once after the whole scan, so its order is the reverse
		// of whatever order listFiles returned.
		if(file!=null){
			File [] files = file.listFiles();
			if(files!=null){
				for(File child:files){
					if(!child.isDirectory()){
						
						
						if(child.getName().endsWith(".png")){
							photoPaths.add(child.getAbsolutePath());
						}
						
					}
				}
				Collections.reverse(photoPaths);
			}
			
		}
	}
	
	@Override
	public void onClick(View view) {
		// 底部分享、删除画面展示跳转
		switch (view.getId()) {
		// Does the same as back while the viewer is open: hides the pager and its toolbar.
		case R.id.eos_popup_back://跳转到包含图片的页面
			photoPager.setVisibility(View.GONE);
			pagerLayout.setVisibility(View.GONE);
			break;
		case R.id.eos_mirror_share://分享图片
			
			sharePhoto();
			break;
		case R.id.eos_mirror_delete:
			showDeletePopup();
			break;
		
		}

	}
	
	/**
	 * 点击删除之后弹出的文件删除的提示界面
	 */
	private void showDeletePopup() {
		// The popup fills the screen with a fully transparent background (ColorDrawable(0)), and
		// it is focusable so its two buttons get the touches.
		View view = LayoutInflater.from(context).inflate(
				R.layout.photo_popupwindow, null);
		TextView deleteButton = (TextView) view.findViewById(R.id.popu_shanchu);//删除当前图片
		TextView cancelButton = (TextView) view.findViewById(R.id.popu_quxiao);//取消删除
		// 创建一个PopupWindow
		//参数1：contentView 指定PopupWindow的内容
		//参数2：width 指定PopupWindow的宽度
		//参数3：height 指定PopupWindow的高度
		final PopupWindow popupWindow = new PopupWindow(view,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,true);
		// 设置PopupWindow外部区域是否可触摸
		popupWindow.setOutsideTouchable(false); //设置非PopupWindow区域不可触摸
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		//解决popupWindow软键盘覆盖的方法
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Anchored to the bottom of the decor view of the activity that SdkEnv returns.
		popupWindow.showAtLocation(SdkEnv.getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		popupWindow.showAsDropDown(view);

		
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the pager's current photo at the moment of the tap, then closes the
				// popup.
				deleteCurrentPhoto();
				popupWindow.dismiss();
			}

		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}

		});

	}
	
	/**
	 * 删除当前选中的文件
	 */
	private void deleteCurrentPhoto() {
		AndroidSdk.track("截图相册-删除","","",1);
		if (photoPager != null) {
			// The current pager item is an index into photoPaths; this reads the list, so at least
			// one entry must exist.
			int index = photoPager.getCurrentItem();
			String fileName = photoPaths.get(index);
			// On KitKat (API 19) and later, deleteFile removes the MediaStore row first; earlier
			// versions only delete the file.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				File file = new File(fileName);
				deleteFile(file, fileName);
			} else {
				File file = new File(fileName);
				file.delete();
			}
			/**
			 * 刷新数据
			 */
			photoPaths.remove(index);
			photoPager.setVisibility(View.GONE);
			pagerLayout.setVisibility(View.GONE);
			if (photoPaths.size() == 0) {
				photoPager.setVisibility(View.GONE);
				pagerLayout.setVisibility(View.GONE);
				photoGrid.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				
			} else {
				// Setting the same adapters again makes the grid and pager rebuild their views
				// from the shortened list.
				if (gridAdapter != null) {
					photoGrid.setAdapter(gridAdapter);
				}
				if (pagerAdapter != null) {
					photoPager.setAdapter(pagerAdapter);
					photoPager.setOffscreenPageLimit(3);
				}
			}
		}
	}
	
	/**
	 * Chooses the MediaStore table by extension: ".mp4" uses Video, while ".jpg", ".png" and
	 * ".bmp" use Images, and rows must match the DATA column exactly to the full path. The file is
	 * then deleted only if at least one row was removed. Any other extension is deleted from disk
	 * directly. Example: "/dir/a.png" runs an Images delete with the argument "/dir/a.png".
	 */
	private void deleteFile(File file,String fileName){
		if(fileName.endsWith(".mp4")){
			String where = MediaStore.Video.Media.DATA + "=?";
			int deletedRows = this.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, new String[]{fileName});
			if(deletedRows>0){
				file.delete();
			}else{
				Log.e("qqq", "删除文件失败");
			}
		}else if(fileName.endsWith(".jpg")||fileName.endsWith(".png")||fileName.endsWith(".bmp")){
			String where = MediaStore.Images.Media.DATA + "=?";
			int deletedRows = this.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{fileName});
			if(deletedRows>0){
				file.delete();
			}else{
				Log.e("qqq", "删除文件失败");
			}
		}else{
			file.delete();
		}
	}
	
	/**
	 * 分享截图
	 */
	private void sharePhoto() {
		AndroidSdk.track("截图相册-分享","","",1);
		if (photoPager != null) {
			int index = photoPager.getCurrentItem();
			String path = photoPaths.get(index);
			Intent intent = new Intent(Intent.ACTION_SEND);

			if (path != null && !path.equals("")) {
				File f = new File(path);
				if (f != null && f.exists() && f.isFile()) {
					intent.setType("image/*");//分享截图
					Uri u = Uri.fromFile(f);
					intent.putExtra(Intent.EXTRA_STREAM, u);
				}
			} else {
				intent.setType("text/plain");
			}

			intent.putExtra(Intent.EXTRA_SUBJECT, "");
			intent.putExtra(Intent.EXTRA_TEXT, "");
			// The chooser is titled "share"; the subject and text extras are empty strings.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, "share"));
		}
	}
	
	/**
	 * 展示截图的图片
	 *
	 */
	class PhotoPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// Counts the same list the grid uses, so the pages line up with the grid positions.
			return photoPaths==null?0:photoPaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own ImageView, which instantiateItem returns as the page key.
			return view==object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cast matches what instantiateItem returns.
			container.removeView((ImageView)object);

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = new ImageView(MyPhotoActivity.this);
			// Picasso decodes the file off the main thread; RGB_565 uses 2 bytes per pixel instead
			// of 4 for ARGB_8888, which halves memory.
			Picasso.with(MyPhotoActivity.this).load(new File(photoPaths.get(position))).config(Bitmap.Config.RGB_565).into(view);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap on the big image shows or hides the share/delete toolbar.
					if(barVisible){
						pagerLayout.setVisibility(View.GONE);
						barVisible = false;
					}else{
						pagerLayout.setVisibility(View.VISIBLE);
						barVisible = true;
					}
				}
			});
			container.addView(view);
			return view;
		}

	}
	
	/**
	 * Grid中展示截图的缩略图
	 *
	 */
	class PhotoGridAdapter extends BaseAdapter{

		/**
		 * The same instance as the activity's photoPaths.
		 */
		private ArrayList<String> paths;
		private Context context;
		
		public PhotoGridAdapter(Context context,ArrayList<String> paths){
			this.context = context;
			this.paths = paths;
		}
		
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; callers use the position only.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;  
			// View holder pattern: inflate once, cache the ImageView in the tag, and reuse it when
			// the grid recycles the view.
			if(convertView == null){
				viewHolder = new ViewHolder();  
                convertView = LayoutInflater.from(context).inflate(R.layout.photo_item, null);
                viewHolder.photoImage = (ImageView)convertView.findViewById(R.id.photo_item_img);
                convertView.setTag(viewHolder); 
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			String path = paths.get(position);
			
          	// The load targets a recycled ImageView; Picasso replaces any earlier pending request
          	// for the same view.
          	Picasso.with(MyPhotoActivity.this).load(new File(path)).config(Bitmap.Config.RGB_565).into(viewHolder.photoImage);
			
			return convertView;
			
		}
		class ViewHolder{
			ImageView photoImage;
		}
		
	}

}
