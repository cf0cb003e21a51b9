package john.safehide.pattern;

/**
 * An exception class that indicates the pattern view has encountered an invalid
 * encrypter.
 * 
 */
public class InvalidEncrypterException extends RuntimeException {
    /**
     * Fixed so serialized instances stay compatible across builds of this class.
     */
    private static final long serialVersionUID = -1709666714042537187L;
}
