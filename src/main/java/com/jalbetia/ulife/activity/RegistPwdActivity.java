/*
 * Final step of registration. It takes the phone, name and image passed in by the previous screen,
 * checks the two password fields, and posts them to the register endpoint. NetRequestUtil reports
 * back through onResultSuccess, where a zero return code stores the returned profile in
 * SharedUtil, marks the user logged in, finishes the earlier login and registration screens still
 * held in their static fields, and moves to SearchCityActivity. Other codes show the server
 * message. Tapping outside a focused text field hides the soft keyboard.
 */
package com.jalbetia.ulife.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.R;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.interfaces.ResultInterface;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;

import java.util.HashMap;

public class RegistPwdActivity extends BaseActivity implements ResultInterface
{
	@ViewInject(R.id.edt_regist_pwd)
	private EditText	edt_regist_pwd;
	@ViewInject(R.id.edt_regist_pwdagin)
	private EditText	edt_regist_pwdagin;
	@ViewInject(R.id.btn_regist)
	private Button		btn_regist;
	
	/**
	 * Filled from the launching intent in initView and sent unchanged with the request;
	 * getStringExtra leaves them null when an extra is absent.
	 */
	private String		phone	= "";
	private String		name	= "";
	private String		img		= "";
	private String		pwd		= "";
	private String		repwd	= "";
	
