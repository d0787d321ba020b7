/*
 * Shows the signed-in user's published information items in a pull-to-refresh list, loads them
 * page by page from the server and lets the user delete one through a bottom popup. initView
 * builds the adapter and popup, initValue fetches page 1, and requests go out from
 * requestMyIssueDate or the popup's delete button, with replies handled in onResultSuccess and
 * onResultFail. The connType field tells those callbacks whether the last request was a list fetch
 * (1) or a delete (2), and page and allPage decide whether pull-up loading stays enabled. EventBus
 * events from other screens update or remove rows and can close this screen.
 */
package com.jalbetia.ulife.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.jalbetia.ulife.adapter.MyInfoAdapter;
import com.jalbetia.ulife.bean.InfoEventBean;
import com.jalbetia.ulife.bean.InfoList;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.interfaces.TypedResultInterface;
import com.jalbetia.ulife.util.CommonUtils;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.util.TypedResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的资讯列表
 */
public class IssueActivity extends BaseActivity implements TypedResultInterface, View.OnClickListener {
    @ViewInject(R.id.iv_myissue_return)
    private ImageView iv_myissue_return;
    @ViewInject(R.id.tv_myissue_msg)
    private TextView tv_myissue_msg;
    @ViewInject(R.id.lv_myissue)
    private PullToRefreshListView lv_myissue;

    /**
     * Replaced by a new instance on each request; only the latest one is held.
     */
    private NetRequestUtil netRequest;
    /**
     * True between onResume and onStop; decides whether a type-13 event also opens the logout
     * screen.
     */
    private boolean isShow = true;
    /**
     * 1 for a list fetch, 2 for a delete; written just before each request and read by
     * onResultSuccess and onResultFail to choose a branch.
     */
    private int connType = 1;

    /**
     * Backing list shared with the adapter; it is changed in place and each change is followed by
     * notifyDataSetChanged so the adapter sees it.
     */
    private ArrayList<InfoList> infoList = new ArrayList<>();
    private MyInfoAdapter adapter;
    /**
     * 1-based page of the last list request; raised before a load-more request and rolled back in
     * onResultFail.
     */
    private int page = 1;
    /**
     * Total page count taken from the last successful list reply.
     */
    private int allPage = 1;

    // pop
    private View popView;
    private PopupWindow popupWindow;
    private TextView popRemark;
    private TextView popCommAbout;
    private TextView popIssueAbout;
    private TextView popDel;
    private TextView popCancle;
    private LinearLayout popLayout;

    /**
     * Id of the item whose delete popup is open; set by the handler when the adapter sends
     * CLICK_MORE_DEL and sent by the delete button.
     */
    private String curInfoId;

