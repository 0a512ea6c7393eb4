package tuba.tools.fragments;

/**
 * Receives the outcome of a file choice.
 */
public interface FileCallback {

  /**
   * Receives the chosen file name together with the request code.
   *
   * @param path       the chosen file name
   * @param requestCode the request code
   */
  void onResult(String path, int requestCode);
}
