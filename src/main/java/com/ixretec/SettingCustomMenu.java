/*
 * Builds a window for creating or editing a named custom menu of installed apps, kept as entries
 * in the shared string Setting.CustomMenuList and saved through Setting.SetConfig. The constructor
 * lays out a grid of all apps, a grid of the picked apps, a name field and three buttons, then
 * UpdateData fills the app grid. On attach, the window tag decides whether an existing menu is
 * being edited; if so the package list is loaded on a background thread and the saved apps are
 * mapped back to rows. Ticking apps fills cbsApplicaton with positions in listApp, and the picked
 * grid's single-choice box sets defaultApp. Confirm writes or replaces the entry; Delete removes
 * it after a confirmation dialog.
 */
package com.ixretec;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretec.control.MenuPanel;
import com.ixretec.control.SuperWindow;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.CustomCheckBox;
import com.obdevex.control.CustomTextView;
import com.obdevex.control.EventPool;
import com.obdevex.control.EventPool.OperateEvent;
import com.obdevex.control.TextEditView;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.NoSortHashtable;
import com.obdevex.mobiletool.Setting.Rect;
import com.obdevex.mobiletool.SystemInfo;
import com.obdevex.mobiletool.SystemInfo.PInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Window with absolute positioning: every child gets explicit x, y, width and height derived from
 * the window's layout params.
 */
public class SettingCustomMenu extends SuperWindow
{
    private Context context;
    /**
     * Layout params from construction, read again in onAttachedToWindow to place the buttons.
     */
    private AbsoluteLayout.LayoutParams lp;
    private com.obdevex.mobiletool.Setting.Rect rcWnd;
    private TextEditView textDirName;
    private TextView labelTitle;
    private GridView lvApp;
    private TextView labelSelected;
    private GridView lvSelected;
    private WindowButton buttonConfirm;
    private WindowButton buttonReset;
    private WindowButton buttonCancel;

    /**
     * Installed packages from SystemInfo.listPackages; both adapters and SaveDesktopInfo index it
     * by position and cast each value to PInfo.
     */
    private NoSortHashtable listApp;
    /**
     * Picked apps as decimal strings of listApp positions, in the order they were picked. They are
     * strings, so remove(pos) removes by value, not by index.
     */
    private List<String> cbsApplicaton = new ArrayList();
    /**
     * Row in cbsApplicaton whose app is written as the menu's default entry.
     */
    private int defaultApp = 0;
    /**
     * Every checkbox created by SelectedListAdapter rows so far; the default-choice click clears
     * them all to make the boxes act as a single choice.
     */
    private List<CheckBox> cbsSelect = new ArrayList<CheckBox>();
    /**
     * Name of the menu being edited, taken from the tag on attach; empty means a new menu.
     */
    private String oldDirName = "";

    /**
     * One third of the height left after the fixed rows; the app grid gets two thirds and the
     * picked grid one.
     */
    private int listHeight;
    /**
     * Handler on the constructing thread's looper; it runs the package load that UpdateData
     * triggers.
     */
    private Handler messageHandler;

