package unnamed;

/**
 * Generic class over F and S that declares no fields or methods.
 */
public class TypedPair<F, S> {
}
