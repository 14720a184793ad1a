/*
 * Runs YdNetAssistant's ping and trace against real network paths and checks, by position, the
 * messages the game hears in Cocos2dxActivity.heard. Before the class runs, shell commands build
 * two network namespaces joined by virtual Ethernet pairs, so PEER is reached one hop away through
 * ROUTER; the namespaces are removed before building and again after the class. The ip and sysctl
 * commands need a Linux host and the rights to change its network setup. Loopback serves as a
 * target with no hop in between.
 */
package com.cybenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtator.ggplay.sgzrtw.GameTest;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class YdNetAssistantTest extends GameTest {

	/**
	 * Expected as the last message of every trace here, for both loopback and PEER.
	 */
	private static final String REACHED = "pushMsg(路由到目标)";
	private static final String ROUTER = "10.77.1.2";
	private static final String PEER = "10.77.2.2";

	/**
	 * With -e the script stops at the first failing command, so a nonzero exit code means some
	 * step failed; inheritIO shows the command output in the test log.
	 */
	private static int sh(String script) {
		try {
			return new ProcessBuilder("sh", "-ec", script).inheritIO().start().waitFor();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A peer host one router away, the router and the peer each in a network namespace of their own. */
	@BeforeClass
	public static void linkPeerBehindARouter() {
		// Removes namespaces left by an earlier run, so the adds below don't fail on names that
		// already exist.
		unlinkPeer();
		// The router namespace forwards IPv4, the host routes the peer subnet through ROUTER, and
		// the peer's default route points back, so replies can return.
		assertEquals(0, sh("""
				ip netns add sgzrtw_router
				ip netns add sgzrtw_peer
				ip link add sgzrtw0 type veth peer name sgzrtw1 netns sgzrtw_router
				ip addr add 10.77.1.1/24 dev sgzrtw0
				ip link set sgzrtw0 up
				ip -n sgzrtw_router addr add 10.77.1.2/24 dev sgzrtw1
				ip -n sgzrtw_router link set sgzrtw1 up
				ip -n sgzrtw_router link add sgzrtw2 type veth peer name sgzrtw3 netns sgzrtw_peer
				ip -n sgzrtw_router addr add 10.77.2.1/24 dev sgzrtw2
				ip -n sgzrtw_router link set sgzrtw2 up
				ip netns exec sgzrtw_router sysctl -qw net.ipv4.ip_forward=1
				ip -n sgzrtw_peer addr add 10.77.2.2/24 dev sgzrtw3
				ip -n sgzrtw_peer link set sgzrtw3 up
				ip -n sgzrtw_peer route add default via 10.77.2.1
				ip route add 10.77.2.0/24 via 10.77.1.2
				"""));
	}

	@AfterClass
	public static void unlinkPeer() {
		// Errors are discarded and the commands end in true, so cleanup succeeds even when the
		// namespaces don't exist.
		sh("ip netns del sgzrtw_peer 2>/dev/null || true; ip netns del sgzrtw_router 2>/dev/null || true");
	}

	/** The peer answers no echo request for a second: the one probe sent in it gets no reply. */
	private static void peerLosesOneProbe() {
		assertEquals(0, sh("ip netns exec sgzrtw_peer sysctl -qw net.ipv4.icmp_echo_ignore_all=1"));
		// runAsync on a delayed executor returns at once, and the task that turns replies back on
		// runs a second later.
		CompletableFuture.runAsync(() -> sh("ip netns exec sgzrtw_peer sysctl -qw net.ipv4.icmp_echo_ignore_all=0"),
				CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
	}

	@Test
	public void pingAndTracePushesRepliesThenReachesTheTarget() {
		// A count of 2 gives five messages: a start line, probes 1 and 2, a route-test start, and
		// the arrival, with no hop between loopback and itself.
		YdNetAssistant.pingAndTrace("127.0.0.1", "2");
		assertEquals(5, Cocos2dxActivity.heard.size());
		assertEquals("pushMsg(开始网络连接性测试)", Cocos2dxActivity.heard.get(0));
		assertTrue(Cocos2dxActivity.heard.get(1).startsWith("pushMsg(通讯序号=1  通讯耗时="));
		assertTrue(Cocos2dxActivity.heard.get(2).startsWith("pushMsg(通讯序号=2  通讯耗时="));
		assertEquals(Arrays.asList("pushMsg(开始网络路由测试)", REACHED), Cocos2dxActivity.heard.subList(3, 5));
	}

	@Test
	public void lostReplyIsATimeoutAndTheTraceGoesHopByHop() {
		peerLosesOneProbe();
		YdNetAssistant.pingAndTrace(PEER, "2");
		// Probe 1 falls in the second without replies and is reported as a timeout; probe 2 gets a
		// reply. Index 4 is the ROUTER hop and index 5 the arrival.
		assertEquals("pushMsg(通讯序号= 1 请求超时)", Cocos2dxActivity.heard.get(1));
		assertTrue(Cocos2dxActivity.heard.get(2).startsWith("pushMsg(通讯序号=2  通讯耗时="));
		assertTrue(Cocos2dxActivity.heard.get(4).startsWith("pushMsg(路由节点=" + ROUTER + " 通讯耗时="));
		assertEquals(REACHED, Cocos2dxActivity.heard.get(5));
	}

	@Test
	public void unknownHostCannotBeResolved() {
		// A name under the .invalid domain never resolves; the failure message is expected exactly
		// twice and nothing else.
		YdNetAssistant.pingAndTrace("no-such-host.invalid", "1");
		assertEquals(Arrays.asList("pushMsg(域名解析失败)", "pushMsg(域名解析失败)"), Cocos2dxActivity.heard);
	}

	@Test
	public void pingRunsInTheBackgroundUntilStopped() throws Exception {
		// ping without a count must run five probes, so index 5 is probe 5 after the start line at
		// index 0.
		YdNetAssistant.ping("127.0.0.1");
		awaitHeard(REACHED);
		assertTrue(Cocos2dxActivity.heard.get(5).startsWith("pushMsg(通讯序号=5  通讯耗时="));

		Cocos2dxActivity.heard.clear();
		YdNetAssistant.ping("127.0.0.1");
		// stoptest right after ping must stop the background run, so even after two seconds and a
		// looper turn, the arrival message must not be heard.
		YdNetAssistant.stoptest();
		Thread.sleep(2000);
		idle();
		assertFalse(Cocos2dxActivity.heard.contains(REACHED));
	}

	@Test
	public void backgroundPingTimesOutALostReplyAndTracesHopByHop() {
		peerLosesOneProbe();
		YdNetAssistant.ping(PEER);
		awaitHeard(REACHED);
		// With five probes at indices 1 to 5 and the route-test start at 6, index 7 is the ROUTER
		// hop.
		assertEquals("pushMsg(通讯序号= 1 请求超时)", Cocos2dxActivity.heard.get(1));
		assertTrue(Cocos2dxActivity.heard.get(7).startsWith("pushMsg(路由节点=" + ROUTER + " 通讯耗时="));
	}
}
