// Stand-in for sun.org.mozilla.javascript.internal.Function, the function type of the Rhino engine
// that JDK 6 and 7 carried. JdkRhinoHost compiles against it; on Java 17 that host's
// Class.forName of the old engine fails and BelvaBex falls back to the next host.
package sun.org.mozilla.javascript.internal;

/**
 * Declares none of Rhino's Function methods, such as call or construct.
 */
public interface Function {
}
