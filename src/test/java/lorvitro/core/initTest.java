/*
 * Checks that the Java class init hands main and the Object methods to Vars in the Clojure
 * namespace lorvitro.core.init, and falls back to Object behaviour while a hook is unbound. Tests
 * capture printed output by binding Clojure's output Var to a StringWriter. Tests that change a
 * Var root put it back in a finally block, so test order does not matter.
 */
package lorvitro.core;

import static org.junit.Assert.*;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;
import java.io.StringWriter;
import org.junit.Test;

public class initTest {
    // Creating it initializes init, so the namespace has loaded before a test changes its Vars.
    private final init instance = new init();

    /**
     * RT.var interns the Var, so it returns a bindable Var even for a hook that is not yet
     * defined.
     */
    private static Var hook(final String name) {
        return RT.var("lorvitro.core.init", name);
    }

    private static String runMain(final String... args) {
        final StringWriter out = new StringWriter();
        // The binding is per thread and is popped in finally, so output from -main goes to the
        // writer without leaking even if main throws.
        Var.pushThreadBindings(RT.map(RT.OUT, out));
        try {
            init.main(args);
        } finally {
            Var.popThreadBindings();
        }
        return out.toString();
    }

    @Test
    public void mainAppliesTheNamespaceMainToTheArguments() {
        assertEquals("hello world" + System.lineSeparator(), runMain("hello", "world"));
        // With no arguments, only the line separator is printed.
        assertEquals(System.lineSeparator(), runMain());
        final Var main = hook("-main");
        final Object root = main.getRawRoot();
        // Unbinding the root makes -main undefined until the finally restores the saved root.
        main.unbindRoot();
        try {
            assertEquals("lorvitro.core.init/-main not defined",
                    assertThrows(UnsupportedOperationException.class, () -> init.main(new String[0])).getMessage());
        } finally {
            main.bindRoot(root);
        }
    }

    @Test
    public void objectMethodsFallBackToObjectWhileHooksAreUnbound() {
        assertTrue(instance.equals(instance));
        assertFalse(instance.equals(new init()));
        assertEquals(System.identityHashCode(instance), instance.hashCode());
        assertEquals("lorvitro.core.init@" + Integer.toHexString(System.identityHashCode(instance)),
                instance.toString());
        assertThrows(CloneNotSupportedException.class, instance::clone);
    }

    @Test
    public void objectMethodsGoToBoundHooks() {
        final IFn constantly = RT.var("clojure.core", "constantly");
        final Object copy = new Object();
        hook("-equals").bindRoot(constantly.invoke(Boolean.TRUE));
        // The hook returns the Long 42, which hashCode hands back as the int 42.
        hook("-hashCode").bindRoot(constantly.invoke(42L));
        hook("-toString").bindRoot(constantly.invoke("bound"));
        hook("-clone").bindRoot(constantly.invoke(copy));
        try {
            assertTrue(instance.equals(new Object()));
            assertEquals(42, instance.hashCode());
            assertEquals("bound", instance.toString());
            assertSame(copy, instance.clone());
        } finally {
            // Hooks are unbound afterwards so the fallback test still sees them unbound.
            for (final String name : new String[] {"-equals", "-hashCode", "-toString", "-clone"}) {
                hook(name).unbindRoot();
            }
        }
    }
}
