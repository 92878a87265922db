// Stand-in for the toy's native library libToy ("gnustl_shared" + "Toy-"+ABI), which can't be had: the natives of
// NativeManager as plain Java, a Robolectric shadow.
package shadows;

import android.media.AudioTrack;
import android.os.Environment;

import com.jieli.toylib.ADPCMEncoder;
import com.jieli.toylib.NativeManager;
import com.jieli.toylib.ServerNetInfo;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Handles are keys of one table (0 = failure).
 * - CMD client: a TCP client to the box's command port; each command goes out as one line ending in '\n', each reply
 *   line goes to onNativeCmdMsgGet. On connect the server (the ports the app was given) is told to onNativeServerFound;
 *   when the box drops the link, a 9997 line and onServerStatusChanged(0) follow.
 * - MediaPlayer2: status (0 stop, 1 start, 2 pause) and played time per handle; status changes go to
 *   MediaPlayer2.onMediaPlayer2Msg (what 0: 0 stopped, 1 playing, 3 paused). No stream is received or decoded.
 * - ADPCM: IMA ADPCM files (no header, two codes a byte, low nibble first, as {@link ADPCMEncoder}) from 16-bit PCM,
 *   decoded back to 16-bit little-endian PCM; talkerPlay plays such a file through an AudioTrack.
 * - talker (JLTalk2Talk): a TCP server on the app's talkback port (getTalkbackServerPort) takes voice files from the
 *   toy, one a connection, into .JLTOY on external storage (onTalk2TalkVoiceRecved); talkerSpeak sends a file to the
 *   toy's talkback port the same way; talkerSyncDB sends again those that failed.
 * Callbacks run on one thread of their own, as from the library's threads.
 */
@Implements(NativeManager.class)
public class ShadowNativeManager {
	static final Map<Long, Object> HANDLES = new ConcurrentHashMap<Long, Object>();
	private static final AtomicLong NEXT = new AtomicLong(1);
	static final ExecutorService CALLBACKS = Executors.newSingleThreadExecutor();
	/** Talker listener status: 0 stopped, 3 listening (the state TalkbackFragment waits for). */
	private static final int TALKER_LISTENING = 3;

	@RealObject
	private NativeManager real;

	static long put(Object o) {
		long h = NEXT.getAndIncrement();
		HANDLES.put(h, o);
		return h;
	}

	@SuppressWarnings("unchecked")
	static <T> T get(long h, Class<T> c) {
		Object o = HANDLES.get(h);
		return c.isInstance(o) ? (T) o : null;
	}

	static void callback(final Object target, final String method, final Object... args) {
		final ClassParameter<?>[] ps = new ClassParameter<?>[args.length];
		for (int i = 0; i < args.length; i++)
			ps[i] = ClassParameter.from(args[i] instanceof Integer ? int.class : args[i].getClass(), args[i]);
		CALLBACKS.execute(new Runnable() {
			public void run() {
				ReflectionHelpers.callInstanceMethod(target, method, ps);
			}
		});
	}

	// ---- CMD client ---------------------------------------------------------------------------

	static class Cmd {
		final String ip;
		final int port;
		Socket socket;
		OutputStream out;
		volatile int status;

		Cmd(String ip, int port) {
			this.ip = ip;
			this.port = port;
		}
	}

	@Implementation
	protected long newCMDClient(String ip, int port) {
		return ip == null || port <= 0 || port > 0xffff ? 0 : put(new Cmd(ip, port));
	}

