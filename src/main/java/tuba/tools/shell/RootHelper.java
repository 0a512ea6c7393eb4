package tuba.tools.shell;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import tuba.tools.filechooser.ByteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton class for root fs manuplations.
 * Runs commands through a shared shell terminal
 */
public class RootHelper {

	/**
	 * Current shell terminal
	 */
	private static Terminal terminal;

	/**
	 * Instance of curent root helper
	 */
	private static RootHelper instance;

	/**
	 * Preference id for root indication
	 */
	public static final String IS_ROOT = "is_root";

	public static final String TAG = "RootHelper";

	private static final String ROOT_SHELL = "/system/xbin/su";

	private static final String DEFAULT_SHELL = "/system/bin/sh";

	private static final String ROOT_SHELL_3X = "/system/bin/su";

	/**
	 * Get instance of current root helper
	 * @return {@link RootHelper}
	 */
	public static synchronized RootHelper getInstance() {
		if (instance == null) {
			instance = new RootHelper();
		}
		return instance;
	}


	/**
	 * Start shell terminal
	 * @param pContext
	 * @param pRoot is start terminal with root rights
	 * @throws IOException if shell can't be started
	 */
	public void startTerminal(Context pContext, boolean pRoot) throws IOException {
		if (terminal != null) {
			terminal.finish();
			terminal = null;
		}
		if (pRoot) {
			try {
				// Tries su in /system/bin with an SELinux context first. If the Terminal
				// constructor throws, it falls back to /system/xbin/su with no context.
				terminal = new Terminal(ROOT_SHELL_3X + " --context u:r:system_app:s0");
			} catch (IOException e) {
				terminal = new Terminal(ROOT_SHELL);
			}
		} else {
			terminal = new Terminal(DEFAULT_SHELL);
		}
		// The running flag can already be false here if the process exited after the hello check
		// passed.
		if (!terminal.isRunning()) {
			throw new IOException("Can't start shell in terminal");
		}
		// Stores the choice so that a later executeCommand with no terminal restarts with the same
		// rights.
		PreferenceManager.getDefaultSharedPreferences(pContext).edit().putBoolean(IS_ROOT, pRoot).commit();
	}


	/**
	 * Execute command from given context
	 * @param pContext context to get preferences
	 * @param pCommand command
	 * @param pBusyBox prefix command with busybox
	 * @return output lines
	 * @throws IOException if can't execute
	 */
	public List executeCommand(Context pContext, String pCommand, boolean pBusyBox) throws IOException {
		if (terminal == null) {
			// With no terminal yet, one is started lazily using the last stored root choice, which
			// defaults to false.
			boolean root = PreferenceManager.getDefaultSharedPreferences(pContext).getBoolean(IS_ROOT, false);
			startTerminal(pContext, root);
		}
		String busyBoxPath = getBusyboxPath(pContext);
		// installBusybox throws for an unsupported CPU or a failed install.
		if (!new File(busyBoxPath).exists()) {
			installBusybox(pContext);
		}
		List lines = null;
		if (pBusyBox) {
			lines = terminal.execute(busyBoxPath + " " + pCommand);
		} else {
			lines = terminal.execute(pCommand);
		}

		return lines;
	}


	/**
	 * Indicate if terminal exist.
	 * Only after launch and throw command terminal instance is created
	 * @return 
	 */
	public boolean isHasTerminal() {
		return terminal != null;
	}


	/**
	 * Terminate current terminal and dispose used resources
	 */
	public void finish() {
		if (terminal != null) {
			try {
				terminal.finish();
			} catch (IOException e) {
				e.printStackTrace();
			}
			terminal = null;
		}
	}

	public List executeCommand(Context pContext, String pCommand) throws IOException {
		return executeCommand(pContext, pCommand, true);
	}

	/**
	 * List directory content with root rights
	 * @param pPath
	 * @return list files or empty list if directory not exist
	 * @throws IOException
	 */
	public List listFiles(Context pContext, String pPath) throws IOException {
		// A missing directory still returns an empty list, because the '.', '..' and "ls:" error
		// lines are filtered out below.
		List lines = executeCommand(pContext, "ls -1a " + escaping(pPath) + "/");

		List files = null;

		if (lines == null) {
			files = Collections.emptyList();
		} else {

			files = new ArrayList(lines.size());

			Iterator iterator = lines.iterator();

			while (iterator.hasNext()) {
				String line = (String) iterator.next();
				if (!".".equals(line) && !"..".equals(line) && !line.startsWith("ls:")) {
					// Each name is trimmed and joined to pPath, so "/data" plus "a.txt" gives
					// /data/a.txt.
					files.add(new File(pPath + "/" + line.trim()));
				}
			}
		}
		return files;
	}

