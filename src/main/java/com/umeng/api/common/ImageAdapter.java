/*
 * Supplies a grid of twelve face images for a chosen share target and builds a lookup from each
 * image's drawable id to the text code that target uses for that face. The constructor fills
 * arrays and a map that are public and static, so the most recent construction decides what every
 * reader of them sees. getView draws cells from those arrays, while getCount, getItem and
 * getItemId only report the count and positions.
 */
package com.umeng.api.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.umeng.api.sns.UMSnsService;

import java.util.HashMap;

public class ImageAdapter extends BaseAdapter {
	
	private Context mContext;
    private int length;
    /**
     * Resource names, index-aligned with each strExpression array: entry i here and entry i of the
     * chosen expression array describe the same face. The constructor loops up to mImages.length,
     * so each expression array needs at least that many entries.
     */
    private String[] mImages = { "umeng_share_face_01", "umeng_share_face_02",
			"umeng_share_face_03", "umeng_share_face_04", "umeng_share_face_05",
			"umeng_share_face_06", "umeng_share_face_07", "umeng_share_face_08",
			"umeng_share_face_09", "umeng_share_face_10", "umeng_share_face_11",
			"umeng_share_face_12" };
	public static final String[] strExpressionRenRen = { "(谄笑)", "(调皮)", "(色)",
			"(大笑)", "(哭)", "(害羞)", "(住嘴)", "(汗)", "(可爱)", "(生气)", "(生病)",
			"(惊恐)" };
	public static final String[] strExpressionSina = { "[呵呵]", "[馋嘴]",
			"[花心]", "[哈哈]", "[泪]", "[害羞]", "[闭嘴]", "[汗]", "[可爱]", "[怒]",
			"[困]", "[吃惊]" };
	public static final String[] strExpressionTenc = { "/微笑", "/撇嘴", "/色",
			"/得意", "/流泪", "/害羞", "/闭嘴", "/冷汗", "/可爱", "/发怒", "/睡", "/惊讶" };
	public static Integer[] mDrawableIds;
	public static String[] mExpression;
	/**
	 * Keyed by the drawable id written as a decimal string (id 123 gives key "123") and mapped to
	 * the target's expression text. If two faces resolve to the same id, the later put replaces
	 * the earlier entry.
	 */
	public static HashMap<String, String> hashmap;

    /**
     * For any platform other than SINA, TENC or RENR, length stays 0 and the grid is empty. In
     * that case mDrawableIds and mExpression keep the values from any earlier construction, while
     * hashmap is new and empty.
     */
    public ImageAdapter(Context c, UMSnsService.SHARE_TO to) {
        mContext = c;
        // A fresh map is made on every construction, even for a target with no faces, so earlier
        // entries are dropped.
        hashmap = new HashMap<String, String>();
        if(to == UMSnsService.SHARE_TO.SINA){
        	length = mImages.length;
        	mDrawableIds = new Integer[length];
        	mExpression = new String[length];
            for (int i = 0; i < length; i++) {
            	mDrawableIds[i]  = Util.getIdByReflection(c, "drawable", mImages[i]);
            	mExpression[i]  = strExpressionSina[i];
            	hashmap.put(mDrawableIds[i].toString(), mExpression[i]);
            }
        }else if(to == UMSnsService.SHARE_TO.TENC){
        	length = mImages.length;
        	mDrawableIds = new Integer[length];
        	mExpression = new String[length];
            for (int i = 0; i < length; i++) {
            	mDrawableIds[i]  = Util.getIdByReflection(c, "drawable", mImages[i]);
            	mExpression[i]  = strExpressionTenc[i];
            	hashmap.put(mDrawableIds[i].toString(), mExpression[i]);

            }
        }else if(to == UMSnsService.SHARE_TO.RENR){
        	length = mImages.length;
        	mDrawableIds = new Integer[length];
        	mExpression = new String[length];
            for (int i = 0; i < length; i++) {
            	mDrawableIds[i]  = Util.getIdByReflection(c, "drawable", mImages[i]);
            	mExpression[i]  = strExpressionRenRen[i];
            	hashmap.put(mDrawableIds[i].toString(), mExpression[i]);

            }
        }
    }

    /**
     * Get the number of emoticons for the selected platform.
     */
    public int getCount() {
        return length;
    }

    /**
     * Get the integer value type of specified position.
     */
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the drawable id or the expression.
        return position;
    }

    /**
     * Get the long value type of specified position.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Get view of specified position.
     * 
     * @return An ImageView type value object
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView i;

        if (convertView == null) {
            i = new ImageView(mContext);
        } else {
            // A recycled cell from the grid is reused; the cast holds because this adapter only
            // ever returns ImageView instances.
            i = (ImageView) convertView; 
        }
        
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Each cell is 32 density-independent pixels, rounded up to whole pixels: density 1.5
        // gives 48 px and density 0.75 gives 24 px.
        int width = (int)Math.ceil(32 * dm.density);

        i.setLayoutParams(new AbsListView.LayoutParams(width, width));
        i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Reads the static id array, so it shows the images of whichever adapter was constructed
        // last.
        i.setImageResource(mDrawableIds[position]);
        
        return i;
    }


}
