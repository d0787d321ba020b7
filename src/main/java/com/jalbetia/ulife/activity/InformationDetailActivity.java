/*
 * Shows one information post with its comments and followers lists, and lets the user comment,
 * reply, follow, copy text and delete their own post or comment; users whose stored Type is "1"
 * also get a menu to rename commenters and switch their comment or publish rights. initView wires
 * the views and two popup menus, initValue sends the detail request, and a successful detail
 * result chains into the first comment page. Each request method sets connType just before
 * sending, and onResultSuccess and onResultFail branch on that shared field. Count and permission
 * changes are broadcast through EventBus, and status codes 3 and 4 log the user out.
 */
package com.jalbetia.ulife.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.ScrollViewExtend;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbetia.ulife.R;
import com.jalbetia.ulife.adapter.AttentionAdapter;
import com.jalbetia.ulife.adapter.CommentAdapter;
import com.jalbetia.ulife.adapter.MyGridAdapter;
import com.jalbetia.ulife.bean.AuthorityEventBean;
import com.jalbetia.ulife.bean.InfoEventBean;
import com.jalbetia.ulife.bean.MsgList;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.interfaces.TypedResultInterface;
import com.jalbetia.ulife.util.CommonUtils;
import com.jalbetia.ulife.util.FaceStrUtils;
import com.jalbetia.ulife.util.FaceUtils;
import com.jalbetia.ulife.util.FaceUtils.FaceMap;
import com.jalbetia.ulife.util.ImageLoaderOther;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.util.TypedResult;
import com.jalbetia.ulife.view.ListView4ScrollView;
import com.jalbetia.ulife.view.NoScrollGridView;
import com.jalbetia.ulife.view.SetRemarkDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that is its own click listener, network result callback and layout change listener, so
 * most view clicks and every request result come back to this one object.
 */
