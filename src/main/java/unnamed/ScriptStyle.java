package unnamed;

/**
 * JExcelAPI's jxl.format.ScriptStyle constant ExcelTestActivity uses: c is NORMAL_SCRIPT.
 */
public final class ScriptStyle {
    public static final jxl.format.ScriptStyle c = jxl.format.ScriptStyle.NORMAL_SCRIPT;

    private ScriptStyle() {
    }
}
