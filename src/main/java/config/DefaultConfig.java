package config;

/** The default configuration (one instance). */
public final class DefaultConfig {
	public static final DefaultConfig INSTANCE = new DefaultConfig();

	private DefaultConfig() {
	}
}
