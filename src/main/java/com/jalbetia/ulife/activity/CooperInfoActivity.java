/*
 * Shows a paged, pull-to-refresh list of cooperation information items fetched by POST, and lets
 * the user cancel, publish or delete them one at a time or in batches. An edit mode swaps in a
 * bottom bar with select-all and batch buttons and slides every row's menu open. For a stored Type
 * of "1", tapping another user's avatar opens a popup that sets a remark name or toggles that
 * user's comment and publish permissions. Every request goes through the shared netRequest field
 * and first sets the shared connType code, and onResultSuccess reads that code to decide how to
 * apply the reply to infoList, page and allPage. Permission and remark changes are also broadcast
 * over EventBus.
 */
package com.jalbetia.ulife.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbetia.ulife.R;
import com.jalbetia.ulife.adapter.MyGridAdapter;
import com.jalbetia.ulife.bean.AuthorityEventBean;
import com.jalbetia.ulife.bean.MsgList;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.interfaces.TypedResultInterface;
import com.jalbetia.ulife.util.CommonUtils;
import com.jalbetia.ulife.util.FaceStrUtils;
import com.jalbetia.ulife.util.FaceUtils;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.util.TypedResult;
import com.jalbetia.ulife.view.CommonDialog;
import com.jalbetia.ulife.view.NoScrollGridView;
import com.jalbetia.ulife.view.SetRemarkDialog;
import com.jalbetia.ulife.view.SlidingMenu2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementing TypedResultInterface lets each request hand its outcome back to onResultSuccess,
 * onResultFail and onResultCancelled; setConnType lets a caller overwrite the request code those
 * callbacks branch on.
 */