	private NetRequestUtil	netRequest;
	
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
	}
	
	@Override
	protected void setContentView ()
	{
		setContentView ( R.layout.activity_regist_pwd );
	}
	
	@Override
	protected void initView ()
	{
		ViewUtils.inject ( activity );
		
		initTitleView ( getString ( R.string.title_regist ) );
		setLeftBtn ( 1 );
		
		phone = getIntent ().getStringExtra ( "Phone" );
		name = getIntent ().getStringExtra ( "Name" );
		img = getIntent ().getStringExtra ( "Img" );
	}
	
	@Override
	protected void initValue ()
	{
		
	}
	
	@Override
	protected void initEvent ()
	{
		btn_regist.setOnClickListener ( new View.OnClickListener() {
			
			@Override
			public void onClick ( View view )
			{
				// Checks run in order and stop at the first failure: empty password, length
				// outside 6 to 15, empty confirmation, then mismatch; all of them compare trimmed
				// text.
				if ( TextUtils.isEmpty ( edt_regist_pwd.getText ().toString ().trim () ) )
				{
					MyUtils.toastMsg ( RegistPwdActivity.this , getString ( R.string.toast_login_pwd_null ) );
					return;
				}
				
				// Bounds are inclusive: a 5-character password is rejected, 6 and 15 pass, and 16
				// is rejected.
				if ( edt_regist_pwd.getText ().toString ().trim ().length () < 6
				        || edt_regist_pwd.getText ().toString ().trim ().length () > 15 )
				{
					MyUtils.toastMsg ( RegistPwdActivity.this ,
					        getString ( R.string.toast_regist_pwdlen_error ) );
					return;
				}
				
				if ( TextUtils.isEmpty ( edt_regist_pwdagin.getText ().toString ().trim () ) )
				{
					MyUtils.toastMsg ( RegistPwdActivity.this ,
					        getString ( R.string.toast_regist_pwdagin_null ) );
					return;
				}
				// Equal texts fall through to build the request; any difference shows the mismatch
				// toast and stops.
				if ( edt_regist_pwd.getText ().toString ().trim ()
				        .equals ( edt_regist_pwdagin.getText ().toString ().trim () ) )
				{
					
				}
				else
				{
					MyUtils.toastMsg ( RegistPwdActivity.this ,
					        getString ( R.string.toast_pwd_different ) );
					return;
				}
				
				pwd = edt_regist_pwd.getText ().toString ().trim ();
				repwd = edt_regist_pwd.getText ().toString ().trim ();
				
				HashMap< String, String > listMap = new HashMap< String, String >();
				listMap.put ( "Phone" , phone );
				listMap.put ( "Pwd" , pwd );
				listMap.put ( "RePwd" , repwd );
				listMap.put ( "Name" , name );
				listMap.put ( "Img" , img );
				// When no regId has been stored, the literal "10" is sent in its place.
				listMap.put ( "registrationID" , SharedUtil.getString ( RegistPwdActivity.this ,
				        "regId" , "10" ) );
				LogUtil.e ( "Phone:" + phone + " | Name:" + name + " | Img:" + img );
				
				// A new request object is created on each tap, and this activity receives its
				// result.
				netRequest = new NetRequestUtil ( RegistPwdActivity.this );
				netRequest.setResultInterface ( RegistPwdActivity.this );
				netRequest.requestParams ( HttpRequest.HttpMethod.POST , "https://app.example/admin.php?c=Api&a=register" , listMap );
				
			}
		} );
		
	}
	
	@Override
	public void onResultSuccess ( String string )
	{
		Gson gson = new Gson ();
		try
		{
			ReturnData returnData = gson.fromJson ( string , ReturnData.class );
			if ( returnData != null && returnData.getRetMsg () != null )
			{
				if ( returnData.getRetCode () == 0 )
				{
					
					LogUtil.e ( "onResultSuccess" , "注册：" + string );
					MyUtils.toastMsg ( RegistPwdActivity.this ,
					        getString ( R.string.toast_regist_suc ) );
					// Each earlier screen is finished only if its static reference is non-null, so
					// any of them may already be gone.
					if ( CancelLoginActivity.cancelLoginActivity != null )
					{// 结束登陆界面
						CancelLoginActivity.cancelLoginActivity.finish ();
					}
					
					if ( LoginActivity.loginActivity != null )
					{// 结束登陆界面
						LoginActivity.loginActivity.finish ();
					}
					if ( RegistNameActivity.registNameActivity != null )
					{// 结束注册输入资料界面
						RegistNameActivity.registNameActivity.finish ();
					}
					SharedUtil.putBoolean ( RegistPwdActivity.this , "otherDev" , false );
					SharedUtil.putBoolean ( RegistPwdActivity.this , "isLogin" , true );
					
					// Overwrites the saved profile with the server's copy; a null data object
					// would throw and end in the generic error toast.
					SharedUtil.putString ( RegistPwdActivity.this , "Image" , returnData.getData ().getImage () );
					SharedUtil.putString ( RegistPwdActivity.this , "Name" , returnData.getData ().getName () );
					SharedUtil.putString ( RegistPwdActivity.this , "Phone" , returnData.getData ().getPhone () );
					SharedUtil.putString ( RegistPwdActivity.this , "Uid" , returnData.getData ().getUid () );
					SharedUtil.putString ( RegistPwdActivity.this , "Type" , returnData.getData ().getType () );
					SharedUtil.putString ( RegistPwdActivity.this , "Sex" ,  returnData.getData ().getSex ());
					SharedUtil.putInt ( RegistPwdActivity.this , "AllowPush" , returnData.getData ().getAllowPush ());
					
					// finish removes this page, so going back from the city screen cannot return
					// to the password form.
					Intent intent = new Intent ( RegistPwdActivity.this , SearchCityActivity.class );
					startActivity ( intent );
					finish ();
					
				}
				else
				{
					MyUtils.toastMsg ( RegistPwdActivity.this , returnData.getRetMsg () );
				}
			}
			else
				MyUtils.toastMsg ( RegistPwdActivity.this , "返回数据异常，请稍后再试" );
		}
		catch ( Exception e )
		{
			e.printStackTrace ();
			MyUtils.toastMsg ( RegistPwdActivity.this , "返回数据异常，请稍后再试" );
		}
		
	}
	
	@Override
	public void onResultFail ( String string )
	{
		
	}
	
	@Override
	public void onResultCancelled ()
	{
		
	}
	
	@Override
	public boolean dispatchTouchEvent ( MotionEvent ev )
	{
		// Only the first press of a gesture is checked; the event always goes on to super, so the
		// tapped view still receives it.
		if ( ev.getAction () == MotionEvent.ACTION_DOWN )
		{
			View v = getCurrentFocus ();
			if ( isHideInput ( v, ev ) )
			{
				HideSoftInput ( v.getWindowToken () );
			}
			LogUtil.e ( "dispatchTouchEvent" , "jinlaile1" );
		}
		LogUtil.e ( "dispatchTouchEvent" , "jinlaile2" );
		return super.dispatchTouchEvent ( ev );
	}
	
	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its window
	 * bounds, with edges counted as outside: a field at left 20 with width 300 spans 20 to 320, so
	 * a touch at x 320 hides the keyboard.
	 */
	@SuppressWarnings ( "SuspiciousNameCombination" )
	private boolean isHideInput ( View v, MotionEvent ev )
	{
		boolean ishide = false;
		if ( ( v != null ) && ( v instanceof EditText ) )
		{
			int [] l =
			{ 0, 0 };
			v.getLocationInWindow ( l );
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight ();
			int right = left + v.getWidth ();
			if ( ev.getX () > left && ev.getX () < right && ev.getY () > top && ev.getY () < bottom )
			{
				ishide = false;
			}
			else
			{
				ishide = true;
			}
		}
		return ishide;
	}
	
	private void HideSoftInput ( IBinder token )
	{
		// A null token means the focused view has no window, so there is nothing to hide.
		if ( token != null )
		{
			InputMethodManager manager = ( InputMethodManager ) getSystemService ( Context.INPUT_METHOD_SERVICE );
			manager.hideSoftInputFromWindow ( token , InputMethodManager.HIDE_NOT_ALWAYS );
		}
	}
	
}
