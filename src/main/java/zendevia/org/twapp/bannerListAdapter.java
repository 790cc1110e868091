/*
 * Fills a list whose rows are either a header line or a left and right banner pair that share one
 * image, and animates the banner that matches the current selection. Each inflated row keeps its
 * child views in a holder stored as the row's tag. Each banner container carries a "0" or "1" tag
 * that records whether it is enlarged, so recycled rows animate only when that state changes.
 * setBannerSelected and setFont change state that later getView calls read.
 */
package zendevia.org.twapp;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class bannerListAdapter extends ArrayAdapter<bannerItem> {

    public bannerListAdapter(Context context, int textViewResourceId,
            List<bannerItem> objects) {
        super(context, textViewResourceId, objects);
        resid = textViewResourceId;
        myContext = context;
        mInflater = LayoutInflater.from(myContext);
        bannerItems = objects;
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    private class bannerHolder{
        public  ViewGroup  headerContainer;
        public  TextView   headerText;

        public  ViewGroup  itemContainer;
        
        public  ImageView  leftBanner;
        public  TextView   leftText;

        public  ImageView  rightBanner;
        public  TextView   rightText;
        

        public  ViewGroup  leftContainer;
        public  ViewGroup  rightContainer;
        
    }
    
    private LayoutInflater mInflater= null;
    private Context myContext = null;
    private List<bannerItem> bannerItems = null;
    private int resid = 0;
    private int currSelected = 0;
    /**
     * The font is applied only when a row is first inflated, so rows created before this call keep
     * their old typeface when recycled.
     */
    public void setFont(Typeface tf){
        currFont = tf;
    }
    private Typeface currFont = null;
    /**
     * A selection code joins a banner id with a side: mainBannerID 3 selects its left banner with
     * 31 and its right banner with 32. The new value shows once getView runs again for the
     * affected rows.
     */
    public void setBannerSelected(int bannerID){
        currSelected = bannerID;   
    }
    
    private void enlargeView(View v){
        ResizeAnimation resizeAnimation = new ResizeAnimation(v, 1.5f);
        resizeAnimation.setDuration(500);
        v.startAnimation(resizeAnimation);
    }
    
    private void normalView(View v){
        // 2/3 is the inverse of the 1.5 factor used in enlargeView.
        ResizeAnimation resizeAnimation = new ResizeAnimation(v, 2.0f/3.0f);
        resizeAnimation.setDuration(500);
        v.startAnimation(resizeAnimation);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        bannerHolder holder;
        
        if (convertView == null){
            convertView = mInflater.inflate(resid, null);
            holder = new bannerHolder();
            holder.headerContainer = (ViewGroup) convertView.findViewById(R.id.header_container);
            holder.headerText = (TextView) convertView.findViewById(R.id.header_text_name);
            if (currFont!=null)
                holder.headerText.setTypeface(currFont);
            
            holder.itemContainer = (ViewGroup) convertView.findViewById(R.id.item_container);
            holder.leftBanner = (ImageView) convertView.findViewById(R.id.left_text_image);
            holder.leftText = (TextView) convertView.findViewById(R.id.left_text_name);
            if (currFont!=null)
                holder.leftText.setTypeface(currFont);
            
            holder.rightBanner = (ImageView) convertView.findViewById(R.id.right_text_image);
            holder.rightText = (TextView) convertView.findViewById(R.id.right_text_name);
            if (currFont!=null)
                holder.rightText.setTypeface(currFont);

            holder.leftContainer = (ViewGroup)convertView.findViewById(R.id.left_text_container);
            // New containers start marked "0", not enlarged.
            holder.leftContainer.setTag("0");
            holder.rightContainer = (ViewGroup)convertView.findViewById(R.id.right_text_container);
            holder.rightContainer.setTag("0");
            
            convertView.setTag(holder);
        }else{
            holder = (bannerHolder) convertView.getTag();
        }
        
        bannerItem currItem = bannerItems.get(position);
        // Header rows leave the container tags untouched, so a container left enlarged keeps its
        // size until the view is reused for a banner row.
        if (currItem.headerItem){
            holder.headerContainer.setVisibility(View.VISIBLE);
            holder.itemContainer.setVisibility(View.GONE);
            holder.headerText.setText(currItem.headerText);
        }else{
            // A recycled view keeps the tags of its previous row. A container enlarged for another
            // row is therefore shrunk here when this row is not the selected one.
            if (currSelected == currItem.mainBannerID*10+1){
                if (!holder.leftContainer.getTag().equals("1")){
                    enlargeView(holder.leftContainer);
                    holder.leftContainer.setTag("1");
                }
            }else{
                if (holder.leftContainer.getTag().equals("1")){
                    normalView(holder.leftContainer);
                    holder.leftContainer.setTag("0");
                }
            }
            if (currSelected == currItem.mainBannerID*10+2){
                if (!holder.rightContainer.getTag().equals("1")){
                    enlargeView(holder.rightContainer);
                    holder.rightContainer.setTag("1");
                }
            }else{
                if (holder.rightContainer.getTag().equals("1")){
                    normalView(holder.rightContainer);
                    holder.rightContainer.setTag("0");
                }
            }
            holder.headerContainer.setVisibility(View.GONE);
            holder.itemContainer.setVisibility(View.VISIBLE);
            // Both sides show the same image resource; only their texts differ.
            holder.leftBanner.setImageResource(currItem.bannerResID);
            holder.leftText.setText(currItem.leftText);
            holder.rightBanner.setImageResource(currItem.bannerResID);
            holder.rightText.setText(currItem.rightText);
        }
        
        return convertView;
    }
}
