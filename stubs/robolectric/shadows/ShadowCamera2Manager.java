// Stand-in for the toy's native camera library libCamera, which can't be had: the natives of Camera2Manager as
// plain Java, a Robolectric shadow.
package shadows;

import com.jieli.juson.libtoycamera.Camera2Manager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The camera server is a TCP server on the given port; the box sends one file a connection: one byte
 * of type (0 photo, 1 video), then the file's bytes to the end of the stream. Each chunk is offered to onRawDataIn
 * (true = taken by Java); otherwise it goes into the file newFilePath(type) names, and onFileWrote tells the path.
 * onServerStart / onServerStop follow the server. The handle is kept in the field nativeCamera.
 */
@Implements(Camera2Manager.class)
public class ShadowCamera2Manager {
	@RealObject
	private Camera2Manager real;
	private volatile ServerSocket server;

	@Implementation
	protected boolean initCamaraServer() {
		ReflectionHelpers.setField(real, "nativeCamera", ShadowNativeManager.put(this));
		return true;
	}

	@Implementation
	protected synchronized boolean startCamaraServer(int fd) {
		if ((Long) ReflectionHelpers.getField(real, "nativeCamera") == 0)
			return false;
		if (server != null)
			return true;
		final ServerSocket s;
		try {
			s = new ServerSocket();
			s.setReuseAddress(true);
			s.bind(new InetSocketAddress(fd));
		} catch (IOException e) {
			return false;
		}
		server = s;
		new Thread("Camera2Server") {
			public void run() {
				while (!s.isClosed()) {
					try {
						final Socket c = s.accept();
						new Thread("Camera2Server-file") {
							public void run() {
								receive(c);
							}
						}.start();
					} catch (IOException e) {
						break;
					}
				}
			}
		}.start();
		call("onServerStart");
		return true;
	}

	private void receive(Socket c) {
		String path = null;
		try (InputStream in = c.getInputStream()) {
			int type = in.read();
			if (type < 0)
				return;
			path = call("newFilePath", ClassParameter.from(int.class, type));
			if (path == null)
				return;
			try (OutputStream out = new FileOutputStream(path)) {
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) >= 0; ) {
					boolean taken = call("onRawDataIn", ClassParameter.from(byte[].class, b), ClassParameter.from(int.class, n),
							ClassParameter.from(boolean.class, false));
					if (!taken)
						out.write(b, 0, n);
				}
				call("onRawDataIn", ClassParameter.from(byte[].class, b), ClassParameter.from(int.class, 0),
						ClassParameter.from(boolean.class, true));
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
		call("onFileWrote", ClassParameter.from(String.class, path));
	}

	private <T> T call(String method, ClassParameter<?>... ps) {
		return ReflectionHelpers.callInstanceMethod(real, method, ps);
	}

	@Implementation
	protected synchronized boolean stopCamaraServer() {
		ServerSocket s = server;
		if (s == null)
			return false;
		server = null;
		try {
			s.close();
		} catch (IOException e) {
		}
		call("onServerStop");
		return true;
	}
}
