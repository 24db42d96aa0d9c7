/*
 * Table-driven scanner that turns characters read from a Reader into token objects. nextToken
 * first moves the line and column counters past the previous token. It then runs a state machine
 * from the start state chosen by mode, using the charClass, stateRow, transitions and stateFlags
 * tables, and keeps the longest accepted match. The accepting state goes through tokenKinds to a
 * token class, a mode switch or a silent skip. fillBuffer slides unconsumed text to the front of
 * the shared buffer, grows it and appends input, so positions held across a refill must be read
 * back from the fields it shifts.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * Scan positions are indexes into buffer, and fillBuffer keeps tokenStart <= end <= fillLimit.
 */
@SuppressWarnings("fallthrough")
public class Lexer {
    /**
     * Holds the input from tokenStart up to fillLimit; fillBuffer may replace it with a larger
     * array.
     */
    public char[] buffer = new char[16384];
    /**
     * Read position parked here across a refill so fillBuffer can shift it along with the other
     * indexes.
     */
    public int scanPos;
    /**
     * Start of the current token; fillBuffer discards everything before it.
     */
    public int tokenStart;
    public int fillLimit;
    /**
     * One past the last accepted character, which is also where the next scan begins.
     */
    public int end;
    /**
     * Shifted together with the other positions whenever the buffer is compacted.
     */
    public int mark;
    public int line;
    public int column;
    public boolean eof;
    public Reader reader;
    /**
     * Start state for the next scan: action 8 sets it to 1 and action 17 resets it to 0.
     */
    public int mode = 0;
    /**
     * Set when mode 1 is entered and cleared by a text token, so that action 17 can emit an empty
     * text token if no text came in between.
     */
    public boolean skipEmpty;
    public static final char[] charClass;
    public static final int[] tokenKinds;
    /**
     * Per state, the offset of that state's row in transitions; charClass values are added to it
     * as column offsets.
     */
    public static final int[] stateRow;
    public static final int[] transitions;
    public static final String[] errorMessages;
    /**
     * Per state: bit 1 marks an accepting state, and bit 8 means the match ends there without
     * reading further.
     */
    public static final int[] stateFlags;
    public int state;
    public SymbolTable symbols;
    public Options options;

    // Unpacks the run-length encoded scanner tables.
    static {
        char[] charClass_ = new char[65536];
        int j, k;
        {
            j = 0;
            // Entries are (count, value) character pairs, each expanding to count copies of value.
            for (k = 0; k < 100;) {
                int count = ""
                    .charAt(k++);
                char value = ""
                    .charAt(k++);
                do {
                    charClass_[j++] = value;
                } while (--count > 0);
            }
        }
        charClass = charClass_;
        int[] tokenKinds_ = new int[94];
        {
            j = 0;
            for (k = 0; k < 126;) {
                int count = ""
                    .charAt(k++);
                int value = ""
                    .charAt(k++);
                do {
                    tokenKinds_[j++] = value;
                } while (--count > 0);
            }
        }
        tokenKinds = tokenKinds_;
        int[] stateRow_ = new int[94];
        {
            j = 0;
            for (k = 0; k < 188;) {
                // Each entry packs two characters into one int, the first as the high 16 bits.
                stateRow_[j++] = ""
                    .charAt(k++) << 16 | ""
                    .charAt(k++);
            }
        }
        stateRow = stateRow_;
        int[] transitions_ = new int[2627];
        {
            j = 0;
            for (k = 0; k < 1058;) {
                int count = ""
                    .charAt(k++);
                // Values are stored plus one, so a stored 0 decodes to -1, meaning no transition.
                int value = ""
                    .charAt(k++) - 1;
                do {
                    transitions_[j++] = value;
                } while (--count > 0);
            }
        }
        transitions = transitions_;
        String[] errorMessages_ = new String[] {
            "",
        "",
        ""
        };
        errorMessages = errorMessages_;
        int[] stateFlags_ = new int[94];
        {
            j = 0;
            for (k = 0; k < 102;) {
                int count = ""
                    .charAt(k++);
                int value = ""
                    .charAt(k++);
                do {
                    stateFlags_[j++] = value;
                } while (--count > 0);
            }
        }
        stateFlags = stateFlags_;
    }

    public Lexer(Reader inp) {
        reader = inp;
    }

