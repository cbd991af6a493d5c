/*
 * Integer codes from -1 to 3 for the surroundings of a scan, with getDescription mapping each code
 * to an English label.
 */
package nl.elmeno.netwerkradar.eu.model.values;

public class ScanSurroundings {

	public static final int UNKNOWN = -1;
	public static final int INDOOR = 0;
	public static final int OUTDOOR = 1;
	public static final int CAR = 2;
	public static final int TRAIN = 3;

	public static final String getDescription(int typeCode) {
		String description;
		switch (typeCode) {
			case INDOOR:
				description = "Indoor";
				break;
			case OUTDOOR:
				description = "Outdoor";
				break;
			case CAR:
				description = "Car";
				break;
			case TRAIN:
				description = "Train";
				break;
			// UNKNOWN shares the default branch, so any code outside -1..3 also yields "Unknown".
			case UNKNOWN:
			default:
				description = "Unknown";
				break;
		}
		return description;
	}
}
