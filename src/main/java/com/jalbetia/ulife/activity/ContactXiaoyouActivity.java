/*
 * Shows a paged message thread for one of two modes chosen by the "from" intent extra, and lets
 * the user post, delete one or all messages, and start a payment from a bottom input bar. Each
 * request method builds a parameter map from the stored currentCityId and Uid, sets connType (1
 * list, 2 post, 3 delete, 4 order) and sends through a new NetRequestUtil whose reply reaches
 * onResultSuccess, which branches on that shared field. Post success, payment callbacks, event
 * type 20 and pull-from-end all reset to page 1 and reload. onLayoutChange, dispatchTouchEvent and
 * the face and more buttons switch the input area between the soft keyboard, the face grid and the
 * more panel. EventBus carries navigation and refresh signals in and out.
 */
package com.jalbetia.ulife.activity;

import android.content.Context;
import android.content.DialogInterface;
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
import com.jalbetia.ulife.activity.wxapi.WxPayUtils;
import com.jalbetia.ulife.adapter.UserMsgListAdapter;
import com.jalbetia.ulife.bean.MsgList;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.interfaces.TypedResultInterface;
import com.jalbetia.ulife.pay.AlipayUtils;
import com.jalbetia.ulife.util.FaceStrUtils;
import com.jalbetia.ulife.util.FaceUtils;
import com.jalbetia.ulife.util.ImageLoaderOther;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.util.TypedResult;
import com.jalbetia.ulife.view.CustomDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系小优---和加盟合作
 */
