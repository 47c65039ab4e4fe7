/*
 * A home-screen sidebar widget that shows a weather summary: a background image, a weekday label,
 * a state image, the city, and state, wind and temperature lines. Weather is fetched by loading a
 * server URL in a hidden WebTransfer. The page title comes back as a "cmd:" payload of
 * pipe-separated records, which EndGetWeather stores in config under a day prefix plus the widget
 * id. RefreshData then reads one day back and picks an image name, and RedrawPanel renders it. The
 * config suffix id is only set in onAttachedToWindow. A handler tick every 5 seconds refetches
 * every 2160 ticks (10800 s, three hours) while auto-update is allowed.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.ApplicationInfo;
import com.ixretec.launcher.CellLayout;
import com.ixretec.launcher.CustomWidgetView;
import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.Execute;
import com.obdevex.control.AlwaysMarqueeTextView;
import com.obdevex.control.EventPool;
import com.obdevex.control.RootWiget;
import com.obdevex.control.WebTransfer;
import com.obdevex.mobiletool.LocationUtils;
import com.obdevex.mobiletool.UrlEncode;

public class SideBarWeather extends AbsoluteLayout implements RootWiget
{
	/**
	 * Config key suffix ("_id" plus the parent widget id). It stays empty until the view is
	 * attached, so every per-widget key read or written before then lacks the suffix.
	 */
	private String id="";
	private String WeatherCity="";
	private String WeatherUpdateTime="";//天气更新的时间
	private String WeatherWeek="";
	private String WeatherUrl="";
	private String WeatherState="";
	private String WeatherWind="";
	private String WeatherTempl="";
	/**
	 * Drawable name for the state image; RefreshData resets it to this default when there is no
	 * city or update time.
	 */
	private String WeatherImage="weather_qing";
	/**
	 * City and district from auto-location, kept so the title listener can save whichever name the
	 * server accepted.
	 */
	private String tryCity="";
	private String tryDistrict="";
	/**
	 * Set by each GetWeatherData(boolean) call; decides whether a failed fetch shows a message.
	 */
	private boolean needTips=false;
	private Context context;
	private com.obdevex.mobiletool.Setting.Rect rcWnd;
	private int lbHeight;
	private ImageView imgBg;
	private TextView txtWeek;
	private ImageView imgState;//天气图片
	private TextView txtCity;
	private AlwaysMarqueeTextView txtState;//天气状态
	private AlwaysMarqueeTextView txtWind;//风向风力
	private AlwaysMarqueeTextView txtTempl;//气温
	private String strDot="";
	private WebTransfer wt;
	private Handler handler = new Handler();
	/**
	 * Tick counter for the runnable: a fetch happens when count is a multiple of 2160, so the
	 * first tick (count 0) fetches at once.
	 */
	private int count=0;
	private Runnable runnable = new Runnable(){
		@Override
		public void run(){
			if(count%2160==0&&Setting.IsAllowAutoUpdateWeather)
				GetWeatherData(false);
			count++;
			// Keeps the counter bounded; after the reset the next tick sees 0 and fetches again.
			if(count>100000)	count=0;
            // Reposts itself, so exactly one chain should run; both attach and detach remove
            // pending callbacks first.
            handler.postDelayed(this, 5000);
		}
	};
	
	public SideBarWeather(Context context, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		this.context=context;
		this.setLayoutParams(lp);
		rcWnd=Setting.GetRect(lp);
		lbHeight=Setting.Ratio(26);
		imgBg=Setting.AddImageView(context,this,R.drawable.weather_bg,0,0,lp.width,lp.height);
		txtWeek=Setting.AddTextView(context,this,WeatherWeek,0,Setting.Ratio(6),lp.width,Setting.Ratio(30));
		txtWeek.setGravity(Gravity.CENTER_HORIZONTAL);
		txtWeek.setSingleLine();
		txtWeek.setTextColor(Color.BLACK);
		txtWeek.setTextSize(Setting.RatioSideBarFont(11));
		txtWeek.setEllipsize(TruncateAt.MARQUEE);
		txtWeek.setMarqueeRepeatLimit(-1);
		com.obdevex.mobiletool.Setting.Rect rtWeek=Setting.GetRect(txtWeek);
		// Resolves the drawable by name at runtime; getIdentifier returns 0 when no drawable has
		// that name.
		int imgStateId = context.getResources().getIdentifier("com.ixretec:drawable/" + WeatherImage.toLowerCase(), null, null);
		// The image height follows the width in the Ratio(89)/Ratio(130) proportion; with an
		// identity Ratio, a width of 130 gives 89.
		imgState=Setting.AddImageView(context,this,imgStateId,0,rtWeek.bottom,lp.width,lp.width*Setting.Ratio(89)/Setting.Ratio(130));
		com.obdevex.mobiletool.Setting.Rect rtStatePic=Setting.GetRect(imgState);
		// The city label starts at the same top as the state image, so it overlays the top of the
		// picture.
		txtCity=Setting.AddTextView(context,this,"City",0,rtWeek.bottom,rcWnd.width,Setting.Ratio(34));
		txtCity.setGravity(Gravity.CENTER_HORIZONTAL);
		txtCity.setTextColor(Color.DKGRAY);
		txtCity.setSingleLine();
		txtCity.setShadowLayer(2.0f,3.0f,3.0f,Color.GRAY);
		txtCity.setTextSize(Setting.RatioSideBarFont(15));
		txtCity.setEllipsize(TruncateAt.MARQUEE);
		txtCity.setMarqueeRepeatLimit(-1);
		txtState=Setting.AddAlwaysMarqueeTextView(context,this,WeatherState,Setting.Ratio(10),rtStatePic.bottom-Setting.Ratio(8),rcWnd.width-Setting.int16,Setting.Ratio(88));
		txtState.setGravity(Gravity.TOP);
		txtState.setTextColor(Color.BLACK);
		// This overrides the TOP gravity set just above, so the state text sits at the bottom of
		// its box.
		txtState.setGravity(Gravity.BOTTOM);
		txtState.setEllipsize(TruncateAt.MARQUEE);
        txtState.setMarqueeRepeatLimit(-1);
        txtState.setTextSize(Setting.RatioSideBarFont(Setting.IsNotChinese?11:12));
		com.obdevex.mobiletool.Setting.Rect rtState=Setting.GetRect(txtState);
		txtWind=Setting.AddAlwaysMarqueeTextView(context,this,WeatherWind,Setting.Ratio(10),rtState.bottom-Setting.Ratio(64),lp.width-Setting.int18,lbHeight);
		txtWind.setTextSize(Setting.RatioSideBarFont(12));
		txtWind.setTextColor(Color.BLACK);
		txtWind.setEllipsize(TruncateAt.MARQUEE);
		txtWind.setMarqueeRepeatLimit(-1);
		com.obdevex.mobiletool.Setting.Rect rtWind=Setting.GetRect(txtWind);
		txtTempl=Setting.AddAlwaysMarqueeTextView(context,this,WeatherTempl,Setting.Ratio(10),rtWind.bottom,Setting.Ratio(128),lbHeight);
		txtTempl.setTextColor(Color.BLACK);
		txtTempl.setTextSize(Setting.RatioSideBarFont(12));
		txtTempl.setEllipsize(TruncateAt.MARQUEE);
		txtTempl.setMarqueeRepeatLimit(-1);
		// The three text lines are restacked from the bottom up, re-reading each rect after its
		// move so the next one sits on the new top. For example, with a height of 300, rows of 26
		// and a margin of 10, temperature moves to 264, wind to 238 and state (height 88) to 150.
		com.obdevex.mobiletool.Setting.Rect rtTempl=Setting.GetRect(txtTempl);
		txtTempl.setLayoutParams(new LayoutParams(rtTempl.width,rtTempl.height,rtTempl.left,lp.height-rtTempl.height-Setting.int10));
		rtTempl=Setting.GetRect(txtTempl);
		txtWind.setLayoutParams(new LayoutParams(rtWind.width,rtWind.height,rtWind.left,rtTempl.top-rtWind.height));
		rtWind=Setting.GetRect(txtWind);
		txtState.setLayoutParams(new LayoutParams(rtState.width,rtState.height,rtState.left,rtWind.top-rtState.height));
		Setting.setMenuStatus("AllowAutoUpdate",Setting.IsAllowAutoUpdateWeather);
		Setting.setMenuStatus("TodayWeather,NextTodayWeather,AfterTodayWeather","TodayWeather");
		wt=new WebTransfer(context,Setting.GetText(context,"GettingWeather"));
		wt.setOnGetTitleListener(new EventPool().new OperateEventListener(){
			@Override
			public void Operate(EventPool.OperateEvent event)
			{
				try
				{
					// Strips the title tags; a payload is "cmd:" followed by records separated by
					// "|".
					String title=event.getPara().toString().replace("<title>", "").replace("</title>","");
					if(title.startsWith("cmd:")&&title.indexOf("|")!=-1)
					{
						// When the answer has records and came from an auto-location try, the name
						// that worked is saved as the city. GetNewWeather also starts another
						// fetch.
						if(title.contains("try=1"))
							GetNewWeather(tryDistrict);
						else if(title.contains("try=2"))
							GetNewWeather(tryCity);
						String[] para=title.substring(4).split("\\|");
						EndGetWeather(para);
					}
					else if(title.startsWith("cmd:try=1"))
						GetWeatherData(tryCity, 2);
				}catch(Exception e){}
			}
		});
		// The transfer view is added with zero size so it loads pages without taking space in the
		// layout.
		this.addView(wt, new LayoutParams(0, 0, 0, 0));
        handler.postDelayed(runnable, 5000);
		adjustEffect();
	}
	@Override
	protected void onAttachedToWindow()
	{
		// The id has to be set before RefreshData, because every config key it reads ends with it.
		id="_id"+((CustomWidgetView)getParent()).id;
		RefreshData("TodayWeather");
		RedrawPanel();
		super.onAttachedToWindow();
		// Drops the tick posted by the constructor and starts a fresh 5-second chain, so attaching
		// never leaves two chains running.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 5000);
	}
	@Override
	protected void onDetachedFromWindow()
	{
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}
	private void viewDetail()
	{
		try
		{
			// Non-English settings search for a fixed weather phrase plus the city; English opens
			// the detail URL stored with the current day's record.
			if(!Setting.IsEnglish)
				Execute.Search(context, "天气 "+ WeatherCity);
			else Execute.VisitUrl(context, WeatherUrl);
		}catch(Exception e){}
	}
	private void ShowRegionSettingDlg(int type)
	{
		try
		{
    		// The type (1 for China cities, 2 for world cities) is passed as a string; the chosen
    		// city comes back through the listener and triggers a new fetch.
    		Launcher.getInstance(context).CreateBaseWindow("WeatherCity",Setting.GetText(context,"SetWeatherCityTips"), type+"").setOnDataPassListener(new EventPool().new OperateEventListener()
			{
				@Override
				public void Operate(EventPool.OperateEvent event)
				{
					GetNewWeather(event.getPara().toString());
				}
			});
		}catch(Exception e){}
	}
	private void RegionSetting(int type)
	{
		ShowRegionSettingDlg(type);
	}
	private void RedrawPanel()
	{
		// Publishes the lower-cased image name globally and decodes the drawable through
		// readBitMap.
		int imgStateId=context.getResources().getIdentifier("com.ixretec:drawable/"+WeatherImage.toLowerCase(), null, null);
		Setting.WeatherImage=WeatherImage.toLowerCase();
		imgState.setImageBitmap(Setting.readBitMap(context,imgStateId));
		// If any one of the four displayed fields is empty, the panel falls back to the "configure
		// a city" prompt and lets the state line wrap across a taller box.
		if(WeatherState==null||WeatherState.equals("")
				||WeatherWeek==null||WeatherWeek.equals("")
				||WeatherTempl==null||WeatherTempl.equals("")
				||WeatherWind==null||WeatherWind.equals(""))
		{
			txtState.setHeight(Setting.Ratio(48));
			txtState.setText(Setting.GetText(context, "NotSetWeatherCity"));
			txtWeek.setText(Setting.GetText(context, "PleaseConfigCity"));
			txtTempl.setText("");
			txtWind.setText("");
			txtCity.setText("");
			txtState.setTextSize(Setting.RatioSideBarFont(11));
			txtState.setSingleLine(false);
		}
		else
		{
			txtState.setHeight(lbHeight);
			SetInfo(txtState, strDot+WeatherState);
			// Full-width parentheses become a dash, e.g. "Mon（today）" shows as "Mon-today".
			txtWeek.setText(WeatherWeek.replace("（", "-").replace("）", ""));
			// Any ℃ is stripped and then re-added unless the text contains "无", so both "25" and
			// "25℃" display as "25℃".
			SetInfo(txtTempl, strDot+WeatherTempl.replace("℃","")+(WeatherTempl.contains("无")?"":"℃"));
			SetInfo(txtWind, strDot+ WeatherWind);
			txtCity.setText(GetCity());
			txtState.setSingleLine(true);
		}
	}
	private void SetInfo(AlwaysMarqueeTextView tv,String info)
	{
		tv.setText(info);
	}
	private void SetAllowAutoUpdate()
	{
		try
		{
			// The toggle is skipped when CheckLoginStatus returns true or throws.
			if (Launcher.getInstance(context).CheckLoginStatus())
				return;
		} catch (Exception e)
		{return;}
		Setting.IsAllowAutoUpdateWeather=!Setting.IsAllowAutoUpdateWeather;
		Setting.setMenuStatus("AllowAutoUpdate",Setting.IsAllowAutoUpdateWeather);
		// Persisted as the strings "true"/"false" so the setting survives restarts.
		Setting.SetConfig(context, "AllowWeatherAutoUpdate", Setting.IsAllowAutoUpdateWeather?"true":"false");
		if(Setting.IsAllowAutoUpdateWeather)
			Setting.ShowMessage(context,Setting.GetText(context,"SetWeatherAutoToYes"));
		else Setting.ShowMessage(context,Setting.GetText(context,"SetWeatherAutoToNo"));
	}
	public void GetNewWeather()
	{
		ShowGetNewWeatherDlg();
	}
	public void ShowGetNewWeatherDlg()
	{
		// Needs a city already loaded into WeatherCity; it records the update time, starts the
		// asynchronous fetch and redraws at once with the current fields. The new data is drawn
		// later by EndGetWeather.
		if(!WeatherCity.equals(""))
		{
			Setting.SetConfig(context, "WeatherUpdateTime"+id, Setting.GetCurrentTime());
    		GetWeatherData(true);
    		RedrawPanel();
		}
		else Setting.ShowMessage(context, Setting.GetText(context, "AlarmSelectCity"));
	}
	public void GetNewWeather(String strCity)
	{
		this.WeatherCity=strCity;
		// Saved before fetching because GetWeatherData(boolean) reloads WeatherCity from config.
		Setting.SetConfig(context, "WeatherCity"+id, WeatherCity);
		GetNewWeather();
	}
	private String GetCity()
	{
		String city=WeatherCity;
		// Keeps only the part before the first colon, e.g. "Beijing:Chaoyang" gives "Beijing".
		if(WeatherCity.indexOf(":")!=-1)
			city=WeatherCity.split(":")[0];
		return city;
	}
	private void AutoGetCityWeather()
	{
		LocationUtils lu=new LocationUtils();
		// Location data arrives asynchronously as "city:district"; any value without a colon is
		// ignored.
		lu.getCity(context, false);
		lu.setOnGetCityListener(new EventPool().new OperateEventListener(){
			@Override
			public void Operate(EventPool.OperateEvent event)
			{
				String cityData = event.getPara().toString();
				if(cityData.contains(":"))
				{
					tryCity=cityData.split(":")[0];
					tryDistrict=cityData.split(":")[1];
					GetWeatherData(tryDistrict, 1);
				}
			}
		});
	}
	private void GetWeatherData(String city,int tryType)
	{
		// Stores the tried name as the city before the request, so a later reload sends it again
		// even if the server rejected it.
		Setting.SetConfig(context, "WeatherCity"+id, city);
		// The try parameter (1 for district, 2 for city) is echoed back in the page title, which
		// is how the listener knows which attempt answered.
		String url=Setting.WebRoot+"Tools/GetWeather.aspx?try="+tryType+"&mobile="+UrlEncode.encode(Setting.GetPhoneNumber(context))+"&city="+UrlEncode.encode(city)+"&info="+UrlEncode.encode(Setting.GetDeviceInfo(context))+"&sysinfo="+UrlEncode.encode(Setting.GetSystemInfo());		
		wt.SetTips(String.format(Setting.GetText(context,"GettingWeather"), city));
        wt.VisitUrl(url);
	}
	public void GetWeatherData(boolean needTips)
	{
		try
		{
			this.needTips=needTips;
			// The update time is recorded even when no city is set and nothing is fetched.
			Setting.SetConfig(context, "WeatherUpdateTime"+id, Setting.GetCurrentTime());
			WeatherCity =Setting.GetConfig(context, "WeatherCity"+id,"");

			if(WeatherCity.equals(""))
			{
				if(needTips)
				Setting.ShowMessage(context, Setting.GetText(context, "AlarmSelectCity"));
			}
			else
			{
				String city="";
				// A city ending in ":" sends only the part before the colon ("Paris:" sends
				// "Paris"); any other value, even "Beijing:Chaoyang", is sent whole.
				if(WeatherCity.indexOf(":")!=-1&&WeatherCity.endsWith(":"))
				{
					if(WeatherCity.endsWith(":"))
						city=WeatherCity.split(":")[0];
				}
				else
					city=WeatherCity;
				String url=Setting.WebRoot+"Tools/GetWeather.aspx?"+"mobile="+UrlEncode.encode(Setting.GetPhoneNumber(context))+"&city="+UrlEncode.encode(city)+"&info="+UrlEncode.encode(Setting.GetDeviceInfo(context))+"&sysinfo="+UrlEncode.encode(Setting.GetSystemInfo());
				// Automatic refreshes pass an empty tip, so only fetches the user started show a
				// loading message.
				wt.SetTips(needTips?String.format(Setting.GetText(context,"GettingWeather"), GetCity()):"");
				wt.VisitUrl(url);
			}
		}catch(Exception e){}
	}
	private void EndGetWeather(String[] paraArr)
	{
		if(paraArr!=null&&paraArr.length>0)
		{
			for(int i=0;i<paraArr.length;i++)
			{
				String[] para=paraArr[i].split(",");
				// Records without exactly six comma fields are skipped. Field 5 is the key prefix
				// (such as Today), and fields 0–4 are week, url, state, wind and
				// temperature.
				if(para.length==6)
				{
					String flag=Setting.DealNull(para[5]);
					// With prefix "Today", the keys become "TodayWeatherWeek" and so on, which
					// RefreshData("TodayWeather") reads back as "TodayWeather"+"Week".
					SaveWeather(flag+"WeatherWeek", para[0]);
					SaveWeather(flag+"WeatherUrl", para[1]);
					SaveWeather(flag+"WeatherState", para[2]);
					SaveWeather(flag+"WeatherWind", para[3]);
					SaveWeather(flag+"WeatherTempl", para[4]);
				}
			}
			// After storing the records, the panel always switches back to today's record.
			RefreshData("TodayWeather");
			RedrawPanel();
		}
		else if(needTips)
			Setting.ShowMessage(context, Setting.GetText(context,"GetWeatherFailure"));
	}
	private void SaveWeather(String flag,String para)
	{
		// Blank or literal "null" values are not written, so the previously stored value for that
		// key stays in place.
		if(para!=null&&!para.trim().equals("")&&!para.equals("null"))
		Setting.SetConfig(context, flag+id, para);
	}
	private boolean ContainState(String state)
	{
		// Case-insensitive substring match against the current state text.
		return WeatherState.toLowerCase().indexOf(state.toLowerCase())!=-1;
	}
	private void RefreshData(String flag)
	{
		Setting.setMenuStatus("TodayWeather,NextTodayWeather,AfterTodayWeather",flag);

		WeatherCity=Setting.GetConfig(context, "WeatherCity"+id, "");
		WeatherUpdateTime=Setting.GetConfig(context, "WeatherUpdateTime"+id, "");
		// With no city stored, asynchronous auto-location starts. The image still falls back to
		// the default below until a city and update time exist.
		if(WeatherCity.equals(""))
		{
			AutoGetCityWeather();
		}
		if(WeatherUpdateTime.equals("")||WeatherCity.equals(""))
			WeatherImage="weather_qing";
		else
		{
			WeatherWeek=Setting.GetConfig(context, flag+"Week"+id, "");
			WeatherUrl=Setting.GetConfig(context, flag+"Url"+id, "");
			WeatherState=Setting.GetConfig(context, flag+"State"+id, "");
			WeatherWind=Setting.GetConfig(context,flag+"Wind"+id,"");
			WeatherTempl=Setting.GetConfig(context, flag+"Templ"+id, "");
			// The first match wins, so order matters: for example, "Cloudy with rain" contains
			// "cloud" and gets weather_yin before any rain test is reached. The last
			// single-character tests catch mixed states the exact matches miss.
			if(WeatherState.equals("晴")||ContainState("sun")||ContainState("clear")||ContainState("fine"))
				WeatherImage="weather_qing";
			else if(WeatherState.equals("阴")||ContainState("cloud"))
				WeatherImage="weather_yin";
			else if(WeatherState.equals("雾")||ContainState("fog"))
				WeatherImage="weather_wu";
			else if(WeatherState.equals("多云"))
				WeatherImage="weather_duoyun";
			else if(WeatherState.equals("多云转晴"))
				WeatherImage="weather_duoyuntoqing";
			else if(WeatherState.equals("晴转多云"))
				WeatherImage="weather_qingtoduoyun";
			else if(WeatherState.equals("阴转多云"))
				WeatherImage="weather_yintoduoyun";
			else if(WeatherState.equals("小雨")||WeatherState.equals("中雨转小雨")||ContainState("rain"))
				WeatherImage="weather_xiaoyu";
			else if(WeatherState.equals("小到中雨")||WeatherState.equals("小雨转中雨")||WeatherState.equals("阵雨转中雨")||ContainState("shower"))
				WeatherImage="weather_xiaotozhongyu";
			else if(WeatherState.equals("中雨"))
				WeatherImage="weather_zhongyu";
			else if(WeatherState.equals("阵雨"))
				WeatherImage="weather_zhenyu";
			else if(WeatherState.equals("大雨")||WeatherState.equals("暴雨"))
				WeatherImage="weather_dayu";
			else if(WeatherState.equals("阴转小雨")||WeatherState.equals("多云转小雨"))
				WeatherImage="weather_yintoxiaoyu";
			else if(WeatherState.equals("小雪")||ContainState("snow"))
				WeatherImage="weather_xiaoxue";
			else if(WeatherState.equals("小到中雪")||WeatherState.equals("中雪")||WeatherState.equals("阵雪")||WeatherState.equals("大雪")||WeatherState.equals("暴雪"))
				WeatherImage="weather_zhongxue";
			else if(WeatherState.equals("雨夹雪"))
				WeatherImage="weather_yujiaxue";
			else if(WeatherState.indexOf("雷")!=-1)
				WeatherImage="weather_lei";
			else if(WeatherState.indexOf("雨")!=-1)
				WeatherImage="weather_zhongyu";
			else if(WeatherState.indexOf("雪")!=-1)
				WeatherImage="weather_zhongxue";
			else if(WeatherState.indexOf("云")!=-1)
				WeatherImage="weather_duoyun";
			else
				WeatherImage="weather_qing";
		}
		try
		{
			// Only today's view of a widget on screen 0 whose direction is not 2 publishes its
			// image globally. A parent of another type throws on the cast, and that error is
			// swallowed.
			if(flag.equals("TodayWeather")&&((CellLayout)this.getParent().getParent()).mCellInfo.screen==0&&((ApplicationInfo)((CustomWidgetView)this.getParent()).getTag()).direction!=2)
			{
				Setting.WeatherImage=WeatherImage;
				Setting.SetConfig(context, "WeatherImage", WeatherImage);
			}
		}catch(Exception e){}
	}
	@Override
	public void refresh()
	{
		RedrawPanel();
	}
	@Override
	public void adjustEffect()
	{
		// When sidebar adjustment is on, the background and state images take the app-bar alpha
		// and a multiply tint; otherwise they are fully opaque and untinted.
		imgBg.setAlpha(Setting.IsAdjustSiderBar?Setting.AppBarAlpha:255);
		imgState.setAlpha(Setting.IsAdjustSiderBar?Setting.AppBarAlpha:255);
		PorterDuffColorFilter colorMatrixFilter = new PorterDuffColorFilter(Setting.AppBarColor, Mode.MULTIPLY);
        imgBg.setColorFilter(Setting.IsAdjustSiderBar?colorMatrixFilter:null);
        imgState.setColorFilter(Setting.IsAdjustSiderBar?colorMatrixFilter:null);
	}
	@Override
	public void onLongClick()
	{
		String today=Setting.GetConfig(context, "TodayWeatherWeek"+id, "");
		// A day entry is offered only if a week label is stored for it and is not "No Data";
		// hidden entries become empty strings.
		boolean showToday=(!today.equals("")&&!today.equals("No Data"));
		String nextday=Setting.GetConfig(context, "NextTodayWeatherWeek"+id, "");
		boolean showNextday=(!nextday.equals("")&&!nextday.equals("No Data"));
		String afterday=Setting.GetConfig(context, "AfterTodayWeatherWeek"+id, "");
		boolean showAfterday=(!afterday.equals("")&&!afterday.equals("No Data"));
		// Each entry is "label:name", and the name after the colon is what the click listener
		// dispatches on. A "-" is added to a day label only when the following day is hidden, so
		// it lands on the last visible day.
		Object[] menuArr=new Object[]{
				showToday?today+(showNextday?"":"-")+":TodayWeather":"",
				showNextday?nextday+(showAfterday?"":"-")+":NextTodayWeather":"",
				showAfterday?afterday+"-:AfterTodayWeather":"",
				new Object[]{
						Setting.GetText(context, "MenuRegionSetting")+":RegionSetting",//国内|国外
						new Object[]{
								Setting.GetText(context, "MenuChinaCitys")+":ChinaCitys",
								Setting.GetText(context, "MenuWorldCitys")+"-:WorldCitys",
								Setting.GetText(context, "MenuAutoGetCityWeather")+":AutoGetCityWeather"
						}
				},
				Setting.GetText(context, "MenuAllowAutoUpdate")+"-:AllowAutoUpdate",
				Setting.GetText(context, "MenuUpdateWeather")+"..:UpdateWeather",
				Setting.GetText(context, "MenuViewDetail")+"..-:ViewDetail",
				context.getString(R.string.MenuButtonDelete)+":ButtonDelete"
		};
		MenuPanel mp=new MenuPanel(context,menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener(){
			@Override
			public void Operate(EventPool.OperateEvent event)
			{
				// Choosing a day reloads that day's stored record without fetching; the other
				// names map to settings, fetching, detail or deletion.
				String menuName=event.getPara().toString();
				if(menuName.equals("TodayWeather")||menuName.equals("NextTodayWeather")||menuName.equals("AfterTodayWeather"))
				{
					RefreshData(menuName);
					RedrawPanel();
				}
				else if(menuName.equals("ChinaCitys"))
					RegionSetting(1);
				else if(menuName.equals("WorldCitys"))
					RegionSetting(2);
				else if(menuName.equals("AllowAutoUpdate"))
					SetAllowAutoUpdate();
				else if(menuName.equals("UpdateWeather"))
					GetNewWeather();
				else if(menuName.equals("ViewDetail"))
					viewDetail();
				else if(menuName.equals("AutoGetCityWeather"))
					AutoGetCityWeather();
				else if(menuName.equals("ButtonDelete"))
					Launcher.getInstance(context).ButtonDelete();
			}
		});
		// The menu is added to the launcher's al view; any failure there is swallowed and no menu
		// appears.
		try{Launcher.getInstance(context).al.addView(mp);}catch(Exception e){}
	}
	@Override
	public void onClick()
	{
		// A plain click opens the same menu as a long click.
		onLongClick();
	}
}
