/*
 * Null checks for the parameters of the classes that came from Kotlin code.
 */
package N2;

public final class k_2 {
    private k_2() {
    }

    /** Throws NullPointerException when a parameter declared non-null is null. */
    public static void e(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /** Throws for a lateinit property read before it was set. */
    public static void n(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