    /**
     * Table references and fillLimit are cached in locals; they are reloaded after every
     * fillBuffer call because it can swap the buffer and shift indexes.
     */
    public Element nextToken() throws IOException, LexException {
        int fillLimit_ = this.fillLimit;
        char[] buffer_ = this.buffer;
        char[] charClass_ = charClass;
        int[] transitions_ = transitions;
        int[] stateRow_ = stateRow;
        int[] stateFlags_ = stateFlags;
        for (;;) {
            {
                int pos = tokenStart;
                int i = this.end;
                // Column advances by the length of the previous token, whose characters are then
                // scanned for line breaks.
                column += (i - pos);
                boolean eatCrLf = false;
                while (pos < i) {
                    char c = buffer_[pos++];
                    switch ((int) c) {
                    // Vertical tab, form feed, NEL and the Unicode line and paragraph separators
                    // each count as one line.
                    case 11:
                    case 12:
                    case 133:
                    case 8232:
                    case 8233:
                        line++;
                        eatCrLf = false;
                        break;
                    case 10:
                        // A '\n' directly after '\r' was already counted with the '\r'.
                        if (! eatCrLf) {
                            line++;
                        }
                        eatCrLf = false;
                        break;
                    case 13:
                        line++;
                        eatCrLf = true;
                        break;
                    default:
                        eatCrLf = false;
                        break;
                    }
                }
                // A "\r\n" pair counts as a single line break.
                if (eatCrLf) {
                    // The '\n' that may follow a trailing '\r' is peeked from the buffer, or read
                    // in by a refill if the '\r' was the last buffered character.
                    if (i < fillLimit_) {
                        if (buffer_[i] == '\n') {
                            line--;
                        }
                    } else if (! eof) {
                        boolean atEnd = fillBuffer();
                        fillLimit_ = this.fillLimit;
                        i = end;
                        buffer_ = buffer;
                        if (! atEnd && buffer_[i] == '\n') {
                            line--;
                        }
                    }
                }
                this.tokenStart = this.scanPos = i;
                state = this.mode;
                // action stays -1 until some accepting state is reached.
                int lastMatchEnd = i;
                int action = -1;
                int CHAR;
                while (true) {
                    int next;
                    if (i >= fillLimit_) {
                        if (eof) {
                            CHAR = -1;
                            break;
                        }
                        // Positions go into fields before the refill and are read back after it,
                        // since compaction shifts them by tokenStart.
                        this.scanPos = i;
                        this.end = lastMatchEnd;
                        boolean atEnd = fillBuffer();
                        int pos_ = this.scanPos;
                        lastMatchEnd = this.end;
                        buffer_ = this.buffer;
                        fillLimit_ = this.fillLimit;
                        if (atEnd) {
                            CHAR = -1;
                            break;
                        }
                        CHAR = buffer_[pos_];
                        next = pos_ + 1;
                    } else {
                        next = i + 1;
                        CHAR = buffer_[i];
                    }
                    // A transition of -1 means the current match cannot be extended.
                    int state_ = transitions_[stateRow_[state] + charClass_[CHAR]];
                    if (state_ == -1) {
                        break;
                    }
                    state = state_;
                    int flags = stateFlags_[state_];
                    if ((flags & 1) == 1) {
                        // Remembers the longest match so far, then keeps scanning in case a longer
                        // one exists.
                        lastMatchEnd = next;
                        action = state_;
                        if ((flags & 8) == 8) {
                            break;
                        }
                    }
                    i = next;
                }
                // Characters read past the last accept are scanned again by the next call.
                // Example: if "a" accepts but "ab" and "abc" do not, then end is tokenStart+1 and
                // "bc" is rescanned.
                end = lastMatchEnd;
                if (action >= 0) {
                    // Turns the accepting state into an action code; -1 falls to the default case.
                    action = tokenKinds[action];
                }
                switch (action) {
                case 1:
                    skipEmpty = false;
                    return new TextToken(getText());
                case 18:
                    return new KeywordToken(getText());
                case 19:
                    return new QuotedToken(getText());
                case 23:
                    return new IdentToken(getText());
                case 24:
                    return new LabelToken(getText());
                case 26:
                    return new HashToken(getText());
                case 27:
                    return new AtToken(getText());
                case 25:
                    return new RefToken(getText(), symbols);
                case 28:
                    return new StyleReference(getText());
                case 30:
                    return new PipeToken(getText(), symbols);
                case 29:
                    return new AmpToken(getText(), symbols);
                case 2:
                    return new TaggedToken(getText(), options);
                case 3:
                    return new NumberToken(getText());
                case 4:
                    return new OpenToken();
                case 5:
                    return new CloseToken();
                case 6:
                    return new CommaToken();
                case 7:
                    return new SemicolonToken();
                case 20:
                    return new EqualsToken();
                case 21:
                    return new LessToken();
                case 22:
                    return new GreaterToken();
                case 10:
                    return new ColonToken();
                case 11:
                    return new PlusToken();
                case 12:
                    return new MinusToken();
                case 13:
                    return new StarToken();
                case 14:
                    return new SlashToken();
                case 15:
                    return new BangToken();
                case 16:
                    return new DotToken();
                case 8:
                    // Mode switch with no token; the outer loop scans again immediately.
                    skipEmpty = true;
                    mode = 1;
                    break;
                case 17:
                    mode = 0;
                    if (skipEmpty) {
                        return new TextToken("");
                    }
                    break;
                case 9:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                    // Matched input that produces no token.
                    break;
                default:
                    // No match at end of input with nothing consumed ends the stream: eof is set
                    // and null is returned. Any other unmatched input throws.
                    if (CHAR == -1 && tokenStart == this.scanPos) {
                        eof = true;
                        return null;
                    }
                    // The second message is used when at least two exist, otherwise the first.
                    String error = errorMessages.length < 2
                        ? errorMessages[0] : errorMessages[1];
                    throw new Error(error);
                }
            }
        }
    }

    /**
     * Text of the token just matched, from tokenStart to end.
     */
    public final String getText() {
        return new String(buffer, tokenStart,
                          end - tokenStart);
    }

    /**
     * Returns true when the reader reports end of input, leaving fillLimit unchanged, and false
     * after appending at least the characters read. Example: with tokenStart 100 and fillLimit
     * 16384, 16284 characters move to index 0 and every position drops by 100.
     */
    public final boolean fillBuffer() throws IOException {
        if (tokenStart > 0) {
            System.arraycopy(buffer, tokenStart, buffer, 0,
                             fillLimit - tokenStart);
            this.fillLimit -= tokenStart;
            this.scanPos -= tokenStart;
            this.end -= tokenStart;
            this.mark -= tokenStart;
            this.tokenStart = 0;
        }
        // Only reached when a token fills the whole buffer. Example: scanPos 16384 doubles the
        // array to 32768 characters.
        if (this.scanPos >= buffer.length) {
            char[] newBuf = new char[2*scanPos];
            System.arraycopy(buffer, 0, newBuf, 0, buffer.length);
            buffer = newBuf;
        }
        int max = buffer.length - fillLimit;
        int count = reader.read(buffer, fillLimit, max);
        if (count < 0) {
            return true;
        } else {
            fillLimit += count;
            return false;
        }
    }
}
