/*
 * Text helpers of the classes that came from Kotlin code.
 */
package U2;

public final class f_2 {
    private f_2() {
    }

    /** The text without the white space at its ends. */
    public static CharSequence J(CharSequence text) {
        return text.toString().trim();
    }
}
