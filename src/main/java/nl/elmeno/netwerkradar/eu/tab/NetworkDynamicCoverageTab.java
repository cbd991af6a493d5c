/*
 * Shows a Google map with one WMS coverage layer drawn as a tile overlay, a row of buttons to
 * switch layers, a colour legend for the active layer and the network's logo. onCreate reads the
 * layer names from the model and builds the buttons. If the map initialises, it shows the first
 * layer with its legend and moves the camera to the model's region. A button press clears the map,
 * adds the chosen layer's overlay, rebuilds the legend and marks that button selected, while the
 * options menu switches the base map type.
 */
package nl.elmeno.netwerkradar.eu.tab;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import nl.elmeno.netwerkradar.eu.ActivityTools;
import nl.elmeno.netwerkradar.eu.BaseGMapFragmentActivity;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.wms.TileProviderFactory;

public class NetworkDynamicCoverageTab extends BaseGMapFragmentActivity {
    TileProviderFactory tpFactory;

    LinearLayout llButtonContainer;
    String[] layernames;

    /**
     * Used both as the starting camera zoom and as the zoom argument to TileProviderFactory.
     */
    private static final int MIN_ZOOM = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_network_dynamic_coverage);

        ActivityTools.setOnClickListener(this, this, new int[] { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 });

        findViewById(R.id.tab4).setSelected(true);

        // The first name becomes the starting layer below, so the array must not be empty.
        layernames = getModel().getWmsLayerNames();
        initLayerButtons();

        // Map calls run only when initMap succeeds; the layer buttons are built before this check.
        if (initMap(R.id.gMap)) {

            getGmap().setMyLocationEnabled(true);

            getGmap().getUiSettings().setRotateGesturesEnabled(false);
            getGmap().getUiSettings().setCompassEnabled(false);
            
            addOverlay(getModel().getWmsLayerValue(layernames[0]));
            setLegenda(layernames[0]);
            moveToLocation(getModel().getWmsRegionLatitude(), getModel().getWmsRegionLongitude(), MIN_ZOOM);

            setUpImageProvider();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.google_map_types, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_normal:
            getGmap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
            break;
        case R.id.action_satellite:
            getGmap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            break;
        case R.id.action_hybrid:
            getGmap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
            break;
        case R.id.action_terrain:
            getGmap().setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            break;
        default:
            // Any other item id falls back to the normal map type.
            getGmap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        return super.onMenuItemSelected(featureId, item);
    }

    private void setUpImageProvider() {
        ImageView ivProvider = (ImageView) findViewById(R.id.imgProvider);
        ivProvider.bringToFront();
        // Looks the drawable up by the model's name at run time; a name with no matching drawable
        // yields id 0, and getDrawable then throws Resources.NotFoundException.
        int imageId = getResources().getIdentifier(getModel().getWmsNetworkLogoName(), "drawable", getPackageName());
        ivProvider.setImageDrawable(getResources().getDrawable(imageId));
    }

    private void initLayerButtons() {
        llButtonContainer = (LinearLayout) findViewById(R.id.layerButtonsContainer);
        // Each listener captures its own final name, so a button applies the layer it is labelled
        // with.
        for (final String name : layernames) {
            Button layerButton = new Button(this);
            layerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setLayer(name);
                    setSelectedLayerButton(v);
                }
            });
            // Width 0 with weight 1 gives every button an equal share of the row.
            layerButton.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            layerButton.setTextColor(Color.WHITE);
            layerButton.setBackgroundResource(R.drawable.button_layer);
            layerButton.setText(name);
            // Identity comparison: name comes from the same array, so the first element's button
            // starts selected, matching the layer onCreate shows.
            if (name == layernames[0]) {
                layerButton.setSelected(true);
            }
            llButtonContainer.addView(layerButton);
        }
    }

    private void addOverlay(String layername) {
        tpFactory = new TileProviderFactory(getModel().getWmsServer(), layername, MIN_ZOOM);
        TileProvider tileProvider = tpFactory.getTileProvider();
        getGmap().addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider)).setZIndex(-1f);
    }

    private void setLayer(String name) {
        // clear removes the previous tile overlay, along with any markers or shapes, so overlays
        // do not stack.
        getGmap().clear();
        addOverlay(getModel().getWmsLayerValue(name));
        setLegenda(name);
    }

    
    private void setLegenda(String layerName) {
        LinearLayout container = (LinearLayout) findViewById(R.id.legendaContainer);
        container.removeAllViews();
        // A null result means the layer has no legend, and the container is hidden.
        String[] legendaItemNames = getModel().getWmsLayerNames(layerName);
        if (legendaItemNames != null) {
            container.setVisibility(View.VISIBLE);
            for (String string : legendaItemNames) {
                LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.template_legenda, null);
                ll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                // The model colour gets a '#' prefix, so it must be hex that Color.parseColor
                // accepts, such as RRGGBB or AARRGGBB; anything else throws
                // IllegalArgumentException.
                BitmapDrawable icon = new BitmapDrawable(createIcon(Color.parseColor("#" + getModel().getWmsLayerColor(layerName, string))));

                ImageView iv = (ImageView) ll.findViewById(R.id.ivLegenda);
                iv.setBackgroundDrawable(icon);

                TextView tv = (TextView) ll.findViewById(R.id.tvLegenda);

                // Drops everything up to the first colon: "a:Good" shows as "Good", and a name
                // without a colon is shown unchanged.
                String itemName = string;
                for (int i = 0; i < itemName.length(); i++) {
                    if (itemName.charAt(i) == ':') {
                        itemName = itemName.substring(i + 1);
                        break;
                    }
                }
                tv.setText(itemName);
                container.addView(ll);
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    private Bitmap createIcon(int color) {
        // A 50 by 50 bitmap filled with one colour, used as the swatch beside a legend entry.
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);
        return bitmap;
    }

    private void setSelectedLayerButton(View v) {
        for (int i = 0; i < llButtonContainer.getChildCount(); i++) {
            llButtonContainer.getChildAt(i).setSelected(false);
            llButtonContainer.getChildAt(i).setClickable(true);
        }
        v.setSelected(true);
        // The active button stops being clickable, so tapping it again does not reload the same
        // layer.
        v.setClickable(false);
    }
}
