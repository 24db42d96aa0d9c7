package unnamed;

/**
 * Multiple-answer mode: toggles answer B (column 1 of answerGrid) of the question at index and
 * repaints cell1 to match.
 */
public class ColumnClickV1 extends ColumnClickMulti {
    public ColumnClickV1(KeyAnswerAdapter keyAnswerAdapter, int index, KeyAnswerAdapter.AnswerViewHolder holder) {
        super(index, holder, 1);
    }
}
