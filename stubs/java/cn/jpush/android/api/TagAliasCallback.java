package cn.jpush.android.api;

import java.util.Set;

/**
 * 替身：极光推送（JPush）SDK 的 TagAliasCallback（本环境没有推送服务）。setAlias 完成后回调。
 */
public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
