package compat;

/** Version helper for API 30 and above. */
public class Api30Impl extends Api29Impl {
}