	/**
	 * Copy from source path to target
	 * @param pContext
	 * @param pSourcePath source path
	 * @param pTargetPath target path
	 * @throws IOException
	 */
	public void copy(Context pContext, String pSourcePath, String pTargetPath) throws IOException {
		List rows = executeCommand(pContext, "cp -f " + escaping(pSourcePath) + " " + escaping(pTargetPath));
		Iterator iterator = rows.iterator();
		while (iterator.hasNext()) {
			String row = (String) iterator.next();
			// cp prints nothing on success, so any non-blank row is treated as an error, with its
			// "cp: " prefix stripped.
			if (row.trim().length() != 0) {
				throw new IOException(row.replace("cp: ", ""));
			}
		}
	}

	/**
	 * Remount file with new parameters
	 * @param pContext
	 * @param pMountInfo fs partition info
	 * @throws IOException if can't mount
	 */
	public void remount(Context pContext, FileMountInfo pMountInfo) throws IOException {
		// For example, rw=true builds: mount -o rw,remount '/dev/block/x' '/system'. The output is
		// not examined.
		executeCommand(pContext, "mount -o " + (pMountInfo.isRw() ? "rw" : "ro") + ",remount " + escaping(pMountInfo.getDevice()) + " " + escaping(pMountInfo.getMountPoint()));
	}

	/**
	 * Set file permissions in octal like (777)
	 * @param pContext
	 * @param pPath file
	 * @param pOctalNumber 3 symbol string
	 * @throws IOException if can't set file permissions
	 */
	public void setOctalFileAccess(Context pContext, String pPath, String pOctalNumber) throws IOException {
		// pOctalNumber is inserted without quoting, so it must hold only octal digits, such as
		// 755.
		executeCommand(pContext, "chmod " + pOctalNumber + " " + escaping(pPath));
	}

	/**
	 * Apply owner and group to file, as in found file
	 * @param pContext
	 * @param pPath
	 * @throws IOException if can't change owner or group
	 */
	public void ownByFile(Context pContext, String pPath) throws IOException {
		// Owner and group are read from the busybox binary's listing, not from pPath.
		List foundRows = executeCommand(pContext, "ls -la " + escaping(getBusyboxPath(pContext)));
		if (foundRows == null || foundRows.isEmpty()) {
			throw new IOException("Can't get file permissions");
		} else {
			String row = (String) foundRows.get(0);
			Log.d(TAG, "Unparced Perm = " + row);
			String user, group;
			if (row.length() == 0 || !row.contains(" ")) {
				throw new IOException("Can't get file permissions");
			}
			String[] ownerRaw = row.split("\\s+");
			// Fields are split on whitespace, so "-rwxr-xr-x 1 u0_a12 u0_a12 ..." gives user and
			// group u0_a12.
			user = ownerRaw[2];
			group = ownerRaw[3];
			executeCommand(pContext, "chown " + user + ":" + group + " " + escaping(pPath));
		}
    }

	/**
	 * Get file permissions in octal form
	 * @param pContext
	 * @param pPath
	 * @return octal form rwx
	 * @throws IOException if can't get used rights
	 */
	public String getOctalFileAccess(Context pContext, String pPath) throws IOException {
		// Checked through java.io.File before any shell call, so a directory path fails without
		// running ls.
		if (new File(pPath).isDirectory()) {
			throw new IOException("Can't get directory permissions");
		}
		List foundRows = executeCommand(pContext, "ls -la " + escaping(pPath));
		if (foundRows == null || foundRows.isEmpty()) {
			throw new IOException("Can't get file permissions");
		} else {
			String perm = (String) foundRows.get(0);
			Log.d(TAG, "Unparced Perm = " + perm);
			if (perm.length() == 0 || !perm.contains(" ")) {
				throw new IOException("Can't get file permissions");
			}
			// Drops the type character and keeps everything up to the first space, so "-rw-r--r--
			// 1 ..." gives "rw-r--r--".
			perm = perm.substring(1, perm.indexOf(" ")); //rwxrwxrwx perm like set
			Log.d(TAG, "Perm = " + perm);
			if (perm.length() != 9) {
				throw new IOException("Wrong file permission : " + perm + "\nTell it to the developer!");
			}

			StringBuilder octalForm = new StringBuilder();
			// Each triple adds 4, 2 and 1 for every character that is not '-', so rw-r--r-- gives
			// 644. Letters such as 's' also count as set.
			for (int i = 0; i < 3; i++) {
				int octalDigit = 0;
				for (int j = 0; j < 3; j++) {
					if (perm.charAt(i * 3 + j) != '-') {
						octalDigit += Math.pow(2, 2 - j);
					}
				}
				octalForm.append(octalDigit);
			}
			return octalForm.toString();
		}
	}

