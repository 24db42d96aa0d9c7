/*
 * Integer constants named after notification text appearances and compat widget styles, which
 * other code reads by name.
 */
package unnamed;

public final class CompatStyleIds {
    public static final int TextAppearance_Compat_Notification = 2131755292;
    public static final int TextAppearance_Compat_Notification_Info = 2131755293;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131755295;
    public static final int TextAppearance_Compat_Notification_Time = 2131755298;
    public static final int TextAppearance_Compat_Notification_Title = 2131755300;
    public static final int Widget_Compat_NotificationActionContainer = 2131755467;
    public static final int Widget_Compat_NotificationActionText = 2131755468;
    /**
     * Set in a static block instead of inline, so it is not a compile-time constant and its value
     * is read from this class at run time.
     */
    public static final int Widget_Support_CoordinatorLayout;
    static {
        Widget_Support_CoordinatorLayout = 2131755515;
    }
}
