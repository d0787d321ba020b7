/*
 * Binds the rows of a user's message list and sends the cooperate and issue requests made from
 * those rows. convert picks the left or right bubble, and which sub-views show, from the adapter's
 * type (1, 2 or 3) and each item's type string. Only in mode 3 does it wire the cooperate, issue
 * and alter buttons. The two network buttons set the shared connType before calling
 * NetRequestUtil, and onResultSuccess reads it to decide how to handle the reply. A successful
 * issue clears the item's flag and records its id in idArry, and a TimerTask restores both after
 * 30 seconds, so repeat issue taps are refused during that window.
 */
package com.jalbetia.ulife.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalbetia.ulife.activity.AlterInfoActivity;
import com.jalbetia.ulife.activity.CancelLoginActivity;
import com.jalbetia.ulife.activity.MainActivity;
import com.jalbetia.ulife.activity.R;
import com.jalbetia.ulife.activity.UserMsgListActivity;
import com.jalbetia.ulife.bean.MsgList;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.interfaces.TypedResultInterface;
import com.jalbetia.ulife.model.ViewHolder;
import com.jalbetia.ulife.util.FaceStrUtils;
import com.jalbetia.ulife.util.FaceUtils;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.util.TypedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户留言列表的数据显示与请求
 */
public class UserMsgListAdapter extends CommonAdapter<MsgList> implements TypedResultInterface{
    /**
     * Display mode, fixed at construction: modes 1 and 2 put item type "0" on the right and all
     * other types on the left, while mode 3 reverses that and adds the button handlers; any other
     * value binds no content.
     */
    private int type;
    /**
     * Kind of the last request sent, 1 for cooperate and 2 for issue; onResultSuccess branches on
     * it when a reply arrives, so replies are matched to the most recent tap.
     */
    private int connType=1;
	/**
	 * Poster name shown on the user's own messages in mode 3; setUserName replaces it, and the
	 * change shows on the next bind.
	 */
	private String name;
	private Context context;
	private NetRequestUtil netRequest;
	/**
	 * Ids issued successfully within the last 30 seconds; convert uses this list to re-block rows,
	 * and each TimerTask removes its id when the wait ends.
	 */
	private ArrayList<String> idArry=new ArrayList<String>();
	/**
	 * Id of the message whose issue request is in progress, read by onResultSuccess to find which
	 * rows to block.
	 */
	private String curMsgId;

	/**
	 * context must be a UserMsgListActivity, because successful replies cast it in order to call
	 * refreshData.
	 */
	public UserMsgListAdapter(Context context,List<MsgList> mDatas, int itemLayoutId,String name,int type) {
		super(context,mDatas, itemLayoutId);
		this.context=context;
		this.name=name;
		this.type=type;
	}

	public void setUserName(String username){
		this.name=username;
	}

