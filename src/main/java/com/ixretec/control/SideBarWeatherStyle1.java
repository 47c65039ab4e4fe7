package com.ixretec.control;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.text.TextUtils;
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
import com.obdevex.control.CommonDialog;
import com.obdevex.control.Download;
import com.obdevex.control.EventPool;
import com.obdevex.control.RootWiget;
import com.obdevex.control.WebTransfer;
import com.obdevex.mobiletool.FileOperate;
import com.obdevex.mobiletool.LocationUtils;
import com.obdevex.mobiletool.UrlEncode;

import java.io.File;
import java.io.IOException;

public class SideBarWeatherStyle1 extends AbsoluteLayout implements RootWiget {
    private Context context;
    private com.obdevex.mobiletool.Setting.Rect rcWnd;
    private String id = "";
    private String WeatherCity = "";
    private String WeatherUpdateTime = "";
    private String WeatherWeek = "";
    private String WeatherUrl = "";
    private String WeatherState = "";
    private String WeatherWind = "";
    private String WeatherTempl = "";
    private String WeatherImage = "weather_qing";
    private String tryCity = "";
    private String tryDistrict = "";
    private String WeatherTempColor = "";
    private String WeatherStateColor = "";
    private String WeatherDateColor = "";
    private String WeatherCityColor = "";
    private String selectedPara = "";
    private boolean needTips = false;
    private ImageView imgBg;
    private ImageView imgState;
    private WebTransfer wt;
    private String strDot = "";
    private int lbHeight;
    private AlwaysMarqueeTextView txtTempl;
    private AlwaysMarqueeTextView txtState;
    private TextView txtWeek;
    private TextView txtCity;

