package unnamed;

import android.support.v7.app.AppCompatActivity;

/**
 * AppCompatActivity under the name the screens extend.
 */
public class BaseActivity extends AppCompatActivity {
}
