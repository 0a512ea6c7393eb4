/*
 * Unpacks a Message on the handler's thread and hands its "file_name" extra and its arg1 code to
 * the FileCallback carried in obj.
 */
package tuba.tools.fragments;

import android.os.Handler;
import android.os.Message;

final class CallbackHandler extends Handler {

  @Override
  public void handleMessage(Message msg) {
    String fileName = msg.getData().getString("file_name");
    FileCallback callback = (FileCallback) msg.obj;
    int code = msg.arg1;
    callback.onResult(fileName, code);
  }

}
