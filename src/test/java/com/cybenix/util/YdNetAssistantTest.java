package com.cybenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtator.ggplay.sgzrtw.GameTest;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;

import java.util.Arrays;

public class YdNetAssistantTest extends GameTest {

	private static final String REACHED = "pushMsg(路由到目标)";

	@Test
	public void pingAndTracePushesRepliesThenReachesTheTarget() {
		YdNetAssistant.pingAndTrace("127.0.0.1", "2");
		assertEquals(5, Cocos2dxActivity.heard.size());
		assertEquals("pushMsg(开始网络连接性测试)", Cocos2dxActivity.heard.get(0));
		assertTrue(Cocos2dxActivity.heard.get(1).startsWith("pushMsg(通讯序号=1  通讯耗时="));
		assertTrue(Cocos2dxActivity.heard.get(2).startsWith("pushMsg(通讯序号=2  通讯耗时="));
		assertEquals(Arrays.asList("pushMsg(开始网络路由测试)", REACHED), Cocos2dxActivity.heard.subList(3, 5));
	}

	@Test
	public void unknownHostCannotBeResolved() {
		YdNetAssistant.pingAndTrace("no-such-host.invalid", "1");
		assertEquals(Arrays.asList("pushMsg(域名解析失败)", "pushMsg(域名解析失败)"), Cocos2dxActivity.heard);
	}

	@Test
	public void pingRunsInTheBackgroundUntilStopped() throws Exception {
		YdNetAssistant.ping("127.0.0.1");
		awaitHeard(REACHED);
		assertTrue(Cocos2dxActivity.heard.get(5).startsWith("pushMsg(通讯序号=5  通讯耗时="));

		Cocos2dxActivity.heard.clear();
		YdNetAssistant.ping("127.0.0.1");
		YdNetAssistant.stoptest();
		Thread.sleep(2000);
		idle();
		assertFalse(Cocos2dxActivity.heard.contains(REACHED));
	}
}
