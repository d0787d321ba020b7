/*
 * Shows a paged message list for the user identified by the stored Uid and current city, and lets
 * the user delete one message or clear them all. initView wires the list, the adapter and a bottom
 * confirm popup, and initValue asks for the first page. Each request goes through a new
 * NetRequestUtil with this activity as the result callback; onResultSuccess or onResultFail then
 * updates mData, the adapter, the pull mode and the empty-state view. The connType field tells
 * those callbacks whether the last request was a list fetch or a delete, and type and curMsgId
 * tell a delete result what to remove. An EventBus event can close the screen and, while it is in
 * the foreground, open CancelLoginActivity.
 */
package com.jalbetia.ulife.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbetia.ulife.R;
import com.jalbetia.ulife.bean.MsgList;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.interfaces.TypedResultInterface;
import com.jalbetia.ulife.util.FaceStrUtils;
import com.jalbetia.ulife.util.FaceUtils;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.util.TypedResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息列表
 */
public class MyMsgActivity extends BaseActivity implements TypedResultInterface {

    /**
     * Set to this instance in initView; static so other screens can reach the open message list.
     */
    public static Activity myMsgActivity = null;

    /**
     * True between onResume and onStop; onEventMainThread opens CancelLoginActivity only while it
     * is true.
     */
    private boolean isShow = true;
    @ViewInject(R.id.lv_msg)
    private PullToRefreshListView lv_msg;
    private MyAdapter adapter;
    private ArrayList<MsgList> mData = new ArrayList<>();
    private String from = "";
    /**
     * Read by onResultSuccess and onResultFail when a response arrives, so it must describe the
     * most recent request; every request path sets it before sending.
     */
    private int connType = 1;    // 1--获取消息列表  2--删除消息列表
    /**
     * With 1 a successful delete removes only the entry matching curMsgId; with 2 it empties
     * mData.
     */
    private int type = 1;    // 1--单个删除  2--全部删除
    private String curMsgId = "";
    /**
     * 1-based page last requested; allPage is the total from the last list response, and when the
     * two match, pull-up loading is switched off.
     */
    private int page = 1;
    private int allPage = 1;

    @ViewInject(R.id.iv_msg_return)
    private ImageView iv_msg_return;
    @ViewInject(R.id.tv_msg_clear)
    private TextView tv_msg_clear;
    @ViewInject(R.id.ll_msg_layout)
    private LinearLayout ll_msg_layout;
    @ViewInject(R.id.ll_msg_null)
    private LinearLayout ll_msg_null;

