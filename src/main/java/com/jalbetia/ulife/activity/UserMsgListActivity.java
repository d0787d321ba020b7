/*
 * Shows one user's posts, chosen by the "userId" intent extra, in a pull-to-refresh list, with an
 * input bar for sending text with face images and a popup for deleting one post or clearing them
 * all. List, publish and delete are three POST requests, and all of them report to onResultSuccess
 * and onResultFail. These callbacks pick their branch from the shared connType field, which each
 * request method sets before sending. A successful publish reloads page 1 through refreshData,
 * while a successful delete edits mData locally. The keyboard, the face grid and the "more" panel
 * are kept apart through type, isMore and the layout-change check on the page root. EventBus is
 * registered in initView and unregistered in onDestroy, so onEventMainThread can reload the list
 * or close the screen.
 */
package com.jalbetia.ulife.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.R;
import com.jalbetia.ulife.adapter.UserMsgListAdapter;
import com.jalbetia.ulife.bean.MsgList;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.interfaces.TypedResultInterface;
import com.jalbetia.ulife.util.FaceStrUtils;
import com.jalbetia.ulife.util.FaceUtils;
import com.jalbetia.ulife.util.ImageLoaderOther;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.util.TypedResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户帖子列表
 */
public class UserMsgListActivity extends BaseActivity implements View.OnClickListener, TypedResultInterface, View.OnLayoutChangeListener {

    /**
     * Page root; initView attaches this activity as its layout-change listener so that
     * onLayoutChange can notice the soft keyboard opening.
     */
    @ViewInject(R.id.rl_userpost)
    private View rl_userpost;
    @ViewInject(R.id.ll_edt)
    private View ll_edt;
    @ViewInject(R.id.ll_post_input)
    private LinearLayout ll_post_input;
    @ViewInject(R.id.gv_face)
    private GridView gv_face;
    @ViewInject(R.id.iv_post_cont)
    private ImageView iv_post_cont;
    @ViewInject(R.id.iv_post_more)
    private ImageView iv_post_more;
    @ViewInject(R.id.iv_post_face)
    private ImageView iv_post_face;
    @ViewInject(R.id.btn_post_send)
    private Button btn_post_send;
    @ViewInject(R.id.edt_post_cont)
    private EditText edt_post_cont;
    @ViewInject(R.id.ll_post_more)
    private LinearLayout ll_post_more;
    @ViewInject(R.id.iv_usermsg_return)
    private ImageView iv_usermsg_return;
    @ViewInject(R.id.lv_usermsg)
    private PullToRefreshListView lv_usermsg;
    @ViewInject(R.id.tv_usermsg_name)
    private TextView tv_usermsg_name;
    @ViewInject(R.id.tv_usermsg_clear)
    private TextView tv_usermsg_clear;
    @ViewInject(R.id.sv_post)
    private ScrollView sv_post;
    @ViewInject(R.id.ll_post_null)
    private LinearLayout ll_post_null;

