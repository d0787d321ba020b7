/*
 * Shows a paged, pull-to-refresh list of users fetched from the server, and lets the viewer toggle
 * a chosen user's comment and publish permissions or set a remark name from a bottom popup.
 * Tapping a row stores that user's id and current flags in curId, isComment and isPublic, and the
 * popup actions read them to build their POST requests. Each request method first writes its kind
 * into the shared connType, and onResultSuccess branches on that value to append list pages, flip
 * the matching row's flag or rename it. After a change it notifies the adapter and posts an
 * AuthorityEventBean on EventBus.
 */
package com.jalbetia.ulife.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.R;
import com.jalbetia.ulife.adapter.StopUserAdapter;
import com.jalbetia.ulife.bean.AuthorityEventBean;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.bean.UserList;
import com.jalbetia.ulife.interfaces.TypedResultInterface;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.util.TypedResult;
import com.jalbetia.ulife.view.SetRemarkDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class StopUserActivity extends BaseActivity implements TypedResultInterface{
    @ViewInject(R.id.lv_stopuser)
    private PullToRefreshListView lv_stopuser;
    /**
     * Replaced by a fresh instance on every request; only the latest one is held.
     */
    private NetRequestUtil netRequest;
    /**
     * True between onResume and onStop, so an EventBus logout event launches CancelLoginActivity
     * only while this screen is visible.
     */
    private boolean isShow = true;
    private StopUserAdapter adapter;
    private ArrayList<UserList> mData = new ArrayList<>();
    /**
     * Kind of the request in flight: 1 list page, 2 comment toggle, 3 publish toggle, 4 remark.
     * Result callbacks branch on it, so it always reflects the most recently sent request.
     */
    private int connType = 1;
    /**
     * 1-based page index sent as "Page". Pull-up increments it, pull-down resets it to 1, and a
     * failed list request steps it back.
     */
    private int page = 1;
    /**
     * Page count taken from the last non-empty list response; it decides whether pull-up loading
     * stays enabled.
     */
    private int allPage = 1;
    /**
     * Id of the user whose row was last tapped; every popup action targets this id.
     */
    private String curId = "";
    private int isPublic = 1;
    private int isComment = 1;
    private View popView;
    private PopupWindow popupWindow;
    private TextView popRemark;
    private TextView popCommAbout;
    private TextView popIssueAbout;
    private TextView popDel;
    private TextView popCancle;
    private LinearLayout popLayout;
    /**
     * Text typed in the remark dialog, read by requestSetRemark.
     */
    private String remarkName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_stop_user);
    }

    @Override
    protected void initView() {
        // Must run first, because lv_stopuser is filled in by injection and is used by the lines
        // below.
        ViewUtils.inject(activity);

        initTitleView(getString(R.string.main_tab_youxin));
        setLeftBtn(1);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Starts with pull-down only; pull-up is turned on after a list response shows more pages.
        lv_stopuser.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new StopUserAdapter(this,mData,R.layout.item_stopuser);
        lv_stopuser.setAdapter(adapter);
        popView = getLayoutInflater().inflate(R.layout.window_info_list, null);
        popupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // The height overrides the WRAP_CONTENT given to the constructor, so the popup fills the
        // screen and popLayout sits inside it.
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        ColorDrawable color = new ColorDrawable(0x4D202020);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popView);
        // 设置背景，不然无法实现点击弹框外，弹框消失
        popupWindow.setBackgroundDrawable(color);
        popLayout = (LinearLayout) popView.findViewById(R.id.popLayout);
        popRemark = (TextView) popView.findViewById(R.id.tv_window_remark);
        popCommAbout = (TextView) popView.findViewById(R.id.tv_window_comm);
        popIssueAbout = (TextView) popView.findViewById(R.id.tv_window_issue);
        popDel = (TextView) popView.findViewById(R.id.tv_window_del);
        // This screen offers no delete action.
        popDel.setVisibility(View.GONE);
        popCancle = (TextView) popView.findViewById(R.id.tv_window_cancle);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touches outside popLayout's bounds close the popup. Returning false lets the
                // touch continue to normal handling.
                if(motionEvent.getX() < popLayout.getLeft() || motionEvent.getX() > popLayout.getRight() || motionEvent.getY() < popLayout.getTop() || motionEvent.getY() > popLayout.getBottom()){
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        popRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                final SetRemarkDialog.Builder builder = new SetRemarkDialog.Builder(StopUserActivity.this);
                // The positive button carries the cancel label and only closes the dialog. The
                // negative button carries the confirm label and sends the remark.
                builder.setPositiveButton(getString(R.string.dialog_cancle),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(getString(R.string.dialog_sure),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                remarkName = builder.getRemark();
                                requestSetRemark();
                            }
                        });

                builder.create().show();
                // Finds the tapped user's name in mData (the last match wins) so the dialog opens
                // prefilled; it stays empty if curId is not in the list.
                String curName = "";
                for(int i = 0; i < mData.size(); i++){
                    if(curId.equals(mData.get(i).getUserId())){
                        curName = mData.get(i).getUserName();
                    }
                }
                builder.setCurRemark(curName);
            }
        });

        popCommAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSetComment();
                popupWindow.dismiss();
            }
        });

        popIssueAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSetPublic();
                popupWindow.dismiss();
            }
        });

        popCancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void initValue() {
        requestStopUserData();
    }

    private void requestStopUserData(){
        // Set before sending so onResultSuccess treats the reply as a list page to append.
        connType = 1;
        HashMap<String, String> listMap = new HashMap<String, String>();
        listMap.put("AreaId", SharedUtil.getString(this, "currentCityId", ""));
        listMap.put("Page", page + "");
        listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));
        netRequest = new NetRequestUtil(this);
        netRequest.setResultInterface(new TypedResult(this, connType));
        netRequest.requestParams(HttpRequest.HttpMethod.POST,"https://api.example/admin.php?c=Api&a=forbiddenUser", listMap);
    }

    /**
     * Sends Type "1" when comments are currently allowed (isComment == 1) and "2" otherwise, so
     * each call asks for the opposite state.
     */
    private void requestSetComment(){
        connType = 2;
        HashMap<String, String> listMap = new HashMap<String, String>();
        listMap.put("AreaId", SharedUtil.getString(this, "currentCityId", ""));
        listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));
        if(isComment == 1) {
            listMap.put("Type", "1");
        }else{
            listMap.put("Type", "2");
        }
        listMap.put("UserId", curId);
        netRequest = new NetRequestUtil(this);
        netRequest.setResultInterface(new TypedResult(this, connType));
        netRequest.requestParams(HttpRequest.HttpMethod.POST,"https://api.example/admin.php?c=Api&a=forbitComment", listMap);
    }

    /**
     * Same as requestSetComment, but keyed on isPublic for publishing rights.
     */
    private void requestSetPublic(){
        connType = 3;
        HashMap<String, String> listMap = new HashMap<String, String>();
        listMap.put("AreaId", SharedUtil.getString(this, "currentCityId", ""));
        listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));
        if(isPublic == 1) {
            listMap.put("Type", "1");
        }else{
            listMap.put("Type", "2");
        }
        listMap.put("UserId", curId);
        netRequest = new NetRequestUtil(this);
        netRequest.setResultInterface(new TypedResult(this, connType));
        netRequest.requestParams(HttpRequest.HttpMethod.POST,"https://api.example/admin.php?c=Api&a=forbitPublish", listMap);
    }

    /**
     * The server's reply carries the stored nickname, and onResultSuccess applies that value
     * rather than remarkName.
     */
    private void requestSetRemark(){
        connType = 4;
        HashMap<String, String> listMap = new HashMap<String, String>();
        listMap.put("AreaId", SharedUtil.getString(this, "currentCityId", ""));
        listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));
        listMap.put("Name", remarkName);
        listMap.put("UserId", curId);
        netRequest = new NetRequestUtil(this);
        netRequest.setResultInterface(new TypedResult(this, connType));
        netRequest.requestParams(HttpRequest.HttpMethod.POST,"https://api.example/admin.php?c=Api&a=setRemark", listMap);
    }


    @Override
    protected void initEvent() {
        // Relies on initView having injected lv_stopuser, and on adapter and popupWindow having
        // been built.
        lv_stopuser.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Compared as the enum's name: pull-up loads the next page, pull-down reloads from
                // page 1.
                String mode = listViewPullToRefreshBase.getCurrentMode().toString();
                if ("PULL_FROM_END".equals(mode)) {//加载更多
                    page += 1;
                    requestStopUserData();
                } else if ("PULL_FROM_START".equals(mode)) {//下拉刷新
                    page = 1;
                    // Clears old rows before reloading, because results are appended with addAll
                    // and would otherwise repeat.
                    if (mData != null && mData.size() > 0) {
                        mData.clear();
                        adapter.notifyDataSetChanged();
                    }
                    requestStopUserData();
                }
            }
        });

        lv_stopuser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Shifts the list position down by one to index mData; position 0 gives -1 and
                // opens nothing.
                i = i - 1;
                if(i >= 0) {
                    popupWindow.showAtLocation(lv_stopuser, Gravity.BOTTOM, 0, 0);
                    isComment = mData.get(i).getIsComment();
                    isPublic = mData.get(i).getIsPublish();
                    curId = mData.get(i).getUserId();
                    // The labels offer the opposite of the current state, e.g. isPublic 1 shows
                    // the "not" label, matching the Type the toggle request will send.
                    if(isPublic == 1){
                        popIssueAbout.setText(getString(R.string.popu_public_not));
                    }else{
                        popIssueAbout.setText(getString(R.string.popu_public_yes));
                    }
                    if(isComment == 1){
                        popCommAbout.setText(getString(R.string.popu_comm_not));
                    }else{
                        popCommAbout.setText(getString(R.string.popu_comm_yes));
                    }
                }
            }
        });
    }

    @Override
    public void setConnType(int connType) {
        this.connType = connType;
    }

    @Override
    public void onResultSuccess(String s) {
        LogUtil.e("onResultSuccess","禁用用户列表："+s);
        Gson gson = new Gson();
        try {
            ReturnData returnData = gson.fromJson(s,ReturnData.class);
            // A reply with no retMsg is treated as malformed and handled in the else branch below.
            if(returnData != null && returnData.getRetMsg() != null) {
                if (returnData.getRetCode() == 0) {
                    if(connType == 1){
                        // An empty or missing page leaves allPage and the refresh mode unchanged
                        // and only ends the refresh animation.
                        if (returnData.getData().getUserList() != null && returnData.getData().getUserList().size() > 0) {
                            mData.addAll(returnData.getData().getUserList());
                            adapter.notifyDataSetChanged();
                            lv_stopuser.onRefreshComplete();
                            allPage = returnData.getData().getPageInfo().getAllPage();
                            // Example: allPage 3 keeps mode BOTH while page is 1 or 2, and
                            // switches to pull-down only once page reaches 3.
                            if(page == allPage){
                                lv_stopuser.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }else{
                                lv_stopuser.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }else{
                            adapter.notifyDataSetChanged();
                            lv_stopuser.onRefreshComplete();
                        }
                    }else if(connType == 2){
                        MyUtils.toastMsg(this,returnData.getRetMsg());
                        LogUtil.e("onResultSuccess","禁止/启用评论："+s);
                        // Sets every row with curId to the opposite of isComment. The field is
                        // then flipped too, so a second tap on the same row sends the reverse
                        // request.
                        for(int i = 0; i < mData.size(); i++){
                            if(mData.get(i).getUserId().equals(curId)){
                                if(isComment == 1){
                                    mData.get(i).setIsComment(0);
                                }else{
                                    mData.get(i).setIsComment(1);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        if(isComment == 1){
                            isComment = 0;
                        }else if(isComment == 0){
                            isComment = 1;
                        }
                        // The event carries the flags after the flip; the publish branch below
                        // posts the same event shape.
                        EventBus.getDefault().post(new AuthorityEventBean(curId,isComment,isPublic,5));
                    }else if(connType == 3){
                        MyUtils.toastMsg(this,returnData.getRetMsg());
                        LogUtil.e("onResultSuccess","禁止/启用发布："+s);
                        for(int i = 0; i < mData.size(); i++){
                            if(mData.get(i).getUserId().equals(curId)){
                                if(isPublic == 1){
                                    mData.get(i).setIsPublish(0);
                                }else{
                                    mData.get(i).setIsPublish(1);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        if(isPublic == 1){
                            isPublic = 0;
                        }else if(isPublic == 0){
                            isPublic = 1;
                        }
                        EventBus.getDefault().post(new AuthorityEventBean(curId,isComment,isPublic,5));
                    }else if(connType == 4){
                        LogUtil.e("onResultSuccess", "设置备注：" + s);
                        MyUtils.toastMsg(this,returnData.getRetMsg());
                        for(int i = 0; i < mData.size(); i++){
                            // Uses the nickname returned by the server rather than the text typed
                            // in the dialog.
                            if(mData.get(i).getUserId().equals(curId)){
                                mData.get(i).setUserName(returnData.getData().getNickname());
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Posted twice with types 3 and 1, so listeners of either type get the new
                        // name.
                        EventBus.getDefault().post(new AuthorityEventBean(curId, returnData.getData().getNickname(), 3));
                        EventBus.getDefault().post(new AuthorityEventBean(curId, returnData.getData().getNickname(), 1));
                    }
                } else if (returnData.getRetCode() == 3) {
                    MyUtils.toastMsg(this, getString(R.string.toast_use_dongjie));
                    SharedUtil.putBoolean(this, "isLogin", false);
                    SharedUtil.putInt(this, "CanComment", 1);
                    SharedUtil.putInt(this, "CanPublish", 1);
                    Intent intent = new Intent(this, CancelLoginActivity.class);
                    MainActivity.mainActivity.finish();
                    startActivity(intent);
                    finish();
                } else if (returnData.getRetCode() == 4) {
                    MyUtils.toastMsg(this, getString(R.string.toast_use_null));
                    SharedUtil.putBoolean(this, "isLogin", false);
                    SharedUtil.putInt(this, "CanComment", 1);
                    SharedUtil.putInt(this, "CanPublish", 1);
                    Intent intent = new Intent(this, CancelLoginActivity.class);
                    MainActivity.mainActivity.finish();
                    startActivity(intent);
                    finish();
                }else {
                    MyUtils.toastMsg(this, returnData.getRetMsg());
                }
            }else{
                MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
                lv_stopuser.onRefreshComplete();
            }

        }
        catch (Exception e){
            e.printStackTrace();
            MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
            lv_stopuser.onRefreshComplete();
        }
    }

    @Override
    public void onResultFail(String s) {
        // Undoes the page increment from a failed pull-up, so the next pull-up asks for the same
        // page again; page 1 is never lowered.
        if (connType == 1 && page > 1) {
            page -= 1;
        }
        lv_stopuser.onRefreshComplete();
    }

    @Override
    public void onResultCancelled() {

    }

    public void onEventMainThread(UseClickEventBean eventbus) {
        // Type 13 always closes this screen; the logout screen opens only if this activity is
        // visible.
        if (eventbus.getType() == 13) {
            finish();
            if (isShow) {
                Intent intentCancel = new Intent(this, CancelLoginActivity.class);
                intentCancel.putExtra("from", "MyReceiver");
                startActivity(intentCancel);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops delivery of EventBus events to this finished activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isShow = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShow = true;
    }
}