@SuppressLint({ "NewApi", "HandlerLeak", "InflateParams" })
public class InformationDetailActivity extends BaseActivity implements
		OnClickListener, TypedResultInterface, OnLayoutChangeListener {

	// Pull-to-refresh wrapper around the page; its mode is narrowed to pull-down only once the
	// current list reaches its last page.
	@ViewInject(R.id.scrollView_detail)
	private PullToRefreshScrollView mScrollView;
	// Inner scroll view taken from mScrollView in initView; used for the scroll listener and for
	// the programmatic scrolls.
	private ScrollViewExtend scrollView;
	// Shown only while the scroll offset is past the height of ll_detail_info, hidden otherwise.
	@ViewInject(R.id.view_overlay)
	private View mCommOrEyeOverlay;
	@ViewInject(R.id.view_curlay)
	private View mCommOrEyeCurlay;
	// Tab underlines: the left pair marks the comments tab, the right pair the followers tab; each
	// tab switch updates both sets, together with both sets of tab labels.
	@ViewInject(R.id.left_line)
	private View left_line;
	@ViewInject(R.id.right_line)
	private View right_line;
	@ViewInject(R.id.left_line2)
	private View left_line2;
	@ViewInject(R.id.right_line2)
	private View right_line2;
	// Spacer whose height is computed on the first comment result when opened from a comment.
	@ViewInject(R.id.view_void)
	private View view_void;

	// Root layout: its layout changes are watched to detect the soft keyboard, and it anchors both
	// popup menus.
	@ViewInject(R.id.ll_infodetail)
	private LinearLayout ll_infodetail;
	// Hidden in initView when the "from" extra is "comm", and made visible again by runnable after
	// the scroll.
	@ViewInject(R.id.fl_detail)
	private FrameLayout fl_detail;
	@ViewInject(R.id.ll_detail_info)
	private LinearLayout ll_detail_info;
	@ViewInject(R.id.iv_detail_avator)
	private ImageView iv_detail_avator;
	@ViewInject(R.id.tv_detail_name)
	private TextView tv_detail_name;
	@ViewInject(R.id.tv_detail_content)
	private TextView tv_detail_content;
	@ViewInject(R.id.tv_detail_time)
	private TextView tv_detail_time;
	// Used when the post has more than one image; iv_detail_singlePic is used when it has exactly
	// one.
	@ViewInject(R.id.gv_detail_photo)
	private NoScrollGridView gv_detail_photo;
	@ViewInject(R.id.iv_detail_singlePic)
	private ImageView iv_detail_singlePic;

	// Bottom action bar; it and ll_input are shown one at a time, and most actions that hide the
	// input bar also close the face grid.
	@ViewInject(R.id.ll_comm_or_atten)
	private LinearLayout ll_comm_or_atten;
	@ViewInject(R.id.tv_disp_commlist)
	private TextView tv_disp_commlist;
	@ViewInject(R.id.tv_disp_attentlist)
	private TextView tv_disp_attentlist;
	@ViewInject(R.id.tv_disp_commlist2)
	private TextView tv_disp_commlist2;
	@ViewInject(R.id.tv_disp_attentlist2)
	private TextView tv_disp_attentlist2;
	// A single list view shared by both tabs; switching tabs swaps which adapter is attached.
	@ViewInject(R.id.lv_data)
	private ListView4ScrollView lv_data;
	// Empty-list message, reused for both tabs with different text.
	@ViewInject(R.id.tv_comm_null)
	private TextView tv_comm_null;
	@ViewInject(R.id.ll_info_comm)
	private LinearLayout ll_info_comm;
	@ViewInject(R.id.ll_info_attent)
	private LinearLayout ll_info_attent;
	@ViewInject(R.id.iv_attent)
	private ImageView iv_attent;
	@ViewInject(R.id.tv_attent)
	private TextView tv_attent;

	@ViewInject(R.id.ll_input)
	private LinearLayout ll_input;
	@ViewInject(R.id.edt_info_comm)
	private EditText edt_info_comm;
	@ViewInject(R.id.iv_info_face)
	private ImageView iv_info_face;
	@ViewInject(R.id.gv_comm_face)
	private GridView gv_comm_face;
	@ViewInject(R.id.btn_info_send)
	private Button btn_info_send;

	// Set true in onResume and false in onStop; onEventMainThread opens the logout screen only
	// while it is true.
	private boolean isShow = true;// 页面是否在前台

	private int screenHeight = 0;// 屏幕高度
	// A third of screenHeight; e.g. a 1920-pixel screen gives 640, so only a layout shrink of more
	// than 640 pixels is read as the keyboard opening.
	private int keyHeight = 0; // 软件盘弹起后所占高度阀值

	// One menu reused for three actions; windowType decides what its first item does.
	private PopupWindow popupWindow;// 弹窗
	private View popView;// pop布局文件
	private LinearLayout popLayout;// 弹窗布局
	private TextView popDel, popCancle;// 弹窗内容

	// Permission menu shown from handler2 when an avatar is clicked.
	private PopupWindow powerWindow;// 权限弹窗
	private View powerView;// pop布局文件
	private LinearLayout powerLayout;// 弹窗布局
	private TextView popRemark, popCommAbout, popIssueAbout, powerDel,
			powerCancle;// 弹窗内容

	// Cleared after the first comment result that does the padding and scroll, so later pages skip
	// it.
	private boolean isFirst = true;// 是否首次加载列表数据
	// Created only on that first comment result, to post runnable.
	private Handler handler;

	// Replaced with a new instance for every request.
	private NetRequestUtil netRequest;

	// Counters shown in the tab labels; adjusted locally after comment, delete and follow results
	// and sent out in InfoEventBean.
	private int commNum = 0;// 评论数
	private int attentNum = 0;// 关注数
	private CommentAdapter commAdapter;
	private AttentionAdapter attentAdapter;
	private MyGridAdapter imgAdapter;

	// Face grid open flag; reset to false wherever the input bar is closed.
	private boolean isOpen = false;// 表情框是否打开

	// Full display height from DisplayMetrics, used to size view_void.
	private int mScreenheight = 0;// 屏幕高度

	private ArrayList<MsgList> commData = new ArrayList<MsgList>();// 评论数据
	private ArrayList<MsgList> attentData = new ArrayList<MsgList>();// 关注数据

	// Read by the refresh listener, the list click listener and the empty-text checks to pick
	// which list they act on.
	private int listType = 0;// 列表类型 0：评论 1：关注
	private String infoId = "";// 资讯id
	// Holds the value set by the most recent request method or by setConnType; onResultSuccess and
	// onResultFail read it to decide how to handle a response.
	private int connType = 0;// 网络请求类型 0：资讯详情 1：评论列表 2：评论 3：删除评论
							// 4：资讯关注 5：关注列表 6：删除资讯 7：禁止评论 8：禁止发布
							// 9：设置备注
	private int commPage = 1;// 评论页码
	// Page numbers start at 1, go up by one on pull-up, return to 1 on pull-down or reload, and go
	// back down in onResultFail.
	private int attentPage = 1;// 关注页码

	private String infoUserId;// 资讯发布者ID
	// Starts empty, and is replaced only when the detail result has at least one image.
	private String[] imgStrs = new String[0];// 多图地址组
	// Sent as PreUid; an empty string makes the comment a top-level one, a commenter's Uid makes
	// it a reply.
	private String replyId = "";// 回复人ID
	// Flipped by the face button and reset to 1 in onLayoutChange when the keyboard opens.
	private int type = 1;// 1为键盘 2为表情
	// Set when the user taps one of their own comments; the delete request sends it and the delete
	// result removes the row with the same id.
	private String commentId = "";// 评论ID，用于删除评论
	// Only flipped in the follow success branch, so while a follow request is pending it still
	// holds the state from before the tap.
	private int isAttention = 0;// 该资讯是否已关注 0：否 1：是

	// Set just before popupWindow is shown: the post's delete icon sets 0, tapping one's own
	// comment sets 1, a long press on the content sets 2.
	private int windowType = 0;// 弹窗选择类型 0：资讯删除选项 1：评论删除选项 2：复制文本

	// Filled from msg.obj in handler2; the remark, comment-right and publish-right requests all
	// send it as UserId.
	private String curId = "";// 对话框选中人员id
	// Both taken from the message args in handler2 and flipped after the matching request
	// succeeds.
	private int isPublic = 1;// 是否禁止发表；0：是，1：否
	private int isComment = 1;// 是否禁止评论；0：是，1：否
	private String remarkName = "";// 设置的备注昵称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.information_detail_activity);
	}

	@Override
	protected void initView() {
		// Must run before any annotated view field is touched; until then those fields are null.
		ViewUtils.inject(activity);
		initTitleView(getString(R.string.title_info_detail));
		setLeftBtn(1);
		// rightTv starts with the delete icon here; the detail result shows it only to the post's
		// author.
		rightTv.setImageResource(R.drawable.icon_del_top);

		// Paired with unregister in onDestroy; events arrive in onEventMainThread.
		EventBus.getDefault().register(this);

		screenHeight = getWindowManager().getDefaultDisplay().getHeight();// 获取屏幕高度
		keyHeight = screenHeight / 3;
		ll_infodetail.addOnLayoutChangeListener(this);

		// The face grid inserts into edt_info_comm at its cursor when a face is tapped.
		gv_comm_face.setAdapter(new GridAdapter(this, edt_info_comm));

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mScreenheight = outMetrics.heightPixels;// 获取屏幕高度

		// getStringExtra returns null if the extra is missing, which would replace the empty
		// default.
		infoId = getIntent().getStringExtra("InformationId");

		// Opening from a follow screen starts on the followers tab; otherwise the comments tab is
		// the default.
		if ("attention".equals(getIntent().getStringExtra("from"))) {
			listType = 1;
			tv_disp_commlist
					.setTextColor(getResources().getColor(R.color.text_hint_color));
			tv_disp_attentlist
					.setTextColor(getResources().getColor(R.color.name_black));
			tv_disp_commlist2
					.setTextColor(getResources().getColor(R.color.text_hint_color));
			tv_disp_attentlist2
					.setTextColor(getResources().getColor(R.color.name_black));
			left_line.setVisibility(View.INVISIBLE);
			right_line.setVisibility(View.VISIBLE);
			left_line2.setVisibility(View.INVISIBLE);
			right_line2.setVisibility(View.VISIBLE);
			attentAdapter = new AttentionAdapter(InformationDetailActivity.this,
					attentData, R.layout.list_attention_item);
			lv_data.setAdapter(attentAdapter);
			// Created but not attached here, because the comment results that follow the detail
			// load call notifyDataSetChanged on it.
			commAdapter = new CommentAdapter(InformationDetailActivity.this,
					commData, R.layout.list_comment_item, handler2);
		} else {
			listType = 0;
			tv_disp_commlist
					.setTextColor(getResources().getColor(R.color.name_black));
			tv_disp_attentlist
					.setTextColor(getResources().getColor(R.color.text_hint_color));
			tv_disp_commlist2
					.setTextColor(getResources().getColor(R.color.name_black));
			tv_disp_attentlist2
					.setTextColor(getResources().getColor(R.color.text_hint_color));
			left_line.setVisibility(View.VISIBLE);
			right_line.setVisibility(View.INVISIBLE);
			left_line2.setVisibility(View.VISIBLE);
			right_line2.setVisibility(View.INVISIBLE);
			commAdapter = new CommentAdapter(InformationDetailActivity.this,
					commData, R.layout.list_comment_item, handler2);
			lv_data.setAdapter(commAdapter);

			// Coming from a comment hides the detail frame until runnable has scrolled down to the
			// comments.
			if ("comm".equals(getIntent().getStringExtra("from"))) {
				fl_detail.setVisibility(View.INVISIBLE);
			}
		}

		// BOTH allows pull-down to reload and pull-up for the next page; result handlers switch to
		// PULL_FROM_START when the last page is loaded.
		mScrollView.setMode(Mode.BOTH);
		scrollView = (ScrollViewExtend) mScrollView.getRefreshableView();

		if ("detail".equals(getIntent().getStringExtra("from"))) {
			scrollView.smoothScrollTo(0, 20);
		}

		// 自定义弹窗
		popView = getLayoutInflater().inflate(R.layout.window_info_detail, null);
		// Both sizes are set to match the parent so the background covers the screen and the touch
		// interceptor can tell touches outside popLayout.
		popupWindow = new PopupWindow(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);

		// Background drawable shared by both popups.
		ColorDrawable color = new ColorDrawable(0x4D202020);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);// 设置点击窗口外部
		popupWindow.setContentView(popView);
		popupWindow.setBackgroundDrawable(color);

		popLayout = (LinearLayout) popView.findViewById(R.id.popLayout);
		popDel = (TextView) popView.findViewById(R.id.tv_window_info_del);
		popCancle = (TextView) popView.findViewById(R.id.tv_window_info_cancle);

		// Dismisses on touches outside popLayout's bounds and returns false so touches inside
		// still reach the menu items.
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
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
		popDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting the post: the popup closes right after sending, and the success branch
				// finishes the activity.
				if (windowType == 0) {
					connType = 6;

					HashMap<String, String> listMap = new HashMap<String, String>();
					listMap.put("InformationId", infoId);
					listMap.put("Uid", SharedUtil.getString(
							InformationDetailActivity.this, "Uid", ""));
					listMap.put("Type", "1");

					netRequest = new NetRequestUtil(InformationDetailActivity.this);
					netRequest.setResultInterface(new TypedResult(InformationDetailActivity.this, connType));
					netRequest
							.requestParams(
									HttpMethod.POST,
									"https://api.example/admin.php?c=Api&a=deleteInformation",
									listMap);
					popupWindow.dismiss();
				} else if (windowType == 1) {
					connType = 3;

					HashMap<String, String> listMap = new HashMap<String, String>();
					listMap.put("CommentId", commentId);
					listMap.put("Uid", SharedUtil.getString(
							InformationDetailActivity.this, "Uid", ""));

					netRequest = new NetRequestUtil(InformationDetailActivity.this);
					netRequest.setResultInterface(new TypedResult(InformationDetailActivity.this, connType));
					netRequest
							.requestParams(
									HttpMethod.POST,
									"https://api.example/admin.php?c=Api&a=deleteComment", listMap);
				} else if (windowType == 2) {
					popupWindow.dismiss();

					// 得到剪贴板管理器
					ClipboardManager cmb = (ClipboardManager) getSystemService(
							Context.CLIPBOARD_SERVICE);
					cmb.setText(tv_detail_content.getText().toString().trim());
					// 复制文本到剪贴板
					MyUtils.toastMsg(InformationDetailActivity.this,
							getString(R.string.toast_copy_suc));
				}
			}
		});

		popCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// 权限弹框
		powerView = getLayoutInflater().inflate(R.layout.window_info_list, null);
		powerWindow = new PopupWindow(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		powerWindow.setWidth(LayoutParams.MATCH_PARENT);
		powerWindow.setHeight(LayoutParams.MATCH_PARENT);

		powerWindow.setFocusable(true);
		powerWindow.setOutsideTouchable(true);// 设置点击窗口外部
		powerWindow.setContentView(powerView);
		powerWindow.setBackgroundDrawable(color);

		powerLayout = (LinearLayout) powerView.findViewById(R.id.popLayout);
		popRemark = (TextView) powerView.findViewById(R.id.tv_window_remark);
		popCommAbout = (TextView) powerView.findViewById(R.id.tv_window_comm);
		popIssueAbout = (TextView) powerView.findViewById(R.id.tv_window_issue);
		powerDel = (TextView) powerView.findViewById(R.id.tv_window_del);
		// This menu offers only remark, comment-right and publish-right items.
		powerDel.setVisibility(View.GONE);
		powerCancle = (TextView) powerView.findViewById(R.id.tv_window_cancle);

		powerWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getX() < powerLayout.getLeft()
						|| event.getX() > powerLayout.getRight()
						|| event.getY() < powerLayout.getTop()
						|| event.getY() > powerLayout.getBottom()) {
					powerWindow.dismiss();
				}
				return false;
			}
		});

		// Opens the remark dialog and fills it with the selected user's current name.
		popRemark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				powerWindow.dismiss();
				final SetRemarkDialog.Builder builder = new SetRemarkDialog.Builder(
						InformationDetailActivity.this);
				// The positive slot carries the cancel label and only dismisses; the negative slot
				// carries the confirm label, reads the typed remark and sends it.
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
								remarkName = builder.getRemark();
								requestSetRemark();
							}
						});
				builder.create().show();

				// Takes the name from the last comment row whose Uid matches curId, or leaves an
				// empty string if none match; it is filled in after the dialog is shown.
				String curName = "";
				for (int i = 0; i < commData.size(); i++) {
					if (curId.equals(commData.get(i).getUid())) {
						curName = commData.get(i).getUserName();
					}
				}
				builder.setCurRemark(curName);
			}
		});

		// Each toggle sends its request first, then closes the menu.
		popCommAbout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestSetComment();
				powerWindow.dismiss();
			}
		});

		popIssueAbout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestSetPublic();
				powerWindow.dismiss();
			}
		});

		powerCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				powerWindow.dismiss();
			}
		});
	}

	@Override
	protected void initValue() {
		// Only the detail is requested here; its success branch requests the first comment page.
		requestInfoData();// 请求数据
	}

	/**
	 * 资讯详细请求
	 */
	private void requestInfoData() {

		// Must be set before the TypedResult below is built, since the current value is passed
		// into it.
		connType = 0;

		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("InformationId", infoId);
		// AreaId and Uid come from shared preferences and default to an empty string when not
		// stored.
		listMap.put("AreaId",
				SharedUtil.getString(InformationDetailActivity.this,
						"currentCityId", ""));
		listMap.put("Uid",
				SharedUtil.getString(InformationDetailActivity.this, "Uid", ""));

		netRequest = null;
		netRequest = new NetRequestUtil(InformationDetailActivity.this);
		netRequest.setResultInterface(new TypedResult(InformationDetailActivity.this, connType));
		netRequest
				.requestParams(HttpMethod.POST,
						"https://api.example/admin.php?c=Api&a=informationDetail", listMap);
	}

	/**
	 * 评论列表请求
	 */
	private void requestCommentData() {

		// Page is sent as the decimal text of commPage, e.g. page 2 becomes "2".
		connType = 1;

		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("InformationId", infoId);
		listMap.put("Page", commPage + "");
		listMap.put("AreaId",
				SharedUtil.getString(InformationDetailActivity.this,
						"currentCityId", ""));
		listMap.put("Uid",
				SharedUtil.getString(InformationDetailActivity.this, "Uid", ""));

		netRequest = null;
		netRequest = new NetRequestUtil(InformationDetailActivity.this);
		netRequest.setResultInterface(new TypedResult(InformationDetailActivity.this, connType));
		netRequest
				.requestParams(HttpMethod.POST,
						"https://api.example/admin.php?c=Api&a=commentList", listMap);
	}

	/**
	 * 关注列表请求
	 */
	private void requestAttentData() {

		// Same shape as the comment list request, but with connType 5 and attentPage.
		connType = 5;

		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("InformationId", infoId);
		listMap.put("Page", attentPage + "");
		listMap.put("AreaId",
				SharedUtil.getString(InformationDetailActivity.this,
						"currentCityId", ""));
		listMap.put("Uid",
				SharedUtil.getString(InformationDetailActivity.this, "Uid", ""));

		netRequest = null;
		netRequest = new NetRequestUtil(InformationDetailActivity.this);
		netRequest.setResultInterface(new TypedResult(InformationDetailActivity.this, connType));
		netRequest
				.requestParams(
						HttpMethod.POST,
						"https://api.example/admin.php?c=Api&a=attentionList", listMap);
	}

	/**
	 * 禁止/启用评论
	 */
	private void requestSetComment() {

		// Type "1" is sent while the user may still comment (isComment 1), "2" otherwise; the
		// success branch then flips isComment.
		connType = 7;

		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("AreaId",
				SharedUtil.getString(InformationDetailActivity.this,
						"currentCityId", ""));
		listMap.put("Uid",
				SharedUtil.getString(InformationDetailActivity.this, "Uid", ""));
		if (isComment == 1) {
			listMap.put("Type", "1");
		} else {
			listMap.put("Type", "2");
		}
		listMap.put("UserId", curId);

		netRequest = new NetRequestUtil(InformationDetailActivity.this);
		netRequest.setResultInterface(new TypedResult(InformationDetailActivity.this, connType));
		netRequest
				.requestParams(HttpMethod.POST,
						"https://api.example/admin.php?c=Api&a=forbitComment",
						listMap);
	}

	/**
	 * 禁止/启用发布
	 */
	private void requestSetPublic() {

		// Type "1" is sent while the user may still publish (isPublic 1), "2" otherwise; the
		// success branch then flips isPublic.
		connType = 8;

		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("AreaId",
				SharedUtil.getString(InformationDetailActivity.this,
						"currentCityId", ""));
		listMap.put("Uid",
				SharedUtil.getString(InformationDetailActivity.this, "Uid", ""));
		if (isPublic == 1) {
			listMap.put("Type", "1");
		} else {
			listMap.put("Type", "2");
		}
		listMap.put("UserId", curId);

		netRequest = new NetRequestUtil(InformationDetailActivity.this);
		netRequest.setResultInterface(new TypedResult(InformationDetailActivity.this, connType));
		netRequest
				.requestParams(HttpMethod.POST,
						"https://api.example/admin.php?c=Api&a=forbitPublish",
						listMap);
	}

	/**
	 * 设置备注
	 */
	private void requestSetRemark() {

		// Sends the remark typed in the dialog for the user in curId; the success branch renames
		// that user's comment rows.
		connType = 9;

		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("AreaId",
				SharedUtil.getString(InformationDetailActivity.this,
						"currentCityId", ""));
		listMap.put("Uid",
				SharedUtil.getString(InformationDetailActivity.this, "Uid", ""));
		listMap.put("Name", remarkName);
		listMap.put("UserId", curId);

		netRequest = new NetRequestUtil(InformationDetailActivity.this);
		netRequest.setResultInterface(new TypedResult(InformationDetailActivity.this, connType));
		netRequest
				.requestParams(HttpMethod.POST,
						"https://api.example/admin.php?c=Api&a=setRemark",
						listMap);
	}

	@Override
	protected void initEvent() {
		// Opens the image pager at the tapped grid position over imgStrs.
		gv_detail_photo.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				imageBrower(position, imgStrs);
			}
		});

		// Any scroll also closes the input bar and the face grid. E.g. with a detail block 600
		// pixels tall, a scroll offset of 601 shows the overlay and 600 hides it.
		scrollView.setOnScrollChangedListener(new ScrollViewExtend.OnScrollChangedListener() {
			@Override
			public void onScrollChange(int scrollY) {
				if (scrollY > ll_detail_info.getHeight()) {
					mCommOrEyeOverlay.setVisibility(View.VISIBLE);
				} else {
					mCommOrEyeOverlay.setVisibility(View.GONE);
				}
				ll_comm_or_atten.setVisibility(View.VISIBLE);
				ll_input.setVisibility(View.GONE);

				isOpen = false;
				gv_comm_face.setVisibility(View.GONE);
			}
		});

		mScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

				// Compares the mode's name text to tell a pull-up (next page) from a pull-down
				// (reload).
				String mode = refreshView.getCurrentMode().toString();
				if ("PULL_FROM_END".equals(mode)) {

					// The page is raised before the request; onResultFail lowers it again if the
					// request fails.
					if (listType == 0) {
						commPage += 1;
						requestCommentData();
					} else {
						attentPage += 1;
						requestAttentData();
					}
				} else if ("PULL_FROM_START".equals(mode)) {
					if (listType == 0) {

						// Clearing before the request matters because the result branches append
						// to the list rather than replace it.
						if (commData.size() > 0) {
							commData.clear();
							commAdapter.notifyDataSetChanged();
						}
						commPage = 1;

						requestCommentData();

					} else {
						if (attentData.size() > 0) {
							attentData.clear();
							attentAdapter.notifyDataSetChanged();
						}
						attentPage = 1;
						requestAttentData();
					}
				}

				// Called right after the request is issued, so the refresh indicator closes
				// without waiting for the result.
				mScrollView.onRefreshComplete();
			}
		});

		lv_data.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long l) {

				// Only the comments tab reacts: tapping one's own comment opens the delete menu,
				// tapping another person's comment starts a reply to them.
				if (listType == 0) {
					if (SharedUtil.getString(InformationDetailActivity.this, "Uid", "")
							.equals(commData.get(position).getUid())) {
						windowType = 1;
						popDel.setText(getString(R.string.window_del_comm));
						popupWindow.showAtLocation(ll_infodetail, Gravity.BOTTOM, 0, 0);
						ll_comm_or_atten.setVisibility(View.VISIBLE);
						ll_input.setVisibility(View.GONE);
						isOpen = false;
						gv_comm_face.setVisibility(View.GONE);

						commentId = commData.get(position).getCommentId();
					} else {
						// The reply target's Uid becomes PreUid when the comment is sent; the hint
						// shows the name being replied to.
						replyId = commData.get(position).getUid();
						edt_info_comm.setHint(getString(R.string.text_comm_return)
								+ commData.get(position).getUserName() + ":");
						ll_comm_or_atten.setVisibility(View.GONE);
						ll_input.setVisibility(View.VISIBLE);
						edt_info_comm.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		});

		rightTv.setOnClickListener(this);
		tv_disp_commlist.setOnClickListener(this);
		tv_disp_commlist2.setOnClickListener(this);
		tv_disp_attentlist.setOnClickListener(this);
		tv_disp_attentlist2.setOnClickListener(this);
		ll_info_comm.setOnClickListener(this);
		ll_info_attent.setOnClickListener(this);
		iv_info_face.setOnClickListener(this);
		btn_info_send.setOnClickListener(this);

		// A long press on the content reuses the same popup in copy mode, and returning true stops
		// a normal click from following.
		tv_detail_content.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				windowType = 2;
				popDel.setText(getString(R.string.window_copy_text));
				popupWindow.showAtLocation(ll_infodetail, Gravity.BOTTOM, 0, 0);
				return true;
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_disp_commlist:
		// Comments tab: rebinds a new adapter to the cached commData without a new request, and
		// sets the pull mode from commAllPage.
		case R.id.tv_disp_commlist2:
			listType = 0;
			tv_disp_commlist
					.setTextColor(getResources().getColor(R.color.name_black));
			tv_disp_attentlist
					.setTextColor(getResources().getColor(R.color.text_hint_color));
			tv_disp_commlist2
					.setTextColor(getResources().getColor(R.color.name_black));
			tv_disp_attentlist2
					.setTextColor(getResources().getColor(R.color.text_hint_color));
			left_line.setVisibility(View.VISIBLE);
			right_line.setVisibility(View.INVISIBLE);
			left_line2.setVisibility(View.VISIBLE);
			right_line2.setVisibility(View.INVISIBLE);
			commAdapter = null;
			commAdapter = new CommentAdapter(InformationDetailActivity.this, commData,
					R.layout.list_comment_item, handler2);
			lv_data.setAdapter(commAdapter);

			// E.g. commPage 3 with commAllPage 3 allows only pull-down; before any comment result
			// commAllPage is still 0, so BOTH is kept.
			if (commPage == commAllPage) {
				mScrollView.setMode(Mode.PULL_FROM_START);
			} else {
				mScrollView.setMode(Mode.BOTH);
			}

			if (commData.size() <= 0) {
				tv_comm_null.setText(getString(R.string.text_comm_null));
				tv_comm_null.setVisibility(View.VISIBLE);
			} else {
				tv_comm_null.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_disp_attentlist:
		// Followers tab: every switch resets to page 1, clears the list and requests it again.
		case R.id.tv_disp_attentlist2:
			listType = 1;
			tv_disp_commlist
					.setTextColor(getResources().getColor(R.color.text_hint_color));
			tv_disp_attentlist
					.setTextColor(getResources().getColor(R.color.name_black));
			tv_disp_commlist2
					.setTextColor(getResources().getColor(R.color.text_hint_color));
			tv_disp_attentlist2
					.setTextColor(getResources().getColor(R.color.name_black));
			left_line.setVisibility(View.INVISIBLE);
			right_line.setVisibility(View.VISIBLE);
			left_line2.setVisibility(View.INVISIBLE);
			right_line2.setVisibility(View.VISIBLE);

			attentPage = 1;
			if (attentData.size() > 0) {
				attentData.clear();
			}
			requestAttentData();
			attentAdapter = null;
			attentAdapter = new AttentionAdapter(InformationDetailActivity.this,
					attentData, R.layout.list_attention_item);
			lv_data.setAdapter(attentAdapter);

			ll_comm_or_atten.setVisibility(View.VISIBLE);
			ll_input.setVisibility(View.GONE);
			isOpen = false;
			gv_comm_face.setVisibility(View.GONE);

			// The list was just cleared, so the empty text shows until the followers result hides
			// it.
			if (attentData.size() <= 0) {
				tv_comm_null.setText(getString(R.string.text_attent_null));
				tv_comm_null.setVisibility(View.VISIBLE);
			} else {
				tv_comm_null.setVisibility(View.GONE);
			}
			break;
		// Opening the input bar from the bottom bar clears replyId, so the comment is sent as a
		// top-level one.
		case R.id.ll_info_comm:
			ll_comm_or_atten.setVisibility(View.GONE);
			ll_input.setVisibility(View.VISIBLE);
			edt_info_comm.setHint(getString(R.string.text_info_comm));
			replyId = "";
			edt_info_comm.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.ll_info_attent:
			connType = 4;

			HashMap<String, String> listMap = new HashMap<String, String>();
			listMap.put("InformationId", infoId);
			// Type "1" follows and "0" unfollows, based on the state before the tap; the icon and
			// label change right away, while isAttention is only flipped by the success branch.
			if (isAttention == 0) {
				listMap.put("Type", "1");
			} else {
				listMap.put("Type", "0");
			}
			if (isAttention == 1) {
				iv_attent.setImageResource(R.drawable.icon_attent_no);
				tv_attent.setText(getString(R.string.text_info_attent));
			} else {
				iv_attent.setImageResource(R.drawable.icon_attent_yes);
				tv_attent.setText(getString(R.string.text_info_attent_already));
			}
			listMap.put("Uid",
					SharedUtil.getString(InformationDetailActivity.this, "Uid", ""));

			netRequest = null;
			netRequest = new NetRequestUtil(InformationDetailActivity.this);
			netRequest.setResultInterface(new TypedResult(InformationDetailActivity.this, connType));
			netRequest
					.requestParams(HttpMethod.POST,
							"https://api.example/admin.php?c=Api&a=attention", listMap);
			break;
		case R.id.iv_info_face:
			// Keyboard to face grid: hides the keyboard, shows the grid 50 ms later and switches
			// the button to the keyboard icon.
			if (type == 1) { // 隐藏软键盘，显示表情
				InputMethodManager manager = ((InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE));
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				gv_comm_face.postDelayed(new Runnable() {
					public void run() {
						gv_comm_face.setVisibility(View.VISIBLE);
					}
				}, 50);
				iv_info_face.setImageResource(R.drawable.icon_keyboard);
				type = 2;
			} else { // 隐藏表情，显示软键盘
				InputMethodManager imm2 = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				gv_comm_face.setVisibility(View.GONE);
				type = 1;
			}
			break;
		case R.id.btn_info_send:
			// Text that is empty after trimming is refused with a toast and no request is sent.
			if (TextUtils.isEmpty(edt_info_comm.getText().toString().trim())) {
				MyUtils.toastMsg(InformationDetailActivity.this,
						getString(R.string.toast_comm_content_null));
			} else {
				connType = 2;
				HashMap<String, String> listMap2 = new HashMap<String, String>();
				listMap2.put("InformationId", infoId);
				listMap2.put("PreUid", replyId);

				// The content is encoded with FaceStrUtils before sending; the detail result
				// decodes content with the matching decode.
				String hexStr = FaceStrUtils
						.encode(edt_info_comm.getText().toString().trim());

				listMap2.put("Content", hexStr);
				listMap2.put("AreaId",
						SharedUtil.getString(InformationDetailActivity.this,
								"currentCityId", ""));
				listMap2.put("Uid", SharedUtil.getString(InformationDetailActivity.this,
						"Uid", ""));

				LogUtil.e("onClick", "InformationId:" + infoId + " | PreUid:"
						+ " | Content:" + edt_info_comm.getText().toString().trim()
						+ " | AreaId:" + SharedUtil.getString(
								InformationDetailActivity.this, "currentCityId", "")
						+ " | Uid:" + SharedUtil.getString(
								InformationDetailActivity.this, "Uid", ""));

				netRequest = null;
				netRequest = new NetRequestUtil(InformationDetailActivity.this);
				netRequest.setResultInterface(new TypedResult(InformationDetailActivity.this, connType));
				netRequest.requestParams(HttpMethod.POST,
						"https://api.example/admin.php?c=Api&a=comment", listMap2);
			}
			break;
		case R.id.rightTv:
			// Post delete menu; rightTv is only visible to the post's author.
			windowType = 0;
			popDel.setText(getString(R.string.window_del_info));
			popupWindow.showAtLocation(ll_infodetail, Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}

	// Shows the face grid when isOpen is false and hides it when true, then inverts the flag.
	private void showFaceList() {
		if (isOpen) {
			gv_comm_face.setVisibility(View.GONE);
		} else {
			gv_comm_face.setVisibility(View.VISIBLE);
		}
		isOpen = !isOpen;
	}

	// Face picker for the comment box; getItem and getItemId return fixed values, so only getCount
	// and getView carry data.
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<FaceMap> faces;
		private Context mContext;
		private EditText edit;

		public GridAdapter(Context context, EditText edit) {
			mContext = context;
			this.edit = edit;
			mInflater = LayoutInflater.from(context);
			// The face list comes from the FaceUtils instance for this context.
			faces = FaceUtils.getInstance(context).getFace();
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

		class ViewHolder {
			ImageView img;
			FaceMap face;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item, null);

				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				final ViewHolder holder1 = holder;
				// The click listener is attached once, when the row view is created, and reads
				// holder1.face when clicked; because face is set again on every getView, a
				// recycled row inserts the face it currently shows.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int index = edit.getSelectionStart();// 获取光标所在位置
						Editable editable = edit.getEditableText();
						// A cursor outside 0 to length-1 appends. E.g. in "abcd" a cursor at 2
						// inserts before 'c', while a cursor at 4 (the end) or -1 appends.
						if (index < 0 || index >= editable.length()) {
							editable.append(FaceUtils.getInstance(mContext)
									.parseFaceString(mContext, holder1.face.getKey()));
						} else {
							editable.insert(index, FaceUtils.getInstance(mContext)
									.parseFaceString(mContext, holder1.face.getKey()));
						}
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FaceMap face = faces.get(position);
			holder.face = face;

			// Loads the face image from the app's assets under the emoji folder, using the face's
			// value as the file name.
			BitmapDrawable drawable = ImageLoaderOther.create(mContext)
					.loadAssets("emoji/" + face.getValue());
			holder.img.setImageDrawable(drawable);

			return convertView;
		}
	}

	/**
	 * 按条目数估算ListView的总高度
	 * 
	 * @param listView
	 * @param itemCount
	 */
	public int getTotalHeightofListView(ListView listView, int itemCount) {
		int totalHeight = 0;
		int totalHeightTmp = 0;
		if ("comm".equals(getIntent().getStringExtra("from"))) {
			totalHeightTmp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					100, getResources().getDisplayMetrics());
		} else {
			totalHeightTmp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					66, getResources().getDisplayMetrics());
		}
		totalHeight = totalHeightTmp * itemCount + listView.getDividerHeight()
				* (itemCount - 1);
		return totalHeight;
	}

	private void imageBrower(int position, String[] urls) {
		// Opens ImagePagerActivity with all URLs and the index to start at.
		Intent intent = new Intent(InformationDetailActivity.this,
				ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		this.startActivity(intent);
	}

	// Total page counts from the latest list result; they stay 0 until the first result arrives.
	private int commAllPage;// 评论页数
	private int attentAllPage;// 关注页数

	@Override
	public void setConnType(int connType) {
		// Stores the request type into connType, which the result callbacks then read.
		this.connType = connType;
	}

	@Override
	public void onResultSuccess(String result) {
		// Parses the whole response into ReturnData, then branches on the status code and, for
		// code 0, on connType.
		Gson gson = new Gson();
		ReturnData returnData;
		try {
			returnData = gson.fromJson(result, ReturnData.class);
			// A response with no message is treated as malformed and gets the generic error toast.
			if (returnData != null && returnData.getRetMsg() != null) {
				if (returnData.getRetCode() == 0) {
					if (connType == 0) { // 资讯详情
						LogUtil.e("onResultSuccess", "资讯详情：" + result);

						if (returnData.getData().getImages() != null && returnData
								.getData().getImages().size() > 0) {
							int size = returnData.getData().getImages().size();
							imgStrs = new String[size];

							for (int i = 0; i < size; i++) {
								// Each image path from the response is prefixed with the fixed
								// server address to form a full URL.
								imgStrs[i] = "http://api.example"
										+ returnData.getData().getImages().get(i);
							}

							// More than one image fills the grid, exactly one uses the single
							// image view with a tap to open the pager; with none, both views keep
							// their layout defaults.
							if (size > 1) {
								gv_detail_photo.setVisibility(View.VISIBLE);
								iv_detail_singlePic.setVisibility(View.GONE);
								imgAdapter = new MyGridAdapter(imgStrs,
										InformationDetailActivity.this);
								gv_detail_photo.setAdapter(imgAdapter);
							} else if (size == 1) {
								gv_detail_photo.setVisibility(View.GONE);
								iv_detail_singlePic.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(imgStrs[0],
										iv_detail_singlePic);
								iv_detail_singlePic.setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												imageBrower(0, imgStrs);
											}
										});
							}
						}
						ImageLoader.getInstance().displayImage("http://api.example" + returnData.getData().getHeadImg(),
								iv_detail_avator);

						tv_detail_name.setText(returnData.getData().getUserName());

						String hexStrEn;
						// Only for the "myinfo" flag with a stored Type of "2": the bracketed area
						// name is encoded first so it can be joined to the already encoded content
						// and decoded as one string.
						if ("myinfo".equals(getIntent().getStringExtra("flag"))
								&& "2".equals(SharedUtil.getString(
										InformationDetailActivity.this, "Type", ""))) {
							String areaStr = "【" + returnData.getData().getArea() + "】";
							areaStr = FaceStrUtils.encode(areaStr);
							areaStr += returnData.getData().getContent();
							hexStrEn = FaceStrUtils.decode(areaStr);
						} else {
							hexStrEn = FaceStrUtils.decode(
									returnData.getData().getContent());
						}

						// parseFaceString turns the face codes in the decoded text into face
						// images.
						tv_detail_content.setText(FaceUtils.getInstance(this).parseFaceString(
								this, hexStrEn));

						tv_detail_time.setText(returnData.getData().getPublishTime());

						infoUserId = returnData.getData().getUid();
						isAttention = returnData.getData().getIsAttention();
						if (isAttention == 1) {
							iv_attent.setImageResource(R.drawable.icon_attent_yes);
							tv_attent.setText(getString(R.string.text_info_attent_already));
						} else {
							iv_attent.setImageResource(R.drawable.icon_attent_no);
							tv_attent.setText(getString(R.string.text_info_attent));
						}

						// The delete icon is shown only when the stored Uid matches the post
						// author's Uid.
						if (SharedUtil.getString(InformationDetailActivity.this, "Uid",
								"").equals(infoUserId)) {
							rightTv.setVisibility(View.VISIBLE);
						} else {
							rightTv.setVisibility(View.GONE);
						}

						// Counts are parsed only when present; a non-numeric value throws
						// NumberFormatException, which the outer catch turns into the error toast.
						if (!TextUtils.isEmpty(returnData.getData().getComment())) {
							commNum = Integer.parseInt(returnData.getData().getComment());
						}

						tv_disp_commlist
								.setText(getString(R.string.text_info_comm) + "  " + commNum);
						tv_disp_commlist2
								.setText(getString(R.string.text_info_comm) + "  " + commNum);

						if (!TextUtils.isEmpty(returnData.getData().getAttention())) {
							attentNum = Integer
									.parseInt(returnData.getData().getAttention());
						}

						tv_disp_attentlist
								.setText(getString(R.string.text_info_attent) + "  "
										+ attentNum);
						tv_disp_attentlist2
								.setText(getString(R.string.text_info_attent) + "  "
										+ attentNum);

						// 请求评论列表
						requestCommentData();
					} else if (connType == 1) { // 评论列表
						LogUtil.e("onResultSuccess", "资讯评论列表：" + result);

						// Results are appended, which is why a reload clears commData before
						// requesting page 1.
						if (returnData.getData().getMsgList() != null && returnData
								.getData().getMsgList().size() > 0) {
							commData.addAll(returnData.getData().getMsgList());
							commAdapter.notifyDataSetChanged();
						}

						commAllPage = returnData.getData().getPageInfo().getAllPage();
						if (commPage == commAllPage) {
							mScrollView.setMode(Mode.PULL_FROM_START);
						} else {
							mScrollView.setMode(Mode.BOTH);
						}

						// One-time setup on the first comment result when opened from a comment:
						// pads view_void, then scrolls past the detail block 400 ms later.
						if (isFirst && "comm".equals(
								getIntent().getStringExtra("from"))) {

							int listHeight;
							if ("comm".equals(getIntent().getStringExtra("from"))) {
								listHeight = getTotalHeightofListView(lv_data,
										commData.size());
							} else {
								listHeight = getTotalHeightofListView(lv_data,
										attentData.size());
							}

							int piaoHeight = (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 50,
									getResources().getDisplayMetrics());
							int bottomHeight = (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 50,
									getResources().getDisplayMetrics());

							Log.e("onCreate", "mScreenheight:" + mScreenheight
									+ "  listHeight:" + listHeight + "  piaoHeight:"
									+ piaoHeight + "  bottomHeight:" + bottomHeight);

							// Screen height minus the estimated list, two 50 dp bars and 96
							// pixels, clamped at 0. E.g. 1920 − 601 − 150 − 150 − 96 = 923 pixels
							// at density 3, so the scroll can reach past the detail block even
							// when the list is short.
							int finalHeight = mScreenheight - listHeight - piaoHeight
									- bottomHeight - 96;
							if (finalHeight < 0) {
								finalHeight = 0;
							}

							LayoutParams params = view_void.getLayoutParams();
							params.height = finalHeight;
							view_void.setLayoutParams(params);

							handler = new Handler();
							handler.postDelayed(runnable, 400);

							isFirst = false;
						}

						// The empty text is touched only on the comments tab when the list is
						// empty; otherwise it is hidden.
						if (listType == 0 && commData.size() <= 0) {
							tv_comm_null.setText(getString(R.string.text_comm_null));
							tv_comm_null.setVisibility(View.VISIBLE);
						} else {
							tv_comm_null.setVisibility(View.GONE);
						}
					} else if (connType == 2) { // 发表评论
						LogUtil.e("onResultSuccess", "评论/回复：" + result);
						MyUtils.toastMsg(InformationDetailActivity.this,
								getString(R.string.toast_comment_suc));
						// After a successful comment: clear the box, reload comments from page 1,
						// raise the local count and broadcast it, then close the input bar.
						edt_info_comm.setText("");

						commPage = 1;
						if (commData.size() > 0) {
							commData.clear();
							commAdapter.notifyDataSetChanged();
						}
						requestCommentData();

						commNum++;
						tv_disp_commlist
								.setText(getString(R.string.text_info_comm) + "  " + commNum);
						tv_disp_commlist2
								.setText(getString(R.string.text_info_comm) + "  " + commNum);

						EventBus.getDefault()
								.post(new InfoEventBean(infoId, commNum, attentNum,
										isAttention, 1));

						ll_comm_or_atten.setVisibility(View.VISIBLE);
						ll_input.setVisibility(View.GONE);
						isOpen = false;
						gv_comm_face.setVisibility(View.GONE);
					} else if (connType == 3) { // 删除评论
						LogUtil.e("onResultSuccess", "删除评论：" + result);
						MyUtils.toastMsg(InformationDetailActivity.this,
								getString(R.string.toast_del_comm));

						// Removes the row whose id matches commentId, lowers the count, broadcasts
						// it and closes the popup; if no row matches, the popup stays open.
						for (int i = 0; i < commData.size(); i++) {
							if (commData.get(i).getCommentId().equals(commentId)) {
								commData.remove(i);
								commAdapter.notifyDataSetChanged();

								commNum--;
								tv_disp_commlist.setText(getString(R.string.text_info_comm)
										+ "  " + commNum);
								tv_disp_commlist2
										.setText(getString(R.string.text_info_comm) + "  "
												+ commNum);

								EventBus.getDefault()
										.post(new InfoEventBean(infoId, commNum,
												attentNum, isAttention, 1));

								popupWindow.dismiss();
							}
						}

						if (listType == 0 && commData.size() <= 0) {
							tv_comm_null.setText(getString(R.string.text_comm_null));
							tv_comm_null.setVisibility(View.VISIBLE);
						} else {
							tv_comm_null.setVisibility(View.GONE);
						}
					} else if (connType == 4) { // 关注资讯
						LogUtil.e("onResultSuccess", "关注/取消关注：" + result);
						// Reads isAttention from before the tap, so 0 means this was a follow and
						// 1 an unfollow; the flag and count are then updated to match.
						if (isAttention == 0) {
							MyUtils.toastMsg(InformationDetailActivity.this,
									getString(R.string.toast_attent_suc));
							isAttention = 1;

							attentNum++;
							tv_disp_attentlist
									.setText(getString(R.string.text_info_attent) + "  "
											+ attentNum);
							tv_disp_attentlist2
									.setText(getString(R.string.text_info_attent) + "  "
											+ attentNum);
							EventBus.getDefault()
									.post(new InfoEventBean(infoId, commNum, attentNum,
											isAttention, 1));

							// The followers list is reloaded from page 1 only if it is the tab on
							// screen.
							if (listType == 1) {
								attentPage = 1;
								if (attentData.size() > 0) {
									attentData.clear();
									attentAdapter.notifyDataSetChanged();
								}
								requestAttentData();
							}
						} else {
							MyUtils.toastMsg(InformationDetailActivity.this,
									getString(R.string.toast_attent_cancle));
							isAttention = 0;

							attentNum--;
							tv_disp_attentlist
									.setText(getString(R.string.text_info_attent) + "  "
											+ attentNum);
							tv_disp_attentlist2
									.setText(getString(R.string.text_info_attent) + "  "
											+ attentNum);
							EventBus.getDefault()
									.post(new InfoEventBean(infoId, commNum, attentNum,
											isAttention, 1));

							if (listType == 1) {
								attentPage = 1;
								if (attentData.size() > 0) {
									attentData.clear();
									attentAdapter.notifyDataSetChanged();
								}
								requestAttentData();
							}
						}
					} else if (connType == 5) { // 关注列表

						LogUtil.e("onResultSuccess", "资讯关注列表：" + result);
						if (returnData.getData().getMsgList() != null) {
							if (returnData.getData().getMsgList().size() > 0) {
								attentData.addAll(returnData.getData().getMsgList());
							}
							// Notified even for an empty page, because a reload cleared the list
							// before the request.
							attentAdapter.notifyDataSetChanged();
						}

						attentAllPage = returnData.getData().getPageInfo().getAllPage();
						if (attentPage == attentAllPage) {
							mScrollView.setMode(Mode.PULL_FROM_START);
						} else {
							mScrollView.setMode(Mode.BOTH);
						}

						if (listType == 1 && attentData.size() <= 0) {
							tv_comm_null.setText(getString(R.string.text_attent_null));
							tv_comm_null.setVisibility(View.VISIBLE);
						} else {
							tv_comm_null.setVisibility(View.GONE);
						}
					} else if (connType == 6) { // 删除资讯
						// A deleted post closes the screen and sends an InfoEventBean with type 2.
						finish();
						EventBus.getDefault()
								.post(new InfoEventBean(infoId, commNum, attentNum,
										isAttention, 2));
					} else if (connType == 7) { // 禁止评论
						MyUtils.toastMsg(InformationDetailActivity.this,
								returnData.getRetMsg());
						LogUtil.e("onResultSuccess", "禁止/启用评论：" + result);

						// Rows of the selected user are set to the opposite of isComment, then
						// isComment itself flips. E.g. isComment 1 sets the rows to 0 and leaves
						// isComment at 0.
						for (int i = 0; i < commData.size(); i++) {
							if (commData.get(i).getUid().equals(curId)) {
								if (isComment == 1) {
									commData.get(i).setIsComment(0);
								} else {
									commData.get(i).setIsComment(1);
								}
							}
						}
						commAdapter.notifyDataSetChanged();

						if (isComment == 1) {
							isComment = 0;
						} else if (isComment == 0) {
							isComment = 1;
						}
						EventBus.getDefault().post(
								new AuthorityEventBean(curId, isComment, isPublic, 5));
					} else if (connType == 8) { // 禁止发布

						MyUtils.toastMsg(InformationDetailActivity.this,
								returnData.getRetMsg());
						LogUtil.e("onResultSuccess", "禁止/启用发布：" + result);

						// Same pattern as the comment right, applied to isPublic and each row's
						// publish flag.
						for (int i = 0; i < commData.size(); i++) {
							if (commData.get(i).getUid().equals(curId)) {
								if (isPublic == 1) {
									commData.get(i).setIsPublish(0);
								} else {
									commData.get(i).setIsPublish(1);
								}
							}
						}
						commAdapter.notifyDataSetChanged();

						if (isPublic == 1) {
							isPublic = 0;
						} else if (isPublic == 0) {
							isPublic = 1;
						}
						EventBus.getDefault().post(
								new AuthorityEventBean(curId, isComment, isPublic, 5));
					} else if (connType == 9) { // 设置备注
						LogUtil.e("onResultSuccess", "设置备注：" + result);

						MyUtils.toastMsg(InformationDetailActivity.this,
								returnData.getRetMsg());

						// Every comment row of the selected user takes the nickname returned by
						// the server, and the new name is broadcast in two AuthorityEventBean
						// posts, types 3 and 1.
						for (int i = 0; i < commData.size(); i++) {
							if (commData.get(i).getUid().equals(curId)) {
								commData.get(i).setUserName(
										returnData.getData().getNickname());
							}
						}
						commAdapter.notifyDataSetChanged();

						EventBus.getDefault()
								.post(new AuthorityEventBean(curId,
										returnData.getData().getNickname(), 3));
						EventBus.getDefault()
								.post(new AuthorityEventBean(curId,
										returnData.getData().getNickname(), 1));
					}
				} else if (returnData.getRetCode() == 3) {
					MyUtils.toastMsg(InformationDetailActivity.this, getString(R.string.toast_use_dongjie));
					SharedUtil.putBoolean(InformationDetailActivity.this, "isLogin", false);
					SharedUtil.putInt(InformationDetailActivity.this, "CanComment", 1);
					SharedUtil.putInt(InformationDetailActivity.this, "CanPublish", 1);

					Intent intent = new Intent(InformationDetailActivity.this, CancelLoginActivity.class);
					MainActivity.mainActivity.finish();// 关闭主页
					if (null != MyMsgActivity.myMsgActivity) {
						MyMsgActivity.myMsgActivity.finish();// 关闭我的页面
					}
					if (null != IssueActivity.issueActivity) {
						IssueActivity.issueActivity.finish();// 关闭发布页面
					}
					startActivity(intent);// 跳转到注销页面
					finish();
				} else if (returnData.getRetCode() == 4) {
					MyUtils.toastMsg(InformationDetailActivity.this, getString(R.string.toast_use_null));
					SharedUtil.putBoolean(InformationDetailActivity.this, "isLogin", false);
					SharedUtil.putInt(InformationDetailActivity.this, "CanComment", 1);
					SharedUtil.putInt(InformationDetailActivity.this, "CanPublish", 1);

					Intent intent = new Intent(InformationDetailActivity.this, CancelLoginActivity.class);
					MainActivity.mainActivity.finish();// 关闭主页
					if (null != MyMsgActivity.myMsgActivity) {
						MyMsgActivity.myMsgActivity.finish();// 关闭我的页面
					}
					if (null != IssueActivity.issueActivity) {
						IssueActivity.issueActivity.finish();// 关闭发布页面
					}
					startActivity(intent);// 跳转到注销页面
					finish();
				} else {
					// Any other status code shows the server's message.
					MyUtils.toastMsg(InformationDetailActivity.this,
							returnData.getRetMsg());
				}
			} else {
				MyUtils.toastMsg(InformationDetailActivity.this, "返回数据异常，请稍后再试");
			}
		} catch (Exception e) {
			// Any exception in parsing or handling, including a missing data object, ends in the
			// same generic toast.
			e.printStackTrace();
			MyUtils.toastMsg(InformationDetailActivity.this, "返回数据异常，请稍后再试");
		}
	}

	// Scrolls by the detail block's height so the comments sit at the top, then reveals the detail
	// frame that was hidden for this case.
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			LogUtil.e("run", "detailHeight:" + ll_detail_info.getHeight());
			scrollView.scrollTo(0, ll_detail_info.getHeight());
			fl_detail.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void onResultFail(String result) {
		// Undoes the page increase from a pull-up so the next pull asks for the same page again;
		// e.g. a failed page 3 sets commPage back to 2, while page 1 is never lowered.
		if (connType == 1 && commPage > 1) {
			commPage -= 1;
		} else if (connType == 5 && attentPage > 1) {
			attentPage -= 1;
		}
	}

	@Override
	public void onResultCancelled() {

	}

	// 监听点击非输入框区域关闭输入框
	@SuppressLint("NewApi")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch down, if an EditText has focus and the touch is outside it, the keyboard
		// is hidden 80 ms later; the event is still passed on as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (isHideInput(view, ev)) {
				lv_data.postDelayed(new Runnable() {

					@Override
					public void run() {
						HideSoftInput(view.getWindowToken());
					}
				}, 80);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时不能隐藏
	@SuppressLint("NewApi")
	private boolean isHideInput(View v, MotionEvent ev) {
		// Compares the touch point with the EditText's window bounds; the inequalities are strict,
		// so a touch exactly on an edge counts as outside and hides the keyboard.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);// 获取EditText所在窗口位置
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {// 判断用户点击区域是否在EditText范围内
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	// 隐藏软键盘
	private void HideSoftInput(IBinder token) {
		// A null token, e.g. a view that has left its window, is ignored.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Zero bottoms are skipped. A shrink above keyHeight means the keyboard opened, so the
		// face grid closes and the button resets; e.g. 1800 to 1000 is 800, more than 640.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
			// 软键盘弹起，收起表情面板
			gv_comm_face.setVisibility(View.GONE);
			iv_info_face.setImageResource(R.drawable.issue_face);
			type = 1;
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
		}
	}

	public void onEventMainThread(UseClickEventBean event) {
		// Event type 13 closes this screen, and opens the logout screen with from "MyReceiver"
		// only while the activity is in the foreground.
		if (event.getType() == 13) {
			finish();
			if (isShow) {
				Intent intentCancel = new Intent(InformationDetailActivity.this,
						CancelLoginActivity.class);
				intentCancel.putExtra("from", "MyReceiver");
				startActivity(intentCancel);
			}
		}
	}

	// Passed to CommentAdapter; a CLICK_AVATOR message carries the user id in obj, the publish
	// flag in arg1 and the comment flag in arg2, and is acted on only when the stored Type is "1".
	private Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CommonUtils.CLICK_AVATOR:// 弹出对话框
				if ("1".equals(SharedUtil.getString(InformationDetailActivity.this, "Type", ""))) {
					powerWindow.showAtLocation(ll_infodetail, Gravity.BOTTOM, 0, 0);

					curId = (String) msg.obj;
					isPublic = msg.arg1;
					isComment = msg.arg2;

					// Item labels follow the current state, so each item offers the opposite of
					// it.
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
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Matches the register call in initView, so events stop reaching a destroyed activity.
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