    /**
     * True from onResume until onStop; event type 13 opens the cancel-login screen only while this
     * flag is set.
     */
    private boolean isShow = true;
    private UserMsgListAdapter adapter;
    /**
     * Public static handle to the running instance, assigned in initView.
     */
    public static Activity userMsgListActivity = null;
    /**
     * Filled in initView; keyHeight becomes one third of this and is the shrink threshold for
     * treating a layout change as the keyboard opening.
     */
    private int screenHeight = 0;
    private int keyHeight = 0;
    /**
     * Whether the "more" panel is open; showMoreList flips it, and the face button and keyboard
     * detection reset it to false.
     */
    private boolean isMore = false;
    private boolean isOpen = false;
    private String userId = "";
    private String userName = "";
    /**
     * Backing list handed to the adapter; every change to it is made in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<MsgList> mData = new ArrayList<>();
    private NetRequestUtil netRequest;
    /**
     * Request kind: 1 is the list, 2 is publish, 3 is delete. onResultSuccess and onResultFail
     * branch on whatever value was written last.
     */
    private int connType = 1;
    /**
     * Page of the latest list request; onResultFail steps it back when a next-page load fails.
     */
    private int page = 1;
    /**
     * Total page count from the last list response; when page reaches it, loading further pages is
     * switched off.
     */
    private int allPage = 1;
    private ListView listView;
    private View popView;
    private PopupWindow popupWindow;
    private LinearLayout popLayout;
    private TextView popDel;
    private TextView popCancle;
    /**
     * Message id picked by a long press; it is sent as "Ids" and matched again in the connType 3
     * branch.
     */
    private String posId = "";
    /**
     * 1 deletes the single post in posId, 2 clears all of this user's posts; the setting also
     * decides how mData is updated after success.
     */
    private int delFlag = 1;   //默认单条删除


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_msg_list);
    }

    @Override
    protected void initView() {
        // Fills every @ViewInject field, so it has to run before any view field below is touched.
        ViewUtils.inject(activity);
        userMsgListActivity = this;

        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Example: with a 1920-pixel display, keyHeight is 640, so only a bottom shrink of more
        // than 640 pixels counts as the keyboard.
        keyHeight = screenHeight / 3;

        rl_userpost.addOnLayoutChangeListener(this);
        EventBus.getDefault().register(this);

        userId = getIntent().getStringExtra("userId");
        gv_face.setAdapter(new GridAdapter(this, edt_post_cont));
        // Starts with only the pull that the refresh listener treats as "reload from page 1";
        // onResultSuccess enables both directions while more pages remain.
        lv_usermsg.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // userName is still empty at this point; onResultSuccess passes the real name through
        // setUserName after the first list response.
        adapter = new UserMsgListAdapter(UserMsgListActivity.this,mData,R.layout.item_usermsg,userName,3);
        lv_usermsg.setAdapter(adapter);

        // Inner ListView, used for setSelection after each load; its row 0 is the pull header,
        // hence the position - 1 in the click handlers.
        listView = lv_usermsg.getRefreshableView();

        popView = getLayoutInflater().inflate(R.layout.window_info_detail, null);
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Width and height are both forced to MATCH_PARENT, so the popup covers the screen with
        // the translucent background and the options sit inside popLayout.
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable color = new ColorDrawable(0x4d202020);
        popupWindow.setFocusable(true);
        // 设置点击popWindow外屏幕其它地方消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popView);
        popupWindow.setBackgroundDrawable(color);

        popLayout = (LinearLayout) popView.findViewById(R.id.popLayout);
        popDel = (TextView) popView.findViewById(R.id.tv_window_info_del);
        popCancle = (TextView) popView.findViewById(R.id.tv_window_info_cancle);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch whose coordinates fall outside popLayout's bounds dismisses the popup;
                // returning false lets the touch go on to the popup as usual.
                if (event.getX() < popLayout.getLeft()
                        || event.getX() > popLayout.getRight()
                        || event.getY() < popLayout.getTop()
                        || event.getY() > popLayout.getBottom())
                    popupWindow.dismiss();
                return false;
            }
        });

        popDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the request is built so that the reply is handled by the delete
                // branch of onResultSuccess.
                connType = 3;
                HashMap<String, String> listMap = new HashMap<String, String>();
                // A single delete sends DeleteType 1 with the chosen id; clearing all sends
                // DeleteType 2 and no Ids.
                if (delFlag == 1) {
                    listMap.put("DeleteType", "1");
                    listMap.put("Ids", posId);
                } else {
                    listMap.put("DeleteType", "2");
                }
                listMap.put("AreaId", SharedUtil.getString(UserMsgListActivity.this, "currentCityId", ""));
                listMap.put("Uid", SharedUtil.getString(UserMsgListActivity.this, "Uid", ""));
                listMap.put("UserId", userId);
                listMap.put("Type", "3");

                // Each request gets a new NetRequestUtil and a TypedResult that carries the
                // connType current at send time.
                netRequest = new NetRequestUtil(UserMsgListActivity.this);
                netRequest.setResultInterface(new TypedResult(UserMsgListActivity.this, connType));
                netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=delete", listMap);
                // The popup closes at once; mData changes only when the connType 3 reply succeeds.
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
        requestUserMsgList();
    }

    /**
     * Asks for the current page of this user's posts; the reply goes through the connType 1
     * branch, which prepends the items and sets the paging mode.
     */
    private void requestUserMsgList(){
        connType = 1;
        HashMap<String, String> listMap = new HashMap<String, String>();
        listMap.put("AreaId", SharedUtil.getString(this, "currentCityId", ""));
        listMap.put("Page", page + "");
        listMap.put("Uid", SharedUtil.getString(UserMsgListActivity.this, "Uid", ""));
        listMap.put("UserId",userId);

        netRequest = new NetRequestUtil(UserMsgListActivity.this);
        netRequest.setResultInterface(new TypedResult(UserMsgListActivity.this, connType));
        netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=userMsgList", listMap);
    }

    private void requesPublicPost(){
        connType = 2;
        HashMap<String, String> listMap = new HashMap<String, String>();
        listMap.put("AreaId", SharedUtil.getString(UserMsgListActivity.this, "currentCityId", ""));
        listMap.put("Uid", SharedUtil.getString(UserMsgListActivity.this, "Uid", ""));
        listMap.put("UserId", userId);
        listMap.put("Type", "3");

        // The trimmed text is encoded by FaceStrUtils before sending, and the input is emptied
        // right after it is read, before any reply arrives.
        String hexStr = FaceStrUtils.encode(edt_post_cont.getText().toString().trim());

        listMap.put("Content",hexStr);
        edt_post_cont.setText("");
        netRequest = new NetRequestUtil(UserMsgListActivity.this);
        netRequest.setResultInterface(new TypedResult(UserMsgListActivity.this, connType));
        netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=publishMsg", listMap);
    }

    @Override
    protected void initEvent() {
        //刷新
        lv_usermsg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Compares the string form of the current mode, so the branch depends on which
                // direction the user pulled.
                String mode = refreshView.getCurrentMode().toString();
                if ("PULL_FROM_END".equals(mode)) {
                    // This direction restarts: page 1, empty list, and isFirstLoad so that the
                    // result scrolls to the last row.
                    page = 1;
                    if (mData != null && mData.size() > 0) {
                        mData.clear();
                        adapter.notifyDataSetChanged();
                    }
                    isFirstLoad = true;
                    requestUserMsgList();
                    //刷新
                } else if ("PULL_FROM_START".equals(mode)) {
                    // The other direction asks for the next page; its items are put above the
                    // existing ones in onResultSuccess.
                    page += 1;
                    requestUserMsgList();
                }
            }
        });

        lv_usermsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shifts past the header row at position 0, which has no mData entry.
                int poi = position - 1;
                if (poi >= 0) {
                    // Only entries of type "2" open the detail screen; other types ignore the tap.
                    if ("2".equals(mData.get(poi).getType())) {
                        Intent intent = new Intent(UserMsgListActivity.this, InformationDetailCheckActivity.class);
                        intent.putExtra("msgId",mData.get(poi).getMsgId());
                        startActivity(intent);
                    }
                }
            }
        });

        ListView listView = lv_usermsg.getRefreshableView();
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int poi = position - 1;
                if (poi >= 0) {
                    // Long press prepares a single delete of the pressed entry and relabels the
                    // popup button for that action.
                    delFlag = 1;
                    posId = mData.get(poi).getMsgId();
                    popDel.setText(getString(R.string.text_btn_del));
                    popupWindow.showAtLocation(ll_post_more, Gravity.BOTTOM, 0, 0);
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });

        iv_post_cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserMsgListActivity.this, CommContentActivity.class);
                intent.putExtra("userId",userId);
                startActivity(intent);
            }
        });

        iv_usermsg_return.setOnClickListener(this);
        iv_post_more.setOnClickListener(this);
        iv_post_face.setOnClickListener(this);
        btn_post_send.setOnClickListener(this);
        tv_usermsg_clear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_usermsg_return:
                // When opened with from = "receiver", the screen is replaced by MainActivity and
                // events 15 and 17 are posted 60 ms later through the list's handler; otherwise
                // only event 17 is posted.
                if("receiver".equals(getIntent().getStringExtra("from"))){
                    finish();
                    Intent intent = new Intent(this,MainActivity.class);
                    startActivity(intent);
                    lv_usermsg.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new UseClickEventBean(15));
                            EventBus.getDefault().post(new UseClickEventBean(17));
                        }
                    },60);
                }else{
                    finish();
                    EventBus.getDefault().post(new UseClickEventBean(17));
                }
                break;
            case R.id.tv_usermsg_clear :
                // Clear-all mode: the same popup is shown with a different label, and popDel then
                // sends DeleteType 2.
                delFlag = 2;
                popDel.setText(getString(R.string.toast_clear_post));
                popupWindow.showAtLocation(ll_post_more, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.iv_post_face:
                // type 1 means keyboard mode: the keyboard is hidden, the face grid appears 50 ms
                // later, the icon turns into a keyboard, and the more panel is closed.
                if (type == 1) {
                    //显示表情
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    gv_face.postDelayed(new Runnable() {
                        public void run() {
                            gv_face.setVisibility(View.VISIBLE);
                        }
                    },50);
                    iv_post_face.setImageResource(R.drawable.icon_keyboard);
                    type = 2;
                    ll_post_more.setVisibility(View.GONE);
                    isMore = false;
                } else {
                    //显示输入框
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Face mode: toggles the keyboard back, hides the grid and returns type to 1.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    gv_face.setVisibility(View.GONE);
                    type = 1;
                    ll_post_more.setVisibility(View.GONE);
                    isMore = false;
                }
                break;
            case R.id.iv_post_more:
                //显示更多
                showMoreList();
                break;
            case R.id.btn_post_send:
                // Blank or whitespace-only text gives a toast and sends nothing.
                if (TextUtils.isEmpty(edt_post_cont.getText().toString().trim())) {
                    MyUtils.toastMsg(this,getString(R.string.toast_send_null));
                } else {
                    requesPublicPost();
                    isOpen = false;
                    gv_face.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * isFirstLoad asks for a jump to the last row after the next list reply; posNum holds the list
     * size from before a merge and then becomes the row to scroll to.
     */
    private boolean isFirstLoad = true;
    private int posNum = 0;
    @Override
    public void onResultSuccess(String string) {
        Gson gson = new Gson();
        try {
            ReturnData returnData = gson.fromJson(string, ReturnData.class);
            // A reply counts as readable only when it parses and carries a non-null retMsg, even
            // on success.
            if(returnData != null && returnData.getRetMsg() != null){
                // Code 0 is success; any other code shows the server's retMsg and ends the
                // refresh.
                if (returnData.getRetCode() == 0) {
                    if (connType == 1) {
                        LogUtil.e("onResultSuccess", "用户帖子列表：" + string);
                        userName = returnData.getData().getUserName();
                        adapter.setUserName(userName);
                        tv_usermsg_name.setText(userName);
                        if (returnData.getData().getMsgList() != null && returnData.getData().getMsgList().size() > 0) {
                            // Each page is reversed and placed before the current entries.
                            // Example: with 20 items shown and a page [a, b, c], mData becomes [c,
                            // b, a] followed by the old 20.
                            ArrayList<MsgList> reversedList = new ArrayList<MsgList>();
                            for (int i = returnData.getData().getMsgList().size() - 1; i >= 0; i--) {
                                reversedList.add(returnData.getData().getMsgList().get(i));
                            }

                            ArrayList<MsgList> mergedList = new ArrayList<MsgList>();
                            mergedList.addAll(reversedList);
                            mergedList.addAll(mData);
                            // Saved before mData is cleared so that the scroll position can be
                            // worked out after the merge.
                            posNum = mData.size();
                            mData.clear();
                            mData.addAll(mergedList);
                            adapter.notifyDataSetChanged();
                            lv_usermsg.onRefreshComplete();
                            allPage = returnData.getData().getPageInfo().getAllPage();
                            // On the last page only the reload pull stays enabled; otherwise BOTH
                            // also allows the next-page pull.
                            if (page == allPage) {
                                lv_usermsg.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            } else {
                                lv_usermsg.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            lv_usermsg.onRefreshComplete();
                        }

                        if (isFirstLoad) {
                            // On a fresh load the list jumps to its last row.
                            listView.setSelection(listView.getCount() - 1);
                            isFirstLoad = false;
                        }

                        if (mData.size() > 10) {
                            // Example: 20 entries before and 30 after gives 30 - 20 + 1 = 11.
                            // Because of the header row, row 11 is the first entry that was there
                            // before, so the view stays where the user was.
                            posNum = mData.size() - posNum + 1;
                            listView.setSelection(posNum);
                        }
                        // With posts, the list, input bar and clear button are shown; with none,
                        // only the empty view is shown.
                        if (mData != null && mData.size() > 0) {
                            sv_post.setVisibility(View.VISIBLE);
                            ll_post_input.setVisibility(View.VISIBLE);
                            ll_post_null.setVisibility(View.GONE);
                            tv_usermsg_clear.setVisibility(View.VISIBLE);
                        } else {
                            sv_post.setVisibility(View.GONE);
                            ll_post_input.setVisibility(View.GONE);
                            ll_post_null.setVisibility(View.VISIBLE);
                            tv_usermsg_clear.setVisibility(View.GONE);
                        }
                    } else if (connType == 2) {
                        LogUtil.e("onResultSuccess", "发帖--回复：" + string);
                        // After a successful publish the whole list is reloaded from page 1 rather
                        // than adding the post locally.
                        refreshData();
                    } else if (connType == 3) {
                        if (delFlag == 1) {
                            // Removes entries whose msgId equals posId, refreshing the adapter
                            // after each removal.
                            for (int i = 0; i < mData.size(); i++) {
                                if (mData.get(i).getMsgId().equals(posId)) {
                                    mData.remove(i);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // A successful clear-all empties the local list without reloading.
                            mData.clear();
                            adapter.notifyDataSetChanged();
                        }

                        // Same visibility rule as after a list load, so clearing the last post
                        // shows the empty view.
                        if (mData != null && mData.size() > 0) {
                            sv_post.setVisibility(View.VISIBLE);
                            ll_post_input.setVisibility(View.VISIBLE);
                            ll_post_null.setVisibility(View.GONE);
                            tv_usermsg_clear.setVisibility(View.VISIBLE);
                        } else {
                            sv_post.setVisibility(View.GONE);
                            ll_post_input.setVisibility(View.GONE);
                            ll_post_null.setVisibility(View.VISIBLE);
                            tv_usermsg_clear.setVisibility(View.GONE);
                        }
                    }
                } else {
                    MyUtils.toastMsg(this, returnData.getRetMsg());
                    lv_usermsg.onRefreshComplete();
                }
            }else {
                MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
                lv_usermsg.onRefreshComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
            lv_usermsg.onRefreshComplete();
        }
    }

    @Override
    public void setConnType(int connType) {
        this.connType = connType;
    }

    @Override
    public void onResultFail(String string) {
        // Undoes a failed next-page request. Example: page 3 fails, page goes back to 2, and the
        // next pull asks for page 3 again.
        if (connType == 1 && page > 1) {
            page -= 1;
        }
        lv_usermsg.onRefreshComplete();
    }

    @Override
    public void onResultCancelled() {

    }

    /**
     * Reload from page 1 with an empty list and a scroll to the bottom; used after a successful
     * publish.
     */
    public void refreshData(){
        page = 1;
        if (mData != null && mData.size() > 0) {
            mData.clear();
            adapter.notifyDataSetChanged();
        }
        isFirstLoad = true;
        requestUserMsgList();
    }


    private void showMoreList() {
        if (isMore) {
            ll_post_more.setVisibility(View.GONE);
        } else {
            gv_face.setVisibility(View.GONE);
            ll_post_more.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        isMore = isMore ? false : true;
    }

    private void showFaceList() {
        if (isOpen) {
            gv_face.setVisibility(View.GONE);
        } else {
            ll_post_more.setVisibility(View.GONE);
            gv_face.setVisibility(View.VISIBLE);
        }
        isOpen = isOpen ? false : true;
    }

    /**
     * Input mode for the face button: 1 is keyboard mode, 2 is face-grid mode.
     */
    private int type = 1;

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Counts as keyboard open only when both bottoms are non-zero and the root shrank by more
        // than keyHeight. Example: bottom 1920 to 1100 is 820 > 640.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            //弹出软键盘
            gv_face.setVisibility(View.GONE);
            iv_post_face.setImageResource(R.drawable.issue_face);
            type = 1;
            isMore = false;
            // The panel and edit row are first made INVISIBLE, then 50 ms later the panel becomes
            // GONE and the edit row visible again, while the keyboard resize settles.
            ll_post_more.setVisibility(View.INVISIBLE);
            ll_edt.setVisibility(View.INVISIBLE);
            gv_face.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ll_post_more.setVisibility(View.GONE);
                    ll_edt.setVisibility(View.VISIBLE);
                    isMore = false;
                }
            }, 50);
            // Focus goes to the input so that typed text lands there.
            edt_post_cont.requestFocus();
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            //隐藏软键盘
        }
    }

    /**
     * Grid of face images; tapping a cell inserts that face into the given EditText.
     */
    public class GridAdapter extends BaseAdapter {

        private List<FaceUtils.FaceMap> faces;
        private Context mContext;
        private LayoutInflater mInflater;
        private EditText edit;

        public GridAdapter(Context context, EditText edit) {
            this.mContext = context;
            this.edit = edit;
            this.mInflater = LayoutInflater.from(context);
            FaceUtils faceUtils = FaceUtils.getInstance(mContext);
            // The face list from the FaceUtils instance sets the count and the order of the cells.
            faces = faceUtils.getFace();
        }

        @Override
        public int getCount() {
            return faces.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item, null);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                // The click listener is made once per new cell and reads clickHolder.face at tap
                // time, so a recycled cell inserts the face it currently shows.
                final ViewHolder clickHolder = holder;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = edit.getSelectionStart();
                        Editable editable = edit.getEditableText();
                        // With no cursor (negative index) or the cursor at the end, the parsed
                        // face is appended; otherwise it goes in at the cursor.
                        if (index < 0 || index >= editable.length()) {
                            editable.append(FaceUtils.getInstance(mContext).parseFaceString(mContext, clickHolder.face.getKey()));
                        } else {
                            editable.insert(index, FaceUtils.getInstance(mContext).parseFaceString(mContext, clickHolder.face.getKey()));
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FaceUtils.FaceMap face = faces.get(position);
            // Rebound on every call so that a reused view's holder points to the face at this
            // position.
            holder.face = face;
            // The cell image is loaded from the assets path "emoji/" plus the face's value.
            BitmapDrawable drawable = ImageLoaderOther.create(mContext).loadAssets("emoji/" + face.getValue());
            holder.img.setImageDrawable(drawable);
            return convertView;
        }

        class ViewHolder {
            ImageView img;
            FaceUtils.FaceMap face;
        }
    }

    /**
     * EventBus calls this on the main thread. Types 4 and 6 reload page 1 exactly as refreshData
     * does.
     */
    public void onEventMainThread(UseClickEventBean event) {
        if (event.getType() == 4 || event.getType() == 6) {
            page = 1;
            if (mData != null && mData.size() > 0) {
                mData.clear();
                adapter.notifyDataSetChanged();
            }
            isFirstLoad = true;
            requestUserMsgList();
        }

        if (event.getType() == 13) {
            // Type 13 closes this screen and starts CancelLoginActivity only if the screen is
            // still in the foreground.
            finish();
            if (isShow) {
                Intent intentCancel = new Intent(this, CancelLoginActivity.class);
                intentCancel.putExtra("from", "MyReceiver");
                startActivity(intentCancel);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView so that the bus stops delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press outside the focused EditText hides the keyboard 80 ms later; the event is still
        // passed on, so the touch itself works as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isHideInput(view, ev)) {
                lv_usermsg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HideSoftInput(view.getWindowToken());
                    }
                }, 80);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isHideInput(View v, MotionEvent ev) {
        // True only when the focused view is an EditText and the touch lies outside its on-screen
        // bounds; a null focus or a non-EditText gives false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds are strict, so a touch exactly on an edge counts as outside.
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    private void HideSoftInput(IBinder token) {
        // Does nothing for a null token, such as a view with no window.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the screen as not visible for the type 13 event handler.
        isShow = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as visible again.
        isShow = true;
    }

    // 监听Back键按下事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first Back press does exactly what the return button does; key repeats and other keys
        // go to the default handling.
        boolean flg = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if("receiver".equals(getIntent().getStringExtra("from"))){
                finish();
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
                lv_usermsg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new UseClickEventBean(15));
                        EventBus.getDefault().post(new UseClickEventBean(17));
                    }
                },60);
            }else{
                finish();
                EventBus.getDefault().post(new UseClickEventBean(17));
            }
        } else
            flg = super.onKeyDown(keyCode, event);
        return flg;
    }
}
