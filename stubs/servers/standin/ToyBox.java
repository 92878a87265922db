// Stand-in for the toy box, a Wi-Fi device that can't be had: discovery, control, fast track, command port and
// FTP on loopback, each answer computed from what it receives (started by tests, the start class, or alone).
package standin;

import com.jieli.kay.devwidectrl.NConstants;
import com.jieli.kay.devwidectrl.coder.BuildData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jieli.kay.devwlanctrl.coder.AESTest;
import jieli.kay.devwlanctrl.coder.DeviceData;
import jieli.kay.devwlanctrl.coder.ReceiveProtocal;
import jieli.kay.devwlanctrl.coder.SendProtocal;
import protocal.BTCBW;
import protocal.BTCFrameAdapter;

/**
 * Stand-in for the toy box, a Wi-Fi device that can't be had here: a plain program on loopback that answers
 * the protocols the app's code speaks, each answer computed from what it receives and from its own state
 * (name, uuid, key, volume, mode, battery, files). It is no copy of the device's firmware.
 * - UDP discovery on its own loopback address (default 127.0.0.2, port 1920; the app binds 1920 too and
 *   its System property wifibox.broadcast points here), answered to the request's source; the answer tells station
 *   mode, or access-point mode (direct connect) for a box started after {@link #accessPoint(boolean)};
 * - TCP control (LAN frames built and checked with the project's coder classes): activation and key change,
 *   acks, heartbeats, the 0x8006 port query, status replies, the box player CBW/CSW frames (volume set to the
 *   level asked, seek; the playing file's position and length, from the file, reported each second while it plays),
 *   the firmware upgrade
 *   (class 0x34: it asks the cloud at update.example:8080 for a newer version, downloads, installs) and power off
 *   (class 0x33 command 0x33: it ends its sessions and stops answering);
 * - the cloud relay (cmd-proxy.example:3478, the stand-in CloudRelay): the box logs in with its uuid and key (again
 *   after each key change, retrying while no relay is up) and answers relayed frames as LAN ones, one session a user;
 * - fast track, CTP command port and FTP: {@link BoxLinks}.
 * Start in-process with {@code new ToyBox(dir).start()} / {@link #stop()}, or alone:
 * {@code java standin.ToyBox [host] [tcpPort] [ctpPort] [ftpPort] [dir] [ap]} (port 0 = any free port, ftpPort -1 = no FTP,
 * "ap" = access-point mode).
 */
public class ToyBox {
	static final int VERSION = 1, DISCOVERY_PORT = 1920;
	static final int MODE_MUSIC = 1, MODE_NETWORK = 2, MODE_RADIO = 3, MODE_RTC = 4;
	static final String[] MODE_NAMES = {"", "music", "network", "radio", "rtc"};
	static final byte STOP = 1, PLAY = 2, PAUSE = 3;
	/** How long a game, quiz or show started on the box runs before it reports itself over. */
	static final long ACTIVITY_MS = 10000, PHOTO_READY_MS = 1500;
	static final String RELAY_HOST = "cmd-proxy.example", UPDATE_URL = "http://update.example:8080/R1/robot/update";
	static final int RELAY_PORT = 3478;

	final String host, name, password;
	final byte[] uuid;
	final String ftpPwd;
	final File dir;
	final BoxLinks links;
	volatile String key;
	volatile String ssid = "";
	volatile int volume = 12, battery = 4, eq, cycle;
	volatile int firmware = 3;                         // firmware version, reported in the upgrade status (class 0x34)
	volatile int upgradeState, upgradeTo, upgradePercent; // 0 idle, 3 downloading, 4 downloaded; the version fetched
	volatile byte mode = MODE_MUSIC, playState = STOP;
	volatile int playing = -1;                         // sclust of the file the box plays, -1 none
	volatile int position;                             // seconds into the playing file
	volatile boolean accessPoint;                      // access-point mode (the phone joins the box's own Wi-Fi)
	volatile int drive = -1;                           // -1 not driving, 0 drive mode entered, else the last D-pad code
	/** How long a game, quiz or show runs on this box before it reports itself over; tests may shorten it. */
	public volatile long activityMs = ACTIVITY_MS;
	volatile long rtcOffset;                           // box clock = system clock + offset
	volatile int[] alarm;                              // y, m(1-12), d, h, min, mode, onoff
	final Set<String> users = new LinkedHashSet<String>();
	final Map<Integer, Long> activities = new LinkedHashMap<Integer, Long>(); // status cmd -> start time
	volatile long photoSession;                         // 0 = no photo session
	volatile List<String> show = new ArrayList<String>(); // the last show program (class 0x33 command 0x30), decoded
	final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	/** What the box was told, in order: "class command" of each command ("0x34 81"), and "order code" of each order (class 0x33). */
	public final List<String> received = new CopyOnWriteArrayList<String>();
	final Map<Integer, Session> relayed = new ConcurrentHashMap<Integer, Session>(); // relay user id -> session
	private volatile Socket relay;
	private volatile int relayId;                      // the box's id on the relay, 0 = not logged in
	private int tcpPort;
	private DatagramSocket udp;
	private ServerSocket control;
	private volatile boolean running;