	@Implementation
	protected int startCMDClient(long client) {
		final Cmd c = get(client, Cmd.class);
		if (c == null)
			return -1;
		synchronized (c) {
			if (c.status == 1)
				return 0;
			try {
				c.socket = new Socket();
				c.socket.connect(new InetSocketAddress(c.ip, c.port), 5000);
				c.out = c.socket.getOutputStream();
			} catch (IOException e) {
				close(c.socket);
				return -1;
			}
			c.status = 1;
		}
		final Socket s = c.socket;
		new Thread("CMDClient-" + client) {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					for (String line; (line = in.readLine()) != null; )
						callback(real, "onNativeCmdMsgGet", line);
				} catch (IOException e) {
				}
				synchronized (c) {
					if (c.socket != s || c.status != 1)
						return;                      // stopped from Java
					c.status = 0;
					close(s);
				}
				callback(real, "onNativeCmdMsgGet", "CTP:0000 9997 0000 ");
				callback(real, "onServerStatusChanged", 0);
			}
		}.start();
		JSONObject j = new JSONObject();
		try {
			j.put(ServerNetInfo.IP, c.ip).put(ServerNetInfo.PORT, c.port);
			ServerNetInfo si = ReflectionHelpers.getField(real, "mCurrentServer");
			if (si != null)
				j.put(ServerNetInfo.AUDIO0_PORT, si.getAudio0_port()).put(ServerNetInfo.AUDIO1_PORT, si.getAudio1_port())
						.put(ServerNetInfo.VIDEO0_PORT, si.getVideo0_port()).put(ServerNetInfo.VIDEO1_PORT, si.getVideo1_port())
						.put(ServerNetInfo.DEVICE_PORT, si.getDevice_port());
		} catch (Exception e) {
			e.printStackTrace();
		}
		callback(real, "onNativeServerFound", j.toString());
		return 0;
	}

	@Implementation
	protected int stopCMDClient(long client) {
		Cmd c = get(client, Cmd.class);
		if (c == null)
			return -1;
		synchronized (c) {
			c.status = 0;
			close(c.socket);
			c.socket = null;
		}
		return 0;
	}

	@Implementation
	protected int releaseCMDClient(long client) {
		stopCMDClient(client);
		HANDLES.remove(client);
		return 0;
	}

	@Implementation
	protected int cmdClientGetStatus(long client) {
		Cmd c = get(client, Cmd.class);
		return c == null ? 0 : c.status;
	}

	@Implementation
	protected int cmdClientSend3(long client, String cmd) {
		Cmd c = get(client, Cmd.class);
		if (c == null || cmd == null)
			return -1;
		byte[] b = (cmd + "\n").getBytes(StandardCharsets.UTF_8);
		synchronized (c) {
			if (c.status != 1)
				return -1;
			try {
				c.out.write(b);
				c.out.flush();
			} catch (IOException e) {
				return -1;
			}
		}
		return b.length;
	}

	private static void close(Socket s) {
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
		}
	}

	// ---- MediaPlayer2 -------------------------------------------------------------------------

	static class Player {
		final Object owner;
		final JSONObject params;
		int status;                                  // 0 stop, 1 start, 2 pause
		long playedUs, since;

		Player(Object owner, JSONObject params) {
			this.owner = owner;
			this.params = params;
		}

		synchronized void set(int status, int what, int arg0, int arg1) {
			long now = System.nanoTime() / 1000;
			if (this.status == 1)
				playedUs += now - since;
			since = now;
			this.status = status;
			callback(owner, "onMediaPlayer2Msg", what, arg0, arg1);
		}

		synchronized long duration() {
			return playedUs + (status == 1 ? System.nanoTime() / 1000 - since : 0);
		}
	}

	@Implementation
	protected long newMediaPlayer2(Object surface, String Addr, int Port, byte[] SPS_PS) {
		try {
			return surface == null || Addr == null || Port <= 0 ? 0
					: put(new Player(surface, new JSONObject(new String(SPS_PS, StandardCharsets.UTF_8))));
		} catch (Exception e) {
			return 0;
		}
	}

	@Implementation
	protected int mediaPlayer2Release(long mediaPlayer) {
		return HANDLES.remove(mediaPlayer) instanceof Player ? 0 : -1;
	}

	@Implementation
	protected int mediaPlayer2Prepare(long mediaPlayer, String dirPath) {
		Player p = get(mediaPlayer, Player.class);
		if (p == null || dirPath == null)
			return -1;
		synchronized (p) {
			if (p.status == 1)
				return -1;
			p.playedUs = 0;
		}
		return 0;
	}

	@Implementation
	protected int mediaPlayer2Start(long mediaPlayer) {
		Player p = get(mediaPlayer, Player.class);
		if (p == null)
			return -1;
		synchronized (p) {
			if (p.status == 0)
				p.playedUs = 0;
			p.set(1, 0, 1, 0);
		}
		return 0;
	}

	@Implementation
	protected int mediaPlayer2Play(long mediaPlayer) {
		Player p = get(mediaPlayer, Player.class);
		if (p == null)
			return -1;
		synchronized (p) {
			if (p.status != 2)
				return -2;
			p.set(1, 0, 1, 0);
		}
		return 0;
	}

	@Implementation
	protected int mediaPlayer2Pause(long mediaPlayer) {
		Player p = get(mediaPlayer, Player.class);
		if (p == null)
			return -1;
		synchronized (p) {
			if (p.status != 1)
				return -2;
			p.set(2, 0, 3, 0);
		}
		return 0;
	}

	@Implementation
	protected int mediaPlayer2Stop(long mediaPlayer, int pts) {
		Player p = get(mediaPlayer, Player.class);
		if (p == null)
			return -1;
		synchronized (p) {
			if (p.status == 0)
				return -2;
			p.set(0, 0, 0, pts);
		}
		return 1;
	}

	@Implementation
	protected long mediaPlayer2GetDuration(long mediaPlayer) {
		Player p = get(mediaPlayer, Player.class);
		return p == null ? -1 : p.duration();
	}

	@Implementation
	protected int mediaPlayer2GetStatus(long mediaPlayer) {
		Player p = get(mediaPlayer, Player.class);
		return p == null ? -1 : p.status;
	}

	@Implementation
	protected int mediaPlayer2GetFps(long mediaPlayer) {
		Player p = get(mediaPlayer, Player.class);
		return p == null ? -1 : p.params.optInt("framerate");
	}

	// ---- ADPCM --------------------------------------------------------------------------------

	static class Encoder {
		final ADPCMEncoder enc = new ADPCMEncoder();
		OutputStream out;
	}

	@Implementation
	protected long newADPCMEncoder(String path) {
		Encoder e = new Encoder();
		try {
			e.out = new FileOutputStream(path);
		} catch (Exception x) {
			return 0;
		}
		return put(e);
	}

	@Implementation
	protected int saveADPCMEncoder(long native_objs, byte[] data, int size) {
		Encoder e = get(native_objs, Encoder.class);
		if (e == null || data == null || size < 0)
			return -1;
		short[] pcm = new short[Math.min(size, data.length) / 2];
		for (int i = 0; i < pcm.length; i++)
			pcm[i] = (short) (data[2 * i] & 0xff | data[2 * i + 1] << 8);
		byte[] code = e.enc.encoder(pcm, pcm.length);
		try {
			if (code != null)
				e.out.write(code);
		} catch (IOException x) {
			return -1;
		}
		return code == null ? 0 : code.length;
	}

	@Implementation
	protected int closeADPCMEncoder(long native_objs) {
		Encoder e = get(native_objs, Encoder.class);
		if (e == null)
			return -1;
		HANDLES.remove(native_objs);
		try {
			e.out.close();
		} catch (IOException x) {
			return -1;
		}
		return 0;
	}

	@Implementation
	protected long newADPCMDecoder(String path) {
		return path != null && new File(path).isFile() ? put(new File(path)) : 0;
	}

	@Implementation
	protected int closeADPCMDecoder(long native_objs) {
		return HANDLES.remove(native_objs) instanceof File ? 0 : -1;
	}

	@Implementation
	protected int decodeADPCM2PCM(long native_objs, String path) {
		File f = get(native_objs, File.class);
		if (f == null || path == null)
			return -1;
		try {
			byte[] pcm = decode(f);
			Files.write(new File(path).toPath(), pcm);
			return pcm.length / 2;
		} catch (IOException e) {
			return -1;
		}
	}

	/** IMA ADPCM back to 16-bit little-endian PCM, with the encoder's own tables. */
	static byte[] decode(File f) throws IOException {
		int[] steps = ReflectionHelpers.getStaticField(ADPCMEncoder.class, "STEP_TABLE");
		int[] index = ReflectionHelpers.getStaticField(ADPCMEncoder.class, "INDEX_TABLE");
		byte[] in = Files.readAllBytes(f.toPath());
		byte[] out = new byte[in.length * 4];
		int pred = 0, idx = 0;
		for (int i = 0; i < in.length * 2; i++) {
			int code = (in[i >> 1] >> ((i & 1) * 4)) & 0xf, step = steps[idx];
			int delta = step >> 3;
			if ((code & 4) != 0)
				delta += step;
			if ((code & 2) != 0)
				delta += step >> 1;
			if ((code & 1) != 0)
				delta += step >> 2;
			pred = Math.max(-32768, Math.min(32767, pred + ((code & 8) != 0 ? -delta : delta)));
			idx = Math.max(0, Math.min(88, idx + index[code]));
			out[2 * i] = (byte) pred;
			out[2 * i + 1] = (byte) (pred >> 8);
		}
		return out;
	}

	// ---- talker -------------------------------------------------------------------------------

	static class Talker {
		final Object owner;
		final String ip;
		final int port;
		final List<String> unread = new CopyOnWriteArrayList<String>();
		volatile ServerSocket server;

		Talker(Object owner, String ip, int port) {
			this.owner = owner;
			this.ip = ip;
			this.port = port;
		}
	}

	@Implementation
	protected long newTalk2Talk(Object talk2TalkObj, long blockDecoder, String ip, int port, int mode) {
		return talk2TalkObj == null || ip == null || port <= 0 ? 0 : put(new Talker(talk2TalkObj, ip, port));
	}

	@Implementation
	protected int talkerListenerStart(long talker) {
		final Talker t = get(talker, Talker.class);
		if (t == null)
			return -1;
		synchronized (t) {
			if (t.server != null)
				return 0;
			try {
				t.server = new ServerSocket(real.getTalkbackServerPort(false));
			} catch (IOException e) {
				return -1;
			}
		}
		final ServerSocket ss = t.server;
		final File dir = new File(Environment.getExternalStorageDirectory(), ".JLTOY");
		dir.mkdirs();
		new Thread("Talker-" + talker) {
			public void run() {
				while (!ss.isClosed()) {
					try (Socket s = ss.accept(); InputStream in = s.getInputStream()) {
						File f = new File(dir, "recv-" + System.currentTimeMillis() + ".adp");
						Files.copy(in, f.toPath());
						callback(t.owner, "onTalk2TalkVoiceRecved", f.getPath());
					} catch (IOException e) {
						if (!ss.isClosed())
							e.printStackTrace();
					}
				}
			}
		}.start();
		callback(t.owner, "onTalk2TalkServerStateChanged", TALKER_LISTENING);
		return 0;
	}

	/** Sends one voice file to the toy's talkback port (one file a connection); one that fails stays unread. */
	@Implementation
	protected int talkerSpeak(long talker, String path) {
		Talker t = get(talker, Talker.class);
		if (t == null || path == null || !new File(path).isFile())
			return -1;
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(t.ip, t.port), 5000);
			long n = Files.copy(new File(path).toPath(), s.getOutputStream());
			t.unread.remove(path);
			return (int) n;
		} catch (IOException e) {
			if (!t.unread.contains(path))
				t.unread.add(path);
			return -1;
		}
	}

	/** Sends again the files the toy did not get; returns how many went. */
	@Implementation
	protected int talkerSyncDB(long talker) {
		Talker t = get(talker, Talker.class);
		if (t == null)
			return -1;
		int sent = 0;
		for (String f : t.unread)
			if (talkerSpeak(talker, f) >= 0)
				sent++;
		return sent;
	}

	/** Plays an ADPCM file to its end: streamType, sampleRate, channelConfig and audioFormat as AudioTrack takes them. */
	@Implementation
	protected int talkerPlay(long talker, String path, int origin, int offset, int sampleNum, int mode) {
		try {
			byte[] pcm = decode(new File(path));
			int min = AudioTrack.getMinBufferSize(offset, sampleNum, mode);
			AudioTrack t = new AudioTrack(origin, offset, sampleNum, mode, Math.max(min, 2048), AudioTrack.MODE_STREAM);
			try {
				t.play();
				for (int i = 0; i < pcm.length; ) {
					int n = t.write(pcm, i, pcm.length - i);
					if (n <= 0)
						return -1;
					i += n;
				}
				t.stop();
			} finally {
				t.release();
			}
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}
}
