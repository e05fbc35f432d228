/*
 * Holds one shared instance that turns queued items into a byte-limited packet while a timed
 * window is open. a(int) opens the window, g() closes it once c milliseconds have passed since
 * d_3, and d() reports whether the window is open and f_2 still has items. e() calls b(), which
 * writes a header to an in-memory transport and then takes items from the tail of the list from
 * f_2. Each item is converted by a(...), and items are added until the written size passes the
 * cap. a(XMPushService) must run first, because e(), f() and b() read field e.
 */
package com.xiaomi.stats;

import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.service.ba;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.thrift.protocol.k;

public class f {
	
	private String a_3;

	private boolean b_3 = false;

	private long d_3;

	private int c;

	private e e;

	private com.xiaomi.channel.commonutils.stats.a f_2;

	private com.xiaomi.push.thrift.b a(com.xiaomi.channel.commonutils.stats.a.a_2 event) {
		com.xiaomi.push.thrift.b p = null;
		// A zero a field means the item carries its own object, which is used only when it is
		// already a point. Otherwise a fresh point from f() is marked as a counter and filled from
		// the item's a and b fields.
		if (event.a == 0) {
			// get raw point
			if (event.c instanceof com.xiaomi.push.thrift.b) {
				p = (com.xiaomi.push.thrift.b) event.c;
			}
		} else {
			// counter
			p = f();
			p.a(com.xiaomi.push.thrift.a.CHANNEL_STATS_COUNTER.a());
			p.c(event.a);
			p.c(event.b);
		}
		return p;
	}

	private com.xiaomi.push.thrift.c b(int maxBytes) {
		List<com.xiaomi.push.thrift.b> pointList = new ArrayList<com.xiaomi.push.thrift.b>();
		com.xiaomi.push.thrift.c packet = new com.xiaomi.push.thrift.c(a_3, pointList);
		if (!com.xiaomi.channel.commonutils.network.d.e(e.a_3)) {
			packet.a(com.xiaomi.channel.commonutils.android.d.j(e.a_3));
		}

		org.apache.thrift.transport.b mem = new org.apache.thrift.transport.b(maxBytes);
		org.apache.thrift.protocol.e protocol = new k.a().a(mem);

		try {
			// The header is written before any item, so its bytes count toward the cap. A write
			// error is ignored, and the header stays in the packet.
			packet.b(protocol);
		} catch (org.apache.thrift.f e1) {

		}

		LinkedList<com.xiaomi.channel.commonutils.stats.a.a_2> tmp = f_2.c();
		try {
			while (tmp.size() > 0) {
				com.xiaomi.channel.commonutils.stats.a.a_2 item = tmp.getLast();
				com.xiaomi.push.thrift.b point = a(item);
				if (point != null) {
					point.b(protocol);
				}

				// The point has already been written when this check fails, so the size can end
				// past maxBytes. That point is neither added nor removed, so it stays in the list.
				if (mem.a_() > maxBytes) {
					// exit loop, the packet size limit is exceeded.
					break;
				} else {
					if (point != null) {
						pointList.add(point);
					}
					// Items that give no point are still removed, so they are dropped rather than
					// blocking the loop.
					tmp.removeLast();
				}
			}
		} catch (NoSuchElementException nee) {
		} catch (org.apache.thrift.f ste) {
		}
		return packet;
	}

	public static f a() {
		return a.a;
	}

	public static e b() {
		// Locks the same monitor as the synchronized methods, so the read of e is ordered with
		// a(XMPushService).
		synchronized (a()) {
			return a().e;
		}
	}

	static class a {
		static final f a = new f();
	}

	public f() {
		f_2 = com.xiaomi.channel.commonutils.stats.a.a();
	}

	private void g() {
		long currentTimeMs = System.currentTimeMillis();
		// The window closes only when checked here, through d(). Until then c() can still return
		// true after expiry.
		if (b_3 && currentTimeMs - d_3 > c) {
			b_3 = false;
			d_3 = 0;
		}
	}

	public void a(int duration) {
		if (duration <= 0)
			return;

		long currentTimeMs = System.currentTimeMillis();
		// Seconds to milliseconds in long, so long durations reach the 7-day cap instead of
		// overflowing.
		long dotDuration = duration * 1000L;

		// For example, 604800 seconds or more gives 604800000 ms, which still fits the int cast
		// below.
		final int maxDotDuration = 7 * 24 * 60 * 60 * 1000; // 7 days.
		if (dotDuration > maxDotDuration) {
			dotDuration = maxDotDuration;
		}

		// A repeat call with the same duration while the window is open keeps the first start
		// time. A new duration or a closed window restarts it.
		if (c != dotDuration || !b_3) {
			b_3 = true;
			d_3 = currentTimeMs;
			c = (int) dotDuration;
			com.xiaomi.channel.commonutils.logger.b.c("enable dot duration = " + dotDuration + " start = " + d_3);
		}
	}

	synchronized void a(com.xiaomi.push.thrift.b p) {
		f_2.a(p);
	}

	public boolean c() {
		return b_3;
	}

	boolean d() {
		g();

		return b_3 && f_2.b() > 0;
	}

	synchronized com.xiaomi.push.thrift.c e() {
		if (d()) {
			// The cap is 375 bytes when the check on e.a_3 is false, and 750 bytes otherwise.
			int maxBytes = !com.xiaomi.channel.commonutils.network.d.e(e.a_3) ? 375 : 750;
			return b(maxBytes);
		}
		return null;
	}

	synchronized com.xiaomi.push.thrift.b f() {
		com.xiaomi.push.thrift.b p = new com.xiaomi.push.thrift.b();
		p.a(com.xiaomi.channel.commonutils.network.d.k(e.a_3));
		p.a_3 = 0;
		p.c = 1;
		p.d((int) (System.currentTimeMillis() / 1000));
		if (e.b_3 != null) {
			p.e(e.b_3.g());
		}
		return p;
	}

	public synchronized void a(XMPushService service) {
		e = new e(service);
		String bc = "";
		a_3 = bc;
		ba.a().a(new g(this));
	}
}
