package com.jalbetia.ulife.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.bean.MsgnumEventBean;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.fragment.tabs.DiscoverFragment;
import com.jalbetia.ulife.fragment.tabs.IssueFragment;
import com.jalbetia.ulife.fragment.tabs.MineFragment;
import com.jalbetia.ulife.fragment.tabs.YouxinFragment;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.view.CommonDialog;
import com.jalbetia.ulife.view.MyTabWidget;
import com.photoselector.listener.OnCameraListener;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity implements MyTabWidget.OnMyTabSelectionChanged, OnCameraListener {

    @ViewInject(R.id.homeTabs)
    private MyTabWidget homeTabs;

    private DiscoverFragment discoverFragment;
    private IssueFragment issueFragment;
    private YouxinFragment youxinFragment;
    private MineFragment mineFragment;


    @ViewInject(R.id.tv_msg_num)
    private TextView tv_msg_num;

    private FragmentManager frgMgr;
    private List<Fragment> mCntFrgs = new ArrayList<Fragment>();

    private int lastTabIndex;

    private long exitTime = 0;
    public static MainActivity mainActivity = null;
    private static final int REQUEST_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initView() {
        ViewUtils.inject(this);
        // Keeps the current instance in a static field so other code can reach this activity.
        mainActivity = this;

        popView = getLayoutInflater().inflate(R.layout.window_issue_sel, null);
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The window fills the whole screen, so a tap beside the menu still lands inside the
        // popup; the touch interceptor below handles dismissal by checking popLayout's bounds.
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Translucent dark background behind the menu, with an alpha of 0x4D (about 30%).
        ColorDrawable cd = new ColorDrawable(0x4D202020);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popView);
        popupWindow.setBackgroundDrawable(cd);

        popLayout = (LinearLayout) popView.findViewById(R.id.popLayout);

        popText = (TextView) popView.findViewById(R.id.tv_window_issue_text);
        popCamera = (TextView) popView.findViewById(R.id.tv_window_issue_camera);
        popPhoto = (TextView) popView.findViewById(R.id.tv_window_issue_photo);
        popCooper = (TextView) popView.findViewById(R.id.tv_window_issue_cooper);
        popCancle = (TextView) popView.findViewById(R.id.tv_window_issue_cancle);

        // The cooperation entry is shown only when the saved "Type" is "1". A missing key reads as
        // "" and hides it.
        if ("1".equals(SharedUtil.getString(this,"Type",""))){
            popCooper.setVisibility(View.VISIBLE);
        }else
            popCooper.setVisibility(View.GONE);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

                  @Override
                  public boolean onTouch(View v, MotionEvent event) {
                       // 这里如果返回true的话，touch事件将被拦截
                       // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                       if (event.getX() < popLayout.getLeft() || event.getX() > popLayout.getRight()||event.getY()<popLayout.getTop()||event.getY()>popLayout.getBottom()) {
                           popupWindow.dismiss();
                       }
                       // Returning false lets the popup keep handling the touch itself, so taps
                       // inside popLayout still reach its buttons.
                       return false;
                  }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // This runs on every dismissal, including after a choice is made or the popup is
                // cancelled, so the publish tab never stays selected.
                homeTabs.setCurrentTab(lastTabIndex);
            }
        });

                //点击发布文字
                popText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // A missing "CanPublish" counts as 1 and allows publishing. Any other
                        // value shows the notice dialog instead.
                        if (SharedUtil.getInt(MainActivity.this,"CanPublish",1)==1){
                            Intent intent = new Intent(MainActivity.this, MultiPhotoSelectorActivity.class);
                            intent.putExtra("issueType","text");
                            startActivity(intent);
                            popupWindow.dismiss();
                        }else{
                            CommonDialog.Builder builder = new CommonDialog.Builder(MainActivity.this);
                            builder.setMessage(getString(R.string.dialog_msg_stop_issue));
                            builder.setNegativeButton(getString(R.string.dialog_i_know), new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                            builder.hintLine();
                        }

                    }
                });

                //点击相机界面
                popCamera.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (SharedUtil.getInt(MainActivity.this,"CanPublish",1)==1){
                            popupWindow.dismiss();
                            onCamera();
                        }else{
                            CommonDialog.Builder builder = new CommonDialog.Builder(MainActivity.this);
                            builder.setMessage(getString(R.string.dialog_msg_stop_issue));
                            builder.setNegativeButton(getString(R.string.dialog_i_know), new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                            builder.hintLine();
                        }
                    }
                });

                // 点击选择照片
                popPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SharedUtil.getInt(MainActivity.this,"CanPublish",1)==1){
                            Intent intent = new Intent(MainActivity.this, PhotoSelectorActivity.class);
                            // 设置照片最大个数
                            intent.putExtra("key_max", 9);
                            intent.putExtra("from", "IssueFragment");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // ISSUEPICTRUECODE (1001) differs from REQUEST_CAMERA (1), so
                            // onActivityResult can tell the two requests apart.
                            startActivityForResult(intent, ISSUEPICTRUECODE);
                            popupWindow.dismiss();
                        }else{
                            CommonDialog.Builder builder = new CommonDialog.Builder(MainActivity.this);
                            builder.setMessage(getString(R.string.dialog_msg_stop_issue));
                            builder.setNegativeButton(getString(R.string.dialog_i_know), new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                            builder.hintLine();
                        }
                    }
                });

                popCooper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, CooperInfoActivity.class);
                        startActivity(intent);
                        popupWindow.dismiss();
                    }
                });

                // 点击关闭窗口
                popCancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });

    }

    @Override
    protected void initValue() {
        // The fragments are created before registering on the bus, so the event handlers that
        // index mCntFrgs find all four entries.
        newFragment();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initEvent() {
        //设置切换监听
        homeTabs.setSelectionChangedListener(this);
        //默认一开始为第一个页面
        homeTabs.setCurrentTab(0);
    }

    public void newFragment() {

        frgMgr = getSupportFragmentManager();
        FragmentTransaction ft = frgMgr.beginTransaction();
        discoverFragment = new DiscoverFragment();
        issueFragment = new IssueFragment();
        youxinFragment = new YouxinFragment();
        mineFragment = new MineFragment();

        // The list order must match the tab indexes: 0 discover, 1 issue, 2 youxin, 3 mine. Tab
        // switching and the event handlers index into this list directly.
        mCntFrgs.add(discoverFragment);
        mCntFrgs.add(issueFragment);
        mCntFrgs.add(youxinFragment);
        mCntFrgs.add(mineFragment);

        if (ft != null) {
            for (int i = 0; i < mCntFrgs.size(); i++) {
                // Every page is added once and hidden. Switching tabs then only toggles
                // visibility, so each fragment keeps its state.
                ft.add(R.id.home_workarea, mCntFrgs.get(i));
                ft.hide(mCntFrgs.get(i));
            }
            ft.show(mCntFrgs.get(0));
            ft.commit();
        }

    }


    @Override
    public void onTabSelectionChanged(int tabIndex, boolean clicked) {
        // 0、1、2、3分别对应发现、发布、有信、个人中心；发布只弹出选择窗口，不切换页面

        if (tabIndex != 1) {
            // The publish tab never shows a page of its own, so only the other tabs are
            // remembered; dismissing the popup returns the tab bar to the page that is still
            // visible.
            lastTabIndex = tabIndex;
        }

        if (tabIndex == 1) {
            popupWindow.showAtLocation(ll_main, Gravity.BOTTOM, 0, 0);

        } else {
            FragmentTransaction ft = frgMgr.beginTransaction();
            for (int i = 0; i < mCntFrgs.size(); i++) {
                ft.hide(mCntFrgs.get(i));
            }
            // tabIndex is used directly as a list index, so it must be 0, 2 or 3 here.
            ft.show(mCntFrgs.get(tabIndex));
            ft.commit();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // 在MainActivity中监听返回键退出程序
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // exitTime starts at 0, so the first back press always shows the hint. A second press
            // within 2000 ms exits.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                application.getActivityManager().popAllActivityExceptOne();
            }
            // The back key is always consumed here, so the default back behaviour never runs for
            // this activity.
            b = true;
        } else {
            // 如果不是退出程序，则执行原来的操作
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * 初始化fragment
     */
    @Override
    public void onAttachFragment(Fragment fragment) {

        super.onAttachFragment(fragment);

        // discover Fragment初始化

        if (null == discoverFragment) {
            if (fragment instanceof DiscoverFragment) {
                discoverFragment = (DiscoverFragment) fragment;
            }
        }

        // issue Fragment初始化

        if (null == issueFragment) {
            if (fragment instanceof IssueFragment) {
                issueFragment = (IssueFragment) fragment;
            }
        }

        // youxin Fragment初始化

        if (null == youxinFragment) {
            if (fragment instanceof YouxinFragment) {
                youxinFragment = (YouxinFragment) fragment;
            }
        }

        // mine Fragment初始化

        if (null == mineFragment) {
            if (fragment instanceof MineFragment) {
                mineFragment = (MineFragment) fragment;
            }
        }


        // During newFragment the fields and list are already filled, so the checks above change
        // nothing. The list is filled only while empty, so it never gets duplicate entries.
        if (mCntFrgs != null && mCntFrgs.size() <= 0) {
            mCntFrgs.add(discoverFragment);
            mCntFrgs.add(issueFragment);
            mCntFrgs.add(youxinFragment);
            mCntFrgs.add(mineFragment);
        }
    }


    /*
    不保存界面状态
    */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /*
    接收eventbus事件，这里用来做界面跳转
    */
    public void onEventMainThread(UseClickEventBean event) {
        //回到上一个tab
        if (event.getType() == 2) {
            // Each branch checks a different type, so at most one runs per event.
            homeTabs.setCurrentTab(lastTabIndex);
        }
        if (event.getType() == 11) {
            homeTabs.setVisibility(View.GONE);
        }
        if (event.getType() == 12) {
            homeTabs.setVisibility(View.VISIBLE);
        }
        //关闭主界面并跳转到取消登录界面
        if (event.getType() == 13) {
            // The main screen is finished before the cancel-login screen is started.
            finish();
            Intent intentCancel = new Intent(this, CancelLoginActivity.class);
            intentCancel.putExtra("from", "MyReceiver");
            startActivity(intentCancel);
        }
        //切换到个人中心界面
        if (event.getType() == 14) {
            // Index 3 is the personal center. The transaction shows that page explicitly,
            // alongside the tab selection.
            homeTabs.setCurrentTab(3);
            FragmentTransaction ft = frgMgr.beginTransaction();
            for (int i = 0; i < mCntFrgs.size(); i++) {
                ft.hide(mCntFrgs.get(i));
            }
            ft.show(mCntFrgs.get(3));
            ft.commit();
        }
        //切换到有信界面
        if (event.getType() == 15) {
            // Index 2 is the youxin page.
            homeTabs.setCurrentTab(2);
            FragmentTransaction ft = frgMgr.beginTransaction();
            for (int i = 0; i < mCntFrgs.size(); i++) {
                ft.hide(mCntFrgs.get(i));
            }
            ft.show(mCntFrgs.get(2));
            ft.commit();
        }
    }

    /**
     * 接收未读消息数量并更新显示
     */
    public void onEventMainThread(MsgnumEventBean event) {

        // A zero or negative count hides the badge.
        if (event.getMsgNum() <= 0) {
            tv_msg_num.setVisibility(View.GONE);
        } else {
            tv_msg_num.setVisibility(View.VISIBLE);
            //设置未读消息数量
            tv_msg_num.setText(event.getMsgNum() + "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in initValue, so the bus no longer delivers events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 拍照完成后跳转到发布界面
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera capture opens the publish screen. A cancelled capture does
        // nothing here.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            Intent intent = new Intent(
                    this, MultiPhotoSelectorActivity.class);
            intent.putExtra("issueType", "camera");
            startActivity(intent);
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


    /**
     * 弹出选择框
     */
    private View popView;
    private PopupWindow popupWindow;
    private LinearLayout popLayout;
    private TextView popText;
    private TextView popCamera;
    private TextView popPhoto;
    private TextView popCooper;
    private TextView popCancle;
    @ViewInject(R.id.ll_main)
    private LinearLayout ll_main;
    public static int ISSUEPICTRUECODE = 1001;

    private boolean isShow = true;

    // 得到当前日期
    public static String getTime() {
        // The result is a 14-digit timestamp down to the second, so two photos taken in the same
        // second get the same file name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);
        return time;
    }

    @Override
    public void onCamera() {
        catchPicture();
    }

    // 拍照照片的存储路径
    public static String mPhotoStr = null;

    // 照相
    private void catchPicture() {
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // 下面这句指定调用相机拍照后的照片存储的路径
        mPhotoStr = "mnt/sdcard/DCIM/Camera/"
                + MainActivity.getTime() + ".jpg";
        File mPhotoFile = new File(mPhotoStr);
        // The file and its directories are created only if the file does not already exist.
        if (!mPhotoFile.exists()) {
            mPhotoFile.getParentFile().mkdirs();
            try {
                mPhotoFile.createNewFile();
            } catch (IOException e) {
                // A failure to create the file is only logged, and the camera is still launched.
                e.printStackTrace();
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(mPhotoFile));
        // REQUEST_CAMERA must match the check in onActivityResult, or the publish screen will not
        // open after a capture.
        CommonUtils.launchActivityForResult(this, intent, REQUEST_CAMERA);
    }
}
