package unnamed;

/**
 * Single-answer mode: marks the answer at index as 'E' and repaints the row so that only cell4
 * is highlighted.
 */
public class ColumnClickY0 extends ColumnClickSingle {
    public ColumnClickY0(KeyAnswerAdapter keyAnswerAdapter, int index, KeyAnswerAdapter.AnswerViewHolder holder) {
        super(index, holder, 4, 'E');
    }
}
