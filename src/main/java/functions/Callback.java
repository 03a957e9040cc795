package functions;

/** A step to run later; what it returns is the caller's business (NoResult when nothing). */
public interface Callback {
    Object invoke();
}
