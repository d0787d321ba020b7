/*
 * Lets the user write a title and body with inline face images and submit them, either as a new or
 * edited saved phrase or as a published post, depending on the "type" intent extra. initValue
 * fills the fields and styles the send button from the extras. The button's click handler builds a
 * POST parameter map and sets connType, so onResultSuccess knows which kind of request answered.
 * GridAdapter fills the face grid and inserts a tapped face into the EditText it was built for;
 * the focus listeners rebuild it whenever either field gains focus. The face button,
 * onLayoutChange and inputType together switch between the soft keyboard and the grid, and isShow
 * lets a forced-logout event open the cancel-login screen only while this screen is showing.
 */
package com.jalbetia.ulife.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.interfaces.ResultInterface;
import com.jalbetia.ulife.util.FaceStrUtils;
import com.jalbetia.ulife.util.FaceUtils;
import com.jalbetia.ulife.util.ImageLoaderOther;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * 发布帖子-添加常用语界面
 */
public class AddContentActivity extends BaseActivity implements ResultInterface, View.OnLayoutChangeListener {

    @ViewInject(R.id.iv_content_addreturn)
    private ImageView iv_content_addreturn;
    @ViewInject(R.id.tv_content_save)
    private TextView tv_content_save;

    @ViewInject(R.id.edt_content_title)
    private EditText edt_content_title;
    @ViewInject(R.id.gv_face)
    private GridView gv_face;
    /**
     * True between onResume and onStop; onEventMainThread reads it to decide whether to start the
     * cancel-login screen after finishing.
     */
    private boolean isShow = true;

    @ViewInject(R.id.rl_addcontent)
    private View rl_addcontent;

    private int screenHeight = 0;// 屏幕高度
    private int keyHeight = 0; // 软键盘弹起的判断阀值
    @ViewInject(R.id.edt_content_cont)
    private EditText edt_content_cont;
    @ViewInject(R.id.iv_content_face)
    private ImageView iv_content_face;
    /**
     * 1 means keyboard mode and 2 means face-grid mode; the face button switches between them, and
     * onLayoutChange resets the mode to 1 when it sees the keyboard rise.
     */
    private int inputType = 1; // 默认输入类型为键盘
    /**
     * Read and flipped only by showFaceList; it is tracked separately from inputType.
     */
    private boolean isOpen = false;

    /**
     * Copied from the "type" extra in initValue; "send" routes the save click to publishing, and
     * any other value, including "add", "edit" or null, goes to the saved-phrase request.
     */
    private String type = "";
    /**
     * Set only on the "edit" path and sent as CommonId; it stays empty for "add".
     */
    private String curId = "";
    /**
     * Set only on the "send" path and sent as UserId in the publish request.
     */
    private String userId = "";