	@Override
	public void convert(final ViewHolder helper, final MsgList item) {
		//刚发布过的留言暂不可再次发布
		for(int i=0;i<idArry.size();i++){
			if(idArry.get(i).equals(item.getMsgId())){
				item.setFlag(false);
			}
		}
		LinearLayout ll_left=helper.getView(R.id.ll_post_left);
		LinearLayout ll_right=helper.getView(R.id.ll_post_right);
		TextView tv_post_coop=helper.getView(R.id.tv_post_coop);
		TextView tv_post_issue=helper.getView(R.id.tv_post_issue);
		TextView tv_post_alter=helper.getView(R.id.tv_post_alter);

		// Rows are recycled, so each branch sets the visibility of every optional view itself
		// rather than relying on the layout defaults; in modes 1 and 2, type "0" goes in the right
		// bubble with only its decoded content.
		if(type==1){
			if("0".equals(item.getType())){
				ll_left.setVisibility(View.GONE);
				ll_right.setVisibility(View.VISIBLE);
				helper.setText(R.id.tv_time_right,item.getAddTime());

				TextView contentUp = helper.getView(R.id.tv_right_cont_up);
				String contentText = FaceStrUtils.decode(item.getContent());
				contentUp.setText(FaceUtils.getInstance(context).parseFaceString(context, contentText));
				helper.getView(R.id.view_void).setVisibility(View.GONE);
				helper.getView(R.id.tv_blank).setVisibility(View.GONE);
				helper.getView(R.id.tv_right_cont_down).setVisibility(View.GONE);
				helper.getView(R.id.ll_post_btns).setVisibility(View.GONE);
			}else {
				ll_left.setVisibility(View.VISIBLE);
				ll_right.setVisibility(View.GONE);
				helper.setText(R.id.tv_time_left,item.getAddTime());
				// Type "1" shows the decoded content alone, "3" shows a decoded title over decoded
				// content, "4" a decoded title over raw content, and "5" a raw title padded with
				// trailing spaces over raw content; the lower text and view_void2 are hidden only
				// for "1".
				if("1".equals(item.getType())){
					helper.setText(R.id.tv_post_name,item.getMasterName());
					TextView content = helper.getView(R.id.tv_left_cont);
					String contentText = FaceStrUtils.decode(item.getContent());
					content.setText(FaceUtils.getInstance(context).parseFaceString(context, contentText));
					helper.getView(R.id.tv_left_cont_down).setVisibility(View.GONE);
					helper.getView(R.id.view_void2).setVisibility(View.GONE);
				}
				if("3".equals(item.getType())) {
					helper.setText(R.id.tv_post_name,item.getMasterName());
					TextView contentUp = helper.getView(R.id.tv_left_cont);
					String titleText = FaceStrUtils.decode(item.getTitle());
					contentUp.setText(FaceUtils.getInstance(context).parseFaceString(context, titleText));
					TextView contentDown = helper.getView(R.id.tv_left_cont_down);
					String contentText = FaceStrUtils.decode(item.getContent());
					contentDown.setText(FaceUtils.getInstance(context).parseFaceString(context, contentText));
					helper.getView(R.id.tv_left_cont_down).setVisibility(View.VISIBLE);
					helper.getView(R.id.view_void2).setVisibility(View.VISIBLE);
				}
				if("4".equals(item.getType())) {
					helper.setText(R.id.tv_post_name,item.getMasterName());
					TextView contentUp = helper.getView(R.id.tv_left_cont);
					String titleText = FaceStrUtils.decode(item.getTitle());
					contentUp.setText(FaceUtils.getInstance(context).parseFaceString(context, titleText));
					TextView contentDown = helper.getView(R.id.tv_left_cont_down);
					contentDown.setText(item.getContent());
					helper.getView(R.id.tv_left_cont_down).setVisibility(View.VISIBLE);
					helper.getView(R.id.view_void2).setVisibility(View.VISIBLE);
				}
				if("5".equals(item.getType())){
					helper.setText(R.id.tv_post_name,item.getMasterName());
					TextView contentUp = helper.getView(R.id.tv_left_cont);
					contentUp.setText(item.getTitle() + "                            ");
					TextView contentDown = helper.getView(R.id.tv_left_cont_down);
					contentDown.setText(item.getContent());
					helper.getView(R.id.tv_left_cont_down).setVisibility(View.VISIBLE);
					helper.getView(R.id.view_void2).setVisibility(View.VISIBLE);
				}
			}
		}else if(type==2){
			// Mode 2 matches mode 1 for type "0", but left rows take the poster from getName
			// instead of getMasterName, show content without face decoding, and handle only types
			// "1" and "5".
			if("0".equals(item.getType())){
				ll_left.setVisibility(View.GONE);
				ll_right.setVisibility(View.VISIBLE);
				helper.setText(R.id.tv_time_right,item.getAddTime());

				TextView contentUp = helper.getView(R.id.tv_right_cont_up);
				String contentText = FaceStrUtils.decode(item.getContent());
				contentUp.setText(FaceUtils.getInstance(context).parseFaceString(context, contentText));
				helper.getView(R.id.view_void).setVisibility(View.GONE);
				helper.getView(R.id.tv_blank).setVisibility(View.GONE);
				helper.getView(R.id.tv_right_cont_down).setVisibility(View.GONE);
				helper.getView(R.id.ll_post_btns).setVisibility(View.GONE);
			}else {
				ll_left.setVisibility(View.VISIBLE);
				ll_right.setVisibility(View.GONE);
				helper.setText(R.id.tv_time_left,item.getAddTime());
				if("1".equals(item.getType())){
					helper.setText(R.id.tv_post_name,item.getName());
					TextView content = helper.getView(R.id.tv_left_cont);
					content.setText(item.getContent());
					helper.getView(R.id.tv_left_cont_down).setVisibility(View.GONE);
					helper.getView(R.id.view_void2).setVisibility(View.GONE);
				}
				if("5".equals(item.getType())){
					helper.setText(R.id.tv_post_name,item.getName());
					TextView contentUp = helper.getView(R.id.tv_left_cont);
					contentUp.setText(item.getTitle() + "                            ");
					TextView contentDown = helper.getView(R.id.tv_left_cont_down);
					contentDown.setText(item.getContent());
					helper.getView(R.id.tv_left_cont_down).setVisibility(View.VISIBLE);
					helper.getView(R.id.view_void2).setVisibility(View.VISIBLE);
				}
			}
		}else if(type==3){
			// Mode 3 flips the sides: type "0" is the user's own message on the left under the
			// adapter's name, and every other type sits on the right.
			if("0".equals(item.getType())) {
				ll_left.setVisibility(View.VISIBLE);
				ll_right.setVisibility(View.GONE);
				helper.setText(R.id.tv_time_left, item.getAddTime());
				helper.setText(R.id.tv_post_name, name);

				TextView content = helper.getView(R.id.tv_left_cont);
				String contentText = FaceStrUtils.decode(item.getContent());
				content.setText(FaceUtils.getInstance(context).parseFaceString(context, contentText));
				helper.getView(R.id.tv_left_cont_down).setVisibility(View.GONE);
				helper.getView(R.id.view_void2).setVisibility(View.GONE);
			}else{
				ll_left.setVisibility(View.GONE);
				ll_right.setVisibility(View.VISIBLE);
				helper.setText(R.id.tv_time_right,item.getAddTime());
				if("1".equals(item.getType())){
					TextView contentUp = helper.getView(R.id.tv_right_cont_up);
					String contentText = FaceStrUtils.decode(item.getContent());
					contentUp.setText(FaceUtils.getInstance(context).parseFaceString(context, contentText));
					helper.getView(R.id.view_void).setVisibility(View.GONE);
					helper.getView(R.id.tv_blank).setVisibility(View.GONE);
					helper.getView(R.id.tv_right_cont_down).setVisibility(View.GONE);
					helper.getView(R.id.ll_post_btns).setVisibility(View.GONE);
				}
				// Only type "2" makes ll_post_btns visible; types "1", "3", "4" and "5" all hide
				// it.
				if("2".equals(item.getType())){
					TextView contentUp = helper.getView(R.id.tv_right_cont_up);
					String contentText = FaceStrUtils.decode(item.getContent());
					contentUp.setText(FaceUtils.getInstance(context).parseFaceString(context, contentText));
					helper.getView(R.id.view_void).setVisibility(View.GONE);
					helper.getView(R.id.tv_blank).setVisibility(View.VISIBLE);
					helper.getView(R.id.tv_right_cont_down).setVisibility(View.GONE);
					helper.getView(R.id.ll_post_btns).setVisibility(View.VISIBLE);
				}
				if("3".equals(item.getType())){
					TextView contentUp = helper.getView(R.id.tv_right_cont_up);
					String titleText = FaceStrUtils.decode(item.getTitle());
					contentUp.setText(FaceUtils.getInstance(context).parseFaceString(context, titleText));
					TextView contentDown = helper.getView(R.id.tv_right_cont_down);
					String contentText = FaceStrUtils.decode(item.getContent());
					contentDown.setText(FaceUtils.getInstance(context).parseFaceString(context, contentText));
					helper.getView(R.id.view_void).setVisibility(View.VISIBLE);
					helper.getView(R.id.tv_blank).setVisibility(View.VISIBLE);
					helper.getView(R.id.tv_right_cont_down).setVisibility(View.VISIBLE);
					helper.getView(R.id.ll_post_btns).setVisibility(View.GONE);
				}
				if("4".equals(item.getType())) {
					TextView contentUp = helper.getView(R.id.tv_right_cont_up);
					String titleText = FaceStrUtils.decode(item.getTitle());
					contentUp.setText(FaceUtils.getInstance(context).parseFaceString(context, titleText));
					TextView contentDown = helper.getView(R.id.tv_right_cont_down);
					contentDown.setText(item.getContent());
					helper.getView(R.id.view_void).setVisibility(View.VISIBLE);
					helper.getView(R.id.tv_blank).setVisibility(View.VISIBLE);
					helper.getView(R.id.tv_right_cont_down).setVisibility(View.VISIBLE);
					helper.getView(R.id.ll_post_btns).setVisibility(View.GONE);
				}
				if("5".equals(item.getType())){
					TextView contentUp = helper.getView(R.id.tv_right_cont_up);
					contentUp.setText(item.getTitle() + "                            ");
					TextView contentDown = helper.getView(R.id.tv_right_cont_down);
					contentDown.setText(item.getContent());
					helper.getView(R.id.view_void).setVisibility(View.VISIBLE);
					helper.getView(R.id.tv_blank).setVisibility(View.GONE);
					helper.getView(R.id.tv_right_cont_down).setVisibility(View.VISIBLE);
					helper.getView(R.id.ll_post_btns).setVisibility(View.GONE);
				}
			}

			//建立合作
			tv_post_coop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends Type "1" for the tapped message with the stored city and user ids,
					// which are empty strings when absent; each tap builds a new NetRequestUtil,
					// and TypedResult wraps this adapter with connType 1.
					connType = 1;
					HashMap<String, String> listMap = new HashMap<String, String>();
					listMap.put("AreaId", SharedUtil.getString(context,"currentCityId",""));
					listMap.put("Uid", SharedUtil.getString(context,"Uid",""));
					listMap.put("MsgId",item.getMsgId());
					listMap.put("Type","1");
					netRequest = new NetRequestUtil(context);
					netRequest.setResultInterface(new TypedResult(UserMsgListAdapter.this, connType));
					netRequest.requestParams(HttpRequest.HttpMethod.GET,
							"https://ulife.example/admin.php?c=Api&a=alterInformation", listMap);
				}
			});

			//发布
			tv_post_issue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// A false flag means this message was issued within the last 30 seconds, so
                	// the tap only shows a toast. Example: issuing id A succeeds, A's flag goes
                	// false and A joins idArry; a second tap within 30 s toasts, and once the
                	// TimerTask ends the flag is true again.
                	if(!item.isFlag()){
							MyUtils.toastMsg(context,context.getString(R.string.dialog_issue_already));
					}else{
						curMsgId=item.getMsgId();
						connType = 2;
						HashMap<String, String> listMap = new HashMap<String, String>();
						listMap.put("AreaId", SharedUtil.getString(context,"currentCityId",""));
						listMap.put("Uid", SharedUtil.getString(context,"Uid",""));
						listMap.put("MsgId",item.getMsgId());
						listMap.put("Type","2");
						netRequest = new NetRequestUtil(context);
						netRequest.setResultInterface(new TypedResult(UserMsgListAdapter.this, connType) {
							@Override
							public void onResultSuccess(String rev) {
								// Resets curMsgId to this row's id just before the reply is
								// handled, so if another row's issue tap replaced it in the
								// meantime, the rows blocked are still those of the message this
								// reply belongs to.
								curMsgId = item.getMsgId();
								super.onResultSuccess(rev);
							}
						});
						netRequest.requestParams(HttpRequest.HttpMethod.GET,
								"https://ulife.example/admin.php?c=Api&a=alterInformation", listMap);
					}
                }
            });

			//修改
			tv_post_alter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Alter only opens AlterInfoActivity with the message id and sends no request
					// from here.
					Intent intent=new Intent(context, AlterInfoActivity.class);
					intent.putExtra("msgId",item.getMsgId());
					context.startActivity(intent);
				}
			});
		}

	}

	@Override
	public void onResultSuccess(String string) {
			// Parses the reply into ReturnData; a null result, a null retMsg, or any exception
			// thrown during handling all end in the same generic toast.
			Gson gson=new Gson();
			try {
				ReturnData returnData = gson.fromJson(string, ReturnData.class);
			if (returnData!=null&&returnData.getRetMsg()!=null) {
				if (returnData.getRetCode() == 0) {
					// Code 0 means success: for cooperate it toasts and asks the activity to
					// reload; for issue it also blocks the issued message before the reload.
					if(connType==1){
						LogUtil.e("onResultSuccess", "建立合作：" + string);
						MyUtils.toastMsg(context, context.getString(R.string.toast_cooper_build));
						((UserMsgListActivity)context).refreshData();
					}else if(connType==2){
						LogUtil.e("onResultSuccess", "发布：" + string);
						MyUtils.toastMsg(context, context.getString(R.string.toast_cooper_suc));
						// Every row with the issued id is blocked, not just the first match, and
						// the id is kept in idArry so that rows rebound after the reload stay
						// blocked.
						for (int i=0;i<mDatas.size();i++){
							if(mDatas.get(i).getMsgId().equals(curMsgId)){
								mDatas.get(i).setFlag(false);
							}
						}
						idArry.add(curMsgId);
						// THREAD_POOL_EXECUTOR keeps the 30-second sleep from holding up
						// AsyncTasks started with a plain execute(), which share one serial queue.
						new TimerTask(context,curMsgId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						((UserMsgListActivity)context).refreshData();
					}
				}else if (returnData.getRetCode() == 3) {
					// Codes 3 and 4 both log the user out: isLogin is cleared, CanComment and
					// CanPublish are set to 1, MainActivity and any open UserMsgListActivity are
					// finished, and CancelLoginActivity is started; only the toast text differs.
					MyUtils.toastMsg(context, context.getString(R.string.toast_use_dongjie));
					SharedUtil.putBoolean(context, "isLogin", false);
					SharedUtil.putInt(context,"CanComment",1);
					SharedUtil.putInt(context,"CanPublish",1);
					Intent intent = new Intent(context, CancelLoginActivity.class);
					MainActivity.mainActivity.finish();
					if (UserMsgListActivity.userMsgListActivity != null) {
						UserMsgListActivity.userMsgListActivity.finish();
					}
					context.startActivity(intent);
				}else if (returnData.getRetCode() == 4) {
					MyUtils.toastMsg(context, context.getString(R.string.toast_use_null));
					SharedUtil.putBoolean(context, "isLogin", false);
					SharedUtil.putInt(context,"CanComment",1);
					SharedUtil.putInt(context,"CanPublish",1);
					Intent intent = new Intent(context, CancelLoginActivity.class);
					MainActivity.mainActivity.finish();
					if (UserMsgListActivity.userMsgListActivity != null)
						UserMsgListActivity.userMsgListActivity.finish();
						context.startActivity(intent);
				}else{
					// Any other code shows the server's retMsg, which the check above guarantees
					// is non-null here.
					MyUtils.toastMsg(context, returnData.getRetMsg());
				}
			}else{
				MyUtils.toastMsg(context,"返回数据异常，请稍后再试");
			}
			} catch (Exception e) {
				e.printStackTrace();
				MyUtils.toastMsg(context,"返回数据异常，请稍后再试");
			}
	}

	@Override
	public void setConnType(int connType) {
		// Lets the TypedResultInterface side change which reply branch runs next; the click
		// handlers also set connType directly.
		this.connType = connType;
	}

	/**
	 * Failed and cancelled requests show nothing and leave the flags, idArry and connType as they
	 * were, so a failed issue can be tapped again at once.
	 */
	@Override
	public void onResultFail(String string) {

	}

	@Override
	public void onResultCancelled() {

	}


/**
 * An inner class, so it reads the adapter's mDatas and idArry; it waits off the main thread and
 * then lifts the issue block for one id.
 */
class TimerTask extends AsyncTask<Void,Integer,Boolean> {
	private	String  id;
    private Context context;

	TimerTask(Context context,String id){
		this.context = context;
		this.id=id;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// An interrupt ends the wait early but still returns true, so the block is lifted
			// anyway.
			Thread.sleep(30000);//30秒过后再次激活“发布”按钮
		} catch (InterruptedException e) { }
		return true;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Runs on the main thread; it sets the flag of every row with this id back to true and
		// drops the id from idArry, so the next convert no longer re-blocks it.
		for (int i=0;i<mDatas.size();i++){
			if(mDatas.get(i).getMsgId().equals(id)){
				mDatas.get(i).setFlag(result);
			}
		}
		idArry.remove(id);
	}
}
}
