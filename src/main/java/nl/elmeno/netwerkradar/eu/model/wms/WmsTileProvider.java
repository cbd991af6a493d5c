package nl.elmeno.netwerkradar.eu.model.wms;

import com.google.android.gms.maps.model.UrlTileProvider;

/**
 * A TileProvider that uses predetermined urls.
 */
public abstract class WmsTileProvider extends UrlTileProvider {

	/**
	 * Constructs a WmsTileProvider
	 * 
	 * @param width the tile width
	 * @param height the tile height
	 */
	public WmsTileProvider(int width, int height) {
		// Only passes the pixel tile size on; subclasses supply getTileUrl.
		super(width, height);
	}
}
