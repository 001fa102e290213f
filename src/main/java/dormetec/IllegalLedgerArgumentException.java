package dormetec;

/* descended straight from IAE */
public class IllegalLedgerArgumentException extends IllegalArgumentException {

    /**
     * Unchecked, so callers need no throws clause; IllegalArgumentException handlers catch it.
     */
    public IllegalLedgerArgumentException(String s) {
        super(s);
    }
}
