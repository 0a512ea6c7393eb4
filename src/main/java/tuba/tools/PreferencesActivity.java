/*
 * Settings screen that hosts a preferences fragment and returns to its caller the result code it
 * was started with. The code is stored in resultCode by the subclass's extras injection. Both the
 * toolbar's up button and the back key finish through finishWithResult.
 */
package tuba.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import tuba.tools.fragments.PreferencesFragment;
import tuba.tools.hexfull.R;
import tuba.tools.ui.BaseActivity;

public class PreferencesActivity
    extends BaseActivity
{

    /**
     * Taken from the "code" extra; it stays 0 when the extra is absent.
     */
    int resultCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    void setupFragment() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is added only when the container is empty. After recreation the restored
        // fragment is kept, and no second copy is stacked on it.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content,
                    PreferencesFragment.builder().build()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithResult();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * An empty intent is returned, so the caller learns only the code.
     */
    private void finishWithResult() {
        Intent returnIntent = new Intent();
        setResult(resultCode, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // finishWithResult sets the result before the first finish, which is the one that sends
        // it; super.onBackPressed then calls finish again.
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        HexApp_.getInstance().trackScreen("PreferencesActivity");
    }
}
