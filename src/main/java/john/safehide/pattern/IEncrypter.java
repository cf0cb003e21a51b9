package john.safehide.pattern;

import android.content.Context;

import java.util.List;

/** An interface to define how to encrypt or decrypt given patterns. */
public interface IEncrypter {
    
    /**
     * Encrypts a given pattern as a character array.
     * 
     * @param context The context.
     * @param cells The cells that we need to encrypt.
     * 
     * @return The encrypted characters of the pattern.
     */
    char[] encrypt(Context context, List<LockPatternView.Cell> cells);

    /**
     * Decrypts a given character array into a pattern.
     * 
     * @param context The context.
     * @param encryptedPattern The encrypted pattern to be decrypted.
     * 
     * @return The cells of the decrypted pattern.
     */
    List<LockPatternView.Cell> decrypt(Context context,char[] encryptedPattern);
}
