/*
 * Runs one shell subprocess on a single terminal descriptor and talks to it as line-based text.
 * The constructor spawns the shell, starts a watcher thread, nudges the shell with newlines and
 * drains its startup output. It then echoes a hello marker, and it marks the terminal running only
 * if that marker comes back. execute wraps each command between start and end marker echoes and
 * returns the lines printed between them. finish sends exit, hangs up the process group and joins
 * the watcher, which closes the streams.
 */
package tuba.tools.shell;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Launcher of subprocess
 */
public class Terminal {
	public static final String TAG = Terminal.class.getSimpleName();

	/**
	 * Marker for hello in shell output
	 */
	private static final String HELLO_MARKER = ">>>>>>>>>>HELLO<<<<<<<<<<";

	/**
	 * Indication of end command output
	 */
	private static final String OUT_END_MARKER = ">>>>>>>>>OUT_END<<<<<<<<<";

	/**
	 * Indication of start command output
	 */
	private static final String OUT_START_MARKER = ">>>>>>>>OUT_START<<<<<<<<";
	/**
	 * One descriptor serves both directions: mTermOut writes commands into it and mTermIn reads
	 * shell output from it.
	 */
	FileDescriptor mTermFd;
	FileOutputStream mTermOut;
	FileInputStream mTermIn;

	/**
	 * Pid of subprocess
	 */
	int mProcId;

	AtomicBoolean isRunning = new AtomicBoolean();

	private Thread mWatcherThread;

	/**
	 * Start subprocess on given command
	 * 
	 * @param pExecutedCommand
	 * @throws IOException
	 *             if can't create subprocess
	 */
	public Terminal(String pExecutedCommand) throws IOException {
		// One-element array that the native call fills with the child pid.
		int[] procId = new int[1];
		Map<String, String> envVars = System.getenv();
		ArrayList<String> envList = new ArrayList<String>();
		for (Map.Entry<String, String> entry : envVars.entrySet()) {
			envList.add(entry.getKey() + "=" + entry.getValue());
		}

		// The argument vector holds only the command string itself.
		mTermFd = Exec.createSubprocess(pExecutedCommand, new String[] { pExecutedCommand }, envList.toArray(new String[envList.size()]), procId);
		mProcId = procId[0];

		mTermOut = new FileOutputStream(mTermFd);
		mTermIn = new FileInputStream(mTermFd);

		mWatcherThread = new TerminalWatcher(this);
		mWatcherThread.start();
		try {
			// The pauses give the shell time to print its banner and prompts before they are
			// drained.
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		// -------------- Up Lines from startup shell --------------
		mTermOut.write(System.getProperty("line.separator").getBytes());
		mTermOut.write(System.getProperty("line.separator").getBytes());
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}

		Log.i(TAG, "Try to clean garbage...");
		byte[] garbageByte = new byte[1024];
		// Discards 1 KB chunks while more bytes are already waiting, so startup text does not
		// reach the hello check; the loop stops after a read that leaves available() at 0.
		while (mTermIn.read(garbageByte) > 0 && mTermIn.available() > 0) {
			Log.i(TAG, "Garbage line : " + new String(garbageByte));
		}
		Log.i(TAG, "Clean garbage done");

		Log.i(TAG, "Waiting for shell start done!");

		// execute keeps only lines between its markers, so the hello line appears only if the
		// shell actually runs commands.
		List lines = execute("echo \"" + HELLO_MARKER + "\"");
		boolean started = false;

		if (lines != null) {
			Iterator hellos = lines.iterator();
			while (hellos.hasNext()) {
				String hello = (String) hellos.next();
				if (hello.equals(HELLO_MARKER)) {
					started = true;
					break;
				}
			}
		}
		// isRunning becomes true only here; callers such as RootHelper check it after
		// construction.
		if (!started) {
			finish();
			throw new IOException("Shell does not start");
		} else {
			isRunning.set(true);
		}
	}

	public boolean isRunning() {
		return isRunning.get();
	}

	public List execute(String pCommand) throws IOException {
		// Newlines are stripped so the command stays on one line between the markers; for example,
		// "ls\n/sdcard" becomes "ls/sdcard".
		String command = pCommand.replace("\n", "");
		Log.d(TAG, "Execute command : " + command);
		// For the command "id" this writes echo "<start>";id;echo "<end>" followed by a newline,
		// so output is bracketed by the marker lines.
		if (!write("echo \"" + OUT_START_MARKER + "\";" + command + ";echo \"" + OUT_END_MARKER + "\"" + "\n")) {
			throw new IOException("Can't write to terminal");
		}
		List result = new ArrayList();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(mTermIn, Charset.forName("UTF8")));
		boolean capture = false;

		try {
			synchronized (Terminal.this) {
				String row = "";
				while (true) {
					row = bufferedReader.readLine();
					Log.d(TAG, "Read : " + row);
					// A null row means end of stream, for example after the shell exits, and the
					// lines captured so far are returned.
					if (row == null) {
						break;
					}
					if (row.length() != 0) {
						// The shell's prompt can land before the marker on the same row.
						if (row.endsWith(OUT_START_MARKER)) {
							capture = true;
						} else if (OUT_END_MARKER.equals(row)) {
							break;
						} else {
							// Skips echoed input: any captured row that contains the command text
							// or the end marker is dropped, including real output that happens to
							// contain the command string.
							if (capture && !row.contains(OUT_END_MARKER) && !row.contains(command)) {
								result.add(row);
							}
						}
					}
				}
			}

		} catch (IOException e) {
			// A read failure is logged, and the partial result is still returned.
			e.printStackTrace();
		}
		Log.d(TAG, "Execute command DONE ");
		return result;
	}

	/**
	 * Synchronized so that concurrent writes do not interleave; a failure returns false instead of
	 * throwing.
	 */
	private synchronized boolean write(String pText) {
		try {
			mTermOut.write(pText.getBytes("UTF-8"));
			mTermOut.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public FileOutputStream getTermOut() {
		return mTermOut;
	}

	public void finish() throws IOException {
		// exit asks the shell to end, the hangup signals its process group, and the join waits
		// until the watcher has closed the streams.
		write("exit\n");
		Exec.hangupProcessGroup(mProcId);
		try {
			if (mWatcherThread != null) {
				mWatcherThread.join();
				mWatcherThread = null;
			}

		} catch (InterruptedException e) {
			// Interruption during the join surfaces as an IOException with no message.
			throw new IOException();
		}
	}
}