	public ToyBox(File dir) {
		this("127.0.0.2", 0, 0, -1, dir, "ToyBox", "12345678");
	}

	/**
	 * @param ftpPort port of the box's FTP server on 127.0.0.1 (21 in the app's code), -1 for none
	 * @param password the box password (printed on the box); the factory key is it padded with "00000000"
	 */
	public ToyBox(String host, int tcpPort, int ctpPort, int ftpPort, File dir, String name, String password) {
		this.host = host;
		this.tcpPort = tcpPort;
		this.dir = dir;
		this.name = name;
		this.password = password;
		this.key = password + "00000000";
		this.uuid = Arrays.copyOf(sha256("toybox:" + name), 24);
		byte[] r = new byte[4];
		new SecureRandom().nextBytes(r);
		this.ftpPwd = ReceiveProtocal.byteToHexString(r);
		this.links = new BoxLinks(this, ctpPort, ftpPort);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		alarm = new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 7, 0, 1, 0};
	}

	public String uuidHex() {
		return ReceiveProtocal.byteToHexString(uuid);
	}

	public String key() {
		return key;
	}

	public int firmware() {
		return firmware;
	}

	/** True while the box is up (until it is stopped or powered off). */
	public boolean running() {
		return running;
	}

	/** The steps of the last show program the box got: "song sclust", "light code state @time", "move code value @time". */
	public List<String> show() {
		return show;
	}

	public File mediaDir() {
		return links.mediaDir();
	}

	/** Access-point mode (true) or station mode, as the discovery answer tells it; set before {@link #start()}. */
	public ToyBox accessPoint(boolean ap) {
		accessPoint = ap;
		return this;
	}

	public int volume() {
		return volume;
	}

	/** The name of the file the box plays, null when it plays none. */
	public String playing() {
		return playState == PLAY && playing >= 0 ? links.name(playing) : null;
	}

	/** Seconds into the playing file. */
	public int position() {
		return position;
	}

	/** The drive state: -1 out of drive mode, 0 in it and standing, else the last D-pad code (17 = stop). */
	public int drive() {
		return drive;
	}

	public synchronized ToyBox start() throws Exception {
		InetAddress addr = InetAddress.getByName(host);
		links.start(addr);
		udp = new DatagramSocket(null);
		udp.setReuseAddress(true);
		udp.bind(new InetSocketAddress(addr, DISCOVERY_PORT));
		control = new ServerSocket(tcpPort, 8, addr);
		tcpPort = control.getLocalPort();
		running = true;
		daemon("toybox-udp", new Runnable() {
			public void run() {
				discovery();
			}
		});
		daemon("toybox-progress", new Runnable() {
			public void run() {
				progress();
			}
		});
		daemon("toybox-tcp", new Runnable() {
			public void run() {
				accept();
			}
		});
		daemon("toybox-relay", new Runnable() {
			public void run() {
				relayLink();
			}
		});
		System.out.println("ToyBox \"" + name + "\" uuid " + uuidHex() + " on " + host + ": udp " + DISCOVERY_PORT
				+ ", control " + tcpPort + ", ctp " + links.ctpPort() + ", ftp " + links.ftpPort() + ", files " + dir);
		return this;
	}

	public synchronized void stop() {
		running = false;
		close(udp);
		close(control);
		close(relay);
		for (Session s : sessions)
			close(s.socket);
		links.stop();
	}

	static Thread daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
		}
	}

	static byte[] sha256(String s) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] u16(int v) {
		return new byte[] {(byte) (v >> 8), (byte) v};
	}

	static int u16(byte[] b, int p) {
		return (b[p] & 0xff) << 8 | b[p + 1] & 0xff;
	}

	static byte[] u32(int v) {
		return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
	}

	static int u32(byte[] b, int p) {
		return (b[p] & 0xff) << 24 | (b[p + 1] & 0xff) << 16 | (b[p + 2] & 0xff) << 8 | b[p + 3] & 0xff;
	}

	/** A LAN frame: header (version, length, SID = type << 24 | seq), the blocks, then the CRC. */
	static byte[] frame(int seq, int type, byte[]... blocks) {
		int n = 24;
		for (byte[] b : blocks)
			n += b.length;
		byte[] f = new byte[n];
		System.arraycopy(new SendProtocal().proTCPHead(VERSION, n, seq, (byte) type), 0, f, 0, 20);
		int p = 20;
		for (byte[] b : blocks) {
			System.arraycopy(b, 0, f, p, b.length);
			p += b.length;
		}
		System.arraycopy(BuildData.proCrc32(Arrays.copyOf(f, n - 4)), 0, f, n - 4, 4);
		return f;
	}

	/** The TLV blocks of a frame: the data block 0x0013 is padded to 16, the others to 4. */
	static Map<Integer, byte[]> blocks(byte[] f) {
		Map<Integer, byte[]> m = new LinkedHashMap<Integer, byte[]>();
		for (int p = 20; p + 4 <= f.length - 4; ) {
			int tag = u16(f, p), n = u16(f, p + 2);
			if (p + 4 + n > f.length - 4)
				break;
			m.put(tag, Arrays.copyOfRange(f, p + 4, p + 4 + n));
			p += 4 + (tag == 0x13 ? (n + 15) / 16 * 16 : (n + 3) / 4 * 4);
		}
		return m;
	}

	static boolean valid(byte[] f) {
		return f.length >= 24 && BuildData.checkMode(u16(f, 0)) && u16(f, 4) == f.length && BuildData.checkCrc32(f.length, f);
	}

	// ---- discovery -------------------------------------------------------------------------------

	private void discovery() {
		byte[] buf = new byte[1024];
		while (running) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(p);
				byte[] f = Arrays.copyOf(p.getData(), p.getLength());
				if (!valid(f))
					continue;
				int type = f[16] & 0xff, seq = u32(f, 16) & 0xffffff;
				if (type == 0x11) {                    // Wi-Fi settings broadcast by the phone: keep the SSID
					byte[] s = blocks(f).get(0x0006);
					if (s != null)
						ssid = new String(s, StandardCharsets.UTF_8);
				} else if (type != 0x01) {
					continue;
				}
				byte[] reply = discoveryReply(seq, type == 0x11 ? 0x07 : 0x06);
				udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
			} catch (Exception e) {
				if (running)
					e.printStackTrace();
			}
		}
	}

	/** Type 0x06 (0x07 after Wi-Fi settings): the fixed-key encrypted body that ReceiveProtocal parses. */
	byte[] discoveryReply(int seq, int type) throws Exception {
		byte[] nm = name.getBytes(StandardCharsets.UTF_8);
		byte[] body = new byte[32 + 4 + 1 + nm.length];
		System.arraycopy(u16(tcpPort), 0, body, 0, 2);
		System.arraycopy(InetAddress.getByName(host).getAddress(), 0, body, 2, 4);
		System.arraycopy(uuid, 0, body, 6, 24);
		System.arraycopy(u16(1), 0, body, 30, 2);          // one unit: class 4, number 0
		System.arraycopy(u16(4), 0, body, 32, 2);
		body[36] = (byte) (nm.length & 0x7f | (accessPoint ? 0x80 : 0));   // bit 7: AP mode
		System.arraycopy(nm, 0, body, 37, nm.length);
		byte[] plain = new DeviceData().combindData(u16(4), u16(0), (short) 1, body);
		return frame(seq, type, new SendProtocal().proCharterByte((short) 0x13, AESTest.encrypt(plain)));
	}

	// ---- control ---------------------------------------------------------------------------------

	private void accept() {
		while (running) {
			try {
				final Session s = new Session(control.accept());
				sessions.add(s);
				daemon("toybox-session", new Runnable() {
					public void run() {
						s.run();
					}
				});
			} catch (IOException e) {
				if (running)
					e.printStackTrace();
			}
		}
	}

	/** One phone connected to the control port. */
	class Session {
		final Socket socket;
		final DeviceData data = new DeviceData();
		final BTCFrameAdapter btc = new BTCFrameAdapter(null);
		final Random random = new Random();
		OutputStream out;
		int filePort;
		String user;
		boolean activated;

		Session(Socket socket) {
			this.socket = socket;
		}

		InetAddress phone() {
			return socket.getInetAddress();
		}

		void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				out = socket.getOutputStream();
				while (running) {
					byte[] f = readFrame(in);
					if (valid(f))
						onFrame(f);
				}
			} catch (Exception e) {
				if (running && !(e instanceof java.io.EOFException) && !socket.isClosed())
					e.printStackTrace();
			} finally {
				sessions.remove(this);
				close(socket);
			}
		}

		synchronized void write(byte[] f) throws IOException {
			out.write(f);
			out.flush();
		}

		void onFrame(byte[] f) throws Exception {
			int sid = u32(f, 16), type = sid >>> 24;
			if (type == 0x04 || type == 0x03 || type == 0x13 || type == 0x09 || type == 0x19)
				write(data.confirmBaos(false, VERSION, 0, 0, sid));   // 04 -> 05, 03/13 -> 02, 09/19 -> 00
			if (type != 0x03 && type != 0x13 && type != 0x09 && type != 0x19)
				return;
			Map<Integer, byte[]> b = blocks(f);
			byte[] value = b.get(0x13);
			if (value == null)
				return;
			boolean plain = (type & 0x10) != 0;
			byte[] clear = plain ? value : AESTest.decryptTCP(value, key.getBytes());
			ReceiveProtocal d = ReceiveProtocal.createRcvDecodeData(clear);
			if (d != null && !plain && d.SrDevClass == 0 && d.SrDevNum == 0 && d.SrDevCMD == 0 && d.SrDevBufLen == 16
					&& d.SrDevBuf != null) {
				activate(d.SrDevBuf, b);
			} else if (b.containsKey(0x8007) && !plain) {
				// an activation or key change made with a key the box does not hold: error block 0x0009
				write(frame(sid & 0xffffff, 0x03, new SendProtocal().proCharterByte((short) 0x0009, u32(0x0401), false)));
			} else if (d != null && d.SrDevBufLen >= 0 && d.SrDevBufLen + 10 <= clear.length) {
				activated = true;                      // the phone holds the box's key
				command(d.SrDevClass, d.SrDevNum, d.SrDevCMD & 0xffff, d.SrDevBuf);
			}
		}

		/** Activation or key change: the new key came encrypted with the key the box holds; it answers with the new key. */
		void activate(byte[] newKey, Map<Integer, byte[]> b) throws Exception {
			key = new String(newKey, StandardCharsets.US_ASCII);
			activated = true;
			if (b.get(0x8007) != null)
				filePort = u16(b.get(0x8007), 0);
			if (b.get(0x0006) != null) {
				user = new String(b.get(0x0006), StandardCharsets.UTF_8);
				users.add(user);
			}
			send(0, 0, 0, newKey);
			if (filePort > 0)
				links.pushDir(this);
			try {
				if (relayId != 0)
					relayLogin();                      // the relay learns the new key
			} catch (Exception e) {
				// the relay link went down: the next login carries the key
			}
		}

		/** A data frame encrypted with the box's key (class, number, command, data). */
		void send(int cls, int num, int cmd, byte[] buf) throws Exception {
			DeviceData dd = data;
			byte[] f;
			synchronized (this) {
				f = dd.makeData(dd.combindData(u16(cls), u16(num), (short) cmd, buf), uuidHex(), key.getBytes(), false,
						VERSION, 0, 0, false, false, 0);
			}
			write(f);
		}

		void command(int cls, int num, int cmd, byte[] buf) throws Exception {
			received.add(String.format("%#x %d", cls, cmd));
			if (cls == 0x33 && cmd == 0x33) {              // power off (the app sends it only from its power-off confirm)
				stop();
				return;
			}
			if (cls == 0x33) {
				if (cmd == 0x30 || cmd == 0x31 && buf != null && buf.length >= 4)
					order(cmd == 0x30 ? -1 : buf[0] & 0xff | (buf[1] & 0xff) << 8 | (buf[2] & 0xff) << 16 | buf[3] << 24);
				if (cmd == 0x30 && buf != null)
					show = program(buf);
				status(cmd, buf);
				return;
			}
			if (cls == 0x32 && cmd == 70 && buf != null && buf.length > 0)
				drive = buf[0];                        // D-pad code; the speed (0x45) that follows is taken as it comes
			if (cls == 0x34 && cmd >= 80 && cmd <= 83) {
				upgrade(num, cmd);
				return;
			}
			if (cls != 4)
				return;                                // dance (0x32), 0xfffd: nothing to answer
			switch (cmd) {
				case 0x8006:                           // ports: command, audio 0/1, video 0/1, talkback, download
					byte[] p = new byte[14];
					int[] ports = links.ports();
					for (int i = 0; i < 7; i++)
						System.arraycopy(u16(ports[i]), 0, p, i * 2, 2);
					send(cls, num, cmd, p);
					break;
				case 0x8005: {                         // "user,ftpPassword." -> the box's FTP password
					String s = buf == null ? "" : new String(buf, StandardCharsets.UTF_8);
					int comma = s.indexOf(',');
					if (comma > 0)
						users.add(s.substring(0, comma));
					send(cls, num, 0x8050, new JSONObject().put("pwd", ftpPwd).toString().getBytes(StandardCharsets.UTF_8));
					break;
				}
				case 0x8051: {                         // the users bound to the box
					JSONArray a = new JSONArray();
					for (String u : users)
						a.put(new JSONObject().put("user", u));
					send(cls, num, 0x8051, a.toString().getBytes(StandardCharsets.UTF_8));
					break;
				}
				case 0x8022:                           // take photos: each lands in the FTP folder
					links.takePhotos(buf != null && buf.length > 0 ? Math.max(1, buf[0] & 0xff) : 1);
					break;
				case 0x8024:
				case 0x8025:                           // camera video start / stop
					if (links.video(cmd == 0x8024))
						send(cls, num, cmd, u32((int) (System.currentTimeMillis() / 1000)));
					else
						send(cls, num, 0x8026, null);
					break;
				case 0x8044:                           // play file or folder by sclust
				case 0x8045: {                         // pull file by sclust over the fast track
					int sclust = buf != null && buf.length >= 4 ? u32(buf, 0) : -1;
					boolean ok = cmd == 0x8045 ? links.pull(this, sclust) : play(sclust);
					send(cls, num, ok ? 0x8042 : 0x8041, u32(sclust));
					if (ok && cmd == 0x8044) {
						BTCBW now = playingCbw();      // the file it now plays, as after N+/P-
						if (now != null)
							send(4, 0, 0xfe, now.getBtcBWFrame());
						sendStatus();
					}
					break;
				}
				case 9:                                // network radio url
				case 11:
					mode = MODE_NETWORK;
					playState = cmd == 9 ? PLAY : STOP;
					sendStatus();
					break;
				case 0xfe:
					synchronized (ToyBox.this) {        // the player's state and its answers, not cut by a progress report
						cbw(buf);
					}
					break;
				default:                               // 0x0000 CSW answers, 0x8003, 0x8021 ...: acked only
					break;
			}
		}

		/**
		 * The firmware upgrade (class 0x34), answered with command 0xff: status 80 [80, state, files, current file,
		 * percent, firmware]; download 81 [81, state, ...] when the cloud offers a newer version, then reports
		 * [84, state, files, current, percent] up to state 4 (downloaded); 83 installs a downloaded one ([83, 7]
		 * installing, [84, 5, ...] done, the version now the new one), else answers its state; cancel 82 [82].
		 */
		void upgrade(final int num, int cmd) throws Exception {
			int files = upgradeState == 0 ? 0 : 1;
			switch (cmd) {
				case 80:
					send(0x34, num, 0xff, new byte[] {80, (byte) upgradeState, (byte) files, (byte) files, (byte) upgradePercent, (byte) firmware});
					break;
				case 81:
					if (upgradeState == 0 && (upgradeTo = newerFirmware()) > firmware) {
						upgradeState = 3;
						upgradePercent = 0;
						daemon("toybox-upgrade", new Runnable() {
							public void run() {
								download(num);
							}
						});
					}
					send(0x34, num, 0xff, new byte[] {81, (byte) upgradeState, (byte) files, (byte) files, (byte) upgradePercent});
					break;
				case 82:
					upgradeState = upgradePercent = 0;
					send(0x34, num, 0xff, new byte[] {82});
					break;
				default:                               // 83
					if (upgradeState != 4) {
						send(0x34, num, 0xff, new byte[] {83, (byte) upgradeState});
						break;
					}
					send(0x34, num, 0xff, new byte[] {83, 7});
					firmware = upgradeTo;
					upgradeState = upgradePercent = 0;
					send(0x34, num, 0xff, new byte[] {84, 5, 1, 1, 100});
					break;
			}
		}

		/** The download, reported in steps of 20% while nothing cancels it. */
		void download(int num) {
			try {
				for (int p = 20; p <= 100 && upgradeState == 3; p += 20) {
					Thread.sleep(100);
					upgradePercent = p;
					if (p == 100)
						upgradeState = 4;
					send(0x34, num, 0xff, new byte[] {84, (byte) upgradeState, 1, 1, (byte) p});
				}
			} catch (Exception e) {
				upgradeState = upgradePercent = 0;      // the phone went away: the download stops
			}
		}

		/** Class 0x33 status requests, answered with command 0xff: [request, box state, value]. */
		void status(int cmd, byte[] buf) throws Exception {
			long now = System.currentTimeMillis();
			int value;
			switch (cmd) {
				case 0x32:
					value = battery;
					break;
				case 0x35:                             // photo: 0 preparing, 8 ready, 4 camera busy
					if (links.recording())
						value = 4;
					else {
						if (photoSession == 0)
							photoSession = now;
						value = now - photoSession < PHOTO_READY_MS ? 0 : 8;
					}
					break;
				case 0x36:                             // show me / quiz: 0 running, 1 over
				case 0x37:                             // maze: 1 running, 0 over
				case 0x38: {
					boolean over;
					synchronized (activities) {
						Long start = activities.get(cmd);
						if (start == null && cmd == 0x37)      // the maze starts with its first poll, a show or quiz with its command
							activities.put(cmd, start = now);
						over = start == null || now - start >= activityMs;
						if (over)
							activities.remove(cmd);
					}
					value = cmd == 0x37 ? (over ? 0 : 1) : (over ? 1 : 0);
					break;
				}
				default:                               // 0x30 show data, 0x31 actions: taken, nothing to report
					return;
			}
			send(0x33, 0, 0xff, new byte[] {(byte) cmd, playState, (byte) value});
		}

		// ---- box player (CBW from the phone in command 0xfe, answered with CSW + status CBW) ----

		void cbw(byte[] buf) throws Exception {
			BTCBW c = BTCBW.createFromBuf(buf);
			if (c == null)
				return;                                // a CSW answering one of the box's CBWs
			byte status = 0;
			BTCBW extra = null;
			switch (c.BTCBW_CB.OP) {
				case 1:
					extra = control(c.BTCBW_CB.Status, c.BTCBW_CB.reserve);
					break;
				case 4: {                              // play a path or file name (flag byte + bytes)
					String path = c.data == null || c.data.length < 2 ? "" : new String(c.data, 1, c.data.length - 1, StandardCharsets.UTF_8);
					int id = links.find(path.trim());
					if (id < 0 || !play(id))
						status = 2;
					else
						extra = playingCbw();
					break;
				}
				case 8:
				case 10: {
					extra = newCbw(c.BTCBW_CB.OP);
					int[] t = c.BTCBW_CB.OP == 8 ? now() : alarm;
					extra.BTCBW_CB.Address = t[0] << 16 | t[1] << 8 | t[2];
					extra.BTCBW_CB.Length = t[3] << 24 | t[4] << 16 | t[5] << 8 | (c.BTCBW_CB.OP == 8 ? 0 : t[6]);
					break;
				}
				case 9:
				case 11: {
					int a = c.BTCBW_CB.Address, l = c.BTCBW_CB.Length;
					int[] t = {a >>> 16, a >> 8 & 0xff, a & 0xff, l >>> 24, l >> 16 & 0xff, l >> 8 & 0xff, l & 0xff};
					if (c.BTCBW_CB.OP == 11) {
						alarm = t;
					} else {
						Calendar cal = Calendar.getInstance();
						cal.set(t[0], t[1] - 1, t[2], t[3], t[4], t[5]);
						rtcOffset = cal.getTimeInMillis() - System.currentTimeMillis();
					}
					break;
				}
				default:
					break;
			}
			byte[] csw = btc.getReadDirCSWFrame(c.BTCBW_tag, status);
			csw[8] = mode;
			csw[9] = playState;
			send(4, 0, 0xfe, csw);
			if (extra != null)
				send(4, 0, 0xfe, extra.getBtcBWFrame());
			sendStatus();
		}

		/** The control codes of hub.Flags; returns a CBW to send besides the status, if any. */
		BTCBW control(short flag, byte[] param) throws Exception {
			switch (flag) {
				case 0x5050:                           // PP
					playState = playState == PLAY ? PAUSE : PLAY;
					if (playing < 0)
						playing = links.next(-1, 1);
					return playingCbw();
				case 0x4E2B:                           // N+
				case 0x502D:                           // P-
					play(links.next(playing, flag == 0x4E2B ? 1 : -1));
					return playingCbw();
				case 0x4F4B:                           // OK: stop
					playState = STOP;
					return null;
				case 0x562B:                           // V+ / V-: the level asked for, in param[0]
				case 0x562D:
					volume = Math.min(31, param[0] & 0xff);
					return null;
				case 0x5053:                           // seek: seconds, big-endian in param[0..1]
					position = Math.min(Math.max(0, length() - 1), u16(param, 0));
					return progressCbw();
				case 0x4D44: {                         // MD: to the mode in param[0], or the next one
					int m = param[0] > 0 && param[0] < MODE_NAMES.length ? param[0] : mode % (MODE_NAMES.length - 1) + 1;
					mode = (byte) m;
					playState = STOP;
					return null;
				}
				case 0x4D49: {                         // MI: the mode list
					BTCBW m = newCbw((byte) 6);
					m.data = new byte[1 + 17 * (MODE_NAMES.length - 1)];
					m.data[0] = (byte) (MODE_NAMES.length - 1);
					for (int i = 1; i < MODE_NAMES.length; i++) {
						m.data[1 + (i - 1) * 17] = (byte) i;
						byte[] n = MODE_NAMES[i].getBytes(StandardCharsets.US_ASCII);
						System.arraycopy(n, 0, m.data, 2 + (i - 1) * 17, n.length);
					}
					m.BTCBW_DataTransferLength = m.data.length;
					return m;
				}
				case 0x4359:
					cycle = (cycle + 1) % 5;
					return null;
				case 0x4551:
					eq = (eq + 1) % 6;
					return null;
				default:                               // MS, MU ...: the status CBW answers
					return null;
			}
		}

		BTCBW newCbw(byte op) {
			BTCBW c = new BTCBW();
			c.BTCBW_tag = random.nextInt();
			c.BTCBW_Current_Mode = mode;
			c.BTCBW_CB.OP = op;
			c.BTCBW_CB.Status = (short) (mode << 8 | playState & 0xff);
			c.BTCBW_CB.reserve[0] = (byte) volume;
			return c;
		}

		/** OP 7: the playing file's id, encoding 0 (UTF-16LE) and name. */
		BTCBW playingCbw() {
			BTCBW c = newCbw((byte) 7);
			String n = links.name(playing);
			if (n == null)
				return null;
			byte[] nm = n.getBytes(StandardCharsets.UTF_16LE);
			c.data = new byte[5 + nm.length];
			System.arraycopy(u32(playing), 0, c.data, 0, 4);
			System.arraycopy(nm, 0, c.data, 5, nm.length);
			c.BTCBW_DataTransferLength = c.data.length;
			return c;
		}

		/** OP 15: the music progress, length and position in seconds of screen 0 (the box's one output; screen 1 none). */
		BTCBW progressCbw() {
			BTCBW c = newCbw((byte) 15);
			c.BTCBW_CB.Length = playState << 24 | playState << 16 | (mode == MODE_MUSIC ? 1 : 0) << 8;
			c.data = new byte[8];
			System.arraycopy(u16(length()), 0, c.data, 0, 2);
			System.arraycopy(u16(position), 0, c.data, 2, 2);
			c.BTCBW_DataTransferLength = c.data.length;
			return c;
		}

		/** OP 0xff: mode and state, volume, EQ, cycle mode and storage (1 = SD). */
		void sendStatus() throws Exception {
			BTCBW c = newCbw((byte) 0xff);
			c.BTCBW_CB.Length = playState << 24 | playState << 16 | (mode == MODE_MUSIC ? 1 : 0) << 8 | volume;
			c.BTCBW_CB.reserve[1] = (byte) eq;
			c.BTCBW_CB.reserve[2] = (byte) (mode == MODE_NETWORK ? 0 : cycle);
			c.BTCBW_CB.reserve[3] = 1;
			send(4, 0, 0xfe, c.getBtcBWFrame());
		}
	}

	/** A phone that reaches the box through the cloud relay: its frames come over the box's relay link. */
	class RelaySession extends Session {
		final int user;

		RelaySession(int user) {
			super(null);
			this.user = user;
		}

		@Override
		InetAddress phone() {
			return null;                               // no fast track: the phone told no file port
		}

		@Override
		void write(byte[] f) throws IOException {
			relayWrite(net(f, relayId, user, NConstants.CMD_DEVICE_SEND_APP_DATA));
		}
	}

	/** The newer firmware version the cloud offers for this box's, or its own when none is newer or no cloud answers. */
	int newerFirmware() {
		try (InputStream in = new URL(UPDATE_URL + "?currentVersion=" + firmware + "&type=1").openStream()) {
			JSONObject o = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			return o.optInt("rc") == 200 ? o.getJSONObject("data").getInt("version") : firmware;
		} catch (Exception e) {
			return firmware;
		}
	}

	// ---- cloud relay -----------------------------------------------------------------------------

	/** A frame with the relay header fields (srid, drid, cmd) set and its CRC taken again. */
	static byte[] net(byte[] f, int srid, int drid, int cmd) {
		byte[] r = f.clone();
		System.arraycopy(u32(srid), 0, r, 6, 4);
		System.arraycopy(u32(drid), 0, r, 10, 4);
		System.arraycopy(u16(cmd), 0, r, 14, 2);
		System.arraycopy(BuildData.proCrc32(Arrays.copyOf(r, r.length - 4)), 0, r, r.length - 4, 4);
		return r;
	}

	void relayWrite(byte[] f) throws IOException {
		Socket s = relay;
		if (s == null)
			throw new IOException("relay link down");
		synchronized (s) {
			s.getOutputStream().write(f);
			s.getOutputStream().flush();
		}
	}

	/** Login of the box (cmd 1): its uuid and its key, sealed as the phones seal it when they bind. */
	void relayLogin() throws Exception {
		SendProtocal sp = new SendProtocal();
		relayWrite(net(frame(0, 0, sp.proCharterByte(NConstants.ATTR_UUID, uuid, false),
				sp.proCharterByte(NConstants.ATTR_PWD, AESTest.encrypt(key.getBytes()), false)), 0, 0, NConstants.LOGIN));
	}

	/** One JL frame: its 20-byte head, whose length field tells the rest. */
	static byte[] readFrame(DataInputStream in) throws IOException {
		byte[] h = new byte[20];
		in.readFully(h);
		int len = u16(h, 4);
		if (u16(h, 0) != 0x4a4c || len < 24)
			throw new IOException("not a JL frame");
		byte[] f = Arrays.copyOf(h, len);
		in.readFully(f, 20, len - 20);
		return f;
	}

	/** Keeps the box logged in to the relay while it runs; relayed frames go to one session a user (srid). */
	private void relayLink() {
		while (running) {
			try (Socket s = new Socket(RELAY_HOST, RELAY_PORT)) {
				relay = s;
				relayLogin();
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (running) {
					byte[] f = readFrame(in);
					int srid = u32(f, 6), cmd = u16(f, 14);
					if (!valid(f))
						continue;
					if (srid == 0 && cmd == NConstants.LOGIN) {
						byte[] id = blocks(f).get((int) NConstants.ATTR_LIFETIME);
						relayId = id == null ? 0 : u32(id, 0);
					} else if (srid != 0 && cmd == NConstants.CMD_APP_SEND_DEVICE_DATA) {
						Session r = relayed.get(srid);
						if (r == null) {
							relayed.put(srid, r = new RelaySession(srid));
							sessions.add(r);
						}
						try {
							r.onFrame(f);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				// no relay (yet) or it went away: log in again shortly
			} finally {
				relay = null;
				relayId = 0;
				sessions.removeAll(relayed.values());
				relayed.clear();
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * A play-screen command (class 0x33 command 0x31, the code little-endian; -1 for a route or show program, command
	 * 0x30): starts or ends what the status requests 0x36 (show) and 0x38 (quiz) report, enters or leaves drive mode.
	 */
	void order(int code) {
		received.add("order " + code);
		synchronized (activities) {
			if (code == -1 || code == 201 || code == 202)  // route or show program, show-me routine
				activities.put(0x36, System.currentTimeMillis());
			else if (code > 800 && code <= 840)        // quiz: 800 + 10 * subject + level
				activities.put(0x38, System.currentTimeMillis());
			else if (code == 203 || code == 1000)      // leave the mode / stop the route
				activities.remove(0x36);
			else if (code == 1001)
				activities.remove(0x38);
		}
		if (code == 100)
			drive = 0;
		else if (code == 500)
			drive = -1;
	}

	/**
	 * A show program: [length][words], then 4-byte steps [kind, code, value, time] up to the 0x7f tail (kind 1 light,
	 * 2 move, 0 unused); a first word of another kind is the song, its sclust little-endian with the low byte + 4.
	 */
	static List<String> program(byte[] b) {
		List<String> steps = new ArrayList<String>();
		for (int p = 8; p + 4 <= b.length && b[p] != 0x7f; p += 4) {
			int k = b[p] & 0xff;
			if (k == 1 || k == 2)
				steps.add((k == 1 ? "light " : "move ") + b[p + 1] + " " + (b[p + 2] & 0xff) + " @" + (b[p + 3] & 0xff));
			else if (k != 0 && p == 8)
				steps.add("song " + (k - 4 | (b[p + 1] & 0xff) << 8 | (b[p + 2] & 0xff) << 16 | b[p + 3] << 24));
		}
		return steps;
	}

	/** Plays a file of the media folder (a folder: its first file). */
	boolean play(int sclust) {
		int id = links.firstFile(sclust);
		if (id < 0)
			return false;
		playing = id;
		position = 0;
		mode = MODE_MUSIC;
		playState = PLAY;
		return true;
	}

	/**
	 * The length in seconds of the playing file: a WAV's data size over its byte rate, any other file taken as
	 * 128 kbit/s; 0 when nothing plays.
	 */
	int length() {
		BoxLinks.Entry e = playing < 0 ? null : links.entry(playing);
		if (e == null || e.dir)
			return 0;
		long size = e.file.length(), rate = 16000;
		try {
			byte[] h = new byte[(int) Math.min(4096, size)];                 // the header chunks
			DataInputStream in = new DataInputStream(new java.io.FileInputStream(e.file));
			in.readFully(h);
			in.close();
			for (int p = 12; h.length >= 12 && new String(h, 0, 4, StandardCharsets.US_ASCII).equals("RIFF") && p + 8 <= h.length; ) {
				String id = new String(h, p, 4, StandardCharsets.US_ASCII);
				int n = h[p + 4] & 0xff | (h[p + 5] & 0xff) << 8 | (h[p + 6] & 0xff) << 16 | (h[p + 7] & 0xff) << 24;
				if (id.equals("fmt ") && p + 20 <= h.length)
					rate = h[p + 16] & 0xff | (h[p + 17] & 0xff) << 8 | (h[p + 18] & 0xff) << 16 | (h[p + 19] & 0xff) << 24;
				else if (id.equals("data"))
					size = n;
				p += 8 + Math.max(0, n) + (n & 1);
			}
		} catch (IOException x) {
		}
		return (int) Math.max(1, (size + rate - 1) / Math.max(1, rate));
	}

	/** While a file plays, its position moves on each second and each phone gets the progress; at its end the box stops. */
	private void progress() {
		while (running) {
			try {
				Thread.sleep(1000);
				synchronized (this) {                      // between two player commands, never inside one
					if (playState != PLAY || playing < 0)
						continue;
					boolean end = ++position >= length();
					if (end) {
						playState = STOP;
						position = 0;
					}
					for (Session s : sessions) {
						if (s.activated) {
							s.send(4, 0, 0xfe, s.progressCbw().getBtcBWFrame());
							if (end)
								s.sendStatus();
						}
					}
				}
			} catch (Exception e) {
				if (running)
					e.printStackTrace();
			}
		}
	}

	int[] now() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis() + rtcOffset);
		return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
	}

	/** Sends a command to every activated phone (e.g. 0x8001: a new file in the FTP folder). */
	void tellPhones(int cmd, byte[] buf) {
		for (Session s : sessions) {
			if (s.activated) {
				try {
					s.send(4, 0, cmd, buf);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.0.2";
		int tcp = args.length > 1 ? Integer.parseInt(args[1]) : 6001;
		int ctp = args.length > 2 ? Integer.parseInt(args[2]) : 6002;
		int ftp = args.length > 3 ? Integer.parseInt(args[3]) : 21;
		File dir = new File(args.length > 4 ? args[4] : "target/standin-box");
		new ToyBox(host, tcp, ctp, ftp, dir, "ToyBox", "12345678").accessPoint(args.length > 5 && args[5].equals("ap")).start();
		Thread.currentThread().join();
	}
}
