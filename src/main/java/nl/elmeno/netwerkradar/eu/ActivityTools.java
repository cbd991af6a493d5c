package nl.elmeno.netwerkradar.eu;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that look up views by id and set text, images, visibility, fonts and click
 * listeners on them.
 */
public class ActivityTools {

    /**
     * Typefaces loaded from assets, keyed by asset path. Each font file is read once per process
     * and then shared by both setFont overloads. The map is not synchronized.
     */
    private static final Map<String, Typeface> fontMap = new HashMap<String, Typeface>();

    /**
     * Set the text of a TextView based on a String-ID value
     * 
     * @param activity
     * @param id
     * @param strId
     */
    public final static void setText(Activity activity, int id, int strId) {
        setText(activity, id, activity.getString(strId));
    }

    /**
     * Set the text of a TextView based on a value
     * 
     * @param activity
     * @param id
     * @param text
     */
    public final static void setText(Activity activity, int id, String text) {
        TextView textView = (TextView) activity.findViewById(id);
        // A null text leaves the current text unchanged here. The View overload below passes null
        // through to setText instead.
        if (textView != null && text != null) {
            textView.setText(text);
        }
    }

    /**
     * Set the text of a TextView based on a String-ID value
     * 
     * @param view
     * @param id
     * @param strId
     */
    public final static void setText(View view, int id, int strId) {
        setText(view, id, view.getContext().getString(strId));
    }

    /**
     * Set the text of a TextView based on a value
     * 
     * @param view
     * @param id
     * @param text
     */
    public final static void setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Set the image of an ImageView based on a resource value
     * 
     * @param activity
     * @param id
     * @param resId
     */
    public final static void setImage(Activity activity, int id, int resId) {
        ImageView img = (ImageView) activity.findViewById(id);
        setImage(img, resId);
    }

    /**
     * Set the image of an ImageView based on a resource value
     * 
     * @param view
     * @param resId
     */
    public final static void setImage(ImageView view, int resId) {
        // Decodes the resource into a full Bitmap with BitmapFactory.decodeResource. That call
        // returns null for drawables that are not bitmaps, such as XML drawables.
        if (view != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), resId);
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * Hide or show a list of View components
     * 
     * @param view
     * @param ids
     * @param visibility
     */
    public final static void setVisibility(final View view, final int[] ids, final int visibility) {
        // A null view or an empty id array does nothing. A null array throws NullPointerException.
        if (view == null || ids.length < 1) {
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            setVisibility(view, ids[i], visibility);
        }
    }

    public final static void setVisibility(final View view, final int id, final int visibility) {
        if (view != null) {
            final View component = view.findViewById(id);
            if (component != null) {
                component.setVisibility(visibility);
            }
        }
    }

    /**
     * Hide or show an Activity component
     * 
     * @param activity
     * @param id
     * @param visibility
     */
    public final static void setVisibility(final Activity activity, final int id, final int visibility) {
        if (activity != null) {
            final View component = activity.findViewById(id);
            if (component != null) {
                component.setVisibility(visibility);
            }
        }
    }

    /**
     * Hide or show a list of Activity components
     * 
     * @param activity
     * @param ids
     * @param visibility
     */
    public final static void setVisibility(final Activity activity, final int[] ids, final int visibility) {
        // A null activity or an empty id array does nothing. A null array throws
        // NullPointerException.
        if (activity == null || ids.length < 1) {
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            setVisibility(activity, ids[i], visibility);
        }
    }

    /**
     * Set a custom font for a list of Activity TextViews
     * 
     * @param activity
     * @param font
     * @param ids
     */
    public static void setFont(Activity activity, String font, int[] ids) {
        for (int res : ids) {
            TextView name = (TextView) activity.findViewById(res);
            Typeface type = null;
            // The first use of a font path loads it from the app's assets and caches it. Every
            // later call reuses the cached Typeface.
            if (fontMap.containsKey(font)) {
                type = fontMap.get(font);
            } else {
                type = Typeface.createFromAsset(activity.getBaseContext().getAssets(), font);
                fontMap.put(font, type);
            }
            if (type != null && name != null) {
                name.setTypeface(type);
            }
        }
    }

    /**
     * Set a custom font for an Activity TextView
     * 
     * @param activity
     * @param font
     * @param id
     */
    public static void setFont(Activity activity, String font, int id) {
        TextView name = (TextView) activity.findViewById(id);
        Typeface type = null;
        // This shares the cache with the array overload, so a font loaded by either is loaded only
        // once.
        if (fontMap.containsKey(font)) {
            type = fontMap.get(font);
        } else {
            type = Typeface.createFromAsset(activity.getBaseContext().getAssets(), font);
            fontMap.put(font, type);
        }
        if (type != null && name != null) {
            name.setTypeface(type);
        }
    }

    /**
     * The same listener is attached to every id. Ids not found in the activity are skipped.
     */
    public static void setOnClickListener(final Activity activity, final View.OnClickListener listener, int[] ids) {
        for (int id : ids) {
            setOnClickListener(activity, listener, id);
        }
    }

    public static void setOnClickListener(final Activity activity, final View.OnClickListener listener, int id) {
        View button = activity.findViewById(id);
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    /**
     * Sets the tab text size
     * 
     * 
     * @param tabActivity
     * @param textSize
     */
    public static void setTabTextSize(TabActivity tabActivity, float textSize) {

        // Each tab indicator is cast to RelativeLayout, so an indicator with any other root layout
        // throws ClassCastException.
        TabWidget widget = tabActivity.getTabHost().getTabWidget();

        for (int i = 0; i < widget.getChildCount(); i++) {

            RelativeLayout relLayout = (RelativeLayout) widget.getChildAt(i);

            for (int j = 0; j < relLayout.getChildCount(); j++) {
                if (relLayout.getChildAt(j) != null) {

                    // Children are matched by class name, so any view class whose name contains
                    // "TextView" is cast and resized. The size is in scaled pixels (sp), the unit
                    // of TextView.setTextSize(float).
                    if (relLayout.getChildAt(j).getClass().toString().indexOf("TextView") > -1) {
                        TextView tv = (TextView) relLayout.getChildAt(j);
                        tv.setTextSize(textSize);

                    }
                }

            }
        }

    }

    /**
     * The decor view's token targets the whole window, so the keyboard is hidden whichever view
     * has focus. Flag 0 means no hide conditions.
     */
    public static void hideKeyboard(final Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Set the image of an ImageView based on a resource value
     * 
     * @param view
     * @param id
     * @param img
     */
    public static void setImage(final View view, int id, int img) {
        // This overload uses setImageResource, so any drawable type works, unlike the
        // bitmap-decoding setImage(ImageView, int).
        ImageView imageView = (ImageView) view.findViewById(id);
        if (imageView != null) {
            imageView.setImageResource(img);
        }
    }

}
