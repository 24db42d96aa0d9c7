package unnamed;

/**
 * Multiple-answer mode: toggles answer C (column 2 of answerGrid) of the question at index and
 * repaints cell2 to match.
 */
public class ColumnClickW1 extends ColumnClickMulti {
    public ColumnClickW1(KeyAnswerAdapter keyAnswerAdapter, int index, KeyAnswerAdapter.AnswerViewHolder holder) {
        super(index, holder, 2);
    }
}
