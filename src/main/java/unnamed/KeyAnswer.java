package unnamed;

/**
 * One question of a hand-entered key: its 1-based number and its answer character (A..E, R for
 * "all true", Z for blank, or one of the multi-answer codes).
 */
public class KeyAnswer {
    public int number;
    public char answer;
}