    private NetRequestUtil netRequest;
    /**
     * 1 after a publish request and 2 after a saved-phrase request; onResultSuccess branches on
     * it, so it is assigned before each request starts.
     */
    private int connType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_add_content);
    }

    @Override
    protected void initView() {
        // Injection has to run before any @ViewInject field is used below, or those fields would
        // still be null.
        ViewUtils.inject(activity);

        // Registered here and unregistered in onDestroy, so onEventMainThread receives
        // UseClickEventBean posts for as long as the activity exists.
        EventBus.getDefault().register(this);

        // 获取屏幕高度
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        // 阀值设置为屏幕高度的1/3
        keyHeight = screenHeight / 3;
        // 添加布局改变监听
        rl_addcontent.addOnLayoutChangeListener(this);

        // The grid starts out inserting into the title field; the focus listeners in initEvent
        // later replace the adapter so that it targets the focused field.
        gv_face.setAdapter(new GridAdapter(this, edt_content_title));
    }

    /**
     * 根据type初始化页面：add-添加常用语、edit-编辑常用语、send-发表文章
     */
    @Override
    protected void initValue() {
        // A missing extra gives null, which matches no branch, so the fields stay empty and the
        // button keeps its layout style.
        type = getIntent().getStringExtra("type");
        if ("add".equals(type)) { // 发布帖子-添加常用语

            // "add" starts with white text on send_no, the same style afterTextChanged uses for an
            // empty body, because the body starts empty here.
            tv_content_save.setText(getString(R.string.text_btn_save));
            tv_content_save.setTextColor(getResources().getColor(R.color.android_white));
            tv_content_save.setBackgroundResource(R.drawable.send_no);
        } else if ("edit".equals(type)) { // 编辑常用语

            // Kept so the save request can send it as CommonId.
            curId = this.getIntent().getStringExtra("curId");

            // 表情处理过程
            SpannableString strTitle = FaceUtils.getInstance(AddContentActivity.this).parseFaceString(AddContentActivity.this,this.getIntent().getStringExtra("title"));
            // Here the extras are parsed as they arrive, while the send branch first runs them
            // through FaceStrUtils.decode.
            edt_content_title.setText(strTitle);
            SpannableString strContent = FaceUtils.getInstance(AddContentActivity.this).parseFaceString(AddContentActivity.this,this.getIntent().getStringExtra("content"));
            edt_content_cont.setText(strContent);

            // Edit and send start in the enabled style because the body is prefilled; only the
            // button text differs between them.
            tv_content_save.setText(getString(R.string.text_btn_save));
            tv_content_save.setTextColor(getResources().getColor(R.color.app_main_color));
            tv_content_save.setBackgroundResource(R.drawable.send_ok);
        } else if ("send".equals(type)) { // 发表文章
            userId = this.getIntent().getStringExtra("userId");

            // 表情处理过程
            String titleText = FaceStrUtils.decode(this.getIntent().getStringExtra("title"));
            SpannableString strTitle = FaceUtils.getInstance(AddContentActivity.this).parseFaceString(AddContentActivity.this,titleText);
            edt_content_title.setText(strTitle);
            String contentText = FaceStrUtils.decode(this.getIntent().getStringExtra("content"));
            SpannableString strContent = FaceUtils.getInstance(AddContentActivity.this).parseFaceString(AddContentActivity.this,contentText);
            edt_content_cont.setText(strContent);

            tv_content_save.setText(getString(R.string.text_btn_send));
            tv_content_save.setTextColor(getResources().getColor(R.color.app_main_color));
            tv_content_save.setBackgroundResource(R.drawable.send_ok);
        }
    }

    /**
     * 发帖页面-保存添加的常用语
     */
    @Override
    protected void initEvent() {
        edt_content_cont.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The style follows only the body field's raw length: the title has no effect, and
                // a body of only spaces still shows as enabled, although the click handler trims
                // and rejects it.
                if(edt_content_cont.length() > 0) {
                    tv_content_save.setTextColor(getResources().getColor(R.color.app_main_color));
                    tv_content_save.setBackgroundResource(R.drawable.send_ok);
                } else {
                    tv_content_save.setTextColor(getResources().getColor(R.color.android_white));
                    tv_content_save.setBackgroundResource(R.drawable.send_no);
                }
            }
        });

        tv_content_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is checked before the body, so a click shows at most one toast; both
                // checks trim, so whitespace-only input counts as empty.
                if("".equals(edt_content_title.getText().toString().trim())) {
                    MyUtils.toastMsg(AddContentActivity.this, getString(R.string.toast_title_null));
                } else if("".equals(edt_content_cont.getText().toString().trim())) {
                    MyUtils.toastMsg(AddContentActivity.this, getString(R.string.toast_cont_null));
                } else {
                    if("send".equals(type)) { // 发表文章
                        // Set before sending because onResultSuccess reads it to treat the reply
                        // as a publish.
                        connType = 1;
                        HashMap<String, String> listMap = new HashMap<String, String>();
                        listMap.put("AreaId", SharedUtil.getString(AddContentActivity.this, "currentCityId", ""));
                        listMap.put("Uid", SharedUtil.getString(AddContentActivity.this, "Uid", ""));
                        listMap.put("UserId", userId);
                        listMap.put("Type", "3");
                        // The publish request carries the encoded body and no title field.
                        String hexStr = FaceStrUtils.encode(edt_content_cont.getText().toString().trim());
                        listMap.put("Content", hexStr);
                        // A new NetRequestUtil is made for each click, with this activity as its
                        // callback, so the reply arrives in onResultSuccess or onResultFail.
                        netRequest = new NetRequestUtil(AddContentActivity.this);
                        netRequest.setResultInterface(AddContentActivity.this);
                        netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=publishMsg", listMap);
                    } else {
                        // Every type other than "send", including "add" and "edit", comes here;
                        // for "add", CommonId is sent as the empty curId.
                        connType = 2;
                        HashMap<String, String> listMap = new HashMap<String, String>();
                        listMap.put("AreaId", SharedUtil.getString(AddContentActivity.this, "currentCityId", ""));
                        listMap.put("Uid", SharedUtil.getString(AddContentActivity.this, "Uid", ""));
                        // Title and body are each trimmed and encoded with FaceStrUtils.encode
                        // before they go into the map.
                        String hexTitle = FaceStrUtils.encode(edt_content_title.getText().toString().trim());
                        listMap.put("Title", hexTitle);
                        listMap.put("CommonId", curId);
                        String hexContent = FaceStrUtils.encode(edt_content_cont.getText().toString().trim());
                        listMap.put("Content", hexContent);
                        netRequest = new NetRequestUtil(AddContentActivity.this);
                        netRequest.setResultInterface(AddContentActivity.this);
                        netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=addCommon", listMap);
                    }
                }
            }
        });

        iv_content_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyboard mode: hide the keyboard from the focused view's window, post the grid's
                // appearance 50 ms later on the grid's queue, and switch the icon to a keyboard so
                // the next tap returns.
                if (inputType == 1) { // 键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    gv_face.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gv_face.setVisibility(View.VISIBLE);
                        }
                    }, 50);
                    iv_content_face.setImageResource(R.drawable.icon_keyboard);
                    inputType = 2;
                } else { // 笑脸
                    // Face mode: toggleSoftInput brings the keyboard back and the grid is hidden;
                    // the icon is not reset here, because onLayoutChange restores the face icon
                    // when it sees the keyboard rise.
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    gv_face.setVisibility(View.GONE);
                    inputType = 1;
                }
            }
        });

        iv_content_addreturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddContentActivity.this.finish();
            }
        });

        edt_content_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each time a field gains focus, a fresh adapter bound to that field replaces the
                // grid's adapter, so taps insert faces where the user is typing.
                if (hasFocus) {
                    gv_face.setAdapter(new GridAdapter(AddContentActivity.this, edt_content_title));
                }
            }
        });

        edt_content_cont.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    gv_face.setAdapter(new GridAdapter(AddContentActivity.this, edt_content_cont));
                }
            }
        });
    }

    // 表情GridView适配器
    public class GridAdapter extends BaseAdapter {
        /**
         * Holds the face list from FaceUtils and the single EditText that tapped faces go into,
         * both fixed at construction; the list size gives one cell per face.
         */
        private Context mContext;
        private LayoutInflater mInflater;
        private List<FaceUtils.FaceMap> faces;
        private EditText edit;

        public GridAdapter(Context context, EditText editText) {
            this.mContext = context;
            this.edit = editText;
            mInflater = LayoutInflater.from(context);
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

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Views are recycled: the click listener is attached only when a cell is first
            // inflated, and it reads holder.face at tap time, so a reused cell inserts whatever
            // face was last bound to it.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item, null);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 文字表情
                        int index = edit.getSelectionStart();// 获取光标所在位置
                        Editable editable = edit.getEditableText();// 获取EditText文字内容
                        // With no cursor (-1), or a cursor at or past the end, the face is
                        // appended; otherwise it is inserted at the cursor. For example, with text
                        // of length 5, cursor 2 inserts at index 2, and cursor 5 appends.
                        if (index < 0 || index >= editable.length()) {
                            editable.append(FaceUtils.getInstance(mContext).parseFaceString(mContext, holder.face.getKey()));
                        } else {
                            editable.insert(index, FaceUtils.getInstance(mContext).parseFaceString(mContext, holder.face.getKey()));// 光标所在位置插入文字
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Binding runs on every call, new or recycled, so the holder always matches this
            // position's face.
            FaceUtils.FaceMap face = faces.get(position);
            holder.face = face;
            // The image comes from the assets folder "emoji/" plus the face's value.
            BitmapDrawable bd = ImageLoaderOther.create(mContext).loadAssets("emoji/" + face.getValue());
            holder.img.setImageDrawable(bd);
            return convertView;
        }

        /**
         * Cached per cell and stored as the view's tag; face changes on each bind.
         */
        class ViewHolder {
            ImageView img;
            FaceUtils.FaceMap face;
        }
    }

    // 接口回调方法实现
    @Override
    public void onResultSuccess(String result) {
        // The reply is parsed as ReturnData; a null object or a null message counts as malformed,
        // and any exception while parsing or handling shows the same toast.
        Gson gson = new Gson();
        try {
            ReturnData returnData = gson.fromJson(result, ReturnData.class);
            if(null == returnData || null == returnData.getRetMsg()) {
                MyUtils.toastMsg(AddContentActivity.this, "返回数据异常，请稍后再试");
            } else {
                // Code 0 is success, handled according to connType; codes 3 and 4 log the user
                // out; any other code shows the server's message.
                if (0 == returnData.getRetCode()) {
                    if (1 == connType) {
                        LogUtil.e("onResultSuccess", "发帖：" + result);
                        // After a publish, this screen and the CommContentActivity held in that
                        // class's static field both close, then event type 4 goes to subscribers.
                        CommContentActivity.contentActivity.finish();
                        this.finish();

                        EventBus.getDefault().post(new UseClickEventBean(4));
                    } else if (2 == connType) {
                        LogUtil.e("onResultSuccess", "新增/编辑常用文字：" + result);
                        // Result code 111 tells the caller that a phrase was added or edited.
                        setResult(111);
                        this.finish();
                    }
                } else if (3 == returnData.getRetCode()) { // 账户冻结
                    // Codes 3 and 4 run the same steps and differ only in their toast: clear
                    // isLogin, set CanComment and CanPublish to 1, finish the screens held in
                    // static fields, start CancelLoginActivity and close this one.
                    MyUtils.toastMsg(AddContentActivity.this, getString(R.string.toast_use_dongjie));
                    SharedUtil.putBoolean(AddContentActivity.this, "isLogin", false);
                    SharedUtil.putInt(AddContentActivity.this, "CanComment", 1);
                    SharedUtil.putInt(AddContentActivity.this, "CanPublish", 1);

                    Intent intent = new Intent(AddContentActivity.this, CancelLoginActivity.class);
                    MainActivity.mainActivity.finish();
                    CommContentActivity.contentActivity.finish();
                    UserMsgListActivity.userMsgListActivity.finish();
                    startActivity(intent);
                    finish();
                } else if (4 == returnData.getRetCode()) { // 用户名不存在
                    MyUtils.toastMsg(AddContentActivity.this, getString(R.string.toast_use_null));
                    SharedUtil.putBoolean(AddContentActivity.this, "isLogin", false);
                    SharedUtil.putInt(AddContentActivity.this, "CanComment", 1);
                    SharedUtil.putInt(AddContentActivity.this, "CanPublish", 1);

                    Intent intent = new Intent(AddContentActivity.this, CancelLoginActivity.class);
                    MainActivity.mainActivity.finish();
                    CommContentActivity.contentActivity.finish();
                    UserMsgListActivity.userMsgListActivity.finish();
                    startActivity(intent);
                    finish();
                } else {
                    MyUtils.toastMsg(AddContentActivity.this, returnData.getRetMsg());
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            MyUtils.toastMsg(AddContentActivity.this, "返回数据异常，请稍后再试");
        }
    }

    /**
     * Failures and cancellation give the user no feedback here.
     */
    @Override
    public void onResultFail(String result) {
    }

    @Override
    public void onResultCancelled() {
    }

    /**
     * 显示或隐藏图标列表
     */
    private void showFaceList() {
        // The flag and the grid's visibility change together, so isOpen always says whether the
        // grid was last shown.
        if (isOpen) {
            gv_face.setVisibility(View.GONE);
        } else {
            gv_face.setVisibility(View.VISIBLE);
        }
        isOpen = !isOpen;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // 现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            // Example: with a 1920 px screen, keyHeight is 640; if the root's bottom moves from
            // 1920 to 1000, the 920 px shrink exceeds 640, so the keyboard counts as up, the grid
            // is hidden and the mode returns to keyboard. Layouts with a zero bottom on either
            // side are skipped.
            gv_face.setVisibility(View.GONE);
            iv_content_face.setImageResource(R.drawable.issue_face);
            inputType = 1;
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
        }
    }

    // 处理点击输入框外的地方隐藏输入法
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event always goes on to super, so the touch still
        // reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isHideInput(view, ev)) {
                HideSoftInput(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 判断触摸事件位置是否在EditText外，输入法收回
    private boolean isHideInput(View v, MotionEvent ev) {
        // Applies only when the focused view is an EditText; the touch point is compared with the
        // view's window position. Strict comparisons mean a touch exactly on an edge counts as
        // outside. For example, a field at top 200 with height 100 keeps the keyboard for y 250
        // and hides it for y 350.
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top
                    && ev.getY() < bottom) {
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
        // A null token means there is no window to hide from, so nothing is done.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 处理EventBus传递的消息
     * EventBus订阅者必须要用onEvent标注事件处理的方法
     */
    public void onEventMainThread(UseClickEventBean event) {
        // Type 13 always closes this screen; the cancel-login screen is started only while isShow
        // is true, so an instance in the background just closes.
        if (event.getType() == 13) {
            this.finish();
            if (isShow) {
                Intent intentCancel = new Intent(AddContentActivity.this, CancelLoginActivity.class);
                intentCancel.putExtra("from", "MyReceiver");
                startActivity(intentCancel);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 注销事件
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on stop so a type-13 event received in the background does not start the
        // cancel-login screen from here.
        isShow = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, so the flag matches whether the screen is showing.
        isShow = true;
    }
}
