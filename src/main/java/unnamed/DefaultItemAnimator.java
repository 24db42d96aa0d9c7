package unnamed;

/**
 * The support library's DefaultItemAnimator under the name BaiDaChamActivity uses.
 */
public class DefaultItemAnimator extends android.support.v7.widget.DefaultItemAnimator {
}
