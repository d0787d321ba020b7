/*
 * First registration step: confirms a phone number with a verification code. The send button
 * validates the number, posts it to the send-verify endpoint and starts a 60-second countdown that
 * locks the button. The next button posts the phone and the entered code to the check-verify
 * endpoint. Both requests report through TypedResult, tagged with connType, and onResultSuccess
 * uses connType to decide whether success only logs or opens RegistNameActivity with the phone
 * number. A network failure on the send request ends the countdown early so the user can retry.
 */
package com.jalbetia.ulife.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.R;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.interfaces.TypedResultInterface;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.TypedResult;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity implements TypedResultInterface
{
	@ViewInject(R.id.edt_regist_phone)
	private EditText	edt_regist_phone;
	@ViewInject(R.id.btn_sendverify)
	private Button		btn_sendverify;
	@ViewInject(R.id.edt_regist_verify)
	private EditText	edt_regist_verify;
	@ViewInject(R.id.btn_regist_next)
	private Button		btn_regist_next;
	@ViewInject(R.id.tv_regist_gologin)
	private TextView	tv_regist_gologin;
 	@ViewInject(R.id.agreementTextView)
	private TextView	agreementTextView;
 	
	
	private NetRequestUtil	netRequest;
	
	private int				connType	= 1;						// 1：获取验证码    2：验证验证码
	
	/**
	 * Created once in initView and reused for every send; cancelled in onDestroy so no tick
	 * touches the button after the page is gone.
	 */
	private TimeCount		time;
	
	/**
	 * Set in initView and cleared in onDestroy, giving other screens a way to reach this instance
	 * while it exists.
	 */
	public static RegisterActivity registerActivity=null;
	
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
	}
	
	@Override
	protected void setContentView ()
	{
		setContentView ( R.layout.activity_register );
	}
	
	@Override
	protected void initView ()
	{
		registerActivity=this;
		ViewUtils.inject ( this );
		// 60000 ms in total with a tick every 1000 ms, so the button counts down for one minute.
		time = new TimeCount ( 60000 , 1000 );
	}
	
	@Override
	protected void initValue ()
	{
		
	}
	
	@Override
	protected void initEvent ()
	{
		 agreementTextView.setOnClickListener (new View.OnClickListener () {
			
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(activity, AgreementActivity.class);
				startActivity(intent);
			}
		});
		 
		btn_sendverify.setOnClickListener ( new View.OnClickListener() {
			
			@Override
			public void onClick ( View view )
			{
				if ( TextUtils.isEmpty ( edt_regist_phone.getText ().toString ().trim () ) )
				{
					LogUtil.toastMsg ( activity , getString ( R.string.toast_phone_null ) );
				}
				else if ( !MyUtils.isMobile ( edt_regist_phone.getText ().toString ().trim () )
				        || edt_regist_phone.getText ().toString ().trim ().length () != 11 )
				{
					LogUtil.toastMsg ( activity , getString ( R.string.toast_phone_error ) );
				}
				else
				{
					// Set before the request so that onResultSuccess and onResultFail treat the
					// reply as a send-code call.
					connType = 1;
					HashMap< String, String > listMap = new HashMap< String, String >();
					listMap.put ( "Phone" , edt_regist_phone.getText ().toString ().trim () );
					listMap.put ( "Type" , "1" );
					netRequest = null;
					netRequest = new NetRequestUtil ( RegisterActivity.this );
					netRequest.setResultInterface ( new TypedResult ( RegisterActivity.this , connType ) );
					netRequest.requestParams ( HttpRequest.HttpMethod.POST , "https://app.example/admin.php?c=Api&a=sendVerify" , listMap );
					// The countdown starts as soon as the request is sent, not when it succeeds;
					// onResultFail undoes it on failure.
					time.start ();
				}
			}
		} );
		
		btn_regist_next.setOnClickListener ( new View.OnClickListener() {
			
			@Override
			public void onClick ( View view )
			{
				
				if ( TextUtils.isEmpty ( edt_regist_verify.getText ().toString ().trim () ) )
				{
					LogUtil.toastMsg ( activity , getString ( R.string.toast_verify_null ) );
				}
				else
				{
					// The phone is read from its field again here, so a number edited after the
					// code was sent is the one checked.
					connType = 2;
					HashMap< String, String > listMap = new HashMap< String, String >();
					listMap.put ( "Phone" , edt_regist_phone.getText ().toString ().trim () );
					listMap.put ( "Verify" , edt_regist_verify.getText ().toString ().trim () );
					netRequest = null;
					netRequest = new NetRequestUtil ( RegisterActivity.this );
					netRequest.setResultInterface ( new TypedResult ( RegisterActivity.this , connType ) );
					netRequest.requestParams ( HttpRequest.HttpMethod.POST , "https://app.example/admin.php?c=Api&a=checkVerify" , listMap );
				}
			}
		} );
		
		tv_regist_gologin.setOnClickListener ( new View.OnClickListener() {
			
			@Override
			public void onClick ( View view )
			{
				finish ();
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
					// A successful send-code call only logs; the countdown keeps running, so the
					// button stays locked until it ends.
					if ( connType == 1 )
						LogUtil.e ( "onResultSuccess" , "注册-获取验证码：" + string );
					else if ( connType == 2 )
					{
						LogUtil.e ( "onResultSuccess" , "注册-验证验证码：" + string );
						// Passes the trimmed phone as the Phone extra and closes this page, so
						// going back from the next step skips the code form.
						Intent intent = new Intent ( RegisterActivity.this , RegistNameActivity.class );
						intent.putExtra ( "Phone" , edt_regist_phone.getText ().toString ().trim () );
						startActivity ( intent );
						finish();
					}
				}
				else
				{
					MyUtils.toastMsg ( RegisterActivity.this , returnData.getRetMsg () );
				}
			}
			else
				MyUtils.toastMsg ( RegisterActivity.this , "返回数据异常，请稍后再试" );
		}
		catch ( Exception e )
		{
			e.printStackTrace ();
			MyUtils.toastMsg ( RegisterActivity.this , "返回数据异常，请稍后再试" );
		}
		
	}
	
	/**
	 * Part of TypedResultInterface; overwriting connType changes how the next onResultSuccess or
	 * onResultFail branches.
	 */
	@Override
	public void setConnType ( int connType )
	{
		this.connType = connType;
	}
	
	@Override
	public void onResultFail ( String string )
	{
		LogUtil.e ( "onResultFail" , "string:" + string );
		MyUtils.toastMsg ( RegisterActivity.this , getString ( R.string.toast_net_fail ) );
		if ( connType == 1 )
		{// 验证码没发出去，不用等倒计时
			// cancel alone does not invoke onFinish, so it is called by hand to restore the retry
			// text and make the button clickable again.
			time.cancel ();
			time.onFinish ();
		}
	}
	
	@Override
	public void onResultCancelled ()
	{
		LogUtil.e ( "onResultCancelled" , "onResultCancelled" );
	}
	
	@Override
	protected void onDestroy ()
	{
		super.onDestroy ();
		time.cancel ();
		registerActivity = null;
	}
	
	@Override
	public boolean dispatchTouchEvent ( MotionEvent ev )
	{
		// Same keyboard handling as the password page: a press outside the focused EditText hides
		// the soft keyboard, and the event still goes to super.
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
	 * True only for a focused EditText and a touch outside its window rectangle, with edges
	 * counted as outside.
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
		if ( token != null )
		{
			InputMethodManager manager = ( InputMethodManager ) getSystemService ( Context.INPUT_METHOD_SERVICE );
			manager.hideSoftInputFromWindow ( token , InputMethodManager.HIDE_NOT_ALWAYS );
		}
	}
	
	/**
	 * Drives the send button's label and clickability; onTick truncates the remaining time, so
	 * 42500 ms shows 42秒.
	 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount ( long millisInFuture , long countDownInterval )
		{
			super ( millisInFuture , countDownInterval );// 参数依次为总时长,和计时的时间间隔
		}
		
		@Override
		public void onFinish ()
		{// 计时完毕时触发
			btn_sendverify.setText ( "重新验证" );
			btn_sendverify.setClickable ( true );
		}
		
		@Override
		public void onTick ( long millisUntilFinished )
		{// 计时过程显示
			btn_sendverify.setClickable ( false );
			btn_sendverify.setText ( millisUntilFinished / 1000 + "秒" );
		}
	}
}
