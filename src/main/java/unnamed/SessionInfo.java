/*
 * Mutable data holder with five public fields and no behaviour.
 */
package unnamed;

public final class SessionInfo {
	public String name;
	public String token;
	public String url;
	public long timestamp;
	public String value;
}
