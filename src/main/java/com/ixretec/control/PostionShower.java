/*
 * Shows one dot per page in a centered row, red for the current page and green for the others, and
 * reports taps on a dot to a listener. The constructor tags each dot with its index; a tap sends
 * that index as a string through a new OperateManager to the listener stored by
 * setOnClickPositionListener. The listener is read at tap time, so it can be set after
 * construction. switchToPage recolors every dot to mark the new page.
 */
package com.ixretec.control;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixretec.R;
import com.ixretec.Setting;
import com.obdevex.control.EventPool;

public class PostionShower extends AbsoluteLayout
{
	private Context context;
	private int pageCount;
	private EventPool.OperateEventListener mic;
	private ImageView[] img;

	private int curPage = 0;

	public PostionShower(Context context, android.widget.AbsoluteLayout.LayoutParams lp, int pageCount)
	{
		super(context);
		this.context = context;
		this.setLayoutParams(lp);
		this.pageCount = pageCount;
		// page dots are only shown for up to 30 pages
		if (pageCount > 30)
			return;
		try
		{
			img = new ImageView[pageCount];
		} catch (OutOfMemoryError e)
		{
			return;
		}
		LinearLayout line = new LinearLayout(context);
		line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		line.setGravity(Gravity.CENTER);
		for (int i = 0; i < pageCount; i++)
		{
			img[i] = new ImageView(context);
			// The tag is the page index, later sent as a string such as "3" to the listener.
			img[i].setTag(i);
			img[i].setImageBitmap(Setting.readBitMap(context,
					curPage == i ? R.drawable.reddot : R.drawable.greendot));
			img[i].setPadding(Setting.int3, 0, 0, 0);
			img[i].setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EventPool.OperateManager manager = new EventPool().new OperateManager();
					manager.addOperateListener(mic);
					manager.fireOperate(v.getTag().toString());
				}
			});
			line.addView(img[i]);
		}
		this.addView(line);
	}

	public void setOnClickPositionListener(EventPool.OperateEventListener mic)
	{
		this.mic = mic;
	}

	/**
	 * Only changes which dot is red; it fires no event.
	 */
	public void switchToPage(int curPage)
	{
		this.curPage = curPage;
		for (int i = 0; i < pageCount; i++)
		{
			try
			{
				img[i].setImageBitmap(Setting.readBitMap(context,
						curPage == i ? R.drawable.reddot : R.drawable.greendot));
			} catch (Exception ex)
			{
			}
		}
	}
}