	/**
	 * Delete file
	 * @param pContext
	 * @param pPath
	 * @throws IOException if can't delete
	 */
	public void delete(Context pContext, String pPath) throws IOException {
		// Recursive, so a directory is removed together with its contents. The output is not
		// examined.
		executeCommand(pContext, "rm -r " + escaping(pPath));
	}

	/**
	 * Create new file
	 * @param pContext
	 * @param pPath
	 * @throws IOException if can't create
	 */
	public void createNewFile(Context pContext, String pPath) throws IOException {
		List rows = executeCommand(pContext, "touch " + escaping(pPath));
		Iterator iterator = rows.iterator();
		while (iterator.hasNext()) {

			String row = (String) iterator.next();
			if (row.trim().length() != 0) {
				throw new IOException(row.replace("touch: ", ""));
			}
		}
	}
    /**
     * Create new file
     * @param pContext
     * @param file
     * @throws IOException if can't create
     */
    public void createNewFile(Context pContext, File file) throws IOException {
        createNewFile(pContext,file.getAbsolutePath());
    }

	/**
	 * Crate new directory
	 * @param pContext
	 * @param pPath
	 * @throws IOException if can't create
	 */
	public void createNewDirectory(Context pContext, String pPath) throws IOException {
		// -p creates missing parents and succeeds quietly when the directory already exists.
		List rows = executeCommand(pContext, "mkdir -p " + escaping(pPath));
		Iterator iterator = rows.iterator();
		while (iterator.hasNext()) {
			String row = (String) iterator.next();
			if (row.trim().length() != 0) {
				throw new IOException(row.replace("mkdir: ", ""));
			}
		}
	}


	private static String escaping(String pText) {
		// Wraps the text in single quotes and turns each embedded quote into '\'' (close, escaped
		// quote, reopen). For example, it's becomes 'it'\''s'.
		return "'" + pText.replace("'", "'\\''") + "'";
	}

	/**
	 * Get partition info which is hold target file
	 * @param pContext 
	 * @param pPath target file
	 * @return partition info            
	 * @throws IOException if some errors
	 */
	public FileMountInfo getMountPoint(Context pContext, String pPath) throws IOException {
		FileMountInfo result = new FileMountInfo();
		File file = new File(pPath);

		String location = file.getParent();
		//Detect full path
		StringBuilder builder = new StringBuilder();
		if (location != null) {
			// Changing into the parent and running pwd -P gives the physical path with symlinks
			// resolved.
			builder.append("cd ").append(escaping(location)).append("&&");
		}
		builder.append(getBusyboxPath(pContext)).append(" pwd -P");
		List lines = executeCommand(pContext, builder.toString(), false);

		if (lines != null && !lines.isEmpty()) {
			location = (String) lines.get(0);
			lines = executeCommand(pContext, "mount");
			Iterator iterator = lines.iterator();
			int deviceIndex = 0;
			int mountIndex = 1;
			int mountRwIndex = 3;

			while (iterator.hasNext()) {
				String row = (String) iterator.next();
				Log.d(TAG, "mount row > " + row);
				String[] parsedLine = row.split(" ");
				// Accepts both "dev on dir type fs (opts)" (indexes 2 and 5) and "dev dir fs opts"
				// (indexes 1 and 3). Rows with fewer than six fields are skipped.
				if (parsedLine.length >= 6) {
					mountIndex = 1;
					if ("on".equals(parsedLine[1])) {
						mountIndex = 2;
					}
					mountRwIndex = 3;
					if ("type".equals(parsedLine[3])) {
						mountRwIndex = 5;
					}

					// A plain string-prefix match where the longest mount point wins, so
					// /system/app resolves to /system rather than /.
					if (location.startsWith(parsedLine[mountIndex])) {
						if (result.getMountPoint().length() < parsedLine[mountIndex].length()) {
							result.setDevice(parsedLine[deviceIndex]);
							result.setMountPoint(parsedLine[mountIndex]);
							result.setRw(parsedLine[mountRwIndex].contains("rw"));
						}
					}
				}
			}
		}
		// If no row matches, the result keeps an empty device and mount point, with rw false.
		return result;
	}


