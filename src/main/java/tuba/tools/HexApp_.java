/*
 * Keeps a static reference to the running application. It is set at the start of onCreate, before
 * HexApp's setup runs, so getInstance returns null until then.
 */
package tuba.tools;

public final class HexApp_
        extends HexApp {

    private static HexApp instance_;

    public static HexApp getInstance() {
        return instance_;
    }

    @Override
    public void onCreate() {
        instance_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
    }

}
