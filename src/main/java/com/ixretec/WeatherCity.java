/*
 * Shows a window for choosing the weather city from three cascading grids: provinces, then the
 * cities of the chosen province, then the counties of the chosen city, all read from an XML raw
 * resource that is parsed when the window is attached. Each click rebuilds the next grid's list
 * from the clicked entry's child nodes. A county click records the county's name and url as
 * "Name:Url" in strCity. The confirm button passes strCity to SaveCityData, which asks again,
 * writes the value to the WeatherCity setting, fires it as an event and closes the window. The
 * custom button instead takes a typed city name, sends it to a weather page through a WebTransfer,
 * and hands it to SaveCityData once the page title reports a command result.
 */
package com.ixretec;

import static com.ixretec.Setting.*;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretec.control.SuperWindow;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.CustomTextView;
import com.obdevex.control.EventPool;
import com.obdevex.control.WebTransfer;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.Setting.Rect;
import com.obdevex.mobiletool.UrlEncode;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@SuppressLint("ViewConstructor")
public class WeatherCity extends SuperWindow {
    private Context context;
    private Rect rcWnd;
    /**
     * Each grid's entries are kept as one map per item, with the keys Name, NodeList and, for
     * cities and counties, Url. Each list object is shared with the adapter built on it, so a
     * click handler clears and refills the list and then sets a new adapter to redraw the grid.
     */
    private List<Map<String, Object>> listProvince;
    private List<Map<String, Object>> listCity;
    private List<Map<String, Object>> listCounty;
    /**
     * The parsed area document is null until onAttachedToWindow runs, and it stays null if parsing
     * fails.
     */
    private Document doc = null;
    private int gridHeight;
    private int gridWidth;
    /**
     * The current choice, either as Name:Url from the county grid or as a bare typed name from the
     * custom dialog. An empty value means nothing has been picked, and SaveCityData refuses it.
     */
    private String strCity = "";
    /**
     * The saved city name shown when the window opened, with its url part removed.
     */
    private String curCity = "";

    private TextView txtProvince;
    private GridView gvProvince;
    private TextView txtCity;
    private GridView gvCity;
    private TextView txtCounty;
    private GridView gvCounty;
    private WindowButton btnConfirm;
    private WindowButton buttonCustom;
    private WindowButton buttonCancel;
    /**
     * Fetches the weather page for a typed city; the page title comes back through the listener
     * set at the end of the constructor.
     */
    private WebTransfer wt;

