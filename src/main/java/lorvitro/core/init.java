/*
 * Forwards equals, toString, hashCode, clone and the static main entry point to functions held in
 * Vars of the lorvitro.core.init namespace, which is loaded when the class initializes. Each
 * method reads its Var at call time, so a redefined function applies on the next call. An unbound
 * or nil Var makes the Object methods use inherited behavior, while main throws.
 */
package lorvitro.core;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

public class init {
    /**
     * Interning creates each Var even if the namespace never defines it, so isBound tells a
     * defined function from an absent one.
     */
    private static final Var mainVar = Var.internPrivate("lorvitro.core.init", "-main");
    private static final Var equalsVar = Var.internPrivate("lorvitro.core.init", "-equals");
    private static final Var toStringVar = Var.internPrivate("lorvitro.core.init", "-toString");
    private static final Var hashCodeVar = Var.internPrivate("lorvitro.core.init", "-hashCode");
    private static final Var cloneVar = Var.internPrivate("lorvitro.core.init", "-clone");

    static {
        // Loads the lorvitro.core.init namespace when the class initializes, so the Vars above can
        // be bound before any method reads them.
        try {
            Util.loadWithClass("/lorvitro/core/init", init.class);
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public boolean equals(Object other) {
        final Var v = equalsVar;
        final Object fn = v.isBound() ? v.get() : null;
        // The function must return a Boolean: nil unboxes to a NullPointerException, and any other
        // type fails the cast.
        return (fn != null) ? ((Boolean) (((IFn) fn).invoke(this, other))).booleanValue()
                : super.equals(other);
    }

    @Override
    public String toString() {
        final Var v = toStringVar;
        final Object fn = v.isBound() ? v.get() : null;
        return (fn != null) ? (String) ((IFn) fn).invoke(this) : super.toString();
    }

    @Override
    public int hashCode() {
        final Var v = hashCodeVar;
        final Object fn = v.isBound() ? v.get() : null;
        // Any Number is accepted and narrowed by intValue, so a Long of 4294967297 becomes 1.
        return (fn != null) ? ((Number) ((IFn) fn).invoke(this)).intValue() : super.hashCode();
    }

    @Override
    public Object clone() {
        try {
            final Var v = cloneVar;
            final Object fn = v.isBound() ? v.get() : null;
            // The catch lets checked exceptions from super.clone or the function escape without a
            // throws clause.
            return (fn != null) ? ((IFn) fn).invoke(this) : super.clone();
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    public static void main(final String[] args) {
        final Var v = mainVar;
        final Object fn = v.isBound() ? v.get() : null;
        if (fn != null) {
            ((IFn) fn).applyTo(RT.seq(args));
            return;
        }
        throw new UnsupportedOperationException("lorvitro.core.init/-main not defined");
    }

    // Rethrows any throwable without declaring it as a checked exception.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
