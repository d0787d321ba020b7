/*
 * Shows a re-login screen for the account saved in SharedUtil, with its avatar and name, a
 * password field and a bottom popup for switching account, registering or cancelling. Submitting a
 * password posts the stored phone, the password and a registration id through NetRequestUtil, with
 * this activity as the ResultInterface callback. onResultSuccess parses the reply into ReturnData
 * with Gson, saves the profile fields to SharedUtil and opens MainActivity or SearchCityActivity.
 * When started with the extra "from" set to "MyReceiver", it closes MainActivity, marks the user
 * logged out and shows the stored "loginTime" text in a dialog. A touch-down outside the focused
 * EditText hides the soft keyboard.
 */
package com.jalbetia.ulife.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbetia.ulife.R;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.interfaces.ResultInterface;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.view.CommonDialog;
import com.jalbetia.ulife.view.RoundedImageView;

import java.util.HashMap;

public class CancelLoginActivity extends BaseActivity implements ResultInterface{

    @ViewInject(R.id.iv_cancel_avatar)private RoundedImageView iv_cancel_avatar;
    @ViewInject(R.id.tv_cancel_name)private TextView tv_cancel_name;
    @ViewInject(R.id.tv_cancel_forget)private TextView tv_cancel_forget;
    @ViewInject(R.id.tv_cancel_more)private TextView tv_cancel_more;
    @ViewInject(R.id.btn_cancel_login)private Button btn_cancel_login;
    @ViewInject(R.id.edt_cancel_login)private EditText edt_cancel_login;

    private View popView;
    private PopupWindow popupWindow;
    private LinearLayout popLayout;
    private TextView popChange,popRegist,popCancle;

    private NetRequestUtil netRequest;

