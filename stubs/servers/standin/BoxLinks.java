// Part of the stand-in toy box (see ToyBox): its media folder (with the app's bundled catalogue), the fast track to
// the phone, the CTP command port and its FTP server.
package standin;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The toy box stand-in's side channels (see {@link ToyBox}, a stand-in for a device that can't be had):
 * its media folder (the box's SD card: its own files, and the app's bundled catalogue under the catalogue's ids),
 * the fast track to the phone's TCP server (frames [cmd BE32][len BE32][value]:
 * 1 dir listing, 2 file to the phone), the CTP command port (newline-terminated text lines
 * "CTP:%04d %04d %04d %s" = module, command, parameter length, parameters, in both directions; camera photos go to
 * the phone's camera server once it told its port) and FTP
 * (Apache FtpServer on 127.0.0.1; user = box uuid, password = the FTP password the box tells the app) on a folder of its own.
 */
class BoxLinks {
	static final int FT_DIR = 1, FT_PULL = 2;
	/** The app's bundled catalogue (its dir.bin): the box's preloaded media as the app knows it. */
	static final File CATALOGUE = new File("src/main/assets/dir.bin");
	private static final Pattern CTP = Pattern.compile("CTP:(\\d+)\\s+(\\d+)\\s+(\\d+)\\s?(.*)");

	/** A file or folder of the media folder; id is its sclust, father 0 = root. */
	static class Entry {
		int id, father;
		boolean dir;
		File file;
		String rel;
	}

	private final ToyBox box;
	private final File media, ftpHome;
	private final Map<String, Integer> ids = new HashMap<String, Integer>();
	/** The catalogue's files: the app holds them already, so the listing leaves them out. */
	private final Set<Integer> catalogue = new HashSet<Integer>();
	private int nextId = 16;
	private int ctpPort, ftpPort;
	private ServerSocket ctp;
	private FtpServer ftp;
	private volatile boolean running;
	private volatile long videoSince;                  // 0 = not recording
	private final long[][] channels = new long[2][2];   // per CTP media channel: file id (0 none), start time
	private volatile InetSocketAddress cameraServer;    // the phone's camera server (CTP camera command 4), null none

	BoxLinks(ToyBox box, int ctpPort, int ftpPort) {
		this.box = box;
		this.ctpPort = ctpPort;
		this.ftpPort = ftpPort;
		this.media = new File(box.dir, "media");
		this.ftpHome = new File(box.dir, "ftp");
	}

	File mediaDir() {
		return media;
	}

	int ctpPort() {
		return ctpPort;
	}

	int ftpPort() {
		return ftpPort;
	}

	/** Command, audio 0/1, video 0/1, talkback and download ports (the stream ports are the box's numbers, not served here). */
	int[] ports() {
		return new int[] {ctpPort, ctpPort + 1, ctpPort + 2, ctpPort + 3, ctpPort + 4, ctpPort + 5, Math.max(0, ftpPort)};
	}

	void start(InetAddress addr) throws Exception {
		ftpHome.mkdirs();
		if (!media.isDirectory() || media.list().length == 0)
			seed();
		preload();
		ctp = new ServerSocket(ctpPort, 8, addr);
		ctpPort = ctp.getLocalPort();
		running = true;
		ToyBox.daemon("toybox-ctp", new Runnable() {
			public void run() {
				acceptCtp();
			}
		});
		if (ftpPort >= 0)
			startFtp();
	}

	void stop() {
		running = false;
		ToyBox.close(ctp);
		if (ftp != null)
			ftp.stop();
	}

	// ---- media folder ----------------------------------------------------------------------------

	/** The box's factory content: the category folders the app browses, each with two short tone recordings. */
	private void seed() throws IOException {
		String[] dirs = {"AYY/BZW", "AYY/BWW", "AYY/BGD", "AGS/BJD", "AGS/BTS", "AGS/BXG", "ATK"};
		int hz = 262;
		for (String d : dirs) {
			File f = new File(media, d);
			f.mkdirs();
			for (int i = 0; i < 2; i++, hz = hz * 9 / 8)
				Files.write(new File(f, "tone-" + hz + "Hz.wav").toPath(), wav(hz, 8000));
		}
		Files.write(new File(media, "IMAGE.BIN").toPath(), new byte[0]);	// the photo index, empty until a photo is taken
	}

	/**
	 * The catalogue's folders and files, each under the catalogue's own sclust; a file the folder lacks is written as a
	 * one-second tone in a WAV body (IMAGE.BIN empty). Parents come before their children in the catalogue.
	 */
	private void preload() throws Exception {
		if (!CATALOGUE.isFile())
			return;
		JSONArray a = new JSONArray(new String(Files.readAllBytes(CATALOGUE.toPath()), StandardCharsets.UTF_8));
		Map<Integer, String> rel = new HashMap<Integer, String>();
		rel.put(0, "");
		for (int i = 0, hz = 220; i < a.length(); i++, hz += 10) {
			JSONObject o = a.getJSONObject(i);
			String r = rel.get(o.getInt("father")) + "/" + o.getString("name");
			rel.put(o.getInt("sclust"), r);
			ids.put(r, o.getInt("sclust"));
			File f = new File(media, r);
			if (o.getInt("type") == 0)
				f.mkdirs();
			else if (catalogue.add(o.getInt("sclust")) && !f.exists())
				Files.write(f.toPath(), f.getName().equals("IMAGE.BIN") ? new byte[0] : wav(hz, 8000));
		}
	}

	/** One second of a sine tone, 8 kHz 16-bit mono WAV. */
	static byte[] wav(int hz, int rate) {
		int n = rate * 2;
		ByteArrayOutputStream b = new ByteArrayOutputStream(44 + n);
		b.write("RIFF".getBytes(), 0, 4);
		le(b, 36 + n, 4);
		b.write("WAVEfmt ".getBytes(), 0, 8);
		le(b, 16, 4);
		le(b, 1, 2);
		le(b, 1, 2);
		le(b, rate, 4);
		le(b, rate * 2, 4);
		le(b, 2, 2);
		le(b, 16, 2);
		b.write("data".getBytes(), 0, 4);
		le(b, n, 4);
		for (int i = 0; i < rate; i++)
			le(b, (int) (8000 * Math.sin(2 * Math.PI * hz * i / rate)), 2);
		return b.toByteArray();
	}

	private static void le(ByteArrayOutputStream b, int v, int n) {
		for (int i = 0; i < n; i++)
			b.write(v >> (8 * i));
	}

	synchronized List<Entry> entries() {
		List<Entry> out = new ArrayList<Entry>();
		walk(media, 0, "", out);
		return out;
	}

	private void walk(File d, int father, String prefix, List<Entry> out) {
		File[] fs = d.listFiles();
		if (fs == null)
			return;
		Arrays.sort(fs);
		for (File f : fs) {
			Entry e = new Entry();
			e.rel = prefix + "/" + f.getName();
			Integer id = ids.get(e.rel);
			while (id == null && ids.containsValue(nextId))	// past the catalogue's ids
				nextId++;
			if (id == null)
				ids.put(e.rel, id = nextId++);
			e.id = id;
			e.father = father;
			e.dir = f.isDirectory();
			e.file = f;
			out.add(e);
			if (e.dir)
				walk(f, e.id, e.rel, out);
		}
	}

	Entry entry(int id) {
		for (Entry e : entries())
			if (e.id == id)
				return e;
		return null;
	}

	String name(int id) {
		Entry e = entry(id);
		return e == null ? null : e.file.getName();
	}

	/** The file itself, or a folder's first file. */
	int firstFile(int id) {
		for (Entry e : entries())
			if (!e.dir && (e.id == id || e.rel.startsWith(relOf(id) + "/")))
				return e.id;
		return -1;
	}

	private String relOf(int id) {
		Entry e = entry(id);
		return e == null ? "\0" : e.rel;
	}

	/** By path (with or without the leading '/') or by bare name. */
	int find(String path) {
		String p = path.startsWith("/") ? path : "/" + path;
		for (Entry e : entries())
			if (e.rel.equalsIgnoreCase(p) || e.file.getName().equalsIgnoreCase(path))
				return e.id;
		return -1;
	}

	/** The next (step 1) or previous (step -1) file after id, wrapping round; the first file for id < 0. */
	int next(int id, int step) {
		List<Integer> files = new ArrayList<Integer>();
		for (Entry e : entries())
			if (!e.dir)
				files.add(e.id);
		if (files.isEmpty())
			return -1;
		int i = files.indexOf(id);
		return i < 0 ? files.get(0) : files.get((i + step + files.size()) % files.size());
	}

	/** The DeviceFile/JsonFile listing: type 0 folder / 1 file, format 1 ASCII name or 0 hex UTF-16, father, sclust, name, ext. */
	String listing() throws Exception {
		JSONArray a = new JSONArray();
		for (Entry e : entries()) {
			if (catalogue.contains(e.id))
				continue;
			String n = e.file.getName();
			boolean ascii = n.matches("[\\x20-\\x7e]*");
			int dot = n.lastIndexOf('.');
			a.put(new JSONObject().put("type", e.dir ? 0 : 1).put("format", ascii ? 1 : 0).put("father", e.father)
					.put("sclust", e.id).put("name", ascii ? n : hex(n))
					.put("ext", e.dir || dot < 0 ? "" : n.substring(dot + 1).toUpperCase()));
		}
		return a.toString();
	}

	static String hex(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray())
			b.append(String.format("%04x", (int) c));
		return b.toString();
	}

	// ---- fast track ------------------------------------------------------------------------------

	private interface Transfer {
		void run(Socket s, DataInputStream in, OutputStream out) throws Exception;
	}

	/** One connection to the phone's fast-track server per transfer; the phone closes it when done. */
	private void fastTrack(final ToyBox.Session s, final Transfer t) {
		if (s.filePort <= 0)
			return;
		ToyBox.daemon("toybox-fasttrack", new Runnable() {
			public void run() {
				Socket sk = null;
				try {
					sk = new Socket(s.phone(), s.filePort);
					sk.setSoTimeout(15000);
					DataInputStream in = new DataInputStream(sk.getInputStream());
					t.run(sk, in, sk.getOutputStream());
				} catch (Exception e) {
					if (running)
						System.err.println("ToyBox fast track: " + e);
				} finally {
					ToyBox.close(sk);
				}
			}
		});
	}

	static byte[] head(int cmd, int len) {
		byte[] h = new byte[8];
		System.arraycopy(ToyBox.u32(cmd), 0, h, 0, 4);
		System.arraycopy(ToyBox.u32(len), 0, h, 4, 4);
		return h;
	}

	private static void drain(InputStream in) {
		try {
			while (in.read() >= 0) {
			}
		} catch (IOException e) {
		}
	}

	/** Cmd 1: [1][4][listing length], then the listing. */
	void pushDir(ToyBox.Session s) {
		fastTrack(s, new Transfer() {
			public void run(Socket sk, DataInputStream in, OutputStream out) throws Exception {
				byte[] json = listing().getBytes(StandardCharsets.UTF_8);
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				b.write(head(FT_DIR, 4));
				b.write(ToyBox.u32(json.length));
				out.write(b.toByteArray());
				out.write(json);
				out.flush();
				drain(in);
			}
		});
	}

	/** Cmd 2: [2][json length]{format, sclust, name, mode, filelen}, then the file's bytes. */
	boolean pull(ToyBox.Session s, int id) {
		final Entry e = entry(id);
		if (e == null || e.dir)
			return false;
		fastTrack(s, new Transfer() {
			public void run(Socket sk, DataInputStream in, OutputStream out) throws Exception {
				String n = e.file.getName();
				boolean ascii = n.matches("[\\x20-\\x7e]*");
				byte[] json = new JSONObject().put("format", ascii ? 1 : 0).put("sclust", e.id).put("name", ascii ? n : hex(n))
						.put("mode", "MtoA").put("filelen", e.file.length()).toString().getBytes(StandardCharsets.UTF_8);
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				b.write(head(FT_PULL, json.length));
				b.write(json);
				out.write(b.toByteArray());
				out.flush();
				out.write(Files.readAllBytes(e.file.toPath()));
				out.flush();
				drain(in);
			}
		});
		return true;
	}

	// ---- camera --------------------------------------------------------------------------------

	boolean recording() {
		return videoSince != 0;
	}

	/** Photos go to the FTP folder; each file name is told to the phones (0x8001). */
	void takePhotos(int count) {
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		for (int i = 0; i < count; i++) {
			String n = "IMG_" + stamp + "_" + i + ".jpg";
			try {
				ImageIO.write(picture(n), "jpg", new File(ftpHome, n));
				box.tellPhones(0x8001, n.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		box.photoSession = 0;
	}

	/** Photos sent to the phone's camera server, one a connection: the type byte 0 (photo), then the JPEG. */
	void sendPhotos(InetSocketAddress to, int count) {
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		for (int i = 0; i < count; i++) {
			try (Socket s = new Socket()) {
				s.connect(to, 5000);
				OutputStream o = s.getOutputStream();
				o.write(0);
				ImageIO.write(picture("IMG_" + stamp + "_" + i + ".jpg"), "jpg", o);
				o.flush();
			} catch (IOException e) {
				System.err.println("ToyBox camera: " + e);
			}
		}
		box.photoSession = 0;
	}

	private BufferedImage picture(String caption) {
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Math.abs(caption.hashCode()) & 0xffffff));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.WHITE);
		g.drawString(box.name + " " + caption, 10, 120);
		g.dispose();
		return img;
	}

	/** Starts or stops a recording; a stopped one is saved as a Motion-JPEG file (one picture per second). */
	synchronized boolean video(boolean start) {
		if (start == recording())
			return false;
		if (start) {
			videoSince = System.currentTimeMillis();
			return true;
		}
		long secs = Math.max(1, (System.currentTimeMillis() - videoSince) / 1000);
		videoSince = 0;
		String n = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mjpeg";
		try (OutputStream o = new FileOutputStream(new File(ftpHome, n))) {
			for (int i = 0; i < secs; i++)
				ImageIO.write(picture(n + " " + i + "s"), "jpg", o);
		} catch (IOException e) {
			e.printStackTrace();
		}
		box.tellPhones(0x8001, n.getBytes(StandardCharsets.UTF_8));
		return true;
	}

	// ---- CTP command port ----------------------------------------------------------------------

	private void acceptCtp() {
		while (running) {
			try {
				final Socket s = ctp.accept();
				ToyBox.daemon("toybox-ctp-client", new Runnable() {
					public void run() {
						ctpClient(s);
					}
				});
			} catch (IOException e) {
				if (running)
					e.printStackTrace();
			}
		}
	}

	private void ctpClient(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			for (String line; (line = in.readLine()) != null; ) {
				Matcher m = CTP.matcher(line.trim());
				if (!m.matches())
					continue;
				for (String reply : ctp(s.getInetAddress(), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(4).trim())) {
					out.write(reply + "\n");
					out.flush();
				}
			}
		} catch (IOException e) {
			if (running)
				System.err.println("ToyBox ctp: " + e);
		} finally {
			ToyBox.close(s);
		}
	}

	static String line(int module, int cmd, String param) {
		return String.format("CTP:%04d %04d %04d %s", module, cmd, param.length(), param);
	}

	/** The answers to one CTP command. */
	List<String> ctp(InetAddress phone, int module, int cmd, String param) {
		List<String> r = new ArrayList<String>();
		String[] args = param.isEmpty() ? new String[0] : param.split("\\s+");
		if (cmd == 0) {                                   // login
			r.add(line(module, 0, box.uuidHex()));
		} else if (module == 2) {                         // media: 1/2 play, 7/8 pause, 9/10 resume, 11/12 stop
			int ch = cmd % 2 == 1 ? 0 : 1;
			long[] c = channels[ch];
			switch (cmd) {
				case 1:
				case 2: {
					String want = args.length > 1 ? args[1].replaceFirst("\\.vdo$", "") : "";
					int id = -1;
					for (Entry e : entries())
						if (!e.dir && e.file.getName().replaceFirst("\\.[^.]*$", "").equals(want))
							id = e.id;
					if (id < 0) {
						r.add(line(module, ch == 0 ? 4 : 6, ""));
					} else {
						c[0] = id;
						c[1] = System.currentTimeMillis();
						r.add(line(module, ch == 0 ? 3 : 5, ""));
						r.add(line(module, 17, "0 " + seconds(id)));
					}
					break;
				}
				case 7:
				case 8:
					if (c[0] != 0)
						r.add(line(module, 17, (System.currentTimeMillis() - c[1]) / 1000 + " " + seconds((int) c[0])));
					break;
				case 9:
				case 10:
					if (c[0] != 0)
						r.add(line(module, ch == 0 ? 3 : 5, ""));
					break;
				case 11:
				case 12:
					c[0] = 0;
					r.add(line(module, ch == 0 ? 4 : 6, ""));
					break;
				default:                                  // 15 switch audio
					break;
			}
		} else if (module == 5) {                         // camera: 4 the phone's camera server port, 28 photos, 5 video on/off
			if (cmd == 4 && args.length > 0) {
				cameraServer = new InetSocketAddress(phone, Integer.parseInt(args[0]));
			} else if (cmd == 28) {
				int n = args.length > 0 ? Math.max(1, Integer.parseInt(args[0])) : 1;
				if (cameraServer != null)
					sendPhotos(cameraServer, n);
				else
					takePhotos(n);
			} else if (cmd == 5) {
				boolean start = !recording();
				video(start);
				r.add(line(module, start ? 29 : 30, ""));
			}
		}
		return r;
	}

	/** A WAV file's length in seconds (from its byte rate), other files at 16 kB/s. */
	private long seconds(int id) {
		Entry e = entry(id);
		if (e == null)
			return 0;
		try (InputStream in = Files.newInputStream(e.file.toPath())) {
			byte[] h = new byte[44];
			int n = in.read(h);
			if (n == 44 && new String(h, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
				int rate = (h[28] & 0xff) | (h[29] & 0xff) << 8 | (h[30] & 0xff) << 16 | (h[31] & 0xff) << 24;
				return rate > 0 ? (e.file.length() - 44) / rate : 0;
			}
		} catch (IOException x) {
		}
		return e.file.length() / 16000;
	}

	// ---- FTP ------------------------------------------------------------------------------------

	private void startFtp() throws Exception {
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(ftpPort);
		Listener l = lf.createListener();
		sf.addListener("default", l);
		BaseUser u = new BaseUser();
		u.setName(box.uuidHex());
		u.setPassword(box.ftpPwd);
		u.setHomeDirectory(ftpHome.getAbsolutePath());
		u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		sf.getUserManager().save(u);
		ftp = sf.createServer();
		ftp.start();
		ftpPort = l.getPort();
	}
}
