package compat;

/** Version helper for API levels below 29. */
public class BaseImpl {
}
