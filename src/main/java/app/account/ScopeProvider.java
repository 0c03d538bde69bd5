/*
 * Declares one accessor that returns the CallbackRegistry used as a scope source.
 */
package app.account;

public interface ScopeProvider {
    CallbackRegistry getScopeSource();
}
