package unnamed;

/**
 * Multiple-answer mode: toggles answer D (column 3 of answerGrid) of the question at index and
 * repaints cell3 to match.
 */
public class ColumnClickX1 extends ColumnClickMulti {
    public ColumnClickX1(KeyAnswerAdapter keyAnswerAdapter, int index, KeyAnswerAdapter.AnswerViewHolder holder) {
        super(index, holder, 3);
    }
}