    private Handler handler = new Handler();
    private int count = 0;
    // Ticks every 5 seconds; with auto update on, reloads the weather every 2160 ticks (about 3 hours).
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The first tick runs 5 seconds after construction with count 0, so a fetch happens
            // right away when auto update is on. After that a fetch happens every 2160 ticks.
            if (SideBarWeatherStyle1.this.count % 2160 == 0 && Setting.IsAllowAutoUpdateWeather) {
                SideBarWeatherStyle1.this.GetWeatherData(false);
            }
            SideBarWeatherStyle1.this.count++;
            // This keeps count bounded. Once it is reset to 0, the next tick fetches again, so the
            // spacing around a wrap is not exactly 2160 ticks.
            if (SideBarWeatherStyle1.this.count > 100000) {
                SideBarWeatherStyle1.this.count = 0;
            }
            SideBarWeatherStyle1.this.handler.postDelayed(this,  5000);
        }
    };

    public SideBarWeatherStyle1(Context context, AbsoluteLayout.LayoutParams args) {
        super(context);
        this.context = context;
        setLayoutParams(args);
        this.rcWnd = Setting.GetRect(args);
        this.lbHeight = Setting.Ratio(26);
        this.WeatherTempColor = Setting.GetConfigFromTheme(context, "WeatherTempColor");
        this.WeatherStateColor = Setting.GetConfigFromTheme(context, "WeatherStateColor");
        this.WeatherDateColor = Setting.GetConfigFromTheme(context, "WeatherDateColor");
        this.WeatherCityColor = Setting.GetConfigFromTheme(context, "WeatherCityColor");
        this.imgBg = Setting.AddImageView(context, this, R.drawable.sidebar_weather, 0, 0, args.width, args.height);
        // The drawable is looked up by name built from WeatherImage. getIdentifier returns 0 when
        // no drawable has that name.
        int imgId = getResources().getIdentifier("com.ixretec:drawable/" + this.WeatherImage.toLowerCase(), null, null);
        this.imgState = Setting.AddImageView(context, this, imgId, 0, 0, args.width, (int) (((double) args.height) * 0.45d));
        this.imgState.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        com.obdevex.mobiletool.Setting.Rect rtStatePic = Setting.GetRect(this.imgState);
        // The temperature line sits just under the state picture. It is pulled up by Setting.int8,
        // plus 3 more pixels on HVGA.
        this.txtTempl = Setting.AddAlwaysMarqueeTextView(context, this, this.WeatherTempl, 0, (rtStatePic.bottom - Setting.int8) - (Setting.IsHVGA ? 3 : 0), args.width, (int) (((double) args.height) * 0.2d));
        this.txtTempl.setTextColor(Color.WHITE);
        this.txtTempl.setGravity(Gravity.CENTER);
        this.txtTempl.setTextSize(Setting.RatioSideBarFont(11 - (Setting.IsHVGA ? 2 : 0)));
        this.txtTempl.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.txtTempl.setMarqueeRepeatLimit(-1);
        com.obdevex.mobiletool.Setting.Rect rtTempl = Setting.GetRect(this.txtTempl);
        this.txtState = Setting.AddAlwaysMarqueeTextView(context, this, this.WeatherState, 0, rtTempl.bottom, args.width, (int) (((double) args.height) * 0.22d));
        this.txtState.setTextColor(Color.WHITE);
        this.txtState.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        this.txtState.setSingleLine();
        this.txtState.setEllipsize(TextUtils.TruncateAt.END);
        this.txtState.setTextSize(Setting.RatioSideBarFont(12 - (Setting.IsHVGA ? 2 : 0)));
        this.txtState.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.txtState.setMarqueeRepeatLimit(-1);
        this.txtWeek = Setting.AddTextView(context, this, this.WeatherWeek, Setting.int2, (int) (((double) args.height) * 0.82d), args.width / 2, (int) (((double) args.height) * 0.18d));
        this.txtWeek.setGravity(Gravity.TOP | Gravity.LEFT);
        this.txtWeek.setSingleLine();
        this.txtWeek.setTextColor(Color.YELLOW);
        this.txtWeek.setTextSize(Setting.RatioSideBarFont(7));
        this.txtWeek.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.txtWeek.setMarqueeRepeatLimit(-1);
        this.txtCity = Setting.AddTextView(context, this, "", args.width / 2, (int) (((double) args.height) * 0.82d), args.width / 2, (int) (((double) args.height) * 0.18d));
        this.txtCity.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        this.txtCity.setSingleLine();
        this.txtCity.setEllipsize(TextUtils.TruncateAt.END);
        this.txtCity.setTextColor(Color.YELLOW);
        this.txtCity.setTextSize(Setting.RatioSideBarFont(7));
        this.txtCity.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.txtCity.setMarqueeRepeatLimit(-1);
        Setting.setMenuStatus("AllowAutoUpdate", Setting.IsAllowAutoUpdateWeather);
        Setting.setMenuStatus("TodayWeather,NextTodayWeather,AfterTodayWeather", "TodayWeather");
        this.wt = new WebTransfer(context, Setting.GetText(context, "GettingWeather"));
        this.wt.setOnGetTitleListener(new EventPool().new OperateEventListener() {
            @Override
            public void Operate(EventPool.OperateEvent event) {
                try {
                    // The page reports its answer through the document title, so the tags are
                    // stripped to leave only the payload.
                    String strUrlTitle = event.getPara().toString().replace("<title>", "").replace("</title>", "");
                    // A title counts as a weather result only when it starts with "cmd:" and holds
                    // at least one '|'. A bare "cmd:try=1" title with no '|' means the district
                    // lookup gave nothing, so the request is repeated with the city alone (try
                    // type 2).
                    if (!strUrlTitle.startsWith("cmd:") || strUrlTitle.indexOf("|") == -1) {
                        if (strUrlTitle.startsWith("cmd:try=1")) {
                            SideBarWeatherStyle1.this.GetWeatherData(SideBarWeatherStyle1.this.tryCity, 2);
                        }
                    } else {
                        // A result from a try=1 or try=2 lookup tells which name worked.
                        // GetNewWeather stores that name as this widget's city and starts another,
                        // normal fetch. The records in this title are still parsed just below.
                        if (strUrlTitle.contains("try=1")) {
                            SideBarWeatherStyle1.this.GetNewWeather(SideBarWeatherStyle1.this.tryDistrict);
                        } else if (strUrlTitle.contains("try=2")) {
                            SideBarWeatherStyle1.this.GetNewWeather(SideBarWeatherStyle1.this.tryCity);
                        }
                        // This strips "cmd:" and splits on '|', one record per day. For example
                        // "cmd:r1|r2|r3" yields three records, and each must have six
                        // comma-separated fields for EndGetWeather to use it.
                        SideBarWeatherStyle1.this.EndGetWeather(strUrlTitle.substring("cmd:".length()).split("\\|"));
                    }
                } catch (Exception e) {
                }
            }
        });
        addView(this.wt, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        // This starts the periodic ticker. The first fetch waits for the first tick.
        this.handler.postDelayed(this.runnable,  5000);
        adjustEffect();
    }

    @Override
    protected void onAttachedToWindow() {
        // The parent must be a CustomWidgetView, or the cast throws. Every per-widget config key
        // ends in this id so that several weather widgets keep separate data. It has to be set
        // before RefreshData, because until then id is "" and keys would be shared.
        this.id = "_id" + ((CustomWidgetView) getParent()).id;
        RefreshData("TodayWeather");
        RedrawPanel();
        super.onAttachedToWindow();
        this.handler.removeCallbacks(this.runnable);
        this.handler.postDelayed(this.runnable,  5000);
    }

    @Override
    protected void onDetachedFromWindow() {
        this.handler.removeCallbacks(this.runnable);
        super.onDetachedFromWindow();
    }

    private void viewDetail() {
        try {
            if (!Setting.IsEnglish) {
                Execute.Search(this.context, "天气 " + this.WeatherCity);
            } else {
                Execute.VisitUrl(this.context, this.WeatherUrl);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The style page reports a choice through a URL of the form "cmd:setweatherbg:<image
     * url>|<name_value>:<name_value>...". Only the latest choice is kept, and it is applied when
     * Confirm is pressed.
     */
    protected void SetWeatherStyles() {
        String url = Setting.GetUrl(this.context, "/Tools/GetClassicWeather.aspx");
        WebControl wc = new WebControl(this.context, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, (Setting.ScreenHeight * 3) / 4 - Setting.Ratio(190), 0, 0), url);
        wc.bringToFront();
        wc.setTag("WebControl");
        wc.setOnGetUrlListener(new EventPool().new OperateEventListener() {
            @Override
            public void Operate(EventPool.OperateEvent event) {
                String strUrlValue = event.getPara().toString();
                if (strUrlValue.startsWith("cmd:setweatherbg:")) {
                    SideBarWeatherStyle1.this.selectedPara = strUrlValue.substring("cmd:setweatherbg:".length());
                }
            }
        });
        wc.setBackgroundColor(Color.TRANSPARENT);
        wc.wv.setBackgroundColor(Color.TRANSPARENT);
        CommonDialog ad = new CommonDialog(this.context).setIconId(R.drawable.icon_alert).setTitle(this.context.getString(R.string.ex_sidebarweather_select0)).setMessage("").setPositiveButton(Setting.GetText(this.context, "Confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (SideBarWeatherStyle1.this.selectedPara.equals("")) {
                    Setting.ShowMessage(SideBarWeatherStyle1.this.context, SideBarWeatherStyle1.this.context.getString(R.string.ex_sidebarweather_select1));
                    return;
                }
                // Part 0 is the image URL. Part 1 must exist, so the selection needs a '|'. The
                // parameters after it are separated by ':'.
                String imgUrl = SideBarWeatherStyle1.this.selectedPara.split("\\|")[0];
                SideBarWeatherStyle1.this.download(imgUrl, SideBarWeatherStyle1.this.selectedPara.split("\\|")[1].split(":"));
                // This is cleared after use, so pressing Confirm again without a new choice shows
                // the prompt instead.
                SideBarWeatherStyle1.this.selectedPara = "";
                arg0.cancel();
            }
        }).setNegativeButton(Setting.GetText(this.context, "Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        ad.setView(wc);
        ad.SetAutoCloseMode(false);
        ad.setCancelable(true);
        ad.setHeight((Setting.ScreenHeight * 3) / 4);
        ad.show();
    }

    private void download(String imgurl, final String[] WeatherPara) {
        Download down = new Download(this.context, imgurl, this.context.getString(R.string.ex_sidebarweather_download));
        down.setOnDownloadedListener(new EventPool().new OperateEventListener() {
            @Override
            public void Operate(EventPool.OperateEvent event) {
                String localfile = event.getPara().toString();
                FileOperate fo = new FileOperate();
                try {
                    // The downloaded image becomes this widget's own background file. RedrawPanel
                    // uses it in place of the theme background whenever it exists.
                    fo.copyFile(new File(localfile), new File(Setting.CurrentAppPath + "sidebar_weather_" + SideBarWeatherStyle1.this.id + ".png"));
                    // The loop stops at the first entry without '_', and any later entries are
                    // ignored. Only the text between the first and second '_' is kept as the
                    // value. For example, "WeatherTempColor_#112233" with id "_id5" is saved under
                    // "WeatherTempColor__id5", which is the key RedrawPanel reads.
                    for (int i = 0; i < WeatherPara.length && WeatherPara[i].contains("_"); i++) {
                        String paraName = WeatherPara[i].split("_")[0];
                        String paraValue = WeatherPara[i].split("_")[1];
                        Context context = SideBarWeatherStyle1.this.context;
                        StringBuilder sb = new StringBuilder(String.valueOf(paraName));
                        Setting.SetConfig(context, sb.append("_").append(SideBarWeatherStyle1.this.id).toString(), paraValue);
                    }
                    // This redraws so the new background and colours show at once.
                    SideBarWeatherStyle1.this.refresh();
                } catch (IOException e) {
                }
            }
        });
    }

    private void ShowRegionSettingDlg(int citytype) {
        try {
            Launcher.getInstance(this.context).CreateBaseWindow("WeatherCity", Setting.GetText(this.context, "SetWeatherCityTips"), new StringBuilder(String.valueOf(citytype)).toString()).setOnDataPassListener(new EventPool().new OperateEventListener() {
                @Override
                public void Operate(EventPool.OperateEvent event) {
                    SideBarWeatherStyle1.this.GetNewWeather(event.getPara().toString());
                }
            });
        } catch (Exception e) {
        }
    }

    private void RegionSetting(int citytype) {
        ShowRegionSettingDlg(citytype);
    }

    private void RedrawPanel() {
        int imgId = getResources().getIdentifier("com.ixretec:drawable/" + this.WeatherImage.toLowerCase(), null, null);
        Setting.WeatherImage = this.WeatherImage.toLowerCase();
        this.imgState.setImageBitmap(Setting.readBitMap(this.context, imgId));
        String imgFile = String.valueOf(Setting.CurrentAppPath) + "sidebar_weather_" + this.id + ".png";
        // A per-widget background file wins over the theme. Its colours come from the saved
        // per-widget config, with white and yellow as defaults. Color.parseColor throws on a value
        // it cannot parse.
        if (new File(imgFile).exists()) {
            this.imgBg.setImageBitmap(Setting.getBmpFromFile(imgFile, Setting.Ratio(210), Setting.Ratio(217)));
            this.txtTempl.setTextColor(Color.parseColor(Setting.GetConfig(this.context, "WeatherTempColor_" + this.id, "#FFFFFF")));
            this.txtState.setTextColor(Color.parseColor(Setting.GetConfig(this.context, "WeatherStateColor_" + this.id, "#FFFFFF")));
            this.txtWeek.setTextColor(Color.parseColor(Setting.GetConfig(this.context, "WeatherDateColor_" + this.id, "#FFFF00")));
            this.txtCity.setTextColor(Color.parseColor(Setting.GetConfig(this.context, "WeatherCityColor_" + this.id, "#FFFF00")));
        } else {
            Drawable drawThemeSkin = null;
            // The theme skin is read only when the theme defines WeatherTempColor. Using it needs
            // all four theme colours to be parseable.
            if (!this.WeatherTempColor.equals("")) {
                drawThemeSkin = Setting.readDrawableFromTheme(this.context, R.drawable.sidebar_weather);
            }
            if (drawThemeSkin == null) {
                this.imgBg.setImageBitmap(Setting.readBitMap(this.context, R.drawable.sidebar_weather));
                this.txtTempl.setTextColor(Color.WHITE);
                this.txtState.setTextColor(Color.WHITE);
                this.txtWeek.setTextColor(Color.YELLOW);
                this.txtCity.setTextColor(Color.YELLOW);
            } else {
                this.imgBg.setImageDrawable(drawThemeSkin);
                this.txtTempl.setTextColor(Color.parseColor(this.WeatherTempColor));
                this.txtState.setTextColor(Color.parseColor(this.WeatherStateColor));
                this.txtWeek.setTextColor(Color.parseColor(this.WeatherDateColor));
                this.txtCity.setTextColor(Color.parseColor(this.WeatherCityColor));
            }
        }
        // Weather is shown only when state, week, temperature and wind are all non-empty.
        // Otherwise the panel switches to the "set a city" prompt below.
        if (this.WeatherState != null && !this.WeatherState.equals("") && this.WeatherWeek != null && !this.WeatherWeek.equals("") && this.WeatherTempl != null && !this.WeatherTempl.equals("") && this.WeatherWind != null && !this.WeatherWind.equals("")) {
            this.txtState.setHeight(this.lbHeight);
            SetInfo(this.txtState, this.strDot + this.WeatherState);
            // Full-width parentheses become '-', and only the text before the first '-' is kept.
            // For example "Mon（x）" becomes "Mon-x" and then "Mon".
            String tempWeek = this.WeatherWeek.replace("（", "-").replace("）", "");
            if (tempWeek.contains("-")) {
                tempWeek = tempWeek.split("-")[0];
            }
            this.txtWeek.setText(tempWeek);
            AlwaysMarqueeTextView alwaysMarqueeTextView = this.txtTempl;
            StringBuilder sb = new StringBuilder(String.valueOf(this.strDot));
            String str = this.WeatherTempl;
            // Any ℃ in the text is removed and a single ℃ is appended, unless the text contains 无.
            // This way "20~25℃" is shown as "20~25℃", not with a doubled sign.
            sb.append(str.replace("℃", ""));
            sb.append(this.WeatherTempl.contains("无") ? "" : "℃");
            SetInfo(alwaysMarqueeTextView, sb.toString());
            this.txtCity.setText(GetCity());
            this.txtState.setSingleLine(true);
            return;
        }
        // This prompt state uses a taller, multi-line state label. The branch above restores
        // single-line mode.
        this.txtState.setHeight(Setting.Ratio(48));
        this.txtState.setText(Setting.GetText(this.context, "NotSetWeatherCity"));
        this.txtWeek.setText(Setting.GetText(this.context, "PleaseConfigCity"));
        this.txtTempl.setText("");
        this.txtCity.setText("");
        this.txtState.setTextSize(Setting.RatioSideBarFont(11));
        this.txtState.setSingleLine(false);
    }

    private void SetInfo(AlwaysMarqueeTextView tv, String info) {
        tv.setText(info);
    }

    private void SetAllowAutoUpdate() {
        try {
            // When CheckLoginStatus returns true, or throws, the setting is left unchanged.
            if (Launcher.getInstance(this.context).CheckLoginStatus()) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        // The flag is global, so the change affects every weather widget. It is also saved so it
        // persists.
        Setting.IsAllowAutoUpdateWeather = !Setting.IsAllowAutoUpdateWeather;
        Setting.setMenuStatus("AllowAutoUpdate", Setting.IsAllowAutoUpdateWeather);
        String str = Setting.IsAllowAutoUpdateWeather ? "true" : "false";
        Setting.SetConfig(this.context, "AllowWeatherAutoUpdate", str);
        if (Setting.IsAllowAutoUpdateWeather) {
            Setting.ShowMessage(this.context, Setting.GetText(this.context, "SetWeatherAutoToYes"));
        } else {
            Setting.ShowMessage(this.context, Setting.GetText(this.context, "SetWeatherAutoToNo"));
        }
    }

    public void GetNewWeather() {
        ShowGetNewWeatherDlg();
    }

    /**
     * This needs a stored city. It stamps the update time and fetches with tips shown. The redraw
     * shows the stored data at once, while the reply comes later through the title listener.
     */
    public void ShowGetNewWeatherDlg() {
        if (this.WeatherCity.equals("")) {
            Setting.ShowMessage(this.context, Setting.GetText(this.context, "AlarmSelectCity"));
            return;
        }
        Setting.SetConfig(this.context, "WeatherUpdateTime" + this.id, Setting.GetCurrentTime());
        GetWeatherData(true);
        RedrawPanel();
    }

    /**
     * The city is saved under this widget's key before fetching, so GetWeatherData(boolean) reads
     * it back.
     */
    public void GetNewWeather(String strCity) {
        this.WeatherCity = strCity;
        Setting.SetConfig(this.context, "WeatherCity" + this.id, this.WeatherCity);
        GetNewWeather();
    }

    /**
     * A city may be stored as "city:district". Only the part before ':' is shown. A value without
     * ':' is returned as is.
     */
    private String GetCity() {
        String city = this.WeatherCity;
        if (this.WeatherCity.indexOf(":") == -1) {
            return city;
        }
        return this.WeatherCity.split(":")[0];
    }

    /**
     * The listener expects "city:district". Any other reply is ignored. The district is tried
     * first (type 1), and the title listener falls back to the city.
     */
    private void AutoGetCityWeather() {
        LocationUtils lu = new LocationUtils();
        lu.getCity(this.context, false);
        lu.setOnGetCityListener(new EventPool().new OperateEventListener() {
            @Override
            public void Operate(EventPool.OperateEvent event) {
                String cityData = event.getPara().toString();
                if (cityData.contains(":")) {
                    SideBarWeatherStyle1.this.tryCity = cityData.split(":")[0];
                    SideBarWeatherStyle1.this.tryDistrict = cityData.split(":")[1];
                    SideBarWeatherStyle1.this.GetWeatherData(SideBarWeatherStyle1.this.tryDistrict, 1);
                }
            }
        });
    }

    /**
     * The name is saved as this widget's city before the request, so a later plain fetch reuses
     * it. tryType tells the server which lookup this is, and the reply echoes it back as try=1 or
     * try=2.
     */
    private void GetWeatherData(String city, int tryType) {
        Setting.SetConfig(this.context, "WeatherCity" + this.id, city);
        String url = String.valueOf(Setting.WebRoot) + "Tools/GetWeather.aspx?try=" + tryType + "&mobile=" + UrlEncode.encode(Setting.GetPhoneNumber(this.context)) + "&city=" + UrlEncode.encode(city) + "&info=" + UrlEncode.encode(Setting.GetDeviceInfo(this.context)) + "&sysinfo=" + UrlEncode.encode(Setting.GetSystemInfo());
        this.wt.SetTips(String.format(Setting.GetText(this.context, "GettingWeather"), city));
        this.wt.VisitUrl(url);
    }

    public void GetWeatherData(boolean needTips) {
        try {
            this.needTips = needTips;
            // The update time is stamped before the request, so it is set even if the request
            // fails.
            Setting.SetConfig(this.context, "WeatherUpdateTime" + this.id, Setting.GetCurrentTime());
            this.WeatherCity = Setting.GetConfig(this.context, "WeatherCity" + this.id, "");
            if (this.WeatherCity.equals("")) {
                if (needTips) {
                    Setting.ShowMessage(this.context, Setting.GetText(this.context, "AlarmSelectCity"));
                    return;
                }
                return;
            }
            String city = "";
            // A city ending in ':' is sent without the colon, so "Beijing:" is sent as "Beijing".
            // Any other value, including "A:B", is sent whole.
            if (this.WeatherCity.indexOf(":") == -1 || !this.WeatherCity.endsWith(":")) {
                city = this.WeatherCity;
            } else if (this.WeatherCity.endsWith(":")) {
                city = this.WeatherCity.split(":")[0];
            }
            String url = String.valueOf(Setting.WebRoot) + "Tools/GetWeather.aspx?mobile=" + UrlEncode.encode(Setting.GetPhoneNumber(this.context)) + "&city=" + UrlEncode.encode(city) + "&info=" + UrlEncode.encode(Setting.GetDeviceInfo(this.context)) + "&sysinfo=" + UrlEncode.encode(Setting.GetSystemInfo());
            this.wt.SetTips(needTips ? String.format(Setting.GetText(this.context, "GettingWeather"), GetCity()) : "");
            this.wt.VisitUrl(url);
        } catch (Exception e) {
        }
    }

    /**
     * The fields of each record are week, url, state, wind, temperature and a day prefix. The
     * prefix must match a menu flag minus "Weather"; for example prefix "Today" stores
     * "TodayWeatherWeek_id3", which RefreshData("TodayWeather") reads. Records without exactly six
     * fields are skipped without notice.
     */
    private void EndGetWeather(String[] allPara) {
        if (allPara == null || allPara.length <= 0) {
            if (this.needTips) {
                Setting.ShowMessage(this.context, Setting.GetText(this.context, "GetWeatherFailure"));
                return;
            }
            return;
        }
        for (int i = 0; i < allPara.length; i++) {
            String[] para = allPara[i].split(",");
            if (para.length == 6) {
                String flag = Setting.DealNull(para[5]);
                SaveWeather(String.valueOf(flag) + "WeatherWeek", para[0]);
                SaveWeather(String.valueOf(flag) + "WeatherUrl", para[1]);
                SaveWeather(String.valueOf(flag) + "WeatherState", para[2]);
                SaveWeather(String.valueOf(flag) + "WeatherWind", para[3]);
                SaveWeather(String.valueOf(flag) + "WeatherTempl", para[4]);
            }
        }
        RefreshData("TodayWeather");
        RedrawPanel();
    }

    private void SaveWeather(String flag, String para) {
        // Blank values and the literal "null" never overwrite, so the previous day's value is
        // kept.
        if (para != null && !para.trim().equals("") && !para.equals("null")) {
            StringBuilder sb = new StringBuilder(String.valueOf(flag));
            sb.append(this.id);
            Setting.SetConfig(this.context, sb.toString(), para);
        }
    }

    /**
     * This is a case-insensitive substring test, used for state text in English.
     */
    private boolean ContainState(String state) {
        return this.WeatherState.toLowerCase().indexOf(state.toLowerCase()) != -1;
    }

    /**
     * An empty city starts a location lookup. The panel still falls back to the default image
     * until data arrives.
     */
    private void RefreshData(String flag) {
        Setting.setMenuStatus("TodayWeather,NextTodayWeather,AfterTodayWeather", flag);
        this.WeatherCity = Setting.GetConfig(this.context, "WeatherCity" + this.id, "");
        this.WeatherUpdateTime = Setting.GetConfig(this.context, "WeatherUpdateTime" + this.id, "");
        if (this.WeatherCity.equals("")) {
            AutoGetCityWeather();
        }
        if (this.WeatherUpdateTime.equals("") || this.WeatherCity.equals("")) {
            this.WeatherImage = "weather_qing";
        } else {
            StringBuilder sb = new StringBuilder(String.valueOf(flag));
            sb.append("Week");
            sb.append(this.id);
            this.WeatherWeek = Setting.GetConfig(this.context, sb.toString(), "");
            this.WeatherUrl = Setting.GetConfig(this.context, String.valueOf(flag) + "Url" + this.id, "");
            this.WeatherState = Setting.GetConfig(this.context, String.valueOf(flag) + "State" + this.id, "");
            this.WeatherWind = Setting.GetConfig(this.context, String.valueOf(flag) + "Wind" + this.id, "");
            this.WeatherTempl = Setting.GetConfig(this.context, String.valueOf(flag) + "Templ" + this.id, "");
            // The order matters. Exact matches and English substrings are tested first, and
            // single-character substring checks serve as late fallbacks. For example, "rain
            // shower" matches "rain" before "shower" is checked.
            if (this.WeatherState.equals("晴") || ContainState("sun") || ContainState("clear") || ContainState("fine")) {
                this.WeatherImage = "weather_qing";
            } else if (this.WeatherState.equals("阴") || ContainState("cloud")) {
                this.WeatherImage = "weather_yin";
            } else if (this.WeatherState.equals("雾") || ContainState("fog")) {
                this.WeatherImage = "weather_wu";
            } else if (this.WeatherState.equals("多云")) {
                this.WeatherImage = "weather_duoyun";
            } else if (this.WeatherState.equals("多云转晴")) {
                this.WeatherImage = "weather_duoyuntoqing";
            } else if (this.WeatherState.equals("晴转多云")) {
                this.WeatherImage = "weather_qingtoduoyun";
            } else if (this.WeatherState.equals("阴转多云")) {
                this.WeatherImage = "weather_yintoduoyun";
            } else if (this.WeatherState.equals("小雨") || this.WeatherState.equals("中雨转小雨") || ContainState("rain")) {
                this.WeatherImage = "weather_xiaoyu";
            } else if (this.WeatherState.equals("小到中雨") || this.WeatherState.equals("小雨转中雨") || this.WeatherState.equals("阵雨转中雨") || ContainState("shower")) {
                this.WeatherImage = "weather_xiaotozhongyu";
            } else if (this.WeatherState.equals("中雨")) {
                this.WeatherImage = "weather_zhongyu";
            } else if (this.WeatherState.equals("阵雨")) {
                this.WeatherImage = "weather_zhenyu";
            } else if (this.WeatherState.equals("大雨") || this.WeatherState.equals("暴雨")) {
                this.WeatherImage = "weather_dayu";
            } else if (this.WeatherState.equals("阴转小雨") || this.WeatherState.equals("多云转小雨")) {
                this.WeatherImage = "weather_yintoxiaoyu";
            } else if (this.WeatherState.equals("小雪") || ContainState("snow")) {
                this.WeatherImage = "weather_xiaoxue";
            } else if (this.WeatherState.equals("小到中雪") || this.WeatherState.equals("中雪") || this.WeatherState.equals("阵雪") || this.WeatherState.equals("大雪") || this.WeatherState.equals("暴雪")) {
                this.WeatherImage = "weather_zhongxue";
            } else if (this.WeatherState.equals("雨夹雪")) {
                this.WeatherImage = "weather_yujiaxue";
            } else if (this.WeatherState.indexOf("雷") != -1) {
                this.WeatherImage = "weather_lei";
            } else if (this.WeatherState.indexOf("雨") != -1) {
                this.WeatherImage = "weather_zhongyu";
            } else if (this.WeatherState.indexOf("雪") != -1) {
                this.WeatherImage = "weather_zhongxue";
            } else if (this.WeatherState.indexOf("云") != -1) {
                this.WeatherImage = "weather_duoyun";
            } else {
                this.WeatherImage = "weather_qing";
            }
        }
        try {
            // Only today's image from a widget on screen 0 whose direction is not 2 becomes the
            // global weather image. If the parent chain is not the expected types, the cast throws
            // and this step is skipped.
            if (flag.equals("TodayWeather") && ((CellLayout) getParent().getParent()).mCellInfo.screen == 0 && ((ApplicationInfo) ((CustomWidgetView) getParent()).getTag()).direction != 2) {
                Setting.WeatherImage = this.WeatherImage;
                Setting.SetConfig(this.context, "WeatherImage", this.WeatherImage);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void refresh() {
        RedrawPanel();
    }

    @Override
    public void adjustEffect() {
        // When the sidebar adjustment is on, both images are multiplied by AppBarColor and given
        // AppBarAlpha. When it is off, they get full alpha and no filter.
        PorterDuffColorFilter mcf = new PorterDuffColorFilter(Setting.AppBarColor, PorterDuff.Mode.MULTIPLY);
        this.imgBg.setAlpha(Setting.IsAdjustSiderBar ? Setting.AppBarAlpha : 255);
        this.imgState.setAlpha(Setting.IsAdjustSiderBar ? Setting.AppBarAlpha : 255);
        this.imgBg.setColorFilter(Setting.IsAdjustSiderBar ? mcf : null);
        ImageView imageView = this.imgState;
        if (!Setting.IsAdjustSiderBar) {
            mcf = null;
        }
        imageView.setColorFilter(mcf);
    }

    @Override
    public void onLongClick() {
        boolean showToday;
        boolean showAfterday;
        boolean showNextday;
        String todayItem;
        String nextdayItem;
        String afterdayItem;
        // A day gets a menu entry only if its week text is saved and is not "No Data". Entries use
        // the form "label:name", and the name is what the click listener receives.
        String today = Setting.GetConfig(this.context, "TodayWeatherWeek" + this.id, "");
        if (today.equals("") || today.equals("No Data")) {
            showToday = false;
        } else {
            showToday = true;
        }
        String nextday = Setting.GetConfig(this.context, "NextTodayWeatherWeek" + this.id, "");
        if (nextday.equals("") || nextday.equals("No Data")) {
            showNextday = false;
        } else {
            showNextday = true;
        }
        String afterday = Setting.GetConfig(this.context, "AfterTodayWeatherWeek" + this.id, "");
        if (afterday.equals("") || afterday.equals("No Data")) {
            showAfterday = false;
        } else {
            showAfterday = true;
        }
        if (showToday) {
            StringBuilder sb = new StringBuilder(String.valueOf(today));
            // "-" goes on the last day entry that is shown, which depends on whether the following
            // days exist.
            todayItem = sb.append(showNextday ? "" : "-").append(":TodayWeather").toString();
        } else {
            todayItem = "";
        }
        if (showNextday) {
            StringBuilder sb2 = new StringBuilder(String.valueOf(nextday));
            nextdayItem = sb2.append(showAfterday ? "" : "-").append(":NextTodayWeather").toString();
        } else {
            nextdayItem = "";
        }
        if (showAfterday) {
            StringBuilder sb3 = new StringBuilder(String.valueOf(afterday));
            sb3.append("-:AfterTodayWeather");
            afterdayItem = sb3.toString();
        } else {
            afterdayItem = "";
        }
        // The nested arrays form submenus. Empty strings stand for day entries that are not shown.
        Object[] menuArr = {todayItem, nextdayItem, afterdayItem, new Object[]{String.valueOf(Setting.GetText(this.context, "MenuRegionSetting")) + ":RegionSetting", new Object[]{String.valueOf(Setting.GetText(this.context, "MenuChinaCitys")) + ":ChinaCitys", String.valueOf(Setting.GetText(this.context, "MenuWorldCitys")) + "-:WorldCitys", String.valueOf(Setting.GetText(this.context, "MenuAutoGetCityWeather")) + ":AutoGetCityWeather"}}, String.valueOf(Setting.GetText(this.context, "MenuAllowAutoUpdate")) + ":AllowAutoUpdate", String.valueOf(Setting.GetText(this.context, "MenuUpdateWeather")) + "..:UpdateWeather", String.valueOf(Setting.GetText(this.context, "MenuViewDetail")) + "..-:ViewDetail", String.valueOf(this.context.getString(R.string.ex_view_style_switch)) + ":WeatherStyles", String.valueOf(this.context.getString(R.string.MenuButtonDelete)) + ":ButtonDelete"};
        MenuPanel mp = new MenuPanel(this.context, menuArr);
        mp.setTag("MenuPanel_1");
        mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
            @Override
            public void Operate(EventPool.OperateEvent event) {
                String menuName = event.getPara().toString();
                // These names are the parts after ':' in menuArr. Renaming one on either side
                // breaks that menu action.
                if (menuName.equals("TodayWeather") || menuName.equals("NextTodayWeather") || menuName.equals("AfterTodayWeather")) {
                    SideBarWeatherStyle1.this.RefreshData(menuName);
                    SideBarWeatherStyle1.this.RedrawPanel();
                } else if (menuName.equals("ChinaCitys")) {
                    SideBarWeatherStyle1.this.RegionSetting(1);
                } else if (menuName.equals("WorldCitys")) {
                    SideBarWeatherStyle1.this.RegionSetting(2);
                } else if (menuName.equals("AllowAutoUpdate")) {
                    SideBarWeatherStyle1.this.SetAllowAutoUpdate();
                } else if (menuName.equals("UpdateWeather")) {
                    SideBarWeatherStyle1.this.GetNewWeather();
                } else if (menuName.equals("ViewDetail")) {
                    SideBarWeatherStyle1.this.viewDetail();
                } else if (menuName.equals("AutoGetCityWeather")) {
                    SideBarWeatherStyle1.this.AutoGetCityWeather();
                } else if (menuName.equals("WeatherStyles")) {
                    SideBarWeatherStyle1.this.SetWeatherStyles();
                } else if (menuName.equals("ButtonDelete")) {
                    Launcher.getInstance(SideBarWeatherStyle1.this.context).ButtonDelete();
                }
            }
        });
        try {
            Launcher.getInstance(this.context).al.addView(mp);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick() {
        // A tap opens the same menu as a long press.
        onLongClick();
    }
}
