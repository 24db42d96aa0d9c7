/*
 * A base for menu action providers that holds one visibility listener and otherwise returns fixed
 * defaults. Action-view creation casts this to MenuItemWrapper.ActionProviderWrapper, so it only
 * works on that subclass.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

public abstract class MenuActionProvider {

    public interface VisibilityListener {
    }

    public VisibilityListener visibilityListener;

    public MenuActionProvider(Context context) {
    }

    public boolean hasSubMenu() {
        return false;
    }

    public boolean isVisible() {
        return true;
    }

    public View onCreateActionView(MenuItem menuItem) {
        return ((MenuItemWrapper.ActionProviderWrapper) this).actionProvider.onCreateActionView();
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        // The warning fires only when a non-null listener replaces another non-null one. A first
        // set, or clearing with null, stays silent, and the assignment happens in every case.
        if (!(this.visibilityListener == null || visibilityListener == null)) {
            StringBuilder concat = StringUtils.concat("setVisibilityListener: Setting a new ActionProvider.VisibilityListener when one is already set. Are you reusing this ");
            concat.append(getClass().getSimpleName());
            concat.append(" instance while it is still in use somewhere else?");
            Log.w("ActionProvider(support)", concat.toString());
        }
        this.visibilityListener = visibilityListener;
    }
}
