// Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPClient (not served by any registry): a working client
// that hands each call on to commons-net's FTPClient. Only the calls the app makes are here.
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * As in ftp4j: passive mode, binary transfers, one call at a time (calls from several threads wait
 * for each other), IllegalStateException when not connected (or connecting twice), FTPException for
 * a failure reply and FTPIllegalReplyException for a reply that is not FTP.
 */
public class FTPClient {

	private interface Command {
		boolean run() throws IOException;
	}

	private static final FTPDataTransferListener NO_LISTENER = new FTPDataTransferListener() {
		public void started() {}
		public void transferred(int length) {}
		public void completed() {}
		public void aborted() {}
		public void failed() {}
	};

	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
	private Timer noopTimer;
	private long lastCommand;

	public FTPClient() {
		ftp.setControlEncoding("UTF-8");
	}

	public synchronized boolean isConnected() {
		return ftp.isConnected();
	}

	/** Connects and returns the lines of the server's welcome reply. */
	public synchronized String[] connect(String host, int port) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		if (ftp.isConnected()) {
			throw new IllegalStateException("Client already connected");
		}
		try {
			ftp.connect(host, port);
			command(new Command() {
				public boolean run() {
					return FTPReply.isPositiveCompletion(ftp.getReplyCode());
				}
			});
		} catch (IOException | FTPIllegalReplyException | FTPException e) {
			if (ftp.isConnected()) {
				ftp.disconnect();
			}
			if (e instanceof MalformedServerReplyException) {
				throw new FTPIllegalReplyException();
			}
			throw e;
		}
		ftp.enterLocalPassiveMode();
		return ftp.getReplyStrings();
	}

	public synchronized void login(final String username, final String password) throws IllegalStateException,
			IOException, FTPIllegalReplyException, FTPException {
		command(new Command() {
			public boolean run() throws IOException {
				// ftp4j picks text or binary mode per file by default (TYPE_AUTO). This stub sets
				// binary once at login, and every transfer uses it.
				return ftp.login(username, password) && ftp.setFileType(FTP.BINARY_FILE_TYPE);
			}
		});
	}

	/** Sends NOOP whenever the connection has been idle this many ms; 0 or less stops it. */
	public synchronized void setAutoNoopTimeout(final long autoNoopTimeout) {
		if (noopTimer != null) {
			noopTimer.cancel();
			noopTimer = null;
		}
		if (autoNoopTimeout <= 0) {
			return;
		}
		noopTimer = new Timer("ftp-auto-noop", true);
		noopTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (FTPClient.this) {
					if (ftp.isConnected() && System.currentTimeMillis() - lastCommand >= autoNoopTimeout) {
						try {
							ftp.sendNoOp();
						} catch (IOException e) {
							// the next real command reports the broken connection
						}
						lastCommand = System.currentTimeMillis();
					}
				}
			}
		}, autoNoopTimeout, autoNoopTimeout);
	}

	/** Disconnects, after sending QUIT if asked. */
	public synchronized void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		if (!ftp.isConnected()) {
			throw new IllegalStateException("Client not connected");
		}
		setAutoNoopTimeout(0);
		try {
			if (sendQuitCommand) {
				command(new Command() {
					public boolean run() throws IOException {
						return ftp.logout();
					}
				});
			}
		} finally {
			ftp.disconnect();
		}
	}

	public synchronized String currentDirectory() throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		final String[] dir = new String[1];
		command(new Command() {
			public boolean run() throws IOException {
				return (dir[0] = ftp.printWorkingDirectory()) != null;
			}
		});
		return dir[0];
	}

	public synchronized void changeDirectory(final String path) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		command(new Command() {
			public boolean run() throws IOException {
				return ftp.changeWorkingDirectory(path);
			}
		});
	}

	/** Lists the current directory. */
	public synchronized FTPFile[] list() throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException {
		final org.apache.commons.net.ftp.FTPFile[][] files = new org.apache.commons.net.ftp.FTPFile[1][];
		command(new Command() {
			public boolean run() throws IOException {
				files[0] = ftp.listFiles();
				return FTPReply.isPositiveCompletion(ftp.getReplyCode());
			}
		});
		FTPFile[] result = new FTPFile[files[0].length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new FTPFile(files[0][i]);
		}
		return result;
	}

	public synchronized void deleteFile(final String path) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		command(new Command() {
			public boolean run() throws IOException {
				return ftp.deleteFile(path);
			}
		});
	}

	public synchronized void deleteDirectory(final String path) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		command(new Command() {
			public boolean run() throws IOException {
				return ftp.removeDirectory(path);
			}
		});
	}

	public synchronized void rename(final String oldName, final String newName) throws IllegalStateException,
			IOException, FTPIllegalReplyException, FTPException {
		command(new Command() {
			public boolean run() throws IOException {
				return ftp.rename(oldName, newName);
			}
		});
	}

	public void download(String remoteFileName, File localFile) throws IllegalStateException,
			FileNotFoundException, IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException,
			FTPAbortedException {
		download(remoteFileName, localFile, NO_LISTENER);
	}

	/** Downloads a file of the current directory into localFile, reporting to the listener. */
	public synchronized void download(final String remoteFileName, File localFile, FTPDataTransferListener listener)
			throws IllegalStateException, FileNotFoundException, IOException, FTPIllegalReplyException,
			FTPException, FTPDataTransferException, FTPAbortedException {
		OutputStream out = new FileOutputStream(localFile);
		final InputStream[] in = new InputStream[1];
		try {
			command(new Command() {
				public boolean run() throws IOException {
					return (in[0] = ftp.retrieveFileStream(remoteFileName)) != null;
				}
			});
		} finally {
			if (in[0] == null) {
				out.close();
			}
		}
		transfer(in[0], out, listener);
	}

	/** Uploads a file into the current directory under its own name, reporting to the listener. */
	public synchronized void upload(final File file, FTPDataTransferListener listener) throws IllegalStateException,
			FileNotFoundException, IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException,
			FTPAbortedException {
		InputStream in = new FileInputStream(file);
		final OutputStream[] out = new OutputStream[1];
		try {
			command(new Command() {
				public boolean run() throws IOException {
					return (out[0] = ftp.storeFileStream(file.getName())) != null;
				}
			});
		} finally {
			if (out[0] == null) {
				in.close();
			}
		}
		transfer(in, out[0], listener);
	}

	/** Runs one command; a false result is the server's failure reply. */
	private void command(Command command) throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException {
		if (!ftp.isConnected()) {
			throw new IllegalStateException("Client not connected");
		}
		boolean ok;
		try {
			ok = command.run();
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException();
		}
		lastCommand = System.currentTimeMillis();
		if (!ok) {
			throw new FTPException(ftp.getReplyString().trim());
		}
	}

	/**
	 * Copies between the data connection and the local file, then reads the transfer's final reply.
	 * An interrupt of the calling thread aborts the transfer.
	 */
	private void transfer(InputStream in, OutputStream out, FTPDataTransferListener listener) throws IOException,
			FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
		listener.started();
		boolean aborted = false;
		try {
			try {
				byte[] buffer = new byte[8192];
				// ftp4j aborts a transfer through abortCurrentDataTransfer, called from another
				// thread. This stub has no such call: only an interrupt of the transferring thread
				// aborts.
				for (int n; !(aborted = Thread.currentThread().isInterrupted()) && (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
					listener.transferred(n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			try {
				ftp.completePendingCommand();
			} catch (IOException ignored) {
				// the transfer has failed already
			}
			listener.failed();
			throw new FTPDataTransferException(e);
		}
		try {
			command(new Command() {
				public boolean run() throws IOException {
					return ftp.completePendingCommand();
				}
			});
		} catch (IOException | FTPIllegalReplyException | FTPException e) {
			if (!aborted) {
				listener.failed();
				throw e;
			}
		}
		if (aborted) {
			listener.aborted();
			throw new FTPAbortedException();
		}
		listener.completed();
	}
}
