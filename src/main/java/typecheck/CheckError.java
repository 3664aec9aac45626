package typecheck;

/**
 * Ends the check of the current declaration once its problem has been reported.
 */
public class CheckError extends RuntimeException {
}
