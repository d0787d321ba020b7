/*
 * Shows the user's saved common-text entries in a paged pull-to-refresh list, where each row can
 * be edited, deleted or opened for sending. Loading a page and deleting an entry both POST through
 * NetRequestUtil and answer through onResultSuccess and onResultFail. The connType field records
 * which request went out last (1 = list page, 2 = delete), and the callbacks branch on it. The
 * page and allPage fields drive paging: refresh starts disabled, and after each page arrives the
 * list allows pulling from the end only while pages remain. Returning from the add/edit screen
 * with result code 111 reloads from page 1, and an EventBus event of type 13 closes the screen.
 */
package com.jalbetia.ulife.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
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
import com.jalbetia.ulife.view.SlidingMenuContent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 常用文字列表
 * 
 * @ClassName:CommContentActivity
 * 
 */
public class CommContentActivity extends BaseActivity implements
        TypedResultInterface {
    @ViewInject(R.id.tv_content_add)
    private TextView tv_content_add;
    @ViewInject(R.id.iv_content_return)
    private ImageView iv_content_return;
    @ViewInject(R.id.lv_content)
    private PullToRefreshListView lv_content;
    /**
     * Static handle to the most recently created instance, assigned in initView.
     */
    public static Activity contentActivity = null;
    private MyAdapter adapter;
    /**
     * True between onResume and onStop; decides whether the logout event also opens
     * CancelLoginActivity.
     */
    private boolean isShow=true;
    private NetRequestUtil netRequest;
    private ArrayList<MsgList> mData = new ArrayList<MsgList>();
    private String userId = "";
    /**
     * Kind of request last sent, 1 for the list and 2 for delete; the result callbacks read it
     * when a reply arrives.
     */
    private int connType = 1;
    /**
     * CommonId of the row last chosen for edit or delete; the delete request sends it and a
     * successful delete removes rows carrying it.
     */
    private String curId = "";
    /**
     * 1-based number of the page requested next; allPage holds the total reported by the last list
     * reply.
     */
    private int page = 1;
    private int allPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_comm_content);
    }

    @Override
    protected void initView() {
        // Fills the @ViewInject fields, so it must run before lv_content or the buttons are
        // touched.
        ViewUtils.inject(activity);
        contentActivity = this;
        // Registration lets onEventMainThread receive UseClickEventBean events; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
        userId = getIntent().getStringExtra("userId");

        adapter = new MyAdapter();
        // The adapter reads mData directly, so every change to mData is followed by
        // notifyDataSetChanged.
        lv_content.setAdapter(adapter);
        // 不刷新数据
        lv_content.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void initValue() {
        // First load uses page 1; the list mode stays DISABLED until this reply arrives.
        requestCommonContent();
    }

    /****
     * 获取常用文字列表
     * 
     * @method:requestCommonContent
     * @return:void
     * 
     */
    private void requestCommonContent() {
        // connType is set before TypedResult is built, so the callback for this request carries
        // type 1.
        connType = 1;
        HashMap<String, String> listMap = new HashMap<String, String>();
        listMap.put("AreaId", SharedUtil.getString(this, "currentCityId", ""));
        // An empty CommonId asks for the list rather than a single entry.
        listMap.put("CommonId", "");
        // Page goes as text, so page 2 is sent as "2".
        listMap.put("Page", page + "");
        listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));

        netRequest = new NetRequestUtil(this);
        netRequest.setResultInterface(new TypedResult(this, connType));
        netRequest.requestParams(HttpRequest.HttpMethod.POST,
                "https://api.example/admin.php?c=Api&a=commonList",
                listMap);
    }

    /**
     * 删除常用文字
     *
     * @method:requestDelCommon
     * @return:void
     *
     */
    private void requestDelCommon() {
        // Type 2 makes onResultSuccess run the delete branch.
        connType = 2;
        HashMap<String, String> listMap = new HashMap<String, String>();
        listMap.put("AreaId", SharedUtil.getString(this, "currentCityId", ""));
        listMap.put("CommonId", curId + "");
        listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));
        LogUtil.e("requestDelCommon", "AreaId:"
                + SharedUtil.getString(this, "currentCityId", "") + "CommonId:"
                + curId + "Uid:" + SharedUtil.getString(this, "Uid", ""));
        netRequest = new NetRequestUtil(this);
        netRequest.setResultInterface(new TypedResult(this, connType));
        netRequest.requestParams(HttpRequest.HttpMethod.POST,
                "https://api.example/admin.php?c=Api&a=deleteCommon",
                listMap);
    }

    @Override
    protected void initEvent() {
        lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The mode is compared by its enum name string.
                String mode = refreshView.getCurrentMode().toString();
                if ("PULL_FROM_END".equals(mode)) {
                    // Load more: advance the page and append the reply; if the request fails,
                    // onResultFail steps the page back.
                    page += 1;
                    requestCommonContent();
                } else if ("PULL_FROM_START".equals(mode)) {
                    // Pull from start restarts at page 1, and rows are cleared first so the
                    // appended reply does not duplicate them.
                    page = 1;
                    // 清除数据，重新加载。
                    if (mData != null && mData.size() > 0) {
                        mData.clear();
                        adapter.notifyDataSetChanged();
                    }
                    requestCommonContent();
                }
            }

        });

        // 监听返回
        iv_content_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommContentActivity.this.finish();
            }
        });

        // 监听添加常用文字
        tv_content_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommContentActivity.this,
                        AddContentActivity.class);
                intent.putExtra("type", "add");
                // Request code 111; onActivityResult reacts to result code 111 from the editor,
                // not to this request code.
                startActivityForResult(intent, 111);
            }
        });
    }

    @Override
    public void setConnType(int connType) {
        // Replaces the shared connType value the result callbacks branch on.
        this.connType = connType;
    }

    @Override
    public void onResultSuccess(String result) {
        LogUtil.e("onResultSuccess", "常用文字列表：" + result);
        Gson gson = new Gson();
        try {
            // A null reply or a null RetMsg falls to the generic error toast below.
            ReturnData returnData = gson.fromJson(result, ReturnData.class);
            if (returnData != null && returnData.getRetMsg() != null) {
                if (returnData.getRetCode() == 0) {
                    if(connType==1){
                        LogUtil.e("onResultSuccess", "常用文字列表：" + result);

                        // Pages are appended, so after pages 1 and 2 the list holds both in order.
                        mData.addAll(returnData.getData().getMsgList());
                        adapter.notifyDataSetChanged();
                        lv_content.onRefreshComplete();

                        // With allPage 3, page 3 allows only pull-from-start while pages 1 and 2
                        // allow both directions; a single-page list (page 1 of 1) allows only
                        // pull-from-start.
                        allPage = returnData.getData().getPageInfo().getAllPage();
                        // 判断是否是最后一页
                        if (page == allPage) {
                            lv_content
                                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            lv_content.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }else if(connType==2){
                        LogUtil.e("onResultSuccess", "删除常用文字：" + result);
                        MyUtils.toastMsg(this,getString(R.string.toast_del_suc));
                        // Removes rows whose CommonId equals curId, then redraws; the row stays
                        // until the server confirms.
                        for(int i=0;i<mData.size();i++){
                            if(curId.equals(mData.get(i).getCommonId())){
                                mData.remove(i);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                } else if (returnData.getRetCode() == 3) {
                    // 冻结
                    MyUtils.toastMsg(this, getString(R.string.toast_use_dongjie));
                    // Code 3 (frozen account): drop the login flag, set both permission ints to 1,
                    // close the main and user-message screens, then open CancelLoginActivity and
                    // close this one.
                    SharedUtil.putBoolean(this, "isLogin", false);
                    SharedUtil.putInt(this, "CanComment", 1);
                    SharedUtil.putInt(this, "CanPublish", 1);
                    Intent intent = new Intent(this, CancelLoginActivity.class);
                    MainActivity.mainActivity.finish();
                    if (UserMsgListActivity.userMsgListActivity != null) {
                        UserMsgListActivity.userMsgListActivity.finish();
                    }
                    startActivity(intent);
                    finish();
                } else if (returnData.getRetCode() == 4){
                    // 注销
                    MyUtils.toastMsg(this, getString(R.string.toast_use_null));
                    // Code 4 (account gone) runs the same steps as code 3 with a different toast.
                    SharedUtil.putBoolean(this, "isLogin", false);
                    SharedUtil.putInt(this, "CanComment", 1);
                    SharedUtil.putInt(this, "CanPublish", 1);
                    Intent intent = new Intent(this, CancelLoginActivity.class);
                    MainActivity.mainActivity.finish();
                    if (UserMsgListActivity.userMsgListActivity != null) {
                        UserMsgListActivity.userMsgListActivity.finish();
                    }
                    startActivity(intent);
                    finish();
                } else {
                    // Any other code shows the server's message and stops the refresh spinner.
                    MyUtils.toastMsg(this, returnData.getRetMsg());
                    lv_content.onRefreshComplete();
                }
            } else {
                MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
                lv_content.onRefreshComplete();
            }
        } catch (Exception e) {
            // Parse failures such as malformed JSON or missing data end here, showing the generic
            // toast and stopping the spinner.
            e.printStackTrace();
            MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
            lv_content.onRefreshComplete();
        }
    }

    @Override
    public void onResultFail(String result) {
        // A failed load-more rolls page back, so the next pull retries the same page; page 1 is
        // never lowered.
        if (connType == 1 && page > 1) {
            page -= 1;
        }
        lv_content.onRefreshComplete();
    }

    @Override
    public void onResultCancelled() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 111 means an entry was added or edited, so the list reloads from page 1.
        if (resultCode == 111) {
            page = 1;
            // 清除数据，重新加载。
            if (mData != null && mData.size() > 0) {
                mData.clear();
                adapter.notifyDataSetChanged();
            }
            requestCommonContent();
        }
    }

    /**
     * Builds each row from mData by position; getItem and getItemId return fixed values.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view;
            view = getLayoutInflater().inflate(R.layout.item_content, null);
            final SlidingMenuContent menu = (SlidingMenuContent) view
                    .findViewById(R.id.sliding_cont_menu);
            final TextView tv_content_title = (TextView) view
                    .findViewById(R.id.tv_content_title);
            // Stored text is decoded by FaceStrUtils, then its face codes become image spans.
            String titleText = FaceStrUtils.decode(mData.get(position).getTitle());
            SpannableString title = FaceUtils.getInstance(CommContentActivity.this)
                    .parseFaceString(CommContentActivity.this, titleText);
            tv_content_title.setText(title);

            final TextView tv_content_cont = (TextView) view
                    .findViewById(R.id.tv_content_cont);
            String contentText = FaceStrUtils.decode(mData.get(position).getContent());
            SpannableString content = FaceUtils.getInstance(CommContentActivity.this)
                    .parseFaceString(CommContentActivity.this, contentText);
            tv_content_cont.setText(content);

            ImageView iv_cont_edt = (ImageView) view
                    .findViewById(R.id.iv_cont_edt);
            iv_cont_edt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Editing closes the row's sliding menu and passes the shown, trimmed title
                    // and content along with curId.
                    menu.closeMenu();
                    // 编辑常用文字
                    curId = mData.get(position).getCommonId();
                    Intent intent = new Intent(CommContentActivity.this,
                            AddContentActivity.class);
                    intent.putExtra("type", "edit");
                    intent.putExtra("curId", curId);
                    intent.putExtra("title", tv_content_title.getText().toString().trim());
                    intent.putExtra("content", tv_content_cont.getText().toString().trim());
                    startActivityForResult(intent, 111);
                }
            });

            ImageView iv_cont_del = (ImageView) view
                    .findViewById(R.id.iv_cont_del);
            iv_cont_del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 删除常用文字
                    curId = mData.get(position).getCommonId();
                    requestDelCommon();
                }
            });

            // 跳转常用文字详情
            LinearLayout ll_content_item = (LinearLayout) view
                    .findViewById(R.id.ll_content_item);
            ll_content_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CommContentActivity.this,
                            AddContentActivity.class);
                    // Send mode passes the stored, undecoded title and content, plus the userId
                    // this screen was opened with.
                    intent.putExtra("type", "send");
                    intent.putExtra("userId", userId);
                    intent.putExtra("title", mData.get(position).getTitle());
                    intent.putExtra("content", mData.get(position).getContent());
                    startActivity(intent);
                }
            });

            return view;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isShow=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShow=true;
    }


    /**
     * 接收事件总线消息
     */
    public void onEventMainThread(UseClickEventBean event) {
        // Type 13 means logged out: the screen always closes, and CancelLoginActivity opens only
        // while the screen is visible.
        if (event.getType() == 13) {
            //已注销
            finish();
            if (isShow) {
                Intent intentCancel = new Intent(this, CancelLoginActivity.class);
                intentCancel.putExtra("from", "MyReceiver");
                startActivity(intentCancel);
            }
        }
    }
}