	/**
	 * Writes the resource with Java IO, then runs chmod and chown in a separate non-root shell.
	 * That shell is always finished.
	 */
	private static void installFromResource(Context pContext, int pRawId, String pPath, String pOwner, String pGroup, String pMod) throws IOException {
		InputStream in = null;
		File outputFile = new File(pPath);
		if (outputFile.exists()) {
			outputFile.delete();
		}
		Terminal terminal = new Terminal(DEFAULT_SHELL);
		OutputStream out = null;
		try {
			out = new FileOutputStream(outputFile);
			in = pContext.getResources().openRawResource(pRawId);
			int length;
			byte buffer[] = new byte[4096];
			// read returns -1 only at end of stream; a zero-length read writes nothing.
			while ((length = in.read(buffer)) >= 0) {
				out.write(buffer, 0, length);
			}
			out.close();
			if (pMod != null) {
				terminal.execute("chmod " + pMod + " " + pPath);
			}
			if (pOwner != null && pGroup != null) {
				terminal.execute("chown " + pOwner + ":" + pGroup + " " + pPath);
			}
		} finally {
			terminal.finish();
			ByteUtils.closeQuietly(in);
			ByteUtils.closeQuietly(out);
		}
	}

	public static void installBusybox(Context pContext) throws IOException {
		int busyBoxRawId = -1;
		Log.i(TAG, "CPU_API = " + Build.CPU_ABI);
		// Any other ABI throws here, before the try.
		if (Build.CPU_ABI.contains("armeabi")) {
			busyBoxRawId = R.raw.busybox_arm;
		} else if (Build.CPU_ABI.contains("x86")) {
			busyBoxRawId = R.raw.busybox_x86;
		} else {
			throw new IOException("Unsupported CPU");
		}
		try {
			String busyBoxPath = getBusyboxPath(pContext);
			Log.i(TAG, "busyboxPath = " + busyBoxPath);

			byte[] busyBoxChecksum = createChecksum(pContext.getResources().openRawResource(busyBoxRawId));
			byte[] checkSum = createChecksum(busyBoxPath);
			// Reinstalls when the file is missing (null checksum) or differs from the bundled
			// resource.
			if (checkSum == null || !Arrays.equals(busyBoxChecksum, checkSum)) {
				Log.i(TAG, " >>>>>> Install new Busybox");
				installFromResource(pContext, busyBoxRawId, busyBoxPath, null, null, "755");
			} else {
				Log.i(TAG, ">>>>>> Busybox is actual");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Error while install busybox");
			throw new IOException("Error while install busybox", e);
		}
	}

	public static byte[] createChecksum(String filename) {
		return createChecksum(filename, null);
	}

	/**
	 * Returns null when the file cannot be opened.
	 */
	public static byte[] createChecksum(String filename, byte[] salt) {
		byte[] result = null;
		try {
			result = createChecksum(new FileInputStream(filename), salt);
		} catch (FileNotFoundException e) {
		}
		return result;
	}

	public static byte[] createChecksum(InputStream fis) {
		return createChecksum(fis, null);
	}

	/**
	 * MD5 over the optional salt followed by the stream. The stream is closed only on success, and
	 * any exception yields null.
	 */
	public static byte[] createChecksum(InputStream fis, byte[] salt) {
		byte[] buffer = new byte[1024];
		byte[] checksum = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			int numRead;
			if (salt != null && salt.length > 0) {
				digest.update(salt);
			}
			do {
				numRead = fis.read(buffer);
				if (numRead > 0) {
					digest.update(buffer, 0, numRead);
				}
			} while (numRead != -1);
			fis.close();
			checksum = digest.digest();
		} catch (Exception e) {

			e.printStackTrace();

		}
		return checksum;
	}

	private static String getBusyboxPath(Context pContext) {
		// Busybox is kept in the app's private files directory.
		return pContext.getFilesDir() + "/busybox";
	}
}
