/*
 * Builds one row of a popup menu as an absolute layout with four stacked children: a background
 * image that stays hidden until pressed, a check or dot marker, a single-line black label, and a
 * "more" arrow. The arrow shows only when menuData is non-null, which marks an entry that opens a
 * submenu. SetPressedStatus switches the row between its highlighted and normal look.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;

public class MenuButton extends AbsoluteLayout {
	private Context context;
	private ImageView btnBg;
	private ImageView btnChecked;
	private TextView btnText;
	private ImageView btnMore;
	/**
	 * Value fired to the panel's listener when a leaf row is clicked; names starting with
	 * "CustomMenu_" also change the marker.
	 */
	public String menuName;
	/**
	 * Non-null means the row opens a submenu, and MenuPanel casts it to Object[].
	 */
	public Object menuData;
	
	public MenuButton(Context context,String menuName,String menuText, Object menuData,LayoutParams lp)
	{	
		super(context);
		this.context=context;
		this.menuData=menuData;
		this.menuName=menuName;
		
		// When the theme has this drawable it is used, inset 5 on the left and 10 narrower and
		// shorter; when the lookup returns null, a window drawable fills the whole row with side
		// padding.
		Drawable buttonBg=Setting.readDrawableFromTheme(context,R.drawable.btnbg);
		if(buttonBg!=null){
			btnBg=Setting.AddImageView(context, this,R.drawable.clearbg, Setting.int5, 0, lp.width-Setting.int10, lp.height-Setting.int10);
			btnBg.setBackgroundDrawable(buttonBg);
		}
		else{
			btnBg=Setting.AddImageView(context, this,Setting.GetWindowsDrawableId(context,"menubutton"), 0, 0, lp.width, lp.height);
			btnBg.setPadding(Setting.int5, 0, Setting.int5, 0);
		}
		btnBg.setVisibility(View.INVISIBLE);
		
		// The marker is centred vertically and then lifted 8; with a height of 45 and sizes equal
		// to their names, y is (45-16)/2-8 = 14-8 = 6.
		btnChecked=Setting.AddImageView(context, this,R.drawable.menu_checked,Setting.int6,(lp.height-Setting.int16)/2-Setting.int8,Setting.int16,Setting.int16);
		btnChecked.setVisibility(Setting.getMenuStatus(menuName)?View.VISIBLE:View.INVISIBLE);
		
		// These rows always show a dot in a larger 24 box at x 0, whatever getMenuStatus returned.
		if(menuName.startsWith("CustomMenu_")) {
			btnChecked.setImageBitmap(Setting.readBitMap(context,R.drawable.menudot));
			btnChecked.setVisibility(View.VISIBLE);
			btnChecked.setLayoutParams(new LayoutParams(Setting.int24,Setting.int24,0,(lp.height-Setting.int24)/2-Setting.int8));
		}
		
		// The label starts 30 in, after the marker, and is lifted 8 to match it; its width leaves
		// room for the arrow on the right.
		btnText=Setting.AddTextView(context,this,menuText,Setting.int30,-Setting.int8,lp.width-Setting.int16*2,lp.height);
		btnText.setTextColor(Color.BLACK);
		btnText.setEllipsize(TextUtils.TruncateAt.END);
		btnText.setTextSize(Setting.RatioFont(15));
		btnText.setSingleLine();
		btnText.setGravity(android.view.Gravity.CENTER_VERTICAL); // centred, the label lines up with the check mark
		
		btnMore=Setting.AddImageView(context, this,R.drawable.menu_buttonmore, lp.width-Setting.int36, (lp.height-Setting.int16)/2-Setting.int6, Setting.int16, Setting.int16);
		btnMore.setVisibility(menuData==null?View.INVISIBLE:View.VISIBLE);
		
		// lp must already carry the row's width and height, because every child above was sized
		// from it.
		this.setLayoutParams(lp);		
	}
	
	/**
	 * MenuPanel calls this on every row on touch down, passing true only for the touched one, so
	 * at most one row looks pressed.
	 */
	public void SetPressedStatus(boolean isSelected){
		if(isSelected){
			btnText.setTextColor(Color.WHITE);
			btnBg.setVisibility(View.VISIBLE);
			btnMore.setImageBitmap(Setting.readBitMap(context, R.drawable.menu_buttonmore_pressed));
		}else{
			btnText.setTextColor(Color.BLACK);
			btnBg.setVisibility(View.INVISIBLE);
			btnMore.setImageBitmap(Setting.readBitMap(context, R.drawable.menu_buttonmore));
		}
	}
}
