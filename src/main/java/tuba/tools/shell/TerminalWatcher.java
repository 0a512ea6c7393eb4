/*
 * Background thread that blocks until the terminal's subprocess exits, then closes its descriptor
 * and streams and clears its running flag; Terminal.finish joins this thread to wait for that
 * cleanup.
 */
package tuba.tools.shell;

import android.util.Log;

import java.io.IOException;

/**
 * Waiter for exit from subprocess
 */
class TerminalWatcher extends Thread {
	final Terminal terminal;

	TerminalWatcher(Terminal terminal) {
		this.terminal = terminal;
	}

	@Override
	public void run() {
		Log.i(Terminal.TAG, "Waiting for : " + terminal.mProcId);
		int result = Exec.waitFor(terminal.mProcId);
		Log.i(Terminal.TAG, "Subprocess exited : " + result);
		Exec.close(terminal.mTermFd);
		try {
			terminal.mTermIn.close();
			terminal.mTermOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.gc();
		terminal.isRunning.set(false);
	}
}
