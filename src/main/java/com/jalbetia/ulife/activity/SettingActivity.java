/*
 * Settings screen where a logged-in user turns push notifications on or off, clears the app cache
 * directory, opens the feedback, about and change-password screens, or logs out. The push toggle
 * changes the in-memory status and icon first and then posts the new value. The saved "AllowPush"
 * preference changes only when the server answers with code 0; any other answer or a failure
 * restores the toggle from that preference. Both network calls report through the same
 * ResultInterface callbacks, and the shared connType field tells them which request is answering.
 */
package com.jalbetia.ulife.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.R;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.interfaces.ResultInterface;
import com.jalbetia.ulife.util.FileUtil;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.view.CommonDialog;

import java.io.File;
import java.util.HashMap;

public class SettingActivity extends BaseActivity implements View.OnClickListener, ResultInterface{

    @ViewInject(R.id.rl_feedback)
    private RelativeLayout rl_feedback;

    @ViewInject(R.id.rl_about_us)
    private RelativeLayout rl_about_us;


    @ViewInject(R.id.rl_clean_catch)
    private RelativeLayout rl_clean_catch;

    @ViewInject(R.id.tv_catch_size)
    private TextView tv_catch_size;

    @ViewInject(R.id.btn_cancle_login)
    private Button btn_cancle_login;

    @ViewInject(R.id.rl_change_pwd)
    private RelativeLayout rl_change_pwd;

    /**
     * Cache directory, assigned in initValue; clearAppCach and the size label both read it.
     */
    private File file;

    /**
     * A new instance is created for each request, so this holds only the latest one.
     */
    private NetRequestUtil netRequest;

    /**
     * In-memory push state; while a push request is pending it may differ from the saved
     * "AllowPush" preference.
     */
    private int status = 1;//1开启，0-关闭

    /**
     * Set just before each request, to 1 for logout and 2 for the push setting, so the result
     * callbacks can branch on it.
     */
    private int connType = 1;

    @ViewInject(R.id.iv_go_push)
    private ImageView iv_go_push;

    /**
     * Static handle to the live instance, set in initView and cleared in onDestroy.
     */
    public static Activity settingActivity = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initView() {
        ViewUtils.inject(this);
        initTitleView(getString(R.string.title_setting));
        setLeftBtn(1);

        settingActivity = this;
    }

