// Part of the stand-in cloud service (see CloudServer): the command relay on TCP 3478 between the app and the box.
package standin;

import com.jieli.kay.devwidectrl.NConstants;
import com.jieli.kay.devwidectrl.coder.BuildData;
import com.jieli.kay.devwidectrl.coder.RcvProtocal;
import com.jieli.kay.devwidectrl.coder.SendProtocal;

import jieli.kay.devwlanctrl.coder.AESTest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud's command relay (cmd-proxy.example / proxy.server.example, TCP 3478), part of
 * {@link CloudServer}: a plain server that lets the app's NetCtrl / NetDeviceManager / WideClient run.
 * Frames are the JL frames of com.jieli.kay.devwidectrl.coder (20-byte header, TLVs, CRC from BuildData).
 * Requests to the relay itself have drid 0 and get a reply with the same cmd and SID 0:
 * register (15) and login (1) of users (TLV 6 name, TLV 8 HMAC of the password, checked against the
 * registered one; "guest" refused), bind (9), key update (16), delete (17) and download (18) of bound boxes.
 * A refused request gets TLV 9 (error) with a 2-byte code: 0400 bad frame, 0401 not allowed / wrong
 * password or key, 0403 guest, 0404 unknown, 0405 user exists.
 * A box logs in with cmd 1 and TLV 0x8001 (its 24-byte uuid) plus, if it has one, TLV 8 (its key, sealed
 * with AESTest.encrypt); it gets its id (drid) back, and its bound users get inform (8) frames when it comes
 * and goes. Data frames (cmd 6 app to box, 7 box to app) are passed unchanged, by their drid, between a
 * logged-in user and a box bound to that user; one for a box that is not there gets inform status 0.
 */
class CloudRelay implements NConstants {

	private static final int LIFETIME = 3600;
	private static final short ATTR_ID = ATTR_LIFETIME;

	/** A box known to the relay. */
	static class Box {
		String uuid;
		int id;
		byte[] key;
	}

	private final CloudServer cloud;
	private final ServerSocket server;
	private final Map<String, Box> boxes = new HashMap<String, Box>();
	private final Map<Integer, Conn> online = new HashMap<Integer, Conn>();
	private final List<Conn> conns = new ArrayList<Conn>();