public class CooperInfoActivity extends BaseActivity implements TypedResultInterface {
    // 0.数值初始化
    public static Activity cooperInfoActivity = null;
    /**
     * Set true in onResume and false in onStop, so the forced-logout event in onEventMainThread
     * opens the logout screen only while this screen is visible.
     */
    private boolean isShow = true;
    /**
     * True only when every row in infoList is selected. It is recomputed after each row tick and
     * flipped by the select-all button, which uses it to choose between selecting and clearing all
     * rows.
     */
    private Boolean isAll = false;
    /**
     * Edit-mode flag. While it is true, taps on row buttons, images and list items do nothing. The
     * cancel success handler also reads it to choose between reloading the whole list and removing
     * a single row.
     */
    public boolean isOpen = false;
    public boolean flag = false;
    /**
     * Backing data for the adapter. List pages are appended here, and each item carries its own
     * isOpen (slid menu) and isSel (ticked) flags, which the row binding reads back.
     */
    private ArrayList<MsgList> infoList = new ArrayList<>();
    /**
     * Starts as "2" but is overwritten in initView from the stored "Type" value, which may be ""
     * if nothing is stored. "1" enables the edit button and the avatar popup. "2" prefixes each
     * row's area to its content.
     */
    public String type = "2";
    /**
     * Request code read by onResultSuccess: 1 list page, 2 cancel, 3 publish, 4 delete, 5 comment
     * toggle, 6 publish toggle, 7 remark. It must be assigned before each request is built,
     * because the reply is interpreted by whatever value it holds when the reply arrives.
     */
    private int connType = 1;
    /**
     * Information id of the row acted on through a single-row button; the cancel and delete
     * success branches remove the row whose id equals this value.
     */
    private String curInfoId = "";
    /**
     * One-based page number sent with the list request. Pull-up raises it, pull-down resets it to
     * 1, and a failed page load lowers it again.
     */
    private int page = 1;
    /**
     * Total page count from the last successful list reply; it decides whether pull-up stays
     * enabled and clamps page on overscroll.
     */
    private int allPage = 1;
    /**
     * Uid of the user whose avatar opened the popup; the comment, publish and remark requests and
     * their success branches all act on this uid.
     */
    private String curId = "";
    /**
     * Copy of the tapped row's publish value (1 or otherwise). It picks the request Type and the
     * popup label, and it flips between 1 and 0 after a successful toggle.
     */
    private int isPublic = 1;
    /**
     * Copy of the tapped row's comment value, used and flipped the same way as isPublic but for
     * the comment toggle.
     */
    private int isComment = 1;
    //备注名称
    private String remarkName = "";
    // 1.控件定义
    private NetRequestUtil netRequest;
    /**
     * Single adapter instance; every list change below is followed by notifyDataSetChanged on it
     * so rows rebind from infoList.
     */
    private MyAdapter adapter;
    /**
     * Fields marked with ViewInject are filled by ViewUtils.inject in initView and are null until
     * that call.
     */
    @ViewInject(R.id.iv_return)
    private ImageView iv_return;
    @ViewInject(R.id.lv_cooperinfo)
    private PullToRefreshListView lv_cooperinfo;
    @ViewInject(R.id.tv_edt)
    private TextView tv_edt;
    @ViewInject(R.id.linearLayout)
    private LinearLayout linearLayout;
    @ViewInject(R.id.tv_selall)
    private TextView tv_selall;
    @ViewInject(R.id.btn_cancel_all)
    private TextView btn_cancel_all;
    @ViewInject(R.id.btn_issue_all)
    private TextView btn_issue_all;
    private View popView;
    /**
     * Built once in initView and reused for every avatar tap; its three action rows read curId,
     * isComment and isPublic as they were set by the latest tap.
     */
    private PopupWindow popupWindow;
    private TextView popRemark;
    private TextView popCommAbout;
    private TextView popIssueAbout;
    private TextView popDel;
    private TextView popCancle;
    /**
     * Inner panel of the popup; touches outside its bounds dismiss the full-screen window.
     */
    private LinearLayout popLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Supplies the layout resource for this screen.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.cooper_info_activity);
    }

    // 1.UI初始化
    @Override
    protected void initView() {
        // Must run before any line below, since the following steps dereference the injected list
        // and edit button.
        ViewUtils.inject(this.activity);
        // Publishes this instance through a static field so other code can reach the running
        // screen.
        cooperInfoActivity = this;
        // Registers for onEventMainThread; paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        // Starts with pull-down only. onResultSuccess enables pull-up once allPage shows more
        // pages than the current one.
        lv_cooperinfo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new MyAdapter();
        lv_cooperinfo.setAdapter(adapter);
        // This read replaces the field default. A missing key yields "", which matches neither "1"
        // nor "2" in the checks below.
        type = SharedUtil.getString(this, "Type", "");
        // Only Type "1" gets the edit button that turns on batch mode.
        if ("1".equals(type)) {
            tv_edt.setVisibility(View.VISIBLE);
        } else {
            tv_edt.setVisibility(View.GONE);
        }
        // Inflated without a parent because the popup window becomes its host.
        popView = getLayoutInflater().inflate(R.layout.window_info_list, null);
        // The popup is created as full-width and wrap-content, then made full height as well, so
        // the dim background covers the whole screen and the touch interceptor below decides which
        // taps count as outside.
        popupWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        // ARGB color with alpha 0x4D (77 of 255, about 30%) over dark gray, used as the dimmed
        // backdrop.
        ColorDrawable color = new ColorDrawable(0x4D202020);
        // A background drawable together with focusable and outside-touchable lets the popup close
        // on back press.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popView);
        popupWindow.setBackgroundDrawable(color);
        popLayout = (LinearLayout) popView.findViewById(R.id.popLayout);
        popRemark = (TextView) popView.findViewById(R.id.tv_window_remark);
        popCommAbout = (TextView) popView.findViewById(R.id.tv_window_comm);
        popIssueAbout = (TextView) popView.findViewById(R.id.tv_window_issue);
        popDel = (TextView) popView.findViewById(R.id.tv_window_del);
        // The shared popup layout has a delete row that this screen keeps hidden.
        popDel.setVisibility(View.GONE);
        popCancle = (TextView) popView.findViewById(R.id.tv_window_cancle);
        // Because the window fills the screen, a tap on the dim area still lands inside it. The
        // tap's coordinates are compared with popLayout's edges, and the popup is dismissed when
        // the tap falls outside. Returning false lets the event go on to normal handling, so the
        // action rows inside still receive clicks.
        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getX() < popLayout.getLeft() || event.getX() > popLayout.getRight()
                        || event.getY() < popLayout.getTop() || event.getY() > popLayout.getBottom()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        // Remark flow: close the popup and open a remark dialog. Here the positive button carries
        // the cancel text and only closes the dialog, while the negative button carries the
        // confirm text and submits.
        popRemark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                SetRemarkDialog.Builder builder = new SetRemarkDialog.Builder(CooperInfoActivity.this);
                builder.setPositiveButton(getString(R.string.dialog_cancle),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(getString(R.string.dialog_sure),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // remarkName has to be stored before requestSetRemark runs,
                                // because that method reads the field rather than taking a
                                // parameter.
                                remarkName = builder.getRemark();
                                requestSetRemark();
                            }
                        });
                builder.create().show();
                // Looks up the display name for curId so the dialog can be prefilled. If several
                // rows share the uid, the last match wins; if none match, the prefill stays empty.
                String curName = "";
                for (int i = 0; i < infoList.size(); i++) {
                    if (curId.equals(infoList.get(i).getUid())) {
                        curName = infoList.get(i).getUserName();
                    }
                }
                builder.setCurRemark(curName);
            }
        });
        // Sends the comment toggle using the isComment value captured from the tapped row, then
        // closes the popup.
        popCommAbout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetComment();
                popupWindow.dismiss();
            }
        });
        // Sends the publish toggle using the isPublic value captured from the tapped row, then
        // closes the popup.
        popIssueAbout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetPublic();
                popupWindow.dismiss();
            }
        });
        popCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    class MyViewHolder {
        TextView tv_cooper_not;
        SlidingMenu2 sliding_menu2;
        ImageView iv_sel;
        ImageView avator;
        TextView name;
        TextView content;
        TextView time;
        Button btn_left;
        Button btn_right;
        ImageView iv_info_single;
        NoScrollGridView gridView;
    }

    @Override
    protected void initValue() {
        // The first page load; page is still 1 here, so the reply fills an empty list.
        requestCooperInfoData();
    }

    /**
     * Loads one list page for the current city, page number, Type and logged-in uid. The reply is
     * handled by the connType 1 branch, which appends the rows.
     */
    private void requestCooperInfoData() {
        connType = 1;
        HashMap<String, String> listMap = new HashMap<String, String>();
        listMap.put("AreaId", SharedUtil.getString(this, "currentCityId", ""));
        listMap.put("Page", "" + page);
        listMap.put("Type", type);
        listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));
        // A fresh NetRequestUtil replaces the field on every request, and its result handler is
        // built with the connType just set.
        netRequest = new NetRequestUtil(this);
        netRequest.setResultInterface(new TypedResult(this, connType));
        netRequest.requestParams(HttpMethod.POST, "https://app.example/admin.php?c=Api&a=cooperateList", listMap);

    }

    /**
     * Sends Type "1" when the tapped user's comment value is 1 and "2" otherwise, with UserId set
     * to curId. For example, isComment 1 sends "1"; after success every row of that uid gets
     * comment 0 and isComment becomes 0.
     */
    private void requestSetComment() {
        connType = 5;
        HashMap<String, String> listMap = new HashMap<String, String>();
        listMap.put("AreaId", SharedUtil.getString(this, "currentCityId", ""));
        listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));
        if (isComment == 1) {
            listMap.put("Type", "1");
        } else {
            listMap.put("Type", "2");
        }
        listMap.put("UserId", curId);
        netRequest = new NetRequestUtil(this);
        netRequest.setResultInterface(new TypedResult(this, connType));
        netRequest.requestParams(HttpMethod.POST, "https://app.example/admin.php?c=Api&a=forbitComment", listMap);
    }

    /**
     * Same pattern as requestSetComment but driven by isPublic, and the reply is handled by
     * connType 6.
     */
    private void requestSetPublic() {
        connType = 6;
        HashMap<String, String> listMap = new HashMap<String, String>();
        listMap.put("AreaId", SharedUtil.getString(this, "currentCityId", ""));
        listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));
        if (isPublic == 1) {
            listMap.put("Type", "1");
        } else {
            listMap.put("Type", "2");
        }
        listMap.put("UserId", curId);
        netRequest = new NetRequestUtil(this);
        netRequest.setResultInterface(new TypedResult(this, connType));
        netRequest.requestParams(HttpMethod.POST, "https://app.example/admin.php?c=Api&a=forbitPublish", listMap);
    }

    /**
     * Submits remarkName as the new name for curId. The reply's nickname is then applied to that
     * uid's rows and broadcast.
     */
    private void requestSetRemark() {
        connType = 7;
        HashMap<String, String> listMap = new HashMap<String, String>();
        listMap.put("AreaId", SharedUtil.getString(this, "currentCityId", ""));
        listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));
        listMap.put("Name", remarkName);
        listMap.put("UserId", curId);
        netRequest = new NetRequestUtil(this);
        netRequest.setResultInterface(new TypedResult(this, connType));
        netRequest.requestParams(HttpMethod.POST, "https://app.example/admin.php?c=Api&a=setRemark", listMap);
    }
    /**
     * Row views come straight from infoList by position; getItem and getItemId are not used by
     * anything in this class.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return infoList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint("NewApi")
        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused. All visibility,
            // text and listeners are therefore set from scratch, and nothing from an earlier bind
            // carries over.
            View itemView = getLayoutInflater().inflate(R.layout.list_cooperinfo_item, null);
            SlidingMenu2 sliding_menu2 = (SlidingMenu2) itemView.findViewById(R.id.sliding_menu2);
            final ImageView iv_sel = (ImageView) itemView.findViewById(R.id.iv_sel);
            ImageView avatar = (ImageView) itemView.findViewById(R.id.avator);
            TextView name = (TextView) itemView.findViewById(R.id.name);
            TextView content = (TextView) itemView.findViewById(R.id.content);
            final ImageView iv_info_single = (ImageView) itemView.findViewById(R.id.iv_info_single);
            NoScrollGridView gridView = (NoScrollGridView) itemView.findViewById(R.id.gridView);
            TextView time = (TextView) itemView.findViewById(R.id.time);
            Button btn_left = (Button) itemView.findViewById(R.id.btn_left);
            Button btn_right = (Button) itemView.findViewById(R.id.btn_right);
            TextView tv_cooper_not = (TextView) itemView.findViewById(R.id.tv_cooper_not);
            //侧滑打开或关闭
            if (infoList.get(position).isOpen()) {
                sliding_menu2.openMenu();
            } else {
                sliding_menu2.closeMenu();
            }
            // The stored head image path is relative, so the server host is prefixed before
            // loading.
            ImageLoader.getInstance().displayImage("http://app.example" + infoList.get(position).getHeadImg(), avatar);
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup opens only for Type "1" and only for rows whose uid differs from
                    // the logged-in uid, so users cannot act on their own entries. The row's
                    // comment value, publish value and uid are copied into fields before any popup
                    // action reads them. A value of 1 picks the "not" label, and any other value
                    // picks the "yes" label.
                    if ("1".equals(type) && !infoList.get(position).getUid().equals(SharedUtil.getString(CooperInfoActivity.this, "Uid", ""))){
                        popupWindow.showAtLocation(lv_cooperinfo, Gravity.BOTTOM, 0,0);
                        isComment = infoList.get(position).getComment();
                        isPublic = infoList.get(position).getPublish();
                        curId = infoList.get(position).getUid();
                        if (isPublic == 1) {
                            popIssueAbout.setText(getString(R.string.popu_public_not));
                        } else {
                            popIssueAbout.setText(getString(R.string.popu_public_yes));
                        }
                        if (isComment == 1) {
                            popCommAbout.setText(getString(R.string.popu_comm_not));
                        } else {
                            popCommAbout.setText(getString(R.string.popu_comm_yes));
                        }
                    }
                }
            });
            name.setText(infoList.get(position).getUserName());
            String hexStr;
            // For Type "2", the area name in brackets goes through FaceStrUtils.encode and is
            // prepended to the raw content, so the whole string goes through the same decode.
            // Other types decode the content alone. The result is then turned into a span with
            // face images.
            if ("2".equals(type)){
                String areaStr = FaceStrUtils.encode("【" + infoList.get(position).getArea() + "】");
                hexStr = FaceStrUtils.decode(areaStr + infoList.get(position).getInfoContent());
            } else {
                hexStr = FaceStrUtils.decode(infoList.get(position).getInfoContent());
            }
            SpannableString spannable = FaceUtils.getInstance(CooperInfoActivity.this).parseFaceString(CooperInfoActivity.this,
                    hexStr);
            content.setText(spannable);
            time.setText(infoList.get(position).getAddTime());
            // The stored Type is read again here. Under "2", the expired marker and a right-hand
            // delete button appear only for rows whose status equals that literal, and the left
            // button is hidden. Under other types, the left cancel button shows and the right
            // button is labelled publish.
            if ("2".equals(SharedUtil.getString(CooperInfoActivity.this, "Type", ""))) {
                if ("合作已失效".equals(infoList.get(position).getStatus())) {
                    tv_cooper_not.setVisibility(View.VISIBLE);
                    btn_right.setText(getString(R.string.text_btn_del));
                    btn_right.setVisibility(View.VISIBLE);
                } else {
                    tv_cooper_not.setVisibility(View.GONE);
                    btn_right.setVisibility(View.GONE);
                }
                btn_left.setVisibility(View.GONE);
            } else {
                tv_cooper_not.setVisibility(View.GONE);
                btn_left.setVisibility(View.VISIBLE);
                btn_right.setText(getString(R.string.text_issue));
            }
            btn_left.setText(getString(R.string.text_cooper_cancle));
            btn_left.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode this tap is ignored, so batch actions go only through the
                    // bottom bar.
                    if (!isOpen) {
                        // 1. 实例化CommonDialog.Builder
                        CommonDialog.Builder builder = new CommonDialog.Builder(CooperInfoActivity.this);
                        builder.setMessage(getString(R.string.dialog_cooper_cancle));
                        builder.setPositiveButton(getString(R.string.dialog_cancle),
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton(getString(R.string.dialog_sure),
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // curInfoId lets the cancel success branch find and drop
                                        // this row. connType is set to 2 before the request is
                                        // built, so the reply goes to that branch.
                                        curInfoId = infoList.get(position).getInformationId();
                                        connType = 2;
                                        HashMap<String, String> listMap = new HashMap<String, String>();
                                        listMap.put("InformationId", infoList.get(position).getInformationId());
                                        listMap.put("AreaId", SharedUtil.getString(CooperInfoActivity.this, "currentCityId", ""));
                                        listMap.put("Uid", SharedUtil.getString(CooperInfoActivity.this, "Uid", ""));

                                        netRequest = new NetRequestUtil(CooperInfoActivity.this);
                                        netRequest.setResultInterface(new TypedResult(CooperInfoActivity.this, connType));
                                        netRequest.requestParams(HttpMethod.POST, "https://app.example/admin.php?c=Api&a=cancelCooperate",
                                                listMap);
                                    }
                                });

                        // 3. 创建出CommonDialog对象
                        builder.create().show();
                    }

                }
            });
            btn_right.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isOpen) {
                        // The same right-hand button performs a different action depending on the
                        // stored Type. Under "2" it deletes an expired item with code 4 and a
                        // fixed Type "1". Under other types it publishes the item with code 3.
                        if ("2".equals(SharedUtil.getString(CooperInfoActivity.this, "Type", ""))) {
                            CommonDialog.Builder builder = new CommonDialog.Builder(CooperInfoActivity.this);
                            builder.setMessage(getString(R.string.dialog_cooper_del));
                            builder.setPositiveButton(getString(R.string.dialog_cancle),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setNegativeButton(getString(R.string.dialog_sure),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // As with cancel, the id is stored first so the delete
                                            // success branch can remove the matching row.
                                            dialog.dismiss();
                                            curInfoId = infoList.get(position).getInformationId();
                                            connType = 4;
                                            HashMap<String, String> listMap = new HashMap<String, String>();
                                            listMap.put("InformationId", infoList.get(position).getInformationId());
                                            listMap.put("Type", "1");
                                            listMap.put("Uid", SharedUtil.getString(CooperInfoActivity.this, "Uid", ""));

                                            netRequest = new NetRequestUtil(CooperInfoActivity.this);
                                            netRequest.setResultInterface(new TypedResult(CooperInfoActivity.this, connType));
                                            netRequest.requestParams(HttpMethod.POST, "https://app.example/admin.php?c=Api&a=deleteInformation",
                                                    listMap);
                                        }
                                    });
                            builder.create().show();
                        } else {
                            CommonDialog.Builder builder = new CommonDialog.Builder(CooperInfoActivity.this);
                            builder.setMessage(getString(R.string.dialog_cooper_issue));
                            builder.setPositiveButton(getString(R.string.dialog_cancle),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setNegativeButton(getString(R.string.dialog_sure),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Publish success only shows a toast and clears
                                            // isOpen; it leaves infoList unchanged.
                                            dialog.dismiss();
                                            curInfoId = infoList.get(position).getInformationId();
                                            connType = 3;
                                            HashMap<String, String> listMap = new HashMap<String, String>();
                                            listMap.put("InformationId", infoList.get(position).getInformationId());
                                            listMap.put("AreaId", SharedUtil.getString(CooperInfoActivity.this, "currentCityId", ""));
                                            listMap.put("Uid", SharedUtil.getString(CooperInfoActivity.this, "Uid", ""));

                                            netRequest = new NetRequestUtil(CooperInfoActivity.this);
                                            netRequest.setResultInterface(new TypedResult(CooperInfoActivity.this, connType));
                                            netRequest.requestParams(HttpMethod.POST, "https://app.example/admin.php?c=Api&a=copublish", listMap);
                                        }
                                    });
                            builder.create().show();
                        }

                    }

                }
            });
            // The single-image view is hidden by default and shown only for exactly one image. Two
            // images use a 180dp-wide grid with 2 columns (360 px at density 2.0). Three or more
            // use a full-width grid with 3 columns.
            iv_info_single.setVisibility(View.GONE);
            if (infoList.get(position).getImages() != null && infoList.get(position).getImages().size() > 0) {
                String[] strs = new String[infoList.get(position).getImages().size()];
                for (int i = 0; i < infoList.get(position).getImages().size(); i++) {
                    // Image paths are relative, so each one gets the host prefix, in the same way
                    // as the avatar.
                    strs[i] = "http://app.example" + infoList.get(position).getImages().get(i);
                }
                // A final reference that the click listeners below can capture.
                final String[] finalStrs = strs;
                if (infoList.get(position).getImages().size() == 1) {
                    iv_info_single.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(strs[0], iv_info_single);
                    iv_info_single.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isOpen) {
                                imageBrower(0, finalStrs);
                            }
                        }
                    });
                } else {
                    if (infoList.get(position).getImages().size() == 2) {
                        ViewGroup.LayoutParams params = gridView.getLayoutParams();
                        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,180, getResources().getDisplayMetrics());
                        gridView.setLayoutParams(params);
                        gridView.setNumColumns(2);
                    } else {
                        ViewGroup.LayoutParams params = gridView.getLayoutParams();
                        params.width = LayoutParams.MATCH_PARENT;
                        gridView.setLayoutParams(params);
                        gridView.setNumColumns(3);
                    }
                    iv_info_single.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    gridView.setAdapter(new MyGridAdapter(strs, CooperInfoActivity.this));
                    gridView.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (!isOpen) {
                                imageBrower(position, finalStrs);
                            }
                        }
                    });
                }
            } else {
                gridView.setVisibility(View.GONE);
            }

            // Restores the tick state from the item, since the row is rebuilt on every bind.
            if (infoList.get(position).isSel()) {
                iv_sel.setImageResource(R.drawable.icon_sel_yes);
            } else {
                iv_sel.setImageResource(R.drawable.icon_sel_n);
            }
            iv_sel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the item's isSel flag and this row's icon directly, without a full
                    // rebind. isAll is then recomputed as true only if every item is selected. For
                    // example, with three rows of which two are already ticked, ticking the third
                    // sets isAll and shows the checked select-all icon.
                    if (infoList.get(position).isSel()) {
                        iv_sel.setImageResource(R.drawable.icon_sel_n);
                        infoList.get(position).setIsSel(false);
                    } else {
                        iv_sel.setImageResource(R.drawable.icon_sel_yes);
                        infoList.get(position).setIsSel(true);

                    }
                    isAll = true;
                    for (int i = 0; i < infoList.size(); i++) {
                        if (!infoList.get(i).isSel()) {
                            isAll = false;
                            break;
                        }
                    }
                    if (isAll) {
                        // setCompoundDrawables draws only a drawable whose bounds are set, so the
                        // bounds are sized to the icon's minimum dimensions first.
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_sel_yes);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_selall.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_sel_n);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_selall.setCompoundDrawables(drawable, null, null, null);
                    }
                }
            });
            return itemView;
        }
    }

    // 2.事件监听
    @Override
    protected void initEvent() {
        // When opened with "from" equal to "receiver", the screen finishes, starts MainActivity
        // and, 60 ms later, posts a UseClickEventBean of type 15. Otherwise it simply finishes.
        // The back key below repeats this logic.
        iv_return.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出当前activity
                if ("receiver".equals(getIntent().getStringExtra("from"))) {
                    finish();
                    Intent intent = new Intent(CooperInfoActivity.this, MainActivity.class);
                    startActivity(intent);
                    lv_cooperinfo.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new UseClickEventBean(15));
                        }
                    }, 60);
                } else {
                    finish();
                }
            }
        });
        // The refresh direction is read from the mode name. On pull-up, page is raised, and if it
        // passes allPage the page is clamped back and pull-up is turned off with no request. For
        // example, page 3 of 3 becomes 4, goes back to 3, and only pull-down is left. On
        // pull-down, page resets to 1 and the list is emptied before reloading, so the reply fills
        // it afresh.
        lv_cooperinfo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String mode = refreshView.getCurrentMode().toString();
                if ("PULL_FROM_END".equals(mode)) {
                    page = page + 1;
                    if (page > allPage) {
                        lv_cooperinfo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        page = allPage;
                    } else {
                        requestCooperInfoData();
                    }
                } else if ("PULL_FROM_START".equals(mode)) {
                    page = 1;
                    if (infoList != null && infoList.size() > 0) {
                        infoList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    requestCooperInfoData();
                }
            }
        });
        // Toggles edit mode. Entering it shows the bottom bar, disables pulling, and marks every
        // item open so each row slides its tick column out on rebind. Leaving it reverses this and
        // turns on both pull directions.
        tv_edt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isOpen = !isOpen;
                if (isOpen) {
                    linearLayout.setVisibility(View.VISIBLE);
                    lv_cooperinfo.setMode(PullToRefreshBase.Mode.DISABLED);
                    for (int i = 0; i < infoList.size(); i++) {
                        infoList.get(i).setIsOpen(true);
                    }
                } else {
                    linearLayout.setVisibility(View.GONE);
                    lv_cooperinfo.setMode(PullToRefreshBase.Mode.BOTH);
                    for (int i = 0; i < infoList.size(); i++) {
                        infoList.get(i).setIsOpen(false);
                    }
                }
                flag = true;
                adapter.notifyDataSetChanged();
            }
        });
        // Ignored in edit mode. The list position is mapped to an infoList index by subtracting
        // one, and position 0 is skipped. Request code 1 goes with the detail screen, and its
        // delete result is handled in onActivityResult.
        lv_cooperinfo.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (!isOpen) {
                    int i = position - 1;
                    if (i >= 0) {
                        Intent intent = new Intent(CooperInfoActivity.this, InformationDetailNotissActivity.class);
                        intent.putExtra("InformationId", infoList.get(i).getInformationId());
                        intent.putExtra("from", "cooperInfo");
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });
        // Uses the current isAll to either clear or tick every item, updates the select-all icon,
        // rebinds the rows, and then flips isAll to match.
        tv_selall.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                if (isAll) {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_sel_n);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_selall.setCompoundDrawables(drawable, null, null, null);
                    for (int i = 0; i < infoList.size(); i++) {
                        infoList.get(i).setIsSel(false);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_sel_yes);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_selall.setCompoundDrawables(drawable, null, null, null);
                    for (int i = 0; i < infoList.size(); i++) {
                        infoList.get(i).setIsSel(true);
                    }
                    adapter.notifyDataSetChanged();
                }
                isAll = !isAll;

            }
        });
        btn_cancel_all.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Joins the information ids of the ticked rows, each followed by a comma. For
                // example, ids 12 and 15 give "12,15,", which is cut to "12,15" below. An empty
                // string means nothing is ticked, and a toast is shown instead.
                String ids = "";
                for (int j = 0; j < infoList.size(); j++) {
                    if (infoList.get(j).isSel()) {
                        ids = ids + infoList.get(j).getInformationId() + ",";
                    }
                }
                if (ids.equals("")) {
                    MyUtils.toastMsg(CooperInfoActivity.this, getString(R.string.toast_not_sel));
                } else {
                    ids = ids.substring(0, ids.length() - 1);
                    final String finalIds = ids;
                    CommonDialog.Builder builder = new CommonDialog.Builder(CooperInfoActivity.this);
                    builder.setMessage(getString(R.string.dialog_cooper_cancle));
                    builder.setPositiveButton(getString(R.string.dialog_cancle),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton(getString(R.string.dialog_sure),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The edit-mode UI is closed before the request, but isOpen
                                    // stays true. As a result, the cancel success branch reloads
                                    // the whole list from page 1 instead of removing a single row,
                                    // and then clears isOpen.
                                    linearLayout.setVisibility(View.GONE);
                                    lv_cooperinfo.setMode(PullToRefreshBase.Mode.BOTH);
                                    for (int j = 0; j < infoList.size(); j++) {
                                        infoList.get(j).setIsOpen(false);
                                    }
                                    adapter.notifyDataSetChanged();
                                    connType = 2;
                                    HashMap<String, String> listMap = new HashMap<String, String>();
                                    listMap.put("InformationId", finalIds);
                                    listMap.put("AreaId", SharedUtil.getString(CooperInfoActivity.this, "currentCityId", ""));
                                    listMap.put("Uid", SharedUtil.getString(CooperInfoActivity.this, "Uid", ""));

                                    netRequest = new NetRequestUtil(CooperInfoActivity.this);
                                    netRequest.setResultInterface(new TypedResult(CooperInfoActivity.this, connType));
                                    netRequest.requestParams(HttpMethod.POST, "https://app.example/admin.php?c=Api&a=cancelCooperate",
                                            listMap);
                                }
                            });
                    builder.create().show();
                }
            }
        });
        btn_issue_all.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String ids = "";
                for (int j = 0; j < infoList.size(); j++) {
                    if (infoList.get(j).isSel()) {
                        ids = ids + infoList.get(j).getInformationId() + ",";
                    }
                }
                if (ids.equals("")) {
                    MyUtils.toastMsg(CooperInfoActivity.this, getString(R.string.toast_not_sel));
                } else {
                    ids = ids.substring(0, ids.length() - 1);
                    final String finalIds = ids;
                    CommonDialog.Builder builder = new CommonDialog.Builder(CooperInfoActivity.this);
                    builder.setMessage(getString(R.string.dialog_cooper_issue));
                    builder.setPositiveButton(getString(R.string.dialog_cancle),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton(getString(R.string.dialog_sure),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Same teardown as batch cancel, but it sends the joined ids
                                    // to the publish request with code 3, whose success branch
                                    // clears isOpen.
                                    linearLayout.setVisibility(View.GONE);
                                    lv_cooperinfo.setMode(PullToRefreshBase.Mode.BOTH);
                                    for (int j = 0; j < infoList.size(); j++) {
                                        infoList.get(j).setIsOpen(false);
                                    }
                                    adapter.notifyDataSetChanged();
                                    connType = 3;
                                    HashMap<String, String> listMap = new HashMap<String, String>();
                                    listMap.put("InformationId", finalIds);
                                    listMap.put("AreaId", SharedUtil.getString(CooperInfoActivity.this, "currentCityId", ""));
                                    listMap.put("Uid", SharedUtil.getString(CooperInfoActivity.this, "Uid", ""));

                                    netRequest = new NetRequestUtil(CooperInfoActivity.this);
                                    netRequest.setResultInterface(new TypedResult(CooperInfoActivity.this, connType));
                                    netRequest.requestParams(HttpMethod.POST, "https://app.example/admin.php?c=Api&a=copublish", listMap);
                                }
                            });
                    builder.create().show();
                }
            }
        });

    }

    @Override
    public void setConnType(int connType) {
        // Overwrites the code that onResultSuccess and onResultFail branch on.
        this.connType = connType;
    }

    @Override
    public void onResultSuccess(String result) {
        // Any reply without a message counts as bad data. Codes 3 and 4 log the user out: they
        // clear isLogin, reset the two permission flags to 1, finish MainActivity through its
        // static reference, open CancelLoginActivity and finish. Any other nonzero code shows the
        // server message. Code 0 is handled by the connType branch below.
        Gson gson = new Gson();
        try {
            ReturnData returnData = gson.fromJson(result, ReturnData.class);
            if (returnData != null && returnData.getRetMsg() != null) {
                if (returnData.getRetCode() != 0) {
                    if (returnData.getRetCode() == 3) {
                        MyUtils.toastMsg(this, getString(R.string.toast_use_dongjie));
                        SharedUtil.putBoolean(this, "isLogin", false);
                        SharedUtil.putInt(CooperInfoActivity.this, "CanComment", 1);
                        SharedUtil.putInt(CooperInfoActivity.this, "CanPublish", 1);
                        Intent intent = new Intent(this, CancelLoginActivity.class);
                        MainActivity.mainActivity.finish();
                        startActivity(intent);
                        finish();
                    } else if (returnData.getRetCode() == 4) {
                        MyUtils.toastMsg(this, getString(R.string.toast_use_null));
                        SharedUtil.putBoolean(this, "isLogin", false);
                        SharedUtil.putInt(CooperInfoActivity.this, "CanComment", 1);
                        SharedUtil.putInt(CooperInfoActivity.this, "CanPublish", 1);
                        Intent intent = new Intent(this, CancelLoginActivity.class);
                        MainActivity.mainActivity.finish();
                        startActivity(intent);
                        finish();
                    } else {
                        MyUtils.toastMsg(this, returnData.getRetMsg());
                        lv_cooperinfo.onRefreshComplete();
                    }
                } else {
                    // Appends the page and stores allPage. Pull-up stays enabled only while page
                    // is below allPage. For example, page 1 of 4 allows both directions, while
                    // page 4 of 4 allows pull-down only.
                    if (connType == 1) {
                        LogUtil.e("onResultSuccess", "合作资讯列表：" + result);
                        infoList.addAll(returnData.getData().getMsgList());
                        adapter.notifyDataSetChanged();
                        lv_cooperinfo.onRefreshComplete();
                        allPage = returnData.getData().getPageInfo().getAllPage();
                        if (page == allPage) {
                            lv_cooperinfo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            lv_cooperinfo.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    } else if (connType == 2) {
                        LogUtil.e("onResultSuccess", "取消合作资讯：" + result);
                        // A batch cancel, with isOpen still true, reloads from page 1. A
                        // single-row cancel removes the row whose id equals curInfoId.
                        if (isOpen) {
                            page = 1;
                            if (infoList != null && infoList.size() > 0) {
                                infoList.clear();
                                adapter.notifyDataSetChanged();
                            }
                            requestCooperInfoData();
                        } else {
                            for (int i = 0; i < infoList.size(); i++) {
                                if (infoList.get(i).getInformationId().equals(curInfoId)) {
                                    infoList.remove(i);
                                    adapter.notifyDataSetChanged();
                                    MyUtils.toastMsg(this, getString(R.string.toast_cooper_cancle));
                                }
                            }
                        }
                        isOpen = false;
                    } else if (connType == 3) {
                        LogUtil.e("onResultSuccess", "发布合作资讯：" + result);
                        MyUtils.toastMsg(this, getString(R.string.toast_cooper_suc));
                        isOpen = false;
                    } else if (connType == 4) {
                        LogUtil.e("onResultSuccess", "删除失效资讯：" + result);
                        // Removes the deleted row by curInfoId and confirms with a toast.
                        for (int i = 0; i < infoList.size(); i++) {
                            if (infoList.get(i).getInformationId().equals(curInfoId)) {
                                infoList.remove(i);
                                adapter.notifyDataSetChanged();
                                MyUtils.toastMsg(this, getString(R.string.toast_del_suc));
                            }
                        }
                    } else if (connType == 5) {
                        MyUtils.toastMsg(this, returnData.getRetMsg());
                        LogUtil.e("onResultSuccess", "禁止/启用评论：" + result);
                        // Every row owned by curId gets the opposite of the old comment value,
                        // because one user can own several rows. isComment is flipped to match,
                        // and the new values are broadcast in an AuthorityEventBean with code 5.
                        for (int i = 0; i < infoList.size(); i++) {
                            if (infoList.get(i).getUid().equals(curId)){
                                if (isComment == 1) {
                                    infoList.get(i).setComment(0);
                                } else {
                                    infoList.get(i).setComment(1);
                                }
                            }
                        }
                        if (isComment == 1) {
                            isComment = 0;
                        } else if (isComment == 0){
                            isComment = 1;
                        }
                        EventBus.getDefault().post( new AuthorityEventBean(curId,isComment,isPublic, 5));
                    } else if (connType == 6) {
                        MyUtils.toastMsg(this, returnData.getRetMsg());
                        LogUtil.e("onResultSuccess", "禁止/启用发布：" + result);
                        // Mirrors the comment branch for the publish value; this event is also
                        // sent with code 5.
                        for (int i = 0; i < infoList.size(); i++) {
                            if (infoList.get(i).getUid().equals(curId)){
                                if (isPublic == 1) {
                                    infoList.get(i).setPublish(0);
                                } else {
                                    infoList.get(i).setPublish(1);
                                }
                            }
                        }
                        if (isPublic == 1) {
                            isPublic = 0;
                        } else if (isPublic == 0){
                            isPublic = 1;
                        }
                        EventBus.getDefault().post( new AuthorityEventBean(curId,isComment,isPublic, 5));
                    } else if (connType == 7) {
                        LogUtil.e("onResultSuccess", "设置备注：" + result);
                        MyUtils.toastMsg(this, returnData.getRetMsg());
                        // Renames every row of curId to the nickname returned by the server, not
                        // to the typed remark. The same id and name are then posted in two events
                        // with codes 3 and 1.
                        for (int i = 0; i < infoList.size(); i++) {
                            if (infoList.get(i).getUid().equals(curId)){
                                infoList.get(i).setUserName(returnData.getData().getNickname());
                            }
                        }
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post( new AuthorityEventBean(curId,returnData.getData().getNickname(), 3));
                        EventBus.getDefault().post( new AuthorityEventBean(curId,returnData.getData().getNickname(), 1));
                    }
                }
            } else {
                MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
                lv_cooperinfo.onRefreshComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
            lv_cooperinfo.onRefreshComplete();
        }
    }

    @Override
    public void onResultFail(String result) {
        // A failed page load after the first page undoes the increment made on pull-up, so the
        // next pull-up asks for the same page again. For example, a pull-up from page 2 sets page
        // to 3, and a failure sets it back to 2.
        if (connType == 1 && page > 1) {
            page -= 1;
        }
        lv_cooperinfo.onRefreshComplete();
    }

    @Override
    public void onResultCancelled() {

    }

    /**
     * Opens the image pager with every URL of the row and the index of the tapped image as its
     * start.
     */
    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(CooperInfoActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. A delete reported by the detail screen removes the row
        // whose information id matches the returned "infoId".
        if (resultCode == CommonUtils.DEL_COOPER_INFO) {
            String infoId = data.getStringExtra("infoId");
            for (int i = 0; i < infoList.size(); i++) {
                if (infoList.get(i).getInformationId().equals(infoId)) {
                    infoList.remove(i);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    // 4.事件总线监听
    public void onEventMainThread(UseClickEventBean event) {
        // Only event type 13 is handled. It always finishes this screen, and it opens
        // CancelLoginActivity only if this screen is visible, so a backgrounded instance just
        // closes quietly.
        switch (event.getType()) {
            case 13:
                finish();
                if (isShow) {
                    Intent intentCancel = new Intent(this, CancelLoginActivity.class);
                    intentCancel.putExtra("from", "MyReceiver");
                    startActivity(intentCancel);
                }
                break;
        }
    }

    // 5.监听回收或销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the registration made in initView, so events stop reaching this instance after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the screen as hidden for the event handler's visibility check.
        isShow = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as visible again for the event handler's visibility check.
        isShow = true;
    }

    //6.监听返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back-key event, ignoring auto-repeats, and repeats the back-icon
        // logic. Returning true consumes the key, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ("receiver".equals(getIntent().getStringExtra("from"))) {
                finish();
                Intent intent = new Intent(CooperInfoActivity.this, MainActivity.class);
                startActivity(intent);
                lv_cooperinfo.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new UseClickEventBean(15));
                    }
                }, 60);
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
