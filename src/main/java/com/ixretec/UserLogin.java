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
 * Sign-in window (opened by RegisterTips): account and password sent to WebRoot's Tools/UserLogin.aspx.
 * Sign-in is a service this build does not have; its stand-in always refuses and the refusal is shown.
 * Nothing is saved: Setting.IsLogin() stays false.
 */
public class UserLogin extends SuperWindow
{
	private TextView labelTitle;
	private TextView labelDesc;

	private TextEditView textAccount;
	private TextEditView textPass;

	private WindowButton buttonLogin;
	private WindowButton buttonFind;
	private WindowButton buttonCancel;

	private WebTransfer wt;

	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		// BaseWindow holds this window in a ScrollView (LinearLayout): only the children move
		rcWnd = Setting.GetRect(lp);
		labelTitle.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int60));
		labelDesc.setLayoutParams(Setting.CreateLayoutParams(Setting.int10, Setting.int60, lp.width - Setting.int20, Setting.int60));
		Rect rcDesc = Setting.GetRect(labelDesc);
		textAccount.AdjustPosition(Setting.CreateLayoutParams(10, rcDesc.bottom, lp.width - 20, Setting.int60));
		Rect rcAccount = Setting.GetRect(textAccount);
		textPass.AdjustPosition(Setting.CreateLayoutParams(rcAccount.left, rcAccount.bottom, rcAccount.width, rcAccount.height));

		// the three buttons centred in one row under the fields, 10 apart
		Rect rcPass = Setting.GetRect(textPass);
		Rect rcLogin = Setting.GetRect(buttonLogin);
		Rect rcFind = Setting.GetRect(buttonFind);
		Rect rcCancel = Setting.GetRect(buttonCancel);
		buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width - rcLogin.width - rcFind.width - rcCancel.width - 20) / 2, rcPass.bottom + 20));
		rcLogin = Setting.GetRect(buttonLogin);
		buttonFind.setLayoutParams(new AbsoluteLayout.LayoutParams(rcFind.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));
		rcFind = Setting.GetRect(buttonFind);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcFind.right + 10, rcLogin.top));
	}

	public UserLogin(final Context context, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		setLayoutParams(lp);
		labelTitle = Setting.AddTextView(context, this, Setting.GetText(context, "WndUserLogin"), 0, 0, lp.width, Setting.int60);
		labelTitle.setGravity(Gravity.CENTER);
		labelTitle.setTextColor(Color.BLACK);
		labelTitle.setTextSize(Setting.RatioFont(20));

		labelDesc = Setting.AddTextView(context, this, Setting.GetText(context, "UserLoginDesc"), 0, 0, lp.width, Setting.int60);
		labelDesc.setGravity(Gravity.CENTER_VERTICAL);
		labelDesc.setTextSize(Setting.RatioFont(14));
		labelDesc.setTextColor(Color.BLACK);

		textAccount = Setting.AddTextEditView(context, this, Setting.GetText(context, "AccountTitle"), "", Setting.GetText(context, "AccountHint"), 0, 0, lp.width, Setting.int60);
		textPass = Setting.AddTextEditView(context, this, Setting.GetText(context, "PasswordTitle"), "", Setting.GetText(context, "PasswordHint"), 0, 0, lp.width, Setting.int60);
		textPass.GetEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		buttonLogin = Setting.AddWindowButton(context, this, R.drawable.btn_login, Setting.GetText(context, "BtnLogin"), 0, 0);
		buttonLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Login();
			}
		});

		// a forgotten password is sent to the e-mail address by FindPass
		buttonFind = Setting.AddWindowButton(context, this, R.drawable.btn_help, Setting.GetText(context, "ForgetPass"), 0, 0);
		buttonFind.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Close();
				Open("FindPass", Setting.GetText(context, "FindPassTitle"));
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
					getLoginStatus(title.substring(4));
				else
					Setting.ShowMessage(context, Setting.GetText(context, "StatisticFailure"));
			}
		});
		addView(wt, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
	}

	// Sign-in always refuses: every answer is shown as its refusal, and the password box is cleared
	private void getLoginStatus(String status)
	{
		textPass.SetText("");
		if (status.equals("2"))
			Setting.ShowMessage(context, Setting.GetText(context, "LoginFailureAccount"));
		else
			Setting.ShowMessage(context, Setting.GetText(context, "SignInRefused"));
	}

	private void Login()
	{
		String account = textAccount.GetText().trim();
		String pass = textPass.GetText();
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
		String url = Setting.WebRoot + "Tools/UserLogin.aspx?account=" + UrlEncode.encode(account) + "&password=" + UrlEncode.encode(pass) + "&ischinese=" + !Setting.IsEnglish + "&sysinfo=" + UrlEncode.encode(Setting.GetSystemInfo());
		wt.VisitUrl(url);
	}
}