    private View popView;
    private PopupWindow popupWindow;
    private TextView popDel;
    private TextView popCancle;
    private LinearLayout popLayout;
    /**
     * Replaced by a new instance for every request.
     */
    private NetRequestUtil netRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.my_msg_activity);
    }

    @Override
    protected void initView() {
        // Must run before any @ViewInject field such as lv_msg is touched, or those fields are
        // still null.
        ViewUtils.inject(activity);
        myMsgActivity = MyMsgActivity.this;
        // Paired with the unregister in onDestroy; delivers UseClickEventBean events to
        // onEventMainThread.
        EventBus.getDefault().register(this);
        adapter = new MyAdapter();
        lv_msg.setAdapter(adapter);
        // Only pull-up is enabled to start; onResultSuccess later switches between this and
        // DISABLED.
        lv_msg.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // Null when the extra is missing, which requestMsgData treats like any non-"discover"
        // value.
        from = getIntent().getStringExtra("from");

        popView = getLayoutInflater().inflate(R.layout.window_info_detail, null);
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        //pop布局设置
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Overrides the constructor's WRAP_CONTENT so the popup covers the whole screen and the
        // touch interceptor sees taps around popLayout.
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //pop的背景颜色
        ColorDrawable color = new ColorDrawable(0x4d202020);
        //popwindow设置
        popupWindow.setFocusable(true);
        // Focusable with outside touch and a background drawable, so the popup takes focus and can
        // be closed by touches outside it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popView);
        popupWindow.setBackgroundDrawable(color);

        popLayout = (LinearLayout) popView.findViewById(R.id.popLayout);
        popDel = (TextView) popView.findViewById(R.id.tv_window_info_del);
        popDel.setText(getString(R.string.toast_clear_msg));
        popCancle = (TextView) popView.findViewById(R.id.tv_window_info_cancle);
        // 点击pop外部区域关闭
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Compares the touch point with popLayout's bounds; returning false lets the popup
                // still handle the event, so taps inside reach the delete and cancel buttons.
                if(event.getX() < popLayout.getLeft() || event.getX() > popLayout.getRight() || event.getY() < popLayout.getTop() || event.getY() > popLayout.getBottom()) {
                    //if touch the other area ,dismiss the 父布局
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        //pop删除
        popDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear-all sends only Type and Uid, no Ids; type 2 makes a successful reply empty
                // mData.
                type = 2;
                connType = 2;
                HashMap<String, String> listMap = new HashMap<>();
                listMap.put("Type", "2");
                listMap.put("Uid", SharedUtil.getString(MyMsgActivity.this,"Uid",""));

                netRequest = new NetRequestUtil(MyMsgActivity.this);
                netRequest.setResultInterface(new TypedResult(MyMsgActivity.this, connType));
                // 清空消息列表
                netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://app.example/admin.php?c=Api&a=deleteMsg", listMap);
                // Dismissed at once, without waiting for the server's reply.
                popupWindow.dismiss();
            }
        });
        //pop取消
        popCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void initValue() {
        requestMsgData();
    }

    private void requestMsgData(){
        // Set before the TypedResult is built so the reply is treated as a list fetch.
        connType = 1;
        HashMap<String, String> listMap = new HashMap<>();
        // Empty string when no city id has been stored.
        listMap.put("AreaId", SharedUtil.getString(this,"currentCityId",""));
        // Sent as text, e.g. page 3 becomes "3".
        listMap.put("Page", page + "");
        if("discover".equals(from)){
            listMap.put("Type", "1");  // 1--最新发现 2--领奖通知
        }else{
            listMap.put("Type", "2");  // 1--最新发现 2--领奖通知
        }
        listMap.put("Uid", SharedUtil.getString(MyMsgActivity.this,"Uid",""));

        netRequest = new NetRequestUtil(MyMsgActivity.this);
        netRequest.setResultInterface(new TypedResult(MyMsgActivity.this, connType));
        // 获取消息列表
        netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://app.example/admin.php?c=Api&a=msgList", listMap);
    }

    @Override
    protected void initEvent() {
        lv_msg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Picks the branch by the string form of the current pull mode.
                String mode = refreshView.getCurrentMode().toString();
                if ("PULL_FROM_END".equals(mode)) {
                    // Advanced before the request; if it fails, onResultFail steps back, e.g. 2 to
                    // 3 and back to 2.
                    page = page + 1;
                    requestMsgData();
                } else if ("PULL_FROM_START".equals(mode)) {
                    // Starting over clears mData first, because a successful fetch appends with
                    // addAll and would otherwise repeat page 1 after the old rows.
                    page = 1;
                    if (mData != null && mData.size() > 0) {
                        mData.clear();
                        adapter.notifyDataSetChanged();
                    }
                    requestMsgData();
                }
            }
        });

        // 点击返回，结束当前页面
        iv_msg_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 清空消息列表
        tv_msg_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown at the bottom of the root layout; the actual clear request is sent from
                // the popup's delete button.
                popupWindow.showAtLocation(ll_msg_layout, Gravity.BOTTOM,0,0);
            }
        });
    }

    @Override
    public void onResultSuccess(String data) {
        LogUtil.e("onResultSuccess", "新消息列表：" + data);
        Gson gson = new Gson();
        try {
            // Any exception while parsing or reading nested fields such as getData is caught below
            // and shown as a generic toast.
            ReturnData returnData = gson.fromJson(data, ReturnData.class);
            // A reply without retMsg is treated as malformed even if its code is 0.
            if(returnData != null && returnData.getRetMsg() != null){
                if(returnData.getRetCode() == 0){
                    if(connType == 1){
                        LogUtil.e("onResultSuccess", "新消息列表：" + data);
                        // Pages accumulate in mData; only a pull from the start clears them.
                        mData.addAll(returnData.getData().getMsgList());
                        adapter.notifyDataSetChanged();
                        lv_msg.onRefreshComplete();
                        // 设置是否需要上滑刷新
                        allPage = returnData.getData().getPageInfo().getAllPage();
                        // E.g. page 2 of allPage 2 turns loading off, while page 1 of 3 keeps
                        // pull-up on.
                        if(page == allPage){
                            lv_msg.setMode(PullToRefreshBase.Mode.DISABLED);
                        }else{
                            lv_msg.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        }
                        // Swaps between the list and the empty placeholder depending on whether
                        // any messages remain.
                        if (mData.size() > 0) {
                            ll_msg_null.setVisibility(View.GONE);
                            lv_msg.setVisibility(View.VISIBLE);
                        } else {
                            ll_msg_null.setVisibility(View.VISIBLE);
                            lv_msg.setVisibility(View.GONE);
                        }
                    }else if(connType == 2){
                        // After a confirmed single delete the entry is dropped locally by id
                        // instead of fetching the list again.
                        if(type == 1){
                            for(int i=0;i<mData.size();i++){
                                if(mData.get(i).getMsgId().equals(curMsgId)){
                                    mData.remove(i);
                                }
                            }
                        }else{
                            mData.clear();
                        }
                        adapter.notifyDataSetChanged();
                        if (mData.size() > 0) {
                            ll_msg_null.setVisibility(View.GONE);
                            lv_msg.setVisibility(View.VISIBLE);
                        } else {
                            ll_msg_null.setVisibility(View.VISIBLE);
                            lv_msg.setVisibility(View.GONE);
                        }
                    }
                }else if(returnData.getRetCode() == 3){
                    // Resets the stored login flags, finishes MainActivity and any open
                    // IssueActivity, then opens CancelLoginActivity, so back navigation cannot
                    // return to those screens.
                    MyUtils.toastMsg(MyMsgActivity.this, getString(R.string.toast_use_dongjie));
                    // 该用户被冻结，退出登录并跳转到登录注册页面
                    SharedUtil.putBoolean(MyMsgActivity.this, "isLogin", false);
                    SharedUtil.putInt(MyMsgActivity.this, "CanComment", 1);
                    SharedUtil.putInt(MyMsgActivity.this, "CanPublish", 1);
                    Intent intent = new Intent(MyMsgActivity.this, CancelLoginActivity.class);
                    MainActivity.mainActivity.finish();
                    if(IssueActivity.issueActivity != null){
                        IssueActivity.issueActivity.finish();
                    }
                    startActivity(intent);
                    finish();
                }else if(returnData.getRetCode() == 4){
                    // Same handling as code 3, apart from the toast text.
                    MyUtils.toastMsg(MyMsgActivity.this, getString(R.string.toast_use_null));
                    // 用户不存在，退出登录并跳转到登录注册页面
                    SharedUtil.putBoolean(MyMsgActivity.this, "isLogin", false);
                    SharedUtil.putInt(MyMsgActivity.this, "CanComment", 1);
                    SharedUtil.putInt(MyMsgActivity.this, "CanPublish", 1);
                    Intent intent = new Intent(MyMsgActivity.this, CancelLoginActivity.class);
                    MainActivity.mainActivity.finish();
                    if(IssueActivity.issueActivity != null){
                        IssueActivity.issueActivity.finish();
                    }
                    startActivity(intent);
                    finish();
                }else{
                    // Any other code shows the server's message and stops the refresh spinner.
                    MyUtils.toastMsg(MyMsgActivity.this, returnData.getRetMsg());
                    lv_msg.onRefreshComplete();
                }
            }else{
                // Shown when the reply parsed to null or had no retMsg.
                MyUtils.toastMsg(MyMsgActivity.this, "返回数据异常，请稍后再试");
                lv_msg.onRefreshComplete();
            }
        }catch(Exception e){
            e.printStackTrace();
            MyUtils.toastMsg(MyMsgActivity.this, "返回数据异常，请稍后再试");
            lv_msg.onRefreshComplete();
        }
    }

    @Override
    public void setConnType(int connType) {
        // Lets a caller through TypedResultInterface overwrite which request the next reply is
        // treated as.
        this.connType = connType;
    }

    @Override
    public void onResultFail(String obj) {
        // Only a failed list fetch past page 1 rolls the page back; a failed delete leaves page
        // and mData unchanged.
        if (connType == 1 && page > 1) {
            page -= 1;
        }
        // Always stops the refresh spinner so the list does not stay stuck loading.
        lv_msg.onRefreshComplete();
    }

    @Override
    public void onResultCancelled() {
    }

    public void onEventMainThread(UseClickEventBean event) {
        // Only events with type 13 are handled; the screen closes, and CancelLoginActivity opens
        // with from set to "MyReceiver" only while isShow is true.
        if (event.getType() == 13) {
            finish();
            if (isShow) {
                Intent intentCancel = new Intent(MyMsgActivity.this, CancelLoginActivity.class);
                intentCancel.putExtra("from", "MyReceiver");
                startActivity(intentCancel);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the screen as no longer in the foreground for onEventMainThread.
        isShow = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShow = true;
    }

    /**
     * Reads mData directly; getItem returns null and getItemId 0, so rows are addressed only by
     * position.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, ignoring the recycled view, so each row gets
            // listeners bound to its own position.
            view = getLayoutInflater().inflate(R.layout.list_msg_item, null);
            ImageView iv_msg_avator = (ImageView) view.findViewById(R.id.iv_msg_avator);
            // 获取头像
            ImageLoader.getInstance().displayImage("http://app.example" + mData.get(position).getHeadImg(), iv_msg_avator);

            TextView tv_msg_name = (TextView) view.findViewById(R.id.tv_msg_name);
            tv_msg_name.setText(mData.get(position).getUserName());

            ImageView iv_zan = (ImageView) view.findViewById(R.id.iv_zan);
            TextView tv_msg_cont = (TextView) view.findViewById(R.id.tv_msg_cont);
            // Message type 2 shows the iv_zan icon instead of text; other types show the decoded
            // content.
            if(mData.get(position).getMsgType() == 2){
                iv_zan.setVisibility(View.VISIBLE);
                tv_msg_cont.setVisibility(View.GONE);
            }else{
                iv_zan.setVisibility(View.GONE);
                tv_msg_cont.setVisibility(View.VISIBLE);
                // Content is decoded by FaceStrUtils, then turned into a spannable with face
                // images; null content leaves the text as inflated.
                if(mData.get(position).getContent() != null){
                    String msg = FaceStrUtils.decode(mData.get(position).getContent());
                    SpannableString msgSpannable = FaceUtils.getInstance(MyMsgActivity.this).parseFaceString(MyMsgActivity.this, msg);
                    tv_msg_cont.setText(msgSpannable);
                }
            }

            TextView tv_msg_postime = (TextView) view.findViewById(R.id.tv_msg_postime);
            tv_msg_postime.setText(mData.get(position).getCommentTime());
            TextView tv_msg_info = (TextView) view.findViewById(R.id.tv_msg_info);
            if(mData.get(position).getInfoContent() != null){
                String msg = FaceStrUtils.decode(mData.get(position).getInfoContent());
                SpannableString infoSpannable = FaceUtils.getInstance(MyMsgActivity.this).parseFaceString(MyMsgActivity.this, msg);
                tv_msg_info.setText(infoSpannable);
            }
            ImageView iv_msg_pic = (ImageView) view.findViewById(R.id.iv_msg_pic);
            // When the message has an info image, the picture replaces the info text; otherwise
            // the text is shown and the picture hidden.
            if(TextUtils.isEmpty(mData.get(position).getInfoImage())){
                iv_msg_pic.setVisibility(View.GONE);
                tv_msg_info.setVisibility(View.VISIBLE);
            }else{
                iv_msg_pic.setVisibility(View.VISIBLE);
                tv_msg_info.setVisibility(View.GONE);
                // 获取情报图片
                ImageLoader.getInstance().displayImage("http://app.example" + mData.get(position).getInfoImage(), iv_msg_pic);
            }

            ImageView iv_del_msg = (ImageView) view.findViewById(R.id.iv_del_msg);
            iv_del_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A single delete sets type, curMsgId and connType before sending, so the
                    // reply removes exactly this message's id from mData.
                    type = 1;
                    curMsgId = mData.get(position).getMsgId();
                    connType = 2;
                    HashMap<String, String> listMap = new HashMap<>();
                    listMap.put("Ids", mData.get(position).getMsgId());
                    listMap.put("Type", type + "");
                    listMap.put("Uid", SharedUtil.getString(MyMsgActivity.this,"Uid",""));

                    netRequest = new NetRequestUtil(MyMsgActivity.this);
                    netRequest.setResultInterface(new TypedResult(MyMsgActivity.this, connType));
                    // 删除单条消息
                    netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://app.example/admin.php?c=Api&a=deleteMsg", listMap);
                }
            });

            LinearLayout ll_msg_item = (LinearLayout) view.findViewById(R.id.ll_msg_item);
            ll_msg_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MyMsgActivity.this, InformationDetailActivity.class);
                    // Opens the detail screen for the information this message refers to.
                    intent.putExtra("InformationId", mData.get(position).getInformationId());
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
