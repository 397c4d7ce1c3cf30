package base;

/**
 * Base of the app's helper classes; Utils uses none of its members.
 */
public class BaseHelper {
}
