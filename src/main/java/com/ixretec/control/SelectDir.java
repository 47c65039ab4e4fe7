/*
 * Presents a paged grid browser over the device file system that lets the user pick a directory, a
 * file, an image or a save location, depending on SelectMode, and reports the choice to one
 * OperateEventListener. The constructor lays out the window, resolves a starting folder and calls
 * browseTo. For a file, browseTo records the pick in txtRes. For a folder, it schedules runnable,
 * which calls fill; fill's handler message builds sorted IconifiedText entries and passes them to
 * initViews, which rebuilds the ScrollLayout of GridView pages. Tapping a grid item feeds its path
 * back into browseTo, so all navigation loops through that chain. txtRes's tag holds the selection
 * that Confirm reports, and Confirm, Clear and Cancel each fire their result and then release the
 * entry lists and the background bitmap.
 */
package com.ixretec.control;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.AlwaysMarqueeTextView;
import com.obdevex.control.EventPool;
import com.obdevex.control.ScrollLayout;
import com.obdevex.control.TextEditView;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.Setting.Rect;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Both mHandler and MessageFileListHandler are non-static inner Handlers, which this annotation
 * keeps lint from flagging.
 */
@SuppressLint("HandlerLeak")
public class SelectDir extends SuperWindow
{
    /**
     * Tapping a folder selects it in Dir and DirFile; in every other mode folders only navigate
     * and tapping a file selects it. Image and ImageHasReset add a preview, only ImageHasReset
     * gives the Clear button a width, and DirFile adds a file-name editor whose text is appended
     * to the chosen folder. Audio, File and Zip take the same path through this class.
     */
    public enum SelectMode
    {
    	Dir,
    	File,
    	Image,
    	ImageHasReset,
    	Audio,
    	DirFile,
    	Zip,
    }
    
    private Context context;
    private SelectMode selectMode;
    private TextView txtTips;
    private WindowButton buttonConfirm;
    private WindowButton buttonReset;
    private WindowButton buttonCancel;
    private TextView txtRes;
    /**
     * Shown while a folder loads; mHandler's message 1 dismisses it.
     */
    private ProgressDialog mypDialog;
    /**
     * Created only in DirFile mode, so any use must be guarded by that mode.
     */
    private TextEditView txtFileName;
    /**
     * Created only in Image and ImageHasReset modes.
     */
    private ImagePreview previewImg;
    
    /**
     * One GridView per page, replaced on every initViews call.
     */
    private GridView[] appPage;
    private Rect rcWnd;
    private Rect rcTips;
    private Rect rcGrid;
    private Rect rcConfirm;
    private ImageButton windowBg;
    /**
     * The listing handed from fill to MessageFileListHandler, which reads it on the looper thread.
     */
    private File[] files;
    private List<IconifiedText> listApp;
    private String sortType;
    private String sortSequcenceType;
    /**
     * After loading, this list holds folders then files and is used directly as the grid's data;
     * fileEntries is only scratch space for the files before the merge.
     */
    private List<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
    private List<IconifiedText> fileEntries = new ArrayList<IconifiedText>();
    /**
     * Base for "." and ".." in browseTo; starts at the root until a folder is browsed.
     */
    private File currentDirectory = new File("/");
    /**
     * Receives every result: a selected path, "" from Clear, or "CloseEvent" from Cancel.
     */
    private EventPool.OperateEventListener mic;
    /**
     * Used only in DirFile mode: the editable name and the extension that Confirm appends to the
     * chosen folder.
     */
    private String fileName = "";
    private String extName = "";
    private int currentPage = 0;
    private PostionShower ps;
    private ScrollLayout mScrollLayout = null;
    /**
     * Recomputed in initViews before any adapter is built, because FileExplorerAdapter slices by
     * it.
     */
    private int APP_PAGE_SIZE = 16;
    /**
     * Owned by this window; it is recycled before being replaced and again on close.
     */
    private Bitmap bmp;
    private List<CheckBox> checkBoxs = new ArrayList<CheckBox>();

    @Override 
    protected void onDetachedFromWindow()
    {
    	super.onDetachedFromWindow();
    }

