package app.account;

/**
 * Marks an activity whose resources, assets, theme and base context an ActivityDelegate supplies.
 */
public interface DelegateHost {
}
