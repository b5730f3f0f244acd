// Stand-in for jdk.nashorn.api.scripting.JSObject, the script object type of the Nashorn engine
// that JDK 8 to 14 carried. NashornLegacyHost compiles against it; on Java 17 that host's
// Class.forName of the old engine fails and BelvaBex falls back to the next host.
package jdk.nashorn.api.scripting;

/**
 * Declares only call; Nashorn's JSObject has many more members.
 */
public interface JSObject {
    Object call(Object thiz, Object... args);
}