    /**
     * Static reference set in initView so other screens can reach this activity.
     */
    public static Activity issueActivity = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_issue);
    }

    @Override
    protected void initView() {
        // Fields marked with ViewInject stay null until this injection runs, so it must come
        // before every use of them below.
        ViewUtils.inject(this.activity);
        issueActivity = this;
        // Undone in onDestroy; both onEventMainThread methods receive events only while this
        // registration holds.
        EventBus.getDefault().register(this);

        // The handler is passed in so a row's delete action comes back as a message to the handler
        // at the end of this class.
        adapter = new MyInfoAdapter(this, infoList, R.layout.item_information, handler);
        lv_myissue.setAdapter(adapter);
        // BOTH enables pull-down refresh and pull-up load-more; onResultSuccess narrows it to
        // PULL_FROM_START on the last page.
        lv_myissue.setMode(PullToRefreshBase.Mode.BOTH);

        popView = getLayoutInflater().inflate(R.layout.window_info_list, null);
        popupWindow = new PopupWindow(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        // This height replaces the WRAP_CONTENT given to the constructor, so the popup covers the
        // whole screen and its backdrop takes every touch.
        popupWindow.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
        ColorDrawable color = new ColorDrawable(0x4D202020);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popView);
        popupWindow.setBackgroundDrawable(color);

        popLayout = (LinearLayout) popView.findViewById(R.id.popLayout);
        popRemark = (TextView) popView.findViewById(R.id.tv_window_remark);
        // Only the delete and cancel entries are used here; the other three entries of the layout
        // are hidden.
        popRemark.setVisibility(View.GONE);
        popCommAbout = (TextView) popView.findViewById(R.id.tv_window_comm);
        popCommAbout.setVisibility(View.GONE);
        popIssueAbout = (TextView) popView.findViewById(R.id.tv_window_issue);
        popIssueAbout.setVisibility(View.GONE);
        popDel = (TextView) popView.findViewById(R.id.tv_window_del);
        popCancle = (TextView) popView.findViewById(R.id.tv_window_cancle);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside popLayout's bounds, i.e. on the backdrop, dismisses the popup;
                // returning false lets the touch continue to normal handling.
                if (event.getX() < popLayout.getLeft() || event.getX() > popLayout.getRight() || event.getY() < popLayout.getTop() || event.getY() > popLayout.getBottom()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        popDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the request so onResultSuccess takes the delete branch for this
                // reply.
                connType = 2;
                HashMap<String, String> listMap = new HashMap<>();
                // The item id is the one captured when the popup was opened; the current user's
                // Uid and Type "1" go with it.
                listMap.put("InformationId", curInfoId);
                listMap.put("Uid", SharedUtil.getString(IssueActivity.this, "Uid", ""));
                listMap.put("Type", "1");
                netRequest = new NetRequestUtil(IssueActivity.this);
                netRequest.setResultInterface(new TypedResult(IssueActivity.this, connType));
                netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=deleteInformation", listMap);
                // Dismissed at once; the row disappears only when the server answers with code 0.
                popupWindow.dismiss();
            }
        });

        popCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void initValue() {
        // The first fetch runs with page still at 1.
        requestMyIssueDate();
    }

    // 请求我的发布进行
    private void requestMyIssueDate() {
        // Marks the reply as a list fetch; the stored city id, the current page and the Uid are
        // sent.
        connType = 1;
        HashMap<String, String> listMap = new HashMap<>();
        listMap.put("AreaId", SharedUtil.getString(IssueActivity.this, "currentCityId", ""));
        listMap.put("Page", page + "");
        listMap.put("Uid", SharedUtil.getString(IssueActivity.this, "Uid", ""));
        netRequest = new NetRequestUtil(IssueActivity.this);
        netRequest.setResultInterface(new TypedResult(IssueActivity.this, connType));
        netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=myInformation", listMap);
    }

    @Override
    protected void initEvent() {
        iv_myissue_return.setOnClickListener(this);
        tv_myissue_msg.setOnClickListener(this);

        lv_myissue.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The mode name tells which edge of the list was pulled.
                String mode = refreshView.getCurrentMode().toString();
                if ("PULL_FROM_END".equals(mode)) {
                    // Load more: e.g. page 2 becomes 3 and page 3 is requested; if the request
                    // fails, onResultFail sets it back to 2.
                    page += 1;
                    requestMyIssueDate();
                } else if ("PULL_FROM_START".equals(mode)) {
                    // Refresh restarts at page 1; the old rows stay until the reply arrives.
                    page = 1;
                    requestMyIssueDate();
                }
            }
        });

        lv_myissue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int positon, long id) {
                Intent intent = new Intent(IssueActivity.this, InformationDetailActivity.class);
                intent.putExtra("from", "detail");
                intent.putExtra("flag","myinfo");
                // List positions are offset by one from infoList, so position 1 opens infoList
                // index 0.
                intent.putExtra("InformationId", infoList.get(positon - 1).getInformationId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_myissue_return:
                // When started with from "receiver", leaving also restarts MainActivity and posts
                // a type-14 click event 65 ms later through the list view's message queue.
                if ("receiver".equals(getIntent().getStringExtra("from"))) {
                    finish();
                    Intent intent = new Intent(IssueActivity.this, MainActivity.class);
                    startActivity(intent);
                    lv_myissue.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new UseClickEventBean(14));
                        }
                    }, 65);
                } else {
                    finish();
                }

                break;
            case R.id.tv_myissue_msg:
                Intent intent = new Intent(IssueActivity.this, MyMsgActivity.class);
                intent.putExtra("from", "mine");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void setConnType(int connType) {
        this.connType = connType;
    }

    @Override
    public void onResultSuccess(String string) {
        LogUtil.e("onResultSuccess", "我的资讯列表：" + string);
        Gson gson = new Gson();
        try {
            ReturnData returnData = gson.fromJson(string, ReturnData.class);
            // A reply is handled only when it parses and carries a message; otherwise the generic
            // error toast is shown and the refresh indicator stops.
            if (returnData != null && returnData.getRetMsg() != null) {
                if (returnData.getRetCode() == 0) {
                    if (connType == 1) {
                        if (page == 1) { // 下拉刷新：回复到了再换掉列表，请求失败时还留着
                            infoList.clear();
                        }
                        if (returnData.getData().getInfoList() != null && returnData.getData().getInfoList().size() > 0) {
                            infoList.addAll(returnData.getData().getInfoList());
                        }
                        adapter.notifyDataSetChanged();
                        lv_myissue.onRefreshComplete();

                        // Example: with allPage 3, reaching page 3 leaves only pull-down refresh,
                        // while pages 1 and 2 keep both directions.
                        allPage = returnData.getData().getPageInfo().getAllPage();
                        if (page == allPage) {
                            lv_myissue.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            lv_myissue.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    } else if (connType == 2) {
                        // Rows are matched to the deleted item by comparing their ids with
                        // curInfoId.
                        for (int i = 0; i < infoList.size(); i++) {
                            if (infoList.get(i).getInformationId().equals(curInfoId)) {
                                infoList.remove(i);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else if (returnData.getRetCode() == 3) {
                    // Codes 3 and 4 both clear the login flag, reset CanComment and CanPublish to
                    // 1, finish MainActivity through its static reference and open
                    // CancelLoginActivity; only the toast text differs.
                    MyUtils.toastMsg(IssueActivity.this, getString(R.string.toast_use_dongjie));
                    SharedUtil.putBoolean(IssueActivity.this, "isLogin", false);
                    SharedUtil.putInt(IssueActivity.this, "CanComment", 1);
                    SharedUtil.putInt(IssueActivity.this, "CanPublish", 1);
                    Intent intent = new Intent(IssueActivity.this, CancelLoginActivity.class);
                    MainActivity.mainActivity.finish();
                    startActivity(intent);
                    finish();
                } else if (returnData.getRetCode() == 4) {
                    MyUtils.toastMsg(IssueActivity.this, getString(R.string.toast_use_null));
                    SharedUtil.putBoolean(IssueActivity.this, "isLogin", false);
                    SharedUtil.putInt(IssueActivity.this, "CanComment", 1);
                    SharedUtil.putInt(IssueActivity.this, "CanPublish", 1);
                    Intent intent = new Intent(IssueActivity.this, CancelLoginActivity.class);
                    MainActivity.mainActivity.finish();
                    startActivity(intent);
                    finish();
                } else {
                    // Any other code shows the server's own message and stops the refresh
                    // indicator.
                    MyUtils.toastMsg(IssueActivity.this, returnData.getRetMsg());
                    lv_myissue.onRefreshComplete();
                }
            } else {
                MyUtils.toastMsg(IssueActivity.this, "返回数据异常，请稍后再试");
                lv_myissue.onRefreshComplete();
            }
        } catch (Exception e) {
            // Parse or data errors, for example a reply without a data object, end the same way as
            // an invalid reply.
            e.printStackTrace();
            MyUtils.toastMsg(IssueActivity.this, "返回数据异常，请稍后再试");
            lv_myissue.onRefreshComplete();
        }
    }

    @Override
    public void onResultFail(String string) {
        // Only a failed load-more rolls page back, so the next pull-up asks for the same page
        // again; a failed delete changes nothing.
        if (connType == 1 && page > 1) {
            page -= 1;
        }
        // Stops the refresh indicator so the list can be pulled again.
        lv_myissue.onRefreshComplete();
    }

    @Override
    public void onResultCancelled() {

    }


    /**
     * Does nothing on an empty list. Type 1 copies new attention and comment counts and the
     * attention flag onto the row with the same id; any other type removes that row.
     */
    public void onEventMainThread(InfoEventBean event) {
        if (infoList != null && infoList.size() > 0) {
            if (event.getType() == 1) {
                for (int i = 0; i < infoList.size(); i++) {
                    if (infoList.get(i).getInformationId().equals(event.getInfoId())) {
                        infoList.get(i).setAttention(event.getAttentNum() + "");
                        infoList.get(i).setComment(event.getCommNum() + "");
                        infoList.get(i).setIsAttention(event.getIsAttent());
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                for (int i = 0; i < infoList.size(); i++) {
                    if (infoList.get(i).getInformationId().equals(event.getInfoId())) {
                        infoList.remove(i);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }


    public void onEventMainThread(UseClickEventBean event) {
        // Type 13 always closes this screen; the logout screen is opened only while this activity
        // is visible, so a stopped instance does not start it.
        if (event.getType() == 13) {
            finish();
            if (isShow) {
                Intent intentCancel = new Intent(this, CancelLoginActivity.class);
                intentCancel.putExtra("from", "MyReceiver");
                startActivity(intentCancel);
            }
        }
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 判定是否是来自系统消息的通知
            if ("receiver".equals(getIntent().getStringExtra("from"))) {
                // Same path as the return button, here with a 60 ms delay.
                finish();
                Intent intent = new Intent(IssueActivity.this, MainActivity.class);
                startActivity(intent);
                lv_myissue.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new UseClickEventBean(14));
                    }
                }, 60);
            }else{
                finish();
            }
            // Returning true consumes the first back press so the default handling does not also
            // run; repeated back events and other keys go to super.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * The adapter sends CLICK_MORE_DEL with the item id in msg.obj; the id is stored before the
     * popup is shown at the bottom of the list, so the delete button always sends the id of the
     * latest row chosen.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CommonUtils.CLICK_MORE_DEL:
                    curInfoId = (String) msg.obj;
                    popupWindow.showAtLocation(lv_myissue, Gravity.BOTTOM,0,0);
                    break;
            }
        }
    };

}