    @Override
    protected void initValue() {
        // Defaults to 1, so push shows as enabled when no value has been saved yet.
        status = SharedUtil.getInt(SettingActivity.this,"AllowPush",1);
        if (status == 1){
            iv_go_push.setImageResource(R.drawable.icon_coop_open);
        }else{
            iv_go_push.setImageResource(R.drawable.icon_coop_close);
        }
        file = getCacheDir();
        // If the size cannot be read, the label keeps the text from the layout.
        try {
            String cachSize = FileUtil.getCacheSize(file);
            tv_catch_size.setText(cachSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the current status for the stored Uid, so it must run after onClick has flipped
     * status. Example: saved 1, a tap sets status 0 and posts Status "0"; "AllowPush" becomes 0
     * only after a code-0 reply.
     */
    private void requestPushSet() {
        connType = 2;
        HashMap<String,String> listMap = new HashMap<String, String>();
        listMap.put("Uid", SharedUtil.getString(SettingActivity.this, "Uid", ""));
        listMap.put("Status", ""+status);
        netRequest = new NetRequestUtil(this);
        netRequest.setResultInterface(this);
        netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://app.example/admin.php?c=Api&a=pushSet",listMap);
    }

    @Override
    protected void initEvent() {
        rl_feedback.setOnClickListener(this);
        rl_about_us.setOnClickListener(this);
        rl_clean_catch.setOnClickListener(this);
        iv_go_push.setOnClickListener(this);
        rl_change_pwd.setOnClickListener(this);
        btn_cancle_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_go_push://开启或关闭推送
                if (status == 1){
                    iv_go_push.setImageResource(R.drawable.icon_coop_close);
                    status = 0;
                }else{
                    iv_go_push.setImageResource(R.drawable.icon_coop_open);
                    status = 1;
                }
                // The icon and status change before the server confirms; onResultSuccess and
                // onResultFail undo the change if the server does not accept it.
                requestPushSet();
                break;
            case R.id.rl_clean_catch://清理缓存
                // The toast is shown whatever the outcome of the delete.
                clearAppCach();
                LogUtil.toastMsg(SettingActivity.this,getString(R.string.toast_setting_cleancatch));
                break;
            case R.id.rl_feedback://打开问题反馈页面
                Intent intent = new Intent(this, WriteBackActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_about_us://打开关于我们
                Intent intentAbout = new Intent(this, AboutAsActivity.class);
                startActivity(intentAbout);
                break;
            case R.id.rl_change_pwd://打开修改密码页
                Intent intentPwd = new Intent(SettingActivity.this,UpdatePwdActivity.class);
                startActivity(intentPwd);
                break;
            case R.id.btn_cancle_login://打开退出登录确认框
                final CommonDialog.Builder builder = new CommonDialog.Builder(this);
                builder.setMessage(getString(R.string.dialog_cancel_login));
                // The positive button only dismisses the dialog; logging out happens on the
                // negative button.
                builder.setPositiveButton(getString(R.string.dialog_cancle),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(getString(R.string.dialog_sure),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Marks the next reply as the logout reply, which onResultSuccess only
                        // logs on code 0.
                        connType = 1;
                        HashMap<String,String> listMap = new HashMap<String, String>();
                        listMap.put("Uid", SharedUtil.getString(SettingActivity.this, "Uid", ""));
                        netRequest = new NetRequestUtil(SettingActivity.this);
                        netRequest.setResultInterface(SettingActivity.this);
                        netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://app.example/admin.php?c=Api&a=logout",listMap);
                        //设置已经不是登录状态
                        SharedUtil.putBoolean(SettingActivity.this, "isLogin", false);
                        //设置为可以评论
                        SharedUtil.putInt(SettingActivity.this,"CanComment",1);
                        //设置为可以发布租售
                        SharedUtil.putInt(SettingActivity.this,"CanPublish",1);
                        // The local login flags above are reset without waiting for the server, so
                        // the user is logged out on the device even if the request fails.
                        Intent in = new Intent(SettingActivity.this, CancelLoginActivity.class);
                        // Closes the main screen through its static reference before opening the
                        // logged-out screen and closing this one.
                        MainActivity.mainActivity.finish();
                        startActivity(in);
                        finish();
                    }
                });
                builder.create().show();
                break;
        }
    }

    /**
     * 清理apk的缓存数据
     */
    private void clearAppCach(){
        // Deletes the cache contents, then measures again so the label shows what is left.
        FileUtil.delDir(file.getPath());
        // Stays empty if the second measurement throws, which leaves the label blank.
        String cachSize = "";
        try {
            cachSize = FileUtil.getCacheSize(file);
        } catch (Exception e) {
        }
        tv_catch_size.setText(cachSize);
    }

    @Override
    public void onResultSuccess(String string) {
        Gson gson = new Gson();
        try {
            ReturnData returnData = gson.fromJson(string,ReturnData.class);
            // A reply without a message counts as malformed, whatever its code.
            if(returnData != null && returnData.getRetMsg() != null) {
                if (returnData.getRetCode() == 0) {
                    if (connType == 1){
                        LogUtil.e("onResultSuccess", "退出登录：" + string);
                    }else if (connType == 2){
                        LogUtil.e("onResultSuccess", "推送设置：" + string);
                        // The new push state is saved only here, after the server has accepted it.
                        SharedUtil.putInt(SettingActivity.this,"AllowPush",status);
                    }

                } else if (returnData.getRetCode() == 3) {
                    // Codes 3 and 4 each show their own message and then force the same local
                    // logout as the confirmation dialog.
                    MyUtils.toastMsg(SettingActivity.this, getString(R.string.toast_use_dongjie));
                    //设置已经不是登录状态
                    SharedUtil.putBoolean(SettingActivity.this, "isLogin", false);
                    //设置为可以评论
                    SharedUtil.putInt(SettingActivity.this, "CanComment", 1);
                    //设置为可以发布租售
                    SharedUtil.putInt(SettingActivity.this, "CanPublish", 1);
                    Intent in = new Intent(SettingActivity.this, CancelLoginActivity.class);
                    MainActivity.mainActivity.finish();
                    startActivity(in);
                    finish();
                } else if (returnData.getRetCode() == 4) {
                    MyUtils.toastMsg(SettingActivity.this, getString(R.string.toast_use_null));
                    //设置已经不是登录状态
                    SharedUtil.putBoolean(SettingActivity.this, "isLogin", false);
                    //设置为可以评论
                    SharedUtil.putInt(SettingActivity.this, "CanComment", 1);
                    //设置为可以发布租售
                    SharedUtil.putInt(SettingActivity.this, "CanPublish", 1);
                    Intent in = new Intent(SettingActivity.this, CancelLoginActivity.class);
                    MainActivity.mainActivity.finish();
                    startActivity(in);
                    finish();
                } else {
                    // Any other code shows the server's own message.
                    MyUtils.toastMsg(SettingActivity.this, returnData.getRetMsg());
                    if (connType == 2){//推送设置没有保存：回到保存的状态
                        // Reloads the saved state. Example: saved 1, a tap set status 0, the
                        // server replies with code 1, so status goes back to 1 and the icon shows
                        // open again.
                        status = SharedUtil.getInt(SettingActivity.this,"AllowPush",1);
                        iv_go_push.setImageResource(status == 1 ? R.drawable.icon_coop_open : R.drawable.icon_coop_close);
                    }
                }
            }else{
                MyUtils.toastMsg(SettingActivity.this, "返回数据异常，请稍后再试");
            }
        }catch (Exception e){
            // Gson parse errors and any exception in the branches above end here with a generic
            // error toast.
            e.printStackTrace();
            MyUtils.toastMsg(SettingActivity.this,"返回数据异常，请稍后再试");
        }
    }
    @Override
    public void onResultFail(String string) {
        LogUtil.e("onResultFail", "222:" + string);
        // A failed push request restores the saved state; a failed logout needs nothing here
        // because the flags were already cleared.
        if (connType == 2){//推送设置没有保存：回到保存的状态
            status = SharedUtil.getInt(SettingActivity.this,"AllowPush",1);
            iv_go_push.setImageResource(status == 1 ? R.drawable.icon_coop_open : R.drawable.icon_coop_close);
        }
    }
    @Override
    public void onResultCancelled() {
        // Only logs; a cancelled push request keeps the toggled icon and status without saving
        // them.
        LogUtil.e("onResultFail", "Error!");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle so it does not keep pointing at a destroyed activity.
        settingActivity = null;
    }
}
