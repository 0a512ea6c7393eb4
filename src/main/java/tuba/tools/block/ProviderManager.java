/*
 * Registry keeping one PatchedFile per path string, reached through a lazily created singleton, so
 * repeated requests for a name share one instance. getProvider creates a missing file through
 * RootHelper before wrapping it, and removeProvider closes the file before dropping its entry.
 * saveState and restoreState carry the whole map through a Bundle under a fixed key.
 */
package tuba.tools.block;

import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import tuba.tools.HexApp_;
import tuba.tools.filechooser.ChooserException;
import tuba.tools.shell.RootHelper;

public class ProviderManager {

	private static ProviderManager instance;
	private HashMap providers = new HashMap();

	public static synchronized ProviderManager getInstance() {
		if (instance == null) {
			instance = new ProviderManager();
		}
		return instance;
	}

	private ProviderManager() {
	}

	public void clearAll() {
		providers.clear();
	}

	public ArrayList getProviderPaths() {
		return new ArrayList(providers.keySet());
	}

	public boolean hasProvider(final String name) {
		return providers.containsKey(name);
	}

	public PatchedFile getProvider(final String name) throws IOException,
			ChooserException {
		// Keys are the exact name strings, so two different spellings of one path get separate
		// PatchedFile instances.
		PatchedFile file = (PatchedFile) providers.get(name);
		Log.d("ProviderManager", "Get provider for : " + name);
		if (file == null) {
			Log.d("ProviderManager", " * need to create provider for : " + name);
			final File f = new File(name);
			if (!f.exists()) {
				// create file
				RootHelper.getInstance().createNewFile(HexApp_.getInstance(), f);
			}
			file = new PatchedFile(f);
			providers.put(name, file);
		}
		return file;
	}

	public PatchedFile removeProvider(final String name) {
		final PatchedFile pfile = (PatchedFile) providers.get(name);
		if (pfile != null) {
			pfile.close();
		}
		return (PatchedFile) providers.remove(name);
	}

	public void restoreState(final Bundle bundle) {
		if (bundle != null && bundle.containsKey("ProviderManager.data")) {
			// Replaces the whole map with the saved one; bundles without that key leave the map as
			// it is.
			providers = (HashMap) bundle.getSerializable("ProviderManager.data");
		}
	}

	public void saveState(final Bundle outState) {
		if (outState != null) {
			outState.putSerializable("ProviderManager.data", providers);
		}
	}
}
