package unnamed;

/**
 * Single-answer mode: marks the answer at index as 'B' and repaints the row so that only cell1
 * is highlighted.
 */
public class ColumnClickV0 extends ColumnClickSingle {
    public ColumnClickV0(KeyAnswerAdapter keyAnswerAdapter, int index, KeyAnswerAdapter.AnswerViewHolder holder) {
        super(index, holder, 1, 'B');
    }
}
