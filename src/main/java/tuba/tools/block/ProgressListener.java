/*
 * Declares a callback that receives progress as an int.
 */
package tuba.tools.block;

public interface ProgressListener {

	public void onProgress(int progress);

}
