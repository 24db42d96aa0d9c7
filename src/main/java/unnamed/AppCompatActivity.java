package unnamed;

/**
 * The support library's AppCompatActivity under the name some screens extend.
 */
public class AppCompatActivity extends android.support.v7.app.AppCompatActivity {
}
