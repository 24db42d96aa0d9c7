package unnamed;

/**
 * Multiple-answer mode: toggles answer E (column 4 of answerGrid) of the question at index and
 * repaints cell4 to match.
 */
public class ColumnClickY1 extends ColumnClickMulti {
    public ColumnClickY1(KeyAnswerAdapter keyAnswerAdapter, int index, KeyAnswerAdapter.AnswerViewHolder holder) {
        super(index, holder, 4);
    }
}
