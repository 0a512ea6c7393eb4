/*
 * Static native bridge for starting and managing a terminal subprocess; the static initializer
 * loads the native library the first time the class is used.
 */
package tuba.tools.shell;

import java.io.FileDescriptor;

public class Exec{
	/**
	 * processId is an out-parameter, and the native call stores the child pid in element 0.
	 */
	public static native FileDescriptor createSubprocess(String cmd,
			String[] args, String[] envp, int[] processId);

	public static native void setPtyWindowSize(FileDescriptor fd,
			int row, int col, int xpixel, int ypixel);

	public static native int waitFor(int processId);

	public static native FileDescriptor getFifo();

	public static native void close(FileDescriptor fd);

	public static native void hangupProcessGroup(int procId);

	static {
		System.loadLibrary("jackpal-androidterm3");
	}
}