    /**
     * Releases what this window holds once a result has been fired: both entry lists are emptied
     * and the background bitmap is recycled, so the bitmap must not be drawn afterwards.
     */
    @Override
	public void FireCloseWindows()
    {
    	if(directoryEntries!=null)
    		directoryEntries.clear();
    	if(fileEntries!=null)
    		fileEntries.clear();
        if ( bmp!=null )
        	bmp.recycle();
    }
    
    /**
     * Recycles any previous bitmap before loading the configured one at the current window size,
     * so only one is held at a time.
     */
    private void SetBackground()
    {
    	if( bmp!=null )
    		bmp.recycle();
    	bmp = Setting.GetBitmapFromConfig(context,"AppListBg","wndbg",rcWnd.width,rcWnd.height);
    	windowBg.setImageBitmap(bmp);
    }
    /**
     * Repeats the constructor's layout for new bounds: the optional name editor on top, tips below
     * it, txtRes pinned to the bottom, and the button row centred above txtRes.
     */
    @Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
    {
    	setLayoutParams(lp);
        rcWnd = Setting.GetRect(lp);
        windowBg.setLayoutParams(Setting.CreateLayoutParams(0,0,rcWnd.width,rcWnd.height));
        // A zero rect, so without the name editor the tips start at the top edge.
        Rect rcFileName = Setting.GetRect(new AbsoluteLayout.LayoutParams(0,0,0,0));
        if( selectMode==SelectMode.DirFile )
        {
        	txtFileName.AdjustPosition(Setting.CreateLayoutParams(0,0,rcWnd.width,Setting.int60));
        	rcFileName = Setting.GetRect(txtFileName);
        }
        txtTips.setLayoutParams(Setting.CreateLayoutParams(0,rcFileName.bottom,rcWnd.width,Setting.int40));
        rcTips = Setting.GetRect(txtTips);
        txtRes.setLayoutParams(Setting.CreateLayoutParams(0,rcWnd.height-Setting.int80,rcWnd.width,Setting.int80));
        Rect rcRes = Setting.GetRect(txtRes);
        // Reloads the current folder. The grid rebuild is posted, so initViews later sizes the
        // grid against the rcConfirm computed below.
        browseTo(".");
        rcConfirm = Setting.GetRect(buttonConfirm);
        Rect rcReset = Setting.GetRect(buttonReset);
        Rect rcCancel = Setting.GetRect(buttonCancel);
        // A zero width collapses Reset, so Cancel sits just after Confirm and the centring below
        // counts only the visible buttons.
        if( selectMode!=SelectMode.ImageHasReset )
        	rcReset.width = 0;
        // Left edge centres the whole row including two int5 gaps: a 600-wide window, 100-wide
        // Confirm and Cancel, a zero-width Reset and an int10 of 10 give (600-200-10)/2 = 195,
        // Reset at 300 and Cancel at 305, ending at 405 with 195 spare on each side.
        buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcConfirm.width, rcConfirm.height, (lp.width-rcConfirm.width-rcCancel.width-rcReset.width-Setting.int10)/2, rcWnd.height-rcConfirm.height-rcRes.height));
        rcConfirm = Setting.GetRect(buttonConfirm);
        buttonReset.setLayoutParams(new AbsoluteLayout.LayoutParams(rcReset.width, rcReset.height, rcConfirm.right+Setting.int5, rcConfirm.top));
        rcReset = Setting.GetRect(buttonReset);
        buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcCancel.height, rcReset.right+Setting.int5, rcConfirm.top));
    }

    /**
     * Returns the last path segment passed through Setting.Substring with 8 and "..". Names
     * without a slash, such as "." and "..", are returned unchanged, and a trailing slash is
     * ignored because split drops trailing empty parts, so "/a/b/" yields "b".
     */
    private String GetDisplayTitle(String fileName)
    {
    	String s = fileName;
    	if ( fileName.indexOf("/")!=-1 )
    	{
    		String[] temp = fileName.split("/");
    		s = Setting.Substring(temp[temp.length-1],8,"..");
    	}
    	return s;
    }
    
	/**
	 * Builds the window in order: background, optional name editor, tips, buttons, result text,
	 * optional preview, then the first browse. The flag parameter is the config key under which
	 * the last used folder is stored and read back.
	 */
	@SuppressWarnings("deprecation")
	public SelectDir(final Context context,final String flag,String tips,String initPath,SelectMode selectMode, AbsoluteLayout.LayoutParams lp)
    {
        super(context);
        this.context = context;
        this.selectMode = selectMode;
        setLayoutParams(lp);
        
        rcWnd = Setting.GetRect(lp);
        
        setBackgroundColor(Color.parseColor("#E7E7E7"));
        
        InitSettings();

        windowBg = Setting.AddImageButton(context,this, 0, 0, 0, rcWnd.width, rcWnd.height);
        windowBg.setBackgroundColor(Color.parseColor("#E7E7E7"));
        windowBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        windowBg.setPadding(0,0,0,0);
        
        Rect rcFileName = Setting.GetRect(new AbsoluteLayout.LayoutParams(0,0,0,0));
        if( selectMode==SelectMode.DirFile )
        {
        	// Name and extension come from the caller's initPath, after which initPath is replaced
        	// by a folder under Setting.DownloadDir named by Setting.GetYMD(), created if missing.
        	fileName = Setting.GetFileTitleFromUrl(initPath);
        	extName = Setting.GetFileExtNameFromUrl(initPath);
        	txtFileName = Setting.AddTextEditView(context,this, Setting.GetText(context,"InputSavedFile"),fileName," ",0,0,rcWnd.width,Setting.int60);
        	txtFileName.GetEditText().setTextColor(Color.BLACK);
        	txtFileName.setBackgroundResource(R.drawable.appbutton_middle1_win7);
        	rcFileName = Setting.GetRect(txtFileName);
        	
        	initPath = Setting.DownloadDir+Setting.GetYMD()+"/";
        	if( !new File(initPath).exists() )
        		new File(initPath).mkdirs();
        }
        txtTips = Setting.AddTextView(context,this,tips,0,rcFileName.bottom,rcWnd.width,Setting.int40,true);
        txtTips.setTextColor(Color.BLACK);
        
        txtTips.setBackgroundDrawable(new BitmapDrawable(Setting.readBitMap(context, R.drawable.computer_bottom_bar)));
        rcTips = Setting.GetRect(txtTips);

        // On touch-down it stores the raw screen coordinates in Setting.MouseX and Setting.MouseY
        // and notifies the launcher, ignoring any failure. Returning false lets the event continue
        // to other handlers.
        windowBg.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if( event.getAction() == MotionEvent.ACTION_DOWN )
			    {
			    	Setting.MouseX =   (int) event.getRawX();
			    	Setting.MouseY =   (int) event.getRawY();
			    	try
			    	{
				    	Launcher.getInstance(context).DesktopClick();
					} catch (Exception e) {}
			    }
				return false;
			}
		});
        
        // This position is temporary; the button is re-placed below once txtRes's height is known.
        buttonConfirm = Setting.AddWindowButton(context,this, R.drawable.btn_save, Setting.GetText(context,"Confirm"), 10, rcWnd.height-Setting.int70);
        rcConfirm = Setting.GetRect(buttonConfirm);
        buttonConfirm.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// txtRes starts with tip text and no tag, so Confirm only reports after browseTo
				// has tagged a selection.
				if ( txtRes.getTag() != null && !txtRes.getText().toString().equals("") )
				{
					String path = Setting.DealNull(txtRes.getTag());
					// A file path is cut back to its folder including the slash, e.g.
					// "/sdcard/pics/a.jpg" becomes "/sdcard/pics/". That folder is saved under
					// flag so the next window opens there.
					if ( !path.endsWith("/") )
						path = path.substring(0,path.lastIndexOf("/")+1);
					Setting.SetConfig(context,flag,path);
					EventPool.OperateManager dm = (new EventPool()).new OperateManager();
					dm.addOperateListener(mic);
					// Reports the full tagged path, not the trimmed folder; in DirFile mode the
					// tag is a folder ending in "/", followed by the edited name and extName.
					dm.fireOperate(Setting.DealNull(txtRes.getTag())+(selectMode==SelectMode.DirFile?txtFileName.GetText()+extName:""));
					FireCloseWindows();
				}
				else
				{
					// The message names a folder for Dir and DirFile, and a file otherwise.
					Setting.ShowMessage(context,String.format(Setting.GetText(context,"ConfirmSelectDir"),selectMode==SelectMode.Dir||selectMode==SelectMode.DirFile?Setting.GetText(context,"Foler"):Setting.GetText(context,"File")));
				}
			}
        });
        
        // Fires an empty string as the result, which is how Clear differs from Cancel.
        buttonReset = Setting.AddWindowButton(context,this, R.drawable.btn_repeat, Setting.GetText(context,"Clear"), rcConfirm.width+10, rcConfirm.top);
        Rect rcReset = Setting.GetRect(buttonReset);
        buttonReset.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				EventPool.OperateManager dm = (new EventPool()).new OperateManager();
				dm.addOperateListener(mic);
				dm.fireOperate("");
				FireCloseWindows();
			}
        });

        // Fires the literal "CloseEvent" so the listener can tell a dismissal apart from a choice.
        buttonCancel = Setting.AddWindowButton(context,this, R.drawable.btn_close, Setting.GetText(context,"Cancel"), rcConfirm.width+10, rcConfirm.top);
        Rect rcCancel = Setting.GetRect(buttonCancel);
        buttonCancel.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				EventPool.OperateManager dm = (new EventPool()).new OperateManager();
				dm.addOperateListener(mic);
				dm.fireOperate("CloseEvent");
				FireCloseWindows();
			}
        });
        
        // Holds both the visible selection text and, in its tag, the selected path that Confirm
        // reads.
        txtRes = Setting.AddTextView(context,this,Setting.GetText(context,"SelectDirResTips"),0,rcWnd.height-Setting.int80,rcWnd.width,Setting.int80);
        txtRes.setTextColor(Color.BLACK);
        txtRes.setTextSize(Setting.RatioFont(14));
        txtRes.setGravity(Gravity.TOP);
        txtRes.setBackgroundDrawable(new BitmapDrawable(Setting.readBitMap(context, R.drawable.computer_bottom_bar)));
        Rect rcRes = Setting.GetRect(txtRes);

        if( selectMode!=SelectMode.ImageHasReset )
        	rcReset.width = 0;
        // Same centring as AdjustPosition, now that txtRes and every button have been measured.
        buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcConfirm.width, rcConfirm.height, (lp.width-rcConfirm.width-rcCancel.width-rcReset.width-Setting.int10)/2, rcWnd.height-rcConfirm.height-rcRes.height));
        rcConfirm = Setting.GetRect(buttonConfirm);
        buttonReset.setLayoutParams(new AbsoluteLayout.LayoutParams(rcReset.width, rcReset.height,rcConfirm.right+Setting.int5,rcConfirm.top));
        rcReset = Setting.GetRect(buttonReset);
        buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcCancel.height,rcReset.right+Setting.int5,rcConfirm.top));
        
        buttonConfirm.bringToFront();
        buttonCancel.bringToFront();
        
        if( selectMode==SelectMode.Image || selectMode==SelectMode.ImageHasReset )
        {
        	previewImg = new ImagePreview(context);
        	previewImg.setVisibility(View.INVISIBLE);
        	previewImg.bringToFront();
        	addView(previewImg);
        }
        
        // DirFile always starts in the new save folder; other modes prefer the folder saved under
        // flag, then initPath.
        String path = initPath;
        if( selectMode!=SelectMode.DirFile )
        {
	        path = Setting.GetConfig(context,flag,initPath);
	        if( path.equals("") )
	        {
	        	path = initPath;
	        }
        }
        // Each fallback covers a missing folder: a saved path that no longer exists falls back to
        // Setting.SDCardDir, and if that is missing too, to "/".
        if ( !new File(path).exists() )
        {
        	path = Setting.SDCardDir;	
        }
        if( !new File(path).exists() )
        	path = "/";
        browseTo(path);

        SetBackground();
    }
    
    public void setOnSelectedDirListener( EventPool.OperateEventListener mic )
    {
    	this.mic = mic;
    }
    
    /**
     * Resolves "." to the current folder and ".." to its parent before browsing; at the root ".."
     * yields null, which the File overload treats as a no-op.
     */
    private void browseTo(String aDirectory)
    {
    	File file;
    	
    	if ( aDirectory.equals(".") )
    		file = currentDirectory;
    	else if ( aDirectory.equals("..") )
    		file = currentDirectory.getParentFile();
    	else
    		file = new File(aDirectory);
    	
    	browseTo(file);
    }
    
    private void browseTo(File aDirectory)
    {
        try
        {
        	// Anything else, a file or null, goes to the else branch; a null there throws on
        	// getPath and is swallowed by the catch, so nothing changes.
        	if ( aDirectory != null && aDirectory.isDirectory() )
        	{
            	currentDirectory = aDirectory;
	        	// In folder modes, entering a folder also selects it; a trailing slash is added so
	        	// Confirm keeps the whole path.
	        	if ( selectMode == SelectMode.Dir || selectMode == SelectMode.DirFile )
	        	{
	            	String path = aDirectory.getPath();
	            	if ( !path.endsWith("/") )
	            		path += "/";
	        		txtRes.setText(Setting.GetText(context,"TheSelectDir")+"\n"+path);
	        		txtRes.setTag(path);
				}
	            
            	curDirectory = aDirectory;
            	// Folders with more than 20 entries show a cancelable progress dialog before the
            	// listing is built.
            	if(curDirectory.listFiles()!=null)
    		    	if(curDirectory.listFiles().length > 20)
    		    		mypDialog = ProgressDialog.show(context, Setting.GetText(context,"Tips"), Setting.GetText(context,"LoadingFileTips"), false, true);
            	// Listing is deferred by 100 ms through mHandler so the dialog can appear first.
            	mHandler.postDelayed(runnable, 100);
            }
            else if ( selectMode != SelectMode.Dir && selectMode != SelectMode.DirFile )
            {
            	// Image modes also show the picked file in the preview and raise it above the
            	// grid.
            	if ( selectMode == SelectMode.Image || selectMode == SelectMode.ImageHasReset )
            	{
            		previewImg.SetImageUrl(aDirectory.getPath());
            		previewImg.bringToFront();
            	}
            	txtRes.setText(Setting.GetText(context,"TheSelectFile")+"\n"+aDirectory.getPath());
            	txtRes.setTag(aDirectory.getPath());
            }
        }
        catch(Exception e)
        {
        }
    }
    /**
     * Folder read by runnable; set in browseTo just before runnable is posted.
     */
    private File curDirectory=null;
    /**
     * Clears both lists and stores the listing for MessageFileListHandler. A null listing, such as
     * an unreadable folder, goes straight to initViews with only the "." and ".." entries.
     */
    private void fill(File[] files){
        directoryEntries.clear();
        fileEntries.clear();
        this.files=files;
        if ( files == null )
        	initViews(directoryEntries);
        else 
        {
        	// Only while mypDialog is unset, a folder containing any image file also gets the
        	// progress dialog, checked by extension match against png, gif, jpg, jpeg and bmp.
        	if(mypDialog==null)
        	{
        		boolean isFoundImg = false;
        		for ( File currentFile : files )
        	    {
        			if ( currentFile.isFile() )
        			{
	        	    	if ( Setting.checkEndsWithInStringArray(currentFile.getPath(),new String[]{"png","gif","jpg","jpeg","bmp"}) )
	        	    	{
	        	    		isFoundImg = true;
	        	    		break;
	        	    	}
        			}
        	    }	
        		if(isFoundImg)
        			mypDialog = ProgressDialog.show(context, Setting.GetText(context,"Tips"), Setting.GetText(context,"LoadingFileTips"), false, true);
        	}
        	// The handler is bound to the calling thread's looper, the one mHandler runs on, so
        	// the list building and view rebuilding in handleMessage stay on that thread. The
        	// started thread only sends the message.
        	Looper looper = Looper.myLooper();
        	messageFileListHandler = new MessageFileListHandler(looper);
        	new Thread(){
        		@Override
        		public void run() {
        			messageFileListHandler.sendMessage(Message.obtain());
        		}
        	}.start();
        }
    }
	/**
	 * Runs on mHandler's thread: it lists curDirectory, starts the load, then queues message 1 to
	 * dismiss the dialog.
	 */
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			fill(curDirectory.listFiles());
			mHandler.sendEmptyMessageDelayed(1, 0);
		}};
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		switch(msg.what) {

		case 1:// loading finished, close the progress dialog
			if(mypDialog!=null)
				mypDialog.dismiss();
			break;
		}
		};
	};
    /** Sets the default sort type and sort order used when comparing IconifiedText entries */
	private void InitSettings()
	{
		sortType = "SortByName";
		sortSequcenceType = "SortASC";
	}
	
	/**
	 * Builds the folder view from files: non-hidden folders and all files are sorted separately
	 * with IconifiedText.compareTo, then files are appended after folders, and the merged list
	 * goes to initViews.
	 */
	class MessageFileListHandler extends Handler{

		public MessageFileListHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			for ( File currentFile : files )
		    {
		        if ( currentFile.isDirectory() )
		        {
		        	if ( !currentFile.isHidden() )
		        		directoryEntries.add(new IconifiedText(currentFile.getPath(),currentFile.lastModified(),currentFile.length()));
		        }
		        else
		        {
		        	fileEntries.add(new IconifiedText(currentFile.getPath(),currentFile.lastModified(),currentFile.length()));
		        }
		    }
		    Collections.sort(directoryEntries);
		    Collections.sort(fileEntries);
		    for (int i = 0; i < fileEntries.size(); i++)
		    {
		    	directoryEntries.add(fileEntries.get(i));
		    }
		    fileEntries.clear();
		    initViews(directoryEntries);
		}
	}
	
	private MessageFileListHandler messageFileListHandler;

	/**
	 * Rebuilds the paged grid from scratch for the given entries. It replaces the ScrollLayout,
	 * the page indicator and every GridView, and it mutates the passed list by inserting "." and
	 * "..".
	 */
	public void initViews(List<IconifiedText> listAppData)
	{
		 listApp = listAppData;
		 
		 if ( listApp == null )
			 listApp = new ArrayList<IconifiedText>();
		 // Inserting ".." then "." at index 0 leaves ".", "..", then the entries. The list
		 // therefore never has fewer than two items, so PageCount is at least 1. fill clears the
		 // list first, so these entries do not pile up.
		 listApp.add(0, new IconifiedText("..",0,0));
		 listApp.add(0, new IconifiedText(".",0,0));
		 
		 checkBoxs.clear();
		 if(mScrollLayout!=null)
		 {
			 mScrollLayout.removeAllViews();
			 removeView(mScrollLayout);
			 mScrollLayout = null;
		 }
		 mScrollLayout = new ScrollLayout(context,null);
		 // The grid fills the band between the bottom of the tips and the top of the button row.
		 addView(mScrollLayout, new AbsoluteLayout.LayoutParams(rcWnd.width, rcConfirm.top-rcTips.bottom, 0, rcTips.bottom));
		 rcGrid = Setting.GetRect(mScrollLayout);
		 
	     int width = Setting.int110;
	     int height = Setting.int110;
	     int cols = Setting.ScreenWidth / width;
	     int rows = rcGrid.height / height;
	 	 // Page size is how many 110-unit cells fit: columns across the full screen width times
	 	 // rows in the grid height, e.g. a 720-wide screen and 440-high grid give 6 x 4 = 24 items
	 	 // per page; at least one, so a grid shorter than one cell still gets pages.
	 	 APP_PAGE_SIZE = Math.max(1, rows * cols);  //计算每一页放置的App个数
		 // For example, 50 entries with 24 per page give ceil(50/24) = 3 pages.
		 int PageCount = (int) Math.ceil((float)listApp.size() / APP_PAGE_SIZE);
		 // Up to 5 pages every adapter is filled here; beyond that only page 0 is filled here and
		 // the others get an adapter when they are switched to, which keeps large folders cheap to
		 // open.
		 mScrollLayout.setNotNeedRefresh(PageCount>5?false:true);
		 // ps is rebuilt with the new page count in a strip near the bottom edge.
		 if(ps!=null)
	   	 {
			 this.removeView(ps);
	     }
		 ps = new PostionShower(context, new AbsoluteLayout.LayoutParams(rcWnd.width, Setting.int16, 0, (rcWnd.height - Setting.int20)), PageCount)  ;
		 // Tapping a position in ps gives the page index as the event parameter; past five pages
		 // that page gets its adapter now, then the layout and indicator move to it.
		 ps.setOnClickPositionListener(new EventPool().new OperateEventListener(){

				@Override
				public void Operate(EventPool.OperateEvent e)
				{
					String page = e.getPara().toString();
					currentPage = Integer.parseInt(page);
					if(PageCount>5)
						appPage[currentPage].setAdapter(new FileExplorerAdapter(context, listApp , currentPage));
					mScrollLayout.setToScreen(currentPage);
					if(ps!=null)
					ps.switchToPage(currentPage);
				}});
		 addView(ps);
		 // A single page needs no indicator, so it is hidden.
		 ps.setVisibility(PageCount==1?View.INVISIBLE:View.VISIBLE);
	     ps.bringToFront();
		 appPage = new GridView[PageCount];
		 for (int i = 0; i < PageCount; i++) 
		 {
		     appPage[i] = new GridView(context);
		     // Page 0 is always filled so the first screen shows entries without a switch.
		     if(i==0 || PageCount<=5)
		    	 appPage[i].setAdapter(new FileExplorerAdapter(context, listApp , i));
		     appPage[i].setNumColumns(cols);
		     // Tapping "." or ".." navigates through browseTo's special names, while any other
		     // entry passes its full path.
		     appPage[i].setOnItemClickListener(new AdapterView.OnItemClickListener()
		     {
		    	 @Override
		    	 public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		    	 {
		    		IconifiedText item = (IconifiedText)parent.getItemAtPosition(position);
		 			browseTo(item.getText());
		    	}
		      });
		     appPage[i].setOnTouchListener(new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if( event.getAction() == MotionEvent.ACTION_DOWN  )
					    {
					    	Setting.MouseX =   (int) event.getRawX();
					    	Setting.MouseY =   (int) event.getRawY();
					    	try
					    	{
						    	Launcher.getInstance(context).DesktopClick();
							} catch (Exception e) {}
					    }
						return false;
					}
				});
		     // Page swipes report the new index; past five pages the target page gets a fresh
		     // adapter, as in the ps click path.
		     mScrollLayout.setOnSwichedPage(new EventPool().new OperateEventListener(){

					@Override
					public void Operate(EventPool.OperateEvent e)
					{
						currentPage = Integer.parseInt(e.getPara().toString());
						if(PageCount>5)
							appPage[currentPage].setAdapter(new FileExplorerAdapter(context, listApp , currentPage));
						if(ps!=null)
							ps.switchToPage(currentPage);
					}});
		     mScrollLayout.addView(appPage[i]);
		 }
		 
	     // Any child tagged with a name starting "SelectDir" must be a SelectDir, or the cast
	     // throws. Such children are resized to this whole window and raised above the new grid.
	     for ( int ctrlIndex = 0; ctrlIndex < getChildCount(); ctrlIndex++ )
	        if ( getChildAt(ctrlIndex).getTag() != null )
	         {
	             String wndName = getChildAt(ctrlIndex).getTag().toString();
	             if ( wndName.startsWith("SelectDir") )
	             {
	                 ((SelectDir)getChildAt(ctrlIndex)).AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width,rcWnd.height,0,0));
	                 ((SelectDir)getChildAt(ctrlIndex)).bringToFront();
	             }
	         }
	}
	
	
	
	/**
	 * Serves one page of the shared list; each instance copies its slice when constructed.
	 */
	private class FileExplorerAdapter extends BaseAdapter
	{
		private List<IconifiedText> list = new ArrayList<IconifiedText>();
		
		public FileExplorerAdapter(Context c,List<IconifiedText> fileList,int page)
		{
			// Page -1 yields an empty adapter. Otherwise it takes indices page*APP_PAGE_SIZE up to
			// the next page start, capped at the list size, e.g. page 2 of 24 covers 48 to 71.
			if(page!=-1)
			{
				 int i=page * APP_PAGE_SIZE;
			     int iEnd=i+APP_PAGE_SIZE;
			     for(;i<fileList.size()&&i<iEnd;i++ )
			     {
			    	 list.add(fileList.get(i));
			     }
			}
		}
		
		@Override
		public int getCount()
		{
			return list.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * Builds a vertical cell of icon and marquee name once per recycled view and stores the
		 * holder in the tag, so reused views only get a new icon and title.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			
			if ( convertView == null )
			{
				LinearLayout myLayout = new LinearLayout(context);
				holder = new ViewHolder();
				holder.icon = new ImageView(context);  
				holder.icon.setLayoutParams(new GridView.LayoutParams(Setting.int72, Setting.int72));
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.icon.setPadding(Setting.int8, Setting.int8, Setting.int8, 0);
				myLayout.addView(holder.icon);

				holder.txtName = Setting.AddAlwaysMarqueeTextView(context,myLayout,"",0,0,0,0);
				holder.txtName.setGravity(Gravity.TOP|Gravity.CLIP_HORIZONTAL|Gravity.CENTER_HORIZONTAL);
				holder.txtName.setTextColor(Color.BLACK);
				holder.txtName.setTextSize(Setting.RatioFont(14));
				holder.txtName.setPadding(Setting.int8, Setting.int8, 0, 0);
			    
			    myLayout.setOrientation(LinearLayout.VERTICAL);
			    myLayout.setGravity(Gravity.CENTER);
			    myLayout.addStatesFromChildren();
			    
			    convertView = myLayout;
			    convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			IconifiedText dp = list.get(position);

			// The icon is chosen by Setting.GetFileIcon from the full path, while the label is
			// shortened by GetDisplayTitle.
			holder.icon.setImageBitmap(Setting.GetFileIcon(context,dp.mText));
			holder.txtName.setText(GetDisplayTitle(dp.mText));

		    return convertView;
		}
		
	    private class ViewHolder
	    {
	    	ImageView icon;
			AlwaysMarqueeTextView txtName;
	    	CheckBox cbSelect;
	    	TextView txtSize;
	    	TextView txtDate;
	    }
	}
	
	/**
	 * Holds a full path plus its size and modified time as zero-padded strings, and orders entries
	 * by the outer window's sortType and sortSequcenceType.
	 */
	public class IconifiedText implements Comparable<IconifiedText>
	{
		private String mText = "";
		private String modifyDate="";
		private String fileSize="";
		private boolean mSelectable = true;
		
		public IconifiedText(String text, long modifyDate, long fileSize)
		{
			// Padding to 15 digits makes string order match numeric order for non-negative values,
			// e.g. 9 becomes "000000000000009", which sorts before "000000000000010".
			this.fileSize = String.format("%015d", fileSize);
			this.modifyDate = String.format("%015d", modifyDate);
			mText = text;
		}
		
		public boolean isSelectable()
		{
			return mSelectable;
		}
		
		public void setSelectable(boolean selectable)
		{
			mSelectable = selectable;
		}
		
		public String getText()
		{
			return mText;
		}
		
		private String getFileSize()
		{
			return fileSize;
		}
		
		private String getModifyDate()
		{
			return modifyDate;
		}
		
		public void setText(String text)
		{
			mText = text;
		}
		
		/**
		 * Reads the outer fields on each call, so InitSettings must run before any sort. Date and
		 * size compare the padded strings, and any other sortType compares names.
		 */
		@Override
		public int compareTo(IconifiedText other)
		{
			if ( sortType.equals("SortByDate") )
			{
				if ( sortSequcenceType.equals("SortASC") )
				{
					return getModifyDate().compareTo(other.getModifyDate());
				}
				else
				{
					return other.getModifyDate().compareTo(getModifyDate());
				}
			}
			else if ( sortType.equals("SortBySize") )
			{
				if ( sortSequcenceType.equals("SortASC") )
				{
					return getFileSize().compareTo(other.getFileSize());
				}
				else
				{
					return other.getFileSize().compareTo(getFileSize());
				}
			}
			else
			{
				if ( sortSequcenceType.equals("SortASC") )
				{
					// Lower-casing both names makes the order case-insensitive, so "a.txt" sorts
					// before "B.txt".
					return mText.toLowerCase().compareTo(other.getText().toLowerCase());
				}
				else
				{
					return other.mText.toLowerCase().compareTo(getText().toLowerCase());
				}
			}
		}
	}
}