	CloudRelay(CloudServer cloud, int port) throws IOException {
		this.cloud = cloud;
		server = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::accept, "cloud-relay");
		t.setDaemon(true);
		t.start();
	}

	int port() { return server.getLocalPort(); }

	void close() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		synchronized (cloud) {
			for (Conn c : new ArrayList<Conn>(conns)) {
				c.close();
			}
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				s.setTcpNoDelay(true);
				Conn c = new Conn(s);
				synchronized (cloud) {
					conns.add(c);
				}
				c.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One connection: a user (after login), a box (after its login) or nobody yet. */
	class Conn extends Thread {
		final Socket socket;
		final OutputStream out;
		CloudServer.User user;
		Box box;
		int version = 1;                                          // the peer's protocol version, echoed back

		Conn(Socket s) throws IOException {
			super("cloud-relay-conn");
			setDaemon(true);
			socket = s;
			out = s.getOutputStream();
		}

		int id() { return user != null ? user.id : box != null ? box.id : 0; }

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] frame = new byte[20];
					in.readFully(frame);
					int len = (frame[4] & 0xff) << 8 | frame[5] & 0xff;
					int mode = (short) ((frame[0] & 0xff) << 8 | frame[1] & 0xff);
					if (!BuildData.checkMode(mode) || len < 24) {
						break;                                   // out of step: no way to find the next frame
					}
					frame = Arrays.copyOf(frame, len);
					in.readFully(frame, 20, len - 20);
					RcvProtocal p = RcvProtocal.createRcvSrPro(frame);
					synchronized (cloud) {
						if (!BuildData.checkCrc32(frame.length, frame)) {
							error(p.SrCmd, 400);
						} else if (p.SrDrid != 0 || p.SrCmd == CMD_APP_SEND_DEVICE_DATA || p.SrCmd == CMD_DEVICE_SEND_APP_DATA) {
							forward(p, frame);
						} else {
							request(p);
						}
					}
				}
			} catch (IOException e) {
				// peer gone
			} finally {
				close();
			}
		}

		void send(byte[] frame) {
			try {
				synchronized (out) {
					out.write(frame);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
			synchronized (cloud) {
				conns.remove(this);
				if (id() != 0 && online.get(id()) == this) {
					online.remove(id());
					if (box != null) {
						inform(box, 0);
					}
				}
			}
		}

		/** A request to the relay itself. */
		private void request(RcvProtocal p) {
			version = p.SrVersion;
			Map<Integer, byte[]> t = tlvs(p.SrCharterBuf);
			if (t == null) {
				error(p.SrCmd, 400);
				return;
			}
			if (p.SrCmd == REGISTER || p.SrCmd == LOGIN && !t.containsKey(ATTR_UUID & 0xffff)) {
				byte[] name = t.get((int) ATTR_USERNAME), hmac = t.get((int) ATTR_PWD);
				if (name == null || hmac == null) {
					error(p.SrCmd, 400);
					return;
				}
				String n = new String(name);
				CloudServer.User u = cloud.users.get(n);
				if (GUESTUSER.equalsIgnoreCase(n)) {
					error(p.SrCmd, 403);
				} else if (p.SrCmd == REGISTER) {
					if (u != null && u.hmac != null) {
						error(p.SrCmd, 405);
						return;
					}
					if (u == null) {
						cloud.users.put(n, u = new CloudServer.User(n));
					}
					u.hmac = hmac;
					u.id = cloud.newId();
					u.ftpPwd = cloud.newFtpPwd();
					reply(REGISTER, tlv(ATTR_USERNAME, name));
				} else if (u == null || u.hmac == null) {
					error(p.SrCmd, 404);
				} else if (!Arrays.equals(u.hmac, hmac)) {
					error(p.SrCmd, 401);
				} else {
					user = u;
					online.put(u.id, this);
					reply(LOGIN, tlv(ATTR_ID, ints(u.id, LIFETIME)), tlv(ATTR_USERNAME, name), tlv(ATTR_PWD, u.ftpPwd.getBytes()));
				}
				return;
			}
			if (p.SrCmd == LOGIN) {
				byte[] uuid = t.get(ATTR_UUID & 0xffff);
				String hex = RcvProtocal.byteToHexString(uuid);
				Box b = boxes.get(hex);
				if (b == null) {
					boxes.put(hex, b = new Box());
					b.uuid = hex;
					b.id = cloud.newId();
				}
				if (t.containsKey((int) ATTR_PWD)) {
					b.key = t.get((int) ATTR_PWD);
				}
				box = b;
				online.put(b.id, this);
				reply(LOGIN, tlv(ATTR_ID, ints(b.id, LIFETIME)), tlv(ATTR_UUID, uuid));
				inform(b, 1);
				return;
			}
			if (user == null) {
				error(p.SrCmd, 401);
				return;
			}
			byte[] uuid = t.get(ATTR_UUID & 0xffff), key = t.get((int) ATTR_PWD);
			String hex = uuid == null ? null : RcvProtocal.byteToHexString(uuid);
			switch (p.SrCmd) {
			case CMD_BIND_DEV: {
				if (uuid == null || key == null) {
					error(p.SrCmd, 400);
					break;
				}
				Box b = boxes.get(hex);
				if (b != null && b.key != null && !sameKey(b.key, key)) {
					error(p.SrCmd, 401);
					break;
				}
				if (b != null) {
					user.bound.put(hex, key);
				}
				reply(CMD_BIND_DEV, tlv(ATTR_UUID, concat(uuid, ints(b == null ? -1 : b.id))));
				break;
			}
			case CMD_BIND_UPDATE_KEY:
				if (uuid == null || key == null || !user.bound.containsKey(hex)) {
					error(p.SrCmd, uuid == null || key == null ? 400 : 404);
					break;
				}
				user.bound.put(hex, key);
				if (boxes.containsKey(hex)) {
					boxes.get(hex).key = key;
				}
				reply(CMD_BIND_UPDATE_KEY, tlv(ATTR_UUID, uuid), tlv(ATTR_PWD, key));
				break;
			case CMD_BIND_DELETE:
				if (uuid == null || user.bound.remove(hex) == null) {
					error(p.SrCmd, uuid == null ? 400 : 404);
					break;
				}
				reply(CMD_BIND_DELETE, tlv(ATTR_UUID, uuid));
				break;
			case CMD_BIND_DOWNLOAD: {
				JSONObject all = new JSONObject();
				try {
					for (Map.Entry<String, byte[]> e : user.bound.entrySet()) {
						all.put(e.getKey(), new SendProtocal().byteToHexString(e.getValue()));
					}
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				reply(CMD_BIND_DOWNLOAD, tlv(ATTR_DATA, all.toString().getBytes()));
				break;
			}
			default:
				error(p.SrCmd, 400);
			}
		}

		/** A frame between a user and a box: passed on unchanged when the two are bound. */
		private void forward(RcvProtocal p, byte[] frame) {
			if (id() == 0 || p.SrSrid != id()) {
				error(p.SrCmd, 401);
				return;
			}
			Conn to = online.get(p.SrDrid);
			if (to == null) {
				if (user != null) {
					reply(CMD_INFORM, tlv(ATTR_SOCKET_STATE, ints(p.SrDrid, 0)));
				}
				return;
			}
			boolean bound = user != null && to.box != null && user.bound.containsKey(to.box.uuid)
					|| box != null && to.user != null && to.user.bound.containsKey(box.uuid);
			if (bound) {
				to.send(frame);
			} else {
				error(p.SrCmd, 403);
			}
		}

		private void reply(short cmd, byte[]... tlvs) {
			send(frame(version, cmd, id(), concat(tlvs)));
		}

		private void error(short cmd, int code) {
			reply(cmd, tlv(ATTR_ERROR, new byte[] { (byte) (code / 100), (byte) (code % 100) }));
		}
	}

	/** Tells every logged-in user bound to the box that it came (1) or went (0). */
	private void inform(Box b, int status) {
		for (Conn c : new ArrayList<Conn>(online.values())) {
			if (c.user != null && c.user.bound.containsKey(b.uuid)) {
				c.send(frame(c.version, CMD_INFORM, c.user.id, tlv(ATTR_SOCKET_STATE, ints(b.id, status))));
			}
		}
	}

	private static byte[] frame(int version, short cmd, int drid, byte[] body) {
		byte[] head = new SendProtocal().proNetSrSendHead(version, 20 + body.length + 4, 0, drid, cmd, 0, NET_SERVER_TAG);
		byte[] data = concat(head, body);
		return concat(data, BuildData.proCrc32(data));
	}

	private static byte[] tlv(short tag, byte[] value) {
		return new SendProtocal().proCharterByte(tag, value, false);
	}

	/** TLVs of a request body, each value padded to 4 bytes; null when a length runs past the end. */
	private static Map<Integer, byte[]> tlvs(byte[] b) {
		Map<Integer, byte[]> m = new HashMap<Integer, byte[]>();
		for (int i = 0; i + 4 <= b.length; ) {
			int tag = (b[i] & 0xff) << 8 | b[i + 1] & 0xff, len = (b[i + 2] & 0xff) << 8 | b[i + 3] & 0xff;
			if (i + 4 + len > b.length) {
				return null;
			}
			m.put(tag, Arrays.copyOfRange(b, i + 4, i + 4 + len));
			i += 4 + SendProtocal.calu4(len);
		}
		return m;
	}

	private static boolean sameKey(byte[] a, byte[] b) {
		try {
			return Arrays.equals(AESTest.decrypt(a), AESTest.decrypt(b));
		} catch (Exception e) {
			return false;
		}
	}

	private static byte[] ints(int... v) {
		byte[] b = new byte[v.length * 4];
		for (int i = 0; i < v.length; i++) {
			System.arraycopy(new SendProtocal().contructIntTo4B(v[i]), 0, b, i * 4, 4);
		}
		return b;
	}

	private static byte[] concat(byte[]... parts) {
		int n = 0;
		for (byte[] p : parts) {
			n += p.length;
		}
		byte[] all = new byte[n];
		n = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, all, n, p.length);
			n += p.length;
		}
		return all;
	}
}
