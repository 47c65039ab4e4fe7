package com.ixretec;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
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

/**
 * Registration window (opened by RegisterTips): account, password and e-mail sent to WebRoot's
 * Tools/UserReg.aspx. Registration is a service this build does not have; its stand-in always refuses
 * and the refusal is shown. Nothing is saved: Setting.IsLogin() stays false.
 */
public class UserReg extends SuperWindow
{
	private TextView labelTitle;
	private TextView labelDesc;

	private TextEditView textAccount;
	private TextEditView textPass;
	private TextEditView textEmail;

	private WindowButton buttonRegist;
	private WindowButton buttonCancel;

	private WebTransfer wt;

	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		// BaseWindow holds this window in a ScrollView (LinearLayout): only the children move
		rcWnd = Setting.GetRect(lp);
		labelTitle.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int60));
		labelDesc.setLayoutParams(Setting.CreateLayoutParams(Setting.int10, Setting.int60, lp.width - Setting.int20, Setting.int60));
		// the three fields one under another
		Rect rc = Setting.GetRect(labelDesc);
		int top = rc.bottom;
		for (TextEditView tev : new TextEditView[] { textAccount, textPass, textEmail })
		{
			tev.AdjustPosition(Setting.CreateLayoutParams(10, top, lp.width - 20, Setting.int60));
			top += Setting.int60;
		}

		Rect rcRegist = Setting.GetRect(buttonRegist);
		Rect rcCancel = Setting.GetRect(buttonCancel);
		buttonRegist.setLayoutParams(new AbsoluteLayout.LayoutParams(rcRegist.width, rcRegist.height, (lp.width - rcRegist.width - rcCancel.width - 10) / 2, top + 20));
		rcRegist = Setting.GetRect(buttonRegist);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcRegist.height, rcRegist.right + 10, rcRegist.top));
	}

	public UserReg(final Context context, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		setLayoutParams(lp);
		labelTitle = Setting.AddTextView(context, this, Setting.GetText(context, "UserRegTitle"), 0, 0, lp.width, Setting.int60);
		labelTitle.setGravity(Gravity.CENTER);
		labelTitle.setTextColor(Color.BLACK);
		labelTitle.setTextSize(Setting.RatioFont(20));

		labelDesc = Setting.AddTextView(context, this, Setting.GetText(context, "UserRegDesc"), 0, 0, lp.width, Setting.int60);
		labelDesc.setGravity(Gravity.CENTER_VERTICAL);
		labelDesc.setTextSize(Setting.RatioFont(14));
		labelDesc.setTextColor(Color.BLACK);

		textAccount = Setting.AddTextEditView(context, this, Setting.GetText(context, "AccountTitle"), "", Setting.GetText(context, "AccountHint"), 0, 0, lp.width, Setting.int60);
		textPass = Setting.AddTextEditView(context, this, Setting.GetText(context, "PasswordTitle"), "", Setting.GetText(context, "PasswordHint"), 0, 0, lp.width, Setting.int60);
		textPass.GetEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		textEmail = Setting.AddTextEditView(context, this, Setting.GetText(context, "EmailTitle"), "", Setting.GetText(context, "EmailHint"), 0, 0, lp.width, Setting.int60);

		buttonRegist = Setting.AddWindowButton(context, this, R.drawable.btn_regist, Setting.GetText(context, "BtnRegist"), 0, 0);
		buttonRegist.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Regist();
			}
		});

		buttonCancel = Setting.AddWindowButton(context, this, R.drawable.btn_close, Setting.GetText(context, "Cancel"), 0, 0);
		buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Close();
			}
		});

		AdjustPosition(lp);

		wt = new WebTransfer(context, Setting.GetText(context, "FindPassProcess"));
		wt.setOnGetTitleListener(new EventPool().new OperateEventListener()
		{
			@Override
			public void Operate(EventPool.OperateEvent event)
			{
				String title = event.getPara().toString().replace("<title>", "").replace("</title>", "");
				if (title.startsWith("cmd:"))
					getRegistStatus(title.substring(4));
				else
					Setting.ShowMessage(context, Setting.GetText(context, "StatisticFailure"));
			}
		});
		addView(wt, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
	}

	// Registration always refuses: every answer is shown as its refusal
	private void getRegistStatus(String status)
	{
		if (status.equals("3"))
			Setting.ShowMessage(context, Setting.GetText(context, "RegFailureClosed"));
		else
			Setting.ShowMessage(context, Setting.GetText(context, "SignInRefused"));
	}

	private void Regist()
	{
		String account = textAccount.GetText().trim();
		String pass = textPass.GetText();
		String email = textEmail.GetText().trim();
		if (account.equals(""))
		{
			Setting.ShowMessage(context, Setting.GetText(context, "AccountIsNeed"));
			return;
		}
		if (pass.equals(""))
		{
			Setting.ShowMessage(context, Setting.GetText(context, "PasswordIsNeed"));
			return;
		}
		if (!Setting.IsEmail(email))
		{
			Setting.ShowMessage(context, Setting.GetText(context, "EmailIsWrong"));
			return;
		}
		String url = Setting.WebRoot + "Tools/UserReg.aspx?account=" + UrlEncode.encode(account) + "&password=" + UrlEncode.encode(pass) + "&email=" + UrlEncode.encode(email) + "&ischinese=" + !Setting.IsEnglish + "&sysinfo=" + UrlEncode.encode(Setting.GetSystemInfo());
		wt.VisitUrl(url);
	}
}
