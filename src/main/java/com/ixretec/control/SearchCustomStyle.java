/*
 * Shows a full-window panel for picking a desktop style: a title, a web page between the title and
 * a bottom button row, and a Close button. When the web page reports a style link, or Confirm is
 * pressed, download parses the link, asks the user to confirm, and then shows a DownloadProcessBar
 * over the whole window that saves the zip into the cache directory. When the download finishes,
 * the zip is checked so that no entry lands outside CurrentAppPath, then unpacked there, and the
 * one listener set by setOnGetStyleCompleteListener is given the style name. Close gives that same
 * listener "CloseEvent" instead. AdjustPosition redoes the constructor's layout for a new size.
 */
package com.ixretec.control;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretec.R;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.DownloadProcessBar;
import com.obdevex.control.EventPool;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.Setting;
import com.obdevex.mobiletool.ZipToFile;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SearchCustomStyle extends SuperWindow{
    private ImageButton windowBg;
    private Setting.Rect rcWnd;
    private WindowButton buttonCancel;
    private WindowButton buttonConfirm;
    private WebControl wc;
    /**
     * Last link reported by the web page. Confirm reuses it, so it holds the empty string until
     * the page reports one.
     */
    private String url = "";
    private String iconPath = "";
    /**
     * Background bitmap sized to the window. It is recycled before a replacement is loaded, on
     * Close, and after a style is installed.
     */
    private Bitmap bmp;
    /**
     * The one listener that gets the outcome: "CloseEvent" on Close, or the style name after a
     * successful install.
     */
    private EventPool.OperateEventListener mic;

    private TextView txtTips;
    private Context context;
    public SearchCustomStyle(Context context, String title, String iconPath, String webUrl, AbsoluteLayout.LayoutParams lp){
        super(context);
        this.context = context;
        this.iconPath = iconPath;
        setLayoutParams(lp);
        rcWnd = com.ixretec.Setting.GetRect(lp);

        // A disabled full-size image button that serves only as the grey background and holds the
        // background bitmap.
        windowBg = com.ixretec.Setting.AddImageButton(context, this, 0, 0, 0, rcWnd.width, rcWnd.height);
        windowBg.setEnabled(false);
        windowBg.setBackgroundColor(Color.parseColor("#E7E7E7"));
        windowBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        windowBg.setPadding(0, 0, 0, 0);

        txtTips = com.ixretec.Setting.AddTextView(context, this, title, 0, 0, rcWnd.width, com.ixretec.Setting.int60);
        txtTips.setTextColor(Color.BLACK);
        txtTips.setGravity(Gravity.CENTER);
        txtTips.setTextSize(com.ixretec.Setting.RatioFont(16));

        Setting.Rect rcTips = com.ixretec.Setting.GetRect(txtTips);

        // Both buttons are first put at provisional spots near the bottom so their sizes can be
        // read. They are moved to their final places once both widths are known.
        buttonConfirm = com.ixretec.Setting.AddWindowButton(context, this, R.drawable.btn_save, com.ixretec.Setting.GetText(context, "Confirm"), 10, rcWnd.height - com.ixretec.Setting.int70);
        Setting.Rect rcConfirm = com.ixretec.Setting.GetRect(buttonConfirm.getLayoutParams());
        buttonConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                download(url);
            }
        });

        buttonCancel = com.ixretec.Setting.AddWindowButton(context, this, R.drawable.btn_close, com.ixretec.Setting.GetText(context, "ButtonClose"), rcConfirm.width + 10, rcConfirm.top);
        Setting.Rect rcCancel = com.ixretec.Setting.GetRect(buttonCancel);
        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh OperateManager is built for each fire, so the close reaches only the
                // listener stored in mic at click time.
                EventPool.OperateManager om = (new EventPool()).new OperateManager();
                om.addOperateListener(mic);
                om.fireOperate("CloseEvent");

                // The listener is notified before the background bitmap is recycled.
                if(bmp != null){
                    bmp.recycle();
                }
            }
        });


        // Zero width collapses Confirm, so only Close is visible, and Close is placed roughly
        // centred. For a 600-wide window and a 100-wide Close, Confirm's x is (600-100-0-10)/2 =
        // 245, so Close spans 255 to 355. Confirm sits flush with the bottom edge, and Close takes
        // its top.
        rcConfirm.width = 0;
        buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcConfirm.width, rcConfirm.height, (lp.width - rcCancel.width - rcConfirm.width - 10) / 2, rcWnd.height - rcConfirm.height));
        // Re-read so that right and top reflect the new placement, since Close is positioned from
        // them.
        rcConfirm = com.ixretec.Setting.GetRect(buttonConfirm.getLayoutParams());
        buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcCancel.height, rcConfirm.right + 10, rcConfirm.top));

        // The web page fills the band from the title's bottom to 10 pixels above the button row.
        wc = new WebControl(context, new AbsoluteLayout.LayoutParams(rcWnd.width, rcConfirm.top - rcTips.bottom - 10, 0, rcTips.bottom), com.ixretec.Setting.GetUrl(context, webUrl));
        wc.bringToFront();
        wc.setTag("WebControl");
        // A link from the page is stored so that Confirm can reuse it, and it also starts the
        // download at once.
        wc.setOnGetUrlListener(new EventPool().new OperateEventListener() {
            @Override
            public void Operate(EventPool.OperateEvent oe) {
                url = oe.getPara().toString();
                download(url);
            }
        });

        wc.setBackgroundColor(Color.TRANSPARENT);
        wc.wv.setBackgroundColor(Color.TRANSPARENT);
        addView(wc);

        SetBackground();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    public void AdjustPosition(AbsoluteLayout.LayoutParams lp){
        setLayoutParams(lp);
        rcWnd = com.ixretec.Setting.GetRect(lp);
        windowBg.setLayoutParams(com.ixretec.Setting.CreateLayoutParams(0, 0, rcWnd.width, rcWnd.height));

        txtTips.setLayoutParams(com.ixretec.Setting.CreateLayoutParams(0, 0, rcWnd.width, com.ixretec.Setting.int60));
        Setting.Rect rcTips = com.ixretec.Setting.GetRect(txtTips);

        Setting.Rect rcConfirm = com.ixretec.Setting.GetRect(buttonConfirm.getLayoutParams());
        Setting.Rect rcCancel = com.ixretec.Setting.GetRect(buttonCancel);

        rcConfirm.width = 0;
        buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcConfirm.width, rcConfirm.height, (lp.width - rcCancel.width - rcConfirm.width - 10) / 2, rcWnd.height - rcConfirm.height));
        rcConfirm = com.ixretec.Setting.GetRect(buttonConfirm.getLayoutParams());
        buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcCancel.height, rcConfirm.right + 10, rcConfirm.top));

        wc.AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, rcConfirm.top - rcTips.bottom - 10, 0, rcTips.bottom));

        // Any progress bar still showing is found by its tag prefix and stretched over the whole
        // window again.
        for(int ctrlIndex = 0;ctrlIndex < getChildCount();ctrlIndex++) {
            if (getChildAt(ctrlIndex).getTag() != null && getChildAt(ctrlIndex).getTag().toString().startsWith("DownloadProcessBar")) {
                DownloadProcessBar dpb = (DownloadProcessBar) getChildAt(ctrlIndex);
                dpb.AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
            }
        }
    }


    /**
     * The old bitmap is recycled before the field is replaced, so only one is held at a time.
     */
    private void SetBackground(){
        if(this.bmp != null){
            this.bmp.recycle();
        }

        bmp = com.ixretec.Setting.GetBitmapFromConfig(context, "AppListBg", "wndbg", rcWnd.width, rcWnd.height);
        if(windowBg != null) {
            windowBg.setImageBitmap(bmp);
        }
    }

    // 去掉前4个字符后的格式: 压缩包地址|...|风格名称
    private void download(final String url){
        // The first four characters of the url are a prefix that is dropped, so a url shorter than
        // four characters throws here. Only the first and third '|' fields are used:
        // "xxxxa.zip|b|Blue" gives zipPath "a.zip" and skinName "Blue".
        String s = url.substring(4);
        // Links with fewer than three '|' fields are ignored, and no dialog is shown.
        if(s.split("\\|").length < 3){
            return;
        }
        final String zipPath = s.split("\\|")[0];
        final String skinName = s.split("\\|")[2];
        // The message asks whether to switch the desktop style to skinName. Only the positive
        // button starts a download.
        CommonDialog dialog = new CommonDialog(context)
                .setTitle(com.ixretec.Setting.GetText(context, "Tips"))
                .setMessage(new StringBuilder("您确定要将桌面风格切换为“").append(skinName).append("”吗？").toString())
                .setIconId(R.drawable.icon_question)
                .setPositiveButton(com.ixretec.Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        File f = context.getCacheDir();
                        // The zip goes into the app cache directory under a name built from
                        // GenerateCheckCode(6).
                        String targetPath = new StringBuilder(f.getAbsolutePath()).append("/").append(com.ixretec.Setting.GenerateCheckCode(6)).append(".zip").toString();
                        final DownloadProcessBar dpb = new DownloadProcessBar(context, zipPath, targetPath, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
                        // AdjustPosition finds the bar by this tag prefix, and CloseWindow is
                        // passed the same tag.
                        dpb.setTag("DownloadProcessBar");
                        dpb.setOnDownloadCompleteListener(new EventPool().new OperateEventListener() {
                            @Override
                            public void Operate(EventPool.OperateEvent oe) {
                                // The event carries either the downloaded file path or the text
                                // "CloseEvent", which skips the install. The progress bar is
                                // closed in both cases.
                                String zipPath = oe.getPara().toString();
                                CloseWindow("DownloadProcessBar");
                                if(!zipPath.equals("CloseEvent")) {
                                    try {
                                        // Every entry is checked before anything is unpacked, so a
                                        // rejected archive throws before any file is written. The
                                        // style name reaches mic only when both steps succeed.
                                        checkZipEntries(zipPath, com.ixretec.Setting.CurrentAppPath);
                                        ZipToFile.upZipFile(zipPath, com.ixretec.Setting.CurrentAppPath);

                                        EventPool.OperateManager om = (new EventPool()).new OperateManager();
                                        om.addOperateListener(mic);
                                        om.fireOperate(skinName);

                                        // As on Close, the background bitmap is released after the
                                        // listener has been told.
                                        if (bmp != null) {
                                            bmp.recycle();
                                        }
                                    }catch(Exception ex){
                                    }
                                }
                            }
                        });
                        addView(dpb);
                        dpb.bringToFront();
                    }

                }).setNegativeButton(com.ixretec.Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //取消按钮事件
                        dialog.cancel();
                    }
                });
        dialog.show();
    }

    /**
     * Throws IOException if any entry's canonical path falls outside baseDir. Canonical paths
     * resolve ".." and links, so with base /data/app the entry "../x" becomes /data/x and fails.
     * Adding the separator to the prefix test stops /data/app2/f from passing as inside /data/app.
     * An archive with no entries passes.
     */
    private static void checkZipEntries(String zipPath, String baseDir) throws IOException {
        String basePath = new File(baseDir).getCanonicalPath();
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String entryPath = new File(basePath, entries.nextElement().getName()).getCanonicalPath();
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                    throw new IOException("Zip entry outside target directory: " + entryPath);
                }
            }
        } finally {
            // Closed in finally, so the file is released even when an entry is rejected.
            zip.close();
        }
    }

    /**
     * Only one listener is held, and a new call replaces the previous one.
     */
    public void setOnGetStyleCompleteListener(EventPool.OperateEventListener mic){
        this.mic = mic;
    }
}