public class ContactXiaoyouActivity extends BaseActivity implements
        View.OnClickListener, TypedResultInterface, View.OnLayoutChangeListener {
    /**
     * Public static handle assigned to this instance in initView, so code elsewhere can reach the
     * open screen through the class.
     */
    public static ContactXiaoyouActivity mActivity;
    @ViewInject(R.id.sv_post)
    private ScrollView sv_post;
    /**
     * Root view watched by onLayoutChange; a large drop in its bottom edge is how a shown keyboard
     * is detected.
     */
    @ViewInject(R.id.rl_contactxiaoyou)
    private View rl_contactxiaoyou;//layoutChange
    /**
     * Made invisible for 50 ms when the keyboard appears, then shown again, in onLayoutChange.
     */
    @ViewInject(R.id.ll_contedt)
    private View ll_contedt;
    /**
     * True between onResume and onStop; event type 13 opens CancelLoginActivity only while this is
     * true.
     */
    private boolean isShow = true;//当前界面显示在前端
    private int screenHeight = 0;// 屏幕高度
    /**
     * One third of screenHeight; for a 1920-pixel screen it is 640, so the root must shrink by
     * more than 640 pixels to count as a keyboard opening.
     */
    private int keyHeight = 0; // 软件盘弹起后所占高度阀值

    // 布局
    @ViewInject(R.id.iv_usermsg_return)
    private ImageView iv_usermsg_return;//返回
    @ViewInject(R.id.lv_usermsg)
    private PullToRefreshListView lv_usermsg;

    // 头部布局
    @ViewInject(R.id.tv_usermsg_clear)
    private TextView tv_usermsg_clear;
    @ViewInject(R.id.tv_usermsg_name)
    private TextView tv_usermsg_name;
    // 发帖布局
    @ViewInject(R.id.iv_post_face)
    private ImageView iv_post_face;
    @ViewInject(R.id.iv_post_more)
    private ImageView iv_post_more;
    @ViewInject(R.id.edt_post_cont)
    private EditText edt_post_cont;
    @ViewInject(R.id.iv_post_zhifu)
    private ImageView iv_post_zhifu;
    @ViewInject(R.id.btn_post_send)
    private Button btn_post_send;
    @ViewInject(R.id.gv_face)
    private GridView gv_face;//自定义表情
    @ViewInject(R.id.ll_post_more)
    private LinearLayout ll_post_more;//更多
    @ViewInject(R.id.ll_post_input)
    private LinearLayout ll_post_input;
    @ViewInject(R.id.ll_post_null)
    private LinearLayout ll_post_null;

    /**
     * 1 means the face button shows the face icon and opens the grid when tapped; 2 means the grid
     * is open and the button shows a keyboard icon and brings the keyboard back. onLayoutChange
     * resets it to 1.
     */
    private int type = 1;//软件盘
    /**
     * Flipped by showMoreList; cleared whenever the face grid or the keyboard takes over the input
     * area.
     */
    private boolean isMore = false;//是否输入更多内容
    /**
     * Only toggled by showFaceList and cleared after a send.
     */
    private boolean isOpen = false;//是否开启表情列表
    private NetRequestUtil netRequest;//网络请求工具类
    private String userId = "";
    private ArrayList<MsgList> mData = new ArrayList<MsgList>();
    /**
     * Read when a reply arrives, so a reply is handled as whatever request type was set most
     * recently.
     */
    private int connType = 1;//1刷新 2发帖--回复 3删除 4支付
    /**
     * 1-based page index sent as Page; raised by pull-from-start and rolled back in onResultFail.
     */
    private int page = 1;
    /**
     * Page count from the last list reply; while page is below it the list allows pulling from
     * both ends.
     */
    private int allPage = 1;
    private UserMsgListAdapter adapter;
    /**
     * Inner ListView of lv_usermsg, used for setSelection after each load.
     */
    private ListView listView;
    private PopupWindow popupWindow;
    private TextView popDel, popCancle;//删除评论
    private LinearLayout popLayout;
    private View popView;
    /**
     * Message id chosen by a long press; sent as Ids for a single delete and matched against mData
     * when that delete succeeds.
     */
    private String posId = "";
    /**
     * 1 deletes the message in posId, 2 clears all; set by the long press or the clear button
     * before the popup opens, and read again when the reply arrives.
     */
    private int delFlag = 1;//删除标记
    /**
     * "xiaoyou" or "receiver" selects contact mode and anything else, null included, selects the
     * other mode; "receiver" and "receiverPT" also change where leaving the screen goes.
     */
    private String from = "";
    private PopupWindow payWindow;
    private TextView popZhifu, popWeixin, payCancle;
    private LinearLayout payLayout;
    private View payView;
    private AlipayUtils alipayUtils;

    private WxPayUtils wxPayUtils;
    /**
     * Amount text from the pay dialog, sent as Num.
     */
    private String money = "";
    /**
     * Sent as PayMethod; the success handler picks the pay utility from the PayMethod the server
     * returns, not from this field.
     */
    private int payType = 1;//支付方式 1支付宝 2微信
    /**
     * When true, the next list reply scrolls to the last row and then clears the flag.
     */
    private boolean isFirstLoad = true;
    /**
     * Holds mData's size before a merge, then is rewritten as the row to scroll to.
     */
    private int posNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_contact_xiaoyou);
    }

    @Override
    protected void initView() {
        // Must run before any @ViewInject field is used, since every view field below is filled
        // here.
        ViewUtils.inject(activity);
        mActivity = this;
        // Paired with the unregister in onDestroy; events arrive in onEventMainThread.
        EventBus.getDefault().register(this);

        // Display height in pixels, the base for keyHeight.
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 3;//当键盘高度小于屏幕1/3时 视为隐藏软件盘
        rl_contactxiaoyou.addOnLayoutChangeListener(this);

        // Success and wait-for-confirmation both clear the list and reload from page 1 so the
        // thread reflects the payment; failure only shows a toast.
        alipayUtils = new AlipayUtils(this) {
            @Override
            public void onPaySucceed() {
                MyUtils.toastMsg(ContactXiaoyouActivity.this, getString(R.string.text_pay_on_pay_succeed));
                page = 1;
                if (mData != null && mData.size() > 0) {
                    mData.clear();
                    adapter.notifyDataSetChanged();
                }
                isFirstLoad = true;
                requestContactList();
            }

            @Override
            public void onPayWaitCountersign() {
                MyUtils.toastMsg(ContactXiaoyouActivity.this, getString(R.string.text_pay_on_pay_wait));
                page = 1;
                if (mData != null && mData.size() > 0) {
                    mData.clear();
                    adapter.notifyDataSetChanged();
                }
                isFirstLoad = true;
                requestContactList();
            }

            @Override
            public void onPayFailure() {
                MyUtils.toastMsg(ContactXiaoyouActivity.this, getString(R.string.text_pay_on_failure));
            }
        };
        wxPayUtils = new WxPayUtils(this);

        // The grid adapter writes chosen faces straight into edt_post_cont.
        gv_face.setAdapter(new GridAdapter(this, edt_post_cont));

        // May be null; every comparison puts the literal first, so null falls into the non-contact
        // branches.
        from = this.getIntent().getStringExtra("from");

        // Starts with only pull-from-end (reload); onResultSuccess switches to BOTH while more
        // pages remain.
        lv_usermsg.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        if ("xiaoyou".equals(from) || "receiver".equals(from)) {
            tv_usermsg_name.setText(getString(R.string.text_contact_xiaoyou));
            // Passes 1 in contact mode and 2 otherwise, the same split as the Type sent by the
            // list, post and delete requests.
            adapter = new UserMsgListAdapter(this, mData, R.layout.item_usermsg, "", 1);
        } else {
            tv_usermsg_name.setText(getString(R.string.text_cooper_join));
            adapter = new UserMsgListAdapter(this, mData, R.layout.item_usermsg, "", 2);
        }
        lv_usermsg.setAdapter(adapter);
        listView = lv_usermsg.getRefreshableView();

        // Full-screen confirmation popup shared by single delete and clear-all; its delete label
        // is set by whichever action opens it.
        popView = getLayoutInflater().inflate(R.layout.window_info_detail, null);
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The same dim drawable backs both popups.
        ColorDrawable color = new ColorDrawable(0x4d202020);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popView);
        popupWindow.setBackgroundDrawable(color);
        popLayout = (LinearLayout) popView
                .findViewById(R.id.popLayout);
        popDel = (TextView) popView.findViewById(R.id.tv_window_info_del);
        popCancle = (TextView) popView.findViewById(R.id.tv_window_info_cancle);

        // The window fills the screen, so a touch outside the visible card still lands inside it;
        // comparing against popLayout's bounds dismisses on those touches, and returning false
        // lets touches on the card reach its buttons.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getX() < popLayout.getLeft()
                        || event.getX() > popLayout.getRight()
                        || event.getY() < popLayout.getTop()
                        || event.getY() > popLayout.getBottom()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        // 删除评论
        popDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Set before the map is built so the reply is handled by the delete branch.
                connType = 3;
                HashMap<String, String> listMap = new HashMap<String, String>();
                // DeleteType 2 sends no Ids; the server is asked to clear the whole thread.
                if (delFlag == 1) {//删除单条评论
                    listMap.put("DeleteType", "1");
                    listMap.put("Ids", posId);
                } else {//清除所有评论
                    listMap.put("DeleteType", "2");
                }
                // Falls back to an empty string when no city or Uid is stored.
                listMap.put("AreaId", SharedUtil.getString(ContactXiaoyouActivity.this, "currentCityId", ""));
                listMap.put("Uid", SharedUtil.getString(ContactXiaoyouActivity.this, "Uid", ""));
                if ("xiaoyou".equals(from) || "receiver".equals(from)) {
                    listMap.put("Type", "1");
                } else {
                    listMap.put("Type", "2");
                }
                // A fresh NetRequestUtil per request, bound to a TypedResult carrying the current
                // connType.
                netRequest = new NetRequestUtil(ContactXiaoyouActivity.this);
                netRequest.setResultInterface(new TypedResult(ContactXiaoyouActivity.this, connType));
                netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=delete", listMap);

                // Dismissed without waiting for the reply; mData changes only in onResultSuccess.
                popupWindow.dismiss();
            }
        });
        popCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        payView = getLayoutInflater().inflate(R.layout.window_pay, null);
        payWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        payWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        payWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        payWindow.setFocusable(true);
        payWindow.setOutsideTouchable(true);
        payWindow.setContentView(payView);
        payWindow.setBackgroundDrawable(color);
        payLayout = (LinearLayout) payView.findViewById(R.id.popLayout);
        popZhifu = (TextView) payView.findViewById(R.id.tv_pay_zhifu);
        popWeixin = (TextView) payView.findViewById(R.id.tv_pay_weixin);
        payCancle = (TextView) payView.findViewById(R.id.tv_pay_cancle);

        // Same outside-touch dismissal as the delete popup, measured against payLayout.
        payWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getX() < payLayout.getLeft()
                        || event.getX() > payLayout.getRight()
                        || event.getY() < payLayout.getTop()
                        || event.getY() > payLayout.getBottom()) {
                    payWindow.dismiss();
                }
                return false;
            }
        });
        // 支付宝
        popZhifu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // payType must be set before requesOrderPay reads it into PayMethod.
                payType = 1;
                requesOrderPay();
                payWindow.dismiss();
            }
        });
        // 微信
        popWeixin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                payType = 2;
                requesOrderPay();
                payWindow.dismiss();
            }
        });
        payCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                payWindow.dismiss();
            }
        });
    }

    @Override
    protected void initValue() {
        requestContactList();
    }

    /**
     * 联系小优和加盟合作列表
     */
    private void requestContactList() {
        // Marks the next reply as a list load.
        connType = 1;
        HashMap<String, String> listMap = new HashMap<String, String>();
        listMap.put("AreaId", SharedUtil.getString(this, "currentCityId", ""));
        // Page goes out as a decimal string, e.g. page 3 becomes "3".
        listMap.put("Page", page + "");
        listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));
        netRequest = new NetRequestUtil(this);
        netRequest.setResultInterface(new TypedResult(this, connType));
        // Contact mode reads the contact endpoint, every other mode the join endpoint, with the
        // same parameters.
        if ("xiaoyou".equals(from) || "receiver".equals(from)) {
            netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=contact", listMap);
        } else {
            netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=join", listMap);
        }
    }

    /**
     * 联系小优和加盟合作--回复
     */
    private void requesPublicPost() {
        connType = 2;
        HashMap<String, String> listMap = new HashMap<String, String>();
        listMap.put("AreaId", SharedUtil.getString(this, "currentCityId", ""));
        listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));
        if ("xiaoyou".equals(from) || "receiver".equals(from)) {
            listMap.put("Type", "1");
        } else {
            listMap.put("Type", "2");
        }
        // Trimmed, then encoded by FaceStrUtils before sending; the field is emptied straight
        // after, so the text is gone whether or not the request succeeds.
        String mContent = FaceStrUtils.encode(edt_post_cont.getText().toString().trim());
        listMap.put("Content", mContent);
        edt_post_cont.setText("");
        netRequest = new NetRequestUtil(this);
        netRequest.setResultInterface(new TypedResult(this, connType));
        netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=publishMsg", listMap);
    }

    /**
     * 创建订单信息
     */
    private void requesOrderPay() {
        // Marks the next reply as an order, handled by the payment branch.
        connType = 4;
        HashMap<String, String> listMap = new HashMap<String, String>();
        listMap.put("AreaId", SharedUtil.getString(this, "currentCityId", ""));
        listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));
        // Carries the dialog text as typed; the click handler only checks that it is not empty.
        listMap.put("Num", money);//自定义金额
        listMap.put("PayMethod", payType + "");//1支付宝 2微信
        // Here contact mode sends Type "2" and the other mode "1", the reverse of the list, post
        // and delete requests.
        if ("xiaoyou".equals(from) || "receiver".equals(from)) {
            listMap.put("Type", "2");
        } else {
            listMap.put("Type", "1");
        }
        netRequest = new NetRequestUtil(this);
        netRequest.setResultInterface(new TypedResult(this, connType));
        netRequest.requestParams(HttpRequest.HttpMethod.POST,
                "https://api.example/admin.php?c=Api&a=orderPay",
                listMap);
    }

    @Override
    protected void initEvent() {
        //刷新和加载更多
        lv_usermsg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The mode is compared by its enum name.
                String mode = refreshView.getCurrentMode().toString();
                // Pulling from the end reloads page 1 from scratch; pulling from the start asks
                // for the next page, which onResultSuccess puts above the rows already shown.
                if ("PULL_FROM_END".equals(mode)) {
                    page = 1;
                    if (mData != null && mData.size() > 0) {
                        mData.clear();
                        adapter.notifyDataSetChanged();
                    }
                    isFirstLoad = true;
                    requestContactList();
                } else if ("PULL_FROM_START".equals(mode)) {
                    // From page 2 the next pull asks for page 3; onResultFail lowers it back if
                    // that request fails.
                    page++;
                    requestContactList();
                }
            }
        });
        lv_usermsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        // 长按删除
        ListView listView = lv_usermsg.getRefreshableView();
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List positions are one ahead of mData, so position 0 is ignored and position 1
                // maps to mData index 0.
                int mPosition = i - 1;
                if (mPosition >= 0) {
                    delFlag = 1;
                    posId = mData.get(mPosition).getMsgId();
                    popDel.setText(getString(R.string.text_btn_del));
                    popupWindow
                            .showAtLocation(ll_post_more, Gravity.BOTTOM, 0, 0);
                }
                // Returning false leaves the event unconsumed.
                return false;
            }
        });

        iv_usermsg_return.setOnClickListener(this);
        iv_post_more.setOnClickListener(this);
        iv_post_face.setOnClickListener(this);
        btn_post_send.setOnClickListener(this);
        tv_usermsg_clear.setOnClickListener(this);
        iv_post_zhifu.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_usermsg_return://退出
                // From the receiver flows the screen finishes, starts MainActivity, and 60 ms
                // later posts event types 15 and 17; other flows just finish and post type 17.
                if ("receiver".equals(from) || "receiverPT".equals(from)) {
                    finish();
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    lv_usermsg.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new UseClickEventBean(15));
                            EventBus.getDefault().post(new UseClickEventBean(17));
                        }
                    }, 60);
                } else {
                    finish();
                    EventBus.getDefault().post(new UseClickEventBean(17));
                }
                break;
            case R.id.tv_usermsg_clear://清空评论
                // Clear-all reuses the delete popup with its own label; the popup's delete handler
                // sends DeleteType 2.
                delFlag = 2;
                popDel.setText(getString(R.string.toast_clear_post));
                popupWindow
                        .showAtLocation(ll_post_more, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.iv_post_face://显示表情列表
                // Opening the grid hides the keyboard first and shows the grid 50 ms later, then
                // hides the more panel.
                if (type == 1) {//软键盘--表情列表
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    gv_face.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gv_face.setVisibility(View.VISIBLE);
                        }
                    }, 50);
                    iv_post_face.setImageResource(R.drawable.icon_keyboard);
                    type = 2;
                    ll_post_more.setVisibility(View.GONE);
                    isMore = false;
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Switching back toggles the keyboard on and hides the grid at once.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    gv_face.setVisibility(View.GONE);
                    type = 1;
                    ll_post_more.setVisibility(View.GONE);
                    isMore = false;
                }
                break;
            case R.id.iv_post_more://更多
                showMoreList();
                break;
            case R.id.btn_post_send://发布评论
                // Whitespace-only text counts as empty and only shows a toast.
                if (TextUtils.isEmpty(edt_post_cont.getText().toString().trim())) {
                    MyUtils.toastMsg(this, getString(R.string.toast_send_null));
                } else {
                    requesPublicPost();
                    isOpen = false;
                    gv_face.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_post_zhifu://支付
                // Custom dialog that asks for an amount before the payment-method popup opens.
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage(getString(R.string.dialog_zhifu_money));
                // The positive slot carries the cancel label and only dismisses.
                builder.setPositiveButton(getString(R.string.dialog_cancle),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // The negative slot carries the confirm label and reads the amount.
                builder.setNegativeButton(getString(R.string.dialog_sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // Dismissal is delayed 300 ms while the keyboard is toggled.
                                ll_post_input.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                }, 300);
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                money = "";
                                // The amount comes from the builder; an empty amount only shows a
                                // toast, otherwise the payment-method popup opens.
                                money = builder.getPayMoney();
                                if (TextUtils.isEmpty(money)) {
                                    MyUtils.toastMsg(ContactXiaoyouActivity.this, getString(R.string.dialog_money_null));
                                } else {
                                    payWindow.showAtLocation(ll_post_more, Gravity.BOTTOM, 0, 0);
                                }
                            }
                        });
                builder.create().show();
                break;
        }
    }

    @Override
    public void onResultSuccess(String result) {
        Gson gson = new Gson();
        try {
            // Malformed JSON throws and is handled by the catch below with the same toast as a
            // missing message.
            ReturnData returnData = gson.fromJson(result, ReturnData.class);
            // A reply without retMsg is treated as malformed even when it has a code.
            if (returnData != null && returnData.getRetMsg() != null) {
                if (returnData.getRetCode() == 0) {
                    if (connType == 1) {
                        if ("xiaoyou".equals(from) || "receiver".equals(from)) {//联系小优
                            LogUtil.e("onResultSuccess", "联系小优：" + result);
                        } else {
                            LogUtil.e("onResultSuccess", "加盟合作：" + result);
                        }
                        // An empty page still ends the refresh but leaves allPage and the pull
                        // mode as they were.
                        if (returnData.getData().getMsgList() != null
                                && returnData.getData().getMsgList().size() > 0) {
                            // The page is reversed and placed before the current rows; server [A,
                            // B, C] over shown [D, E] gives [C, B, A, D, E].
                            ArrayList<MsgList> reversedList = new ArrayList<MsgList>();
                            for (int i = returnData.getData().getMsgList()
                                    .size() - 1; i >= 0; i--) {
                                reversedList.add(returnData.getData().getMsgList()
                                        .get(i));
                            }
                            ArrayList<MsgList> mergedList = new ArrayList<MsgList>();
                            mergedList.addAll(reversedList);
                            mergedList.addAll(mData);

                            // Size before the merge, used below to keep the view near the rows
                            // that were already shown.
                            posNum = mData.size();

                            mData.clear();
                            mData.addAll(mergedList);
                            adapter.notifyDataSetChanged();
                            lv_usermsg.onRefreshComplete();
                            // Read only when the page had rows, so getPageInfo is reached only in
                            // that case.
                            allPage = returnData.getData().getPageInfo().getAllPage();
                            // On the last page only reload is offered; before it, pulling up for
                            // more is enabled too.
                            if (page == allPage) {
                                lv_usermsg.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            } else {
                                lv_usermsg.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            lv_usermsg.onRefreshComplete();
                        }

                        // The first load after a reset scrolls to the newest row at the bottom.
                        if (isFirstLoad) {
                            listView.setSelection(listView.getCount() - 1);
                            isFirstLoad = false;
                        }

                        // With 10 rows shown and 10 more added, posNum becomes 20 - 10 + 1 = 11,
                        // selecting that row; lists of 10 or fewer are not moved.
                        if (mData.size() > 10) {
                            posNum = mData.size() - posNum + 1;
                            listView.setSelection(posNum);
                        }

                        // The clear button shows only while there are rows to clear.
                        if (mData != null && mData.size() > 0) {
                            tv_usermsg_clear.setVisibility(View.VISIBLE);
                        } else {
                            tv_usermsg_clear.setVisibility(View.GONE);
                        }
                    } else if (connType == 2) {//发帖--回复
                        LogUtil.e("onResultSuccess", "发帖--回复：" + result);
                        // After a post the whole thread reloads from page 1.
                        refreshData();
                    } else if (connType == 3) {//删除评论
                        if (delFlag == 1) {//删除单条评论
                            // Removes entries whose id equals posId, refreshing the adapter after
                            // each removal.
                            for (int i = 0; i < mData.size(); i++) {
                                if (mData.get(i).getMsgId().equals(posId)) {
                                    mData.remove(i);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {//清除所有评论
                            mData.clear();
                            adapter.notifyDataSetChanged();
                        }

                        // After a delete the clear button follows the remaining row count.
                        if (mData != null && mData.size() > 0) {
                            tv_usermsg_clear.setVisibility(View.VISIBLE);
                        } else {
                            tv_usermsg_clear.setVisibility(View.GONE);
                        }
                    } else if (connType == 4) {
                        LogUtil.e("onResultSuccess", "请求支付：" + result);
                        // Local value from the reply, which hides the payType field; 1 goes to
                        // alipay and 2 to weixin, other values do nothing.
                        int payType = returnData.getData().getPayMethod();
                        switch (payType) {
                            case 1://支付宝支付
                                alipay(returnData.getData().getInfo());
                                break;
                            case 2://微信支付
                                weixin(returnData.getData().getInfo());
                                break;
                        }
                    }
                } else if(returnData.getRetCode() == 3){//该用户已冻结
                    // Code 3 signs the user out: clears isLogin, sets CanComment and CanPublish to
                    // 1, finishes MainActivity.mainActivity and this screen, and opens
                    // CancelLoginActivity.
                    MyUtils.toastMsg(this,getString(R.string.toast_use_dongjie));
                    SharedUtil.putBoolean(this, "isLogin", false);
                    SharedUtil.putInt(this, "CanComment", 1);
                    SharedUtil.putInt(this, "CanPublish", 1);
                    Intent intentCancel = new Intent(this, CancelLoginActivity.class);
                    MainActivity.mainActivity.finish();
                    startActivity(intentCancel);
                    finish();
                }else if(returnData.getRetCode() == 4){//该用户不存在
                    // Code 4 runs the same sign-out with a different toast.
                    MyUtils.toastMsg(this,getString(R.string.toast_use_null));
                    SharedUtil.putBoolean(this, "isLogin", false);
                    SharedUtil.putInt(this, "CanComment", 1);
                    SharedUtil.putInt(this, "CanPublish", 1);
                    Intent intentCancel = new Intent(this, CancelLoginActivity.class);
                    MainActivity.mainActivity.finish();
                    startActivity(intentCancel);
                    finish();
                } else {
                    // Any other code shows the server's message and ends a pending refresh.
                    MyUtils.toastMsg(this, returnData.getRetMsg());
                    lv_usermsg.onRefreshComplete();
                }
            } else {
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
        // Lets the result wrapper overwrite connType, the field onResultSuccess branches on.
        this.connType = connType;
    }

    @Override
    public void onResultFail(String result) {
        // A failed next-page load rolls page back, so from page 3 the next pull asks for 3 again;
        // page 1 never goes below 1.
        if (connType == 1 && page > 1) {
            page--;
        }
        lv_usermsg.onRefreshComplete();
    }

    @Override
    public void onResultCancelled() {

    }

    /**
     * 刷新列表数据
     */
    public void refreshData() {
        // Same reset as pull-from-end and the payment callbacks; called after a post and on event
        // type 20.
        page = 1;
        if (mData != null && mData.size() > 0) {
            mData.clear();
            adapter.notifyDataSetChanged();
        }
        isFirstLoad = true;
        requestContactList();
    }

    // 显示更多布局
    private void showMoreList() {
        // Opening the panel hides the face grid and the keyboard; closing only hides the panel.
        if (isMore) {
            ll_post_more.setVisibility(View.GONE);
        } else {
            gv_face.setVisibility(View.GONE);
            ll_post_more.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Flips isMore for the next tap.
        isMore = !isMore ? true : false;
    }

    // 显示表情列表
    private void showFaceList() {
        if (isOpen) {
            gv_face.setVisibility(View.GONE);
        } else {
            ll_post_more.setVisibility(View.GONE);
            gv_face.setVisibility(View.VISIBLE);
        }
        isOpen = !isOpen ? true : false;
    }

    // 表情Adapter
    public class GridAdapter extends BaseAdapter {
        /**
         * Face entries from the FaceUtils instance; each has a key inserted as text and a value
         * naming its image asset.
         */
        private List<FaceUtils.FaceMap> faces;
        private LayoutInflater mInflater;
        private Context mContext;
        private EditText edit;

        public GridAdapter(Context context, EditText edit) {
            mContext = context;
            this.edit = edit;
            mInflater = LayoutInflater.from(mContext);
            faces = FaceUtils.getInstance(context).getFace();
        }

        /**
         * One cell per face entry.
         */
        public int getCount() {
            return faces.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new cell gets its click listener once; recycled cells reuse it through the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item, null);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener reads holder.face at click time, so a recycled cell inserts
                        // whichever face it currently shows.
                        int i = edit.getSelectionStart();// 获取光标所在位置
                        Editable edit_text = edit.getEditableText();
                        // With no selection (-1) or the cursor at the end the face is appended;
                        // otherwise it goes in at the cursor, so with text "hi" and the cursor at
                        // 1 it lands between the letters.
                        if (i < 0 || i >= edit_text.length()) {
                            edit_text.append(FaceUtils.getInstance(mContext).parseFaceString(mContext, holder.face.getKey()));
                        } else {
                            edit_text.insert(i, FaceUtils.getInstance(mContext).parseFaceString(mContext, holder.face.getKey()));
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FaceUtils.FaceMap face = faces.get(position);
            // Updated on every bind so the shared listener inserts the right face.
            holder.face = face;

            // The image comes from the assets folder under "emoji/" plus the entry's value.
            BitmapDrawable bd = ImageLoaderOther.create(mContext).loadAssets("emoji/" + face.getValue()); // 资源assets目录
            holder.img.setImageDrawable(bd);
            return convertView;
        }

        class ViewHolder {
            ImageView img;
            FaceUtils.FaceMap face;
        }
    }

    /**
     * 布局变化时调用，用于判断键盘弹出。
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Both bottoms must be non-zero so the first layout pass is ignored; a drop from 1920 to
        // 1100 is 820, over a 640 threshold, and counts as the keyboard opening.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
            gv_face.setVisibility(View.GONE);
            iv_post_face.setImageResource(R.drawable.issue_face);
            type = 1;
            isMore = false;

            // Both rows go invisible for 50 ms before the panel is removed and the edit row
            // restored.
            ll_post_more.setVisibility(View.INVISIBLE);
            ll_contedt.setVisibility(View.INVISIBLE);
            gv_face.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ll_post_more.setVisibility(View.GONE);
                    ll_contedt.setVisibility(View.VISIBLE);
                    isMore = false;
                }
            }, 50);
            // Focus returns to the edit field so typing goes there.
            edt_post_cont.requestFocus();
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {

        }
    }

    /**
     * 点击输入框以外的区域时，隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            // Hides the keyboard only when an EditText has focus and the touch lands outside it.
            if (isHideInput(view, ev)) {
                // The hide runs 80 ms later, after the touch has been dispatched.
                lv_usermsg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HideSoftInput(view.getWindowToken());
                    }
                }, 80);

            }
        }
        // The event is always passed on, so the touch still reaches its target.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 是否隐藏键盘
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        // A null focus or a focused view that is not an EditText returns false and keeps the
        // keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Bounds are strict, so a touch exactly on an edge counts as outside and hides the
            // keyboard.
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 键盘隐藏
     */
    private void HideSoftInput(IBinder token) {
        // A null token is ignored.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 支付宝
     */
    private void alipay(String payInfo) {
        // Hands the server's payment info to alipayUtils; the result comes back through its three
        // callbacks in initView.
        alipayUtils.pay(payInfo);
    }

    /**
     * 微信支付
     */
    private void weixin(String payInfo) {
        // Hands the server's payment info to wxPayUtils.
        wxPayUtils.pay(payInfo);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(UseClickEventBean event) {
        // 关闭界面并跳转取消登录页面
        if (event.getType() == 13) {
            // Event type 13 always finishes this screen and opens CancelLoginActivity, with from
            // "MyReceiver", only while it is in the foreground.
            finish();
            if (isShow) {
                Intent intentCancel = new Intent(this, CancelLoginActivity.class);
                intentCancel.putExtra("from", "MyReceiver");
                startActivity(intentCancel);
            }
        }

        //刷新列表
        if (event.getType() == 20) {
            // Event type 20 reloads the thread from page 1.
            refreshData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this finished screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the screen as no longer in the foreground for event type 13.
        isShow = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as in the foreground again.
        isShow = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = false;

        // Only the first back press, not a held repeat, runs the same exit path as the return
        // button and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if ("receiver".equals(from) || "receiverPT".equals(from)) {
                finish();
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                lv_usermsg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new UseClickEventBean(15));
                        EventBus.getDefault().post(new UseClickEventBean(17));
                    }
                }, 60);
            } else {
                finish();
                EventBus.getDefault().post(new UseClickEventBean(17));
            }
            isKeyDown = true;
        } else {
            // Other keys keep their default handling.
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }

    /**
     * Same page-1 reload as refreshData, then hides the keyboard from the focused view.
     */
    public void refreshList() {
        page = 1;
        if (mData != null && mData.size() > 0) {
            mData.clear();
            adapter.notifyDataSetChanged();
        }
        isFirstLoad = true;
        requestContactList();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