    /**
     * Stacks three header and grid pairs from the top and puts the button row at the bottom, then
     * switches to three side-by-side columns on a landscape screen. The grids stay empty until
     * onAttachedToWindow fills the province grid.
     */
    @SuppressLint("ClickableViewAccessibility")
    public WeatherCity(final Context context, AbsoluteLayout.LayoutParams lp) {
        super(context);
        this.context = context;
        setLayoutParams(lp);
        rcWnd = GetRect(lp);

        // 计算高度(分3个等分)
        gridHeight = (lp.height - int60 * 3 - int20 - Ratio(52)) / 3;
        // 英文宽度
        gridWidth = IsNotChinese ? int240 : int160;

        listProvince = new ArrayList<>();
        listCity = new ArrayList<>();
        listCounty = new ArrayList<>();

        // 1:创建省份列表
        txtProvince = AddTextView(context, this,
                GetText(context, "SelectCityTips"), 0, 0, lp.width, int40,
                true);
        txtProvince.setTextColor(Color.BLACK);
        Rect rcTxtProvince = GetRect(txtProvince);

        gvProvince = new GridView(context);
        // The column count is how many cells of gridWidth fit across the screen. For example, an
        // 800 wide screen gives 800 / 160 = 5 columns for Chinese text, or 800 / 240 = 3
        // otherwise; integer division drops the remainder.
        gvProvince.setNumColumns(ScreenWidth / gridWidth);
        // Rebuilds the city list from the clicked province's child nodes and resets both lower
        // headers to their prompts. The county grid keeps its old adapter until a city is clicked.
        gvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                txtProvince.setText(GetText(context, "SelectCityTips") + " (" + item.get("Name").toString() + ")");
                txtCity.setText(GetText(context, "ConfirmSelectCity"));
                txtCounty.setText(GetText(context, "ConfirmSelectCount"));

                NodeList nl = (NodeList) item.get("NodeList");
                listCity.clear();
                for (int i = 0; i < nl.getLength(); i++) {
                    // Only element children carry attributes, so text nodes between elements are
                    // skipped. Each city needs a v attribute and may lack u, in which case its url
                    // becomes an empty string.
                    if (nl.item(i).getAttributes() != null) {
                        Map<String, Object> hm = new HashMap<>();
                        hm.put("Name", nl.item(i).getAttributes().getNamedItem("v").getNodeValue());
                        hm.put("Url", nl.item(i).getAttributes().getNamedItem("u") == null ? ""
                                : nl.item(i).getAttributes().getNamedItem("u").getNodeValue());
                        // The city's own child nodes are kept so that the city click handler can
                        // build the county list from them.
                        hm.put("NodeList", nl.item(i).getChildNodes());
                        listCity.add(hm);
                    }
                }
                gvCity.setAdapter(new ImageAdapter(context, listCity));
            }
        });
        // On touch down the launcher is told of a desktop click, and any failure is ignored.
        // Returning false leaves scrolling and item clicks to the grid.
        gvProvince.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        Launcher.getInstance(context).DesktopClick();
                    } catch (Exception ignored) {
                    }
                }
                return false;
            }
        });
        // Each grid gets an equal share of the height left after the headers and the button row.
        // For example, with int60 60, int20 20 and Ratio(52) 52, a 900 high window gives (900 -
        // 180 - 20 - 52) / 3 = 216 per grid.
        addView(gvProvince, new AbsoluteLayout.LayoutParams(rcWnd.width, gridHeight, 0, rcTxtProvince.bottom));
        Rect rcProvince = GetRect(gvProvince);

        // 2:创建城市列表
        txtCity = AddTextView(context, this,
                GetText(context, "ConfirmSelectCity"), 0, rcProvince.bottom, lp.width, rcTxtProvince.height,
                true);
        txtCity.setTextColor(Color.BLACK);
        Rect rcTxtCity = GetRect(txtCity);

        gvCity = new GridView(context);
        gvCity.setNumColumns(ScreenWidth / gridWidth);
        // Rebuilds the county list from the clicked city's element children and resets the county
        // header. The header shows the clicked city's name in brackets.
        gvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                txtCity.setText(GetText(context, "ConfirmSelectCity") + " (" + item.get("Name").toString() + ")");
                txtCounty.setText(GetText(context, "ConfirmSelectCount"));

                NodeList nl = (NodeList) item.get("NodeList");
                listCounty.clear();
                // Outside English, the city itself heads the county list, so a city can be saved
                // without choosing a county. That entry reuses the city's url and has no children.
                if (!IsEnglish) {
                    Map<String, Object> hm1 = new HashMap<>();
                    hm1.put("Name", item.get("Name"));
                    hm1.put("Url", item.get("Url"));
                    hm1.put("NodeList", null);
                    listCounty.add(hm1);
                }
                for (int i = 0; i < nl.getLength(); i++) {
                    if (nl.item(i).getAttributes() != null) {
                        Map<String, Object> hm = new HashMap<>();
                        hm.put("Name", nl.item(i).getAttributes().getNamedItem("v").getNodeValue());
                        hm.put("Url", nl.item(i).getAttributes().getNamedItem("u") == null ? ""
                                : nl.item(i).getAttributes().getNamedItem("u").getNodeValue());
                        // Counties are leaves: the county handler reads only Name and Url from
                        // them, never this NodeList value.
                        hm.put("NodeList", nl.item(i).getAttributes().getNamedItem("u") == null ? ""
                                : nl.item(i).getAttributes().getNamedItem("u").getNodeValue());
                        listCounty.add(hm);
                    }
                }
                // In English, a city with no child nodes at all is added as its own single county
                // entry, so such a city can still be picked.
                if (nl.getLength() == 0 && IsEnglish) {
                    Map<String, Object> hm = new HashMap<>();
                    hm.put("Name", item.get("Name").toString());
                    hm.put("Url", item.get("Url"));
                    hm.put("NodeList", "");
                    listCounty.add(hm);
                }
                gvCounty.setAdapter(new ImageAdapter(context, listCounty));
            }
        });
        // This is the same desktop-click touch hook as on the province grid.
        gvCity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        Launcher.getInstance(context).DesktopClick();
                    } catch (Exception ignored) {
                    }
                }
                return false;
            }
        });
        addView(gvCity, new AbsoluteLayout.LayoutParams(rcWnd.width, gridHeight, 0, rcTxtCity.bottom));
        Rect rcCity = GetRect(gvCity);

        // 3:创建县市列表
        String city = GetConfig(context, "WeatherCity", "");
        if (city.indexOf(":") != -1)
            city = city.split(":")[0];
        curCity = city;
        if (!city.equals(""))
            city = " (" + city + ")";
        txtCounty = AddTextView(context, this,
                GetText(context, "ConfirmSelectCount") + city, 0, rcCity.bottom, lp.width, rcTxtProvince.height,
                true);
        txtCounty.setTextColor(Color.BLACK);
        Rect rcTxtCounty = GetRect(txtCounty);

        gvCounty = new GridView(context);
        gvCounty.setNumColumns(ScreenWidth / gridWidth);
        // Picking a county only records it; nothing is saved until Confirm is pressed. A missing
        // url still leaves a trailing colon, so a county named X with no url gives "X:".
        gvCounty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                String s = item.get("Url") == null ? "" : item.get("Url").toString();
                strCity = item.get("Name").toString() + ":" + s;
                txtCounty.setText(
                        GetText(context, "ConfirmSelectCount") + " (" + item.get("Name").toString() + ")");
            }
        });
        gvCounty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        Launcher.getInstance(context).DesktopClick();
                    } catch (Exception ignored) {
                    }
                }
                return false;
            }
        });
        addView(gvCounty, new AbsoluteLayout.LayoutParams(rcWnd.width, gridHeight, 0, rcTxtCounty.bottom));
        Rect rcCounty = GetRect(gvCounty);

        // 4：创建按钮
        // 保存
        btnConfirm = AddWindowButton(context, this, R.drawable.btn_save,
                GetText(context, "Confirm"), 10, rcCounty.bottom);
        Rect rcLogin = GetRect(btnConfirm.getLayoutParams());
        // Confirm saves whatever strCity currently holds, which may be a county, a city entry or a
        // typed name.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SaveCityData(strCity, v);
            }
        });

        // 自定义
        buttonCustom = AddWindowButton(context, this, R.drawable.btn_config,
                GetText(context, "BtnCustom"), rcLogin.width + 10, rcLogin.top);
        Rect rcCustom = GetRect(buttonCustom);
        buttonCustom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SetCustomCity(v);
            }
        });

        // Cancel starts at the same temporary spot as the custom button and is moved later.
        buttonCancel = AddWindowButton(context, this, R.drawable.btn_close,
                GetText(context, "Cancel"), rcLogin.width + 10, rcLogin.top);
        Rect rcCancel = GetRect(buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CloseWindowInButton(context, v);
            }
        });

        // Outside Chinese, the custom button is given zero width. It then takes no space in the
        // row, and cancel lands 20 to the right of confirm.
        int buttonNum = 2;
        if (IsNotChinese) {
            rcCustom.width = 0;
            buttonNum = 2;
        }

        // The button row is centred at the bottom of the window. For lp.width 600, two 120-wide
        // buttons, custom width 0 and int5 = 5, this gives x = (600 - 120 - 120 - 0 - 10) / 2 =
        // 175.
        btnConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height,
                (lp.width - rcLogin.width - rcCancel.width - rcCustom.width - int5 * 2) / buttonNum,
                lp.height - rcLogin.height));
        // Each following button is placed 10 to the right of the previous button's right edge, so
        // the rect is read again after every move.
        rcLogin = GetRect(btnConfirm);
        buttonCustom.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCustom.width,
                rcLogin.height, rcLogin.right + 10, rcLogin.top));
        rcLogin = GetRect(buttonCustom);
        buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width,
                rcLogin.height, rcLogin.right + 10, rcLogin.top));

        // On a landscape screen the three pairs become side-by-side columns with one grid column
        // each, and each grid runs down to 10 above the button row. For example, a 1280 wide
        // screen gives a width of (1280 - 100 - 20) / 3 = 386, with columns starting at x 10, 436
        // and 872.
        if (ScreenWidth > ScreenHeight) {
            int padding = 50;
            int width = (ScreenWidth - padding * 2 - 10 * 2) / 3;
            txtProvince.setLayoutParams(new AbsoluteLayout.LayoutParams(width, rcTxtProvince.height, 10,
                    rcTxtProvince.top));
            gvProvince.setLayoutParams(new AbsoluteLayout.LayoutParams(width, rcLogin.top - rcTxtProvince.bottom - 10,
                    10, rcTxtProvince.bottom));
            gvProvince.setNumColumns(1);
            // From here on, rcLogin holds the province grid's rect, and the other two columns copy
            // its width and height.
            rcLogin = GetRect(gvProvince);

            txtCity.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcTxtProvince.height,
                    width + padding, rcTxtProvince.top));
            gvCity.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, width + padding,
                    rcTxtProvince.bottom));
            gvCity.setNumColumns(1);

            txtCounty.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcTxtProvince.height,
                    width * 2 + padding * 2, rcTxtProvince.top));
            gvCounty.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height,
                    width * 2 + padding * 2, rcTxtProvince.bottom));
            gvCounty.setNumColumns(1);
        }

        // 天气
        wt = new WebTransfer(context, GetText(context, "GettingWeather"));
        // The fetched page's title carries the reply. It must start with cmd: and contain a pipe:
        // for example, "<title>cmd:a|b</title>" becomes ["a", "b"] after the tags and the four
        // prefix characters are stripped. Any other title reports failure.
        wt.setOnGetTitleListener(new EventPool().new OperateEventListener() {
            public void Operate(EventPool.OperateEvent event) {
                String title = event.getPara().toString();
                title = title.replace("<title>", "").replace("</title>", "");
                if (title.startsWith("cmd:") && title.indexOf("|") != -1) {
                    String[] para = title.substring(4).split("\\|");
                    EndGetWeather(para);
                } else {
                    ShowMessage(context, GetText(context, "GetWeatherCityFailure"));
                }
            }
        });
        addView(wt, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
    }

    /**
     * Repeats the constructor's layout for a new window size without recreating the views or
     * touching the lists, so the current selections and grid contents survive. Button sizes are
     * read back from their current layouts, so a custom button that was already collapsed stays at
     * zero width.
     */
    public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
        setLayoutParams(lp);
        rcWnd = GetRect(lp);
        // 计算高度(分3个等分)
        gridHeight = (lp.height - int60 * 3 - int20 - Ratio(52)) / 3;
        // 英文宽度
        gridWidth = IsNotChinese ? int240 : int160;
        // 1:创建省份列表
        txtProvince.setLayoutParams(CreateLayoutParams(0, 0, lp.width, int40));
        Rect rcTxtProvince = GetRect(txtProvince);
        gvProvince.setNumColumns(ScreenWidth / gridWidth);
        gvProvince.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, gridHeight, 0,
                rcTxtProvince.bottom));
        Rect rcProvince = GetRect(gvProvince);
        // 2:创建城市列表
        txtCity.setLayoutParams(CreateLayoutParams(0, rcProvince.bottom, lp.width, rcTxtProvince.height));
        Rect rcTxtCity = GetRect(txtCity);

        gvCity.setNumColumns(ScreenWidth / gridWidth);
        gvCity.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, gridHeight, 0, rcTxtCity.bottom));
        Rect rcCity = GetRect(gvCity);

        // 3:创建县市列表
        txtCounty.setLayoutParams(CreateLayoutParams(0, rcCity.bottom, lp.width, rcTxtProvince.height));
        Rect rcTxtCounty = GetRect(txtCounty);
        gvCounty.setNumColumns(ScreenWidth / gridWidth);
        gvCounty.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, gridHeight, 0, rcTxtCounty.bottom));

        // 4：创建按钮
        Rect rcLogin = GetRect(btnConfirm.getLayoutParams());
        Rect rcCancel = GetRect(buttonCancel);
        Rect rcCustom = GetRect(buttonCustom);

        int buttonNum = 2;
        if (IsNotChinese) {
            rcCustom.width = 0;
            buttonNum = 2;
        }

        btnConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height,
                (lp.width - rcLogin.width - rcCancel.width - rcCustom.width - int5 * 2) / buttonNum,
                lp.height - rcLogin.height));
        rcLogin = GetRect(btnConfirm);

        buttonCustom.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCustom.width,
                rcLogin.height, rcLogin.right + 10, rcLogin.top));
        rcLogin = GetRect(buttonCustom);

        buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width,
                rcLogin.height, rcLogin.right + 10, rcLogin.top));

        if (ScreenWidth > ScreenHeight) {
            int padding = 50;
            int width = (ScreenWidth - padding * 2 - 10 * 2) / 3;
            txtProvince.setLayoutParams(new AbsoluteLayout.LayoutParams(width, rcTxtProvince.height, 10,
                    rcTxtProvince.top));
            gvProvince.setLayoutParams(new AbsoluteLayout.LayoutParams(width, rcLogin.top - rcTxtProvince.bottom - 10,
                    10, rcTxtProvince.bottom));
            gvProvince.setNumColumns(1);
            rcLogin = GetRect(gvProvince);

            txtCity.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcTxtProvince.height,
                    width + padding, rcTxtProvince.top));
            gvCity.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, width + padding,
                    rcTxtProvince.bottom));
            gvCity.setNumColumns(1);

            txtCounty.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcTxtProvince.height,
                    width * 2 + padding * 2, rcTxtProvince.top));
            gvCounty.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height,
                    width * 2 + padding * 2, rcTxtProvince.bottom));
            gvCounty.setNumColumns(1);
        }
    }

    // 提交获取天气信息
    private void GetWeatherData(String city) {
        // Replaces strCity with the bare typed name, which has no url part, and EndGetWeather
        // later saves that value. Every query value is URL-encoded before it is appended to the
        // WebRoot address.
        strCity = city;
        String url = WebRoot + "Tools/GetWeather.aspx?mobile=" + UrlEncode.encode(GetPhoneNumber(context)) +
                "&city=" + UrlEncode.encode(city) + "&info=" + UrlEncode.encode(GetDeviceInfo(context)) +
                "&sysinfo=" + UrlEncode.encode(GetSystemInfo());
        // GettingWeather is used as a format string, with the typed city as its argument.
        wt.SetTips(String.format(GetText(context, "GettingWeather"), city));
        wt.VisitUrl(url);
    }

    // 提交获取天气信息完成
    private void EndGetWeather(String[] paraArr) {
        // Any non-empty command result counts as success. The save dialog then closes the window
        // through buttonCustom, the view that the custom flow started from.
        if (paraArr != null && paraArr.length > 0)
            SaveCityData(strCity, buttonCustom);
        else
            ShowMessage(context, GetText(context, "GetWeatherCityFailure"));
    }

    /**
     * Prompts for a city name in a dialog with an edit box. Both handlers cancel the dialog
     * themselves, and the positive one does so only after a non-empty trimmed name has started a
     * weather request; an empty entry only shows a message.
     */
    private void SetCustomCity(View v) {
        final EditText edit = new EditText(context);
        edit.setText("");

        CommonDialog builder = new CommonDialog(context)
                .setIconId(R.drawable.icon_alert)
                .setTitle(GetText(context, "InputTips"))
                .setMessage(GetText(context, "GetWeatherCityTips"))
                .setPositiveButton(GetText(context, "Confirm"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String city = edit.getText().toString().trim();
                                if (city.equals(""))
                                    ShowMessage(context, GetText(context, "GetWeatherCityFailure"));
                                else {
                                    GetWeatherData(city);
                                    dialog.cancel();
                                }
                            }
                        }
                ).setNegativeButton(GetText(context, "Cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
        builder.setView(edit);
        builder.SetAutoCloseMode(false);
        builder.show();
    }

    /**
     * Empty input only shows a warning. Otherwise a confirmation dialog names the city without its
     * url, and only the positive button writes the full cityName to the WeatherCity setting, fires
     * it as an event and closes the window through v.
     */
    private void SaveCityData(String cityName, View v) {
        if (cityName.equals(""))
            ShowMessage(context, GetText(context, "AlarmSelectCity"));
        else {
            String city = cityName;
            if (city.indexOf(":") != -1)
                city = city.split(":")[0];
            // Only city is narrowed: strCity keeps its url for Confirm.
            new CommonDialog(context)
                    .setTitle(GetText(context, "Alarm"))
                    .setMessage(String.format(GetText(context, "SelectCityDesc"), city))
                    .setIconId(R.drawable.icon_question)
                    .setPositiveButton(GetText(context, "Confirm"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // cityName keeps the Name:Url form, and the constructor splits
                                    // it again the next time the window opens.
                                    SetConfig(context, "WeatherCity", cityName);
                                    FireEvent(cityName);
                                    CloseWindowInButton(context, v);
                                }
                            }
                    ).setNegativeButton(GetText(context, "Cancel"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            }
                    ).show();
        }
    }

    /**
     * Parses the XML and fills the province grid each time the view is attached. The resource is
     * chosen by the text after _Para_ in the tag: a tag ending in _Para_2 selects worldcity, and
     * any other suffix, or no marker at all, selects area.
     */
    @Override
    protected void onAttachedToWindow() {
        String type = "";
        if (getTag().toString().indexOf("_Para_") != -1)
            type = getTag().toString().substring(getTag().toString().indexOf("_Para_") + "_Para_".length());
        doc = GetXmlDocument(type);
        // 加载数据
        FillProvince();
        super.onAttachedToWindow();
    }

    /**
     * Every b element anywhere in the document becomes a province named by its v attribute. Its
     * child nodes, text nodes included, are kept for the province click handler to filter.
     */
    private void FillProvince() {
        // 绑定省份数据
        NodeList nl = doc.getElementsByTagName("b");
        for (int i = 0; i < nl.getLength(); i++) {
            Map<String, Object> hm = new HashMap<>();
            hm.put("Name", nl.item(i).getAttributes().getNamedItem("v").getNodeValue());
            hm.put("NodeList", nl.item(i).getChildNodes());
            listProvince.add(hm);
        }
        gvProvince.setAdapter(new ImageAdapter(context, listProvince));
    }

    /**
     * Reads the raw resource as UTF-8 and parses it with the platform DOM parser. Any exception is
     * swallowed, and null is returned.
     */
    private Document GetXmlDocument(String type) {
        Document document = null;
        try {
            // 读取省份信息
            Reader reader = new InputStreamReader(context.getResources().openRawResource(type.equals("2") ? R.raw.worldcity : R.raw.area),
                    Charset.forName("UTF-8"));
            InputSource is = new InputSource(reader);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dom = factory.newDocumentBuilder();
            document = dom.parse(is);
        } catch (Exception ignored) {
        }
        return document;
    }

    /**
     * Shows the given list as rows made of a ball icon and the entry's Name. The adapter holds the
     * list by reference, so its contents follow whatever the owning click handler puts in it.
     */
    private class ImageAdapter extends BaseAdapter {
        private List<Map<String, Object>> list;

        private ImageAdapter(Context c, List<Map<String, Object>> mlist) {
            this.list = mlist;
        }

        public int getCount() {
            return list.size();
        }

        /**
         * Returns the map itself. The click handlers cast it to HashMap, which holds because every
         * list is filled with HashMap instances.
         */
        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView icon;
            TextView txtName;
        }

        /**
         * A new row builds a horizontal icon-and-text layout and keeps its two children in a
         * ViewHolder tag, and a recycled row reuses that holder. For each position only the bitmap
         * and the text are set, and the name is 200 wide outside Chinese and 110 otherwise.
         */
        @SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LinearLayout myLayout = new LinearLayout(context);
                holder = new ViewHolder();
                holder.icon = new ImageView(context);
                holder.icon.setLayoutParams(new AbsListView.LayoutParams(int32, int32));
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.icon.setPadding(int8, int8, int8, int8);
                holder.txtName = new CustomTextView(context);
                holder.txtName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                holder.txtName.setSingleLine();
                holder.txtName.setTextSize(RatioFont(14));
                holder.txtName.setTextColor(Color.BLACK);
                holder.txtName.setLayoutParams(new AbsListView.LayoutParams(IsNotChinese ? int200 : int110, int30));
                myLayout.addView(holder.icon);
                myLayout.addView(holder.txtName);
                convertView = myLayout;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, Object> dp = list.get(position);
            holder.icon.setImageBitmap(readBitMap(context, R.drawable.explorer_ball));
            holder.txtName.setText(dp.get("Name").toString());
            return convertView;
        }
    }
}