    /**
     * Builds the layout top to bottom, each child placed at the bottom of the one above. The
     * buttons are added first and then moved, because the centred row needs their measured widths.
     */
    public SettingCustomMenu(Context context, AbsoluteLayout.LayoutParams lp)
    {
        super(context);
        this.context = context;
        setLayoutParams(lp);
        this.lp = lp;
        rcWnd = Setting.GetRect(lp);

        // Subtracts the title, picked-list label, gap, button row and the Ratio(60) name field
        // from the height. For example, if those terms sum to 200 and lp.height is 800, listHeight
        // is 200, the app grid 400 and the picked grid 200.
        listHeight = (lp.height - Setting.int60 - Setting.int5 - Setting.int30 * 2 - Setting.int10 - Setting.Ratio(60)) / 3;

        labelTitle = Setting.AddTextView(context, this, Setting.GetText(context, "CustomDirAppTips"), 0, 0, lp.width, Setting.int30);
        labelTitle.setTextColor(Color.BLACK);
        labelTitle.setTextSize(Setting.RatioFont(16));
        Rect rcTitle = Setting.GetRect(labelTitle.getLayoutParams());

        lvApp = new GridView(context);
        lvApp.setBackgroundColor(Color.LTGRAY);
        // Integer division, so 720 / 360 gives two columns and any remainder width is dropped.
        lvApp.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
        lvApp.setTag("lvApp");
        // Records the raw touch point in Setting.MouseX/MouseY, presumably so a popup such as the
        // row MenuPanel can be placed there. A failing DesktopClick is swallowed so the
        // coordinates are still stored.
        lvApp.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    try
                    {
                        Launcher.getInstance(context).DesktopClick();
                    }
                    catch(Exception e)
                    {}
                    Setting.MouseX = (int) event.getRawX();
                    Setting.MouseY = (int) event.getRawY();
                }
                // Returning false leaves the event to the grid, so scrolling and row clicks still
                // work.
                return false;
            }
        });
        AbsoluteLayout.LayoutParams lpTemp = new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight * 2, 0, rcTitle.bottom);
        addView(lvApp, lpTemp);
        Rect rcApp = Setting.GetRect(lvApp.getLayoutParams());

        labelSelected = Setting.AddTextView(context, this, Setting.GetText(context, "CustomDirSelectedTips"), 0, rcApp.bottom, rcTitle.width, rcTitle.height);
        labelSelected.setTextColor(Color.BLACK);
        labelSelected.setTextSize(Setting.RatioFont(16));
        Rect rcSelected = Setting.GetRect(labelSelected);

        lvSelected = new GridView(context);
        lvSelected.setBackgroundColor(Color.LTGRAY);
        lvSelected.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
        lvSelected.setTag("lvSelected");
        lvSelected.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    try
                    {
                        Launcher.getInstance(context).DesktopClick();
                    }
                    catch(Exception e)
                    {}
                    Setting.MouseX = (int) event.getRawX();
                    Setting.MouseY = (int) event.getRawY();
                }
                return false;
            }
        });
        // The extra int10 leaves a gap under the label, matching the int10 term in listHeight.
        lpTemp = new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight, 0, rcSelected.bottom + Setting.int10);
        addView(lvSelected, lpTemp);
        Rect rcLstSelected = Setting.GetRect(lvSelected);

        // The name field fills the Ratio(60) band reserved in listHeight, right under the picked
        // grid.
        textDirName = Setting.AddTextEditView(context, this, Setting.GetText(context, "CustomDirNameTips"), "", Setting.GetText(context, "CustomDirNameHint"), 0, rcLstSelected.bottom, lp.width, Setting.Ratio(60));

        // Temporary position; only the width and height are used by the centring step below.
        buttonConfirm = Setting.AddWindowButton(context, this, R.drawable.btn_save, Setting.GetText(context, "Confirm"), Setting.int10, rcApp.bottom);
        Rect rcLogin = Setting.GetRect(buttonConfirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                SaveDesktopInfo();
            }
        });

        buttonReset = Setting.AddWindowButton(context, this, R.drawable.btn_config, Setting.GetText(context, "MenuButtonDelete"), rcLogin.width + Setting.int10, rcApp.bottom);
        Rect rcReset = Setting.GetRect(buttonReset);
        buttonReset.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                DeleteCurrentMenu();
            }
        });

        // Placed at three button widths as a starting point; it too is moved by the centring step.
        buttonCancel = Setting.AddWindowButton(context, this, R.drawable.btn_close, Setting.GetText(context, "Cancel"), rcLogin.width * 3 + Setting.int10, rcLogin.top);
        Rect rcCancel = Setting.GetRect(buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Setting.CloseWindowInButton(context, v);
            }
        });

        // Centres the three buttons as one row at the bottom, with int10 between them. For
        // example, with width 600, three 100-wide buttons and int20 of 20: Confirm at x 140, Reset
        // at 250, Cancel at 360.
        buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width - rcLogin.width - rcReset.width - rcCancel.width - Setting.int20) / 2, lp.height - rcLogin.height));
        rcLogin = Setting.GetRect(buttonConfirm.getLayoutParams());
        buttonReset.setLayoutParams(new AbsoluteLayout.LayoutParams(rcReset.width, rcLogin.height, rcLogin.right + Setting.int10, rcLogin.top));
        rcLogin = Setting.GetRect(buttonReset.getLayoutParams());
        buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + Setting.int10, rcLogin.top));

        // Triggers the first fill of the app grid; for an edited menu onAttachedToWindow loads
        // listApp again.
        UpdateData();

        setClickable(true);
        // The window itself also records touch-down coordinates, without calling DesktopClick.
        setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    Setting.MouseX = (int) event.getRawX();
                    Setting.MouseY = (int) event.getRawY();
                }
                return false;
            }
        });
    }

    /**
     * Repeats the constructor's layout for new params. The grids keep their adapters; only sizes,
     * positions and column counts change.
     */
    @Override
    public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
    {
        setLayoutParams(lp);
        rcWnd = Setting.GetRect(lp);

        listHeight = (lp.height - Setting.int60 - Setting.int5 - Setting.int30 * 2 - Setting.int10 - Setting.Ratio(60)) / 3;

        labelTitle.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int30));
        Rect rcTitle = Setting.GetRect(labelTitle.getLayoutParams());

        lvApp.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
        AbsoluteLayout.LayoutParams lpTemp = new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight * 2, 0, rcTitle.bottom);
        lvApp.setLayoutParams(lpTemp);
        Rect rcApp = Setting.GetRect(lvApp.getLayoutParams());

        labelSelected.setLayoutParams(Setting.CreateLayoutParams(0, rcApp.bottom, rcTitle.width, rcTitle.height));
        Rect rcSelected = Setting.GetRect(labelSelected);

        lvSelected.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
        lpTemp = new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight, 0, rcSelected.bottom + Setting.int10);
        lvSelected.setLayoutParams(lpTemp);
        Rect rcLstSelected = Setting.GetRect(lvSelected);

        // The edit view repositions its own children, so it gets params rather than a plain
        // setLayoutParams call.
        textDirName.AdjustPosition(Setting.CreateLayoutParams(0, rcLstSelected.bottom, lp.width, Setting.Ratio(60)));

        // Takes the buttons' current sizes so the centred row keeps them.
        Rect rcLogin = Setting.GetRect(buttonConfirm);
        Rect rcReset = Setting.GetRect(buttonReset);
        Rect rcCancel = Setting.GetRect(buttonCancel);
        buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width - rcLogin.width - rcReset.width - rcCancel.width - Setting.int20) / 2, lp.height - rcLogin.height));
        rcLogin = Setting.GetRect(buttonConfirm.getLayoutParams());
        buttonReset.setLayoutParams(new AbsoluteLayout.LayoutParams(rcReset.width, rcLogin.height, rcLogin.right + Setting.int10, rcLogin.top));
        rcLogin = Setting.GetRect(buttonReset.getLayoutParams());
        buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + Setting.int10, rcLogin.top));
    }

    /**
     * The thread only posts an empty message. handleMessage then runs on this thread's looper, so
     * the package load and setAdapter happen on that thread, not on the new one.
     */
    private void UpdateData()
    {
        Looper looper = Looper.myLooper();
        messageHandler = new MessageHandler(looper);
        new Thread()
        {
            public void run()
            {
                messageHandler.sendMessage(Message.obtain());
            }
        }.start();
    }

    /**
     * Validates the name and the picks, builds the entry string, then replaces the entry named
     * oldDirName or appends a new one. It persists and closes only on success; each failure shows
     * a message and leaves the window open.
     */
    private void SaveDesktopInfo()
    {
        String dirName = textDirName.GetText().trim();
        // After trim, an all-space name counts as empty.
        if (dirName.equals(""))
            Setting.ShowMessage(context, Setting.GetText(context, "CustomDirNameHint"));
        else
        {
            // The leading comma and trailing tilde match a whole name only. Keeping the old name
            // while editing is allowed, because the entry will be replaced.
            if ((!dirName.equals(oldDirName)) && (Setting.CustomMenuList.indexOf("," + dirName + "~") != -1))
                Setting.ShowMessage(context, Setting.GetText(context, "DirNameExists"));
            else
            {
                // At least two apps are required. Every entry written here therefore has a "|" in
                // its app part, which RedrawSelectedAppList relies on.
                if (cbsApplicaton.size() > 1)
                {
                    // Entry format: name~defaultPackage:class~package:class|package:class|...
                    String curList = dirName + "~";
                    // The default entry comes from the index in defaultApp, set by the single
                    // checked box in the selected list; it starts at 0, so the first picked app is
                    // the default unless another is chosen.
                    // A default row past the end (its app unticked since) falls back to the first.
                    PInfo dp = (PInfo) listApp.get(Setting.parseInt(cbsApplicaton.get(defaultApp < cbsApplicaton.size() ? defaultApp : 0)));
                    curList += dp.pname + ":" + dp.cname + "~";
                    String apps = "";
                    // Joins the apps with "|" and no trailing separator. For example, two picks
                    // give "p1:c1|p2:c2".
                    for (int position = 0; position < cbsApplicaton.size(); position++)
                    {
                        dp = (PInfo) listApp.get(Setting.parseInt(cbsApplicaton.get(position)));
                        apps += dp.pname + ":" + dp.cname + (position == cbsApplicaton.size() - 1 ? "" : "|");
                    }
                    curList += apps;

                    // An empty list becomes "," so every entry, including the first, is preceded
                    // by a comma.
                    if (Setting.CustomMenuList.equals(""))
                        Setting.CustomMenuList = ",";
                    // For a new menu oldDirName is empty, so this searches for ",~". Unless an
                    // entry has an empty name, the new entry is appended.
                    if (Setting.CustomMenuList.indexOf("," + oldDirName + "~") != -1)
                    {
                        String[] menuArr = Setting.CustomMenuList.split(",");
                        String menuList = ",";
                        for (String menu : menuArr)
                        {
                            if (!menu.trim().equals(""))
                                menuList += (menu.startsWith(oldDirName + "~") ? curList : menu) + ",";
                        }
                        Setting.CustomMenuList = menuList;
                    }
                    else
                        Setting.CustomMenuList += curList + ",";
                    // Persists the whole rebuilt string under "CustomMenuList"; the static field
                    // already holds the new value.
                    Setting.SetConfig(context, "CustomMenuList", Setting.CustomMenuList);
                    Close();
                }
                else
                    Setting.ShowMessage(context, Setting.GetText(context, "DirNameAddApps"));
            }
        }
    }

    /**
     * Asks for confirmation first. Removal happens only in the positive-button callback; Cancel
     * just dismisses the dialog.
     */
    private void DeleteCurrentMenu()
    {
        new CommonDialog(context).setTitle(Setting.GetText(context, "Alarm")).setMessage(Setting.GetText(context, "ConfirmDeleteDir")).setIconId(R.drawable.icon_question).setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // A new, never-saved menu has nothing to remove, so the window just closes.
                if (oldDirName.trim().equals(""))
                    Close();
                else
                {
                    String menuList = ",";
                    String[] menuArr = Setting.CustomMenuList.split(",");
                    for (String menu : menuArr)
                    {
                        // Keeps every non-blank entry whose name differs. The "~" suffix stops a
                        // name that merely begins with oldDirName from being removed.
                        if ((!menu.trim().equals("")) && (!menu.startsWith(oldDirName + "~")))
                            menuList += menu + ",";
                    }
                    Setting.CustomMenuList = menuList;
                    Setting.SetConfig(context, "CustomMenuList", Setting.CustomMenuList);
                    Close();
                }
            }
        }).setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * getTag() must be set before attach. The text after "_Para_" is the menu to edit; for
     * example, a tag ending "_Para_Games" edits "Games".
     */
    protected void onAttachedToWindow()
    {
        if (getTag().toString().indexOf("_Para_") != -1)
            oldDirName = getTag().toString().substring(getTag().toString().indexOf("_Para_") + "_Para_".length());
        else
            oldDirName = "";
        if (oldDirName.equals(""))
        {
            textDirName.SetText("");
            Rect rcLogin = Setting.GetRect(buttonConfirm);
            Rect rcReset = Setting.GetRect(buttonReset);
            Rect rcCancel = Setting.GetRect(buttonCancel);
            // New menu: the Delete button is hidden by giving it zero width, and the remaining two
            // buttons are centred.
            buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width - rcLogin.width - rcCancel.width - 30) / 2, lp.height - rcLogin.height));
            rcLogin = Setting.GetRect(buttonConfirm.getLayoutParams());
            buttonReset.setLayoutParams(new AbsoluteLayout.LayoutParams(0, rcReset.height, rcLogin.right, rcLogin.top));
            rcLogin = Setting.GetRect(buttonReset.getLayoutParams());
            buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));
        }
        else
        {
            textDirName.SetText(oldDirName);

            // Indeterminate progress dialog, shown on the UI thread while packages load.
            final ProgressDialog dialog = ProgressDialog.show(context, Setting.GetText(context, "Tips"), Setting.GetText(context, "GetAppListTips"), true);
            // The no-argument Handler binds to the current thread's looper, so the dismiss and
            // redraw run on the UI thread.
            final Handler handler = new Handler()
            {
                public void handleMessage(Message msg)
                {
                    dialog.dismiss();
                    RedrawSelectedAppList();
                }
            };
            // Loads the packages off the UI thread, then signals the handler.
            // RedrawSelectedAppList needs this fresh listApp to map the saved apps to positions.
            new Thread()
            {
                public void run()
                {
                    listApp = SystemInfo.listPackages(context);
                    handler.sendEmptyMessage(0);
                }
            }.start();
        }
        super.onAttachedToWindow();
    }

    /**
     * Rebuilds cbsApplicaton from the saved entry named oldDirName. Apps no longer installed are
     * skipped, and defaultApp is set to the row of the entry's default app.
     */
    private void RedrawSelectedAppList()
    {
        cbsApplicaton.clear();
        if (!oldDirName.equals(""))
        {
            String[] menuArr = Setting.CustomMenuList.split(",");
            for (String menu : menuArr)
            {
                if ((!menu.trim().equals("")) && (menu.startsWith(oldDirName + "~")))
                {
                    // Splits as name~default~apps; index 1 is the default package:class and index
                    // 2 is the "|" list.
                    String apps = menu.split("~")[2];
                    String iconApp = menu.split("~")[1];
                    // An app part without "|" is ignored, so such an entry yields no picks.
                    if (apps.indexOf("|") != -1)
                    {
                        String[] arr = apps.split("\\|");
                        for (String app : arr)
                        {
                            if (!app.equals(""))
                            {
                                // defaultApp is the row of iconApp in the selected list, which
                                // holds only the apps found on the device.
                                for (int position = 0; position < listApp.size(); position++)
                                {
                                    PInfo dp = (PInfo) listApp.get(position);
                                    if (app.equals(dp.pname + ":" + dp.cname) && (!cbsApplicaton.contains("" + position)))
                                    {
                                        if (app.equals(iconApp))
                                            defaultApp = cbsApplicaton.size();
                                        cbsApplicaton.add("" + position);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The app grid's checkboxes update only when the grid rebinds rows, since its adapter
            // is not replaced here.
            lvSelected.setAdapter(new SelectedListAdapter(context, cbsApplicaton));
        }
    }

    /**
     * Grid adapter over all packages; each row has an icon, a pick checkbox and a name cut to 10
     * characters.
     */
    private class ApplicationListAdapter extends BaseAdapter
    {
        private NoSortHashtable list;

        private ApplicationListAdapter(Context context, NoSortHashtable listApp)
        {
            list = listApp;
        }

        public int getCount()
        {
            return list.size();
        }

        public Object getItem(int position)
        {
            return list.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses convertView when given. The tag and click listener are set on every bind because
         * a recycled row may now show a different position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                AbsListView.LayoutParams laParam;
                LinearLayout myLayout1 = new LinearLayout(context);
                myLayout1.setOrientation(LinearLayout.HORIZONTAL);

                holder = new ViewHolder();

                holder.cbSelect = new CustomCheckBox(context);
                holder.cbSelect.setFocusable(false);
                holder.cbSelect.setFocusableInTouchMode(false);
                holder.cbSelect.setTextColor(Color.WHITE);
                holder.cbSelect.setSingleLine();
                laParam = new AbsListView.LayoutParams(Setting.int30, Setting.int50);
                holder.cbSelect.setLayoutParams(laParam);

                holder.txtName = new CustomTextView(context);
                holder.txtName.setTextColor(Color.BLACK);
                holder.txtName.setTextSize(Setting.RatioFont(14));
                laParam = new AbsListView.LayoutParams(rcWnd.width - Setting.int60 - Setting.int45, Setting.int50);
                holder.txtName.setLayoutParams(laParam);

                holder.icon = new ImageView(context);
                laParam = new AbsListView.LayoutParams(Setting.int45, Setting.int45);
                holder.icon.setLayoutParams(laParam);
                holder.icon.setScaleType(ScaleType.CENTER_CROP);
                myLayout1.addView(holder.icon);

                myLayout1.addView(holder.cbSelect);
                myLayout1.addView(holder.txtName);

                convertView = myLayout1;
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder) convertView.getTag();

            // The tag carries the package position as a string, the same form stored in
            // cbsApplicaton.
            holder.cbSelect.setTag("" + position);
            holder.cbSelect.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    String pos = ((CheckBox) v).getTag().toString();
                    if (((CheckBox) v).isChecked())
                    {
                        // Caps picks at 10: the eleventh tick is undone and a notice is shown,
                        // without redrawing the picked grid.
                        if (cbsApplicaton.size() >= 10)
                        {
                            ((CheckBox) v).setChecked(false);
                            Setting.ShowMessage(context, Setting.GetText(context, "StartMenTenAppNotice"));
                            return;
                        }
                        else
                            cbsApplicaton.add(pos);
                    }
                    else
                        cbsApplicaton.remove(pos);
                    // Replacing the adapter redraws the picked grid from the updated list,
                    // including the new row numbers.
                    lvSelected.setAdapter(new SelectedListAdapter(context, cbsApplicaton));
                }
            });

            PInfo dp = (PInfo) list.get(position);
            // Rows are checked by string membership, so ticks survive scrolling and rebinds.
            holder.cbSelect.setChecked((!cbsApplicaton.isEmpty()) && (cbsApplicaton.contains("" + position)));
            holder.txtName.setText(Setting.Substring(dp.appname, 10, ".."));
            holder.icon.setImageDrawable(SystemInfo.GetAppIcon(context, dp));

            return convertView;
        }

        private class ViewHolder
        {
            CustomCheckBox cbSelect;
            TextView txtName;
            ImageView icon;
        }
    }

    /**
     * Runs the package load on the looper it was built with and gives the result to the app grid.
     */
    private class MessageHandler extends Handler
    {
        private MessageHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            listApp = SystemInfo.listPackages(context);
            lvApp.setAdapter(new ApplicationListAdapter(context, listApp));
        }
    }

    /**
     * Grid adapter over cbsApplicaton; each row shows the app's icon, a default-choice checkbox
     * and a numbered name that opens a remove menu.
     */
    private class SelectedListAdapter extends BaseAdapter
    {
        private List<String> list;

        private SelectedListAdapter(Context context, List<String> list)
        {
            this.list = list;
        }

        public int getCount()
        {
            return list.size();
        }

        /**
         * Returns the row position, not the app, unlike ApplicationListAdapter.
         */
        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                AbsListView.LayoutParams laParam;
                LinearLayout myLayout1 = new LinearLayout(context);
                myLayout1.setOrientation(LinearLayout.HORIZONTAL);

                holder = new ViewHolder();

                holder.cbSelect = new CustomCheckBox(context);
                holder.cbSelect.setFocusable(false);
                holder.cbSelect.setFocusableInTouchMode(false);
                holder.cbSelect.setTextColor(Color.WHITE);
                holder.cbSelect.setSingleLine();
                laParam = new AbsListView.LayoutParams(Setting.int30, Setting.int50);
                holder.cbSelect.setLayoutParams(laParam);
                // Added only when a new row view is built, so recycled rows are not added twice.
                cbsSelect.add(holder.cbSelect);

                holder.txtName = new CustomTextView(context);
                holder.txtName.setTextColor(Color.BLACK);
                holder.txtName.setTextSize(Setting.RatioFont(14));
                laParam = new AbsListView.LayoutParams(rcWnd.width - Setting.int60 - Setting.int45, Setting.int50);
                holder.txtName.setLayoutParams(laParam);

                holder.icon = new ImageView(context);
                laParam = new AbsListView.LayoutParams(Setting.int45, Setting.int45);
                holder.icon.setLayoutParams(laParam);
                holder.icon.setScaleType(ScaleType.CENTER_CROP);
                myLayout1.addView(holder.icon);

                myLayout1.addView(holder.cbSelect);
                myLayout1.addView(holder.txtName);

                convertView = myLayout1;
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder) convertView.getTag();

            // Tag is the row in the picked list, not the package position, so defaultApp stores a
            // row number.
            holder.cbSelect.setTag("" + position);
            holder.cbSelect.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        Launcher.getInstance(context).DesktopClick();
                    }
                    catch(Exception e)
                    {}
                    String pos = ((CheckBox) v).getTag().toString();
                    boolean checkStatus = ((CheckBox) v).isChecked();
                    // Clears every box, then restores the clicked one's state, giving one default
                    // at most. Unticking the current default leaves none checked and defaultApp
                    // unchanged.
                    for (CheckBox box : cbsSelect)
                    {
                        box.setChecked(false);
                    }
                    ((CheckBox) v).setChecked(checkStatus);
                    if (((CheckBox) v).isChecked())
                        defaultApp = Setting.parseInt(pos);
                }
            });

            holder.txtName.setTag("" + position);
            holder.txtName.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Row index captured for the remove action of this row's menu.
                    final int item = Setting.parseInt(((TextView) v).getTag().toString());
                    Object[] menuArr = new Object[1];
                    // The part after ":" is the key the listener compares against getPara().
                    menuArr[0] = Setting.GetText(context, "MenuRemoveAppToStartmenu") + ":RemoveAppToStartmenu1";

                    MenuPanel mp = new MenuPanel(context, menuArr);
                    mp.setTag("MenuPanel_1");
                    mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener()
                    {
                        public void Operate(OperateEvent event)
                        {
                            if (event.getPara().toString().equals("RemoveAppToStartmenu1"))
                            {
                                // Removes by value, because the list holds strings. Both grids are
                                // then rebuilt, so the app grid's box unticks and the row numbers
                                // shift.
                                if (cbsApplicaton.contains("" + cbsApplicaton.get(item)))
                                    cbsApplicaton.remove("" + cbsApplicaton.get(item));
                                lvApp.setAdapter(new ApplicationListAdapter(context, listApp));
                                lvSelected.setAdapter(new SelectedListAdapter(context, cbsApplicaton));
                            }
                        }
                    });
                    try
                    {
                        // The menu is added to the launcher's root layout; if that fails the
                        // exception is swallowed and no menu appears.
                        Launcher.getInstance(context).al.addView(mp);
                    }
                    catch(Exception e)
                    {}
                }
            });
            holder.txtName.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        try
                        {
                            Launcher.getInstance(context).DesktopClick();
                        }
                        catch(Exception e)
                        {}
                        Setting.MouseX = (int) event.getRawX();
                        Setting.MouseY = (int) event.getRawY();
                    }
                    return false;
                }
            });

            // Resolves the row's stored position back to its PInfo in listApp.
            PInfo dp = (PInfo) listApp.get(Setting.parseInt(cbsApplicaton.get(position)));
            // Checks the box only on the row equal to defaultApp, so rebuilt adapters keep the
            // default.
            holder.cbSelect.setChecked(defaultApp == position);
            holder.icon.setImageDrawable(SystemInfo.GetAppIcon(context, dp));
            // Shows a 1-based row number before the name, which is cut to 20 characters with "..".
            holder.txtName.setText((position + 1) + "\u3001" + Setting.Substring(dp.appname, 20, ".."));

            return convertView;
        }

        private class ViewHolder
        {
            CustomCheckBox cbSelect;
            TextView txtName;
            ImageView icon;
        }
    }
}
