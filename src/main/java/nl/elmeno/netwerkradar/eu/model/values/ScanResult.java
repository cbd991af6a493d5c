package nl.elmeno.netwerkradar.eu.model.values;

/**
 * Enum Values for scan results.
 */
public class ScanResult {

	/**
	 * Scan ping test failed, isn't good.
	 */
	public static final int	FAIL		= -1;
	/**
	 * Scan value bad.
	 */
	public static final int	BAD			= 10;
	/**
	 * Scan value mediocre.
	 */
	public static final int MEDIOCRE	= 20;
	/**
	 * Scan value reasonable.
	 */
	public static final int REASONABLE	= 30;
	/**
	 * Scan value good.
	 */
	public static final int	GOOD		= 40;
}
