package compat;

/** Version helper for API 29. */
public class Api29Impl extends BaseImpl {
}
