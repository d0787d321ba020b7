/*
 * Shows one notice. On setup it posts the current city id, the notice id from the launching intent
 * and the user id to the notice-detail endpoint, and NetRequestUtil reports the raw JSON back to
 * onResultSuccess. A zero return code fills the title and time views and renders the notice HTML
 * in the WebView. Codes 3 and 4 sign the user out, close other screens and open
 * CancelLoginActivity, and other codes show the server message. While alive the activity also
 * listens on EventBus, and the isShow flag kept by onResume and onStop decides whether a type-13
 * event opens the sign-out screen.
 */
package com.jalbetia.ulife.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.R;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.interfaces.ResultInterface;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class NotifyDetailActivity extends BaseActivity implements ResultInterface
{
	@ViewInject(R.id.tv_notice_title)
	private TextView		tv_notice_title;
	@ViewInject(R.id.tv_notice_time)
	private TextView		tv_notice_time;
	@ViewInject(R.id.webView)
	private WebView			webView;
	
	
	private NetRequestUtil	netRequest;
 	
	/**
	 * True between onResume and onStop, so a type-13 event opens the sign-out screen only while
	 * this page is in the foreground; it starts true because onResume has not run yet.
	 */
	private boolean			isShow	= true;
	
	
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
	}
	
	@Override
	protected void setContentView ()
	{
		setContentView ( R.layout.activity_notify_detail );
	}
	
	@Override
	protected void initView ()
	{
		ViewUtils.inject ( activity );
		
		initTitleView ( getString ( R.string.title_notify_detail ) );
		setLeftBtn ( 1 );
		// Registered here and unregistered in onDestroy; while registered, EventBus delivers
		// UseClickEventBean posts to onEventMainThread.
		EventBus.getDefault ().register ( this );
		
	}
	
	@Override
	protected void initValue ()
	{
		HashMap< String, String > listMap = new HashMap< String, String >();
		listMap.put ( "AreaId" , SharedUtil.getString ( this , "currentCityId" , "" ) );
		// Concatenating with an empty string turns a missing noticeId extra into the text "null"
		// rather than a null map value.
		listMap.put ( "NoticeId" , getIntent ().getStringExtra ( "noticeId" ) + "" );
		listMap.put ( "Uid" , SharedUtil.getString ( this , "Uid" , "" ) );
		
		LogUtil.e ( "requestCooperInfoData" , "AreaId:"
		        + SharedUtil.getString ( this , "currentCityId" , "" ) + "   NoticeId:"
		        + getIntent ().getStringExtra ( "noticeId" ) + "   Uid:"
		        + SharedUtil.getString ( this , "Uid" , "" ) );
		
		// This activity is its own result listener, so the response arrives in onResultSuccess,
		// onResultFail or onResultCancelled.
		netRequest = new NetRequestUtil ( this );
		netRequest.setResultInterface ( this );
		netRequest.requestParams ( HttpRequest.HttpMethod.POST , "https://app.example/admin.php?c=Api&a=noticeDetail" , listMap );
		
		// Needs webView already injected by initView; scripts inside the loaded notice can run
		// only because of this setting.
		webView.getSettings ().setJavaScriptEnabled ( true );
		// 4.2 以前页面里的脚本可经桥对象反射调用任意 Java 方法，只在 4.2 起挂上
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
			webView.addJavascriptInterface ( new OnWebViewImageListener ( this ) , "mWebViewImageListener" );
		
	}
	
	/**
	 * Bridge exposed to page scripts under the name mWebViewImageListener; onImageClick only
	 * prints the URL it receives.
	 */
	public class OnWebViewImageListener
	{
		private Activity	activity;
		
		public OnWebViewImageListener ( Activity activity )
		{
			this.activity = activity;
		}
		
		@JavascriptInterface
		public void onImageClick ( final String url )
		{
			
			System.out.println ( "bigImageUrl:" + url );
		}
	}
	
	/**
	 * @ClassName JavaScriptInterface
	 */
	public class JavaScriptInterface
	{
		private Activity	activity;
		
		public JavaScriptInterface ( Activity activity )
		{
			this.activity = activity;
		}
		
		/**
		 * 关闭
		 */
		@JavascriptInterface
		public void closeApp ()
		{
			activity.finish ();
		}
		
		@JavascriptInterface
		public void showImage ( String imageUrl )
		{
			
		}
	}
	
	@Override
	protected void initEvent ()
	{
		
	}
	
	@Override
	public void onResultSuccess ( String string )
	{
		LogUtil.e ( "onResultSuccess" , "通知详情：" + string );
		Gson gson = new Gson ();
		try
		{
			// Any parse failure, or a null data object on a zero code, throws into the catch below
			// and shows the generic error toast.
			ReturnData returnData = gson.fromJson ( string , ReturnData.class );
			if ( returnData != null && returnData.getRetMsg () != null )
			{
				if ( returnData.getRetCode () == 0 )
				{
					
					tv_notice_title.setText ( returnData.getData ().getTitle () );
					tv_notice_time.setText ( returnData.getData ().getAddTime () );
					
					// The prepended style makes every image block-level and full width, so wide
					// pictures fit the screen; the base URL lets relative links and image paths
					// resolve against the app host.
					webView.loadDataWithBaseURL ( "http://app.example" ,
					        "<style>*    img {display: block;width:100%;} </style>"
					                + returnData.getData ().getContent () , "text/html" , "utf-8" , null );
					webView.setWebViewClient ( new HelloWebViewClient () );
					webView.setLongClickable ( false );
					webView.setHorizontalScrollBarEnabled ( false );
					webView.setVerticalScrollBarEnabled ( false );
					// 设置WebView的客户端
					webView.setWebChromeClient ( new WebChromeClient () {
						@Override
						public boolean onJsAlert ( WebView view , String url , String message ,
						        final JsResult result )
						{
							return super.onJsAlert ( view , url , message , result );
						}
					} );
					
				}
				else if ( returnData.getRetCode () == 3 )
				{// 账号封禁
					MyUtils.toastMsg ( this , getString ( R.string.toast_use_dongjie ) );
					SharedUtil.putBoolean ( this , "isLogin" , false );
					SharedUtil.putInt ( this , "CanComment" , 1 );
					SharedUtil.putInt ( this , "CanPublish" , 1 );
					// Clears the login flag, resets both permission values to 1, finishes the main
					// and notice-list screens, then opens CancelLoginActivity and closes this
					// page.
					Intent intentCancel = new Intent ( this , CancelLoginActivity.class );
					MainActivity.mainActivity.finish ();
					if ( NotifyActivity.notifyActivity != null )
					{
						NotifyActivity.notifyActivity.finish ();
					}
					startActivity ( intentCancel );
					finish ();
				}
				else if ( returnData.getRetCode () == 4 )
				{
					// Code 4 runs the same sign-out steps as code 3, differing only in the toast
					// text.
					MyUtils.toastMsg ( this , getString ( R.string.toast_use_null ) );
					SharedUtil.putBoolean ( this , "isLogin" , false );
					SharedUtil.putInt ( this , "CanComment" , 1 );
					SharedUtil.putInt ( this , "CanPublish" , 1 );
					Intent intentCancel = new Intent ( this , CancelLoginActivity.class );
					MainActivity.mainActivity.finish ();
					if ( NotifyActivity.notifyActivity != null )
					{
						NotifyActivity.notifyActivity.finish ();
					}
					startActivity ( intentCancel );
					finish ();
				}
				else
				{
					MyUtils.toastMsg ( this , returnData.getRetMsg () );
				}
			}
			else
				MyUtils.toastMsg ( this , "返回数据异常，请稍后再试" );
		}
		catch ( Exception e )
		{
			e.printStackTrace ();
			MyUtils.toastMsg ( this , "返回数据异常，请稍后再试" );
		}
		
	}
	
	/**
	 * Returning true after loadUrl keeps every tapped link inside this WebView instead of handing
	 * it to another app.
	 */
	private class HelloWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading ( WebView view , String url )
		{
			view.loadUrl ( url );
			return true;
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
	
	/**
	 * Called on the main thread by EventBus naming; only type 13 is acted on: this page always
	 * closes, and the sign-out screen, tagged with from=MyReceiver, opens only while isShow is
	 * true.
	 */
	public void onEventMainThread ( UseClickEventBean event )
	{
		if ( event.getType () == 13 )
		{
			finish ();
			if ( isShow )
			{
				Intent intentCancel = new Intent ( this , CancelLoginActivity.class );
				intentCancel.putExtra ( "from" , "MyReceiver" );
				startActivity ( intentCancel );
			}
		}
	}
	
	@Override
	protected void onDestroy ()
	{
		super.onDestroy ();
		EventBus.getDefault ().unregister ( this );
	}
	
	@Override
	protected void onStop ()
	{
		super.onStop ();
		isShow = false;
	}
	
	@Override
	protected void onResume ()
	{
		super.onResume ();
		isShow = true;
	}
	
}
