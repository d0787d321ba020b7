/*
 * Logs a user in with account and password, stores the returned profile in shared preferences and
 * opens the main screen or the city picker. onClick checks the two fields and posts them with the
 * stored push registration id; the reply comes to onResultSuccess, which branches on the return
 * code. dispatchTouchEvent, isHideInput and HideSoftInput together close the soft keyboard when a
 * press lands outside the focused text field.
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
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.interfaces.ResultInterface;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.soundcloud.android.crop.util.Log;

import java.util.HashMap;
import java.util.Set;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ResultInterface {
    @ViewInject(R.id.btn_login)
    private Button btn_login;
    @ViewInject(R.id.edt_login_name)
    private EditText edt_login_name;
    @ViewInject(R.id.edt_login_pwd)
    private EditText edt_login_pwd;
    @ViewInject(R.id.tv_forget_pwd)
    private TextView tv_forget_pwd;
    @ViewInject(R.id.tv_regist)
    private TextView tv_regist;
    private NetRequestUtil netRequest;

    /**
     * Static reference set in initView and replaced by each new instance.
     */
    public static LoginActivity loginActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        loginActivity =this;
        // Must run before initEvent, which sets listeners on the injected views.
        ViewUtils.inject(this);
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {
        tv_regist.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_forget_pwd:
                Intent intent = new Intent(this, FoundPwdVerifyActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_login:
                // Both fields are checked after trimming, so input of only spaces counts as empty,
                // and the trimmed values are what get sent.
                if (TextUtils.isEmpty(edt_login_name.getText().toString().trim())) {
                    MyUtils.toastMsg(this, getString(R.string.toast_login_name_null));
                } else if (TextUtils.isEmpty(edt_login_pwd.getText().toString().trim())) {
                    MyUtils.toastMsg(this, getString(R.string.toast_login_pwd_null));
                } else {
                    HashMap<String, String> listMap = new HashMap<>();
                    listMap.put("Account", edt_login_name.getText().toString().trim());
                    listMap.put("Pwd", edt_login_pwd.getText().toString().trim());
                    // Falls back to "10" when no regId has been stored.
                    listMap.put("registrationID", SharedUtil.getString(LoginActivity.this, "regId", "10"));
                    LogUtil.e("onClick", "registrationID:" + SharedUtil.getString(LoginActivity.this, "regId", "10"));
                    // Each login click creates a new request object with this activity as its
                    // result callback.
                    netRequest = null;
                    netRequest = new NetRequestUtil(this);
                    netRequest.setResultInterface(this);
                    netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=login", listMap);
                }

                break;
            case R.id.tv_regist:   // 跳转到注册页面
                Intent intentReg = new Intent(this, RegisterActivity.class);
                startActivity(intentReg);
                break;
        }
    }

    @Override
    public void onResultSuccess(String string) {
        LogUtil.e("onResultSuccess", "登录：" + string);
        Gson gson = new Gson();
        try {
            ReturnData returnData = gson.fromJson(string, ReturnData.class);
            if (returnData != null && returnData.getRetMsg() != null) {
                // Code 0 means the login succeeded.
                if (returnData.getRetCode() == 0) {
                    MyUtils.toastMsg(this, getString(R.string.toast_login_suc));
                    // 接受成功后设置别名
                    JPushInterface.setAlias(activity, returnData.getData().getUid(), new TagAliasCallback() {
                        public void gotResult(int i, String s, Set<String> set) {
                            Log.e("Login:i==" + i);
                        }
                    });
                    // Sets otherDev false and isLogin true, then stores the profile fields other
                    // screens read, e.g. the Uid sent by the issue list requests.
                    SharedUtil.putBoolean(LoginActivity.this, "otherDev", false);
                    SharedUtil.putBoolean(LoginActivity.this, "isLogin", true);
                    SharedUtil.putString(LoginActivity.this, "Image", returnData.getData().getImage());
                    SharedUtil.putString(LoginActivity.this, "Name", returnData.getData().getName());
                    SharedUtil.putString(LoginActivity.this, "Phone", returnData.getData().getPhone());
                    SharedUtil.putString(LoginActivity.this, "Uid", returnData.getData().getUid());
                    SharedUtil.putString(LoginActivity.this, "Type", returnData.getData().getType());
                    SharedUtil.putString(LoginActivity.this, "Sex", returnData.getData().getSex());
                    SharedUtil.putInt(LoginActivity.this, "AllowPush", returnData.getData().getAllowPush());

                    // Type "1" accounts take their city from the reply and go straight to
                    // MainActivity; other accounts keep the stored city and are sent to
                    // SearchCityActivity when either currentCity or currentCityId is empty.
                    if ("1".equals(returnData.getData().getType())) {
                        SharedUtil.putString(LoginActivity.this, "currentCity", returnData.getData().getAreaName());
                        SharedUtil.putString(LoginActivity.this, "currentCityId", returnData.getData().getArea());
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(SharedUtil.getString(LoginActivity.this, "currentCity", "")) && !TextUtils.isEmpty(SharedUtil.getString(LoginActivity.this, "currentCityId", ""))) {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(LoginActivity.this, SearchCityActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else if (returnData.getRetCode() == 3) {
                    // Codes 3 and 4 only show a toast here and change no stored state.
                    MyUtils.toastMsg(LoginActivity.this, getString(R.string.toast_use_dongjie));
                } else if (returnData.getRetCode() == 4) {
                    MyUtils.toastMsg(LoginActivity.this, getString(R.string.toast_use_null));
                } else {
                    MyUtils.toastMsg(LoginActivity.this, getString(R.string.toast_login_fail));
                }
            } else {
                // A reply that parses to null or has no message ends here; an exception while
                // parsing or reading the data shows the login-failed toast instead.
                MyUtils.toastMsg(LoginActivity.this, "返回数据异常，请稍后再试");
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyUtils.toastMsg(LoginActivity.this, getString(R.string.toast_login_fail));
        }
    }

    @Override
    public void onResultFail(String string) {
        // Failures and cancellations are only logged; nothing is shown to the user.
        LogUtil.e("onResultFail", "string:" + string);
    }

    @Override
    public void onResultCancelled() {
        LogUtil.e("onResultCancelled", "onResultCancelled");
    }

    /**
     * On each press, hides the keyboard when the focused view is a text field and the press lies
     * outside it; the event is still dispatched so the touched view receives it.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) HideSoftInput(v.getWindowToken());
            LogUtil.e("dispatchTouchEvent", "jinlaile1");
        }
        LogUtil.e("dispatchTouchEvent", "jinlaile2");
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Example: a field spanning window x 100..400 and y 200..260 with a press at (50, 230) gives
     * true; a press exactly on an edge such as x 100 also counts as outside because the
     * comparisons are strict. A null or non-EditText focus gives false.
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();

            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    private void HideSoftInput(IBinder token) {
        // A view not attached to a window has no token, and then nothing is done.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
