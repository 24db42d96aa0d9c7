/*
 * Cell features type that adds nothing to the library's CellFeatures.
 */
package unnamed;

import jxl.CellFeatures;

public class EmptyCellFeatures extends CellFeatures {
}
