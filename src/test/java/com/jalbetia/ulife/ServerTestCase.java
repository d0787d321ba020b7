package com.jalbetia.ulife;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.jalbetia.ulife.server.StandInServer;
import com.jalbetia.ulife.server.User;
import com.jalbetia.ulife.util.SharedUtil;

import org.junit.After;
import org.junit.Before;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * 测试基类：每个测试一个后端替身（经代理设置接入），并提供登录状态和等待回复的工具。
 */
public abstract class ServerTestCase {

	protected StandInServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		// EventBus.getDefault() 是静态的：前面测试的界面还订阅着（用着旧的 prefs），每个测试换一个新的。
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
		server = StandInServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** 像登录成功那样写入用户（LoginActivity 写的那些键），并选好当前区域。 */
	protected User loginAs(String phone) {
		User u = server.store.userByPhone(phone);
		SharedUtil.putBoolean(context, "isLogin", true);
		SharedUtil.putString(context, "Uid", u.Uid);
		SharedUtil.putString(context, "Type", u.Type);
		SharedUtil.putString(context, "Name", u.Name);
		SharedUtil.putString(context, "Image", u.Image);
		SharedUtil.putString(context, "Phone", u.Phone);
		SharedUtil.putString(context, "currentCity", com.jalbetia.ulife.server.Store.SEED_AREA_NAME);
		SharedUtil.putString(context, "currentCityId", "52");
		return u;
	}

	/** 让主线程处理消息（时钟每轮前进 20 毫秒，postDelayed 的也会执行），直到条件成立（最多 10 秒）。 */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
