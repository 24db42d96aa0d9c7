package unnamed;

/**
 * Multiple-answer mode: toggles answer A (column 0 of answerGrid) of the question at index and
 * repaints cell0 to match.
 */
public class ColumnClickU1 extends ColumnClickMulti {
    public ColumnClickU1(KeyAnswerAdapter keyAnswerAdapter, int index, KeyAnswerAdapter.AnswerViewHolder holder) {
        super(index, holder, 0);
    }
}
