/*
 * Activity base class holding a toolbar field for subclasses to use.
 */
package tuba.tools.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class BaseActivity extends AppCompatActivity {

    /**
     * Filled by BaseActivity_ once a content view is set, and null before that.
     */
    protected Toolbar toolbar;
}
