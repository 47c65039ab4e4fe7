/*
 * A password-recovery form. It stacks title and description labels, an email field, a read-only
 * check code and a field for typing that code, with Confirm and Cancel buttons centred below them.
 * Confirm checks the typed code against the shown one and validates the email, then asks the
 * WebTransfer to visit a server page. That page's title comes back through the title listener,
 * must start with "cmd:", and its remainder picks the outcome in getFindStatus. AdjustPosition
 * repeats the constructor's stacking for a new size, and each failed attempt regenerates the check
 * code.
 */
package com.ixretec;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.ixretec.control.SuperWindow;
import com.obdevex.control.EventPool;
import com.obdevex.control.TextEditView;
import com.obdevex.control.WebTransfer;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.Setting.Rect;
import com.obdevex.mobiletool.UrlEncode;

public class FindPass extends SuperWindow
{
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		setLayoutParams(lp);
		// Each control is placed at the bottom of the rectangle of the one above it, so these
		// steps must run top to bottom: title, description, email, shown code, typed code.
		rcWnd = Setting.GetRect(lp);
		labelTitle.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int60));
		Rect rcTitle = Setting.GetRect(labelTitle);
		// the description is int60 high, so the buttons stay inside a landscape window (FindPass does not scroll)
		labelDesc.setLayoutParams(Setting.CreateLayoutParams(0, rcTitle.bottom, lp.width, Setting.int60));
		
		Rect rcDesc = Setting.GetRect(labelDesc);
		textEmail.AdjustPosition(Setting.CreateLayoutParams(10, rcDesc.bottom, lp.width - 20, Setting.int60));

		Rect rcEmail = Setting.GetRect(textEmail);
		textVerify1.AdjustPosition(Setting.CreateLayoutParams(rcEmail.left, rcEmail.bottom, rcEmail.width, rcEmail.height));
		
		Rect rcVerify1 = Setting.GetRect(textVerify1);
		textVerify.AdjustPosition(Setting.CreateLayoutParams(rcEmail.left, rcVerify1.bottom, rcEmail.width, rcEmail.height));
		
		// The buttons keep the size and top they got in the constructor; only their x is
		// recentred. With lp.width 480 and both buttons 150 wide, confirm goes to
		// (480-150-150-10)/2 = 85.
		Rect rcLogin = Setting.GetRect(buttonConfirm);
		Rect rcCancel = Setting.GetRect(buttonCancel);
		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width - rcLogin.width - rcCancel.width - 10) / 2, rcLogin.top));
		// Re-read because the confirm button has just moved: its new right edge (85+150 = 235 in
		// the example) places cancel 10 pixels after it, at 245.
		rcLogin=Setting.GetRect(buttonConfirm);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));
	}

	private TextView labelTitle;
	private TextView labelDesc;

	private TextEditView textEmail;
	private TextEditView textVerify;
	private TextEditView textVerify1;

	private WindowButton buttonConfirm;
	private WindowButton buttonCancel;
	
	/**
	 * Loads the recovery page and reports the page title back to the listener set in the
	 * constructor.
	 */
	private WebTransfer wt;

	public FindPass(final Context context, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		setLayoutParams(lp);
		labelTitle = Setting.AddTextView(context, this, Setting.GetText(context,"FindPassTitle"), 0, 0, lp.width, Setting.int60);
		labelTitle.setGravity(Gravity.CENTER);
		labelTitle.setTextColor(Color.BLACK);
		labelTitle.setTextSize(Setting.RatioFont(20));

		Rect rcTitle = Setting.GetRect(labelTitle);
		labelDesc = Setting.AddTextView(context, this, Setting.GetText(context,"FindPassDesc"), 0, rcTitle.bottom, lp.width, Setting.int60);
		labelDesc.setGravity(Gravity.CENTER_VERTICAL);
		labelDesc.setTextSize(Setting.RatioFont(14));
		labelDesc.setTextColor(Color.BLACK);

		Rect rcDesc = Setting.GetRect(labelDesc);
		textEmail = Setting.AddTextEditView(context, this, Setting.GetText(context,"EmailTitle"), "@", Setting.GetText(context,"EmailHint"), 10, rcDesc.bottom, lp.width - 20, Setting.int60);

		Rect rcEmail = Setting.GetRect(textEmail);
		// Disabled so the user can only copy it into textVerify; this first 6-character code is
		// replaced by the SetCheckCode call further down.
		textVerify1 = Setting.AddTextEditView(context, this, Setting.GetText(context,"VerifyDesc"), Setting.GenerateCheckCode(6), "", rcEmail.left, rcEmail.bottom, rcEmail.width, rcEmail.height);
		textVerify1.SetEnable(false);
		
		Rect rcVerify1 = Setting.GetRect(textVerify1);
		textVerify = Setting.AddTextEditView(context, this, Setting.GetText(context,"InputVerifyDesc"), "", Setting.GetText(context,"InputVerifyHint"), rcEmail.left, rcVerify1.bottom, rcEmail.width, rcEmail.height);

		Rect rcVerify = Setting.GetRect(textVerify);
		buttonConfirm = Setting.AddWindowButton(context, this, R.drawable.btn_save, Setting.GetText(context,"Confirm"), 10, rcVerify.bottom + 20);
		buttonConfirm.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				getPass();
			}
		});

		// Cancel is first placed to the right of an unmoved confirm button; both buttons are
		// recentred once both widths are known.
		Rect rcLogin = Setting.GetRect(buttonConfirm);
		buttonCancel = Setting.AddWindowButton(context, this, R.drawable.btn_close, Setting.GetText(context,"Cancel"), rcLogin.width + 10, rcLogin.top);
		buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Setting.CloseWindowInButton(context, v);
			}
		});

		Rect rcCancel = Setting.GetRect(buttonCancel);
		// Same centring as in AdjustPosition, done here for the initial size.
		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width - rcLogin.width - rcCancel.width - 10) / 2, rcLogin.top));
		rcLogin=Setting.GetRect(buttonConfirm);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));
		
		SetCheckCode();
		
		wt = new WebTransfer(context, Setting.GetText(context, "FindPassProcess"));
		wt.setOnGetTitleListener(new EventPool().new OperateEventListener()
		{
			@Override
			public void Operate(EventPool.OperateEvent event)
			{
				// The title tags are stripped, so "<title>cmd:1</title>" becomes "cmd:1" and then
				// "1". A title without the prefix only shows the failure message, and the check
				// code stays as it was.
				String title = event.getPara().toString().replace("<title>", "").replace("</title>", "");
				if (title.startsWith("cmd:"))
				{
					title = title.substring(4);
					getFindStatus(title);
				}
				else
				{
					Setting.ShowMessage(context, Setting.GetText(context,"StatisticFailure"));
				}
			}
		});
		// Added at zero size so it belongs to the window without taking any visible space.
		addView(wt, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
	}

	private void getFindStatus(String updateStatus)
	{
		
		// "1" means success: the message is formatted with the email and the window closes. "2"
		// and any other value, including empty, show different failure messages and regenerate the
		// code.
		if (updateStatus.equals("1"))
		{
			Setting.ShowMessage(context, String.format(Setting.GetText(context,"FindPassSuccess"), textEmail.GetText().trim()));
			Close();
		}
		else if (updateStatus.equals("2"))
		{
			SetCheckCode();
			Setting.ShowMessage(context, Setting.GetText(context,"FindPassFalureEmail"));
		}
		else
		{
			SetCheckCode();
			Setting.ShowMessage(context, Setting.GetText(context,"FindPassFalureSingal"));
		}
	}

	private void getPass()
	{
		String email = textEmail.GetText().trim();
		// Both codes are lower-cased, so the comparison ignores case. An empty shown code is
		// rejected even when the typed code is also empty.
		String verify = textVerify.GetText().trim().toLowerCase();
		String verify1 = textVerify1.GetText().trim().toLowerCase();
		if (!verify.equals(verify1) || verify1.equals(""))
		{
			Setting.ShowMessage(context, Setting.GetText(context,"VerifyIsNeed"));
			SetCheckCode();
			return;
		}

		// The email is checked only after the code matches, so a wrong code is reported first.
		if (!Setting.IsEmail(email))
		{
			Setting.ShowMessage(context, Setting.GetText(context,"EmailIsWrong"));
			SetCheckCode();
			return;
		}

		// ischinese is the negation of IsEnglish and is appended as "true" or "false"; the email
		// and system info are URL-encoded.
		String url = Setting.WebRoot + "Tools/FindPassword.aspx?email=" + UrlEncode.encode(email) + "&ischinese=" + !Setting.IsEnglish + "&sysinfo=" + UrlEncode.encode(Setting.GetSystemInfo());
		wt.VisitUrl(url);
	}

	private void SetCheckCode()
	{
		// The typed field is cleared too, so the user must enter the new code.
		textVerify1.SetText(Setting.GenerateCheckCode());
		textVerify.SetText("");
	}
}
