/*
 * Searches the device locally in two ways: installed apps by name, and files on external storage
 * by name. `onSearchBtnClick` filters `mApps` into `mFilterApps` and starts `QueryFiles`.
 * `QueryFiles` walks storage on a worker thread through `_getsearch`, which posts to `handler`: a
 * message with `what` 0 shows the shared `msg` text, and a message with `what` 1 adds a `FileInfo`
 * to `listApp`. `isFinding` is true while the worker runs, and `isCancel` stops the walk.
 * `isCancel` is set by the stop dialog, by `onDestroy` and on reaching 50 matches. During a walk,
 * a new search or a switch to a tab above 0 first asks the user to stop.
 */
package com.obdevex.control;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obdevex.R;
import com.obdevex.mobiletool.Execute;
import com.obdevex.mobiletool.NoSortHashtable;
import com.obdevex.mobiletool.Setting;
import com.obdevex.mobiletool.SystemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecommendLocalFragment extends RecommendBaseFragment{

    AppItemAdapter appAdapter;
    FileItemAdapter fileAdapter;

    ListView appListView;
    ListView fileListView;
    TextView filehint;
    Handler handler;
    /**
     * Installed packages are read once in `init`; `mFilterApps` holds the subset whose names match
     * the last search and backs `AppItemAdapter`.
     */
    NoSortHashtable mApps;
    ArrayList<SystemInfo.PInfo> mFilterApps = new ArrayList<SystemInfo.PInfo>();

    /**
     * Only changed on the main thread, by `QueryFiles` and by `handler`, which keeps it consistent
     * with `fileAdapter`.
     */
    private List<FileInfo> listApp = new ArrayList<FileInfo>();
    /**
     * Written by the worker thread just before each empty message with `what` 0, and read by
     * `handler` when it shows the text.
     */
    private String msg = "";
    private String key = "";//搜索词
    private int findCount = 0;//搜索结果个数
    /**
     * Starts true and is cleared only when a walk begins, so the walk loop sees it as the stop
     * signal.
     */
    private boolean isCancel=true;
    private boolean isFinding = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
          View view = inflater.inflate(R.layout.fos_recom_local, null);
          appListView = (ListView)view.findViewById(R.id.listapp);
          fileListView = (ListView)view.findViewById(R.id.listfile);
          filehint = (TextView)view.findViewById(R.id.filehint);
          initAQuery(view);
          return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after `onCreateView`, so that the list views and the AQuery root from `initAQuery`
        // exist before adapters and listeners are attached.
        init();
    }

    private void init()
    {
        mApps = SystemInfo.listPackages(mContext);
        appAdapter = new AppItemAdapter();
        appListView.setAdapter(appAdapter);
        fileAdapter = new FileItemAdapter();
        fileListView.setAdapter(fileAdapter);

        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                SystemInfo.PInfo prof = (SystemInfo.PInfo) obj;
                String apppname = prof.pname;
                Execute.ExcuteApp(mContext, apppname);
            }
        });

        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                FileInfo fileInfo = (FileInfo) obj;
                Execute.openFile(mContext, fileInfo.path);
            }
        });
    }
    /**
     * Compares trimmed, lower-cased names: a key of " Map " matches an app called "Maps". An empty
     * key matches every app, because `contains("")` is true.
     */
    void filterApps(String key)
    {
        if (mFilterApps != null)
            mFilterApps.clear();
        if (mApps != null)
        {
            for (int i=0;i< mApps.size();i++)
            {
                SystemInfo.PInfo info = (SystemInfo.PInfo)mApps.get(i);
                if (info.appname.trim().toLowerCase().contains(key.trim().toLowerCase()))
                    mFilterApps.add(info);
            }
        }
        isShowAppNoneHint();
        if (appAdapter != null)
            appAdapter.notifyDataSetChanged();

    }

    void isShowAppNoneHint()
    {
        if (mFilterApps.size() == 0)
        {
            aq.id(R.id.apphint).visible();
            aq.id(R.id.apphint).text(R.string.recom_local_apphint);
            appListView.setVisibility(View.GONE);
        }
        else
        {
            aq.id(R.id.apphint).gone();
            appListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean backPressed() {
        return false;
    }

    @Override
    public void onSearchBtnClick(String key) {
        super.onSearchBtnClick(key);
        // A second walk is never started over a running one; instead the user is offered the stop
        // dialog.
        if (isFinding){
            showStopSureDialog();
        }else{
            filterApps(key);
            QueryFiles(key);
        }
    }

    @Override
    public boolean disableTabChange(int toIndex) {
        if (isFinding && toIndex > 0){
            showStopSureDialog();
        }
        return isFinding;
    }

    public void showStopSureDialog(){
        // Confirm moves on to the stop-progress dialog; Cancel only closes this dialog and lets
        // the walk continue.
        new CommonDialog(mCenter)
                .setTitle(Setting.GetText(mCenter,"Tips"))
                .setMessage(mResources.getString(R.string.recom_local_search_stop_hint))
                .setPositiveButton(Setting.GetText(mCenter,"Confirm"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        showStopSearchDialog();
                    }
                })
                .setNegativeButton(Setting.GetText(mCenter,"Cancel"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.cancel();

                    }
                })
                .show();
    }

    /**
     * Setting `isCancel` makes `_getsearch` return at its next directory entry. The non-cancelable
     * dialog stays until the `check` task, polling every 1000 ms, sees that the worker has cleared
     * `isFinding`.
     */
    void showStopSearchDialog(){
        isCancel = true;
        final ProgressDialog dialog = android.app.ProgressDialog.show(mCenter, Setting.GetText(mCenter, "Tips"),mResources.getString(R.string.recom_local_search_tostop_hint), true);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.show();
        final Handler stopHandler = new Handler();
        final Runnable check = new Runnable(){
            @Override
            public void run(){
                // Removes any pending copy of itself before it reposts, so that only one poll is
                // queued at a time.
                stopHandler.removeCallbacks(this);
                if (isFinding){
                    stopHandler.postDelayed(this,1000);
                }else{
                    dialog.dismiss();
                }
            }
        };
        stopHandler.postDelayed(check, 1000);
    }

    private void QueryFiles(final String keyword)
    {
        this.key = keyword;
        String dir = "";
        boolean isNeedStart = true;
        if (Setting.hasSDCard())
            dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        else
        {
            isNeedStart = false;
            msg = Setting.GetText(mContext, "recom_local_sdcard_none");
        }
        // With no SD card `dir` is empty. If the root gives no listing, the file-none text
        // replaces `msg` and no walk starts.
        File[] all_file = new File(dir).listFiles();
        if (all_file == null)
        {
            isNeedStart = false;
            msg = Setting.GetText(mContext, "recom_local_file_none");
        }
        if (!isNeedStart)
        {
            filehint.setText(msg);
            return ;
        }

        // Resets the count and list and hides the file list before the worker starts, so results
        // from a previous search never mix with the new ones.
        findCount = 0;
        listApp.clear();
        updateShowFileList();
        isCancel=false;

        // Created on the calling UI thread, so every change to `listApp` and the adapter happens
        // on that thread while the worker only sends messages.
        handler = new Handler(){
            @Override
            public void handleMessage(Message m)
            {
                if (m.what==0)//修改界面状态Message
                {
                    filehint.setText(msg);
                }
                else if (m.what==1)
                {
                    // A message with `what` 1 and a null object only updates the list's
                    // visibility.
                    if (m.obj != null){
                        listApp.add((FileInfo)m.obj);
                        fileAdapter.notifyDataSetChanged();
                    }
                    updateShowFileList();
                }
            }
        };

        final String _dir = dir;
        new Thread()
        {
            public void run()
            {
                // Set inside the thread, so for a short moment after `start()` the fragment still
                // reports that it is not searching.
                isFinding = true;
                _getsearch(new File(_dir));
                // Posted after every walk, including cancelled or capped ones, so the hint always
                // ends with the final count.
                msg = mContext.getString(R.string.FindFilesRes, findCount+"", key);
                handler.sendEmptyMessage(0);
                isFinding = false;
            }
        }.start();
    }

    void updateShowFileList(){
        if (listApp.size() > 0) {
            if (fileListView.getVisibility() != View.VISIBLE)
                fileListView.setVisibility(View.VISIBLE);
        }
        else{
            if (fileListView.getVisibility() != View.GONE)
                fileListView.setVisibility(View.GONE);
        }
    }

    /**
     * Walks depth-first and skips hidden files and directories. For each visible file it posts the
     * parent path as progress, then tests for a case-insensitive substring match. On the 50th
     * match it sets `isCancel`, and every enclosing loop returns at its next entry after posting
     * the result text.
     */
    private void _getsearch(File folder)
    {
        File[] all_file = folder.listFiles();
        // `listFiles` returns null for unreadable folders, so those are skipped silently.
        if (all_file == null) return;
        for (File tempf : all_file)
        {
            if (isCancel)
            {
                msg = String.format(Setting.GetText(mContext, "FindFilesRes"), findCount, key);
                handler.sendEmptyMessage(0);
                return;
            }

            if (tempf.isDirectory() && !tempf.isHidden())
                _getsearch(tempf);
            else
            {
                try
                {
                    if (!tempf.isHidden())
                    {
                        msg = Setting.GetText(mContext, "FindFileProcessTips")+tempf.getParentFile().getPath();
                        handler.sendEmptyMessage(0);
                        if (tempf.getName().toLowerCase().indexOf(key.toLowerCase())!=-1)
                        {
                            findCount = findCount + 1;
                            msg = String.format(Setting.GetText(mContext, "FindFilesRes"), findCount, key);
                            handler.sendEmptyMessage(0);
                            Message message = new Message();
                            message.what=1;
                            FileInfo info = new FileInfo();
                            info.path = tempf.getPath();
                            // The name after the last "/" is shown, so "/sdcard/Music/song.mp3"
                            // gives "song.mp3". A path with no "/" gives index -1 and the whole
                            // path.
                            int index = info.path.lastIndexOf("/");
                            info.showName = info.path.substring(index+1);
                            message.obj = info;
                            handler.sendMessage(message);
                            if (findCount >= 50)
                            {
                                isCancel = true;
                                return;
                            }
                        }
                    }
                }catch(Exception ex){
                }
            }
        }
    }

    public class FileInfo{
        String path;
        String showName;
    }

    public class FileItemAdapter extends BaseAdapter{

        @Override
        public int getCount()
        {
            return listApp != null?listApp.size():0;
        }

        @Override
        public Object getItem(int position)
        {
            return listApp != null? listApp.get(position):null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.fos_recom_local_item, null);
                Holder holder = new Holder();
                holder.iView = (ImageView) convertView.findViewById(R.id.icon);
                holder.tView = (TextView)convertView.findViewById(R.id.setting_item_title);
                convertView.setTag(holder);
            }
            Holder holder = (Holder)convertView.getTag();
            FileInfo info = listApp.get(position);
            holder.tView.setText(info.showName);
            // The icon is produced again by `Setting.GetFileIcon` on every bind, including for
            // recycled rows.
            holder.iView.setImageBitmap(Setting.GetFileIcon(mContext, new File(info.path)));
            return convertView;
        }

        private class Holder{
            ImageView iView;
            TextView tView;
        }
    }

    public class AppItemAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // The list is empty until the first search, because `filterApps` is the only method
            // that fills `mFilterApps`.
            return mFilterApps != null? mFilterApps.size():0;
        }

        @Override
        public Object getItem(int position)
        {
            return mFilterApps != null? mFilterApps.get(position):null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.fos_recom_local_item, null);
                Holder holder = new Holder();
                holder.iView = (ImageView) convertView.findViewById(R.id.icon);
                holder.tView = (TextView)convertView.findViewById(R.id.setting_item_title);
                convertView.setTag(holder);
            }
            Holder holder = (Holder)convertView.getTag();
            SystemInfo.PInfo info = mFilterApps.get(position);
            holder.tView.setText(info.appname);
            holder.iView.setImageDrawable(SystemInfo.GetAppIcon(mContext, info));
            return convertView;
        }

        private class Holder{
            ImageView iView;
            TextView tView;
        }
    }

    @Override
    public void onDestroy() {
        // Stops a running walk at its next entry; the worker may still post to `handler` before it
        // returns.
        isCancel=true;
        super.onDestroy();
    }
}
