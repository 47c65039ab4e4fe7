/*
 * Shows a white panel with a status line above a one-column list, and fills the list with the
 * paths of files whose names contain a keyword, found by walking a folder tree on a worker thread.
 * QueryFiles starts the walk, _getsearch recurses and posts progress through handlerUI, and a
 * handler made for each query shows the final list and count when the worker ends. The matches in
 * listApp are shared between the worker and the UI thread under the list's own lock, and every
 * adapter gets a copy of them. A long press opens a menu that leads to Copy, Move, Delete or
 * Rename; Copy and Move first add a folder picker child tagged SelectDir, then do the file work on
 * a thread and report the outcome through boolProcessRes.
 */
package com.ixretec.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.Execute;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.CustomTextView;
import com.obdevex.control.EventPool;
import com.obdevex.mobiletool.FileOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchFiles extends SuperWindow {

    /**
     * Window rectangle taken from the layout params. It sizes the grid and any SelectDir picker,
     * and AdjustPosition refreshes it.
     */
    private com.obdevex.mobiletool.Setting.Rect rcWnd;
    private Context context;
    /**
     * Set only in the constructor; ImageAdapter reads lp.width to size the text of each row.
     */
    private AbsoluteLayout.LayoutParams lp;
    private TextView txtInfo;
    private GridView gridview;
    /**
     * Replaced on every accepted QueryFiles call; the worker sends its final message here.
     */
    private Handler handler;
    /**
     * Paths of the current query's matches. The worker appends to it and the UI thread copies it,
     * each holding the lock on this list.
     */
    private List<String> listApp = new ArrayList<>();
    /**
     * Keyword of the current query, matched without regard to case and shown in the result text.
     */
    private String key = "";
    /**
     * Matches in the current query: reset to 0 by QueryFiles, and the walk stops once it reaches
     * 50.
     */
    private int findCount = 0;
    /**
     * Status text the worker writes before each handlerUI message; handlerUI shows it.
     */
    private String msg = "";
    /**
     * Outcome of the last copy or move thread, read by that operation's handler once the thread
     * has sent its message.
     */
    private boolean boolProcessRes = false;
    /**
     * Raised by cancelling the progress dialog or by the 50th match; _getsearch checks it before
     * each entry.
     */
    private boolean isNeedCancel = false;
    private String disk = "D";
    /**
     * While true, further QueryFiles calls are ignored.
     */
    private boolean isSearching = false;

    /**
     * Runs on the thread that created the window. Both message codes update the status from the
     * msg field, not the Message parameter of the same name. Code 1 also rebuilds the adapter from
     * a copy of listApp so new matches appear.
     */
    private Handler handlerUI = new Handler() {
        public void handleMessage(Message msg) {
            txtInfo.setText(SearchFiles.this.msg);
            if (msg.what == 1) {
                synchronized (listApp) {
                    gridview.setAdapter(new ImageAdapter(context, new ArrayList<>(listApp)));
                }
            }
        }
    };

    public SearchFiles(Context context, AbsoluteLayout.LayoutParams lp) {
        super(context);
        this.context = context;

        this.setLayoutParams(lp);
        this.lp = lp;
        // rcWnd must be set before the grid is laid out below, because the grid's size comes from
        // it.
        rcWnd = Setting.GetRect(lp);

        this.setBackgroundColor(Color.WHITE);

        // The status line starts with the keyword prompt and keeps it until a query writes
        // progress or a result.
        txtInfo = Setting.AddTextView(context, this, Setting.GetText(context, "InputKeywordTips"), 0, 0, lp.width, Setting.int30);
        txtInfo.setTextColor(Color.BLACK);
        txtInfo.setSingleLine();
        txtInfo.setTextSize(Setting.RatioFont(11));
        txtInfo.setEllipsize(TextUtils.TruncateAt.END);

        com.obdevex.mobiletool.Setting.Rect rtInfo = Setting.GetRect(txtInfo);
        gridview = new GridView(context);
        // A single column makes each match a full-width row.
        gridview.setNumColumns(1);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // The item is a path string from ImageAdapter.getItem, handed to Execute.openFile.
                Execute.openFile(context, parent.getItemAtPosition(position).toString());
            }
        });

        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                // Returning true marks the long press as handled, so the path gets the context
                // menu.
                SearchFiles.this.ShowContextMenu(parent.getItemAtPosition(pos).toString());
                return true;
            }
        });

        gridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each touch-down the launcher gets a desktop click, and the raw screen
                // position is stored in Setting.MouseX and MouseY. An exception from the launcher
                // call is swallowed so the position is still recorded.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        Launcher.getInstance(context).DesktopClick();
                    } catch (Exception e) {
                    }
                    Setting.MouseX = (int) event.getRawX();
                    Setting.MouseY = (int) event.getRawY();
                }
                // Returning false leaves the touch to the grid, so scrolling and item clicks still
                // work.
                return false;
            }
        });

        // The grid sits Setting.int6 below the status line and fills the rest. For example, with a
        // status bottom of 30, a gap of 6 and a window height of 500, it starts at y 36 and is 464
        // high.
        addView(gridview, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height - (rtInfo.bottom + Setting.int6), 0, rtInfo.bottom + Setting.int6));
    }

    /**
     * Repeats the constructor's layout for new params: status line on top, grid below. It also
     * stretches every child whose tag starts with SelectDir over the whole window, so an open
     * picker follows the resize.
     */
    @Override
    public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {

        this.setLayoutParams(lp);
        rcWnd = Setting.GetRect(lp);

        txtInfo.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int30));
        com.obdevex.mobiletool.Setting.Rect rtInfo = Setting.GetRect(txtInfo);

        gridview.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height - (rtInfo.bottom + Setting.int6), 0, rtInfo.bottom + Setting.int6));

        for (int ctrlIndex = 0; ctrlIndex < getChildCount(); ctrlIndex++) {
            if (getChildAt(ctrlIndex).getTag() != null) {
                if (getChildAt(ctrlIndex).getTag().toString().startsWith("SelectDir")) {
                    ((SelectDir) getChildAt(ctrlIndex)).AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
                }
            }
        }
    }

    /**
     * Runs a new search only when none is running. It resets the query state, shows a cancellable
     * spinner, makes the handler for the final result and starts the worker that walks dir. The
     * disk argument is stored as given.
     */
    public void QueryFiles(String key, final String dir, String disk) {
        if(!isSearching) {
            this.key = key;
            this.disk = disk;
            isSearching = true;
            findCount = 0;
            // Cleared under the lock because the UI thread may be copying the list for an adapter
            // at the same time.
            synchronized (listApp) {
                listApp.clear();
            }

            // The previous query may have ended with this flag raised, by a cancel or by the
            // 50-match cap, so it is lowered before the new walk.
            isNeedCancel = false;
            final ProgressDialog dialog = new ProgressDialog(context);

            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(Setting.GetText(context, "FindFilesProcess"));

            dialog.setCancelable(true);
            dialog.setIndeterminate(true);
            // Cancelling only raises the flag; the worker stops when it next checks it, at the
            // next directory entry.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isNeedCancel = true;
                }
            });
            dialog.show();

            // A Handler made without a Looper binds to the calling thread, so QueryFiles must run
            // on a thread with a Looper for this result to be delivered there.
            handler = new Handler() {
                public void handleMessage(Message msg) {
                    // The spinner closes first, then the list is replaced with a copy of every
                    // match and the count is shown.
                    dialog.dismiss();

                    synchronized (listApp) {
                        gridview.setAdapter(new ImageAdapter(context, new ArrayList<>(listApp)));
                    }
                    // FindFilesRes takes (count, key), as FindFiles and the recommendation
                    // centre pass it. The same at the two calls below.
                    txtInfo.setText(String.format(Setting.GetText(context, "FindFilesRes"), findCount, key));
                }
            };

            new Thread() {
                @Override
                public void run() {
                    File root = new File(dir);

                    _getsearch(root);
                    // Cleared before the final message, so a new query can start as soon as the
                    // result is shown.
                    isSearching = false;

                    // Sent once the walk returns, whether it ran to the end, was cancelled or hit
                    // the 50-match cap.
                    handler.sendEmptyMessage(0);
                }
            }.start();
        }
    }

    /**
     * Depth-first walk of tarFile's entries. Hidden entries are skipped, non-hidden directories
     * are descended into, and only non-directory names are compared with key. listFiles yields
     * null when the path cannot be listed.
     */
    private void _getsearch(File tarFile) {
        File[] files = tarFile.listFiles();
        if(files != null) {
            for (File file : files) {
                // Checked before each entry at every level of the recursion, so once raised each
                // level returns in turn. Each level that reaches this check also posts the result
                // text and a list refresh.
                if (isNeedCancel) {
                    msg = String.format(Setting.GetText(context, "FindFilesRes"), findCount, key);
                    handlerUI.sendEmptyMessage(1);

                    isSearching = false;
                    return;
                }

                // A hidden directory fails this test and falls to the else branch, where the
                // isHidden check skips it too.
                if (file.isDirectory() && !file.isHidden()) {
                    _getsearch(file);
                } else {
                    try {
                        if (!file.isHidden()) {
                            // Every visited non-hidden file puts its path in the status line
                            // through a code 0 message, which does not rebuild the list.
                            msg = Setting.GetText(context, "FindFileProcessTips") + file.getPath();
                            handlerUI.sendEmptyMessage(0);

                            // Both the file name and key are lowercased.
                            if (file.getName().toLowerCase().contains(key.toLowerCase())) {
                                // For example, key "Pho" and the name "my_photo.JPG" become "pho"
                                // and "my_photo.jpg", which contains it, so the file counts.
                                findCount++;
                                // The status switches from the path being visited to the running
                                // count.
                                msg = String.format(Setting.GetText(context, "FindFilesRes"), findCount, key);

                                // listApp is added to on this worker thread; the UI thread
                                // builds each adapter over a copy taken under the same lock.
                                synchronized (listApp) {
                                    listApp.add(file.getPath());
                                }
                                // Code 1 makes handlerUI rebuild the list, so each match shows up
                                // while the walk continues.
                                handlerUI.sendEmptyMessage(1);

                                // Stop after 50 matches
                                if (findCount >= 50) {
                                    // The return leaves only this folder level: raising the cancel
                                    // flag stops every level; the worker then sends the final
                                    // message once.
                                    isNeedCancel = true;
                                    isSearching = false;
                                    return;
                                }
                            }
                        }
                    } catch (Exception ex) { }
                }
            }
        } else {
            // Reached when listFiles returns null for tarFile.
            isSearching = false;
        }
    }

    /**
     * Builds a menu of four file actions for filepath and adds it to the launcher's al layout
     * rather than to this window. Any exception while building or adding it is swallowed, and then
     * no menu appears.
     */
    private void ShowContextMenu(final String filepath) {
        try {
            // Each entry joins a localized label and an action name, and the listener below
            // compares getPara() with those action names.
            Object[] menuArr = {Setting.GetText(context, "MenuCopyToFolder") + ":CopyToFolder", Setting.GetText(context, "MenuMoveToFolder") + "-:MoveToFolder", Setting.GetText(context, "MenuDeleteFile") + ":DeleteFile", Setting.GetText(context, "MenuRenameFile") + ":RenameFile"};

            MenuPanel mp = new MenuPanel(context, menuArr);
            mp.setTag("MenuPanel_1");
            mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
                @Override
                public void Operate(EventPool.OperateEvent openEvent) {
                    String menuName = openEvent.getPara().toString();
                    if (menuName.equals("CopyToFolder")) {
                        Copy(filepath);
                    } else if (menuName.equals("MoveToFolder")) {
                        Move(filepath);
                    } else if (menuName.equals("DeleteFile")) {
                        Delete(filepath);
                    } else if (menuName.equals("RenameFile")) {
                        Rename(filepath);
                    }
                }
            });

            Launcher.getInstance(context).al.addView(mp);
        } catch (Exception ex) {
        }
    }

    /**
     * Asks for a new name in a dialog, prefilled with the current name, and renames the entry
     * within the same folder. The new path is filePath followed directly by the typed text. An
     * existing target needs a second confirmation first.
     */
    private void Rename(final String filepath) {
        final String filePath = FileOperate.getFilePath(filepath);
        final String fileName = FileOperate.getFileName(filepath);
        final File file = new File(filepath);
        String typeName;
        if (file.isDirectory()) {
            typeName = Setting.GetText(context, "Foler");
        } else {
            typeName = Setting.GetText(context, "File");
        }
        final EditText edit = new EditText(context);
        edit.setText(fileName);

        final String type = typeName;
        CommonDialog builder = new CommonDialog(context)
                .setIconId(R.drawable.icon_notify)
                .setTitle(Setting.GetText(context, "InputTips"))
                .setMessage(String.format(Setting.GetText(context, "RenameFileTips"), typeName))
                .setPositiveButton(Setting.GetText(context, "Confirm"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The File is built when Confirm is pressed, so it uses whatever
                                // text is in the box at that moment.
                                final File newFile = new File(filePath + edit.getText().toString());
                                // An entry already at the target path leads to a confirmation
                                // dialog; otherwise renameTo runs at once.
                                if (newFile.exists() == true) {
                                    new CommonDialog(context)
                                            .setTitle(Setting.GetText(context, "Alarm"))
                                            .setMessage(String.format(Setting.GetText(context, "RenameFileExists"), type, filePath + edit.getText().toString()))
                                            .setIconId(R.drawable.icon_question)
                                            .setPositiveButton(Setting.GetText(context, "Confirm"),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            try {
                                                                // renameTo reports failure through its boolean result.
                                                                if (!file.renameTo(newFile)) throw new java.io.IOException();
                                                                // Only this confirmed branch shows a success
                                                                // message; the direct rename below reports only
                                                                // failure.
                                                                Setting.ShowMessage(context, String.format(Setting.GetText(context, "RenameFileSuccess"), type));
                                                            } catch (Exception ex) {
                                                                Setting.ShowMessage(context, String.format(Setting.GetText(context, "RenameFileFailure"), type));
                                                            }
                                                        }
                                                    })
                                            .setNegativeButton(Setting.GetText(context, "Cancel"),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            dialog.cancel();
                                                        }
                                                    })
                                            .show();
                                } else {
                                    try {
                                        // renameTo reports failure through its result.
                                        if (!file.renameTo(newFile)) throw new java.io.IOException();
                                    } catch (Exception ex) {
                                        Setting.ShowMessage(context, String.format(Setting.GetText(context, "RenameFileFailure"), type));
                                    }
                                }
                                // The input dialog closes after either branch; the confirmation
                                // dialog, if one was opened, stays up by itself.
                                dialogInterface.cancel();
                            }
                        })
                .setNegativeButton(Setting.GetText(context, "Cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
        // The EditText becomes the dialog's content, so the name typed there is read in the
        // Confirm handler.
        builder.setView(edit);
        builder.SetAutoCloseMode(false);
        builder.show();
    }

    /**
     * Opens a folder picker over the whole window, starting at Setting.SDCardDir. After a folder
     * is chosen, a thread copies the entry into it and then deletes the source, and the outcome is
     * shown from the UI thread.
     */
    private void Move(final String filepath) {
        final File file = new File(filepath);
        String type;
        if (file.isDirectory()) {
            type = Setting.GetText(context, "Foler");
        } else {
            type = Setting.GetText(context, "File");
        }

        final String type2 = type;
        SelectDir sd = new SelectDir(context, "MoveDir", Setting.GetText(context, "SelectMoveFoler"), Setting.SDCardDir, SelectDir.SelectMode.Dir,
                new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
        sd.bringToFront();
        // This tag is how AdjustPosition and RemoveSelectDir find the picker.
        sd.setTag("SelectDir");
        sd.setOnSelectedDirListener(new EventPool().new OperateEventListener() {
            @Override
            public void Operate(EventPool.OperateEvent openEvent) {
                // Either the chosen folder path or the word CloseEvent, which the check below
                // treats as closing without a choice.
                final String orgDescPath = openEvent.getPara().toString();
                // The picker is removed both when a folder is chosen and when it is closed.
                RemoveSelectDir();
                if (!orgDescPath.equals("CloseEvent")) {
                    final ProgressDialog dialog = ProgressDialog.show(context, Setting.GetText(context, "Tips"), Setting.GetText(context, "MoveFileTips"), true);

                    // Made on the listener's thread before the worker starts, so the worker's
                    // message comes back to that thread.
                    final Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            dialog.dismiss();
                            if (boolProcessRes) {
                                Setting.ShowMessage(context, String.format(Setting.GetText(context, "MoveFileSuccess"), type2));
                            } else {
                                Setting.ShowMessage(context, String.format(Setting.GetText(context, "MoveFileFailure"), type2));
                            }
                        }
                    };

                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                FileOperate fo = new FileOperate();

                                String descPath = orgDescPath;
                                if (!descPath.endsWith("/")) {
                                    descPath += "/";
                                }
                                // The slash found by lastIndexOf is kept. For example, folder
                                // "/sdcard/Music" and file "/sdcard/a/b.mp3" give
                                // "/sdcard/Music//b.mp3", and java.io.File turns the doubled slash
                                // into one when it builds the target.
                                descPath += file.getPath().substring(file.getPath().lastIndexOf("/"));

                                fo.copyFile(file, new File(descPath));
                                // The source is deleted only after copyFile returns without
                                // throwing. The result of delete is not checked.
                                file.delete();

                                boolProcessRes = true;
                            } catch (Exception ex) {
                                boolProcessRes = false;
                            }
                            // Sent on success and on failure alike, so the spinner always closes.
                            handler.sendEmptyMessage(0);
                        }
                    }.start();
                }
            }
        });
        this.addView(sd);
    }

    /**
     * Removes every child whose tag starts with SelectDir. Copy and Move call it when their picker
     * reports a choice or a close.
     */
    public void RemoveSelectDir() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() != null) {
                if (getChildAt(i).getTag().toString().startsWith("SelectDir")) {
                    // i-- so the child moved into the freed slot is tested too.
                    this.removeViewAt(i--);
                }
            }
        }
    }

    /**
     * Same flow as Move, through the same picker and shared boolProcessRes field, but the source
     * is kept after copyFile.
     */
    private void Copy(final String filepath) {
        final File file = new File(filepath);
        String type;
        if (file.isDirectory()) {
            type = Setting.GetText(context, "Foler");
        } else {
            type = Setting.GetText(context, "File");
        }

        final String type2 = type;
        SelectDir sd = new SelectDir(context, "CopyDir", Setting.GetText(context, "SelectCopyFoler"), Setting.SDCardDir, SelectDir.SelectMode.Dir,
                new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
        sd.bringToFront();
        sd.setTag("SelectDir");
        sd.setOnSelectedDirListener(new EventPool().new OperateEventListener() {
            @Override
            public void Operate(EventPool.OperateEvent openEvent) {
                final String orgDescPath = openEvent.getPara().toString();
                RemoveSelectDir();
                if (!orgDescPath.equals("CloseEvent")) {
                    final ProgressDialog dialog = ProgressDialog.show(context, Setting.GetText(context, "Tips"), Setting.GetText(context, "CopyTips"), true);

                    final Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            dialog.dismiss();
                            if (boolProcessRes) {
                                Setting.ShowMessage(context, String.format(Setting.GetText(context, "CopyFileSuccess"), type2));
                            } else {
                                Setting.ShowMessage(context, String.format(Setting.GetText(context, "CopyFileFailure"), type2));
                            }
                        }
                    };

                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                FileOperate fo = new FileOperate();

                                String descPath = orgDescPath;
                                if (!descPath.endsWith("/")) {
                                    descPath += "/";
                                }
                                // Same target path as in Move: the chosen folder, one slash, then
                                // the slash and name from the end of the source path.
                                descPath += file.getPath().substring(file.getPath().lastIndexOf("/"));

                                fo.copyFile(file, new File(descPath));

                                // Success means only that copyFile returned without throwing.
                                boolProcessRes = true;
                            } catch (Exception ex) {
                                boolProcessRes = false;
                            }
                            handler.sendEmptyMessage(0);
                        }
                    }.start();
                }
            }
        });
        this.addView(sd);
    }

    /**
     * Asks for confirmation, showing the entry's type and full path, then calls
     * FileOperate.deleteDir on it from the UI thread, whether it is a file or a folder. A success
     * message is shown unless deleteDir throws.
     */
    private void Delete(final String filepath) {
        final File file = new File(filepath);

        final String s;
        if (file.isDirectory()) {
            s = Setting.GetText(context, "Foler");
        } else {
            s = Setting.GetText(context, "File");
        }

        final String type = s;
        CommonDialog builder = new CommonDialog(context)
                .setTitle(Setting.GetText(context, "Tips"))
                .setMessage(String.format(Setting.GetText(context, "ConfirmDeleteFile"), s, filepath))
                .setIconId(R.drawable.icon_question)
                .setPositiveButton(Setting.GetText(context, "Confirm"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    FileOperate fo = new FileOperate();
                                    fo.deleteDir(file);
                                    Setting.ShowMessage(context, String.format(Setting.GetText(context, "DeleteFileSuccess"), type));
                                } catch (Exception ex) {
                                    Setting.ShowMessage(context, String.format(Setting.GetText(context, "DeleteFileFailure"), type));
                                }
                            }
                        })
                .setNegativeButton(Setting.GetText(context, "Cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
        builder.show();
    }

    /**
     * Adapter over the list it is given, a copy of listApp, so its count stays as it was built.
     */
    private class ImageAdapter extends BaseAdapter {

        private List<String> list;

        private ImageAdapter(Context context, List<String> list) {
            this.list = list;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            // Ids are just row positions, because the list has no other key.
            return position;
        }

        /**
         * Builds a row once, a 36-pixel icon beside a text view, and keeps both views in a
         * ViewHolder on the row's tag. Recycled rows only get a new icon and path.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LinearLayout myLayout = new LinearLayout(context);
                myLayout.setOrientation(LinearLayout.HORIZONTAL);
                holder = new ViewHolder();
                holder.icon = new ImageView(context);
                holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int36, Setting.int36));
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.icon.setPadding(Setting.int8, Setting.int8, Setting.int8, Setting.int8);

                holder.txtName = new CustomTextView(context);
                holder.txtName.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                holder.txtName.setTextColor(Color.BLACK);
                holder.txtName.setTextSize(Setting.RatioFont(14));
                holder.txtName.setSingleLine();
                // Truncating at the start keeps the file name at the end of a long path visible.
                holder.txtName.setEllipsize(TextUtils.TruncateAt.START);
                // The text is the panel width less Setting.int80, which leaves room for the icon
                // beside it.
                holder.txtName.setLayoutParams(new AbsListView.LayoutParams(lp.width - Setting.int80, Setting.int36));

                myLayout.addView(holder.icon);
                myLayout.addView(holder.txtName);
                convertView = myLayout;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // An exception while loading the icon or setting the text is swallowed, and the row is
            // still returned.
            try {
                String path = list.get(position);
                holder.icon.setImageBitmap(Setting.GetFileIcon(context, new File(path)));
                holder.txtName.setText(path);
            } catch (Exception ex) {
            }

            return convertView;
        }

        /**
         * Holds a row's child views, so a recycled row needs no lookups.
         */
        private class ViewHolder {
            ImageView icon;
            TextView txtName;
        }
    }
}
