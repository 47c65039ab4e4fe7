/*
 * Lets the user pick a replacement icon for one launcher entry, named by a "package:class" intent
 * extra, and writes the chosen bitmap to that entry's icon file. onCreate parses the extra and
 * binds the views, then posts the rest of the setup to a Handler. That posted setup shows the
 * current and default icons, links a two-page pager (app icons, online icons) to a radio group,
 * and opens an image picker for the local tab. Every choice goes through setCurrentAppIcon, which
 * stores selDrawable and the isNeedSave flag that saveDrawable reads when confirm is tapped.
 */
package com.obdevex.control;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevex.R;
import com.obdevex.mobiletool.Setting;
import com.obdevex.mobiletool.SystemInfo;
import com.obdevex.mobiletool.Utilities;

import java.io.File;

public class EditIconActivity extends FragmentActivity implements View.OnClickListener{
	private RadioGroup radioGroup;
	private RadioButton appIconTab,onlineIconTab,localIconTab;
	private RuleViewPager mViewPager;
	private Drawable selDrawable,defDrawable;
	private ImageView curImageView,defImageView;
	private TextView  confirm,curTextView,defTextView;
	/**
	 * Overwritten by each accepted setCurrentAppIcon call. It is false only after the initial
	 * current icon is shown, so confirming without a new choice sets RESULT_CANCELED and writes no
	 * file.
	 */
	boolean isNeedSave=true;
	public ComponentName componentName;
	public static final String NAME_KEY="editiconactivity_name";
	/**
	 * Set in onCreate to the app_icon_size dimension in pixels.
	 */
	public int iconWidth=0;
	/**
	 * True when the extra has no class part; icons are then looked up by package name alone.
	 */
	public boolean isCustom=false;
	public boolean isChange=false;
	/**
	 * Request code sent with the picker intent and matched in onActivityResult.
	 */
	public static int CHOOSE_SMALL_PICTURE=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		if(intent==null)
			finish();
		else{
			// extra has the form "package:class"; an empty or missing class marks a custom icon
			String inf=intent.getStringExtra(NAME_KEY);
			if(inf!=null){
				// Example: "com.a:com.a.Main" gives two parts, so isCustom is false. "com.a:"
				// gives one part, because split drops trailing empty strings, so isCustom is true.
				// "a:b:c" gives three parts, so componentName stays null.
				String []all=inf.split(":");
				if(all.length==2){
					isCustom=TextUtils.isEmpty(all[1]);
					componentName=new ComponentName(all[0], all[1]);
				}
				else if(all.length==1){
					isCustom=true;
					componentName=new ComponentName(all[0], "");
				}
			}
			// Reached when the extra is missing or has more than one colon. finish() does not end
			// onCreate, so the return is needed before the views are touched.
			if(componentName==null){
				finish();
				return;
			}
			setContentView(R.layout.fos_edit_icon);
			mViewPager = (RuleViewPager) this.findViewById(R.id.editicon_viewpager);
			radioGroup = (RadioGroup)findViewById(R.id.editicon_group);
			appIconTab = (RadioButton)findViewById(R.id.editicon_appicon);
			onlineIconTab = (RadioButton)findViewById(R.id.editicon_onlineicon);
			localIconTab = (RadioButton)findViewById(R.id.editicon_localicon);
			View curV=findViewById(R.id.current_icon);
			curImageView = (ImageView) curV.findViewById(R.id.appitem_icon);
			curTextView = (TextView) curV.findViewById(R.id.appitem_text);
			View defV=findViewById(R.id.default_icon);
			defImageView = (ImageView) defV.findViewById(R.id.appitem_icon);
			defTextView = (TextView) defV.findViewById(R.id.appitem_text);
			confirm = (TextView) findViewById(R.id.confirm);
			defTextView.setText(R.string.edit_icon_default_icon);
			curTextView.setText(R.string.edit_icon_current_icon);
			iconWidth = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
			
			// Runs on the main thread after onCreate has returned.
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					ImageView imageView=(ImageView) EditIconActivity.this.findViewById(R.id.background);
					imageView.setImageBitmap(Common.getWallpaper(EditIconActivity.this));
					// The initial icon is passed with isNeedSave false, so confirming it unchanged
					// does not rewrite the file.
					setCurrentAppIcon(getCurrentAppIcon(componentName),false);
					setDefAppIcon();
					mViewPager.setAdapter(new TabFragmentPagerAdapter(getSupportFragmentManager(),EditIconActivity.this));
					mViewPager.setOffscreenPageLimit(3);
					mViewPager.setCanScroll(false);
					
					// The tab is checked before the listener is attached, so this first check does
					// not move the pager.
					radioGroup.check(appIconTab.getId());
					radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group, int checkid) {
							if (checkid == appIconTab.getId()) {
								mViewPager.setCurrentItem(0);
							}else if (checkid == onlineIconTab.getId()) {
								mViewPager.setCurrentItem(1);
							}else if(checkid == localIconTab.getId())
							{
								Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				                intent.setType("image/*");
				                intent.putExtra("crop", "true");
				                intent.putExtra("aspectX", 1);
				                intent.putExtra("aspectY", 1);
				                intent.putExtra("outputX", 100);
				                intent.putExtra("outputY", 100);
				                intent.putExtra("scale", true);
				                intent.putExtra("return-data", true);
				                intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
				                intent.putExtra("noFaceDetection", true); // no face detection
				                startActivityForResult(intent, CHOOSE_SMALL_PICTURE);  
							}
						}
					});
					mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						
						@Override
						public void onPageSelected(int position) {
							// Page indexes match the tab order, so the radio group follows the
							// pager.
							if(position==0)
								radioGroup.check(appIconTab.getId());
							else if(position==1)
								radioGroup.check(onlineIconTab.getId()); 
						}
						
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}
						
						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});
					
					defImageView.setOnClickListener(EditIconActivity.this);
					confirm.setOnClickListener(EditIconActivity.this);
				}
			});
			Setting.getInstance().addActivity(this);
		}
	}
	/**
	 * Only a BitmapDrawable is accepted. Any other drawable, or null, leaves selDrawable and
	 * isNeedSave as they were. An accepted icon is redrawn through Utilities.createIconBitmap into
	 * a new BitmapDrawable.
	 */
	public void setCurrentAppIcon(Drawable drawable,boolean isNeedSave){
		if(drawable==null) return;
		if(!(drawable instanceof BitmapDrawable)) return;
		selDrawable=new BitmapDrawable(Utilities.createIconBitmap(drawable, getApplicationContext()));
		curImageView.setImageDrawable(selDrawable);
		this.isNeedSave=isNeedSave;
	}
	/**
	 * Marks the choice as needing a save; the default-icon tap and the picker result use this
	 * overload.
	 */
	public void setCurrentAppIcon(Drawable drawable){
		setCurrentAppIcon(drawable,true);
	}
	/**
	 * For a custom entry it uses the drawable named by the package, else sym_def_app_icon.
	 */
	private void setDefAppIcon(){
		try {
			if(isCustom){
				String resName = componentName.getPackageName();
				Drawable drawable=Setting.readDrawable(getApplicationContext(), resName);
				if(drawable==null) 
					drawable = Setting.readDrawable(getApplicationContext(),R.drawable.sym_def_app_icon);
				defDrawable=drawable;
			}else{
				// Otherwise it looks up a themed icon name keyed by class name and reads it from
				// the default or the current theme.
				FavorApplication fApp=FavorApplication.getInstance(getApplicationContext());
				Object ob=fApp.sFavorApplication.get(componentName.getClassName());
				if(ob!=null){
					FavorApplication.AppsType aType=(FavorApplication.AppsType) ob;
					boolean isDefTheme=Setting.ThemePackage.equals("");
					Drawable drawable;
					if(isDefTheme)
						drawable=Setting.readDrawableFromDef(getApplicationContext(), aType.iconName);
					else
						drawable=Setting.readDrawableFromTheme(getApplicationContext(), aType.iconName);
					if(drawable!=null)
						defDrawable=new BitmapDrawable(Utilities.createIconBitmap(drawable, getApplicationContext()));
				}
				// Falls back to the activity's own icon with the overlay mask, or to
				// sym_def_app_icon. An Error while loading the icon leaves defDrawable null.
				if(defDrawable==null){
					ActivityInfo activityInfo=Setting.pm.getActivityInfo(componentName,0);
					if(activityInfo!=null){
						try {
							Drawable temp = activityInfo.loadIcon(Setting.pm);
							defDrawable= ((temp == null) ? Setting.readDrawable(getApplicationContext(),R.drawable.sym_def_app_icon) : new BitmapDrawable(Utilities.createIconBitmapOverlayMask(componentName.getClassName(),temp, getApplicationContext())));
						} catch (Error e) {
						}
					}
					else defDrawable = Setting.readDrawable(getApplicationContext(),R.drawable.sym_def_app_icon);
				}
			}
			
		} catch (Exception e) {
			// Any exception, such as getActivityInfo not finding the component, also ends in the
			// system default icon.
			defDrawable = Setting.readDrawable(getApplicationContext(),R.drawable.sym_def_app_icon);
		}
		defImageView.setImageDrawable(defDrawable);
	}
	/**
	 * A custom entry prefers its saved file at getIconPath, then the package-named drawable. Other
	 * entries use SystemInfo.GetAppIcon. All of them end in sym_def_app_icon if nothing is found.
	 */
	private Drawable getCurrentAppIcon(ComponentName info){
		Drawable drawable=null;
		if(isCustom){
			drawable=getDrawableFromFile(getIconPath());
			if(drawable==null)
				drawable = Setting.readDrawable(this,info.getPackageName());
		}
		else
			drawable=SystemInfo.GetAppIcon(this, info.getPackageName(),info.getClassName());
		if(drawable==null)
			drawable=Setting.readDrawable(this, R.drawable.sym_def_app_icon);
		return drawable;
	}
	@Override
	public void onClick(View view) {
		// Tapping the default image makes it the selection and marks it to be saved.
		if(view==defImageView)
			if(defDrawable!=null)
				setCurrentAppIcon(defDrawable);
		if(view==confirm){
			saveDrawable();
		}
	}
	/**
	 * An entry with an empty class name is keyed by package only.
	 */
	public String getIconPath(){
		if(componentName!=null){
			String cname=componentName.getClassName();
			String pname=componentName.getPackageName();
			return cname.equals("")?Setting.getIconPath(pname):Setting.getIconPath(pname,cname);
		}
		return null;
	}
	/**
	 * Shared temporary file, deleted after each successful save.
	 */
	public String getOnlineTempIconPath(){
		return Setting.getIconPath("edit_icon_online");
	}
	/**
	 * Returns silently, leaving the activity open, when there is no path or no bitmap selection.
	 * If saving throws, a toast is shown and the activity stays open for a retry.
	 */
	void saveDrawable(){
		
		String newDescPath=getIconPath();
		if(newDescPath==null||selDrawable==null||!(selDrawable instanceof BitmapDrawable)) 
		{
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) selDrawable).getBitmap();
		try{
			if(isNeedSave){
				Setting.saveMyBitmap(bitmap, newDescPath);
				File f=new File(getOnlineTempIconPath());
				if(f.exists())
					f.delete();
				setResult(RESULT_OK);
			}else{
				setResult(RESULT_CANCELED);
			}
			finish();
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), R.string.edit_icon_save_error_hint, 2000).show();
		}
	}
	/**
	 * Builds both fragments once and hands them the activity through steup before the pager
	 * requests them. Positions 0 and 1 match the tab order.
	 */
	public static class TabFragmentPagerAdapter extends FragmentPagerAdapter{
		AppsIconFragment appsIconFragment=new AppsIconFragment();
		OnlineIconFragment onlineIconFragment=new OnlineIconFragment();
		public TabFragmentPagerAdapter(FragmentManager fm,EditIconActivity activity) {
			super(fm);
			appsIconFragment.steup(activity);
			onlineIconFragment.steup(activity);
		}
		@Override
		public Fragment getItem(int position) {
			if(position==0)
				return appsIconFragment;
			else if(position==1)
				return onlineIconFragment;
			return null;
		}
		@Override
		public int getCount() {
			return 2;
		}
		
	}
	/**
	 * Decodes at Setting.int96 by Setting.int96. Returns null when the file is missing or decoding
	 * throws.
	 */
	Bitmap getBmpFromFile(String path){
		File f=new File(path);
		Bitmap bitmap = null;
		if(f.exists()){
			try{
				bitmap=Setting.getBmpFromFile(path, Setting.int96, Setting.int96);
			}catch(Exception e){
			}
		}
		return bitmap;
	}
	Drawable getDrawableFromFile(String path){
		Bitmap bitmap=getBmpFromFile(path);
		Drawable drawable=bitmap!=null?new BitmapDrawable(bitmap):null;
		return drawable;
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
		// Only a successful pick with a bitmap in "data" replaces the selection; cancelled or
		// empty results keep the current one.
		if (requestCode == CHOOSE_SMALL_PICTURE) {  
			if (resultCode == RESULT_OK) {
				if(imageReturnedIntent!=null){
					Bitmap photo = imageReturnedIntent.getParcelableExtra("data");
					if(photo!=null){
						setCurrentAppIcon(new BitmapDrawable(photo));
					}
					
				}
			}
		}
    }
}
