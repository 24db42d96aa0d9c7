package unnamed;

/**
 * Single-answer mode: marks the answer at index as 'A' and repaints the row so that only cell0
 * is highlighted.
 */
public class ColumnClickU0 extends ColumnClickSingle {
    public ColumnClickU0(KeyAnswerAdapter keyAnswerAdapter, int index, KeyAnswerAdapter.AnswerViewHolder holder) {
        super(index, holder, 0, 'A');
    }
}
