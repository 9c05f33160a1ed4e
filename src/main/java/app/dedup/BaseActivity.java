package app.dedup;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: each sets its own Toolbar as the support action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