    /**
     * Set to the current instance in initView, so other classes can reach this activity through
     * the class.
     */
    public static CancelLoginActivity cancelLoginActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_cancel_login);
    }

    @Override
    protected void initView() {
        cancelLoginActivity = this;
        ViewUtils.inject(this);
        // Appends the stored "Image" path to the image host; an empty stored value leaves only the
        // host.
        ImageLoader.getInstance().displayImage("http://api.example" + SharedUtil.getString(this,"Image",""),iv_cancel_avatar);
        tv_cancel_name.setText(SharedUtil.getString(this,"Name",""));

        popView = getLayoutInflater().inflate(R.layout.window_cancel_login, null);
        // The sizes passed here are replaced on the next two lines, so the popup covers the whole
        // window and its translucent background dims everything behind the menu.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        ColorDrawable color = new ColorDrawable(0x4D202020);
        // Focusable, outside-touchable and a background drawable are set together so the popup
        // takes touches and the back key and can be dismissed from outside.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popView);
        popupWindow.setBackgroundDrawable(color);
        popLayout = (LinearLayout) popView.findViewById(R.id.popLayout);

        popChange = (TextView) popView.findViewById(R.id.tv_window_changeuser);
        popRegist = (TextView) popView.findViewById(R.id.tv_window_regist);
        popCancle = (TextView) popView.findViewById(R.id.tv_cancle_login);


        // Compares the touch point with popLayout's left, right, top and bottom. A touch inside
        // passes through untouched, and a touch outside dismisses the popup. Returning false lets
        // the popup still handle the event normally either way.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getX() >= popLayout.getLeft() && event.getX()<=popLayout.getRight()
                        && event.getY() >= popLayout.getTop() && event.getY()<= popLayout.getBottom()){

                }else {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        popChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching account finishes this activity, so back does not return here; the
                // register option below leaves it on the stack.
                Intent intent = new Intent(CancelLoginActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                popupWindow.dismiss();
            }
        });

        popRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CancelLoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        popCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });


        // Runs when the activity is started with "from" set to "MyReceiver". It finishes a live
        // MainActivity, clears isLogin so the app counts as logged out, and shows the stored
        // "loginTime" string as the dialog message.
        if ("MyReceiver".equals(getIntent().getStringExtra("from"))){
            if (MainActivity.mainActivity != null){
                MainActivity.mainActivity.finish();
            }
            SharedUtil.putBoolean(CancelLoginActivity.this,"isLogin",false);
            CommonDialog.Builder builder = new CommonDialog.Builder(CancelLoginActivity.this);
            builder.setMessage(SharedUtil.getString(CancelLoginActivity.this,"loginTime",""));
            builder.setNegativeButton(getString(R.string.dialog_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            // Called after show(), once the dialog has been created.
            builder.hintLine();
        }
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {
        // Relies on initView having built the popup and injected the views before these listeners
        // fire.
        tv_cancel_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CancelLoginActivity.this, FoundPwdVerifyActivity.class);
                startActivity(intent);
            }
        });

        btn_cancel_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or whitespace-only password only shows a toast and sends no request.
                if (TextUtils.isEmpty(edt_cancel_login.getText().toString().trim())){
                    MyUtils.toastMsg(CancelLoginActivity.this,getString(R.string.toast_login_pwd_null));
                }else {
                    HashMap<String, String> listMap = new HashMap<String, String>();
                    // The account is the phone number saved from the last login. The registration
                    // id falls back to "10" when none is stored, and the password is sent trimmed.
                    listMap.put("Account",SharedUtil.getString(CancelLoginActivity.this,"Phone",""));
                    listMap.put("Pwd",edt_cancel_login.getText().toString().trim());
                    listMap.put("registrationID",SharedUtil.getString(CancelLoginActivity.this,"regId","10"));
                    netRequest = null;
                    // A fresh NetRequestUtil is made for each tap, with its result sent back to
                    // this activity's ResultInterface methods.
                    netRequest = new NetRequestUtil(CancelLoginActivity.this);
                    netRequest.setResultInterface(CancelLoginActivity.this);
                    netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=login", listMap);
                }
            }
        });

        tv_cancel_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The EditText is only the anchor that supplies the window; Gravity.BOTTOM with
                // zero offsets places the popup at the bottom of the screen.
                popupWindow.showAtLocation(edt_cancel_login, Gravity.BOTTOM,0,0);
            }
        });
    }

    /**
     * Handles the login reply. A null parse or a null retMsg gives the data-error toast. retCode 0
     * saves the session and moves on, 3 and 4 show their own toasts, and any other code shows the
     * login-failure toast. Any exception, such as malformed JSON or a null data object on success,
     * also ends in the login-failure toast.
     */
    @Override
    public void onResultSuccess(String string) {
        LogUtil.e("onResultSuccess","登录："+string);
        Gson gson = new Gson();
        try {
            ReturnData returnData = gson.fromJson(string,ReturnData.class);
            if (returnData != null && returnData.getRetMsg() != null){
                if (returnData.getRetCode() == 0){
                    MyUtils.toastMsg(this,getString(R.string.toast_login_suc));
                    // Clears otherDev and sets isLogin before the profile fields from data are
                    // stored.
                    SharedUtil.putBoolean(this,"otherDev",false);
                    SharedUtil.putBoolean(this,"isLogin",true);
                    SharedUtil.putString(CancelLoginActivity.this, "Image", returnData.getData().getImage());
                    SharedUtil.putString(CancelLoginActivity.this, "Name", returnData.getData().getName());
                    SharedUtil.putString(CancelLoginActivity.this, "Phone", returnData.getData().getPhone());
                    SharedUtil.putString(CancelLoginActivity.this, "Uid", returnData.getData().getUid());
                    SharedUtil.putString(CancelLoginActivity.this, "Type", returnData.getData().getType());
                    SharedUtil.putString(CancelLoginActivity.this, "Sex", returnData.getData().getSex());
                    SharedUtil.putInt(CancelLoginActivity.this, "AllowPush", returnData.getData().getAllowPush());

                    // Type "1" takes its city name and id from the server and goes straight to
                    // MainActivity. Any other type reuses the stored city and needs both values
                    // set. For example, a stored currentCity with an empty currentCityId sends the
                    // user to SearchCityActivity.
                    if ("1".equals(returnData.getData().getType())){
                        SharedUtil.putString(this,"currentCity",returnData.getData().getAreaName());
                        SharedUtil.putString(this,"currentCityId",returnData.getData().getArea());
                        Intent intent = new Intent(CancelLoginActivity.this,MainActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        if (!TextUtils.isEmpty(SharedUtil.getString(this,"currentCity","")) && !TextUtils.isEmpty(SharedUtil.getString(this,"currentCityId",""))){
                            Intent intent = new Intent(CancelLoginActivity.this,MainActivity.class);
                            startActivity(intent);
                            finish();
                        }else {
                            Intent intent = new Intent(CancelLoginActivity.this,SearchCityActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }else if (returnData.getRetCode() == 3){
                    MyUtils.toastMsg(this,getString(R.string.toast_use_dongjie));
                }else if (returnData.getRetCode() == 4){
                    MyUtils.toastMsg(this,getString(R.string.toast_use_null));
                }else {
                    MyUtils.toastMsg(this,getString(R.string.toast_login_fail));
                }
            }else {
                MyUtils.toastMsg(this,"返回数据异常，请稍后再试");
            }
        }catch (Exception e){
            e.printStackTrace();
            MyUtils.toastMsg(this,getString(R.string.toast_login_fail));
        }
    }

    /**
     * Network failures are ignored here, so the screen gives no feedback.
     */
    @Override
    public void onResultFail(String string) {

    }

    /**
     * A cancelled request is also ignored.
     */
    @Override
    public void onResultCancelled() {

    }


    //点击空白处输入法自动消失
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checks only ACTION_DOWN, and every event still goes to super so normal dispatch goes on.
        if (ev.getAction()== MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (isHideInput(v, ev)){
                HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * rectangle in window coordinates. The bottom edge is pulled up by 100 pixels, and the strict
     * comparisons count edges as outside. For example, a field at top 400 and 120 high has bottom
     * 420, so a touch at y 430, still on the field, hides the keyboard. A null or non-EditText
     * focus returns false.
     */
    private boolean isHideInput(View v, MotionEvent ev){
        if (v != null && (v instanceof EditText)){
            int[] location  = {0,0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight() - 100;
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom){
                return false;
            }else {
                return true;
            }
        }
        return false;
    }

    /**
     * A null token does nothing. HIDE_NOT_ALWAYS leaves the keyboard up if it was opened
     * explicitly rather than implicitly.
     */
    private void HideSoftInput(IBinder token){
        if (token != null){
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
