package unnamed;

/**
 * Single-answer mode: marks the answer at index as 'R' (all answers true) and repaints the row so that only cell5
 * is highlighted.
 */
public class ColumnClickZ0 extends ColumnClickSingle {
    public ColumnClickZ0(KeyAnswerAdapter keyAnswerAdapter, int index, KeyAnswerAdapter.AnswerViewHolder holder) {
        super(index, holder, 5, 'R');
    }
}
